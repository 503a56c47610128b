/*
 * Runs a timed network speed test. Tapping the start button starts NetWorkSpeedUtils, which posts
 * speed samples to mHandler, and starts downloading the file at UrlConstants.speedDownloadUrl. The
 * handler keeps running averages of the download and upload samples, redraws the download reading
 * and the gauge, and counts samples until maxTime is passed. cancelSpeed holds the shared
 * teardown: it stops the wave, pauses the download, stops sampling and deletes the downloaded
 * file. endSpeed runs that teardown and then shows the final averages, while isSpeed decides
 * whether the button starts or cancels a test.
 */
package com.quatenex.networkchecker.activity.pad

import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import com.liulishuo.filedownloader.BaseDownloadTask
import com.quatenex.framelibrary.utils.FileUtils
import com.quatenex.framelibrary.view.WaveView
import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.activity.BaseActivity
import com.quatenex.networkchecker.common.UrlConstants
import com.quatenex.networkchecker.customview.NetworkSpeedView
import com.quatenex.networkchecker.utils.NetUtil
import com.quatenex.networkchecker.utils.NetWorkSpeedUtils
import java.io.File
import java.util.Locale

/**
 * 网速页
 */
class PadNetworkSpeedActivity : BaseActivity() {
    /**
     * Kept so cancelSpeed can pause the download; null until the first test starts.
     */
    var baseDownloadTask:BaseDownloadTask?=null
    /**
     * True while a test runs; the start button reads it to choose between starting and cancelling.
     */
    var isSpeed = false
    var netWorkSpeedUtils:NetWorkSpeedUtils? = null
    /**
     * Number of download samples handled in the current test; compared with maxTime to end the
     * test.
     */
    var time = 0
    /**
     * Every sample of the current test is kept, so the shown value is the mean of all samples
     * rather than the latest; both lists are cleared on each new start.
     */
    var downloadList = arrayListOf<Float>()
    var uploadList = arrayListOf<Float>()
    /**
     * Created with no Looper, so it binds to the thread that constructs the activity, and samples
     * from NetWorkSpeedUtils are handled there.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            if (msg?.what == NetWorkSpeedUtils.NET_WORK_CODE){
                // msg.obj is read through its string form, so any object whose toString parses as
                // a float is accepted.
                val currentSpeed = msg!!.obj.toString().toFloat()
                downloadList.add(currentSpeed)
                // The mean of all samples is divided by 128 and formatted to two decimals with
                // Locale.US, so the later toFloat reads a dot separator; for example, samples 200
                // and 312 average 256, which gives "2.00".
                downloadAverage = String.format(Locale.US, "%.2f",getAverage(downloadList)/128)
                val spannableString = SpannableString("${downloadAverage}Mbps")
                // The last four characters are the "Mbps" suffix: in "12.34Mbps" (length 9), the
                // number at 0..5 gets the x60 size and the suffix at 5..9 gets the x30 size.
                spannableString.setSpan(AbsoluteSizeSpan(resources.getDimension(R.dimen.x60).toInt(),false),0,spannableString.length-4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(AbsoluteSizeSpan(resources.getDimension(R.dimen.x30).toInt(),false),spannableString.length-4,spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.tv_download2).text = spannableString
                findViewById<NetworkSpeedView>(R.id.networkSpeedView).setValues(downloadAverage.toFloat())
                // time starts at 0 and the check is strict, so with maxTime 60 the test ends on
                // the 61st download sample.
                ++time
                if (time>maxTime){
                    endSpeed()
                }
            }else if (msg?.what == NetWorkSpeedUtils.NET_WORK_UP_CODE){
                val currentSpeed = msg!!.obj.toString().toFloat()
                uploadList.add(currentSpeed)
                // Upload averages are only stored here; they reach the screen when endSpeed writes
                // tv_upload.
                uploadAverage = String.format(Locale.US, "%.2f",getAverage(uploadList)/128)
            }
            super.handleMessage(msg)
        }

    }
    var downloadAverage : String = "0"
    var uploadAverage : String = "0"
    var maxTime = 60

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pad_network_speed)
        // The helper is given mHandler so that its messages arrive in the handler above.
        netWorkSpeedUtils = NetWorkSpeedUtils(this, mHandler)
        initListener()
    }

    override fun onDestroy() {
        // Stops the download, sampling and animation and removes the test file before the screen
        // goes away.
        cancelSpeed()
        super.onDestroy()
    }
    private fun initListener() {
        findViewById<TextView>(R.id.tv_start_speed_measurement).setOnClickListener {
            // Labels are reset to dashes on both start and cancel, so a cancelled test shows no
            // result.
            findViewById<TextView>(R.id.tv_download).text="——"
            findViewById<TextView>(R.id.tv_upload).text="——"
            findViewById<TextView>(R.id.tv_download2).setTextSize(TypedValue.COMPLEX_UNIT_PX ,resources.getDimension(R.dimen.x48))
            findViewById<TextView>(R.id.tv_download2).text="——"

            if (isSpeed){
                findViewById<TextView>(R.id.tv_start_speed_measurement).text = resources.getString(R.string.start_speed_measurement)
                findViewById<NetworkSpeedView>(R.id.networkSpeedView).cancelSpeed()
                cancelSpeed()
            }else{
                findViewById<WaveView>(R.id.waveView).startAnimation()
                findViewById<TextView>(R.id.tv_download2).text="测速中..."
                // All per-test state is reset before sampling starts, so averages and the sample
                // count don't carry over from an earlier run.
                time = 0
                downloadAverage = "0"
                uploadAverage = "0"
                findViewById<NetworkSpeedView>(R.id.networkSpeedView).cancelSpeed()
                downloadList.clear()
                uploadList.clear()
                findViewById<TextView>(R.id.tv_start_speed_measurement).text = resources.getString(R.string.cancel_speed_measurement)
                netWorkSpeedUtils?.startShowNetSpeed()
                // Takes the text after the last '/', so "a/b/c.bin" gives "c.bin"; with no '/',
                // lastIndexOf returns -1 and the whole string is used. deletFile matches on the
                // same name.
                val fileName = UrlConstants.speedDownloadUrl.substring(UrlConstants.speedDownloadUrl.lastIndexOf("/")+1,UrlConstants.speedDownloadUrl.length)
                // The lambda ends the test whenever NetUtil.fileDownload calls it, regardless of
                // the sample count.
                baseDownloadTask = NetUtil.fileDownload(fileName, UrlConstants.speedDownloadUrl,this) {
                    endSpeed()
                }
            }
            // Flipped after either branch; endSpeed sets it to false directly when a test ends on
            // its own.
            isSpeed = !isSpeed
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            finish()
        }
    }

    /**
     * 取消测速
     */
    internal fun cancelSpeed() {
        // Works even if no test has started, since a null task or helper is skipped.
        findViewById<WaveView>(R.id.waveView).cancel()
        if (baseDownloadTask!=null){
            baseDownloadTask!!.pause()}
        if (netWorkSpeedUtils!=null){
            netWorkSpeedUtils!!.stopNetSpeed()
        }
        deletFile(File(Environment.getExternalStorageDirectory().toString()+ FileUtils.APK_DIR))
    }

