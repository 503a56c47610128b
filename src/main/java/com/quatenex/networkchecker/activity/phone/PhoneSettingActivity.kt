/*
 * Shows a settings screen that fills a version label with fixed text and wires three taps: one
 * closes the screen, and two open PhoneProtocolActivity, each with a different integer argument.
 */
package com.quatenex.networkchecker.activity.phone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.quatenex.networkchecker.R

class PhoneSettingActivity : AppCompatActivity() {

    companion object {
        /**
         * No intent flags or extras are added, so the Context passed in should be an Activity,
         * since FLAG_ACTIVITY_NEW_TASK is not set.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, PhoneSettingActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_setting)

        // Both helpers look up views, so they must run after setContentView has inflated the
        // layout.
        initView()
        initListener()
    }

    private fun initView() {
        val tv_version_number = findViewById<TextView>(R.id.tv_version_number)
        // The label is a hard-coded literal that is not read from package info, so it must be
        // edited by hand when the build changes.
        tv_version_number.text = "版本号: v1.1.1"
    }

    private fun initListener() {
        val iv_setting_close = findViewById<ImageView>(R.id.iv_setting_close)
        iv_setting_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only finishes this activity, which returns the user to whatever screen launched
                // it.
                finish()
            }
        })

        val fl_service_agreement = findViewById<FrameLayout>(R.id.fl_service_agreement)
        fl_service_agreement.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The integer argument (0 here, 1 below) selects what PhoneProtocolActivity shows,
                // and that class decides the mapping.
                PhoneProtocolActivity.startActivity(this@PhoneSettingActivity, 0)
            }
        })

        val fl_privacy_policy = findViewById<FrameLayout>(R.id.fl_privacy_policy)
        fl_privacy_policy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                PhoneProtocolActivity.startActivity(this@PhoneSettingActivity, 1)
            }
        })

    }
}
