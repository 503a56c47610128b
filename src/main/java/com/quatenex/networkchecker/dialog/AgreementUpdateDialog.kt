/*
 * Shows a full-screen agreement-update prompt that the user cannot dismiss by tapping outside or
 * pressing back, using a pad or phone layout depending on NetworkCheckerApplication.isPad. Two
 * fixed ranges of the description text are bold and clickable, and each opens the protocol screen
 * with code 0 or 1. The caller attaches a DialogListener through the chainable setDialogListener
 * before showing the dialog. Every button dismisses the dialog first and then reports agree or
 * not-agree to that listener. Registering as a lifecycle observer of the owning activity lets the
 * dialog dismiss itself and unregister when that activity is destroyed.
 */
package com.quatenex.networkchecker.dialog

import android.app.Dialog
import android.graphics.Typeface.BOLD
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.quatenex.networkchecker.Clickable
import com.quatenex.networkchecker.NetworkCheckerApplication
import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.activity.BaseActivity
import com.quatenex.networkchecker.activity.pad.PadProtocolActivity
import com.quatenex.networkchecker.activity.phone.PhoneProtocolActivity
import kotlinx.android.synthetic.main.dialog_phone_agreement_update.*

class AgreementUpdateDialog(activity: BaseActivity) : Dialog(activity), LifecycleObserver {
    var activity: BaseActivity? = activity
    private var dialogListener: DialogListener? = null

    init {
        // Registering at construction means onDestroy below runs whenever the activity is
        // destroyed, even if the dialog was never shown.
        activity.lifecycle.addObserver(this)
    }

    // Returns this so the call can be chained before show(); if no listener is set, the buttons
    // only dismiss.
    fun setDialogListener(listener: DialogListener): AgreementUpdateDialog {
        this.dialogListener = listener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (NetworkCheckerApplication.isPad) {
            setContentView(R.layout.dialog_pad_agreement_update)
        } else {
            setContentView(R.layout.dialog_phone_agreement_update)
        }

        // Sets the window to match the parent in both directions and gives it a transparent
        // background, so only the layout's own drawing is visible.
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = lp
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // With both cancel paths off, the three buttons below are the only way to close the
        // dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Must follow setContentView, because initView and initListener touch views from that
        // layout.
        initView()
        initListener()
    }

    private fun initView() {
        val spannableString = SpannableString(context.resources.getString(R.string.permission_description_6))
        val userClick = object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (NetworkCheckerApplication.isPad) {
                    // The user agreement link passes 0 and the privacy link passes 1.
                    PadProtocolActivity.startActivity(context, 0)
                } else {
                    PhoneProtocolActivity.startActivity(context, 0)
                }
            }
        }
        val privacyClick = object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (NetworkCheckerApplication.isPad) {
                    PadProtocolActivity.startActivity(context, 1)
                } else {
                    PhoneProtocolActivity.startActivity(context, 1)
                }
            }
        }
        // Fixed character ranges of the two agreement links inside the description text
        spannableString.setSpan(
            Clickable(userClick),
            101,
            109,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The spans cover characters 101 to 108 for the user agreement and 110 to 115 for privacy,
        // since end indexes are exclusive. The string resource must therefore be at least 116
        // characters long, or setSpan throws.
        spannableString.setSpan(
            Clickable(privacyClick),
            110,
            116,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Bolds exactly the same ranges as the clickable spans so the links stand out.
        spannableString.setSpan(
            StyleSpan(BOLD),
            101,
            109,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            StyleSpan(BOLD),
            110,
            116,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_protocol.text = spannableString
        // Without LinkMovementMethod the TextView does not pass taps to the clickable spans.
        tv_protocol.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight stops the pressed link from being tinted.
        tv_protocol.highlightColor = ContextCompat.getColor(context, R.color.transparent)
    }

    private fun initListener() {
        // bt_close and iv_close both count as refusal; only bt_agree reports onAgree.
        bt_close.setOnClickListener {
            dismiss()
            dialogListener?.onNotAgree()
        }

        bt_agree.setOnClickListener {
            dismiss()
            dialogListener?.onAgree()
        }

        iv_close.setOnClickListener {
            dismiss()
            dialogListener?.onNotAgree()
        }
    }

    // Dismissing here keeps the dialog from outliving its activity's window, and removing the
    // observer drops the registration made in init.
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        dismiss()
        activity?.lifecycle?.removeObserver(this)
    }

    interface DialogListener {
        fun onAgree()

        fun onNotAgree()
    }
}
