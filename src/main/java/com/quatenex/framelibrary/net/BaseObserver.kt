/*
 * Turns RxJava results wrapped in BaseResponse into callbacks. onSubscribe disposes the
 * subscription with a toast when a context is given and there is no network. onNext sends the data
 * of a success code to onSuccess and other codes' messages to onFailure. Stream errors reach
 * onFailure through RxExceptionUtil. Subclasses implement onSuccess and may override onFailure,
 * which shows a short toast by default.
 */
package com.quatenex.framelibrary.net

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import com.quatenex.framelibrary.common.Constants
import com.quatenex.framelibrary.utils.ToastUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 网络请求响应结果封装类
 */
abstract class BaseObserver<T>(private val mContext: Context?, private val mShowDialog: Boolean? = true) : Observer<BaseResponse<T>> {
    /**
     * Set in onSubscribe; onError and onComplete dereference it with !!, so they rely on
     * onSubscribe having run first.
     */
    private var d: Disposable? = null
    override fun onSubscribe(d: Disposable) {
        this.d = d
        if (null != mContext && !isConnected(mContext)) {
            Toast.makeText(mContext, "未连接网络", Toast.LENGTH_SHORT).show()
            if (!this.d!!.isDisposed) {
                this.d!!.dispose()
            }
            return
        }
    }

    override fun onNext(tBaseResponse: BaseResponse<T>) {
        try {
            if (Constants.SUCCESS_CODE == tBaseResponse.code) {
                // A success response with null data calls neither callback, and neither does a
                // failure with a null message below.
                if (null != tBaseResponse.data) {
                    onSuccess(tBaseResponse.data!!)
                }
            } else {
                if (null != tBaseResponse.message) {
                    onFailure(null, tBaseResponse.message!!)
                }
            }
        } catch (e: Exception) {
            // Anything thrown inside onSuccess or onFailure ends here and is only printed.
            e.printStackTrace()
        }
    }

    abstract fun onSuccess(result: T)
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
