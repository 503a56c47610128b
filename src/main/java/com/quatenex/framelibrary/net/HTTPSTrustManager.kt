package com.quatenex.framelibrary.net

import android.content.Context
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

/**
 * 信任所有证书的TrustManager
 */
class HTTPSTrustManager : X509TrustManager {
    override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {
    }

    override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return arrayOf()
    }

    companion object {
        /**
         * 设置HttpsURLConnection默认的主机名校验和SSLSocketFactory
         */
        fun allowAllSSL(context: Context?) {
            HttpsURLConnection.setDefaultHostnameVerifier { _, _ -> true }
            try {
                val sc = SSLContext.getInstance("TLS")
                sc.init(null, arrayOf<TrustManager>(HTTPSTrustManager()), SecureRandom())
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.socketFactory)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
