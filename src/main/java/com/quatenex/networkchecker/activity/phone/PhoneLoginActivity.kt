/*
 * Drives a login screen with an account field, a password field, a consent checkbox and links to
 * two agreement pages. onCreate inflates the layout and calls initListener once, which wires every
 * widget: focus and text listeners toggle the clear buttons and underline colours, an input filter
 * drops typed single spaces, and an eye icon flips password visibility through isPressed. The
 * login button runs login, which checks the account, then the password, then consent, and passes
 * the trimmed values to the presenter. The presenter answers through the LoginContract.View
 * callbacks, and loginSuccess returns RESULT_OK and closes the screen.
 */
package com.quatenex.networkchecker.activity.phone

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.quatenex.framelibrary.utils.ToastUtils
import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.mvp.BaseActivity
import com.quatenex.networkchecker.mvp.contract.LoginContract
import com.quatenex.networkchecker.mvp.presenter.LoginPresenter
import com.quatenex.networkchecker.utils.KeyBoardUtil

/**
 * Login screen that acts as the LoginContract.View for the LoginPresenter it creates in
 * bindPresenter.
 */
class PhoneLoginActivity : BaseActivity<LoginPresenter>(), LoginContract.View {

    /**
     * 是否隐藏密码
     */
    var isPressed: Boolean = true

