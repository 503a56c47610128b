/*
 * Shows the result of one phone network check as a vertical list of title and text entries. The
 * check can be network status, DNS, app service or file upload and download. Each companion
 * starter puts a type code and one Serializable result object into the intent extras. onCreate
 * binds a RecyclerView to detectDetailList, then initData reads the type and calls one parsing
 * method. That method sets the header texts, appends entries to the shared list and notifies the
 * adapter.
 */
package com.quatenex.networkchecker.activity.phone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.activity.BaseActivity
import com.quatenex.networkchecker.adapter.phone.PhoneDetectDetailAdapter
import com.quatenex.networkchecker.common.UrlConstants
import com.quatenex.networkchecker.entity.AppServiceInfo
import com.quatenex.networkchecker.entity.CheckDnsInfo
import com.quatenex.networkchecker.entity.CheckFileInfo
import com.quatenex.networkchecker.entity.DetectDetailEntity
import com.quatenex.networkchecker.entity.NetInfo
import kotlinx.android.synthetic.main.activity_phone_detect_detail.*

class PhoneDetectDetailActivity : BaseActivity() {

    // The adapter gets this same list instance in initView, so entries appended later appear after
    // notifyDataSetChanged. Assigning a new list here would leave the adapter showing the old one.
    var detectDetailList: ArrayList<DetectDetailEntity> = ArrayList()

    var phoneDetectDetailAdapter: PhoneDetectDetailAdapter? = null

    // The code also uses 2 for app service and 3 for file upload and download; any other value
    // adds no entries.
    var type = 0 //判断启动类型 0:网络状态 1:DNS

    var checkDnsInfo: CheckDnsInfo? = null

    var netInfo: NetInfo? = null

    var appServiceInfo: AppServiceInfo? = null

