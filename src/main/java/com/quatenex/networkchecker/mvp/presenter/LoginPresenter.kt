/*
 * Sends the login request and hands the response to a LoginObserver, which holds the view and the
 * plain credentials.
 */
package com.quatenex.networkchecker.mvp.presenter

import com.quatenex.framelibrary.mvp.presenter.BasePresenter
import com.quatenex.framelibrary.net.RxHelper
import com.quatenex.framelibrary.utils.SecurityUtils
import com.quatenex.networkchecker.mvp.contract.LoginContract
import com.quatenex.networkchecker.utils.RetrofitUtils

class LoginPresenter(view: LoginContract.View) : BasePresenter<LoginContract.View>(view), LoginContract.Presenter {
    override fun login(username: String, password: String) {
        view?.apply {
            // Nothing is sent when view is null or getApiUrl returns null. The hash input is the
            // username, then the password, then a fixed suffix.
            RetrofitUtils.getApiUrl()?.loadUser(username, SecurityUtils.encodeByMD5(username + password + "HHOO"))
                ?.compose(RxHelper.observableIO2Main(selfActivity))?.subscribe(
                    LoginObserver(
                        this,
                        selfActivity,
                        username,
                        password
                    )
                )
        }
    }
}
