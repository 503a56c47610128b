/*
 * Runs the one-tap detection under Robolectric on the phone and pad main screens. Each test fakes
 * a Wi-Fi link with onWifi and logs in through logIn when a screen asks for it. It then taps
 * Detect and polls until finished sees the report area. The four detect rows are read as type and
 * status lists, and the tests pin status 1 for a passing row, 2 for a failing one, 0 for a step
 * still running and 3 for a cancelled one. To stall the services step, a test opens a
 * one-connection listener as the ATS endpoint and checks the rows while answer holds the request.
 * Report screens are read by binding their rows straight from the adapters with rows and text.
 */
package com.quatenex.networkchecker

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quatenex.networkchecker.activity.pad.PadDetectSelectActivity
import com.quatenex.networkchecker.activity.pad.PadLoginActivity
import com.quatenex.networkchecker.activity.pad.PadMainActivity
import com.quatenex.networkchecker.activity.phone.PhoneDetectDetailActivity
import com.quatenex.networkchecker.activity.phone.PhoneDetectSelectActivity
import com.quatenex.networkchecker.activity.phone.PhoneLoginActivity
import com.quatenex.networkchecker.activity.phone.PhoneMainActivity
import com.quatenex.networkchecker.common.UrlConstants
import com.quatenex.networkchecker.oss.OSSAuthCredentialsProvider
import com.quatenex.networkchecker.oss.OSSEntity
import com.quatenex.networkchecker.utils.PadUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket

/**
 * One-tap detection, its report screens and the report upload. The device is on Wi-Fi
 * whose gateway and DHCP server are this machine (127.0.0.1), so every target the checks reach is here.
 */
@RunWith(RobolectricTestRunner::class)
class DetectJobTest : AppTest() {
    /**
     * Put into dnsArray next to localhost, this name makes the DNS lookup fail. The report then
     * lists that failure under a display name, and the tests check that the raw name never
     * appears.
     */
    private val hidden = "svc12.school.example" // a hideDnsArray key; it resolves nowhere

    @Test
    fun phoneDetectAsksForLoginAndNetworkThenFindsNoProblems() {
        val main = start(PhoneMainActivity::class.java).also { onWifi(it) }
        // While logged out, Detect only routes to the login screen. After logIn returns, no run
        // has started yet, so a second tap is needed.
        click(main, R.id.bt_detect)
        logIn(main, PhoneLoginActivity::class.java)
        assertTrue(main.detectList.isEmpty())
        // With no active network, Detect refuses with a toast and leaves the list empty. onWifi
        // then restores the link for the real run.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        click(main, R.id.bt_detect)
        assertEquals("请先连接需要检测的网络，再进行检测操作。", toast())
        assertTrue(main.detectList.isEmpty())
        onWifi(main)
        click(main, R.id.bt_detect)
        // The run is asynchronous, so the test polls with a bound of 40 until the report area
        // shows.
        waitFor(40) { finished(main) }
        // Rows come in type order 0 to 3, and every status is 1 when each check passes.
        assertEquals(listOf(0, 1, 2, 3), main.detectList.map { it.type })
        assertEquals(listOf(1, 1, 1, 1), main.detectList.map { it.status })
        assertEquals("检测已完成", text(main, R.id.tv_detect_title))
        assertEquals("未发现问题，网络状况良好", text(main, R.id.tv_detect_content))
    }

