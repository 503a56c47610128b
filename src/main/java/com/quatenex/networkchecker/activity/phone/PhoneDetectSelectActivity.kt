/*
 * Shows a vertical list of detection results supplied by the launching screen, and opens the
 * matching detail screen when an item's look action fires. startActivity packs four optional
 * result objects and the list into the Intent extras. onCreate builds the RecyclerView and adapter
 * first, then initData reads the extras back into the fields and passes the list to the adapter.
 * That order matters because initData reaches the adapter through safe calls, so reversing it
 * would leave the list empty on screen. The click handler reads the fields when the click happens,
 * not when it is registered.
 */
package com.quatenex.networkchecker.activity.phone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.activity.BaseActivity
import com.quatenex.networkchecker.adapter.phone.PhoneDetectSelectAdapter
import com.quatenex.networkchecker.entity.AppServiceInfo
import com.quatenex.networkchecker.entity.CheckDnsInfo
import com.quatenex.networkchecker.entity.CheckFileInfo
import com.quatenex.networkchecker.entity.DetectEntity
import com.quatenex.networkchecker.entity.NetInfo
import kotlinx.android.synthetic.main.activity_phone_detect_select.*

class PhoneDetectSelectActivity:BaseActivity() {

    // Null until iniView creates it, which is why every later use goes through a safe call.
    var phoneDetectSelectAdapter:PhoneDetectSelectAdapter?= null
    //检测列表
    var detectList:ArrayList<DetectEntity> = arrayListOf()

    // Null when the extras lack this key or carry null, and the matching list click then does
    // nothing.
    var checkDnsInfo:CheckDnsInfo?= null
    var netInfo:NetInfo?= null
    var appServiceInfo:AppServiceInfo?= null
    var checkFileInfo:CheckFileInfo?= null


    companion object {

        /**
         * The four result objects travel as Serializable extras and the list as a parcelable list.
         */
        fun  startActivity(
            packageContext: Context,
            netInfo: NetInfo?,
            checkDnsInfo: CheckDnsInfo?,
            appServiceInfo: AppServiceInfo?,
            checkFileInfo: CheckFileInfo?,
            detectList: ArrayList<DetectEntity>
        ) {
            val bundle = Bundle()
            // A null argument passes through and is read back as null. Keys must match those read
            // in initData.
            bundle.putSerializable("netInfo", netInfo)
            bundle.putSerializable("checkDnsInfo", checkDnsInfo)
            bundle.putSerializable("appServiceInfo", appServiceInfo)
            bundle.putSerializable("checkFileInfo", checkFileInfo)
            bundle.putParcelableArrayList("detectList", detectList)
            val intent = Intent(packageContext, PhoneDetectSelectActivity::class.java)
            intent.putExtras(bundle)
            packageContext.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_detect_select)
        iniView()
        initData()
    }

    private fun iniView() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager
        phoneDetectSelectAdapter= PhoneDetectSelectAdapter(this)
        recyclerView.adapter = phoneDetectSelectAdapter

        // Closes this screen and returns to whatever launched it.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        phoneDetectSelectAdapter?.setClickListener(object :PhoneDetectSelectAdapter.ClickListener{
            override fun onClickLook(type: Int) {
                // 0 is network status, 1 is DNS, 2 is app service and 3 is file upload and
                // download. Any other type, or a null field for the chosen type, is ignored. For
                // example, type 1 with checkDnsInfo null opens nothing.
                when (type) {
                    0 -> {
                        if (netInfo != null) {
                            // The !! is needed because netInfo is a mutable var, so the null check
                            // above does not smart-cast it.
                            PhoneDetectDetailActivity.startActivityNetStatus(this@PhoneDetectSelectActivity, netInfo!!)
                        }
                    }
                    1 -> {
                        if (checkDnsInfo != null) {
                            PhoneDetectDetailActivity.startActivityDNS(this@PhoneDetectSelectActivity, checkDnsInfo!!)
                        }
                    }
                    2 -> {
                        if (appServiceInfo != null) {
                            PhoneDetectDetailActivity.startActivityAppService(this@PhoneDetectSelectActivity, appServiceInfo!!)
                        }
                    }
                    3 -> {
                        if (checkFileInfo != null) {
                            PhoneDetectDetailActivity.startActivityFileUploadAndDownload(this@PhoneDetectSelectActivity, checkFileInfo!!)
                        }
                    }
                }
            }

        })
    }

    private fun  initData(){
        val bundle = intent.extras
        // Without extras, every field stays null and the adapter never receives a list.
        if (bundle != null) {
            this.checkDnsInfo = bundle.getSerializable("checkDnsInfo") as CheckDnsInfo?
            this.netInfo = bundle.getSerializable("netInfo") as NetInfo?
            this.appServiceInfo = bundle.getSerializable("appServiceInfo") as AppServiceInfo?
            this.checkFileInfo = bundle.getSerializable("checkFileInfo") as CheckFileInfo?
            detectList = bundle.getParcelableArrayList<DetectEntity>("detectList")!!
            phoneDetectSelectAdapter?.setDetectList(this.detectList)
            // The adapter was attached in iniView before any data existed, so it must be told to
            // redraw.
            phoneDetectSelectAdapter?.notifyDataSetChanged()
        }
    }

}
