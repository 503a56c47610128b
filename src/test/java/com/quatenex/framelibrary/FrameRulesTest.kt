package com.quatenex.framelibrary

import android.os.Looper
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.quatenex.framelibrary.net.MyObserver
import com.quatenex.framelibrary.net.RequestInterceptor
import com.quatenex.framelibrary.utils.SecurityUtils
import com.quatenex.networkchecker.AppTest
import com.quatenex.networkchecker.common.ApiUrl
import com.quatenex.networkchecker.common.BaseApplicationConfig
import com.quatenex.networkchecker.common.UrlConstants
import io.reactivex.Observable
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FrameRulesTest : AppTest() {

    private fun api(base: String, client: OkHttpClient): ApiUrl = Retrofit.Builder().client(client).baseUrl(base)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create())
            .build().create(ApiUrl::class.java)

    /** The message MyObserver shows for the request's failure. */
    private fun failure(call: Observable<ResponseBody>): String? {
        call.subscribe(object : MyObserver<ResponseBody>(app) {
            override fun onSuccess(obj: JSONObject) {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        return toast()
    }

    @Test
    fun serverAcceptsTheSignatureOfFormAndBodilessPostsButNotATamperedKeyTheRequestBrings() {
        val client = OkHttpClient.Builder().addInterceptor(RequestInterceptor()).build()
        val api = api(UrlConstants.SERVER_URL + "/", client)
        val auth = SecurityUtils.encodeByMD5("teacher01Passw0rdHHOO")
        assertEquals("10000", JSON.parseObject(api.loadUser("teacher01", auth).blockingFirst().string()).getString("code"))
        assertEquals("10000", api.checkProtocol().blockingFirst().code)
        val forged = FormBody.Builder().add("userName", "teacher01").add("auth", auth).add("salt", "1")
                .add("key", SecurityUtils.encodeByMD5(auth + "teacher01" + "1")).build()
        val answer = client.newCall(Request.Builder().url(UrlConstants.SERVER_URL + "/ws/app/padNoMacLogin").post(forged).build()).execute()
        assertEquals("40001", JSON.parseObject(answer.body()!!.string()).getString("code"))
    }

    @Test
    fun aPostWithAnotherBodyIsSentAsItIs() {
        var sent = ""
        val client = OkHttpClient.Builder().addInterceptor(RequestInterceptor()).addInterceptor { chain ->
            sent = Buffer().also { chain.request().body()!!.writeTo(it) }.readUtf8()
            chain.proceed(chain.request())
        }.build()
        val json = "{\"userName\":\"teacher01\"}"
        client.newCall(Request.Builder().url(UrlConstants.SERVER_URL + "/ws/app/addnetworkCheck")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().close()
        assertEquals(json, sent)
    }

    @Test
    fun failedRequestsShowTimeOutAndHttpErrorMessages() {
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { silent ->
            val slow = OkHttpClient.Builder().readTimeout(1, TimeUnit.SECONDS).build()
            assertEquals("网络连接超时，请稍后重试", failure(api("http://127.0.0.1:${silent.localPort}/", slow).getParameter()))
        }
        assertEquals("网络请求错误，错误码：404", failure(api(UrlConstants.SERVER_URL + "/missing/", OkHttpClient()).getParameter()))
    }

    @Test
    fun settingsAreDefaultsUntilStoredThenReadBackUntilRemoved() {
        assertEquals(-1, BaseApplicationConfig.getLastServerEnvironment())
        assertFalse(BaseApplicationConfig.getChangeServerEnvironment())
        assertEquals("", BaseApplicationConfig.getLastLoginUsername())
        BaseApplicationConfig.saveLastServerEnvironment(6)
        BaseApplicationConfig.saveChangeServerEnvironment(true)
        BaseApplicationConfig.setLastLoginUsername("teacher01")
        assertEquals(6, BaseApplicationConfig.getLastServerEnvironment())
        assertTrue(BaseApplicationConfig.getChangeServerEnvironment())
        assertEquals("teacher01", BaseApplicationConfig.getLastLoginUsername())
        BaseApplicationConfig.deleteLastLoginUsername()
        assertEquals("", BaseApplicationConfig.getLastLoginUsername())
    }
}
