/*
 * Runs the tablet login screen, which takes an account and a password, checks them on the device
 * and then passes them to the presenter. On success the screen returns RESULT_OK to its caller and
 * closes without an animation. Focus and text listeners on each field keep its error text,
 * underline colour and clear button in step with what is typed. The agreement checkbox is saved in
 * BaseApplicationConfig each time it is tapped and restored in initView. initView and initListener
 * look up views by id, so they must run after setContentView.
 */
package com.quatenex.networkchecker.activity.pad

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.quatenex.framelibrary.utils.ToastUtils
import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.common.BaseApplicationConfig
import com.quatenex.networkchecker.mvp.BaseActivity
import com.quatenex.networkchecker.mvp.contract.LoginContract
import com.quatenex.networkchecker.mvp.presenter.LoginPresenter
import com.quatenex.networkchecker.utils.KeyBoardUtil

/**
 * login sends the credentials through mvpPre, and the presenter answers through the
 * LoginContract.View callbacks loginSuccess and loginFailure.
 */
class PadLoginActivity : BaseActivity<LoginPresenter>(), LoginContract.View {
    override fun bindPresenter(): LoginPresenter {
        return LoginPresenter(this)
    }

    override fun loginSuccess() {
        // Setting RESULT_OK before finish lets an activity that started this one for a result see
        // that the login went through.
        setResult(RESULT_OK)
        finish()
    }

