/*
 * Shows a growing list of detection checks in a RecyclerView, one row per DetectEntity, mapping
 * type 0–3 to a name and tip and status 0–3 to an icon and label. The caller appends rows with
 * addData and later reports results with updateData, which rewrites the status of the newest row
 * with the same type and redraws only that row. Rows with status 1 or 2 show a details link, which
 * passes the row's type to the ClickListener registered through setClickListener.
 */
package com.quatenex.networkchecker.adapter.pad

import android.content.Context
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
import com.quatenex.networkchecker.entity.DetectEntity

/**
 * detectList is kept by reference, so the caller's list and this adapter share changes, and edits
 * made outside addData or updateData need their own notify call.
 */
class PadDetectAdapter(var context: Context, var detectList: ArrayList<DetectEntity>) :
    RecyclerView.Adapter<PadDetectAdapter.ViewHolder>() {
    private var clickListener: ClickListener? = null
    var isTesting: Boolean = false

    /**
     * Appends at the end and notifies only the new index, so with 2 existing rows the new one is
     * inserted at position 2.
     */
    fun addData(detectEntity: DetectEntity) {
        detectList.add(detectEntity)
        notifyItemInserted(detectList.size - 1)
    }

    fun updateData(detectEntity: DetectEntity) {
        // Scans from the end so the latest entry of a type is updated when that type was added
        // more than once. If no entry matches, nothing happens. Only status is copied from the
        // argument.
        for (i in detectList.indices.reversed()) {
            if (detectList[i].type == detectEntity.type) {
                detectList[i].status = detectEntity.status
                notifyItemChanged(i)
                break
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_pad_detect, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return detectList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val detectEntity = detectList[position]

        // A type outside 0–3 leaves both texts as they were on the recycled view.
        when (detectEntity.type) {
            0 -> {
                holder.tv_detect_name.text = context.resources.getString(R.string.network_status)
                holder.tv_detect_detail.text = context.resources.getString(R.string.network_status_tip)
            }
            1 -> {
                holder.tv_detect_name.text = context.resources.getString(R.string.router_dns)
                holder.tv_detect_detail.text = context.resources.getString(R.string.router_dns_tip)
            }
            2 -> {
                holder.tv_detect_name.text = context.resources.getString(R.string.app_services)
                holder.tv_detect_detail.text = context.resources.getString(R.string.app_services_tip)
            }
            3 -> {
                holder.tv_detect_name.text = context.resources.getString(R.string.file_upload_download)
                holder.tv_detect_detail.text =
                    context.resources.getString(R.string.file_upload_download_tip)
            }
        }
        // The colour is reset before the status branch because holders are recycled, so a row once
        // red for status 2 would otherwise stay red.
        holder.tv_detect_name.setTextColor(ContextCompat.getColor(context, R.color.font_000000))
        // Stops any spinner left from a previous binding, and only status 0 starts it again.
        holder.iv_detect_process.clearAnimation()

        when (detectEntity.status) {
            0 -> {
                holder.iv_detect_process.setImageResource(R.drawable.img_status_load)
                // Each bind gets a new animation object from the rotateAnimation getter.
                holder.iv_detect_process.startAnimation(rotateAnimation)
                holder.tv_detect_process.setText(R.string.detecting_status)
            }
            1 -> {
                holder.iv_detect_process.setImageResource(R.drawable.img_status_normal)
                holder.tv_detect_process.setText(R.string.normal)
            }
            2 -> {
                holder.iv_detect_process.setImageResource(R.drawable.img_status_abnormal)
                holder.tv_detect_name.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.font_FC3933
                    )
                )
                holder.tv_detect_process.setText(R.string.abnormal)
            }
            3 -> {
                holder.iv_detect_process.setImageResource(R.drawable.img_prompt_warning)
                holder.tv_detect_process.setText(R.string.undetected)
            }

        }

        // Details can only be viewed once a detection has a result
        if (detectEntity.status != 3 && detectEntity.status != 0) {
            holder.tv_look_over.visibility = View.VISIBLE
        } else {
            holder.tv_look_over.visibility = View.GONE
        }

        // The listener is reattached on every bind and captures this bind's entity, so a recycled
        // row reports the type it currently shows. With no ClickListener set, a tap does nothing.
        holder.tv_look_over.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (clickListener != null) {
                    clickListener?.onClickLook(detectEntity.type)
                }
            }

        })


    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_detect_name: TextView = itemView.findViewById(R.id.tv_detect_name)
        var tv_detect_process: TextView = itemView.findViewById(R.id.tv_detect_process)
        var tv_detect_detail: TextView = itemView.findViewById(R.id.tv_detect_detail)
        var tv_look_over: TextView = itemView.findViewById(R.id.tv_look_over)
        var iv_detect_process: ImageView = itemView.findViewById(R.id.iv_detect_process)
    }

    /**
     * Builds a new object on each access instead of caching one. It turns a full circle about the
     * view's centre every 1000 ms at constant speed and repeats until clearAnimation is called.
     */
    private val rotateAnimation: RotateAnimation
        private get() {
            val rotateAnimation: RotateAnimation = RotateAnimation(
                0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f
            )
            rotateAnimation.interpolator = LinearInterpolator()
            rotateAnimation.duration = 1000
            rotateAnimation.repeatCount = Animation.INFINITE
            rotateAnimation.repeatMode = Animation.RESTART
            rotateAnimation.fillAfter = false
            return rotateAnimation
        }

    /**
     * Receives the type (0–3) of the row whose details link was tapped.
     */
    interface ClickListener {
        fun onClickLook(type: Int)
    }

    fun setClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }
}
