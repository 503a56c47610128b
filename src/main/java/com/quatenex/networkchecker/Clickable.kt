package com.quatenex.networkchecker

import android.text.style.ClickableSpan
import android.view.View

/**
 * A clickable span that hands the tap to a View.OnClickListener.
 */
class Clickable(private val mListener: View.OnClickListener) : ClickableSpan() {

    override fun onClick(v: View) {
        mListener.onClick(v)
    }
}
