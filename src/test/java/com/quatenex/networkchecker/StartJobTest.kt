package com.quatenex.networkchecker

import android.app.Activity
import com.quatenex.networkchecker.activity.phone.PhoneMainActivity
import com.quatenex.networkchecker.activity.phone.PhonePermissionNotificationActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartJobTest : AppTest() {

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
        shadowOf(start).receiveResult(forResult, Activity.RESULT_OK, null)
        follow(start, PhoneMainActivity::class.java)
        assertTrue(start.isFinishing)
    }
}
