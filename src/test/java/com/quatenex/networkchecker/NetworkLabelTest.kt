/*
 * Checks that the phone and pad main screens' network label tracks the active connection. connect
 * swaps the shadow ConnectivityManager's active network and delivers the connectivity broadcast,
 * and assertLabel then reads the label text and the icon's visibility. Each test sets a network
 * before starting the screen, then switches networks on the running screen and checks after each
 * switch. The phone test uses a Wi-Fi SSID; the pad test uses Ethernet, then mobile with a SIM
 * operator code set.
 */
package com.quatenex.networkchecker

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import com.quatenex.networkchecker.activity.pad.PadMainActivity
import com.quatenex.networkchecker.activity.phone.PhoneMainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class NetworkLabelTest : AppTest() {

    /** Makes [type] the active network (null: none) and sends the system's connectivity broadcast. */
    private fun connect(type: Int?) {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(type?.let {
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
        })
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Idling the main looper runs the queued broadcast delivery now, so the label is updated
        // by the time connect returns and the next assertion reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertLabel(main: android.app.Activity, text: String, icon: Int) {
        assertEquals(text, main.findViewById<TextView>(R.id.tv_net_status).text.toString())
        // The icon argument is a visibility constant, not a drawable: the tests expect the icon
        // beside the label to show only when there is no network.
        assertEquals(icon, main.findViewById<View>(R.id.iv_net_status).visibility)
    }

    @Test
    fun phoneLabelFollowsWifiToNoneAndBack() {
        val wifi = ShadowWifiInfo.newInstance()
        shadowOf(wifi).setSSID("school-wifi")
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(wifi)
        connect(ConnectivityManager.TYPE_WIFI)
        val main = start(PhoneMainActivity::class.java)
        assertLabel(main, "已连接:school-wifi", View.GONE)
        connect(null)
        assertLabel(main, app.getString(R.string.not_net), View.VISIBLE)
        connect(ConnectivityManager.TYPE_WIFI)
        assertLabel(main, "已连接:school-wifi", View.GONE)
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    fun padLabelFollowsNoneToEthernetAndMobile() {
        connect(null)
        val pad = start(PadMainActivity::class.java)
        assertLabel(pad, app.getString(R.string.not_net), View.VISIBLE)
        connect(ConnectivityManager.TYPE_ETHERNET)
        assertLabel(pad, "已连接:以太网", View.GONE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimOperator("46001")
        connect(ConnectivityManager.TYPE_MOBILE)
        assertLabel(pad, "已连接:中国联通", View.GONE)
    }
}
