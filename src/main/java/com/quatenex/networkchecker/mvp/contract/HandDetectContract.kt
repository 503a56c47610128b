/*
 * Declares the manual-detection contract. The presenter takes a target string for either a ping or
 * an ATS check, and the view receives the finished PingInfo or the ATS response code with its
 * text.
 */
package com.quatenex.networkchecker.mvp.contract

import android.app.Activity

import com.quatenex.framelibrary.mvp.presenter.IPresenter
import com.quatenex.framelibrary.mvp.view.IView
import com.quatenex.networkchecker.entity.PingInfo

class HandDetectContract {

    /**
     * View的接口类
     */
    interface View : IView<Activity> {

        fun completePing(pingInfo: PingInfo)

        fun completeAts(responseCode: Int, info: String)

    }


    /**
     * Presenter的接口类
     */
    interface Presenter : IPresenter {
        fun startTestingPing(detectContext: String)
        fun startTestingAts(detectContext: String)
    }

}
