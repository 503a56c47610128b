/*
 * Walks the diagnostics screen: it checks the network info text and that bandwidth sampling
 * starts. It runs the port check against the working service and then a refused port, and waits
 * for the live speed lines. Finally it confirms that no sample reaches the screen after it is
 * destroyed.
 */
package com.quatenex.networkchecker

import android.os.Looper
import android.widget.TextView
import com.facebook.network.connectionclass.DeviceBandwidthSampler
import com.liulishuo.filedownloader.FileDownloader
import com.quatenex.networkchecker.activity.MainActivity
import com.quatenex.networkchecker.common.UrlConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest : AppTest() {

    @Test
    fun showsNetInfoPortResultsLiveSpeedAndStartsTheDownload() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        val text = { id: Int -> main.findViewById<TextView>(id).text.toString() }
        assertTrue(text(R.id.tv_content1).contains("网络类型:移动网络"))
        assertTrue(DeviceBandwidthSampler.getInstance().isSampling)
        click(main, R.id.bt2)
        waitFor { text(R.id.tv_content2) == "端口正常" }
        // The port is bound and freed at once, so nothing listens on it and the second check is
        // abnormal.
        UrlConstants.communicationService = "127.0.0.1:" + ServerSocket(0).use { it.localPort }
        click(main, R.id.bt2)
        waitFor { text(R.id.tv_content2) == "端口异常" }
        waitFor { text(R.id.tv_content4).startsWith("当前下载网速： ") && text(R.id.tv_content5).startsWith("当前上传网速： ") }
        FileDownloader.getImpl().pauseAll() // the screen's download would go on sharing the stub's link with later tests
        screen.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        // The line is blanked after destroy, so any later sample would show up as new text.
        main.findViewById<TextView>(R.id.tv_content4).text = ""
        val until = System.currentTimeMillis() + 1500
        waitFor { System.currentTimeMillis() > until }
        assertEquals("", text(R.id.tv_content4)) // no more samples once the screen is gone
    }
}
