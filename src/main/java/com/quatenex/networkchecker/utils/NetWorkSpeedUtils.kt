/*
 * Samples the receive and transmit byte counters once a second on a Timer thread and posts each
 * rate to the given Handler as a KB/s string with two decimals. startShowNetSpeed records the
 * baseline counters and time, then schedules showNetSpeed to run after one second and every second
 * after that. Each tick computes download and upload against the previous sample and then moves
 * the baselines forward. stopNetSpeed cancels the timer, and starting again builds a new Timer and
 * a new baseline.
 */
package com.quatenex.networkchecker.utils

import android.content.Context
import android.net.TrafficStats
import android.os.Handler
import java.util.Timer
import java.util.TimerTask

/**
 * <p/>
 * NetWorkSpeed
 */
class NetWorkSpeedUtils(private val context: Context,private val mHandler: Handler) {
    var timer: Timer? = null
    internal var task: TimerTask? = null

    private var lastTotalRxBytes: Long = 0
    private var lastTotalRxBytesUp: Long = 0
    private var lastTimeStamp: Long = 0

    /**
     * Reads zero when the per-uid receive counter is unsupported. Otherwise it returns the
     * device-wide total, in KB by integer division.
     */
    private val totalRxBytes: Long
        get() = if (TrafficStats.getUidRxBytes(context.applicationInfo.uid) == TrafficStats.UNSUPPORTED.toLong())
            0
        else
            TrafficStats.getTotalRxBytes() / 1024//转为KB

    private val totalRxBytesUp: Long
        get() = if (TrafficStats.getUidTxBytes(context.applicationInfo.uid) == TrafficStats.UNSUPPORTED.toLong())
            0
        else
            TrafficStats.getTotalTxBytes() / 1024//转为KB


    fun startShowNetSpeed() {
        //实例化TimerTask
        task = object : TimerTask() {
            override fun run() {
                showNetSpeed()
            }
        }
        timer = Timer()

        //每个1秒,发送一条消息
        lastTotalRxBytes = totalRxBytes
        lastTotalRxBytesUp = totalRxBytesUp
        lastTimeStamp = System.currentTimeMillis()
        timer?.schedule(task, 1000L, 1000L)
    }

    fun stopNetSpeed() {
        timer?.cancel()
    }

    private fun showNetSpeed() {
        var speed: Long = 0
        var speedAfter: Long = 0
        var nowTotalRxBytes = totalRxBytes
        var nowTimeStamp = System.currentTimeMillis()//毫秒
        // Gives integer KB/s and the hundredths of the rest. Example: 7 KB over 1020 ms gives
        // 7000/1020=6 and 7000%1020=880, 880*100/1020=86, sent as "6.86".
        speed = (nowTotalRxBytes - lastTotalRxBytes) * 1000L / (nowTimeStamp - lastTimeStamp)//毫秒转换
        speedAfter = (nowTotalRxBytes - lastTotalRxBytes) * 1000L % (nowTimeStamp - lastTimeStamp) * 100 / (nowTimeStamp - lastTimeStamp)//毫秒转换
        lastTotalRxBytes = nowTotalRxBytes

        mHandler.let {
            val message = it.obtainMessage()
            message.what = NET_WORK_CODE
            // padStart keeps the fraction at two digits, so 6 and 5 hundredths prints as "6.05",
            // not "6.5".
            message.obj = "$speed." + "$speedAfter".padStart(2, '0')
            it.sendMessage(message)
        }

        //上传

        var speedUP: Long = 0
        var speedAfterUP: Long = 0
        var nowTotalRxBytesUP = totalRxBytesUp
        var nowTimeStampUP = System.currentTimeMillis()//毫秒
        // Upload is measured against the same lastTimeStamp as download. That timestamp moves
        // forward only at the end of this method, after both rates are computed, so both share one
        // interval.
        speedUP = (nowTotalRxBytesUP - lastTotalRxBytesUp) * 1000L / (nowTimeStampUP - lastTimeStamp)//毫秒转换
        speedAfterUP = (nowTotalRxBytesUP - lastTotalRxBytesUp) * 1000 % (nowTimeStampUP - lastTimeStamp) * 100 / (nowTimeStampUP - lastTimeStamp)//毫秒转换
        lastTotalRxBytesUp = nowTotalRxBytesUP
        mHandler.let {
            val message = it.obtainMessage()
            message.what = NET_WORK_UP_CODE
            message.obj = "$speedUP." + "$speedAfterUP".padStart(2, '0')
            it.sendMessage(message)
        }
        lastTimeStamp = nowTimeStamp
    }

    companion object {

        /**
         * Message what codes that tell the Handler which rate a message carries: 100 for download,
         * 101 for upload.
         */
        var NET_WORK_CODE = 100
            private set
        var NET_WORK_UP_CODE = 101
            private set
    }
}
