/*
 * Declares the login contract: the presenter receives a username and password, and the view is
 * told of success or failure.
 */
package com.quatenex.networkchecker.mvp.contract

import android.app.Activity

import com.quatenex.framelibrary.mvp.presenter.IPresenter
import com.quatenex.framelibrary.mvp.view.IView

class LoginContract {
    interface View:IView<Activity>{
        fun loginSuccess()
        fun loginFailure()
    }

    interface Presenter:IPresenter{
        fun login(username:String,password:String)
    }
}
