/*
 * Runs manual ping and ATS checks through NetUtil and forwards each result to the view when its
 * callback fires.
 */
package com.quatenex.networkchecker.mvp.presenter

import com.quatenex.framelibrary.mvp.presenter.BasePresenter
import com.quatenex.networkchecker.entity.PingInfo
import com.quatenex.networkchecker.mvp.contract.HandDetectContract
import com.quatenex.networkchecker.utils.NetUtil

class HandDetectPresenter(view: HandDetectContract.View) :
        BasePresenter<HandDetectContract.View>(view), HandDetectContract.Presenter {

    /**
     * Reused across ping runs: each run clears it and adds one PingInfo for the target, which the
     * callback reads back at index 0.
     */
    var pingList = ArrayList<PingInfo>()

    override fun startTestingPing(detectContext: String) {
        pingList.clear()
        pingList.add(PingInfo(detectContext))
        NetUtil.checkPing(pingList) {
            // The result is delivered only if view is non-null when the callback runs; otherwise
            // it is dropped.
            view?.apply {
                completePing(pingList[0])
            }
        }
    }

    override fun startTestingAts(detectContext: String) {
        NetUtil.getAtsResponseHeaders(detectContext) { responseCode, info ->
            view?.apply {
                completeAts(responseCode, info)
            }
        }
    }
}
