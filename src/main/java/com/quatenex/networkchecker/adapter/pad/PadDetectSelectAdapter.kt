/*
 * Binds a RecyclerView of network check results, one row per DetectStatusEntity in detectList.
 * Each row's title, tip and icon are picked by the entity's type, and its status label and color
 * by its status. When isShow is true, the row's SimpleListView is filled through a new
 * PadDetectDetailListAdapter. That adapter's entries are built by the parsing method matching the
 * type, from the entity's content cast to the matching class. Row taps go to the ClickListener
 * given to setClickListener, with the position the row was bound at.
 */
package com.quatenex.networkchecker.adapter.pad

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.common.UrlConstants
import com.quatenex.networkchecker.customview.SimpleListView
import com.quatenex.networkchecker.entity.AppServiceInfo
import com.quatenex.networkchecker.entity.CheckDnsInfo
import com.quatenex.networkchecker.entity.CheckFileInfo
import com.quatenex.networkchecker.entity.DetectDetailEntity
import com.quatenex.networkchecker.entity.DetectStatusEntity
import com.quatenex.networkchecker.entity.NetInfo
import com.quatenex.networkchecker.entity.PingInfo
import com.quatenex.networkchecker.entity.RealmNameInfo

/**
 * detectList must be set before rows are shown; while it is null getItemCount returns 0 and
 * onBindViewHolder binds nothing.
 */
class PadDetectSelectAdapter(var context: Context) : RecyclerView.Adapter<PadDetectSelectAdapter.ViewHolder>() {
    var detectList: ArrayList<DetectStatusEntity>? = null
    /**
     * Replaced on every bind of an expanded row, so it refers to the detail adapter of whichever
     * expanded row was bound last.
     */
    var padDetectDetailAdapter: PadDetectDetailListAdapter? = null
    /**
     * Null until setClickListener is called; taps before that do nothing.
     */
    private var clickListener: ClickListener? = null

    /**
     * Looks up the row's views once per inflated layout; each id must exist in
     * item_pad_detect_select, since the fields are non-null.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_detect_name: TextView = itemView.findViewById(R.id.tv_detect_name)
        var tv_detect_content: TextView = itemView.findViewById(R.id.tv_detect_content)
        var iv_detect_arrow: ImageView = itemView.findViewById(R.id.iv_detect_arrow)
        var tv_detect_status: TextView = itemView.findViewById(R.id.tv_detect_status)
        var list_view: SimpleListView = itemView.findViewById(R.id.list_view)
        var iv_icon: ImageView = itemView.findViewById(R.id.iv_icon)
    }

    interface ClickListener {
        /**
         * Receives the position captured when the tapped row was last bound.
         */
        fun onClickLook(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the view itself; passing parent
        // still lets the layout's params resolve.
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_pad_detect_select, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        if (detectList != null) return detectList!!.size
        return 0
    }

