/*
 * Tests the hidden environment switch on the pad main screen. Five taps on the app icon within a
 * five-second window open a list dialog. Picking an entry starts StartActivity, finishes every
 * open screen and kills the process. UrlConstants is initialised only once per JVM, so
 * nextStartServerUrl loads a fresh copy to read the server URL that the next start would see.
 */
package com.quatenex.networkchecker

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.quatenex.networkchecker.activity.StartActivity
import com.quatenex.networkchecker.activity.pad.PadMainActivity
import com.quatenex.networkchecker.activity.pad.PadProtocolActivity
import com.quatenex.networkchecker.common.UrlConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowProcess
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class EnvironmentSwitchTest : AppTest() {

    private fun tapIcon(pad: Activity, times: Int) = repeat(times) { click(pad, R.id.iv_app_icon) }

    /**
     * SERVER_URL as the next start's UrlConstants sets it: its static init already ran in this JVM, so a
     * fresh copy of UrlConstants and its Companion is defined child-first and initialised.
     */
    private fun nextStartServerUrl(): String {
        val parent = UrlConstants::class.java.classLoader!!
        val own = setOf(UrlConstants::class.java.name, UrlConstants.Companion::class.java.name)
        val loader = object : ClassLoader(parent) {
            override fun loadClass(name: String, resolve: Boolean): Class<*> {
                // Every other class, including the rest of the app, still comes from the parent,
                // so only these two are redefined.
                if (name !in own) return super.loadClass(name, resolve)
                // Returns a class this loader already defined, since defining the same name twice
                // throws a LinkageError.
                findLoadedClass(name)?.let { return it }
                val bytes = parent.getResourceAsStream(name.replace('.', '/') + ".class")!!.use { it.readBytes() }
                return defineClass(name, bytes, 0, bytes.size)
            }
        }
        // With initialize set to true, the fresh copy's static init runs now, after the choice has
        // been made.
        val companion = Class.forName(UrlConstants::class.java.name, true, loader).getField("Companion").get(null)
        return companion.javaClass.getMethod("getSERVER_URL").invoke(companion) as String
    }

    @Test
    fun fiveTapsOpenTheListAndTheChoiceRestartsIntoThatEnvironment() {
        assertTrue(NetworkCheckerApplication.isPad)
        assertEquals("http://127.0.0.1:18080", nextStartServerUrl())
        val other = start(PadProtocolActivity::class.java)
        val pad = start(PadMainActivity::class.java)
        tapIcon(pad, 5)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1L)
        assertEquals(StartActivity::class.java.name, shadowOf(pad).nextStartedActivity.component!!.className)
        assertTrue(pad.isFinishing && other.isFinishing)
        // ShadowProcess only records the kill, so the test JVM goes on running.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
        assertEquals("http://localhost:18080", nextStartServerUrl())
    }

    @Test
    fun fewerTapsOrTapsSpreadOverMoreThanFiveSecondsOpenNothing() {
        val pad = start(PadMainActivity::class.java)
        tapIcon(pad, 4)
        assertNull(ShadowDialog.getLatestDialog())
        // Moving the main looper 5 s ahead lets the tap window lapse, so the next tap starts a new
        // series and 4 plus 1 opens nothing.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        tapIcon(pad, 1)
        assertNull(ShadowDialog.getLatestDialog())
        // These four and the one before make five inside one window, so the dialog appears.
        tapIcon(pad, 4)
        assertNotNull(ShadowDialog.getLatestDialog())
    }
}
