/*
 * Runs a ping or ATS check on a user-entered target and shows the result, with the check chosen by
 * the "type" extra (1 or 2). The companion startActivity puts that extra, and initData reads it.
 * onCreate wires the listeners, then initData sets the titles and fills a flow layout with past
 * inputs of that type. startDetect guards with isDetecting, shows the in-progress state, asks the
 * presenter to run the check and saves or refreshes the input's record. The presenter answers
 * through completePing or completeAts, which clear isDetecting, show the verdict and stop the wave
 * animation.
 */
package com.quatenex.networkchecker.activity.pad

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.quatenex.framelibrary.utils.ToastUtils
import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.entity.DetectRecordInfo
import com.quatenex.networkchecker.entity.PingInfo
import com.quatenex.networkchecker.mvp.BaseActivity
import com.quatenex.networkchecker.mvp.contract.HandDetectContract
import com.quatenex.networkchecker.mvp.presenter.HandDetectPresenter
import com.quatenex.networkchecker.utils.KeyBoardUtil

import kotlinx.android.synthetic.main.activity_pad_detect.*

class PadDetectActivity : BaseActivity<HandDetectPresenter>(), HandDetectContract.View {
    // Stays 0 until initData reads the extra; only 1 (ping) and 2 (ATS) set titles and select a
    // presenter call.
    var type: Int = 0
    // Set true only in startDetect and false only in completePing or completeAts; while true, any
    // further start is refused with a toast.
    var isDetecting = false
    // History chips index into this list by position, so it must stay the same list while those
    // chips exist.
    private var list: List<DetectRecordInfo>? = null
    override fun bindPresenter(): HandDetectPresenter {
        return HandDetectPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pad_detect)
        initListener()
        initData()
    }

    private fun initListener() {
        // A negative top margin equal to dimen y588 pulls the header up by that amount; if it
        // resolves to 588px, topMargin becomes -588.
        val layoutParams = rl_head.layoutParams as LinearLayout.LayoutParams
        val dimension = resources.getDimension(R.dimen.y588)
        layoutParams.topMargin = -dimension.toInt()
        rl_head.layoutParams = layoutParams
        tv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

        tv_detect.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startDetect()
            }

        })
        btn_del.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                et_detect.setText("")
            }

        })
        // The clear button shows only when the text has non-whitespace content, so input of just
        // spaces keeps it hidden.
        et_detect.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val input = s.toString()
                if (TextUtils.isEmpty(input.trim())) {
                    btn_del.visibility = View.GONE
                } else {
                    btn_del.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Focusing the field before opening the keyboard lets the user type as soon as the screen
        // opens.
        et_detect.setFocusable(true)
        et_detect.setFocusableInTouchMode(true)
        et_detect.requestFocus()
        KeyBoardUtil.openKeyBoard(this)
    }

    private fun initData() {
        // Throws if the intent has no extras at all; if extras exist but lack "type", getInt
        // yields 0 and no check type is selected.
        type = intent.extras!!.getInt("type")
        when (type) {
            2 -> {
                tv_title.text = resources.getString(R.string.ats_detect)
                tv_detect.text = resources.getString(R.string.ats_detect)
            }
            1 -> {
                tv_title.text = resources.getString(R.string.ping_detect)
                tv_detect.text = resources.getString(R.string.ping_detect)
            }

        }
        // If null, ly_record keeps whatever visibility the layout gives it, since neither branch
        // below runs.
        list = DetectRecordInfo.getDetectRecordListByType(type)
        if (list != null) {
            if (list!!.isNotEmpty()) {
                ly_record.visibility = View.VISIBLE
                // One params object is shared by every chip, giving 18px of right and bottom
                // spacing between chips in the flow layout.
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(0, 0, 18, 18)
                val count = list!!.size
                // Each listener captures its own i, so tapping chip i copies that record's input
                // into the field and starts a check with it.
                for (i in 0 until count) {
                    val tv = TextView(this)
                    tv.setPadding(18, 11, 18, 11)
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.x27))
                    tv.text = list!![i].inputContent
                    tv.setTextColor(
                        ContextCompat.getColor(this, R.color.font_666666)
                    )

                    // With single-line and END ellipsizing, entries longer than about 21 ems are
                    // cut with an ellipsis.
                    tv.maxEms = 21
                    tv.ellipsize = TextUtils.TruncateAt.END
                    tv.setSingleLine()
                    tv.setBackgroundResource(R.drawable.btn_bg_gray_fillet)
                    tv.layoutParams = params
                    flow_record.addView(tv, params)
                    tv.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            et_detect.setText(list!![i].inputContent)
                            startDetect()
                        }

                    })
                }
            } else {
                ly_record.visibility = View.GONE
            }
        }
    }

    // Order matters: reject while busy or empty, switch the UI to the detecting state, start the
    // check, then record the input.
    fun startDetect() {
        if (isDetecting) {
            ToastUtils.displayTextShort(this, resources.getString(R.string.detecting_status))
            return
        }
        // The trimmed text is used for both the check and the record lookup, so " a.com " and
        // "a.com" share one record.
        val input = et_detect.text.toString().trim()
        if (TextUtils.isEmpty(input)) {
            ToastUtils.displayTextShort(this, resources.getString(R.string.edit_detect_hint))
            return
        }
        waveView.startAnimation()
        isDetecting = true
        KeyBoardUtil.hintKeyBoard(this)
        iv_detect_icon.setBackgroundResource(R.drawable.img_prompt_warning)
        tv_detect_status.text = resources.getString(R.string.detectingTip)
        tv_detect_status.setTextColor(
            ContextCompat.getColor(this, R.color.color_FFCC00)
        )
        // Showing the result area also hides the history panel until the screen is reopened.
        isShowResult(true)
        tv_detect_content.text = ""
        when (type) {
            1 -> {
                // If mvpPre is null, no check starts, but isDetecting stays true and the input is
                // still recorded.
                mvpPre?.startTestingPing(input)
            }
            2 -> {
                mvpPre?.startTestingAts(input)
            }
        }
        // An existing record for the same input and type only gets its time refreshed, so repeated
        // checks never create duplicates. The record is written when a check starts, whatever its
        // outcome.
        val record = DetectRecordInfo.getDetectRecordByInputContent(input, type)
        if (record != null) {
            record.time = System.currentTimeMillis()
            record.update(record.id)
        } else {
            val detectRecordInfo = DetectRecordInfo()
            detectRecordInfo.inputContent = input
            detectRecordInfo.type = type
            detectRecordInfo.time = System.currentTimeMillis()
            detectRecordInfo.save()
        }
    }

    // Only status 0 counts as normal; a null status or any other value shows the abnormal state.
    override fun completePing(pingInfo: PingInfo) {
        isDetecting = false
        if (pingInfo.status != null && pingInfo.status == 0) {
            iv_detect_icon.setBackgroundResource(R.drawable.img_status_normal)
            tv_detect_status.text = resources.getString(R.string.normal)
            tv_detect_status.setTextColor(
                ContextCompat.getColor(this, R.color.color_52C41A)
            )
        } else {
            iv_detect_icon.setBackgroundResource(R.drawable.img_status_abnormal)
            tv_detect_status.text = resources.getString(R.string.abnormal)
            tv_detect_status.setTextColor(
                ContextCompat.getColor(this, R.color.font_FC3933)
            )
        }
        // The detail text comes straight from the ping result and replaces the empty text set in
        // startDetect.
        tv_detect_content.text = pingInfo.info
        isShowResult(true)
        waveView.cancel()
    }

    override fun completeAts(responseCode: Int, info: String) {
        isDetecting = false
        // Only code 200 counts as normal; for example, 404 or 500 shows the abnormal state with
        // the returned info.
        if (responseCode == 200) {
            iv_detect_icon.setBackgroundResource(R.drawable.img_status_normal)
            tv_detect_status.text = resources.getString(R.string.normal)
            tv_detect_status.setTextColor(
                ContextCompat.getColor(this, R.color.color_52C41A)
            )
        } else {
            iv_detect_icon.setBackgroundResource(R.drawable.img_status_abnormal)
            tv_detect_status.text = resources.getString(R.string.abnormal)
            tv_detect_status.setTextColor(
                ContextCompat.getColor(this, R.color.font_FC3933)
            )
        }
        tv_detect_content.text = info
        isShowResult(true)
        waveView.cancel()
    }

    // Toggles the result area and the history panel so that exactly one of them is visible.
    private fun isShowResult(isShow: Boolean) {
        if (isShow) {
            ll_result.visibility = View.VISIBLE
            tv_detect_content.visibility = View.VISIBLE
            ly_record.visibility = View.GONE
        } else {
            ll_result.visibility = View.GONE
            tv_detect_content.visibility = View.GONE
            ly_record.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Packs the type into the "type" extra that initData reads; pass 1 for ping or 2 for ATS.
         */
        fun startActivity(packageContext: Context, type: Int) {
            val bundle = Bundle()
            bundle.putInt("type", type)
            val intent = Intent(packageContext, PadDetectActivity::class.java)
            intent.putExtras(bundle)
            packageContext.startActivity(intent)
        }
    }
}
