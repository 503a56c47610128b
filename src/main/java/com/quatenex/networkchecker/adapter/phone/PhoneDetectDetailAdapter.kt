/*
 * Shows a list of title and content pairs from DetectDetailEntity. It has no method to add or
 * change items. A caller that changes detectDetailList must notify the adapter itself for the rows
 * to update.
 */
package com.quatenex.networkchecker.adapter.phone

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.entity.DetectDetailEntity

import java.util.ArrayList

class PhoneDetectDetailAdapter(var context: Context, var detectDetailList:ArrayList<DetectDetailEntity> ): RecyclerView.Adapter<PhoneDetectDetailAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhoneDetectDetailAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_phone_detect_detail,parent,false))
    }

    override fun getItemCount(): Int {
        return detectDetailList.size
    }

    /**
     * Copies the title and content straight into the row. The holder keeps no other state, so
     * there is nothing to reset when a holder is recycled.
     */
    override fun onBindViewHolder(holder: PhoneDetectDetailAdapter.ViewHolder, position: Int) {
        val detailEntity = detectDetailList[position]
        holder.tv_title.text = detailEntity.title
        holder.tv_content.text = detailEntity.content
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var tv_title: TextView = itemView.findViewById(R.id.tv_title)
        var tv_content: TextView = itemView.findViewById(R.id.tv_content)
    }
}
