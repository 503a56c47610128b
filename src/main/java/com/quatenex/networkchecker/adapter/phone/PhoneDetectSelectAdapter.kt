/*
 * Lists the check results so one can be picked for detail. Each row shows the type's title, tip
 * and icon, and the status adds an error mark or a warning icon. Tapping anywhere on a row reports
 * its type to the listener. The list can be null and is swapped with setDetectList, which does not
 * notify the adapter. A caller must notify it afterwards for the rows to redraw.
 */
package com.quatenex.networkchecker.adapter.phone

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.entity.DetectEntity

import java.util.ArrayList

class PhoneDetectSelectAdapter(var context: Context):RecyclerView.Adapter<PhoneDetectSelectAdapter.ViewHolder>() {

    private var clickListener:ClickListener?=null
    /**
     * Null is treated as an empty list: the item count is zero and binding returns early.
     */
    private var detectList: ArrayList<DetectEntity>? =null

    var isTesting: Boolean = false// 是否在检测中，true时候只显示状态icon


    fun getDetectList():ArrayList<DetectEntity>? = detectList

    /**
     * Replaces only the reference and makes no notify call, so the RecyclerView keeps showing old
     * rows until the caller notifies it.
     */
    fun setDetectList(detectList: ArrayList<DetectEntity>?){
        this.detectList=detectList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_phone_detect_select,parent,false))
    }

    override fun getItemCount(): Int {
        return if (detectList != null) detectList!!.size else 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (detectList == null){
            return
        }
        val detectEntity = detectList!![position]
        // type: 0 network, 1 router/DNS, 2 app services, 3 file upload/download
        when(detectEntity.type){
           0 -> {
               holder.tv_detect_name.text = context.resources.getString(R.string.network_status)
               holder.tv_detect_process.text = context.resources.getString(R.string.network_status_tip)
               holder.iv_icon.setImageResource(R.drawable.report_img_network)
            }
            1 -> {
                holder.tv_detect_name.text = context.resources.getString(R.string.router_dns)
                holder.tv_detect_process.text = context.resources.getString(R.string.router_dns_tip)
                holder.iv_icon.setImageResource(R.drawable.report_img_route)
            }
           2 -> {
               holder.tv_detect_name.text = context.resources.getString(R.string.app_services)
               holder.tv_detect_process.text = context.resources.getString(R.string.app_services_tip)
               holder.iv_icon.setImageResource(R.drawable.report_img_network)
            }
           3 -> {
               holder.tv_detect_name.text = context.resources.getString(R.string.file_upload_download)
               holder.tv_detect_process.text = context.resources.getString(R.string.file_upload_download_tip)
               holder.iv_icon.setImageResource(R.drawable.report_img_file)
            }
        }
        // Resets the name colour and hides the error icon before the status switch, so a recycled
        // row does not keep an earlier row's abnormal styling.
        holder.tv_detect_name.setTextColor(ContextCompat.getColor(context,R.color.font_000000))
        holder.iv_error.visibility = View.GONE

        // The arrow is the default trailing icon. Status 2 keeps it but turns the name red and
        // shows the error icon. Status 3 replaces the arrow with the warning icon. Any other
        // status keeps the plain arrow.
        holder.iv_detect_process.setImageResource(R.drawable.icon_list_arrow)
        // status: 2 abnormal, 3 warning
        when(detectEntity.status){
            2 -> {
                holder.tv_detect_name.setTextColor(ContextCompat.getColor(context,R.color.font_FC3933))
                holder.iv_error.visibility = View.VISIBLE
            }
            3 ->{
                holder.iv_detect_process.setImageResource(R.drawable.img_prompt_warning)
            }
        }
            // The whole row is clickable. The listener is read at tap time and receives the row's
            // type, not its position.
            holder.itemView.setOnClickListener {
                if (clickListener != null){
                    clickListener?.onClickLook(detectEntity.type)
                }
            }

    }

    private fun getRotateAnimation(): RotateAnimation = RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f).apply {
        interpolator = LinearInterpolator()
        duration = 1000
        repeatCount = RotateAnimation.INFINITE
        repeatMode = RotateAnimation.RESTART
        fillAfter = false
    }

    /**
     * Looks up the row's views once per holder.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var tv_detect_name: TextView = itemView.findViewById(R.id.tv_detect_name)
        var tv_detect_process: TextView = itemView.findViewById(R.id.tv_detect_process)

        var iv_detect_process: ImageView = itemView.findViewById(R.id.iv_detect_process)
        var iv_error: ImageView = itemView.findViewById(R.id.iv_error)
        var iv_icon: ImageView = itemView.findViewById(R.id.iv_icon)

    }

    /**
     * Keeps a single listener; a later call replaces the earlier one.
     */
    fun setClickListener(clickListener: ClickListener){
        this.clickListener = clickListener
    }

    interface ClickListener{
        fun onClickLook(type:Int)
    }


}
