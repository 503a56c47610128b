/*
 * Logs each OkHttp exchange under the tag Retrofit: method, URL, response headers, status code,
 * time taken and the body as JSON. It then returns a copy of the response with a rebuilt body.
 */
package com.quatenex.framelibrary.net

import com.quatenex.framelibrary.utils.LogUtils
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * 实现日志拦截器
 * 用于打印日志
 */
class LogInterceptor : Interceptor {

    companion object {
        private val TAG = "Retrofit"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        //连接耗时
        val startNs = System.nanoTime()
        val response = chain.proceed(chain.request())
        val mediaType = response.body()!!.contentType()
        // string() reads the body to its end, so it can be read only once; hence the copy built
        // below with the same media type.
        val content = response.body()!!.string()
        val tookMs = (System.nanoTime() - startNs) / 1e6
        LogUtils.d(TAG, request.method())
        LogUtils.d(TAG, request.url().toString())
        LogUtils.d(TAG, response.headers().toString())
        LogUtils.d(TAG, response.code().toString())
        LogUtils.d(TAG, tookMs.toString() + "ms")
        LogUtils.printJson(TAG, content, "response:")

        //响应的json
        return response.newBuilder().body(ResponseBody.create(mediaType, content)).build()
    }
}
