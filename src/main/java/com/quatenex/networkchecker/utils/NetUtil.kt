/*
 * Collects device network details and runs network tests for a checker screen. The synchronous
 * helpers read ConnectivityManager, WifiManager, TelephonyManager and NetworkInterface to fill a
 * NetInfo, and getNetInfo picks the Wi-Fi or mobile path from the active network type. The ping,
 * port, HTTP header and DNS tests each run blocking work on a new RxJava thread and hand their
 * result to a callback on the Android main thread. Each of those subscriptions is recorded in the
 * shared disposableList, so endTesting can cancel them together. checkPing and getRealmNames count
 * per-item callbacks and fire one final callback once every item has reported.
 */
package com.quatenex.networkchecker.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Proxy
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.telephony.TelephonyManager
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.quatenex.framelibrary.utils.FileUtils
import com.quatenex.framelibrary.utils.LogUtils
import com.quatenex.networkchecker.entity.NetInfo
import com.quatenex.networkchecker.entity.PingInfo
import com.quatenex.networkchecker.entity.RealmNameInfo
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.net.URL
import java.net.UnknownHostException
import java.util.Collections

/**
 * Holds no instance state: every helper lives in the companion object, so callers use it as
 * NetUtil.method(...).
 */
class NetUtil {

    companion object {

        /**
         * Shared by every asynchronous helper below. Each onSubscribe appends its Disposable here,
         * and only endTesting disposes and clears the entries, so the list keeps growing between
         * test runs.
         */
        var disposableList = ArrayList<Disposable>()

        /**
         * Builds a fresh NetInfo on each call. The getWifi/getMobile helpers fill it in place, and
         * the result reflects only the network that was active at call time.
         */
        fun getNetInfo(context: Context): NetInfo {
            val info = NetInfo()
            val workInfo = NetUtil.getNetWorkInfo(context)
            info.netType = workInfo
            // -1 or any other type leaves only netType filled.
            if (workInfo == ConnectivityManager.TYPE_WIFI) {
                NetUtil.getWifiNetInfo(context, info)
                NetUtil.isWifiProxy(context, info)
            } else if (workInfo == ConnectivityManager.TYPE_MOBILE) {
                NetUtil.getMobileNetInfo(context, info)
            }
            return info
        }

        //获取移动、联通网络信息
        fun getMobileNetInfo(context: Context, netInfo: NetInfo) {

            try {
                // Walks every interface and every address on it, so each usable IPv4 address found
                // overwrites the fields set before it. The last match wins.
                val nifs = NetworkInterface.getNetworkInterfaces()
                while (nifs.hasMoreElements()) {
                    val nif = nifs.nextElement()
                    if (!nif.isUp)
                        continue
                    val nialist = nif.interfaceAddresses
                    val nicnt = nif.displayName
                    for (nia in nialist) {
                        val ia = nia.address

                        if (ia.isLoopbackAddress) continue

                        val ia_str = ia.hostAddress
                        // An IPv6 literal contains a colon after its first character, so this
                        // keeps only IPv4 addresses. calcMaskByPrefixLength assumes a 32-bit
                        // address.
                        if (ia_str.indexOf(":") > 0)
                            continue

                        val mask = NetUtil.calcMaskByPrefixLength(nia.networkPrefixLength)
                        val subnet = NetUtil.calcSubnetAddress(ia_str, mask)
                        var broadcast: String? = null
                        // The broadcast address can be null, for example on point-to-point links,
                        // and then broadcastAddress stays null.
                        val ba = nia.broadcast
                        if (ba != null)
                            broadcast = ba.hostAddress
                        netInfo.displayName = nicnt
                        netInfo.ipAddress = ia_str
                        netInfo.netmask = mask
                        netInfo.gateway = subnet
                        netInfo.broadcastAddress = broadcast
                        netInfo.simName = getSIMOperator(context)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        //获取wifi的网络信息
        private fun getWifiNetInfo(context: Context, netInfo: NetInfo) {
            val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager  //获取wifi服务
            // DhcpInfo stores each address as an int, and intToIp turns each one into dotted form.
            val dhcp = wifi.dhcpInfo
            val connectionInfo = wifi.connectionInfo
            netInfo.ipAddress = NetUtil.intToIp(dhcp.ipAddress)
            netInfo.netmask = NetUtil.intToIp(dhcp.netmask)
            netInfo.gateway = NetUtil.intToIp(dhcp.gateway)
            netInfo.serverAddress = NetUtil.intToIp(dhcp.serverAddress)
            netInfo.dns1 = NetUtil.intToIp(dhcp.dns1)
            netInfo.dns2 = NetUtil.intToIp(dhcp.dns2)
            // The connection's own IP may differ from the DHCP-reported ipAddress. Both are kept.
            netInfo.ipWiFiAddress = NetUtil.intToIp(connectionInfo.ipAddress)
            netInfo.macAddress = NetUtil.getMacAddr()
            netInfo.simName = getSIMOperator(context)
            netInfo.displayName = NetUtil.getWifiName(context)
        }

        /**
         * 读取 wlan0 网卡的 MAC 地址，获取失败时返回默认地址
         */
        private fun getMacAddr(): String {
            try {
                // Collections.list copies the enumeration so it can be iterated with a for loop.
                // Only the interface named wlan0 is read.
                val all = Collections.list(NetworkInterface.getNetworkInterfaces())
                for (nif in all) {
                    if (nif.name != "wlan0")
                        continue
                    // An interface that exists but reports no hardware address ends the search
                    // with an empty string, not the fallback below.
                    val macBytes = nif.hardwareAddress ?: return ""
                    val res1 = StringBuilder()
                    for (b in macBytes) {
                        // Each byte becomes two uppercase hex digits plus a colon. The Formatter
                        // treats a negative Byte as unsigned, so 0xAB prints as "AB:" and not as a
                        // signed value.
                        res1.append(String.format("%02X:", b))
                    }
                    if (res1.length > 0) {
                        // Drops the trailing colon left by the loop, giving the form
                        // "AA:BB:CC:DD:EE:FF".
                        res1.deleteCharAt(res1.length - 1)
                    }
                    return res1.toString()
                }
            } catch (e: Exception) {
            }

            // Reached when no wlan0 interface exists or enumeration throws.
            return "02:00:00:00:00:00"
        }

        fun getWifiName(context: Context): String {
            //Android 8.1 通过当前网络的附加信息获取wifi名称
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                    val cm = context.applicationContext
                            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val activeInfo = cm.activeNetworkInfo
                    if (activeInfo.isConnected && activeInfo.extraInfo != null) {
                        // The active network's extra info holds the quoted network name. The
                        // quotes are stripped, so "\"Home\"" becomes "Home".
                        return activeInfo.extraInfo.replace("\"", "")
                    }
                }
                // Falls back to the generic label when the active network is not connected or has
                // no extra info.
                return "无线网络"
            }

            val wifiManager = context.applicationContext
                    .getSystemService(Context.WIFI_SERVICE) as WifiManager
            val info = wifiManager.connectionInfo
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                //获取当前wifi名称
                info.ssid
            } else {
                val ssid = info.ssid
                // When the name is hidden, connectionInfo reports a placeholder containing
                // "unknown ssid", which is replaced by the generic label.
                if (ssid.contains("unknown ssid")) {
                    "无线网络"
                } else
                //去掉名字外层的引号
                    info.ssid.replace("\"", "")
            }

        }

        //检测是否用代理
        private fun isWifiProxy(context: Context, netInfo: NetInfo) {

            // Both values are written to netInfo even when no proxy is set. In that case
            // proxyAddress is null and proxyPort is -1.
            var proxyAddress: String? = null
            var proxyPort = -1
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                proxyAddress = System.getProperty("http.proxyHost")
                val portStr = System.getProperty("http.proxyPort")
                // A missing port property parses as -1. A non-numeric property makes parseInt
                // throw out of this method and out of getNetInfo.
                proxyPort = Integer.parseInt(portStr ?: "-1")
            } else {
                // The older path asks android.net.Proxy directly for the host and port.
                proxyAddress = Proxy.getHost(context)
                proxyPort = Proxy.getPort(context)
            }
            netInfo.proxyAddress = proxyAddress
            netInfo.proxyPort = proxyPort
        }

        fun getNetWorkInfo(context: Context): Int {
            //返回-1则网络不可用，则正常来说返回只有0（流量）,1（wifi）
            var res: Int
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = manager.activeNetworkInfo
            // An active network that exists but is not available counts as no network. The result
            // is then -1, matching the getNetInfo branches.
            if (networkInfo != null && networkInfo.isAvailable) {
                res = networkInfo.type
            } else {
                res = -1
            }
            return res
        }

        /**
         * A null context and a missing active network both give false. Otherwise the result is the
         * network's availability, not whether it is fully connected.
         */
        fun isNetworkConnected(context: Context?): Boolean {
            if (context != null) {
                val mConnectivityManager = context
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val mNetworkInfo = mConnectivityManager.activeNetworkInfo
                if (mNetworkInfo != null) {
                    return mNetworkInfo.isAvailable
                }
            }
            return false
        }

        /**
         * Wi-Fi是否可用
         */
        fun isWifiConnected(context: Context?): Boolean {
            if (context != null) {
                val mConnectivityManager = context
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // Asks for the Wi-Fi network by type rather than the active one, so Wi-Fi can
                // report available while mobile data is the active route.
                val mWiFiNetworkInfo = mConnectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                if (mWiFiNetworkInfo != null) {
                    return mWiFiNetworkInfo.isAvailable
                }
            }
            return false
        }

        /**
         * 移动数据是否可用
         */
        fun isMobileConnected(context: Context?): Boolean {
            if (context != null) {
                val mConnectivityManager = context
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val mMobileNetworkInfo = mConnectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                if (mMobileNetworkInfo != null) {
                    return mMobileNetworkInfo.isAvailable
                }
            }
            return false
        }

        /**
         * 获取当前的网络状态 0：没有网络或其他网络 1：WIFI网络 2：未漫游的UMTS网络 3：其他移动网络
         */
        fun getAPNType(context: Context): Int {
            val connMgr = context
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connMgr.activeNetworkInfo
            if (networkInfo == null) {
                // With no active network, and also for any type other than Wi-Fi or mobile (see
                // the final return), the result is 0.
                return 0;
            }
            val nType = networkInfo.type;
            if (nType == ConnectivityManager.TYPE_WIFI) {
                return 1;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                val subtype = networkInfo.subtype
                val mTelephony = context
                        .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // A mobile network gives 2 only for UMTS while not roaming. Roaming UMTS and every
                // other subtype give 3.
                return if (subtype == TelephonyManager.NETWORK_TYPE_UMTS
                        && !mTelephony.isNetworkRoaming) {
                    2
                } else {
                    3
                }

            }
            return 0;
        }

        /**
         * 获取手机服务商信息
         */
        fun getSIMOperator(context: Context): String {

            // The !! throws NullPointerException if the telephony service is unavailable.
            val iNum = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            val iNumStr = iNum!!.simOperator

            // simOperator is compared against a fixed set of codes. Any other value, including an
            // empty one, gets the last label.
            if (iNumStr != null) {
                if (iNumStr == "46000" || iNumStr == "46002") {
                    return "中国移动"
                } else if (iNumStr == "46001") {
                    return "中国联通"
                } else if (iNumStr == "46003") {
                    return "中国电信"
                }
            }
            return "位置运营商"
        }

        //根据掩码长度算子网掩码地址
        fun calcMaskByPrefixLength(length: Short): String {
            // Shifting all ones left by 32 minus the prefix length keeps exactly that many leading
            // one bits. For example, prefix 24 gives 0xFFFFFF00.
            val mask = -1 shl 32 - length
            val maskParts = IntArray(4)
            //高位字节在前
            for (i in maskParts.indices) {
                maskParts[maskParts.size - 1 - i] = mask shr i * 8 and 0xFF
            }

            var result = "" + maskParts[0]
            for (i in 1 until maskParts.size) {
                result = result + "." + maskParts[i]
            }
            return result
        }

        //根据掩码和ip计算子网地址
        fun calcSubnetAddress(ip: String, mask: String): String {
            var result = ""
            try {
                // Both arguments are numeric literals produced by getMobileNetInfo, so InetAddress
                // parses them without a DNS query.
                val ipAddress = InetAddress.getByName(ip)
                val maskAddress = InetAddress.getByName(mask)
                val ipAddressInByte = ipAddress.address
                val maskInByte = maskAddress.address

                val resultByte = IntArray(ipAddressInByte.size)
                for (index in resultByte.indices) {
                    resultByte[index] = ipAddressInByte[index].toInt() and maskInByte[index].toInt() and 0xFF
                }

                result = resultByte[0].toString()
                for (i in 1 until resultByte.size) {
                    result += "." + resultByte[i]
                }
            } catch (e: UnknownHostException) {
                e.printStackTrace()
            }

            return result
        }

        //int型ip转化为点分十进制字符串
        private fun intToIp(ipInt: Int): String {
            val sb = StringBuilder()
            sb.append(ipInt and 0xFF).append(".")
            sb.append(ipInt shr 8 and 0xFF).append(".")
            sb.append(ipInt shr 16 and 0xFF).append(".")
            sb.append(ipInt shr 24 and 0xFF)
            return sb.toString()
        }

        fun Ping(pingInfo: PingInfo, call: () -> Unit) {
            Observable.create<Int> {
                try {
                    // Runs the system ping with three echo requests and a 10-second deadline.
                    // pingInfo.url is appended as-is to the command line.
                    val p = Runtime.getRuntime().exec("ping -c 3 -w 10 " + pingInfo.url)
                    // status is the ping process exit code, and it is written to pingInfo.status.
                    // Stdout is read only after the process has exited.
                    val status = p.waitFor()
                    val reader = BufferedReader(InputStreamReader(p.inputStream))
                    val buffer = StringBuffer()
                    var line: String?
                    do {
                        line = reader.readLine()
                        if (line != null)
                            buffer.append(line + "\n")
                    } while (line != null)
                    reader.close()
                    p.destroy()
                    val info = buffer.toString()
                    pingInfo.status = status
                    pingInfo.info = info
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                // No onNext is ever emitted. The caller learns of completion only through call(),
                // which runs on the main thread after pingInfo has been updated.
                it.onComplete()
            }.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Int> {
                        override fun onNext(t: Int) {
                        }

                        override fun onComplete() {
                            call()
                        }

                        override fun onSubscribe(d: Disposable) {
                            // Registering the subscription lets endTesting cancel it. Once
                            // disposed, the callback never runs.
                            disposableList.add(d)
                        }

                        override fun onError(e: Throwable) {
                        }
                    })
        }

        fun Ping1(pingInfo: PingInfo, call: () -> Unit) {
            Observable.create<Int> {
                try {
                    // Same flow as Ping but with a single echo request, so it finishes sooner and
                    // its info holds one reply.
                    val p = Runtime.getRuntime().exec("ping -c 1 -w 10 " + pingInfo.url)
                    val status = p.waitFor()
                    val reader = BufferedReader(InputStreamReader(p.inputStream))
                    val buffer = StringBuffer()
                    var line: String?
                    do {
                        line = reader.readLine()
                        if (line != null)
                            buffer.append(line + "\n")
                    } while (line != null)
                    reader.close()
                    p.destroy()
                    val info = buffer.toString()
                    pingInfo.status = status
                    pingInfo.info = info
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                it.onComplete()
            }.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Int> {
                        override fun onNext(t: Int) {
                        }

                        override fun onComplete() {
                            call()
                        }

                        override fun onSubscribe(d: Disposable) {
                            disposableList.add(d)
                        }

                        override fun onError(e: Throwable) {
                        }
                    })
        }

        fun checkPing(pingList: ArrayList<PingInfo>, call: () -> Unit) {
            // count is changed only inside the callbacks, which all run on the main thread, so the
            // increments do not race.
            var count = 0
            pingList.forEach {
                NetUtil.Ping(it) {
                    count++
                    if (count == pingList.size) {
                        call()
                    }
                }
            }
        }

        fun checkPort(url: String?, port: String?, call: (state: Int) -> Unit) {
            Observable.create<Int> {

                try {
                    val s = Socket()
                    // A null or empty url or port becomes "0" through doStringFilter. The connect
                    // attempt times out after 10000 ms.
                    s.connect(InetSocketAddress(doStringFilter(url), Integer.parseInt(doStringFilter(port))), 10000)
                    // 1 means the connection succeeded.
                    it.onNext(1)
                    s.close()
                } catch (e: Exception) {
                    // 2 covers every failure: refused, timed out, unknown host, or a port string
                    // that is not a number.
                    it.onNext(2)
                }

                it.onComplete()
            }.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Int> {

                        override fun onSubscribe(d: Disposable) {
                            disposableList.add(d)
                        }

                        override fun onNext(t: Int) {
                            call(t)
                        }

                        override fun onComplete() {
                        }

                        override fun onError(e: Throwable) {
                        }
                    })
        }

