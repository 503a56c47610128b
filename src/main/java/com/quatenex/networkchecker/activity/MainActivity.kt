/*
 * Runs a network check screen that shows the connection info, tests a port on the communication
 * service and shows live download and upload speeds. It also times a test file download to log
 * bandwidth. NetWorkSpeedUtils posts speed readings to mHandler, which writes them into two text
 * views. fileDownld starts NetSpeedUtil sampling before the download begins, and stopNetSpeed
 * stops it when the download completes or fails, then logs the result and deletes the file. The
 * speed readings started in onCreate are stopped in onDestroy.
 */
package com.quatenex.networkchecker.activity

import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.widget.Button
import android.widget.TextView

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.quatenex.framelibrary.utils.FileUtils
import com.quatenex.framelibrary.utils.LogUtils
import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.common.UrlConstants
import com.quatenex.networkchecker.mvp.BaseActivity
import com.quatenex.networkchecker.mvp.contract.MainContract
import com.quatenex.networkchecker.mvp.presenter.MainPresenter
import com.quatenex.networkchecker.utils.NetSpeedUtil
import com.quatenex.networkchecker.utils.NetUtil
import com.quatenex.networkchecker.utils.NetWorkSpeedUtils
import com.quatenex.networkchecker.utils.PadUtils

import java.io.File

class MainActivity : BaseActivity<MainPresenter>(), MainContract.View {
    private var netWorkSpeedUtils: NetWorkSpeedUtils? = null

    override fun displayText() {
        LogUtils.e("MainActivity", "displayText")
    }

    override fun bindPresenter(): MainPresenter {
        return MainPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        LogUtils.e("设备检测1:" + PadUtils.isPadByGoogle(this))
        LogUtils.e("设备检测2:" + PadUtils.isPadBySize(this))
        mvpPre?.loadTeacherCoursewaresDataNew()
        findViewById<TextView>(R.id.tv_content1).text = NetUtil.getNetInfo(this).toString()
        findViewById<Button>(R.id.bt2).setOnClickListener {
            findViewById<TextView>(R.id.tv_content2).text = "端口检测 请稍等"
            // The service string is split on ":" with the first part as host and the second as
            // port, so it must have the form host:port. The callback value 1 selects the normal
            // port text and any other value selects the error text.
            NetUtil.checkPort(UrlConstants.communicationService.split(":")[0], UrlConstants.communicationService.split(":")[1]) {
                LogUtils.e("checkPort:$it")
                findViewById<TextView>(R.id.tv_content2).text = if (it == 1) "端口正常" else "端口异常"
            }
        }
        // This startup check only logs its result. The on-screen port status changes only when bt2
        // is pressed.
        NetUtil.checkPort(UrlConstants.communicationService.split(":")[0], UrlConstants.communicationService.split(":")[1]) {
            LogUtils.e("checkPort:$it")
        }
        // mHandler is a property initializer, so it already exists when onCreate passes it here.
        netWorkSpeedUtils = NetWorkSpeedUtils(this, mHandler)
        netWorkSpeedUtils?.startShowNetSpeed()

        // The file name is the part after the last "/", so a URL ending in "/dir/test.bin" saves
        // as "test.bin".
        fileDownld(UrlConstants.speedDownloadUrl.substringAfterLast("/"), UrlConstants.speedDownloadUrl)
    }

    override fun onDestroy() {
        // Stopping the speed readings here keeps them from posting to mHandler after the views are
        // gone.
        netWorkSpeedUtils?.stopNetSpeed()
        super.onDestroy()
    }

    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // The message code picks the label: NET_WORK_CODE updates the download view and
            // NET_WORK_UP_CODE updates the upload view. Other codes only reach the base handler.
            if (msg.what == NetWorkSpeedUtils.NET_WORK_CODE) {
                findViewById<TextView>(R.id.tv_content4).text = "当前下载网速： " + msg.obj.toString()
            } else if (msg.what == NetWorkSpeedUtils.NET_WORK_UP_CODE) {
                findViewById<TextView>(R.id.tv_content5).text = "当前上传网速： " + msg.obj.toString()
            }
            super.handleMessage(msg)
        }
    }


    fun fileDownld(fileName: String, url: String) {
        //自定义保存文件路径
        val path = Environment.getExternalStorageDirectory().toString() + FileUtils.APK_DIR + File.separator + fileName
        LogUtils.e("path:$path")
        FileDownloader.setup(this)
        // Any file left from an earlier run is deleted first, so the download fetches the whole
        // file again and the timed sample covers the full transfer.
        FileUtils.deleteDirOrFile(path)

        // Sampling has to start before start() so the bandwidth measured includes the whole
        // download.
        NetSpeedUtil.startSampling()
        FileDownloader.getImpl().create(url)
                .setPath(path)
                .setListener(object : FileDownloadListener() {
                    override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    }

                    override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    }

                    override fun completed(task: BaseDownloadTask) {
                        stopNetSpeed(path)
                    }

                    override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    }

                    // An error also ends sampling and deletes the partial file, so a failed run
                    // still logs whatever was measured.
                    override fun error(task: BaseDownloadTask, e: Throwable) {
                        stopNetSpeed(path)
                    }

                    override fun warn(task: BaseDownloadTask) {
                    }
                }).start()
    }

    fun stopNetSpeed(path: String) {
        NetSpeedUtil.stopSampling()

        LogUtils.e("网络质量:" + NetSpeedUtil.currentBandwidthQuality)
        // Kilobits per second divided by 8 gives kilobytes per second, and divided by 1024 gives
        // the figure labelled M. For example, 8192 kbit/s logs 1024 KB/s and 8 M.
        LogUtils.e("网速:" + NetSpeedUtil.downloadKBitsPerSecond / 8 + "KB/s")
        LogUtils.e("带宽:" + NetSpeedUtil.downloadKBitsPerSecond / 1024 + "M")
        FileUtils.deleteDirOrFile(path)
    }
}
