/*
 * Shows the running list of network checks, one row per DetectEntity: its type picks the title and
 * tip text, and its status picks the icon, the name colour and the error mark. The caller appends
 * a row with addData as each check starts, and later changes that row's status with updateData,
 * which finds the row by type. The isTesting flag chooses between showing the status icon and the
 * look-over link. Tapping that link reports the row's type to the listener set through
 * setClickListener.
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

class PhoneDetectAdapter (var context: Context, var detectList: ArrayList<DetectEntity>): RecyclerView.Adapter<PhoneDetectAdapter.ViewHolder>() {

    /**
     * Optional; while it is null, taps on the look-over link do nothing.
     */
    private var clickListener: ClickListener ?= null
    /**
     * Only onBindViewHolder reads this, so changing it alters rows only once they are rebound, for
     * example after notifyDataSetChanged.
     */
    var isTesting: Boolean = false// 是否在检测中，true时候只显示状态icon


    /**
     * The list is the same ArrayList object the caller passed in, so the caller sees the appended
     * row too. Only the new last position is notified, so existing rows are not rebound.
     */
    fun addData(detectEntity: DetectEntity){
        detectList.add(detectEntity)
        notifyItemInserted(detectList.size-1)
    }

    /**
     * 通过类型更新状态
     */
    fun updateData(detectEntity: DetectEntity){
        // Scans from the end, so with duplicate types the most recently added row is updated. For
        // example, with types [0, 1, 0], an update for type 0 changes index 2 only. Only the
        // status is copied. If no row matches, nothing changes and nothing is notified.
        var i = detectList.size-1
       while (i>=0){
           if (detectList[i].type == detectEntity.type){
               detectList[i].status=detectEntity.status
               notifyItemChanged(i)
               break
           }
           i--
       }
    }


    /**
     * Every row inflates the same layout; viewType is not used.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhoneDetectAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_phone_detect,parent,false))
    }

    override fun getItemCount(): Int {
        return detectList.size
    }

    override fun onBindViewHolder(holder: PhoneDetectAdapter.ViewHolder, position: Int) {
        val detectEntity = detectList[position]
        // type: 0 network, 1 router/DNS, 2 app services, 3 file upload/download
        when(detectEntity.type){
            0 -> {
                holder.tv_detect_name.text = context.resources.getString(R.string.network_status)
                holder.tv_detect_process.text = context.resources.getString(R.string.network_status_tip)
            }
            1 -> {
                holder.tv_detect_name.text = context.resources.getString(R.string.router_dns)
                holder.tv_detect_process.text = context.resources.getString(R.string.router_dns_tip)
            }
            2 -> {
                holder.tv_detect_name.text = context.resources.getString(R.string.app_services)
                holder.tv_detect_process.text = context.resources.getString(R.string.app_services_tip)
            }
            3 -> {
                holder.tv_detect_name.text = context.resources.getString(R.string.file_upload_download)
                holder.tv_detect_process.text = context.resources.getString(R.string.file_upload_download_tip)
            }
        }
        // Resets the colour, the animation and the error icon before applying the status, because
        // holders are recycled. Without this, a red name or a spinning loader from an earlier row
        // would carry over.
        holder.tv_detect_name.setTextColor(ContextCompat.getColor(context,R.color.font_000000))
        holder.iv_detect_process.clearAnimation()
        holder.iv_error.visibility = View.GONE
        // status: 0 loading, 1 normal, 2 abnormal, 3 warning
        when(detectEntity.status){
            0 -> {
                holder.iv_detect_process.setImageResource(R.drawable.img_status_load)
                // Each bind starts a new endless rotation; the clearAnimation call above stops any
                // rotation left from a previous bind.
                holder.iv_detect_process.startAnimation(getRotateAnimation())
            }
            1 ->{
                holder.iv_detect_process.setImageResource(R.drawable.img_status_normal)
            }
            2 -> {
                holder.iv_detect_process.setImageResource(R.drawable.img_status_abnormal)
                holder.tv_detect_name.setTextColor(ContextCompat.getColor(context,R.color.font_FC3933))
                holder.iv_error.visibility = View.VISIBLE
            }
            3 ->{
                holder.iv_detect_process.setImageResource(R.drawable.img_prompt_warning)
            }
        }
        // While testing, the status icon shows and the look-over link is hidden. Afterwards, every
        // status except warning (3) swaps the icon for the link; a warning row keeps its icon.
        if (isTesting == true || detectEntity.status == 3){
            holder.iv_detect_process.visibility=View.VISIBLE
            holder.tv_look_over.visibility=View.GONE
        } else{
            if (detectEntity.status!=3) {
                holder.iv_detect_process.visibility = View.GONE
                holder.tv_look_over.visibility = View.VISIBLE
            }
        }
        // Reads the listener when the link is tapped, not when the row is bound, so a listener set
        // after binding still receives clicks. It passes the row's type, not its position.
        holder.tv_look_over.setOnClickListener {
            if (clickListener != null){
                clickListener?.onClickLook(detectEntity.type)
            }
        }

    }

    /**
     * Spins one full turn per second around the view's centre and repeats until clearAnimation is
     * called.
     */
    private fun getRotateAnimation(): RotateAnimation = RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f).apply {
        interpolator = LinearInterpolator()
        duration = 1000
        repeatCount = RotateAnimation.INFINITE
        repeatMode = RotateAnimation.RESTART
        fillAfter = false
    }

    /**
     * Looks up the row's views once per holder, so binding reuses them.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var tv_detect_name: TextView = itemView.findViewById(R.id.tv_detect_name)
        var tv_detect_process: TextView = itemView.findViewById(R.id.tv_detect_process)
        var tv_look_over: TextView = itemView.findViewById(R.id.tv_look_over)
        var iv_detect_process: ImageView = itemView.findViewById(R.id.iv_detect_process)
        var iv_error: ImageView = itemView.findViewById(R.id.iv_error)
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
