/*
 * Runs a network diagnosis as a queue of four steps, taken one at a time: network, DNS, app
 * service, then file upload and download. oneTesting posts a Runnable to handler that polls and
 * dispatches the next step. Each step reports to the view and calls oneTesting again, so the chain
 * continues until the queue is empty. Steps that run two checks at once use a pair of flags or
 * statuses, so the result is reported only after both finish. netInfo, checkDnsInfo,
 * appServiceInfo and checkFileInfo keep the results, which uploadReport later writes to a text
 * file and sends to OSS and the server.
 */
package com.quatenex.networkchecker.mvp.presenter

import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.liulishuo.filedownloader.BaseDownloadTask
import com.quatenex.framelibrary.mvp.presenter.BasePresenter
import com.quatenex.framelibrary.net.MyObserver
import com.quatenex.framelibrary.net.RxHelper
import com.quatenex.framelibrary.utils.LogUtils
import com.quatenex.framelibrary.utils.ToastUtils
import com.quatenex.networkchecker.common.UrlConstants
import com.quatenex.networkchecker.entity.AppServiceInfo
import com.quatenex.networkchecker.entity.CheckDnsInfo
import com.quatenex.networkchecker.entity.CheckFileInfo
import com.quatenex.networkchecker.entity.DetectEntity
import com.quatenex.networkchecker.entity.LoginUser
import com.quatenex.networkchecker.entity.NetInfo
import com.quatenex.networkchecker.entity.PingInfo
import com.quatenex.networkchecker.entity.RealmNameInfo
import com.quatenex.networkchecker.mvp.contract.DetectContract
import com.quatenex.networkchecker.oss.Echo
import com.quatenex.networkchecker.utils.FileUtils
import com.quatenex.networkchecker.utils.NetUtil
import com.quatenex.networkchecker.utils.NetWorkSpeedUtils
import com.quatenex.networkchecker.utils.OssServiceUtil
import com.quatenex.networkchecker.utils.RetrofitUtils
import okhttp3.ResponseBody
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Queue
import com.quatenex.framelibrary.utils.FileUtils as FrameFileUtils

/***
 * desc     :探测
 */
class DetectPresenter : BasePresenter<DetectContract.View>, DetectContract.Presenter {

    /**
     * Pending steps in run order. startTesting fills it, each oneTesting run polls one, endTesting
     * clears it, and an empty queue ends the detection.
     */
    var queueDetect: Queue<DetectEntity>

    /**
     * DNS step results: the ping list (gateway, then server address) and the realm list. Both
     * lists are cleared at the start of each DNS step and read again by uploadReport.
     */
    var checkDnsInfo: CheckDnsInfo

    /**
     * Port and ATS results for the app service step. checkService reads them, and so does the
     * report text.
     */
    var appServiceInfo: AppServiceInfo

    /**
     * File step results. speed grows by one entry for each speed message the handler receives.
     */
    var checkFileInfo: CheckFileInfo

    /**
     * Download tasks started by the file step, kept so endTesting can pause them.
     */
    var fileDownloadTasks = arrayListOf<BaseDownloadTask>()

    /**
     * Wait, in milliseconds, between the ping callback and the network step reporting its result.
     */
    var delayMillis: Long = 3000

    /**
     * Main dispatch point: step runnables are posted here, and the upload, download and speed
     * messages arrive here.
     */
    var handler: Handler

    /**
     * Only the most recently assigned runnable is kept, so detachView and endTesting can remove
     * only that one.
     */
    var runnable: Runnable? = null

    /**
     * Checked by the network step, the ping callback, checkService and checkUploadAndDownload, so
     * their results do not advance the chain after endTesting.
     */
    var isTesting: Boolean = false

    /**
     * The file step's entity is held here because its completion arrives as a handler message that
     * carries no entity.
     */
    var detectEntity: DetectEntity? = null

    /**
     * Speed sampler started and stopped around the download; it reports through handler.
     */
    var netWorkSpeedUtils: NetWorkSpeedUtils

    /**
     * Resets the tap counter when its 5 s window ends.
     */
    var ambientRunnable: Runnable? = null

