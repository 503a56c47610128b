/*
 * Base activity that registers each instance with AppManager for its lifetime and offers shared
 * dialogs: a two-button alert with callbacks, and a server-environment picker that restarts the
 * app. The alert shows at most one dialog per activity, because a dialog still on screen is
 * dismissed before the next is built. Choosing an environment saves it through
 * BaseApplicationConfig, then restartApplication launches the app's entry activity and calls
 * AppExit.
 */
package com.quatenex.networkchecker.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.common.BaseApplicationConfig
import com.quatenex.networkchecker.common.UrlConstants
import com.quatenex.networkchecker.dialog.TinyAlertDialog
import com.quatenex.networkchecker.utils.AppManager

open class BaseActivity : RxAppCompatActivity() {
    private var mTinyDialog: TinyAlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getInstance().addActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Removal is wrapped so that an exception from AppManager during teardown is printed
            // instead of crashing.
            AppManager.getInstance().removeActivity(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    fun showTinyDialog(message: String, mEnsureStr: String, mCancelStr: String,
                       mEnsureBtnClickListener: EnsurBtnClickListener) {
        // Convenience form with the warning icon, a fixed title and no cancel callback.
        showTinyDialog(R.drawable.img_tips_warning, "提示", message, mEnsureStr, mCancelStr, mEnsureBtnClickListener, null)
    }

    fun showTinyDialog(mResId: Int, title: String, message: String, mEnsureStr: String, mCancelStr: String,
                       mEnsureBtnClickListener: EnsurBtnClickListener?, mCancelListener: CancelBtnListener?) {

        // A dialog still showing is dismissed first; otherwise the old reference is simply
        // replaced below.
        if (mTinyDialog != null) {
            if (mTinyDialog!!.isShowing) {
                mTinyDialog!!.dismiss()
                mTinyDialog = null
            }
        }

        mTinyDialog = TinyAlertDialog.Builder(this)
                .setIcon(mResId)
                .setMessage(message)
                .setTitle(title)
                .setCancelButton(mCancelStr, View.OnClickListener { mCancelListener?.onClickListener() })
                .setEnsureButton(mEnsureStr, View.OnClickListener { mEnsureBtnClickListener?.onClickListener() }).create()

        mTinyDialog?.show()
    }


    interface EnsurBtnClickListener {
        fun onClickListener()
    }

    interface CancelBtnListener {
        fun onClickListener()
    }

    fun showAmbientDialog() {
        val builder = AlertDialog.Builder(this)
        // The title names the environment at SERVER_TYPE_TAG, while the list preselects index
        // SERVER_TYPE. Picking an item saves its index together with a changed flag before
        // restarting.
        builder.setTitle("请选择客户端环境(" + UrlConstants.SERVER_TYPE_NAME_CHN[UrlConstants.SERVER_TYPE_TAG] + ")")
                .setSingleChoiceItems(UrlConstants.SERVER_TYPE_NAME_CHN, UrlConstants.SERVER_TYPE
                ) { dialog, which ->
                    BaseApplicationConfig.saveLastServerEnvironment(which)
                    BaseApplicationConfig.saveChangeServerEnvironment(true)
                    restartApplication()
                }
        builder.create()
        // Not cancelable, so the dialog can only be left by choosing an environment, which
        // restarts the app.
        builder.setCancelable(false)
        builder.show()
    }

    fun restartApplication() {
        val intent = getPackageManager().getLaunchIntentForPackage(packageName)
        // The launch intent is started before AppExit is called, so the relaunch request is made
        // before the exit runs.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        AppManager.getInstance().AppExit()
    }
}