        internal fun doStringFilter(string: String?): String {
            // Maps both null and "" to "0", so checkPort always has something to parse. Any other
            // string passes through unchanged.
            return if (string == "" || string == null) "0" else string
        }

        fun getAtsResponseHeaders(url: String?, call: (code: Int, head: String) -> Unit) {
            // respCode is set on the worker thread before onNext. The main-thread callback
            // therefore sees the real code, or -1 if the request failed before the code was read.
            var respCode = -1
            Observable.create<String> {

                try {
                    val head = StringBuilder()
                    val urlCon = URL(url).openConnection() as HttpURLConnection
                    // Reading headerFields triggers the connection. The status line has a null
                    // key, and each value is a list, so entries look like "null:[HTTP/1.1 200 OK]"
                    // or "Content-Type:[text/html]".
                    for ((k, v) in urlCon.headerFields) {
                        head.append("$k:$v\n")
                    }
                    respCode = urlCon.responseCode
                    it.onNext(head.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any failure still emits once, with an empty header string, so the callback
                    // always runs unless the test was disposed.
                    it.onNext("")
                }

                it.onComplete()
            }.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<String> {

                        override fun onSubscribe(d: Disposable) {
                            disposableList.add(d)
                        }

                        override fun onNext(t: String) {
                            call(respCode, t)
                        }

                        override fun onComplete() {
                        }

                        override fun onError(e: Throwable) {
                        }
                    })
        }