    /**
     * Filled in the network step; its netState is then set from the ping status. The DNS step
     * reads its gateway and server address, and the file step reads netState.
     */
    var netInfo: NetInfo? = null

    /**
     * Taps counted within the current 5 s window.
     */
    var clickChangeAmbientCount: Int = 0

    /**
     * Set by the realm-name callback. checkPingAndDns waits until this and isPingEnd are both
     * true.
     */
    var isDnsEnd: Boolean = false

    /**
     * Set by the ping callback, the other half of the DNS step's completion check.
     */
    var isPingEnd: Boolean = false

    //下载状态 0：下载中 1：下载成功 2：下载失败
    var downldStatus: Int = 0
    //上传状态 0：上传中 1：上传成功 2：上传失败
    var uploadStatus: Int = 0

    /**
     * Start time in milliseconds. It is used for the report file name and sent to the server with
     * the report link.
     */
    var detectTime: Long = 0


    /**
     * Builds the empty result holders and the handler before the speed sampler, which needs the
     * handler.
     */
    constructor(view: DetectContract.View) : super(view) {
        queueDetect = LinkedList()
        checkDnsInfo = CheckDnsInfo()
        appServiceInfo = AppServiceInfo()
        checkFileInfo = CheckFileInfo()
        // Handler() with no Looper binds to the constructing thread's Looper, so callbacks that
        // send messages here have their results handled on that thread.
        handler = object : Handler() {
            override fun handleMessage(msg: Message?) {
                when {
                    msg?.what == 1 -> {
                        // Message 1 means the upload or the download finished. Nothing advances
                        // until both have.
                        checkUploadAndDownload()
                    }
                    msg?.what == NetWorkSpeedUtils.NET_WORK_CODE -> {
                        // Appends the sampled speed with its unit; an obj of 120 is stored as
                        // "120kb/s".
                        checkFileInfo?.speed?.add(msg?.obj.toString() + "kb/s")
                    }
                }
            }
        }
        // The sampler is given this same handler, so its NET_WORK_CODE messages reach the speed
        // list above.
        netWorkSpeedUtils = NetWorkSpeedUtils(view.selfActivity, handler)
    }

    /**
     * Removes the pending step runnable so it does not touch the view after detach.
     */
    override fun detachView() {
        super.detachView()
        runnable?.run {
            handler?.removeCallbacks(runnable)
        }
    }

    /**
     * Records the start time and queues one DetectEntity for each i from 0 to 3. It then starts
     * the chain.
     */
    override fun startTesting() {
        detectTime = System.currentTimeMillis()
        isTesting = true
        for (i in 0 until 4) {
            queueDetect.offer(
                DetectEntity(
                    i,
                    0
                )
            )
        }
        oneTesting()
    }

    /**
     * Stops the chain: with isTesting false and the queue empty, late callbacks stop before
     * calling oneTesting.
     */
    override fun endTesting() {
        isTesting = false
        queueDetect.clear()
        runnable?.run {
            handler?.removeCallbacks(runnable)
        }
        // Pauses each started download and forgets the tasks.
        for (item: BaseDownloadTask in fileDownloadTasks) {
            item.pause()
        }
        fileDownloadTasks.clear()
        NetUtil.endTesting()
    }

    /**
     * Each call posts one runnable 500 ms later that runs exactly one step, or ends the detection
     * if the queue is empty. A polled type outside 0–3 matches no branch, so nothing calls
     * oneTesting again and the chain stops there.
     */
    private fun oneTesting() {
        runnable = Runnable {
            if (queueDetect.peek() != null) {
                val polltemp = queueDetect.poll()
                // 0：网络 1：DNS 2：应用服务 3：文件上传下载
                when {
                    polltemp.type == 0 -> {
                        checkNetStatus(polltemp)
                    }
                    polltemp.type == 1 -> {
                        checkDNS(polltemp)
                    }
                    polltemp.type == 2 -> {
                        checkAppService(polltemp)
                    }
                    polltemp.type == 3 -> {
                        checkFileUploadAndDownload(polltemp)
                    }
                }
            } else {
                isTesting = false
                view?.endDetectionView()
            }
        }
        // Every step, including the first, starts 500 ms after the previous one reported.
        handler.postDelayed(runnable, 500)
    }