    override fun loginFailure() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pad_login)
        initView()
        initListener()
    }

    override fun finish() {
        super.finish()
        // Calling this after super.finish removes the exit animation on every close path,
        // including the back icon and loginSuccess.
        overridePendingTransition(0, 0)
    }
    /**
     * true while the password is masked. The first tap on the eye icon selects the icon, sets this
     * to false and reveals the password. The second tap deselects the icon, sets this to true and
     * masks the password again.
     */
    var isPressed = true
    private fun initView() {
        // Restores the agreement tick saved by the checkTv listener, so the user does not have to
        // tick it again on the next visit.
        findViewById<ImageView>(R.id.checkTv).isSelected = BaseApplicationConfig.getLastUserAgreementCheck()
    }
    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // A tap on the background hides the soft keyboard.
        findViewById<RelativeLayout>(R.id.rl_bg).setOnClickListener {
            KeyBoardUtil.hintKeyBoard(this)
        }
        // The empty listener makes rl_content clickable, so taps on it are consumed there and
        // never reach a containing view's click handler.
        findViewById<RelativeLayout>(R.id.rl_content).setOnClickListener { }
        // Rejects a typed single space
        val inputFilter = InputFilter { source, _, _, _, _, _ ->
            if (source == " ") "" else null
        }
        // The filter drops input only when the inserted text is exactly one space. A pasted "a b"
        // passes unchanged, and the getters trim only the ends. Assigning filters replaces
        // whatever filter array the field had before.
        findViewById<EditText>(R.id.login_edit_user).filters = arrayOf(inputFilter)
        findViewById<EditText>(R.id.login_edit_pass).filters = arrayOf(inputFilter)
        findViewById<TextView>(R.id.login_btn).setOnClickListener {
            login()
        }
        // On gaining focus the field clears its error, turns the underline blue and shows the
        // clear button only when the text is not blank. On losing focus it hides the button and
        // turns the underline grey.
        findViewById<EditText>(R.id.login_edit_user).onFocusChangeListener = View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
            if (hasFocus) {
                findViewById<TextView>(R.id.tv_user_error).text = ""
                val s = findViewById<EditText>(R.id.login_edit_user).text.toString()
                if (TextUtils.isEmpty(s.trim())) {
                    findViewById<ImageView>(R.id.login_btn_user_del).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.login_btn_user_del).visibility = View.VISIBLE
                }
                findViewById<View>(R.id.view_user_error).setBackgroundColor(ContextCompat.getColor(this, R.color.font_0091FF))
            } else {
                findViewById<ImageView>(R.id.login_btn_user_del).visibility = View.GONE
                findViewById<View>(R.id.view_user_error).setBackgroundColor(ContextCompat.getColor(this, R.color.color_DDDDDD))
            }
        }
        findViewById<EditText>(R.id.login_edit_user).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit clears the error and resets the underline to grey, even while the field
            // has focus.
            override fun afterTextChanged(editable: Editable?) {
                findViewById<TextView>(R.id.tv_user_error).text = ""
                findViewById<View>(R.id.view_user_error).setBackgroundColor(ContextCompat.getColor(this@PadLoginActivity, R.color.color_DDDDDD))
                // Text made only of whitespace counts as empty, so the clear button stays hidden
                // for "   ".
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    findViewById<ImageView>(R.id.login_btn_user_del).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.login_btn_user_del).visibility = View.VISIBLE
                }
            }
        })
        findViewById<ImageView>(R.id.login_btn_user_del).setOnClickListener {
            findViewById<EditText>(R.id.login_edit_user).setText("")
        }
        // The password clear button uses INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        findViewById<EditText>(R.id.login_edit_pass).onFocusChangeListener = View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
            if (hasFocus) {
                findViewById<TextView>(R.id.tv_pass_error).text = ""
                val content = findViewById<EditText>(R.id.login_edit_pass).text.toString()

                if (TextUtils.isEmpty(content.trim())) {
                    findViewById<ImageView>(R.id.login_btn_pass_del).visibility = View.INVISIBLE
                } else {
                    findViewById<ImageView>(R.id.login_btn_pass_del).visibility = View.VISIBLE
                }
                findViewById<View>(R.id.view_pass_error).setBackgroundColor(ContextCompat.getColor(this, R.color.font_0091FF))
            } else {
                findViewById<ImageView>(R.id.login_btn_pass_del).visibility = View.INVISIBLE
                findViewById<View>(R.id.view_pass_error).setBackgroundColor(ContextCompat.getColor(this, R.color.color_DDDDDD))
            }
        }
        findViewById<EditText>(R.id.login_edit_pass).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                findViewById<TextView>(R.id.tv_pass_error).text = ""
                findViewById<View>(R.id.view_pass_error).setBackgroundColor(ContextCompat.getColor(this@PadLoginActivity, R.color.color_DDDDDD))
                // Unlike the username field, this also requires focus. Text set while the field is
                // unfocused leaves the clear button hidden.
                if (!TextUtils.isEmpty(editable.toString().trim())
                        && findViewById<EditText>(R.id.login_edit_pass).hasFocus()) {
                    findViewById<ImageView>(R.id.login_btn_pass_del).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.login_btn_pass_del).visibility = View.INVISIBLE
                }
            }
        })
        findViewById<ImageView>(R.id.login_btn_pass_look).setOnClickListener {
            findViewById<ImageView>(R.id.login_btn_pass_look).isSelected = isPressed
            isPressed = !isPressed
            if (isPressed) {
                findViewById<EditText>(R.id.login_edit_pass).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                findViewById<EditText>(R.id.login_edit_pass).transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                findViewById<EditText>(R.id.login_edit_pass).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                findViewById<EditText>(R.id.login_edit_pass).transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            // Moves the cursor back to the end of the text after the input type and transformation
            // are swapped.
            findViewById<EditText>(R.id.login_edit_pass).setSelection(findViewById<EditText>(R.id.login_edit_pass).text.toString().length)
        }
        findViewById<ImageView>(R.id.login_btn_pass_del).setOnClickListener {
            findViewById<EditText>(R.id.login_edit_pass).setText("")
        }
        // Flips the tick and saves it at once, so initView restores the new state the next time
        // the screen opens.
        findViewById<ImageView>(R.id.checkTv).setOnClickListener {
            findViewById<ImageView>(R.id.checkTv).isSelected = !findViewById<ImageView>(R.id.checkTv).isSelected
            BaseApplicationConfig.saveLastUserAgreementCheck(findViewById<ImageView>(R.id.checkTv).isSelected)
        }

        findViewById<TextView>(R.id.tv_user_services_agreement).setOnClickListener {
            // Argument 0 opens the document for the services-agreement link, and 1 opens the one
            // for the privacy-policy link.
            PadProtocolActivity.startActivity(this, 0)
        }
        findViewById<TextView>(R.id.tv_user_privacy_policy).setOnClickListener {
            PadProtocolActivity.startActivity(this, 1)
        }
    }

    /**
     * Both getters read the field again on each access and trim it, so whitespace-only input
     * becomes "" and fails the checks in login.
     */
    val username: String
        get() {
            return findViewById<EditText>(R.id.login_edit_user).text.toString().trim()
        }
    val password: String
        get() {
            return findViewById<EditText>(R.id.login_edit_pass).text.toString().trim()
        }

    /**
     * The checks run in order: account, then password, then agreement. The first failure returns
     * early, so only one error is shown at a time. Empty fields get red underlines with the
     * messages "account cannot be empty" and "please enter password". A missing agreement shows a
     * toast asking the user to read and agree to both documents.
     */
    private fun login() {
        if (TextUtils.isEmpty(username)) {
            findViewById<TextView>(R.id.tv_user_error).text = "账号不能为空！"
            findViewById<View>(R.id.view_user_error).setBackgroundColor(ContextCompat.getColor(this, R.color.font_FC3933))
            return
        }
        if (TextUtils.isEmpty(password)) {
            findViewById<TextView>(R.id.tv_pass_error).text = "请输入密码！"
            findViewById<View>(R.id.view_pass_error).setBackgroundColor(ContextCompat.getColor(this, R.color.font_FC3933))
            return
        }
        if (!findViewById<ImageView>(R.id.checkTv).isSelected) {
            ToastUtils.displayTextShort(this, "请先阅读并同意《用户服务协议》和《隐私政策》")
            return
        }
        // The safe call means nothing is sent if no presenter is set. The trimmed values read
        // again here are what reach the presenter.
        mvpPre?.login(username, password)
    }
}
