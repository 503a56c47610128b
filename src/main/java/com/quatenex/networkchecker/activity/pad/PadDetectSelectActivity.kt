/*
 * Shows detection results as a vertical list of rows, with a floating header (rl_bg) above the
 * list that mirrors the row at mCurrentPosition. initData reads the results and per-category info
 * objects from the launching Intent, keeps only entries with status 1 or 2 as DetectStatusEntity
 * rows, and gives them to the adapter. Scroll callbacks and row clicks keep mCurrentPosition
 * tracking the first visible row and shift the header as the next row reaches it.
 * updateSuspensionBar then redraws the header's title, tip, icon, status colour and arrow, and
 * expanding a row scrolls it to the top.
 */
package com.quatenex.networkchecker.activity.pad

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.activity.BaseActivity
import com.quatenex.networkchecker.adapter.pad.PadDetectSelectAdapter
import com.quatenex.networkchecker.entity.AppServiceInfo
import com.quatenex.networkchecker.entity.CheckDnsInfo
import com.quatenex.networkchecker.entity.CheckFileInfo
import com.quatenex.networkchecker.entity.DetectEntity
import com.quatenex.networkchecker.entity.DetectStatusEntity
import com.quatenex.networkchecker.entity.NetInfo

import kotlinx.android.synthetic.main.activity_pad_detect_select.*

