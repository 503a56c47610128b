/*
 * Tests the ping and ATS tiles on phone and pad. check types an input, taps the button and polls
 * until the status leaves the detecting text, then returns the status and output. Each check
 * stores its trimmed input as history for its tile type, and the tile screen shows that history as
 * chips under flow_record. open starts the phone detect screen directly with type 1 for ping or 2
 * for ATS. The history tests seed DetectRecordInfo rows before opening the screen.
 */
package com.quatenex.networkchecker

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.quatenex.framelibrary.view.WaveView
import com.quatenex.networkchecker.activity.pad.PadDetectActivity
import com.quatenex.networkchecker.activity.pad.PadMainActivity
import com.quatenex.networkchecker.activity.phone.PhoneDetectActivity
import com.quatenex.networkchecker.activity.phone.PhoneMainActivity
import com.quatenex.networkchecker.entity.DetectRecordInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The ping and ATS tiles, their results and their input history. */
@RunWith(RobolectricTestRunner::class)
class HandDetectJobTest : AppTest() {
    private val ats = "http://127.0.0.1:18080/ats"

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /** Types [input], taps the check button and waits for the result: status and output. */
    private fun check(screen: Activity, input: String): Pair<String, String> {
        screen.findViewById<EditText>(R.id.et_detect).setText(input)
        click(screen, R.id.tv_detect)
        // Polls with a bound of 30 until the status is no longer the detecting tip.
        waitFor(30) { text(screen, R.id.tv_detect_status) != app.getString(R.string.detectingTip) }
        return text(screen, R.id.tv_detect_status) to text(screen, R.id.tv_detect_content)
    }

    private fun chips(screen: Activity) = screen.findViewById<ViewGroup>(R.id.flow_record)
        .let { flow -> (0 until flow.childCount).map { (flow.getChildAt(it) as TextView).text.toString() } }

    /**
     * type 1 is the ping tile and 2 the ATS tile, the same values that the history rows store.
     */
    private fun open(type: Int) = start(PhoneDetectActivity::class.java, Intent(app, PhoneDetectActivity::class.java).putExtra("type", type))

    /** Ping tile with 127.0.0.1, ATS tile with the stub's URL, then the ping tile again shows its history. */
    private fun <T : Activity> pingAndAts(main: Activity, cls: Class<T>) {
        click(main, R.id.ly_ping)
        // The spaces around the address show that input is trimmed: the history chip later holds
        // plain 127.0.0.1.
        val (pinged, pingOut) = check(follow(main, cls), " 127.0.0.1 ")
        assertEquals(pingOut, app.getString(R.string.normal), pinged)
        assertTrue(pingOut, pingOut.contains("3 packets transmitted, 3 received"))
        click(main, R.id.ly_ats)
        val atsScreen = follow(main, cls)
        val (checked, headers) = check(atsScreen, ats)
        assertEquals(headers, app.getString(R.string.normal), checked)
        // Reflection reads the WaveView's animator field, which must be null once the check has
        // ended.
        assertNull(WaveView::class.java.getDeclaredField("animator").apply { isAccessible = true }.get(atsScreen.findViewById(R.id.waveView)))
        assertTrue(headers, headers.contains("HTTP/1.1 200 OK") && headers.contains("Server:[stub]"))
        click(main, R.id.ly_ping)
        // The ping history holds only its own input, not the ATS URL checked in between.
        assertEquals(listOf("127.0.0.1"), chips(follow(main, cls)))
    }

    @Test
    fun phoneTilesPingAndCheckAts() = pingAndAts(start(PhoneMainActivity::class.java), PhoneDetectActivity::class.java)

    @Test
    @Config(qualifiers = "xlarge-land")
    fun padTilesPingAndCheckAts() {
        assertTrue(NetworkCheckerApplication.isPad)
        pingAndAts(start(PadMainActivity::class.java), PadDetectActivity::class.java)
    }

    @Test
    fun unknownHostAndClosedPortAreAbnormal() {
        assertEquals(app.getString(R.string.abnormal), check(open(1), "nosuch.invalid").first)
        // Nothing listens on port 1 on loopback, so the ATS request fails.
        assertEquals(app.getString(R.string.abnormal), check(open(2), "http://127.0.0.1:1/ats").first)
    }

    @Test
    fun blankInputGivesTheHintAndATapWhileRunningTheBusyToast() {
        val ping = open(1)
        val shown = ShadowToast.shownToastCount()
        for (blank in listOf("", "   ")) {
            ping.findViewById<EditText>(R.id.et_detect).setText(blank)
            click(ping, R.id.tv_detect)
        }
        // Both inputs, empty and spaces only, count as blank, and each one toasts the hint.
        assertEquals(shown + 2, ShadowToast.shownToastCount())
        assertEquals(app.getString(R.string.edit_detect_hint), toast())
        ping.findViewById<EditText>(R.id.et_detect).setText("127.0.0.1")
        click(ping, R.id.tv_detect)
        // The second tap lands while the first ping is still running and only toasts the busy
        // message.
        click(ping, R.id.tv_detect)
        assertEquals(app.getString(R.string.detecting_status), toast())
        waitFor { text(ping, R.id.tv_detect_status) == app.getString(R.string.normal) }
        // The running ping still completes and is recorded once.
        assertEquals(listOf("127.0.0.1"), chips(open(1)))
    }

    @Test
    fun historyKeepsTheTenNewestDistinctInputsPerTypeAndAChipRunsItsInput() {
        // Seeds eleven ATS records with times 0 to 10 and one ping record.
        for (i in 0..10) DetectRecordInfo().apply { inputContent = "$ats?$i"; type = 2; time = i.toLong() }.save()
        DetectRecordInfo().apply { inputContent = "localhost"; type = 1; time = 0L }.save()
        val screen = open(2)
        // Shows the ten newest by time, newest first, so the record with time 0 drops out.
        assertEquals((10 downTo 1).map { "$ats?$it" }, chips(screen))
        // Child 5 is ?5 in the order 10, 9, 8, 7, 6, 5. Tapping it fills the field and starts that
        // check.
        screen.findViewById<ViewGroup>(R.id.flow_record).getChildAt(5).performClick()
        assertEquals("$ats?5", text(screen, R.id.et_detect))
        waitFor { text(screen, R.id.tv_detect_status) == app.getString(R.string.normal) }
        check(screen, "  $ats?new ")
        // The trimmed ?new comes first, then ?5, which moved to the front without a duplicate. ?1
        // falls off the ten.
        assertEquals(listOf("new", "5", "10", "9", "8", "7", "6", "4", "3", "2").map { "$ats?$it" }, chips(open(2)))
        // Ping history is kept apart from ATS history.
        assertEquals(listOf("localhost"), chips(open(1)))
    }
}
