/*
 * Builds the single ApiUrl service used for the app's HTTP calls. getApiUrl creates it on first
 * use by running initOkHttp and then initRetrofit, and returns the same instance afterwards. The
 * OkHttp client gets a TLS socket factory built around HTTPSTrustManager, a host check limited to
 * four domain suffixes, read, connect and write timeouts all set to UrlConstants.DEFAULT_TIME
 * seconds, three interceptors, and retry on connection failure.
 */
package com.quatenex.networkchecker.utils

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.quatenex.framelibrary.net.HTTPSTrustManager
import com.quatenex.framelibrary.net.LogInterceptor
import com.quatenex.framelibrary.net.RequestInterceptor
import com.quatenex.networkchecker.NetworkCheckerApplication
import com.quatenex.networkchecker.common.ApiUrl
import com.quatenex.networkchecker.common.UrlConstants
import com.quatenex.networkchecker.net.BaseUrlInterceptor
import okhttp3.OkHttpClient
import okhttp3.internal.tls.OkHostnameVerifier
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManager

class RetrofitUtils private constructor() {
    private val TAG = "RetrofitUtils"
    fun getRetrofit(): ApiUrl {
        val client = initOkHttp()
        val retrofit = initRetrofit(client)
        return retrofit.create(ApiUrl::class.java)
    }

    private fun initRetrofit(base: OkHttpClient): Retrofit {
        // Retrofit requires a base URL that ends in "/", so one is appended to SERVER_URL.
        // Relative paths declared in ApiUrl resolve against it.
        return Retrofit.Builder().client(base).baseUrl(UrlConstants.SERVER_URL + "/")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * 初始化OkHttp
     */
    private fun initOkHttp(): OkHttpClient {
        // sc stays null if getInstance or init throws, because the exception is only printed. In
        // that case sc!! below throws NullPointerException while the client is being built.
        var sc: SSLContext? = null
        val manager = HTTPSTrustManager()
        HTTPSTrustManager.allowAllSSL(NetworkCheckerApplication.context)
        val trustAllCerts = arrayOf<TrustManager>(manager)
        try {
            sc = SSLContext.getInstance("TLS")
            sc.init(null, trustAllCerts, SecureRandom())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Application interceptors run in the order they are added. LogInterceptor therefore sees
        // each request after BaseUrlInterceptor and RequestInterceptor have handled it.
        return OkHttpClient().newBuilder()
            .hostnameVerifier(object : HostnameVerifier {
                // A host passes only if it ends in one of the four suffixes and OkHttp's standard
                // verifier also matches it against the certificate. Because each suffix starts
                // with a dot, "oss-cn-shanghai.aliyuncs.com" passes but a bare "aliyuncs.com"
                // fails.
                override fun verify(hostname: String, session: SSLSession): Boolean {
                    // One of the app's hosts, and named by the certificate it presents.
                    return (hostname.endsWith(".schoolapp.example") || hostname.endsWith(
                        ".wpstatic.cn"
                    ) || hostname.endsWith(".alicdn.com") || hostname.endsWith(
                        ".aliyuncs.com"
                    )) && OkHostnameVerifier.INSTANCE.verify(hostname, session)
                }
            })
            .sslSocketFactory(sc!!.socketFactory, manager)
            .readTimeout(UrlConstants.DEFAULT_TIME.toLong(), TimeUnit.SECONDS)
            .connectTimeout(UrlConstants.DEFAULT_TIME.toLong(), TimeUnit.SECONDS)
            .writeTimeout(UrlConstants.DEFAULT_TIME.toLong(), TimeUnit.SECONDS)
            .addInterceptor(BaseUrlInterceptor())
            .addInterceptor(RequestInterceptor())
            .addInterceptor(LogInterceptor())
            .retryOnConnectionFailure(true)
            .build()
    }

    companion object {
        //单例实体类
        private var mApiUrl: ApiUrl? = null


        /**
         * @return 获取接口service
         */
        fun getApiUrl(): ApiUrl? {
            // Each RetrofitUtils().getRetrofit() call builds a fresh OkHttpClient and Retrofit.
            // This check under the class lock limits that to the first call.
            if (mApiUrl == null) {
                synchronized(RetrofitUtils::class.java) {
                    if (mApiUrl == null) {
                        mApiUrl = RetrofitUtils().getRetrofit()
                    }
                }
            }
            return mApiUrl
        }
    }
}