    /**
     * 检测网络
     */
    private fun checkNetStatus(detectEntity: DetectEntity) {
        // Shows the step, reads the current network info, then pings a fixed host.
        view?.run {
            addDetectionView(detectEntity)
            netInfo = NetUtil.getNetInfo(selfActivity)
            val info = PingInfo("www.baidu.com")
            NetUtil.Ping1(info) {
                // Replaces runnable, so endTesting can cancel this delayed report.
                runnable = Runnable {
                    if (isTesting) {
                        // This copy of the ping status is what the file step checks: only 0 lets
                        // it run.
                        netInfo?.netState = info.status
                        // Any status other than exactly 0, including null, marks the step failed
                        // (2); a status of 1 also gives 2.
                        if (info.status == null || info.status != 0) {
                            detectEntity.status = 2
                        } else {
                            detectEntity.status = 1
                        }
                        LogUtils.e("网络状态:${netInfo.toString()}")
                        updateDetectionView(detectEntity)
                        oneTesting()
                    }
                }
                handler.postDelayed(runnable, delayMillis)
            }
        }
    }

    /**
     * 检测DNS
     */
    private fun checkDNS(detectEntity: DetectEntity) {
        // Both flags are reset so checkPingAndDns reports only after this run's two callbacks.
        isDnsEnd = false
        isPingEnd = false
        checkDnsInfo?.pingList?.clear()
        checkDnsInfo?.realmList?.clear()
        // The gateway ping is added first, and the DHCP server ping second.
        netInfo?.gateway?.run {
            val info = PingInfo(this)
            checkDnsInfo?.pingList?.add(info)
        }
        netInfo?.serverAddress?.run {
            val info = PingInfo(this)
            checkDnsInfo?.pingList?.add(info)
        }
        // One entry per configured domain with empty analyzeInfo. If it is still empty after
        // lookup, that domain failed.
        for (u: String in UrlConstants.dnsArray) {
            checkDnsInfo?.realmList?.add(RealmNameInfo(u, ""))
        }
        view?.run {
            addDetectionView(detectEntity)
            NetUtil.getRealmNames(
                netInfo?.netState,
                checkDnsInfo.realmList
            ) {
                // The first unresolved domain marks the step failed, and the loop stops there.
                checkDnsInfo?.realmList?.run {
                    for (realmNameInfo: RealmNameInfo in checkDnsInfo.realmList) {
                        if (TextUtils.isEmpty(realmNameInfo.analyzeInfo)) {
                            detectEntity.status = 2
                            break
                        }
                    }
                }
                isDnsEnd = true
                checkPingAndDns(detectEntity)
            }

            // Runs at the same time as the domain lookup; any ping whose status is not 0 marks the
            // step failed.
            NetUtil.checkPing(checkDnsInfo.pingList) {
                if (isTesting) {
                    checkDnsInfo.pingList.run {
                        for (info: PingInfo in checkDnsInfo.pingList) {
                            LogUtils.e("Ping:" + info.status + "\n" + info.info)
                            if (info.status == null || info.status != 0) {
                                // Neither callback sets status 1. A 2 set here or above stays, and
                                // only checkPingAndDns turns a still-unset status into 1.
                                detectEntity.status = 2
                            }
                        }
                    }
                    isPingEnd = true
                    checkPingAndDns(detectEntity)
                }
            }
        }
    }

    /**
     * 检测应用服务
     */
    private fun checkAppService(detectEntity: DetectEntity) {
        view?.run {
            addDetectionView(detectEntity)
            // Splits "host:port". For example, "h:8080" gives portUrl "h" and port "8080". Without
            // a colon, index 1 throws.
            val arrPort = UrlConstants.communicationService.split(":")
            appServiceInfo.portUrl = arrPort[0]
            appServiceInfo.port = arrPort[1]
            appServiceInfo.atsUrl = UrlConstants.atsUrl
            // Clearing both makes checkService wait for this run's two callbacks.
            appServiceInfo.portStatus = null
            appServiceInfo.atsInfo = null
            // The port check and the ATS request run at the same time, and each calls checkService
            // when done.
            NetUtil.checkPort(appServiceInfo.portUrl, appServiceInfo.port) {
                appServiceInfo.portStatus = it
                checkService(detectEntity)
            }
            NetUtil.getAtsResponseHeaders(appServiceInfo.atsUrl) { code: Int, info: String ->
                appServiceInfo.atsInfo = info
                appServiceInfo.atsStatus = code
                checkService(detectEntity)
            }
        }
    }

