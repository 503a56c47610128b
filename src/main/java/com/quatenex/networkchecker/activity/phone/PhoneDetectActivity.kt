/*
 * Runs a ping or ATS check on text the user types, with the kind of check chosen by the int "type"
 * extra that the companion's startActivity puts in the intent. On create it reads that type, sets
 * the title and shows earlier inputs of the same type as tappable chips. startDetect rejects a
 * second start while a check is running and rejects blank input, then shows a pending state with
 * the wave animation, passes the trimmed text to the presenter and saves or refreshes a
 * DetectRecordInfo for it. The presenter reports back through completePing or completeAts, which
 * clear isDetecting, show a normal or abnormal status and stop the animation.
 */
package com.quatenex.networkchecker.activity.phone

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
import kotlinx.android.synthetic.main.activity_phone_detect.*

/**
 * 手机端检测
 */
class PhoneDetectActivity : BaseActivity<HandDetectPresenter>(), HandDetectContract.View {
    // Chooses both the title and the presenter call; any other value leaves the title unchanged
    // and starts no check, though startDetect still saves a record.
    var type = 0// 1：Ping检测 2：ATS检测
    // Set to true in startDetect and cleared only by completePing or completeAts; while it is
    // true, further starts only show a toast.
    var isDetecting = false

    override fun bindPresenter(): HandDetectPresenter {
        return HandDetectPresenter(this)
    }

    // Only a status of exactly 0 counts as normal; null or any other value, for example 1, gives
    // the red abnormal status.
    override fun completePing(pingInfo: PingInfo) {
        isDetecting = false
        val detectInt =   pingInfo.status
        if (detectInt != null && detectInt == 0) {
            iv_detect_icon.setImageResource(R.drawable.img_status_normal)
            tv_detect_status.text = resources.getString(R.string.normal)
            tv_detect_status.setTextColor(ContextCompat.getColor(this, R.color.color_52C41A))
        } else {
            iv_detect_icon.setImageResource(R.drawable.img_status_abnormal)
            tv_detect_status.text = resources.getString(R.string.abnormal)
            tv_detect_status.setTextColor(ContextCompat.getColor(this, R.color.font_FC3933))
        }
        tv_detect_content.text = pingInfo.info
        isShowResult(true)

        waveView.cancel()
    }

    // Only responseCode 200 is shown as normal; for example 301 or 404 gives the abnormal status,
    // and info is shown either way.
    override fun completeAts(responseCode: Int, info: String) {
        isDetecting = false
        if (responseCode == 200) {
            iv_detect_icon.setImageResource(R.drawable.img_status_normal)
            tv_detect_status.text = resources.getString(R.string.normal)
            tv_detect_status.setTextColor(ContextCompat.getColor(this, R.color.color_52C41A))
        } else {
            iv_detect_icon.setImageResource(R.drawable.img_status_abnormal)
            tv_detect_status.text = resources.getString(R.string.abnormal)
            tv_detect_status.setTextColor(ContextCompat.getColor(this, R.color.font_FC3933))
        }
        tv_detect_content.text = info
        isShowResult(true)

        waveView.cancel()
    }

