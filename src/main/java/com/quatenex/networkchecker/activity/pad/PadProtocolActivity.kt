/*
 * Shows either the service agreement or the privacy policy in a web view, chosen by the "type"
 * extra that startActivity puts in the intent, and sets the matching title.
 */
package com.quatenex.networkchecker.activity.pad

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.activity.BaseActivity
import com.quatenex.networkchecker.common.UrlConstants
import com.quatenex.networkchecker.webview.SimpleWebView

/**
 * 用户协议
 */
class PadProtocolActivity : BaseActivity() {
    companion object {
        fun startActivity(context: Context,type: Int){
            var intent = Intent(context,PadProtocolActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pad_protocol)
        initView()
    }
    private fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        // A missing extra defaults to 0. A value of 0 selects the service agreement, and any other
        // value selects the privacy policy for both the title and the URL.
        val type = intent.getIntExtra("type",0)
        findViewById<TextView>(R.id.tv_title).text=resources.getString(if(type==0) R.string.user_services_agreement_2 else R.string.privacy_policy)
        findViewById<SimpleWebView>(R.id.webview).loadUrl(if(type==0) UrlConstants.USER_AGREEMENT else UrlConstants.PRIVACY_AGREEMENT)
    }

    override fun onDestroy() {
        // Release errors are printed and swallowed so that super.onDestroy still runs.
        try {
            findViewById<SimpleWebView>(R.id.webview).releaseAllView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
}
