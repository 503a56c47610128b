/*
 * Runs the launch screen: it fixes the screen orientation by device type, waits 500 ms, then asks
 * the server for the agreement versions. On a first launch it opens the permission notice screen
 * for the device type. Later, if the server reports a privacy or user agreement update, it shows a
 * dialog before going on. Runtime permissions come next, then an automatic login with the saved
 * credentials, and then the pad or phone main screen opens and this screen finishes. The steps run
 * in a fixed order through callbacks: the server reply, the notice screen's result, the permission
 * result and the login result.
 */
package com.quatenex.networkchecker.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils

import com.quatenex.framelibrary.net.BaseObserver
import com.quatenex.framelibrary.net.RxHelper
import com.quatenex.framelibrary.utils.FileUtils
import com.quatenex.networkchecker.NetworkCheckerApplication
import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.activity.pad.PadMainActivity
import com.quatenex.networkchecker.activity.pad.PadPermissionNotificationActivity
import com.quatenex.networkchecker.activity.phone.PhoneMainActivity
import com.quatenex.networkchecker.activity.phone.PhonePermissionNotificationActivity
import com.quatenex.networkchecker.common.BaseApplicationConfig
import com.quatenex.networkchecker.dialog.AgreementUpdateDialog
import com.quatenex.networkchecker.entity.ProtocolVersionEntity
import com.quatenex.networkchecker.mvp.BaseActivity
import com.quatenex.networkchecker.mvp.contract.LoginContract
import com.quatenex.networkchecker.mvp.presenter.LoginPresenter
import com.quatenex.networkchecker.utils.AppManager
import com.quatenex.networkchecker.utils.PermissionUtil
import com.quatenex.networkchecker.utils.RetrofitUtils

class StartActivity : BaseActivity<LoginPresenter>(), LoginContract.View {
    override fun bindPresenter(): LoginPresenter {
        return LoginPresenter(this)
    }

    /**
     * A successful or failed login both lead to the main screen. Login only decides whether a
     * session exists before it opens.
     */
    override fun loginSuccess() {
        gotoActivity()
    }

    override fun loginFailure() {
        gotoActivity()
    }

    /**
     * This code ties the notice screen's result back to onActivityResult.
     */
    private val REQUEST_CODE_PERMISSION = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        if (NetworkCheckerApplication.isPad) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        Handler().postDelayed({ checkProtocol() }, 500)

    }

    /**
     * 协议版本更新判断
     */
    private fun checkProtocol() {
        RetrofitUtils.getApiUrl()?.checkProtocol()
                ?.compose(RxHelper.observableIO2Main(this))
                ?.subscribe(object : BaseObserver<ProtocolVersionEntity>(this@StartActivity, false) {
                    override fun onSuccess(result: ProtocolVersionEntity) {
                        goToActivity(result)
                    }

                    // On a failed request the entity is null, so the flow goes on without saving
                    // versions or showing the agreement dialog.
                    override fun onFailure(e: Throwable?, errorMsg: String) {
                        goToActivity(null)
                    }
                })
    }

    private fun goToActivity(entity: ProtocolVersionEntity?) {
        // When the notice has not been shown yet, the current versions are saved if the server
        // answered, so the update dialog is not shown on top of the first-time notice.
        if (!BaseApplicationConfig.getLastUserPermissionNotify()) {
            entity?.updateLocalStorageVersions()
            if (NetworkCheckerApplication.isPad) {
                PadPermissionNotificationActivity.startActivityForResult(this, REQUEST_CODE_PERMISSION)
            } else {
                PhonePermissionNotificationActivity.startActivityForResult(this, REQUEST_CODE_PERMISSION)
            }
        } else {
            // The dialog appears only if the server answered and at least one agreement changed.
            // Refusing exits the app. Agreeing saves the new versions first and then asks for
            // permissions.
            if (entity != null && (entity.isCheckPrivacyUpdate() || entity.isCheckUserUpdate())) {
                AgreementUpdateDialog(this).setDialogListener(object : AgreementUpdateDialog.DialogListener {
                    override fun onNotAgree() {
                        AppManager.getInstance().AppExit()
                    }

                    override fun onAgree() {
                        entity.updateLocalStorageVersions()
                        requestPermissions()
                    }
                }).show()
            } else {
                requestPermissions()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The permission request follows whenever the notice screen returns, whatever its result
        // code.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            requestPermissions()
        }
    }

    /**
     * 权限申请
     */
    private fun requestPermissions() {
        //申请运行时权限，已全部授予时直接继续
        if (PermissionUtil.initPermission(this)) {
            permissionSuccess()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty result array is ignored and nothing else happens.
        if (grantResults.isEmpty()) {
            return
        }
        // Only the write request code is handled here, and only the first result is checked. A
        // denial closes the launch screen, and other request codes go to the base class.
        if (requestCode == PermissionUtil.getWRITE_CODE()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionSuccess()
            } else {
                finish()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * 权限申请成功后的处理
     */
    private fun permissionSuccess() {
        //检查文件夹
        FileUtils.checkFolder()

        val username = BaseApplicationConfig.getLastLoginUsername()
        val password = BaseApplicationConfig.getLastLoginPassword()
        // Login runs only when both saved values are non-empty. TextUtils.isEmpty also treats null
        // as empty, so a user with no saved values goes straight to the main screen.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            mvpPre?.login(username, password)
        } else {
            gotoActivity()
        }
    }

    private fun gotoActivity() {
        if (NetworkCheckerApplication.isPad) {
            startActivity(Intent(this, PadMainActivity::class.java))
        } else {
            startActivity(Intent(this, PhoneMainActivity::class.java))
        }
        // Finishing removes the launch screen, so pressing Back from the main screen does not
        // return to it.
        finish()
    }


}