    /**
     * Holders are recycled, so a type outside 0 to 3 leaves the previous row's title, tip and icon
     * in place. Likewise, a status other than 1 or 2 keeps the earlier status text and color.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        detectList?.let {
            val detectEntity: DetectStatusEntity = it[position]
            // type: 0 network status, 1 router/DNS, 2 app services, 3 file upload/download
            when (detectEntity.type) {
                0 -> {
                    holder.tv_detect_name.text = context.resources.getString(R.string.network_status)
                    holder.tv_detect_content.text = context.resources.getString(R.string.network_status_tip)
                    holder.iv_icon.setImageResource(R.drawable.report_img_network)
                }
                1 -> {
                    holder.tv_detect_name.text = context.resources.getString(R.string.router_dns)
                    holder.tv_detect_content.text = context.resources.getString(R.string.router_dns_tip)
                    holder.iv_icon.setImageResource(R.drawable.report_img_route)
                }
                2 -> {
                    holder.tv_detect_name.text = context.resources.getString(R.string.app_services)
                    holder.tv_detect_content.text = context.resources.getString(R.string.app_services_tip)
                    holder.iv_icon.setImageResource(R.drawable.report_img_network)
                }
                3 -> {
                    holder.tv_detect_name.text = context.resources.getString(R.string.file_upload_download)
                    holder.tv_detect_content.text = context.resources.getString(R.string.file_upload_download_tip)
                    holder.iv_icon.setImageResource(R.drawable.report_img_file)
                }
            }
            // status: 1 normal, 2 abnormal
            when (detectEntity.status) {
                1 -> {
                    holder.tv_detect_status.text = context.resources.getString(R.string.normal)
                    holder.tv_detect_status.setTextColor(ContextCompat.getColor(context, R.color.color_52C41A))
                }
                2 -> {
                    holder.tv_detect_status.text = context.resources.getString(R.string.abnormal)
                    holder.tv_detect_status.setTextColor(ContextCompat.getColor(context, R.color.font_FC3933))
                }
            }
            // Each bind replaces the holder's listener. The lambda reads clickListener when
            // tapped, so a listener set later still takes effect.
            holder.itemView.setOnClickListener {
                if (clickListener != null) {
                    clickListener?.onClickLook(position)
                }
            }
            // Expanded rows show the arrow-up icon and a detail list; collapsed rows hide the list
            // and show the arrow-down icon.
            if (detectEntity.isShow) {
                holder.list_view.visibility = View.VISIBLE
                holder.iv_detect_arrow.setImageResource(R.drawable.icon_arrow_up)
                // A fresh detail adapter is made per bind, so the list view never shows entries
                // left over from another row.
                padDetectDetailAdapter = PadDetectDetailListAdapter(context)
                holder.list_view.adapter = padDetectDetailAdapter
                holder.list_view.isEnabled = false
                // content must be the class matching type. For example, type 1 needs a
                // CheckDnsInfo; a mismatched or null content makes the cast throw.
                when (detectEntity.type) {
                    0 -> padDetectDetailAdapter?.detectDetailList = parsingNetStatus(detectEntity.content as NetInfo)
                    1 -> padDetectDetailAdapter?.detectDetailList = parsingDns(detectEntity.content as CheckDnsInfo)
                    2 -> padDetectDetailAdapter?.detectDetailList = parsingAppService(detectEntity.content as AppServiceInfo)
                    3 -> padDetectDetailAdapter?.detectDetailList = parsingFileUploadAndDownload(detectEntity.content as CheckFileInfo)
                }
                // The list is assigned after the adapter is attached to the view, so the change is
                // announced afterwards.
                padDetectDetailAdapter?.notifyDataSetChanged()
            } else {
                holder.list_view.visibility = View.GONE
                holder.iv_detect_arrow.setImageResource(R.drawable.icon_arrow_down)
            }
        }
    }

    /**
     * Returns one entry per ping, then one final entry holding every realm's resolution text. For
     * example, two pings and three realms give three entries, and the last text has three blocks.
     */
    private fun parsingDns(checkDnsInfo: CheckDnsInfo): ArrayList<DetectDetailEntity> {
        val detectDetailList = ArrayList<DetectDetailEntity>()
        for (position in checkDnsInfo.pingList.indices) {
            val pingInfo: PingInfo = checkDnsInfo.pingList[position]
            // Index 0 gets the first label and every later index the second, so three pings give
            // one first label and two identical second labels.
            val name = if (position == 0) "网关Ping" else "DHCP地址Ping"
            val content = "${pingInfo.info}\n"
            val detectDetailEntity = DetectDetailEntity(name, content)
            detectDetailList.add(detectDetailEntity)
        }
        val contentBuilder = StringBuilder()
        if (checkDnsInfo != null) {
            val realmList: ArrayList<RealmNameInfo> = checkDnsInfo.realmList
            for (realmInfoBean in realmList) {
                // If hideDnsArray has a mapping for the real name, the mapped name is shown. The
                // replace below also swaps every occurrence of the real name inside analyzeInfo.
                // For example, with N mapped to M, "N resolved" becomes "M resolved".
                val shownName = UrlConstants.hideDnsArray[realmInfoBean.realmName] ?: realmInfoBean.realmName
                // isEmpty is true for both null and "", and either case produces the failure text
                // built from the shown name.
                if (TextUtils.isEmpty(realmInfoBean.analyzeInfo)) {
                    contentBuilder.append("域名解析:" + shownName + "\n失败")
                } else {
                    contentBuilder.append(realmInfoBean.analyzeInfo.replace(realmInfoBean.realmName, shownName))
                }
                // Two newlines leave a blank line between realm blocks and after the last one. An
                // empty realmList still adds an entry, with empty text.
                contentBuilder.append("\n")
                contentBuilder.append("\n")
            }
        }
        val dnsAnalyzeInfo: String = contentBuilder.toString()
        val dnsAnalyzeEntity = DetectDetailEntity("域名解析", dnsAnalyzeInfo)
        detectDetailList.add(dnsAnalyzeEntity)
        return detectDetailList
    }

