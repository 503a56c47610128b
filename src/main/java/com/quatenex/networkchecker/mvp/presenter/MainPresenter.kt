/*
 * The main-screen presenter's load call only logs the view's activity and asks the view to display
 * its text. With no view attached, it logs MainPresenter:null and does nothing else.
 */
package com.quatenex.networkchecker.mvp.presenter

import com.quatenex.framelibrary.mvp.presenter.BasePresenter
import com.quatenex.framelibrary.utils.LogUtils
import com.quatenex.networkchecker.mvp.contract.MainContract

/**
 * 主页的Presenter
 */
class MainPresenter(view: MainContract.View) : BasePresenter<MainContract.View>(view), MainContract.Presenter {

    /**
     * 加载老师课件数据
     */
    override fun loadTeacherCoursewaresDataNew() {
        LogUtils.e("MainActivity", "MainPresenter:" + view?.selfActivity)
        view?.displayText()
    }
}