    /**
     * Arithmetic mean. It is only called right after an add, so the list is never empty here; an
     * empty list would give NaN from 0f/0.
     */
    private fun getAverage(list: ArrayList<Float>): Float {
        var temp = 0.0f
        for (e in list) {
            temp += e // 累加数组中所有的值
        }
        return temp / list.size
    }
    /**
     * Deletes only files directly inside the given directory whose names contain the download's
     * file name. Subdirectories are not visited, and a null, missing, non-directory or empty path
     * does nothing.
     */
    private fun deletFile(file: File?) {
        if (file == null) return
        if (!file.exists()) return

        if (file.isDirectory == false) return
        val filelist = file.listFiles()

        if (filelist == null || filelist.size == 0) return

        for (f in filelist) {
            if (f.isFile) {
                if(f.name.contains(UrlConstants.speedDownloadUrl.substring(UrlConstants.speedDownloadUrl.lastIndexOf("/")+1,UrlConstants.speedDownloadUrl.length))){
                    f.delete()
                }
            }
        }
    }
    /**
     * Called by the handler after maxTime samples and by the download lambda. After cancelSpeed it
     * finalises the gauge, relabels the button for a repeat test and shows the last averages.
     */
    internal fun endSpeed() {
        cancelSpeed()
        findViewById<NetworkSpeedView>(R.id.networkSpeedView).endSpeed()
        findViewById<TextView>(R.id.tv_start_speed_measurement).text = resources.getString(R.string.again_speed_measurement)
        isSpeed = false
        findViewById<TextView>(R.id.tv_download).text = downloadAverage
        findViewById<TextView>(R.id.tv_upload).text = uploadAverage
    }

}
