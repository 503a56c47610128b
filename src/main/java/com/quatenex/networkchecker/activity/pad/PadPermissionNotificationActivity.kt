/*
 * Shows the user agreement prompt, which a caller opens through startActivityForResult and waits
 * on. The agree button is enabled only while the checkbox is selected, and the checkbox state is
 * saved on every toggle and restored on creation. Agreeing stores the permission-notify flag and
 * returns RESULT_OK, while disagreeing exits the app. The back key is swallowed, so those two
 * buttons are the only ways out.
 */
package com.quatenex.networkchecker.activity.pad

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.activity.BaseActivity
import com.quatenex.networkchecker.common.BaseApplicationConfig
import com.quatenex.networkchecker.utils.AppManager

/**
 * 用户协议
 */
class PadPermissionNotificationActivity : BaseActivity() {
    companion object {
        /**
         * The caller receives RESULT_OK for requestCode only through the agree button.
         */
        fun startActivityForResult(context: BaseActivity, requestCode: Int){
            var intent = Intent(context,PadPermissionNotificationActivity::class.java)
            context.startActivityForResult(intent,requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pad_permission_notification)
        initView()
        initListener()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back presses are consumed so the screen can't be dismissed without a choice; other keys
        // get the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            return true
        }
        return  super.onKeyDown(keyCode,event)
    }
    private fun initView() {
        findViewById<ImageView>(R.id.checkTv).isSelected = BaseApplicationConfig.getLastUserAgreementCheck()
        // Keeps the agree button in step with the restored checkbox state.
        findViewById<TextView>(R.id.tv_agree).isEnabled = findViewById<ImageView>(R.id.checkTv).isSelected
    }
    private fun initListener() {
        findViewById<ImageView>(R.id.checkTv).setOnClickListener {
            findViewById<ImageView>(R.id.checkTv).isSelected =  !findViewById<ImageView>(R.id.checkTv).isSelected
            findViewById<TextView>(R.id.tv_agree).isEnabled = findViewById<ImageView>(R.id.checkTv).isSelected
            BaseApplicationConfig.saveLastUserAgreementCheck(findViewById<ImageView>(R.id.checkTv).isSelected)
        }
        //同意
        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            BaseApplicationConfig.saveLastUserPermissionNotify(true)
            setResult(Activity.RESULT_OK)
            finish()
        }
        //关闭APP
        findViewById<TextView>(R.id.tv_disagree).setOnClickListener {
            AppManager.getInstance().AppExit();
        }
        //用户服务协议
        findViewById<TextView>(R.id.tv_user_services_agreement).setOnClickListener {
            // Type 0 opens the service agreement in PadProtocolActivity and type 1 opens the
            // privacy policy.
            PadProtocolActivity.startActivity(this,0)
        }
        //用户隐私协议
        findViewById<TextView>(R.id.tv_user_privacy_policy).setOnClickListener {
            PadProtocolActivity.startActivity(this,1)
        }
    }
}
