package com.quatenex.networkchecker

import android.Manifest
import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Looper
import android.view.View
import com.quatenex.networkchecker.common.UrlConstants
import com.quatenex.networkchecker.entity.LoginUser
import okhttp3.internal.tls.OkHostnameVerifier
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection

/**
 * Host side of the tests: the stub server, the detection targets pointed at it, and the parts of
 * Android that Robolectric leaves to the caller (following started activities, running the looper).
 */
abstract class AppTest {
    companion object {
        val store = File("target/stub-store")

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server.StubServer.start(File("stubs/server"), store)
            // Android's default host check matches the name to the certificate; the JVM's refuses every name.
            HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE)
        }
    }

    val app: NetworkCheckerApplication get() = RuntimeEnvironment.getApplication() as NetworkCheckerApplication

    @Before
    fun pointAtStubs() {
        UrlConstants.communicationService = "127.0.0.1:18181"
        UrlConstants.atsUrl = "http://127.0.0.1:18080/ats"
        UrlConstants.downloadUrl = "http://127.0.0.1:18080/files/msyh.ttf"
        UrlConstants.speedDownloadUrl = "http://127.0.0.1:18080/files/speed.apk"
        UrlConstants.dnsArray = arrayListOf("localhost")
        LoginUser.user = null
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** Runs the main looper, in step with the clock, until the condition holds. */
    fun waitFor(seconds: Int = 15, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            hostStartedServices()
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /** Creates and starts each service the app asked for, as the system would. */
    fun hostStartedServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().startCommand(0, 1)
        }
    }

    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /** Opens the activity that [from] started last, as the system would. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        var intent: Intent? = null
        waitFor { intent = shadowOf(from).nextStartedActivity; intent != null }
        assertEquals(cls.name, intent!!.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T = Robolectric.buildActivity(cls, intent).setup().get()

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
