package com.quatenex.networkchecker.utils

import com.facebook.network.connectionclass.ConnectionClassManager
import com.facebook.network.connectionclass.ConnectionQuality
import com.facebook.network.connectionclass.DeviceBandwidthSampler

/**
 * Measures the download bandwidth of the traffic between startSampling and stopSampling.
 */
object NetSpeedUtil {

    fun startSampling() {
        DeviceBandwidthSampler.getInstance().startSampling()
    }

    fun stopSampling() {
        DeviceBandwidthSampler.getInstance().stopSampling()
    }

    //网络质量
    val currentBandwidthQuality: ConnectionQuality
        get() = ConnectionClassManager.getInstance().currentBandwidthQuality

    //下载带宽 kbit/s
    val downloadKBitsPerSecond: Double
        get() = ConnectionClassManager.getInstance().downloadKBitsPerSecond
}
