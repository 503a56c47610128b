/*
 * Tests the speed screens on phone and pad. Line shadows TrafficStats so the device totals grow at
 * fixed rates from class load, which lets a real download run on either screen be checked against
 * about 16 Mbps down and 4 up. measure drives one run from the main screen's speed tile to its
 * end. It compares the live text, final texts and gauge with mbps, which restates the screen's
 * averaging rule. The other tests post samples straight to the screen's handler to check the
 * arithmetic and run end, a comma-decimal locale, and cancelling mid-run.
 */
package com.quatenex.networkchecker

import android.app.Activity
import android.net.TrafficStats
import android.os.Environment
import android.widget.TextView
import com.liulishuo.filedownloader.FileDownloader
import com.quatenex.framelibrary.utils.FileUtils
import com.quatenex.networkchecker.activity.pad.PadMainActivity
import com.quatenex.networkchecker.activity.pad.PadNetworkSpeedActivity
import com.quatenex.networkchecker.activity.phone.PhoneMainActivity
import com.quatenex.networkchecker.activity.phone.PhoneNetworkSpeedActivity
import com.quatenex.networkchecker.common.UrlConstants
import com.quatenex.networkchecker.customview.NetworkSpeedView
import com.quatenex.networkchecker.utils.NetWorkSpeedUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.Locale

