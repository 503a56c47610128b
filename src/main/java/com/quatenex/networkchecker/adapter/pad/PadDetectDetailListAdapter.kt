/*
 * Supplies title and content rows from detectDetailList to an AdapterView, reusing row views
 * through a holder kept in each view's tag. Callers fill or replace detectDetailList directly, so
 * they must call notifyDataSetChanged afterwards for the list to redraw.
 */
package com.quatenex.networkchecker.adapter.pad

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.entity.DetectDetailEntity

class PadDetectDetailListAdapter(var context: Context) : BaseAdapter() {
    var detectDetailList = arrayListOf<DetectDetailEntity>()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var newConvertView: View
        var viewHolder: ViewHolder
        // A view is inflated only when no recycled one is passed in, and its holder is stored in
        // tag so later calls skip findViewById.
        if (convertView == null) {
            newConvertView = View.inflate(context, R.layout.item_pad_detect_detail, null)
            viewHolder = ViewHolder(newConvertView)
            newConvertView.tag = viewHolder
        } else {
            newConvertView = convertView
            viewHolder = convertView.tag as ViewHolder
        }

        var detectDetailEntity = getItem(position)
        viewHolder.tv_title.text = detectDetailEntity?.title
        // Leading and trailing whitespace is trimmed from content before display.
        viewHolder.tv_content.text = detectDetailEntity?.content?.trim()

        return newConvertView
    }

    override fun getItem(position: Int): DetectDetailEntity {
        return detectDetailList[position]
    }

    override fun getCount(): Int {
        return detectDetailList.size
    }

    /**
     * Every row reports id 0, so ids cannot be used to tell rows apart.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    class ViewHolder(itemView: View) {
        var tv_title: TextView = itemView.findViewById(R.id.tv_title)
        var tv_content: TextView = itemView.findViewById(R.id.tv_content)
    }
}