    /**
     * 文件上传 下载
     * detectEntity：检测对象
     */
    private fun checkFileUploadAndDownload(detectEntity: DetectEntity) {
        // 0 means in progress. checkUploadAndDownload waits until both become 1 or 2.
        downldStatus = 0
        uploadStatus = 0
        this.detectEntity = detectEntity
        checkFileInfo.speed.clear()
        view?.run {
            addDetectionView(detectEntity)
            checkFileInfo.downloadUrl = UrlConstants.downloadUrl
            // Without a successful ping, neither transfer starts: the step fails and the chain
            // moves on at once.
            if (netInfo?.netState == null || netInfo?.netState != 0) {
                checkFileInfo.uploadUrl = "文件上传失败"
                detectEntity.status = 2
                updateDetectionView(detectEntity)
                oneTesting()
            } else {
                // Sampling runs until the download callback stops it.
                netWorkSpeedUtils.startShowNetSpeed()
                // Takes the text after the last slash, so ".../a/b.zip" gives "b.zip". With no
                // slash, lastIndexOf returns -1, so the whole URL is used.
                val fileName = UrlConstants.downloadUrl.substring(
                    UrlConstants.downloadUrl.lastIndexOf("/") + 1,
                    UrlConstants.downloadUrl.length
                )
                val fileDownloadTask = NetUtil.fileDownload(
                    fileName, checkFileInfo.downloadUrl, selfActivity
                ) {
                    netWorkSpeedUtils.stopNetSpeed()
                    LogUtils.e("文件下载:$it")
                    downldStatus = it
                    checkFileInfo.downldStatus = it
                    // Completion goes through the handler as message 1 rather than calling
                    // checkUploadAndDownload directly.
                    handler.sendEmptyMessage(1)
                }
                fileDownloadTasks.add(fileDownloadTask)
                //文件上传
                FileUtils.copyAssetsToSD(FileUtils.fileSrcPath) {
                    if (it) {
                        OssServiceUtil.instance?.run {
                            upload(
                                "networkchecker",
                                Environment.getExternalStorageDirectory()
                                    .toString() + FrameFileUtils.APK_DIR + File.separator + FileUtils.fileSrcPath,
                                object : OSSProgressCallback<PutObjectRequest> {
                                    override fun onProgress(
                                        request: PutObjectRequest,
                                        currentSize: Long,
                                        totalSize: Long
                                    ) {
                                        // Percent uploaded in whole numbers: 512 of 2048 bytes
                                        // gives 25. This value is only logged.
                                        val i = currentSize * 100 / totalSize
                                        LogUtils.i("正在上传：$i")
                                    }
                                },
                                object : Echo.Listener<String> {
                                    override fun onEcho(echo: String) {
                                        LogUtils.e("上传成功：" + echo)
                                        // The stored upload URL is the resource prefix followed by
                                        // the returned value.
                                        checkFileInfo.uploadUrl = UrlConstants.DOWNLOADRESOURCE + echo
                                        uploadStatus = 1
                                        checkFileInfo.uploadStatus = 1
                                        handler.sendEmptyMessage(1)
                                    }
                                },
                                object : Echo.ExceptionListener {
                                    override fun onExceptionEcho(exception: java.lang.Exception?) {
                                        LogUtils.e("上传失败")
                                        checkFileInfo.uploadUrl = "文件上传失败"
                                        uploadStatus = 2
                                        checkFileInfo.uploadStatus = 2
                                        handler.sendEmptyMessage(1)
                                    }
                                }
                            )
                        }
                    } else {
                        // The file to upload could not be written: the upload counts as failed.
                        checkFileInfo.uploadUrl = "文件上传失败"
                        uploadStatus = 2
                        checkFileInfo.uploadStatus = 2
                        handler.sendEmptyMessage(1)
                    }
                }
            }
        }
    }

