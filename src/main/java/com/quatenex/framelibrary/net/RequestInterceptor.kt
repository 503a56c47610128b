/*
 * Signs outgoing POST requests for OkHttp. A form body gets a salt field holding the current time
 * in milliseconds and a key field holding an MD5 of the form values, the salt and a fixed suffix.
 * An empty POST body gets only salt and key. Other methods pass through unchanged.
 */
package com.quatenex.framelibrary.net

import com.quatenex.framelibrary.utils.SecurityUtils
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.HashMap
import java.util.TreeMap

/**
 * 实现请求拦截器
 * 用于请求参数签名（MD5）
 */
class RequestInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val method = request.method()
        val requestUrl = request.url().toString()
        val headMap: MutableMap<String, String> = HashMap()
        headMap["salt"] = System.currentTimeMillis().toString()
        if ("POST" == method) {
            val body = request.body()
            if (body is FormBody) {
                val formBodyBuilder = FormBody.Builder()
                val stringBuffer = StringBuffer()
                // TreeMap orders the fields by name, so the signed text does not depend on the
                // order in which the form was built; for a repeated name only the last value is
                // signed, though the form keeps both.
                val map: MutableMap<String, String> = TreeMap()
                for (j in 0 until body.size()) {
                    formBodyBuilder.add(body.name(j), body.value(j))
                    map[body.name(j)] = body.value(j)
                    // A form that already carries a key field is sent as it is, so no second key
                    // is added.
                    if ("key" == body.name(j)) {
                        return chain.proceed(request)
                    }
                }
                val keys: Iterator<String> = map.keys.iterator()
                while (keys.hasNext()) {
                    stringBuffer.append(map[keys.next()])
                }
                headMap["salt"] = System.currentTimeMillis().toString()
                for ((key, value) in headMap) {
                    formBodyBuilder.add(key, value)
                    stringBuffer.append(value)
                }
                // For example, fields b=2 and a=1 with salt 123 give "12", then "123", then the
                // suffix, and that text is hashed into key.
                stringBuffer.append("msyk")
                formBodyBuilder.add("key", SecurityUtils.encodeByMD5(stringBuffer.toString()))
                request = request.newBuilder()
                        .url(requestUrl)
                        .post(formBodyBuilder.build())
                        .build()
            } else if (body == null || body.contentLength() == 0L) {
                // No body: the form holds only the signature. Another body is sent as it is.
                val requestBodyBuilder = FormBody.Builder()
                val stringBuffer = StringBuffer()
                val salt = System.currentTimeMillis().toString()
                requestBodyBuilder.add("salt", salt)
                stringBuffer.append(salt)
                stringBuffer.append("msyk")
                requestBodyBuilder.add("key", SecurityUtils.encodeByMD5(stringBuffer.toString()))
                request = request.newBuilder().url(requestUrl).post(requestBodyBuilder.build()).build()
            }
        }
        return chain.proceed(request)
    }
}
