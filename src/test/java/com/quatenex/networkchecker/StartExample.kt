package com.quatenex.networkchecker

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quatenex.networkchecker.activity.phone.PhonePermissionNotificationActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start: Robolectric hosts the app (the Application from the manifest, then the
 * launcher's StartActivity) against the stub server, and the screens it reaches are printed. Not a
 * test; `mvn test` doesn't run it. On a first start the user's part is one tap: agree to the notice.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample : AppTest() {

    @Test
    fun start() {
        val start = launch()
        print(start)
        var screen: Activity? = null
        waitFor(30) {
            val forResult = shadowOf(start).nextStartedActivityForResult
            if (forResult != null) {
                val notice = Robolectric.buildActivity(PhonePermissionNotificationActivity::class.java, forResult.intent).setup().get()
                print(notice)
                click(notice, R.id.checkTv)
                click(notice, R.id.tv_agree)
                shadowOf(start).receiveResult(forResult.intent, Activity.RESULT_OK, null)
            }
            val next = shadowOf(start).nextStartedActivity
            if (next != null) screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            screen != null
        }
        print(screen!!)
    }

    private fun print(activity: Activity) {
        println("== " + activity.javaClass.simpleName)
        texts(activity.window.decorView)
    }

    private fun texts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i))
    }
}