    override fun bindPresenter(): LoginPresenter {
        // A new presenter is built around this activity, so it can report results to loginSuccess
        // and loginFailure.
        return LoginPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_login)
        // initListener reads views by id, so it must run after setContentView or findViewById
        // would return null.
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val fliter: InputFilter = object : InputFilter {
            override fun filter(
                source: CharSequence?,
                start: Int,
                end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int,
            ): CharSequence? {
                // When the inserted text equals a single space, returning "" drops it. Returning
                // null keeps the input unchanged, so other text goes in as typed.
                if (source == " ") return ""
                return null
            }
        }
        // The same filter instance is shared by both fields, since it keeps no state.
        findViewById<EditText>(R.id.login_edit_user).filters = arrayOf(fliter)
        findViewById<EditText>(R.id.login_edit_pass).filters = arrayOf(fliter)
        findViewById<TextView>(R.id.login_btn).setOnClickListener { login() }
        // On focus, the account error text is cleared and the underline turns blue. The clear
        // button shows only if the trimmed text is non-empty. On blur, the button is hidden and
        // the underline goes back to grey.
        findViewById<EditText>(R.id.login_edit_user).onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    findViewById<TextView>(R.id.tv_user_error).text = ""
                    val strA = findViewById<EditText>(R.id.login_edit_user).text.toString()
                    if (TextUtils.isEmpty(strA.trim())) {
                        // GONE removes the account clear button from layout, while the password
                        // clear button below uses INVISIBLE and keeps its space.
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
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit clears the account error and resets the underline to grey, so an error
            // set by login disappears as soon as the user types.
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tv_user_error).text = ""
                findViewById<View>(R.id.view_user_error).setBackgroundColor(ContextCompat.getColor(this@PhoneLoginActivity, R.color.color_DDDDDD))
                val strA = s.toString()
                if (TextUtils.isEmpty(strA.trim())) {
                    findViewById<ImageView>(R.id.login_btn_user_del).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.login_btn_user_del).visibility = View.VISIBLE
                }
            }
        })
        findViewById<ImageView>(R.id.login_btn_user_del).setOnClickListener {
            // setText fires afterTextChanged, which then hides this button because the field is
            // now empty.
            findViewById<EditText>(R.id.login_edit_user).setText("")
        }
        findViewById<EditText>(R.id.login_edit_pass).onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    findViewById<TextView>(R.id.tv_pass_error).text = ""
                    val strA = findViewById<EditText>(R.id.login_edit_pass).text.toString()
                    if (TextUtils.isEmpty(strA.trim())) {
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
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tv_pass_error).text = ""
                findViewById<View>(R.id.view_pass_error).setBackgroundColor(ContextCompat.getColor(this@PhoneLoginActivity, R.color.color_DDDDDD))
                val strA = s.toString()
                // Unlike the account watcher, this also hides the button while the field lacks
                // focus, for example when the text is changed from code.
                if (TextUtils.isEmpty(strA.trim()) || !findViewById<EditText>(R.id.login_edit_pass).hasFocus()) {
                    findViewById<ImageView>(R.id.login_btn_pass_del).visibility = View.INVISIBLE
                } else {
                    findViewById<ImageView>(R.id.login_btn_pass_del).visibility = View.VISIBLE
                }
            }
        })

        // isPressed true means the password is masked. The icon's selected state takes the old
        // value before the toggle. Starting from true, the first tap selects the icon, sets
        // isPressed to false and shows the text; a second tap unselects it and masks the text
        // again.
        findViewById<ImageView>(R.id.login_btn_pass_look).setOnClickListener {
            findViewById<ImageView>(R.id.login_btn_pass_look).isSelected = isPressed
            isPressed = !isPressed
            if (isPressed) {
                findViewById<EditText>(R.id.login_edit_pass).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                findViewById<EditText>(R.id.login_edit_pass).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            } else {
                findViewById<EditText>(R.id.login_edit_pass).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                findViewById<EditText>(R.id.login_edit_pass).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            }
            // After the input type and transformation are replaced, the cursor is placed back at
            // the end of the current text.
            findViewById<EditText>(R.id.login_edit_pass).setSelection(
                findViewById<EditText>(
                    R.id.login_edit_pass
                ).text.toString().length
            )
        }

        findViewById<ImageView>(R.id.login_btn_pass_del).setOnClickListener {
            findViewById<EditText>(R.id.login_edit_pass).setText("")
        }
        // The account field takes focus and the keyboard opens as soon as the screen appears.
        findViewById<EditText>(R.id.login_edit_user).isFocusable = true
        findViewById<EditText>(R.id.login_edit_user).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.login_edit_user).requestFocus()
        KeyBoardUtil.openKeyBoard(this)

        /*****服务协议*****/
        findViewById<ImageView>(R.id.checkTv).setOnClickListener {
            // The checkbox state is kept only in the view's selected flag, which login reads
            // before sending anything.
            findViewById<ImageView>(R.id.checkTv).isSelected = !findViewById<ImageView>(R.id.checkTv).isSelected
        }
        findViewById<TextView>(R.id.tv_user_services_agreement).setOnClickListener {
            // The second argument picks the page, 0 for the service agreement link and 1 for the
            // privacy policy link.
            PhoneProtocolActivity.startActivity(this, 0)
        }
        findViewById<TextView>(R.id.tv_user_privacy_policy)
            .setOnClickListener { PhoneProtocolActivity.startActivity(this, 1) }
    }

    /**
     * 获取输入的用户名
     */
    fun getUsername(): String {
        // Trimmed, so leading or trailing whitespace, such as pasted spaces, never reaches the
        // presenter.
        return findViewById<EditText>(R.id.login_edit_user).text.toString().trim()
    }

    /**
     * 获取输入的密码
     */
    fun getPassword(): String {
        // The password is trimmed as well, so surrounding spaces are dropped before validation and
        // before sending.
        return findViewById<EditText>(R.id.login_edit_pass).text.toString().trim()
    }

    /**
     * 登陆
     */
    private fun login() {
        // Only the first empty field gets an error. An all-whitespace entry counts as empty
        // because getUsername() and getPassword() trim. The agreement must be ticked.
        if (TextUtils.isEmpty(getUsername())) {
            findViewById<TextView>(R.id.tv_user_error).text = "账号不能为空！"
            // The red underline and message stay until the field regains focus or its text
            // changes, because both listeners clear them.
            findViewById<View>(R.id.view_user_error).setBackgroundColor(ContextCompat.getColor(this, R.color.font_FC3933))
            return
        }
        if (TextUtils.isEmpty(getPassword())) {
            findViewById<TextView>(R.id.tv_pass_error).text = "请输入密码！"
            findViewById<View>(R.id.view_pass_error).setBackgroundColor(ContextCompat.getColor(this, R.color.font_FC3933))
            return
        }
        if (!findViewById<ImageView>(R.id.checkTv).isSelected) {
            ToastUtils.displayTextShort(this, "请先阅读并同意《用户服务协议》和《隐私政策》")
            return
        }

        // The safe call skips the request if the presenter is null, and the keyboard is hidden in
        // either case.
        mvpPre?.login(getUsername(), getPassword())
        KeyBoardUtil.hintKeyBoard(this)
    }

    override fun loginFailure() {

    }

    override fun loginSuccess() {
        // RESULT_OK lets a caller that started this screen for a result learn that the login
        // succeeded.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