    @Test
    fun failedChecksMarkTheirRowsAbnormalAndServicesWaitForPortAndAts() {
        // The listener has a backlog of 1 on loopback, and the test accepts it by hand, so the ATS
        // request hangs until answer releases it. soTimeout bounds accept at 30 s.
        val ats = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).apply { soTimeout = 30000 }
        UrlConstants.atsUrl = "http://127.0.0.1:${ats.localPort}/ats"
        // Binding port 0 and closing it at once gives a free port with nothing listening, so the
        // communication-service check is refused.
        UrlConstants.communicationService = "127.0.0.1:" + ServerSocket(0).use { it.localPort }
        UrlConstants.downloadUrl = "http://127.0.0.1:18080/files/missing.ttf"
        File(Environment.getExternalStorageDirectory(), "networkchecker").mkdirs()
        File(Environment.getExternalStorageDirectory(), "networkchecker/apk").writeText("") // the file to upload can't be written
        val main = loggedInPhone()
        click(main, R.id.bt_detect)
        // A third row means the services step has started, and it now blocks on the held ATS
        // connection.
        waitFor(30) { main.detectList.size == 3 }
        // The outer use closes the listener and the inner use closes the accepted socket, even
        // when an assertion inside fails.
        ats.use { ats.accept().use {
            pass(1500) // the refused port has answered long since; the step still waits for ATS
            // The services row stays at 0 because the step only settles once every check in it is
            // done.
            assertEquals(listOf(1, 1, 0), main.detectList.map { it.status })
            answer(it)
        } }
        waitFor(30) { finished(main) }
        // The services row and the file row both end at 2, and the title counts those two
        // problems.
        assertEquals(listOf(1, 1, 2, 2), main.detectList.map { it.status })
        assertEquals("检测已完成，发现 2 项问题", text(main, R.id.tv_detect_title))
    }

    @Test
    fun storageClientGetsFreshCredentialsWhenItAsks() {
        // Every cached field on the shared OSSEntity is nulled, so the provider has nothing stored
        // to hand back for the token checked below.
        OSSEntity.getInstance()!!.apply { ak = null; sk = null; token = null; expiration = null }
        val token = OSSAuthCredentialsProvider().federationToken
        // The returned key is also the assertion message, so a failure shows what came back. The
        // test expects the STS. prefix and a non-empty security token.
        assertTrue(token.tempAK, token.tempAK.startsWith("STS.") && token.securityToken.isNotEmpty())
    }

    @Test
    fun cancelOrBackStopsTheRunDropsLateResultsAndRestartRunsAgain() {
        val ats = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).apply { soTimeout = 30000 }
        // The stub URL is kept so that the restart after the cancel reaches the stub and not this
        // listener, which closes when the use block ends.
        val stubAts = UrlConstants.atsUrl
        UrlConstants.atsUrl = "http://127.0.0.1:${ats.localPort}/ats"
        val main = loggedInPhone()
        click(main, R.id.bt_detect)
        waitFor(30) { main.detectList.size == 3 }
        ats.use { ats.accept().use {
            // Cancel lands while the services step waits. That row turns to 3 at once, before ATS
            // has answered, and the cancel button becomes a restart.
            click(main, R.id.bt_detect_cancel)
            assertEquals(listOf(1, 1, 3), main.detectList.map { it.status })
            assertEquals("检测已取消", text(main, R.id.tv_detect_title))
            assertEquals("重新检测", text(main, R.id.bt_detect_cancel))
            UrlConstants.atsUrl = stubAts
            answer(it)
        } }
        pass(1500) // the ATS answer after the cancel must change nothing
        assertEquals(listOf(1, 1, 3), main.detectList.map { it.status })
        // The report area stays hidden, so finished stays false for a cancelled run.
        assertEquals(View.GONE, main.findViewById<View>(R.id.ly_report).visibility)

        // The same button now restarts the run, and a full run ends with every row at 1.
        click(main, R.id.bt_detect_cancel)
        waitFor(40) { finished(main) }
        assertEquals(listOf(1, 1, 1, 1), main.detectList.map { it.status })

        // Back mid-run stops the run (nothing comes back) and restores the home header.
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        click(main, R.id.bt_detect)
        // Waits until the detect header shows and at least one row exists, so the run is under way
        // but not yet finished.
        waitFor { main.findViewById<View>(R.id.rl_detect_head).visibility == View.VISIBLE && main.detectList.isNotEmpty() }
        assertFalse(finished(main))
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.detectList.isEmpty())
        // This gives any step still in flight 4 s to post a row, and the list must stay empty all
        // the same.
        pass(4000)
        assertTrue(main.detectList.isEmpty())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rl_head).visibility)
    }

    @Test
    @Config(shadows = [SpeedJobTest.Line::class])
    fun phoneReportShowsTheRunsDetailsWithHiddenNamesByDisplayName() {
        // One name resolves to loopback and the other fails, so the DNS row mixes a success with a
        // failure.
        UrlConstants.dnsArray = arrayListOf("localhost", hidden)
        val main = loggedInPhone()
        click(main, R.id.bt_detect)
        waitFor(40) { finished(main) }
        click(main, R.id.bt_look_report)
        val select = follow(main, PhoneDetectSelectActivity::class.java)
        val rows = rows(select.findViewById(R.id.recyclerView))
        // Only the second row, the DNS checks, shows the error icon.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE, View.GONE), rows.map { it.findViewById<View>(R.id.iv_error).visibility })
        // Each row opens its own detail screen, whose list becomes a title-to-content map.
        // associate keeps the last value when a title repeats.
        val details = rows.map {
            it.performClick()
            val detail = follow(select, PhoneDetectDetailActivity::class.java)
            rows(detail.findViewById(R.id.recyclerView)).associate { r -> text(r, R.id.tv_title) to text(r, R.id.tv_content) }
        }
        // The address is the loopback address that onWifi put into DhcpInfo.
        assertTrue(details[0]["网络信息"]!!.contains("网络类型:wifi网络\nIP地址:127.0.0.1"))
        assertEquals(listOf("网关Ping", "DHCP地址Ping", "域名解析"), details[1].keys.toList())
        assertTrue(details[1]["网关Ping"]!!.contains("3 received"))
        val dns = details[1]["域名解析"]!!
        // A resolved entry shows name/address followed by the time taken. The failed entry shows
        // its display name and a failure line.
        assertTrue(dns, dns.startsWith("域名解析:localhost/127.0.0.1\n耗时：") && dns.contains("域名解析:精准教学-总站\n失败") && !dns.contains(hidden))
        assertEquals("127.0.0.1:18181\n正常", details[2]["通信服务"])
        assertTrue(details[2]["ats服务"]!!.contains("Server:[stub]"))
        val upload = details[3]["文件上传地址"]!!
        // The uploaded file sits under DOWNLOADRESOURCE plus networkchecker/ and ends in .jpg.
        // Below, the path without that prefix is mapped into the local store under oss/schoolapp/.
        assertTrue(upload, upload.startsWith(UrlConstants.DOWNLOADRESOURCE + "networkchecker/") && upload.endsWith(".jpg"))
        assertTrue(File(store, "oss/schoolapp/" + upload.removePrefix(UrlConstants.DOWNLOADRESOURCE)).isFile)
        assertEquals(UrlConstants.downloadUrl, details[3]["文件下载地址"])
        // The file row's speed samples have to match the 2 MB/s pace that the Line shadow gives.
        assertSampledAtLinePace(details[3]["文件下载速度"])
    }

    @Test
    fun phoneUploadReportStoresTheFileAndItsRecord() {
        UrlConstants.dnsArray = arrayListOf("localhost", hidden)
        val main = loggedInPhone()
        click(main, R.id.bt_detect)
        waitFor(40) { finished(main) }
        click(main, R.id.bt_upload_report)
        waitFor { toast() == "上传成功!" }
        // The last line of reports.txt is the record this upload added.
        val record = File(store, "reports.txt").readLines().last()
        assertTrue(record, record.contains("\"userName\":\"teacher01\""))
        // The regex captures the url value up to the next double quote, and the match fails if no
        // url field exists.
        val url = Regex("\"url\":\"([^\"]+)\"").find(record)!!.groupValues[1]
        assertTrue(url, url.startsWith(UrlConstants.DOWNLOADRESOURCE + "networkchecker/") && url.endsWith(".txt"))
        val report = File(store, "oss/schoolapp/" + url.removePrefix(UrlConstants.DOWNLOADRESOURCE)).readText()
        assertTrue(report, report.contains("域名解析:精准教学-总站\n失败") && !report.contains(hidden))
        // The services section lists, in this order: title, address, status, then the ATS title.
        assertTrue(report.contains("通信服务\n127.0.0.1:18181\n正常\nats服务\n"))
        val detectDir = File(Environment.getExternalStorageDirectory(), "networkchecker/detect")
        assertEquals(0, detectDir.list()!!.size) // detect_<time>.txt is deleted once uploaded

        // A report that can't be written can't be uploaded.
        detectDir.deleteRecursively()
        // A plain file now takes the detect folder's path, so the report text has nowhere to be
        // written.
        detectDir.writeText("")
        click(main, R.id.bt_upload_report)
        waitFor { toast() == "上传失败!" }
    }

    @Test
    @Config(qualifiers = "xlarge-land", shadows = [SpeedJobTest.Line::class])
    fun padManagerDetectsWithoutLoginReportRowsExpandAndUploadNeedsLogin() {
        // Under the xlarge-land qualifier the app reports itself as a pad.
        assertTrue(NetworkCheckerApplication.isPad)
        // A launcher package is installed for PadUtils.isManager, recomputed below, to see. The
        // manager path lets Detect run without a login.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.android.launcher3"
            applicationInfo = ApplicationInfo().apply { packageName = "com.android.launcher3"; nonLocalizedLabel = "领创平板管理" }
        })
        NetworkCheckerApplication.isManager = PadUtils.isManager(app)
        UrlConstants.dnsArray = arrayListOf("localhost", hidden)
        val main = start(PadMainActivity::class.java).also { onWifi(it) }
        click(main, R.id.bt_detect)
        waitFor(40) { finished(main) }
        // Only the DNS row fails, because of the hidden name, so the title counts 1 problem.
        assertEquals(listOf(1, 2, 1, 1), main.detectList.map { it.status })
        assertEquals(100, main.findViewById<ProgressBar>(R.id.progress).progress)
        assertEquals("检测已完成，发现 1 项问题", text(main, R.id.tv_detect_title))

        click(main, R.id.bt_look_report)
        val report = follow(main, PadDetectSelectActivity::class.java)
        val list = report.findViewById<RecyclerView>(R.id.recyclerView)
        // All four rows start collapsed.
        assertEquals(List(4) { View.GONE }, rows(list).map { it.findViewById<View>(R.id.list_view).visibility })
        rows(list)[1].performClick()
        // rows binds fresh views, so this row showing its list expanded means the expansion lives
        // in the adapter's state, not in the old view.
        val dnsRow = rows(list)[1].findViewById<ListView>(R.id.list_view)
        assertEquals(View.VISIBLE, dnsRow.visibility)
        // The nested ListView's items are built straight from its adapter and mapped title to
        // content.
        val details = (0 until dnsRow.adapter.count).map { dnsRow.adapter.getView(it, null, dnsRow) }
            .associate { text(it, R.id.tv_title) to text(it, R.id.tv_content) }
        assertEquals(listOf("网关Ping", "DHCP地址Ping", "域名解析"), details.keys.toList())
        val dns = details["域名解析"]!!
        assertTrue(dns, dns.contains("域名解析:精准教学-总站\n失败") && !dns.contains(hidden))
        val header = report.findViewById<View>(R.id.rl_bg)
        shadowOf(Looper.getMainLooper()).idle() // the list scrolls the expanded row under the floating header
        // The floating header now names the DNS row and gives it the abnormal status.
        assertEquals(report.getString(R.string.router_dns), text(header, R.id.tv_detect_name))
        assertEquals("异常", text(header, R.id.tv_detect_status))
        rows(list)[3].performClick()
        val fileRow = rows(list)[3].findViewById<ListView>(R.id.list_view)
        // The file row's last item is the download speed line.
        assertSampledAtLinePace(text(fileRow.adapter.getView(fileRow.adapter.count - 1, null, fileRow), R.id.tv_content))

        val records = File(store, "reports.txt")
        // Counts the record lines, giving 0 while reports.txt doesn't exist yet.
        val count = { if (records.exists()) records.readLines().size else 0 }
        val before = count()
        click(main, R.id.bt_upload_report) // logged out: the login screen, no upload
        logIn(main, PadLoginActivity::class.java)
        // Logging in adds no record. The upload needs a second tap.
        assertEquals(before, count())
        click(main, R.id.bt_upload_report)
        waitFor { toast() == "上传成功!" }
        assertTrue(File(store, "reports.txt").readLines().last().contains("\"userName\":\"teacher01\""))
    }

    /**
     * Fakes an active, connected Wi-Fi network and DHCP data that put the device address, the
     * gateway and the DHCP server all on loopback.
     */
    private fun onWifi(activity: Activity) {
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val local = 0x0100007F // 127.0.0.1, low byte first as DhcpInfo keeps it
        shadowOf(activity.getSystemService(WifiManager::class.java)).setDhcpInfo(DhcpInfo().apply {
            // In the same low-byte-first order, a netmask of 0xFF reads as 255.0.0.0.
            ipAddress = local; gateway = local; serverAddress = local; netmask = 0xFF
        })
    }

    /** The phone main screen after Detect sent a logged-out user through the login screen. */
    private fun loggedInPhone(): PhoneMainActivity {
        val main = start(PhoneMainActivity::class.java).also { onWifi(it) }
        click(main, R.id.bt_detect)
        logIn(main, PhoneLoginActivity::class.java)
        return main
    }

    /**
     * Fills the form, ticks the agreement and submits, then waits for the login screen to finish.
     * It feeds RESULT_OK back to main with receiveResult so that main reacts as it would after a
     * real login.
     */
    private fun logIn(main: Activity, screen: Class<out Activity>) {
        val login = follow(main, screen)
        login.findViewById<EditText>(R.id.login_edit_user).setText("teacher01")
        login.findViewById<EditText>(R.id.login_edit_pass).setText("Passw0rd")
        click(login, R.id.checkTv)
        click(login, R.id.login_btn)
        waitFor { login.isFinishing }
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null)
    }

    /** The download speed row: a line per one-second sample in KB/s to the hundredth, each the 2 MB/s that the Line counters give. */
    private fun assertSampledAtLinePace(row: String?) {
        // Each line must fully match the pattern or the !! throws, and only the whole KB/s part is
        // kept.
        val speeds = row!!.removeSuffix("\n").lines().map { Regex("下载速度:(\\d+)\\.\\d\\dkb/s").matchEntire(it)!!.groupValues[1].toInt() }
        // 2000..2100 allows the 2 MB/s pace, read as 2000 KB/s, plus some slack.
        assertTrue(row, speeds.isNotEmpty() && speeds.all { it in 2000..2100 })
    }

    /**
     * A run counts as finished once ly_report is visible, and a cancelled run never shows it.
     */
    private fun finished(main: Activity) = main.findViewById<View>(R.id.ly_report).visibility == View.VISIBLE

    /** Holds the ATS request until the test lets it through, then answers 200. */
    private fun answer(socket: Socket) {
        val request = socket.getInputStream().bufferedReader()
        // Reads up to the blank line that ends the headers, so the reply goes out only after the
        // whole request has arrived.
        while (request.readLine().isNotEmpty()) Unit
        // Content-Length 0 and Connection: close let the client stop reading at once.
        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nServer: held\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
        socket.getOutputStream().flush()
    }

    private fun pass(millis: Long) {
        // Waits for wall-clock time through waitFor rather than sleeping the thread.
        val end = System.currentTimeMillis() + millis
        waitFor { System.currentTimeMillis() >= end }
    }

    /** Every row of a list as its adapter binds it. */
    @Suppress("UNCHECKED_CAST")
    private fun rows(list: RecyclerView): List<View> {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Creates and binds a new holder for each position, so every call returns new views built
        // from the adapter's current state.
        return (0 until adapter.itemCount).map { adapter.createViewHolder(list, adapter.getItemViewType(it)).also { h -> adapter.bindViewHolder(h, it) }.itemView }
    }

    /**
     * The search starts at the decor view, so ids anywhere in the window are found.
     */
    private fun text(activity: Activity, id: Int) = text(activity.window.decorView, id)

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
}
