package com.quatenex.networkchecker.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.quatenex.networkchecker.event.NetworkChangeEvent
import com.quatenex.networkchecker.utils.NetUtil
import org.greenrobot.eventbus.EventBus

/**
 * 网络变化监听: posts the current network type (NetUtil.getNetWorkInfo) as a NetworkChangeEvent.
 */
class NetworkConnectChangedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
            EventBus.getDefault().post(NetworkChangeEvent(NetUtil.getNetWorkInfo(context)))
        }
    }
}
