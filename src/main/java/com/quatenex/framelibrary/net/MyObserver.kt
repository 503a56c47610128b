/*
 * Handles RxJava results that arrive as a raw OkHttp ResponseBody. onNext parses the text as a
 * fastjson object and routes it by its code field: success passes the whole object to onSuccess,
 * and known or other failure codes go to onFailure. A subscription made while offline is disposed
 * at once with a toast. Stream errors and parse errors both reach onFailure through
 * RxExceptionUtil.
 */
package com.quatenex.framelibrary.net

import android.content.Context
import android.net.ConnectivityManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.quatenex.framelibrary.common.Constants
import com.quatenex.framelibrary.utils.ToastUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody

/**
 * 网络请求响应结果封装类
 */
abstract class MyObserver<T>(private val mContext: Context?, private val mShowDialog: Boolean? = true) : Observer<ResponseBody> {
    /**
     * Assigned in onSubscribe and read with !! in onError and onComplete.
     */
    private var d: Disposable? = null
    override fun onSubscribe(d: Disposable) {
        this.d = d
        if (null != mContext && !isConnected(mContext)) {
            ToastUtils.displayTextShort(mContext, "未连接网络")
            if (!this.d!!.isDisposed) {
                this.d!!.dispose()
            }
            return
        }
    }

    override fun onNext(response: ResponseBody) {
        try {
            // The body is read to its end here, so it cannot be parsed again later.
            val jsonObject = JSON.parseObject(response.string())
            // If code is missing, getString returns null, and assigning that to a non-null String
            // throws, so the catch below reports it through onFailure.
            val code: String = jsonObject.getString("code")
            val message = jsonObject.getString("message")
            if (Constants.SUCCESS_CODE == code) {
                //接口请求成功
                onSuccess(jsonObject)
            } else if (Constants.HTTP_CODE_20101 == code) {
                //用户不存在
                onFailure(null, "用户不存在")
            } else if (Constants.HTTP_CODE_20102 == code) {
                //暂时只支持小初高学校的老师与学生用户登录
                onFailure(null, "暂时只支持小初高学校的老师与学生用户登录")
            } else {
                // For any other code a null message means onFailure is not called; codes 20101 and
                // 20102 above use fixed texts instead of the server's message.
                if (null != message) {
                    onFailure(null, message)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onFailure(e, RxExceptionUtil.exceptionHandler(e))
        }
    }

    abstract fun onSuccess(obj: JSONObject)
    override fun onError(e: Throwable) {
        try {
            if (d!!.isDisposed) {
                d!!.dispose()
            }
            hideDialog()
            onFailure(e, RxExceptionUtil.exceptionHandler(e))
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    override fun onComplete() {
        if (d!!.isDisposed) {
            d!!.dispose()
        }
        hideDialog()
    }

    /**
     * 失败回调，若有特殊逻辑的可复写此方法
     *
     * @param e
     * @param errorMsg
     */
    open fun onFailure(e: Throwable?, errorMsg: String) {
        ToastUtils.displayTextShort(mContext, errorMsg)
    }

    /**
     * 关闭dialog
     */
    fun hideDialog() {
    }

    companion object {
        /**
         * 判断是否有网络连接
         *
         * @param context
         * @return
         */
        fun isConnected(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            return if (netInfo != null) {
                netInfo.isAvailable
            } else false
        }
    }
}
