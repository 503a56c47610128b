/*
 * Runs a network speed test. One button starts or cancels a run, depending on isSpeed. A start
 * launches a file download and speed sampling, and the samples arrive as messages on mHandler.
 * Download samples are averaged into the gauge and tv_download2, while upload averages only appear
 * when endSpeed shows the summary.
 */
package com.quatenex.networkchecker.activity.phone

import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.View

import com.liulishuo.filedownloader.BaseDownloadTask
import com.quatenex.framelibrary.utils.FileUtils
import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.activity.BaseActivity
import com.quatenex.networkchecker.common.UrlConstants
import com.quatenex.networkchecker.customview.NetworkSpeedView
import com.quatenex.networkchecker.utils.NetUtil
import com.quatenex.networkchecker.utils.NetWorkSpeedUtils

import kotlinx.android.synthetic.main.activity_phone_network_speed.*

import java.io.File
import java.util.Locale

/**
 * 描述 : 网络测速
 */
class PhoneNetworkSpeedActivity : BaseActivity() {

    /**
     * 下载集合
     */
    var downloadList: java.util.ArrayList<Float> = ArrayList()
    /**
     * 上传集合
     */
    var uploadList: java.util.ArrayList<Float> = ArrayList()

    /**
     * Dispatches on the message's what code; a null message or any other code goes straight to
     * super.handleMessage.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            val handleMsg = msg?.what
            if (handleMsg != null && handleMsg == NetWorkSpeedUtils.NET_WORK_CODE) {
                msg?.apply {
                    val averageDownload = obj.toString().toFloat()
                    downloadList.add(averageDownload)
                    var downloadA = getAverage(downloadList)
                    // The running mean of all samples is divided by 128 and kept with two
                    // decimals. Locale.US keeps the dot separator so toFloat can read the string
                    // back; for example, a mean of 256 gives "2.00".
                    downloadAverage = String.format(Locale.US, "%.2f", downloadA / 128)
                    //初始化大小
                    val builder = SpannableString(downloadAverage + "Mbps")
                    // For "2.00Mbps" the length is 8, so this larger size covers indices 0 to 4
                    // (the number) and the next span covers 4 to 8 (the unit).
                    builder.setSpan(AbsoluteSizeSpan(resources.getDimension(R.dimen.x86).toInt(), false),
                            0, builder.length - 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    builder.setSpan(AbsoluteSizeSpan(resources.getDimension(R.dimen.x43).toInt(), false),
                            builder.length - 4, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    tv_download2.text = builder

                    networkSpeedView.setValues(downloadAverage.toFloat())
                    // time counts download samples only and is checked after the increment, so
                    // with maxTime 60 the 61st sample ends the test.
                    time++
                    if (time > maxTime) {
                        endSpeed()
                    }
                }
            } else if (handleMsg != null && handleMsg == NetWorkSpeedUtils.NET_WORK_UP_CODE) {
                msg?.apply {
                    val averageUpload = obj.toString().toFloat()
                    uploadList.add(averageUpload)
                    var uploadA = getAverage(uploadList)
                    // Upload samples are averaged the same way but only stored, not drawn.
                    uploadAverage = String.format(Locale.US, "%.2f", uploadA / 128)
                }
            }
            super.handleMessage(msg)
        }
    }
    var baseDownloadTask: BaseDownloadTask? = null
    /**
     *网络监听
     */
    var netWorkSpeedUtils: NetWorkSpeedUtils? = null
    /**
     * 是否正在测速
     */
    var isSpeed = false
    var downloadAverage = "0"
    var uploadAverage = "0"
    //累计次数
    var time = 0
    //最大时间
    var maxTime = 60

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_network_speed)
        // mHandler was created on the main thread with no explicit looper, so messages posted to
        // it are handled on the UI thread.
        netWorkSpeedUtils = NetWorkSpeedUtils(this, mHandler)
        initListener()
    }

    override fun onDestroy() {
        // Stops the download and sampling before the activity goes away and deletes the downloaded
        // file.
        cancelSpeed()
        super.onDestroy()
    }

    private fun initListener() {
        tv_start_speed_measurement.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                tv_download.text = "——"
                tv_upload.text = "——"
                tv_download2.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.x57))
                tv_download2.text = "——"
                // Cancels a running test; the toggle at the end of the click then marks it
                // stopped.
                if (isSpeed) {
                    tv_start_speed_measurement.text = resources.getString(R.string.start_speed_measurement)
                    networkSpeedView.cancelSpeed()
                    cancelSpeed()
                } else {
                    tv_download2.text = "测速中..."
                    // Resets the counter, the averages, the gauge and both sample lists so a new
                    // run does not average in old samples.
                    time = 0
                    downloadAverage = "0"
                    uploadAverage = "0"
                    networkSpeedView.cancelSpeed()
                    downloadList.clear()
                    uploadList.clear()
                    tv_start_speed_measurement.text = resources.getString(R.string.cancel_speed_measurement)
                    netWorkSpeedUtils?.startShowNetSpeed()

                    // The local file name is the part of speedDownloadUrl after its last slash, so
                    // "dir/test.bin" gives "test.bin". The lambda ends the test through endSpeed
                    // when NetUtil invokes it.
                    baseDownloadTask =
                            NetUtil.fileDownload(
                                    UrlConstants.speedDownloadUrl.substring(UrlConstants.speedDownloadUrl.lastIndexOf("/") + 1, UrlConstants.speedDownloadUrl.length),
                                    UrlConstants.speedDownloadUrl,
                                    this@PhoneNetworkSpeedActivity) {
                                endSpeed()
                            }
                }
                isSpeed = !isSpeed
            }
        })
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    /**
     * Called by cancel, endSpeed and onDestroy; the null-safe calls make it harmless before a
     * download task exists.
     */
    fun cancelSpeed() {
        baseDownloadTask?.pause()
        netWorkSpeedUtils?.stopNetSpeed()
        var file = Environment.getExternalStorageDirectory().toString() + FileUtils.APK_DIR
        deletFile(File(file))
    }

    /**
     * 计算平均数
     */
    private fun getAverage(list: java.util.ArrayList<Float>): Float {
        var sum = 0f
        list.forEach {
            sum += it
        }
        // Both callers add a sample first, so the list is never empty and the division never
        // yields NaN.
        return sum / list.size
    }

    /**
     * 删除文件
     */
    private fun deletFile(file: File?) {
        // Only direct children are checked and subdirectories are not entered; a missing path or a
        // plain file does nothing.
        if (file == null) return
        if (file.exists()) {
            if (file.isDirectory) {
                val files = file.listFiles()
                if (files != null) {
                    if (!(files.size == 0)) {
                        files.forEach {
                            if (it.isFile) {
                                // Deletes any file whose name contains the download's file name,
                                // not only exact matches; delete results are ignored.
                                if (it.name.contains(UrlConstants.speedDownloadUrl.substring(UrlConstants.speedDownloadUrl.lastIndexOf("/") + 1,
                                                UrlConstants.speedDownloadUrl.length))) {
                                    it.delete()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun endSpeed() {
        cancelSpeed()
        //结束测速
        networkSpeedView.endSpeed()
        tv_start_speed_measurement.text = resources.getString(R.string.again_speed_measurement)
        isSpeed = false
        // Copies the final averages to the summary fields; isSpeed is reset so the next click
        // starts a new run.
        tv_download.text = downloadAverage
        tv_upload.text = uploadAverage
    }
}
