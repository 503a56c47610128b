/*
 * Walks the settings path on both layouts: on the phone the app name opens a separate settings
 * screen, and on the pad it shows a panel inside the main screen. checkRows taps each agreement
 * row and follows the protocol screen it starts. It checks the WebView's last loaded URL against
 * the matching UrlConstants value, reads that URL, checks its page title, and closes the screen
 * with its X.
 */
package com.quatenex.networkchecker

import android.app.Activity
import android.view.View
import android.webkit.WebView
import com.quatenex.networkchecker.activity.pad.PadMainActivity
import com.quatenex.networkchecker.activity.pad.PadProtocolActivity
import com.quatenex.networkchecker.activity.phone.PhoneMainActivity
import com.quatenex.networkchecker.activity.phone.PhoneProtocolActivity
import com.quatenex.networkchecker.activity.phone.PhoneSettingActivity
import com.quatenex.networkchecker.common.UrlConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SettingsJobTest : AppTest() {

    /** Each agreement row opens its protocol screen on the server's page for that type; its X closes it. */
    private fun <T : Activity> checkRows(settings: Activity, protocol: Class<T>) {
        for ((row, page) in listOf(R.id.fl_service_agreement to "服务协议", R.id.fl_privacy_policy to "隐私政策")) {
            click(settings, row)
            val screen = follow(settings, protocol)
            val url = shadowOf(screen.findViewById<WebView>(R.id.webview)).lastLoadedUrl
            assertEquals(if (row == R.id.fl_service_agreement) UrlConstants.USER_AGREEMENT else UrlConstants.PRIVACY_AGREEMENT, url)
            // This is a real HTTP read, so something must be serving that URL; the title check
            // shows that each row's URL serves its own page, not merely that some constant was
            // loaded.
            assertTrue(URL(url).readText().contains("<title>$page</title>"))
            click(screen, R.id.iv_close)
            assertTrue(screen.isFinishing)
        }
    }

    @Test
    fun phoneAppNameOpensSettingsWhoseRowsOpenTheAgreementPages() {
        val main = start(PhoneMainActivity::class.java)
        click(main, R.id.tvAppName)
        val settings = follow(main, PhoneSettingActivity::class.java)
        checkRows(settings, PhoneProtocolActivity::class.java)
        click(settings, R.id.iv_setting_close)
        assertTrue(settings.isFinishing)
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    fun padAppNameSlidesInThePanelWhoseRowsOpenTheAgreementPages() {
        val pad = start(PadMainActivity::class.java)
        val panel = pad.findViewById<View>(R.id.cv_setting_content)
        click(pad, R.id.tvAppName)
        assertEquals(View.VISIBLE, panel.visibility)
        checkRows(pad, PadProtocolActivity::class.java)
        click(pad, R.id.iv_setting_close)
        // The panel is polled rather than checked at once, as its GONE state is expected only some
        // time after the click; the second close path below is a tap on the background view.
        waitFor { panel.visibility == View.GONE }
        click(pad, R.id.tvAppName)
        click(pad, R.id.view_bg_setting)
        waitFor { panel.visibility == View.GONE }
    }
}
