/*
 * Picks the server environment for the app and derives its server, web, download and agreement
 * URLs from a bundled applicationConfig.properties file, plus the domain list used for network
 * checks. All values live in a companion object whose init block runs on first access: it may take
 * a saved environment from BaseApplicationConfig, loads the properties, maps the environment
 * number to a key suffix, then fills the URLs and calls initurls last.
 */
package com.quatenex.networkchecker.common

import java.io.IOException
import java.util.Properties

class UrlConstants {

    companion object {

        /**
         * Builds both agreement pages from SERVER_WEB_URL, so it gives correct results only after
         * SERVER_WEB_URL has been set, as the init block does just before calling it.
         */
        fun initurls() {
            PRIVACY_AGREEMENT = SERVER_WEB_URL + "/companion/webview/privacy"
            USER_AGREEMENT = SERVER_WEB_URL + "/companion/webview/protocol"
        }

        var SERVER_URL: String = ""
        var SERVER_WEB_URL: String = ""
        var DOWNLOADRESOURCE: String = ""
        /**
         * These keys are never read bare; the init block appends an environment suffix such as
         * "_https" before the lookup.
         */
        private var KEY_SERVER_URL = "app.server.url"
        private var KEY_SERVER_WEB_URL = "app.server.web.url"

        private var SERVER_TYPE_TEST = 1 //测试环境
        private var SERVER_TYPE_HTTP = 2 //万维网Http
        private var SERVER_TYPE_HTTPS = 3 //外网公网
        private var SERVER_TYPE_CLUSTERED = 4 //集群
        private var SERVER_TYPE_STRESS = 5 //压测
        private var SERVER_TYPE_HTTPSTEST = 6 //集群

        /**
         * 预发布环境
         */
        private var SERVER_TYPE_YFB = 7
        private val SERVER_TYPE_DEV = 0 // 开发环境
        /**
         * Both name arrays hold eight entries, and each index matches the environment number, so
         * index 0 is the dev environment and index 7 is the pre-release one.
         */
        private val SERVER_TYPE_NAME = arrayOf("develope", "intranet", "internet", "worldwide", "clustered", "stress", "httpstest", "yfb")
        val SERVER_TYPE_NAME_CHN = arrayOf("开发环境", "测试环境", "万维网Http", "万维网Https", "集群环境", "压测环境", "集群https", "预发布环境")

        /**
         * Starts as the https environment (3) and is overwritten in the init block only when a
         * saved environment is allowed and is not negative.
         */
        var SERVER_TYPE = SERVER_TYPE_HTTPS

        /**
         * This is set from SERVER_TYPE before the init block runs, so it keeps the default value 3
         * even when a saved environment replaces SERVER_TYPE.
         */
        var SERVER_TYPE_TAG = SERVER_TYPE
        /**
         * Callers can read this value but only this class can change it.
         */
        var DEFAULT_TIME = 10
            private set

        /***   网络检测开始DNS  */
        var downloadUrl = "https://cdn.example/msyh.ttf"

        var speedDownloadUrl =
            "https://qd.myapp.com/myapp/qqteam/AndroidQQ/mobileqq_android.apk"

        var atsUrl = "https://cdn.example/test.txt"

        var communicationService = "203.0.113.10:18181"

        var dnsArray1 = arrayListOf("svc1.school.example",
            "svc2.school.example", "svc3.school.example",
            "svc4.school.example", "svc5.school.example", "svc6.school.example", "svc7.school.example", "svc8.school.example",
            "svc9.school.example", "svc10.school.example", "svc11.school.example", "svc12.school.example",
            "svc1.teach.example", "svc2.teach.example", "svc3.teach.example")
        var dnsArray2 = arrayListOf("httpssvc1.school.example", "httpssvc13.school.example", "httpssvc11.school.example",
            "httpssvc3.school.example", "httpssvc4.school.example", "httpssvc10.school.example", "httpssvc5.school.example", "httpssvc8.school.example",
            "httpssvc7.school.example", "httpssvc9.school.example", "httpssvc14.school.example", "httpssvc6.school.example", "httpssvc12.school.example", "svc2.school.example", "httpssvc15.school.example")


        /**
         * The init block always assigns this, choosing between dnsArray1 and dnsArray2 by
         * environment.
         */
        public lateinit var dnsArray: ArrayList<String>

        /*** 屏蔽域名 */
        var hideDnsArray = hashMapOf("svc12.school.example" to "精准教学-总站", "svc1.teach.example" to "精准教学-老师端-x", "svc2.teach.example" to "精准教学-移动家长-x", "svc3.teach.example" to "精准教学-移动老师-x")

        var PRIVACY_AGREEMENT = ""
        var USER_AGREEMENT = ""

        init {
            var properties: Properties = Properties()
            // A saved environment is applied only when BaseApplicationConfig allows environment
            // switching.
            if (BaseApplicationConfig.getChangeServerEnvironment()) {
                val lastEnv: Int = BaseApplicationConfig.getLastServerEnvironment()
                if (lastEnv >= 0) {
                    SERVER_TYPE = lastEnv
                }
            }
            try {
                BaseApplicationConfig::class.java.getResourceAsStream("/applicationConfig.properties").use { properties.load(it) }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            dnsArray = dnsArray1
            //地址配置
            var serverTag = "_test" //默认测试环境
            if (SERVER_TYPE == SERVER_TYPE_TEST) {
                serverTag = "_test"
            } else if (SERVER_TYPE == SERVER_TYPE_HTTP) {
                serverTag = "_http"
            } else if (SERVER_TYPE == SERVER_TYPE_HTTPS) {
                serverTag = "_https"
            } else if (SERVER_TYPE == SERVER_TYPE_DEV) {
                serverTag = "_dev"
            } else if (SERVER_TYPE == SERVER_TYPE_CLUSTERED) {
                serverTag = "_clustered"
                // The two environment numbers that use clustered servers, 4 and 6, switch to the
                // second domain list.
                dnsArray = dnsArray2
            } else if (SERVER_TYPE == SERVER_TYPE_STRESS) {
                serverTag = "_stress"
            } else if (SERVER_TYPE == SERVER_TYPE_HTTPSTEST) {
                serverTag = "_httpstest"
                dnsArray = dnsArray2
            } else if (SERVER_TYPE == SERVER_TYPE_YFB) {
                serverTag = "_yfb"
            }
            // For example, environment 4 reads the key "app.server.url_clustered".
            SERVER_URL = properties.getProperty(KEY_SERVER_URL + serverTag)
            SERVER_WEB_URL = properties.getProperty(KEY_SERVER_WEB_URL + serverTag)
            // The download host follows the scheme of SERVER_URL, so an https server gets the
            // https download host.
            DOWNLOADRESOURCE = if (SERVER_URL.startsWith("https")) "https://cdn.example/" else "http://cdn.example/"

            initurls()
        }
    }
}