    /**
     * 监听文件上传和下载完成才能继续执行
     */
    private fun checkUploadAndDownload() {
        // Waits for both transfers, and needs the detection still running and an entity set.
        if (isTesting && detectEntity != null && downldStatus != 0 && uploadStatus != 0) {
            // Either transfer failing (2) fails the whole step; both at 1 pass it.
            if (downldStatus == 2 || uploadStatus == 2) {
                detectEntity?.status = 2
            }else{
                detectEntity?.status = 1
            }
            view?.updateDetectionView(detectEntity!!)
            oneTesting()
        }
    }

    /**
     * 监听DNS和Ping是否执行完再执行
     */
    private fun checkPingAndDns(detectEntity: DetectEntity) {
        // Only the second of the two callbacks gets past this check and reports the step.
        if (isDnsEnd && isPingEnd) {
            view?.run {
                // Status is still unset here when no domain or ping failed, so it becomes 1.
                if (detectEntity.status != 2) {
                    detectEntity.status = 1
                }
                checkDnsInfo?.status = detectEntity.status
                updateDetectionView(detectEntity)
                oneTesting()
            }
        }
    }

    /**
     * 监听应用服务是否执行完再执行
     */
    private fun checkService(detectEntity: DetectEntity) {
        view?.run {
            // Returns until both the port status and the ATS info have arrived, or once testing
            // has stopped.
            if (appServiceInfo.portStatus == null || appServiceInfo.atsInfo == null || isTesting == false) {
                return
            }
            // Passes only on HTTP 200 from ATS together with a port status of 1. For example, 200
            // with port status 0 fails.
            if ((appServiceInfo.atsStatus != null && appServiceInfo.atsStatus == 200)
                && (appServiceInfo.portStatus != null && appServiceInfo.portStatus == 1)
            ) {
                detectEntity.status = 1
            } else {
                detectEntity.status = 2
            }
            updateDetectionView(detectEntity)
            oneTesting()
        }
    }