class PadDetectSelectActivity : BaseActivity() {
    // Raw entries from the Intent; initData replaces this list and filters it into
    // detectStatusList.
    var detectList: ArrayList<DetectEntity> = arrayListOf()
    // Filtered rows shown by the adapter; isShow on each row marks it expanded and is toggled both
    // here and from the header.
    var detectStatusList: ArrayList<DetectStatusEntity> = arrayListOf()
    var padDetectSelectAdapter: PadDetectSelectAdapter ?=null
    var netInfo: NetInfo? = null
    var checkFileInfo: CheckFileInfo? = null
    var checkDnsInfo: CheckDnsInfo? = null
    var appServiceInfo: AppServiceInfo? = null
    // Category the screen opened on; initData expands rows of this type and also uses the value as
    // a list position to scroll to.
    var type:Int? = null
    val linearLayoutManager = LinearLayoutManager(this)
    // Index into detectStatusList of the row the floating header describes.
    private var mCurrentPosition = 0
    // Height of rl_bg, read only when the scroll state changes, so it stays 0 until the first
    // scroll gesture.
    private var mSuspensionHeight = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pad_detect_select)
        // iniView must run first because initData uses the adapter and header views it wires up.
        iniView()
        initData()
    }

    private fun iniView(){
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        padDetectSelectAdapter = PadDetectSelectAdapter(this)
        recyclerView.adapter = padDetectSelectAdapter

        iv_back.setOnClickListener {
            finish()
        }
        tv_back.setOnClickListener {
            finish()
        }
        padDetectSelectAdapter?.setClickListener(object : PadDetectSelectAdapter.ClickListener {
            override fun onClickLook(position: Int) {
                detectStatusList[position].isShow = !detectStatusList[position].isShow
                padDetectSelectAdapter?.notifyDataSetChanged()
                // Only an expanding row is scrolled to the top; refreshData then moves the header
                // to match the new first visible row.
                if(detectStatusList[position].isShow)
                {
                    smoothMoveToPosition(position)
                    refreshData()
                }
                // Runs after refreshData so the header reflects any change to mCurrentPosition.
                updateSuspensionBar()
            }
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                mSuspensionHeight = rl_bg.height
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                refreshData()
            }
        })
    }

    // Pushes the floating header up as the next item reaches it, and refreshes it when the first visible item changes
    private fun refreshData() {
        // The row after the header's row; it is null when that row is not laid out, and then the
        // header offset is left unchanged.
        val view = linearLayoutManager.findViewByPosition(mCurrentPosition + 1)
        if(view!=null)
        {
            // Example: header height 120 and next row top 80 gives y = -40, so the header slides
            // up 40px as if pushed; a top of 150 resets y to 0.
            if (view.top <= mSuspensionHeight) {
               rl_bg.y = -(mSuspensionHeight - view.top).toFloat()
            }else{
                rl_bg.y = 0F
            }
        }
        // A new first visible row resets the header offset and redraws its contents for that row.
        if (mCurrentPosition != linearLayoutManager.findFirstVisibleItemPosition()) {
            mCurrentPosition = linearLayoutManager.findFirstVisibleItemPosition()
            rl_bg.y = 0F
            updateSuspensionBar()
        }
    }
    // mCurrentPosition is set before scrolling so the header reads the target row even before any
    // scroll callback arrives.
    fun smoothMoveToPosition(position: Int){
        mCurrentPosition = position
        recyclerView.scrollToPosition(position)
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // An offset of 0 puts the row's top flush with the top of the list, under the header.
        layoutManager.scrollToPositionWithOffset(position,0)
    }

    private fun updateSuspensionBar() {
        // Types 0 to 3 choose the title, tip and icon; any other type leaves the header's previous
        // texts in place.
        val visualType = detectStatusList[mCurrentPosition].type
        when(visualType)
        {
            0 -> {
                tv_detect_name.text = resources.getString(R.string.network_status)
                tv_detect_content.text = resources.getString(R.string.network_status_tip)
                iv_icon.setImageResource(R.drawable.report_img_network)
            }
            1 -> {
                tv_detect_name.text = resources.getString(R.string.router_dns)
                tv_detect_content.text = resources.getString(R.string.router_dns_tip)
                iv_icon.setImageResource(R.drawable.report_img_route)
            }
            2 -> {
                tv_detect_name.text = resources.getString(R.string.app_services)
                tv_detect_content.text = resources.getString(R.string.app_services_tip)
                iv_icon.setImageResource(R.drawable.report_img_network)
            }
            3 ->{
                tv_detect_name.text = resources.getString(R.string.file_upload_download)
                tv_detect_content.text = resources.getString(R.string.file_upload_download_tip)
                iv_icon.setImageResource(R.drawable.report_img_file)
            }
            else -> {
            }

        }

        // Status 1 shows normal in green and 2 shows abnormal in red, the only two statuses
        // initData keeps.
        val status = detectStatusList[mCurrentPosition].status
        when(status){
            1 -> {
                tv_detect_status.text = resources.getString(R.string.normal)
                tv_detect_status.setTextColor(ContextCompat.getColor(this,R.color.color_52C41A))
            }
            2 -> {
                tv_detect_status.text = resources.getString(R.string.abnormal)
                tv_detect_status.setTextColor(ContextCompat.getColor(this,R.color.font_FC3933))
            }
        }

        // The listener is set again on each call but reads mCurrentPosition when clicked, so it
        // always toggles the row the header shows at that moment.
        rl_bg.setOnClickListener {
            detectStatusList[mCurrentPosition].isShow = !detectStatusList[mCurrentPosition].isShow
            padDetectSelectAdapter?.notifyDataSetChanged()
            if(detectStatusList[mCurrentPosition].isShow)
            {
                iv_detect_arrow.setImageResource(R.drawable.icon_arrow_up)
                smoothMoveToPosition(mCurrentPosition)
            }
            else{
                iv_detect_arrow.setImageResource(R.drawable.icon_arrow_down)

            }
        }
        // The arrow points up for an expanded row and down for a collapsed one, matching isShow.
        if(detectStatusList[mCurrentPosition].isShow) {
            iv_detect_arrow.setImageResource(R.drawable.icon_arrow_up)
        }
        else{
            iv_detect_arrow.setImageResource(R.drawable.icon_arrow_down)
        }
    }
    private fun initData() {
        // Without extras nothing is built and the header is never filled in.
        intent.extras?.let {
            checkDnsInfo = it.getSerializable("checkDnsInfo") as CheckDnsInfo?
            netInfo = it.getSerializable("netInfo") as NetInfo?
            appServiceInfo = it.getSerializable("appServiceInfo") as AppServiceInfo?
            checkFileInfo = it.getSerializable("checkFileInfo") as CheckFileInfo?
            type = it.getInt("type")
            // The !! throws if the Intent carries no list under this key.
            detectList = it.getParcelableArrayList<DetectEntity>("detectList")!!
            for (i in 0 until detectList.size) {
                // Only finished results with status 1 or 2 become rows, so row indexes can differ
                // from indexes in detectList.
                if(detectList[i].status == 1 || detectList[i].status == 2) {
                    val detectStatusEntity = DetectStatusEntity()
                    detectStatusEntity.type = detectList[i].type
                    detectStatusEntity.status = detectList[i].status
                    when (detectStatusEntity.type) {
                        0 -> {
                            detectStatusEntity.setContent(netInfo)
                        }
                        1 -> {
                            detectStatusEntity.setContent(checkDnsInfo)
                        }
                        2 -> {
                            detectStatusEntity.setContent(appServiceInfo)
                        }
                        3 -> {
                            detectStatusEntity.setContent(checkFileInfo)
                        }
                        else -> {
                        }
                    }

                    // Rows whose category equals the launching type start expanded.
                    detectStatusEntity.isShow = detectList[i].type == type
                    detectStatusList.add(detectStatusEntity)
                }
            }
            padDetectSelectAdapter?.detectList = detectStatusList
            padDetectSelectAdapter?.notifyDataSetChanged()
            // The type value is used directly as the row index; with type 0 no scroll is made
            // since row 0 is already at the top, while type 2 scrolls to row 2.
            if(type!! > 0) {
                smoothMoveToPosition(type!!)

            }
            // Reads detectStatusList[mCurrentPosition], so it needs at least that many rows.
            updateSuspensionBar()
        }
    }

    companion object {
        /**
         * Packs the same keys that initData reads back, then starts this screen from the given
         * context.
         */
        fun startActivity(packageContext: Context,
                          netInfo: NetInfo?,
                          checkDnsInfo: CheckDnsInfo?,
                          appServiceInfo: AppServiceInfo?,
                          checkFileInfo:CheckFileInfo?,
                          detectList: ArrayList<DetectEntity>, type: Int) {
            val bundle = Bundle()
            bundle.putSerializable("netInfo", netInfo)
            bundle.putSerializable("checkDnsInfo", checkDnsInfo)
            bundle.putSerializable("appServiceInfo", appServiceInfo)
            bundle.putSerializable("checkFileInfo", checkFileInfo)
            // The key names here must match those read in initData.
            bundle.putParcelableArrayList("detectList", detectList)
            bundle.putInt("type", type)

            val intent = Intent(packageContext, PadDetectSelectActivity::class.java)
            intent.putExtras(bundle)
            packageContext.startActivity(intent)
        }
    }
}
