/*
 * Shows either the user agreement or the privacy policy in a web view, chosen by the integer
 * "type" extra that startActivity puts in the intent.
 */
package com.quatenex.networkchecker.activity.phone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.activity.BaseActivity
import com.quatenex.networkchecker.common.UrlConstants

import kotlinx.android.synthetic.main.activity_phone_protocol.*

/**
 * 向导条款
 */
class PhoneProtocolActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_protocol)
        initView()
    }

    private fun initView() {
        //关闭
        iv_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        val type = intent.getIntExtra("type", 0)
        // Type 0 selects the user agreement title and URL; any other value, including 1, selects
        // the privacy policy.
        tv_title.setText(resources.getString(if (type == 0) R.string.user_services_agreement_2 else R.string.privacy_policy))
        webview.loadUrl(if (type == 0) UrlConstants.USER_AGREEMENT else UrlConstants.PRIVACY_AGREEMENT)
    }

    override fun onDestroy() {
        try {
            // Errors while releasing the web view are only printed, so super.onDestroy still runs.
            webview.releaseAllView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    companion object {
        /**
         * 启动页
         */
        fun startActivity(context: Context, type: Int) {
            var intent = Intent(context, PhoneProtocolActivity::class.java)
            // Uses the same "type" key that initView reads; initView falls back to 0 when the
            // extra is absent.
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }
}
