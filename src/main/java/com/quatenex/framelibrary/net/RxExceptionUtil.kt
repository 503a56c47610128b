package com.quatenex.framelibrary.net

import com.google.gson.JsonParseException
import org.json.JSONException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

/**
 * 请求异常信息处理
 */
object RxExceptionUtil {
    fun exceptionHandler(e: Throwable): String {
        return when (e) {
            is SocketTimeoutException -> "网络连接超时，请稍后重试"
            is ConnectException, is UnknownHostException -> "网络连接失败，请检查网络"
            // 当前使用的rxjava2适配器抛出自己的HttpException
            is retrofit2.HttpException -> "网络请求错误，错误码：" + e.code()
            is com.jakewharton.retrofit2.adapter.rxjava2.HttpException -> "网络请求错误，错误码：" + e.code()
            is JsonParseException, is JSONException, is com.alibaba.fastjson.JSONException,
            is ParseException -> "数据解析错误"
            else -> "未知错误"
        }
    }
}