    var checkFileInfo: CheckFileInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_detect_detail)

        // initView must run before initData, because the parsing methods call notifyDataSetChanged
        // on the adapter that initView creates.
        initView()
        initListener()
        initData()
    }

    private fun initView() {
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = manager
        phoneDetectDetailAdapter = PhoneDetectDetailAdapter(this, detectDetailList)
        recyclerView.adapter = phoneDetectDetailAdapter
    }

    private fun initListener() {
        iv_back.setOnClickListener { finish() }
    }

    private fun initData() {
        val extras = intent.extras
        // With no extras at all, no parsing runs and the list stays empty.
        extras?.run {
            type = getInt("type", 0)
            when (type) {
                0 -> {
                    //网络状态
                    parsingNetStatus(this)
                }
                1 -> {
                    parsingDns(this)
                }
                2 -> {
                    parsingAppService(this)
                }
                3 -> {
                    parsingFileUploadAndDownload(this)
                }
            }
        }
    }

    private fun parsingDns(extras: Bundle) {
        tv_title.text = resources.getString(R.string.router_dns)
        tv_title1.text = resources.getString(R.string.router_dns)
        tv_subtitle.text = resources.getString(R.string.router_dns_tip)

        checkDnsInfo = extras.getSerializable("checkDnsInfo") as CheckDnsInfo?

        checkDnsInfo?.run {
            val size = pingList.size
            // Only the first ping result is titled as the gateway ping; every later one is titled
            // as a DHCP address ping. For example, three results give one gateway entry and two
            // DHCP entries.
            for (i in 0 until size) {
                val detail = pingList[i].info + "\n"
                val title = if (i == 0) {
                    "网关Ping"
                } else {
                    "DHCP地址Ping"
                }
                detectDetailList.add(DetectDetailEntity(title, detail))
            }
        }
        // All domain results are joined into this builder and shown as a single entry, not one
        // entry per domain.
        val realmBuilder: StringBuilder = StringBuilder()

        checkDnsInfo?.run {
            for (info in realmList) {
                //解析结果为空时显示失败
                if (TextUtils.isEmpty(info.analyzeInfo)) {
                    // The lookup uses the domain name as the key. A non-empty value replaces the
                    // real domain name in the failure text; otherwise the real name is shown.
                    if (UrlConstants.hideDnsArray[info.realmName].isNullOrEmpty()) {
                        realmBuilder.append("域名解析:" + info.realmName).append("\n失败")
                    } else {
                        //隐藏内置 dns 解析显示
                        realmBuilder.append("域名解析:" + UrlConstants.hideDnsArray[info.realmName]).append("\n失败")
                    }


                } else if (!UrlConstants.hideDnsArray[info.realmName].isNullOrEmpty()) {

                    realmBuilder.append(info.analyzeInfo?.replace(info.realmName ?: "",UrlConstants.hideDnsArray[info.realmName].toString()))

                } else {
                    realmBuilder.append(info.analyzeInfo)
                }

                // Two newlines after each domain leave a blank line between domains in the joined
                // text.
                realmBuilder.append("\n")
                realmBuilder.append("\n")
            }
        }
        // This entry is added even when checkDnsInfo is null or realmList is empty; its text is
        // then empty.
        detectDetailList.add(DetectDetailEntity("域名解析", realmBuilder.toString()))

        phoneDetectDetailAdapter?.notifyDataSetChanged()
    }

    private fun parsingNetStatus(extras: Bundle) {
        tv_title.text = resources.getString(R.string.network_status)
        tv_title1.text = resources.getString(R.string.network_status)
        tv_subtitle.text = resources.getString(R.string.network_status_tip)
        // The whole entry text comes from NetInfo's toString, so changing that method changes what
        // this screen shows.
        netInfo = extras.getSerializable("netInfo") as NetInfo?
        detectDetailList.add(DetectDetailEntity("网络信息", netInfo.toString()))
        phoneDetectDetailAdapter?.notifyDataSetChanged()
    }


    private fun parsingAppService(extras: Bundle) {
        tv_title.text = resources.getString(R.string.app_services)
        tv_title1.text = resources.getString(R.string.app_services)
        tv_subtitle.text = resources.getString(R.string.app_services_tip)

        appServiceInfo = extras.getSerializable("appServiceInfo") as AppServiceInfo?


        val builder = StringBuilder()

        val portStatus = appServiceInfo?.portStatus

        // The first line holds the address and port, and the second line holds the status. Only a
        // portStatus of exactly 1 shows as normal; any other value, including null, shows the
        // abnormal text.
        builder.append("${appServiceInfo?.portUrl}:${appServiceInfo?.port}").append("\n")
            .append(if (portStatus == 1) "正常" else "异常")

        detectDetailList.add(DetectDetailEntity("通信服务", builder.toString()))


        // A missing ATS result still produces an entry, with empty text.
        val atsInfo = appServiceInfo?.atsInfo ?: ""
        detectDetailList.add(DetectDetailEntity("ats服务", atsInfo))

        phoneDetectDetailAdapter?.notifyDataSetChanged()
    }

    private fun parsingFileUploadAndDownload(extras: Bundle) {
        tv_title.text = resources.getString(R.string.file_upload_download)
        tv_title1.text = resources.getString(R.string.file_upload_download)
        tv_subtitle.text = resources.getString(R.string.file_upload_download_tip)

        checkFileInfo = extras.getSerializable("checkFileInfo") as CheckFileInfo?

        val uploadUrl = checkFileInfo?.uploadUrl ?: ""
        // Missing URLs become empty strings, so both address entries are always added.
        detectDetailList.add(DetectDetailEntity("文件上传地址", uploadUrl))

        val downloadUrl = checkFileInfo?.downloadUrl ?: ""
        detectDetailList.add(DetectDetailEntity("文件下载地址", downloadUrl))


        val speedBuilder = StringBuilder()
        checkFileInfo?.run {
            // Each speed value goes on its own line, so two recorded speeds give two lines.
            for (s in speed) {

                speedBuilder.append("下载速度:$s")
                speedBuilder.append("\n")
            }

        }

        // This entry is added even when there are no speed values; its text is then empty.
        detectDetailList.add(DetectDetailEntity("文件下载速度", speedBuilder.toString()))

        phoneDetectDetailAdapter?.notifyDataSetChanged()
    }

    companion object {
        /**
         * Each starter writes a type code and a bundle key, and the parsing method chosen by that
         * code reads the same key. A code and its key must be changed together. Here that is type
         * 0 with "netInfo".
         */
        fun startActivityNetStatus(packageContext: Context, netInfo: NetInfo) {
            val bundle = Bundle()
            bundle.putInt("type", 0)
            bundle.putSerializable("netInfo", netInfo)
            val intent = Intent(packageContext, PhoneDetectDetailActivity::class.java)
            intent.putExtras(bundle)
            packageContext.startActivity(intent)

        }

        fun startActivityDNS(packageContext: Context, checkDnsInfo: CheckDnsInfo) {
            val bundle = Bundle()
            bundle.putInt("type", 1)
            bundle.putSerializable("checkDnsInfo", checkDnsInfo)
            val intent = Intent(packageContext, PhoneDetectDetailActivity::class.java)
            intent.putExtras(bundle)
            packageContext.startActivity(intent)
        }

        fun startActivityAppService(packageContext: Context, appServiceInfo: AppServiceInfo) {
            val bundle = Bundle()
            bundle.putInt("type", 2)
            bundle.putSerializable("appServiceInfo", appServiceInfo)
            val intent = Intent(packageContext, PhoneDetectDetailActivity::class.java)
            intent.putExtras(bundle)
            packageContext.startActivity(intent)
        }

        fun startActivityFileUploadAndDownload(packageContext: Context, checkFileInfo: CheckFileInfo) {
            val bundle = Bundle()
            bundle.putInt("type", 3)
            bundle.putSerializable("checkFileInfo", checkFileInfo)
            val intent = Intent(packageContext, PhoneDetectDetailActivity::class.java)
            intent.putExtras(bundle)
            packageContext.startActivity(intent)
        }
    }
}