/** The speed test, sampling the device's traffic counters while it downloads the stub's file. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SpeedJobTest.Line::class])
class SpeedJobTest : AppTest() {

    /** The device's traffic counters (Robolectric's own report per-app counts as unsupported): a line receiving 2 MB/s, sending 512 KB/s. */
    @Implements(TrafficStats::class)
    class Line {
        companion object {
            private val since = System.currentTimeMillis()
            /**
             * Per-app counters never move, so the expected speeds in measure rest on the total
             * counters below.
             */
            @JvmStatic @Implementation fun getUidRxBytes(uid: Int) = 0L
            @JvmStatic @Implementation fun getUidTxBytes(uid: Int) = 0L
            /**
             * Bytes grow linearly with milliseconds since class load: 2048 × 1024 bytes per 1000
             * ms is 2048 KB/s, which mbps turns into 2048 / 128 = 16 Mbps, and the 512 KB/s upload
             * line gives 4. Integer division drops fractions, e.g. 1 ms gives 2097 bytes.
             */
            @JvmStatic @Implementation fun getTotalRxBytes() = (System.currentTimeMillis() - since) * 2048 * 1024 / 1000
            @JvmStatic @Implementation fun getTotalTxBytes() = (System.currentTimeMillis() - since) * 512 * 1024 / 1000
        }
    }

    /** Each test is a new app process: drop FileDownloader's static link to the last test's service, so the system starts it again. */
    @Before
    fun unbindDownloadService() {
        FileDownloader.setup(app)
        FileDownloader.getImpl().unBindService()
    }

    /**
     * This is the download's folder; the !! in the checks below fails unless a run created it, and
     * the checks expect it to be empty once a run ends or is cancelled.
     */
    private val apkDir get() = File(Environment.getExternalStorageDirectory().toString() + FileUtils.APK_DIR)
    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()
    /**
     * targetValue is a private field of NetworkSpeedView read by reflection, so renaming it there
     * breaks these checks.
     */
    private fun gauge(screen: Activity) = NetworkSpeedView::class.java.getDeclaredField("targetValue")
        .apply { isAccessible = true }.getFloat(screen.findViewById(R.id.networkSpeedView))

    /** The screen's rule: mean of the samples / 128, two decimals; "0" before any sample. */
    private fun mbps(samples: List<Float>) = if (samples.isEmpty()) "0" else String.format("%.2f", samples.sum() / samples.size / 128)

    private fun <T : Activity> measure(main: Activity, cls: Class<T>, downloads: T.() -> List<Float>, uploads: T.() -> List<Float>) {
        click(main, R.id.ly_speed)
        val screen = follow(main, cls)
        click(screen, R.id.tv_start_speed_measurement)
        assertEquals(app.getString(R.string.cancel_speed_measurement), text(screen, R.id.tv_start_speed_measurement))
        waitFor { screen.downloads().size >= 2 }
        assertEquals(mbps(screen.downloads()) + "Mbps", text(screen, R.id.tv_download2))
        assertEquals(16.0, gauge(screen).toDouble(), 0.1)
        // The run counts as over once the button shows the again text; the size check after it
        // expects fewer than 60 samples, which the test takes to mean the run stopped with the
        // download.
        waitFor(30) { text(screen, R.id.tv_start_speed_measurement) == app.getString(R.string.again_speed_measurement) }
        assertTrue(screen.downloads().size < 60)
        assertEquals(mbps(screen.downloads()), text(screen, R.id.tv_download))
        assertEquals(16.0, text(screen, R.id.tv_download).toDouble(), 0.1)
        assertEquals(mbps(screen.uploads()), text(screen, R.id.tv_upload))
        assertEquals(4.0, text(screen, R.id.tv_upload).toDouble(), 0.1)
        assertEquals(listOf<String>(), apkDir.list()!!.toList())
    }

    @Test
    fun phoneSpeedTileMeasuresUntilTheDownloadEnds() =
        measure(start(PhoneMainActivity::class.java), PhoneNetworkSpeedActivity::class.java, { downloadList }, { uploadList })

    @Test
    @Config(qualifiers = "xlarge-land")
    fun padSpeedTileMeasuresUntilTheDownloadEnds() {
        assertTrue(NetworkCheckerApplication.isPad)
        measure(start(PadMainActivity::class.java), PadNetworkSpeedActivity::class.java, { downloadList }, { uploadList })
    }

    @Test
    fun shownSpeedIsTheRunningMeanInMbpsAndTheRunEndsAfterMaxTimeSamples() {
        val screen = start(PhoneNetworkSpeedActivity::class.java)
        // With maxTime 2 the run is still open after two download samples and ends on the third;
        // the upload sample does not count toward it.
        screen.maxTime = 2
        fun sample(what: Int, kbps: String) {
            screen.mHandler.sendMessage(screen.mHandler.obtainMessage(what, kbps))
            ShadowLooper.idleMainLooper()
        }
        sample(NetWorkSpeedUtils.NET_WORK_UP_CODE, "128.0")
        sample(NetWorkSpeedUtils.NET_WORK_CODE, "200.0")
        sample(NetWorkSpeedUtils.NET_WORK_CODE, "312.0")
        assertEquals("2.00Mbps", text(screen, R.id.tv_download2))
        assertEquals(app.getString(R.string.start_speed_measurement), text(screen, R.id.tv_start_speed_measurement))
        sample(NetWorkSpeedUtils.NET_WORK_CODE, "0.0")
        // (200 + 312 + 0) / 3 / 128 = 1.333…, shown as 1.33, while two samples earlier (200 + 312)
        // / 2 / 128 gave 2.00; the gauge holds the same rounded 1.33, and the one upload gives 128
        // / 128 = 1.00.
        assertEquals("1.33Mbps", text(screen, R.id.tv_download2))
        assertEquals(1.33f, gauge(screen))
        assertEquals(app.getString(R.string.again_speed_measurement), text(screen, R.id.tv_start_speed_measurement))
        assertEquals("1.33" to "1.00", text(screen, R.id.tv_download) to text(screen, R.id.tv_upload))

        UrlConstants.speedDownloadUrl = "http://127.0.0.1:18080/files/missing.apk" // the next run ends before any sample
        click(screen, R.id.tv_start_speed_measurement)
        waitFor { text(screen, R.id.tv_start_speed_measurement) == app.getString(R.string.again_speed_measurement) }
        // With no sample taken, both finals fall to mbps's empty case, the text 0.
        assertEquals("0" to "0", text(screen, R.id.tv_download) to text(screen, R.id.tv_upload))
    }

    @Test
    fun aSampleOnACommaDecimalLocaleShowsOnBothScreens() {
        val before = Locale.getDefault()
        // German uses a comma as the decimal separator, while the sample string uses a dot; 256.00
        // must still reach each gauge as 256 / 128 = 2.0. The old default is restored in finally
        // so later tests keep their locale.
        Locale.setDefault(Locale.GERMANY)
        try {
            for ((screen, handler) in listOf(start(PhoneNetworkSpeedActivity::class.java).let { it to it.mHandler },
                    start(PadNetworkSpeedActivity::class.java).let { it to it.mHandler })) {
                handler.sendMessage(handler.obtainMessage(NetWorkSpeedUtils.NET_WORK_CODE, "256.00"))
                ShadowLooper.idleMainLooper()
                assertEquals(2.0f, gauge(screen))
            }
        } finally {
            Locale.setDefault(before)
        }
    }

    @Test
    fun cancelStopsSamplingAndTheDownloadAndTheNextStartBeginsFromZero() {
        val screen = start(PhoneNetworkSpeedActivity::class.java)
        click(screen, R.id.tv_start_speed_measurement)
        waitFor { screen.downloadList.isNotEmpty() }
        click(screen, R.id.tv_start_speed_measurement) // cancels mid-download
        val sampled = screen.downloadList.size
        // This gives 2.5 s of wall-clock time in which a sampler still running would have added a
        // sample; the count must stay where the cancel left it.
        val until = System.currentTimeMillis() + 2500
        waitFor { System.currentTimeMillis() > until }
        assertEquals(sampled, screen.downloadList.size)
        assertEquals(listOf<String>(), apkDir.list()!!.toList())
        assertEquals(app.getString(R.string.start_speed_measurement), text(screen, R.id.tv_start_speed_measurement))
        assertEquals("——", text(screen, R.id.tv_download2))
        click(screen, R.id.tv_start_speed_measurement)
        // A new start resets the counter and the list before its first sample, so the finals below
        // cover only this run.
        assertEquals(0, screen.time)
        assertTrue(screen.downloadList.isEmpty())
        waitFor(30) { text(screen, R.id.tv_start_speed_measurement) == app.getString(R.string.again_speed_measurement) }
        assertEquals(mbps(screen.downloadList), text(screen, R.id.tv_download))
        assertEquals(mbps(screen.uploadList), text(screen, R.id.tv_upload))
    }
}
