/*
 * Tests the start sequence. On a first start the launcher screen starts the permission notice for
 * a result; on a later start it compares stored agreement versions with the server's checkProtocol
 * answer and shows AgreementUpdateDialog when one is newer. serverVersions points the server at a
 * properties file through the stub.settings system property, which serverSettingsBack clears after
 * each test, and laterStart stores a prior agreement before launch. Agreeing leads to the phone or
 * pad main screen. Declining the notice or the dialog finishes the start screen and kills the
 * process, and a failed check goes on without the dialog.
 */
package com.quatenex.networkchecker

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.TextView
import com.quatenex.networkchecker.activity.pad.PadMainActivity
import com.quatenex.networkchecker.activity.pad.PadPermissionNotificationActivity
import com.quatenex.networkchecker.activity.phone.PhoneMainActivity
import com.quatenex.networkchecker.activity.phone.PhonePermissionNotificationActivity
import com.quatenex.networkchecker.common.BaseApplicationConfig
import com.quatenex.networkchecker.dialog.AgreementUpdateDialog
import com.quatenex.networkchecker.entity.LoginUser
import com.quatenex.networkchecker.entity.ProtocolVersionEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartJobTest : AppTest() {

    @After
    fun serverSettingsBack() {
        System.clearProperty("stub.settings")
    }

    /** Makes the server answer checkProtocol with these versions (a missing file makes the check fail). */
    private fun serverVersions(privacy: String?, user: String?) {
        // For null the new file is deleted at once, so the property names a path that no longer
        // exists.
        val file = File.createTempFile("settings", ".properties").apply { deleteOnExit() }
        if (privacy == null) file.delete() else file.writeText("privacyVersions=$privacy\nuserVersions=$user\n")
        System.setProperty("stub.settings", file.path)
    }

    /** A later start: the notice was agreed to and these versions were stored. */
    private fun laterStart(privacy: String, user: String): Activity {
        BaseApplicationConfig.saveLastUserPermissionNotify(true)
        BaseApplicationConfig.saveLastPrivacyVersions(privacy)
        BaseApplicationConfig.saveLastUserVersions(user)
        return launch()
    }

    private fun <T : Activity> notice(start: Activity, cls: Class<T>): Pair<Intent, T> {
        var forResult: Intent? = null
        // The notice arrives through the for-result queue, not the plain start queue, so that is
        // the queue polled.
        waitFor { forResult = shadowOf(start).nextStartedActivityForResult?.intent; forResult != null }
        assertEquals(cls.name, forResult!!.component!!.className)
        // The notice is built from the intent the start screen sent, so it gets that intent's
        // extras; the intent is returned as well, for handing the result back with receiveResult.
        return forResult!! to Robolectric.buildActivity(cls, forResult).setup().get()
    }

    private fun updateDialog(): AgreementUpdateDialog {
        waitFor { ShadowDialog.getLatestDialog() is AgreementUpdateDialog }
        return ShadowDialog.getLatestDialog() as AgreementUpdateDialog
    }

    /**
     * Dialog views aren't in an activity, so this overload finds the view on the dialog, then
     * idles the main looper to run what the click posted.
     */
    private fun click(dialog: Dialog, id: Int) {
        dialog.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertAppEnded(start: Activity) {
        assertTrue(start.isFinishing)
        // Ending the app is checked two ways: the start screen finishing, and Robolectric's record
        // that this process was killed.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun firstStartShowsTheNoticeThenTheMainScreen() {
        val start = launch()
        var forResult: android.content.Intent? = null
        waitFor { forResult = shadowOf(start).nextStartedActivityForResult?.intent; forResult != null }
        val notice = org.robolectric.Robolectric.buildActivity(PhonePermissionNotificationActivity::class.java, forResult).setup().get()
        assertFalse(notice.findViewById<android.view.View>(R.id.tv_agree).isEnabled)
        click(notice, R.id.checkTv)
        click(notice, R.id.tv_agree)
        assertTrue(notice.isFinishing)
        // Robolectric doesn't send the notice's result back by itself, so the test delivers
        // RESULT_OK to the start screen, which then starts the main screen and finishes.
        shadowOf(start).receiveResult(forResult, Activity.RESULT_OK, null)
        follow(start, PhoneMainActivity::class.java)
        assertTrue(start.isFinishing)
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    fun padFirstStartShowsThePadNoticeStoresTheServerVersionsThenThePadMainScreen() {
        assertTrue(NetworkCheckerApplication.isPad)
        val start = launch()
        val (intent, notice) = notice(start, PadPermissionNotificationActivity::class.java)
        // V1.0 is already stored when the notice appears, before the user agrees.
        assertEquals("V1.0", BaseApplicationConfig.getLastPrivacyVersions())
        assertFalse(notice.findViewById<View>(R.id.tv_agree).isEnabled)
        click(notice, R.id.checkTv)
        click(notice, R.id.tv_agree)
        assertTrue(notice.isFinishing)
        assertTrue(BaseApplicationConfig.getLastUserPermissionNotify())
        shadowOf(start).receiveResult(intent, Activity.RESULT_OK, null)
        follow(start, PadMainActivity::class.java)
        assertTrue(start.isFinishing)
    }

    @Test
    fun laterStartWithRaisedVersionsAsksAgainThenLogsInWithSavedCredentials() {
        serverVersions("V1.10", "V1.0")
        BaseApplicationConfig.setLastLoginUsername("teacher01")
        BaseApplicationConfig.setLastLoginPassword("Passw0rd")
        // Stored privacy V1.2 against the server's V1.10 counts as older because the numbers
        // compare one by one (2 < 10), so the dialog shows; user V1.0 matches.
        val start = laterStart("V1.2", "V1.0")
        click(updateDialog(), R.id.bt_agree)
        assertEquals("V1.10", BaseApplicationConfig.getLastPrivacyVersions())
        val main = follow(start, PhoneMainActivity::class.java)
        // After the dialog the saved credentials log in: the user id 20001 and the login line with
        // the saved name show it.
        assertEquals("20001", LoginUser.user?.loginUserId)
        assertEquals(app.getString(R.string.quit, "teacher01"), main.findViewById<TextView>(R.id.tv_login_info).text.toString())
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    fun notAgreeingToTheUpdateEndsTheApp() {
        serverVersions("V1.0", "V2.0")
        val start = laterStart("V1.0", "V1.0")
        click(updateDialog(), R.id.bt_close)
        assertAppEnded(start)
        // Closing the dialog leaves the stored user version at V1.0 instead of the server's V2.0.
        assertEquals("V1.0", BaseApplicationConfig.getLastUserVersions())
    }

    @Test
    fun disagreeingWithTheNoticeEndsTheApp() {
        val start = launch()
        val notice = notice(start, PhonePermissionNotificationActivity::class.java).second
        click(notice, R.id.tv_disagree)
        assertAppEnded(start)
        assertFalse(BaseApplicationConfig.getLastUserPermissionNotify())
    }

    @Test
    fun aFailedCheckGoesOnToTheMainScreenWithoutTheDialog() {
        serverVersions(null, null)
        // no stored versions: any answer from the server would bring up the dialog
        val start = laterStart("", "")
        follow(start, PhoneMainActivity::class.java)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun serverVersionsAreComparedNumberByNumber() {
        // This stores one value for both kinds and offers one server value for both, so each
        // result pair is expected to match.
        fun update(server: String, stored: String): List<Boolean> {
            BaseApplicationConfig.saveLastPrivacyVersions(stored)
            BaseApplicationConfig.saveLastUserVersions(stored)
            val entity = ProtocolVersionEntity().apply { privacyVersions = server; userVersions = server }
            return listOf(entity.isCheckPrivacyUpdate, entity.isCheckUserUpdate)
        }
        val yes = listOf(true, true)
        val no = listOf(false, false)
        assertEquals(yes, update("V1.10", "V1.2"))
        assertEquals(no, update("V1.2", "V1.10"))
        assertEquals(no, update("V1.2", "V1.2"))
        // An extra number makes V1.2.1 newer than V1.2; an empty server value is never newer than
        // V1.2, yet against an empty stored value it counts as an update.
        assertEquals(yes, update("V1.2.1", "V1.2"))
        assertEquals(no, update("V1.2", "V1.2.1"))
        assertEquals(no, update("", "V1.2"))
        assertEquals(yes, update("", ""))
        // an empty server value never overwrites the stored one
        update("V1.2", "V1.0")
        // Each kind is stored on its own: user becomes V1.3 while privacy, offered empty, stays
        // V1.0.
        ProtocolVersionEntity().apply { privacyVersions = ""; userVersions = "V1.3" }.updateLocalStorageVersions()
        assertEquals(listOf("V1.0", "V1.3"), listOf(BaseApplicationConfig.getLastPrivacyVersions(), BaseApplicationConfig.getLastUserVersions()))
    }
}
