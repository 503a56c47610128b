/*
 * Shows toast messages from any thread by posting the work to the main looper. One reused toast
 * serves the default-position messages and a separate one serves centered messages. The long and
 * short variants share the same instance, so whichever call creates it fixes its duration, and
 * later calls only replace the text.
 */
package com.quatenex.framelibrary.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast

object ToastUtils {
    /**
     * Shared by the long and short methods, and read or written only inside posts to the main
     * looper.
     */
    private var toast: Toast? = null
    private var centerToast: Toast? = null

    fun displayTextLong(context: Context?, text: String) {
        val mHandler = Handler(Looper.getMainLooper())
        mHandler.post {
            // With a null context and no toast created yet, nothing is made and the null check
            // below skips showing.
            if (toast == null) {
                context?.let { toast = Toast.makeText(it.applicationContext, text, Toast.LENGTH_LONG) }
            } else {
                toast!!.setText(text)
            }
            if(toast!=null)
                toast!!.show()
        }


    }

    fun displayTextShort(context: Context?, text: String) {
        val mHandler = Handler(Looper.getMainLooper())
        mHandler.post {
            if (toast == null) {
                context?.let { toast = Toast.makeText(it.applicationContext, text, Toast.LENGTH_SHORT) }
            } else {
                toast!!.setText(text)
            }
            if(toast!=null)
                toast!!.show()
        }

    }

    fun displayToastCenter(context: Context?, text: String) {
        val mHandler = Handler(Looper.getMainLooper())
        mHandler.post {
            if (centerToast == null) {
                context?.let { centerToast = Toast.makeText(it.applicationContext, text, Toast.LENGTH_SHORT) }
            } else {
                centerToast!!.setText(text)
            }
            if(centerToast!=null) {
                // Gravity is set again on every call, not only when the toast is first made.
                centerToast!!.setGravity(Gravity.CENTER, 0, 0)
                centerToast!!.show()
            }
        }

    }
}