    // Loaded once in initData for the current type; each chip's click listener reads its entry
    // from here by index.
    private var list: List<DetectRecordInfo>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_detect)
        initListener()
        initData()

    }

    private fun initListener() {
        iv_back.setOnClickListener { this@PhoneDetectActivity.finish() }
        tv_detect.setOnClickListener { startDetect() }
        btn_del.setOnClickListener { et_detect.setText("") }
        // The clear button is shown only while the field holds something other than whitespace.
        et_detect.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val str = s.toString()
                if (TextUtils.isEmpty(str.trim())) {
                    btn_del.visibility = View.GONE
                } else {
                    btn_del.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        et_detect.isFocusable = true
        et_detect.isFocusableInTouchMode = true
        // Focus is requested before the keyboard opens so that typed input goes into et_detect.
        et_detect.requestFocus()
        //打开键盘
        KeyBoardUtil.openKeyBoard(this)

    }

    private fun initData() {
        val bundle = intent.extras
        // Reads the value that the companion startActivity stored under "type".
        type = bundle!!.getInt("type")
        when (type) {
            1 -> {
                tv_title.text = resources.getString(R.string.ping_detect)
            }
            2 -> {
                tv_title.text = resources.getString(R.string.ats_detect)
            }
        }
        // A null result leaves ly_record's visibility unchanged, while an empty list hides it.
        list = DetectRecordInfo.getDetectRecordListByType(type)
        if (list != null) {
            if (!list!!.isEmpty()) {
                ly_record.visibility = View.VISIBLE
                // All chips share this one LayoutParams, with 18 px margins on the right and
                // bottom only.
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.setMargins(0, 0, 18, 18)
                for (i in list!!.indices) {
                    val textView = TextView(this@PhoneDetectActivity)
                    textView.setPadding(18, 11, 18, 11)
                    // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX to
                    // avoid scaling it again.
                    val textSize = resources.getDimension(R.dimen.x40)
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                    textView.text = list!![i].inputContent
                    textView.setTextColor(ContextCompat.getColor(this, R.color.font_666666))
                    // Each chip is one line and is cut with an ellipsis past 21 ems, so long hosts
                    // do not widen the flow layout.
                    textView.maxEms = 21
                    textView.ellipsize = TextUtils.TruncateAt.END
                    textView.setSingleLine()
                    textView.setBackgroundResource(R.drawable.btn_bg_gray_fillet)
                    textView.layoutParams = layoutParams
                    flow_record.addView(textView, layoutParams)
                    // The listener captures index i. A tap copies that record's input into the
                    // field and goes through the same guards as the detect button.
                    textView.setOnClickListener {
                        et_detect.setText(list!![i].inputContent)
                        //开始监测
                        startDetect()
                    }
                }
            } else {
                ly_record.visibility = View.GONE
            }
        }
    }

    /**
     * 开始监测
     */
    internal fun startDetect() {
        // A check already in flight wins, so a chip tap or detect press during it starts nothing.
        if (isDetecting) {
            ToastUtils.displayTextShort(this@PhoneDetectActivity, resources.getString(R.string.detecting_status))
            return
        }
        val detectText = et_detect.text.toString()
        val detectStr = detectText.trim()
        if (TextUtils.isEmpty(detectStr)) {
            ToastUtils.displayTextShort(this@PhoneDetectActivity, resources.getString(R.string.edit_detect_hint))
            return
        }
        // Shows the pending state (warning icon, yellow text, result panel in place of records)
        // and clears the old content so an earlier result does not remain visible.
        waveView.startAnimation()
        isDetecting = true
        KeyBoardUtil.hintKeyBoard(this@PhoneDetectActivity)
        iv_detect_icon.setImageResource(R.drawable.img_prompt_warning)
        tv_detect_status.text = resources.getString(R.string.detectingTip)
        tv_detect_status.setTextColor(ContextCompat.getColor(this@PhoneDetectActivity, R.color.color_FFCC00))
        isShowResult(true)
        tv_detect_content.text = ""
        when (type) {
            1 -> mvpPre?.startTestingPing(detectStr)
            2 -> mvpPre?.startTestingAts(detectStr)
        }

        //保存记录
        val detectRecordInfo = DetectRecordInfo.getDetectRecordByInputContent(detectStr, type)
        // Records are matched by trimmed input and type. A match only gets its time refreshed and
        // is updated by id, so repeating an input does not add a duplicate chip.
        if (detectRecordInfo != null) {
            detectRecordInfo.time = System.currentTimeMillis()
            detectRecordInfo.update(detectRecordInfo.id)
        } else {
            val newDetectRecordInfo = DetectRecordInfo()
            newDetectRecordInfo.inputContent = detectStr
            newDetectRecordInfo.type = type
            newDetectRecordInfo.time = System.currentTimeMillis()
            newDetectRecordInfo.save()
        }
    }

    /**
     * 是否显示结果UI or 记录UI
     * @param isShow Boolean
     */
    private fun isShowResult(isShow: Boolean) {
        // The result panel and the record panel are never visible at the same time.
        if (isShow) {
            rl_detect_result.visibility = View.VISIBLE
            ly_record.visibility = View.GONE
        } else {
            rl_detect_result.visibility = View.GONE
            ly_record.visibility = View.VISIBLE
        }
    }


    companion object {
        /**
         * Packs the check type into the intent extras that initData reads back.
         */
        fun startActivity(packageContext: Context, type: Int) {
            val bundle = Bundle()
            bundle.putInt("type", type)
            val intent = Intent(packageContext, PhoneDetectActivity::class.java)
            intent.putExtras(bundle)
            packageContext.startActivity(intent)
        }
    }
}
