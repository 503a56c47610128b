/*
 * Tests login and logout on the phone and pad screens and the credentials they keep in
 * BaseApplicationConfig. loginScreen waits for main to start a login screen for a result and
 * builds that screen from the same intent. logIn submits valid credentials and hands RESULT_OK
 * back to main, and logOut confirms the dialog. saved reads the stored user name, password and id,
 * which the tests expect filled after a login and empty after a logout or a failed attempt.
 * LoginUser's in-memory user is also checked against what getLoginUser loads.
 */
package com.quatenex.networkchecker

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.quatenex.networkchecker.activity.pad.PadLoginActivity
import com.quatenex.networkchecker.activity.pad.PadMainActivity
import com.quatenex.networkchecker.activity.phone.PhoneLoginActivity
import com.quatenex.networkchecker.activity.phone.PhoneMainActivity
import com.quatenex.networkchecker.common.BaseApplicationConfig
import com.quatenex.networkchecker.dialog.TinyAlertDialog
import com.quatenex.networkchecker.entity.LoginUser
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
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LoginJobTest : AppTest() {

    private fun <T : Activity> loginScreen(main: Activity, cls: Class<T>): Pair<Intent, T> {
        var intent: Intent? = null
        // Polls until main has started an activity for a result, and keeps its intent.
        waitFor { intent = shadowOf(main).nextStartedActivityForResult?.intent; intent != null }
        assertEquals(cls.name, intent!!.component!!.className)
        // The login screen is built from the captured intent, so receiveResult later answers that
        // same request.
        return intent!! to Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun submit(screen: Activity, user: String, password: String, agree: Boolean = true) {
        screen.findViewById<EditText>(R.id.login_edit_user).setText(user)
        screen.findViewById<EditText>(R.id.login_edit_pass).setText(password)
        // The agreement works as a toggle, so it is clicked only when its selected state differs
        // from agree.
        if (screen.findViewById<View>(R.id.checkTv).isSelected != agree) click(screen, R.id.checkTv)
        click(screen, R.id.login_btn)
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun saved() = listOf(BaseApplicationConfig.getLastLoginUsername(), BaseApplicationConfig.getLastLoginPassword(),
        BaseApplicationConfig.getLastLoginUserId())

    /** Logs teacher01 in from [main]'s login screen and hands its result back. */
    private fun <T : Activity> logIn(main: Activity, cls: Class<T>) {
        val (intent, login) = loginScreen(main, cls)
        submit(login, "teacher01", "Passw0rd")
        waitFor { login.isFinishing }
        // A valid login finishes the screen with RESULT_OK before main gets the result.
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null)
    }

    private fun logOut(main: Activity) {
        click(main, R.id.tv_login_info)
        // Logout goes through a confirmation dialog, and its ensure button confirms it.
        val dialog = ShadowDialog.getLatestDialog() as TinyAlertDialog
        dialog.findViewById<View>(R.id.tiny_dialog_alert_ensure).performClick()
        // Idling the main looper lets the work queued by the dialog run before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("", "", ""), saved())
        assertNull(LoginUser.getLoginUser())
    }

    @Test
    fun phoneLoginFromTheLabelShowsTheNameAndLogoutClearsIt() {
        val main = start(PhoneMainActivity::class.java)
        assertEquals(app.getString(R.string.login), text(main, R.id.tv_login_info))
        click(main, R.id.tv_login_info)
        logIn(main, PhoneLoginActivity::class.java)
        assertEquals(app.getString(R.string.quit, "teacher01"), text(main, R.id.tv_login_info))
        assertEquals(listOf("teacher01", "Passw0rd", "20001"), saved())
        // Clearing the cached user makes getLoginUser build it again from what was stored.
        LoginUser.user = null
        val stored = LoginUser.getLoginUser()!!
        assertEquals(listOf("20001", "张老师", "1001"), listOf(stored.loginUserId, stored.realName, stored.schoolId))

        logOut(main)
        assertEquals(app.getString(R.string.login), text(main, R.id.tv_login_info))
        // Only the saved id is set, so getLoginUser finds no user and Detect asks for a login
        // again.
        BaseApplicationConfig.setLastLoginUserId("29999") // an id with no user row
        assertNull(LoginUser.getLoginUser())
        click(main, R.id.bt_detect)
        loginScreen(main, PhoneLoginActivity::class.java)
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    fun padLoginFromDetectShowsTheNameAndLogoutClearsIt() {
        assertTrue(NetworkCheckerApplication.isPad)
        val main = start(PadMainActivity::class.java)
        click(main, R.id.bt_detect)
        logIn(main, PadLoginActivity::class.java)
        assertEquals(app.getString(R.string.quit_pad, "teacher01"), text(main, R.id.tv_login_info))
        assertEquals(listOf("teacher01", "Passw0rd", "20001"), saved())

        logOut(main)
        assertEquals(app.getString(R.string.login_pad), text(main, R.id.tv_login_info))
    }

    @Test
    fun emptyAccountOrPasswordOrAnUntickedAgreementKeepsTheScreen() {
        // The same three failures are checked on the phone and the pad login screens.
        for (screen in listOf(start(PhoneLoginActivity::class.java), start(PadLoginActivity::class.java))) {
            submit(screen, "", "Passw0rd")
            assertEquals("账号不能为空！", text(screen, R.id.tv_user_error))
            submit(screen, "teacher01", "  ")
            // Once an account is given, its error clears. A password of spaces counts as missing.
            assertEquals("", text(screen, R.id.tv_user_error))
            assertEquals("请输入密码！", text(screen, R.id.tv_pass_error))
            submit(screen, "teacher01", "Passw0rd", agree = false)
            assertEquals("请先阅读并同意《用户服务协议》和《隐私政策》", toast())
            // A second of looper time lets any delayed work run, and the screen must still be open
            // afterwards.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            assertFalse(screen.isFinishing)
        }
        // None of the rejected attempts saved a user name.
        assertEquals("", BaseApplicationConfig.getLastLoginUsername())
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    fun padEyeIconShowsThenHidesThePasswordInATextField() {
        val screen = start(PadLoginActivity::class.java)
        val password = screen.findViewById<EditText>(R.id.login_edit_pass)
        for (shown in listOf(true, false)) {
            click(screen, R.id.login_btn_pass_look)
            // Each tap toggles the password between shown and hidden, and the input class stays
            // plain text both ways.
            assertEquals(shown, password.transformationMethod is HideReturnsTransformationMethod)
            assertEquals(InputType.TYPE_CLASS_TEXT, password.inputType and InputType.TYPE_MASK_CLASS)
        }
    }

    @Test
    fun unknownUserAndWrongPasswordToastAndClearTheSavedCredentials() {
        val login = start(PhoneLoginActivity::class.java)
        // Each case starts from saved credentials and a set in-memory user, so the clearing shows
        // in the checks.
        for ((user, password, message) in listOf(Triple("nobody", "Passw0rd", "用户不存在"), Triple("teacher01", "wrong", "密码错误"))) {
            BaseApplicationConfig.setLastLoginUsername("teacher01")
            BaseApplicationConfig.setLastLoginPassword("Passw0rd")
            BaseApplicationConfig.setLastLoginUserId("20001")
            LoginUser.user = LoginUser()
            submit(login, user, password)
            waitFor { toast() == message }
            assertFalse(login.isFinishing)
            // A failed login empties the name, password and id that were saved before it.
            assertEquals(listOf("", "", ""), saved())
            assertNull(LoginUser.user)
        }
    }
}
