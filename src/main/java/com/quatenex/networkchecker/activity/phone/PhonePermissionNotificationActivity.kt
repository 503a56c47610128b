/*
 * Shows a consent screen that must be answered before it can be left. The agree button is enabled
 * only while the check box is selected, and the check state is saved on each toggle and restored
 * on open. Agreeing records acceptance and returns RESULT_OK to the caller, while disagreeing
 * exits the app through AppManager.
 */
package com.quatenex.networkchecker.activity.phone

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.activity.BaseActivity
import com.quatenex.networkchecker.common.BaseApplicationConfig
import com.quatenex.networkchecker.utils.AppManager

import kotlinx.android.synthetic.main.activity_phone_permission_notification.*

/**
 * 描述 : permission notification
 */
class PhonePermissionNotificationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_permission_notification)
        //初始化view
        initView()
        //设置监听
        initListener()
    }

    // Returning true consumes the back key so the screen cannot be dismissed without a choice;
    // other keys keep the default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 初始化view
     */
    private fun initView() {
        // Restores the last saved check state and ties the agree button's enabled state to it.
        checkTv.isSelected = BaseApplicationConfig.getLastUserAgreementCheck()

        tv_agree.setEnabled(checkTv.isSelected)
    }

    /**
     * 设置监听
     */
    private fun initListener() {
        checkTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkTv.isSelected = !checkTv.isSelected
                tv_agree.setEnabled(checkTv.isSelected)
                BaseApplicationConfig.saveLastUserAgreementCheck(checkTv.isSelected)
            }
        })
        tv_agree.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Stores that the notice was accepted before returning RESULT_OK to the activity
                // that opened this screen for a result.
                BaseApplicationConfig.saveLastUserPermissionNotify(true)
                setResult(RESULT_OK)
                finish()
            }
        })
        tv_disagree.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppManager.getInstance().AppExit()
            }
        })
        tv_user_services_agreement.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Type 0 opens the user agreement, and 1 opens the privacy policy.
                PhoneProtocolActivity.startActivity(this@PhonePermissionNotificationActivity, 0)
            }
        })
        tv_user_privacy_policy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                PhoneProtocolActivity.startActivity(this@PhonePermissionNotificationActivity, 1)
            }
        })
    }

    companion object {

        /**
         * Requires a BaseActivity so the result is delivered back to it under requestCode.
         */
        fun startActivityForResult(context: BaseActivity, requestCode: Int) {
            context.startActivityForResult(Intent(context, PhonePermissionNotificationActivity::class.java), requestCode)
        }
    }
}