    /**
     * The single entry's text is whatever NetInfo.toString produces.
     */
    private fun parsingNetStatus(netInfo: NetInfo): ArrayList<DetectDetailEntity> {
        val detectDetailList = ArrayList<DetectDetailEntity>()
        detectDetailList.add(DetectDetailEntity("网络信息", netInfo.toString()))
        return detectDetailList
    }

    /**
     * Always returns two entries. With a null argument, string templates render the address and
     * port as "null:null". The status word is then the one chosen for any portStatus other than 1,
     * and the ats text is empty.
     */
    private fun parsingAppService(appServiceInfo: AppServiceInfo?): ArrayList<DetectDetailEntity> {
        val detectDetailList = ArrayList<DetectDetailEntity>()
        val port = "${appServiceInfo?.portUrl}:${appServiceInfo?.port}\n${if (appServiceInfo?.portStatus == 1) "正常" else "异常"}"
        detectDetailList.add(DetectDetailEntity("通信服务", port))
        detectDetailList.add(DetectDetailEntity("ats服务", appServiceInfo?.atsInfo ?: ""))
        return detectDetailList
    }

    /**
     * Always returns three entries: upload address, download address and speeds. A null argument
     * gives empty text for all three.
     */
    private fun parsingFileUploadAndDownload(checkFileInfo: CheckFileInfo?): ArrayList<DetectDetailEntity> {
        val detectDetailList = ArrayList<DetectDetailEntity>()

        val uploadAddress: String = checkFileInfo?.uploadUrl ?: ""
        detectDetailList.add(DetectDetailEntity("文件上传地址", uploadAddress))

        val downloadAddress: String = checkFileInfo?.downloadUrl ?: ""
        detectDetailList.add(DetectDetailEntity("文件下载地址", downloadAddress))

        val speedBuilder = StringBuilder()
        val speedList: ArrayList<String>? = checkFileInfo?.speed

        // Each speed becomes a prefixed line ending in a newline; speeds ["1","2"] give two lines
        // and a trailing newline.
        speedList?.let {
            for (speed in it) {
                speedBuilder.append("下载速度:$speed")
                speedBuilder.append("\n")
            }
        }
        val speedString = speedBuilder.toString()
        detectDetailList.add(DetectDetailEntity("文件下载速度", speedString))

        return detectDetailList
    }

    /**
     * Spins a view one full turn about its own center every 1000 ms. The linear interpolator keeps
     * the angular speed constant.
     */
    private fun getRotateAnimation(): RotateAnimation {
        val rotate = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
        val lin = LinearInterpolator()
        rotate.interpolator = lin
        rotate.duration = 1000
        // INFINITE repeats without end and RESTART jumps back to 0° each cycle. With fillAfter
        // false, the view returns to its unrotated state when the animation stops.
        rotate.repeatCount = Animation.INFINITE
        rotate.repeatMode = Animation.RESTART
        rotate.fillAfter = false
        return rotate
    }

    /**
     * Replaces any earlier listener; rows already bound use the new one on their next tap.
     */
    fun setClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }
}