    /**
     * Builds a text report from the stored results in a fixed order: network info, pings, domain
     * lookups, the communication service, ATS, the file URLs, then speeds. It writes the report to
     * storage and uploads it to OSS.
     */
    override fun uploadReport() {
        val time = Date(detectTime)
        // HH is the 24-hour clock, so 14:05 on the detection day formats as ..._14_05.
        val format = SimpleDateFormat("yyyy_MM_dd_HH_mm")
        val dateStr = format.format(time)
        val tabletModel = android.os.Build.MODEL
        val systemVersionNumber = android.os.Build.VERSION.RELEASE
        val userName = LoginUser.getLoginUser()?.userName
        val strBuffer = StringBuffer("")

        strBuffer.append(netInfo.toString()).append("\n")
        // Index 0 is labelled as the gateway ping and every later entry as the DHCP ping.
        for (i in 0 until checkDnsInfo.pingList.size) {
            var netWork = if (i == 0) "网关Ping" else "DHCP地址Ping"
            strBuffer.append(netWork).append("\n")
                .append(checkDnsInfo.pingList[i].info)
        }
        strBuffer.append("\n")
        // Unresolved domains are written as a failure line. When hideDnsArray has a non-empty
        // value for the name, that value is shown in place of the real domain name.
        for (realmNameInfo: RealmNameInfo in checkDnsInfo.realmList) {
            if (TextUtils.isEmpty(realmNameInfo.analyzeInfo)) {
                strBuffer.append(
                    "域名解析:" + (if (!TextUtils.isEmpty(UrlConstants.hideDnsArray[realmNameInfo.realmName])) UrlConstants.hideDnsArray[realmNameInfo.realmName] else realmNameInfo.realmName) + "\n失败"
                )
            } else {
                if (!TextUtils.isEmpty(UrlConstants.hideDnsArray[realmNameInfo.realmName])) {
                    // Every occurrence of the real domain name in the lookup text is replaced with
                    // its hideDnsArray value.
                    val temp = realmNameInfo.analyzeInfo?.replace(
                        realmNameInfo.realmName ?: "",
                        UrlConstants.hideDnsArray[realmNameInfo.realmName].toString()
                    )
                    strBuffer.append(temp)
                } else {
                    strBuffer.append(realmNameInfo.analyzeInfo)
                }

            }
            strBuffer.append("\n")
        }
        strBuffer.append("\n")
        strBuffer.append("通信服务").append("\n")
            .append(appServiceInfo.portUrl + ":" + appServiceInfo.port).append("\n")
        // Only port status 1 is reported as normal; null or any other value is reported as
        // abnormal.
        val statusMsg = if (appServiceInfo.portStatus == 1) "正常" else "异常"
        strBuffer.append(statusMsg).append("\n")
            .append("ats服务").append("\n")
            .append(appServiceInfo.atsInfo ?: "")
            .append("\n").append("文件上传地址").append("\n")
            .append(checkFileInfo.uploadUrl ?: "")
            .append("\n").append("文件下载地址").append("\n")
            .append(checkFileInfo.downloadUrl ?: "")
            .append("\n").append("文件下载速度").append("\n")
        //下载速度信息
        for (speed: String in checkFileInfo.speed) {
            strBuffer.append("下载速度:$speed").append("\n")
        }
        //写文件 上传到OSS
        val fileName = "detect_" + dateStr + ".txt"
        FileUtils.writeTxtToFile(
            strBuffer.toString(),
            Environment.getExternalStorageDirectory()
                .toString() + FrameFileUtils.DETECT_DIR + "/",
            fileName
        )
        // On success, the local report file is deleted and the OSS link is sent to the server. On
        // failure, the file stays and a toast is shown.
        OssServiceUtil.instance?.run {
            upload(
                "networkchecker",
                Environment.getExternalStorageDirectory()
                    .toString() + FrameFileUtils.DETECT_DIR + "/" + fileName,
                object : OSSProgressCallback<PutObjectRequest> {
                    override fun onProgress(
                        request: PutObjectRequest,
                        currentSize: Long,
                        totalSize: Long
                    ) {
                        val i = currentSize * 100 / totalSize
                        LogUtils.i("正在上传：$i")
                    }
                },
                object : Echo.Listener<String> {
                    override fun onEcho(echo: String) {
                        LogUtils.e("上传成功：" + UrlConstants.DOWNLOADRESOURCE + echo)
                        //删除检测文件
                        FrameFileUtils.deleteDirOrFile(
                            Environment.getExternalStorageDirectory()
                                .toString() + FrameFileUtils.DETECT_DIR + "/" + fileName
                        )
                        //上传测试结果到服务器
                        view?.run {
                            // Sends the user name (empty if nobody is logged in), device model, OS
                            // release, start time and report link.
                            RetrofitUtils.getApiUrl()?.addnetworkCheck(
                                userName ?: "",
                                tabletModel,
                                systemVersionNumber,
                                detectTime,
                                UrlConstants.DOWNLOADRESOURCE + echo
                            )
                                ?.compose(RxHelper.observableIO2Main(selfActivity))
                                ?.subscribe(object : MyObserver<ResponseBody>(selfActivity) {
                                    override fun onSuccess(response: JSONObject) {
                                        ToastUtils.displayTextShort(selfActivity, "上传成功!")
                                    }
                                })
                        }
                    }
                },
                object : Echo.ExceptionListener {
                    override fun onExceptionEcho(exception: java.lang.Exception?) {
                        ToastUtils.displayTextShort(view?.selfActivity, "上传失败!")
                    }
                }
            )
        }
    }

    /**
     * A hidden gesture: the first tap opens a 5 s window that resets the count. The fifth tap
     * inside the window makes the count 5, which is above 4, so the count is cleared, the reset is
     * cancelled and the dialog opens.
     */
    override fun onClickChangeAmbient() {
        clickChangeAmbientCount += 1
        if (clickChangeAmbientCount > 4) {
            clickChangeAmbientCount = 0
            handler.removeCallbacks(ambientRunnable)
            view?.showChangeAmbientDialog()
        } else if (clickChangeAmbientCount == 1) {
            // If 5 s pass after the first tap, the count goes back to 0, and the next tap starts a
            // new window.
            ambientRunnable = Runnable {
                clickChangeAmbientCount = 0
            }
            handler.postDelayed(ambientRunnable, 5000)
        }
    }

}