        fun getRealmNames(netState: Int?, realmList: ArrayList<RealmNameInfo>, call: () -> Unit) {

            var count = 0
            // Lookups run only when netState is 0, the ping status of a reachable network; any other
            // value clears every entry and calls back at once on the caller's thread.
            if (netState != null && netState == 0) {
                //仅仅改变网络为移动数据时候有效
                for (i in realmList) {
                    //开启线程
                    getRealmName(i.realmName) {
                        // Each lookup writes its result into its own entry before counting. The
                        // entries can finish in any order.
                        i.analyzeInfo = it
                        count++
                        if (count == realmList.size) {
                            call()
                        }
                    }
                }
            } else {
                for (i in realmList) {
                    i.analyzeInfo = ""
                }
                call()
            }

        }

        fun getRealmName(url: String?, call: (name: String) -> Unit) {
            Observable.create<String> {

                try {
                    val starttime = System.currentTimeMillis()
                    val realmInfo = "域名解析:" + InetAddress.getByName(url)
                    val timeInfo = "\n耗时：" + (System.currentTimeMillis() - starttime) + "毫秒"
                    it.onNext(realmInfo + timeInfo)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A failed lookup reports an empty string, which getRealmNames stores as that
                    // entry's analyzeInfo.
                    it.onNext("")
                }

                it.onComplete()
            }.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<String> {

                        override fun onSubscribe(d: Disposable) {
                            disposableList.add(d)
                        }

                        override fun onNext(t: String) {
                            call(t)
                        }

                        override fun onComplete() {
                        }

                        override fun onError(e: Throwable) {
                        }
                    })
        }


        fun fileDownload(fileName: String, url: String?, context: Context, call: (state: Int) -> Unit): BaseDownloadTask {

            // Creates the target directory through FileUtils.checkFolder only when it is missing.
            if (!(File(Environment.getExternalStorageDirectory().toString() + FileUtils.APK_DIR).exists())) {
                FileUtils.checkFolder()
            }
            val path = Environment.getExternalStorageDirectory().toString() + FileUtils.APK_DIR + File.separator + fileName
            LogUtils.e("path:" + path)
            FileDownloader.setup(context)
            // Any file already at the target path is removed before the task is created, so each
            // run starts from zero bytes.
            FileUtils.deleteDirOrFile(path)
            val task = FileDownloader.getImpl().create(url)
                    .setPath(path)
                    .setListener(object : FileDownloadListener() {
                        override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                        }

                        override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                            // Logs the completed fraction. When totalBytes is 0 the float division
                            // gives NaN or Infinity rather than throwing.
                            LogUtils.i("下载进度:" + (soFarBytes.toFloat() / totalBytes))

                        }

                        override fun completed(task: BaseDownloadTask) {
                            // The finished file is deleted before reporting 1, so nothing is kept
                            // on disk after a successful run.
                            FileUtils.deleteDirOrFile(path)
                            call(1)
                        }

                        override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                            // Pausing deletes the partial file but invokes no callback, so the
                            // caller gets neither 1 nor 2.
                            FileUtils.deleteDirOrFile(path)
                        }

                        override fun error(task: BaseDownloadTask, e: Throwable) {
                            FileUtils.deleteDirOrFile(path)
                            // An error removes the partial file and reports 2.
                            call(2)
                        }

                        override fun warn(task: BaseDownloadTask) {
                        }

                    })
            task.start()
            // The task is not added to disposableList. The caller must keep this returned task to
            // pause or stop the download, because endTesting does not touch it.
            return task
        }

        fun endTesting() {
            // Disposes every registered test that is still running, which stops its callback from
            // reaching the caller. Already finished entries are skipped.
            disposableList.forEach {
                if (!it.isDisposed) it.dispose()
            }
            // Clearing afterwards keeps the next run from re-disposing old subscriptions.
            disposableList.clear()
        }

    }
}
