/*
 * Declares the main-screen contract, in which the presenter's load call leads to the view
 * displaying text, as MainPresenter does by calling displayText.
 */
package com.quatenex.networkchecker.mvp.contract

import android.app.Activity

import com.quatenex.framelibrary.mvp.presenter.IPresenter
import com.quatenex.framelibrary.mvp.view.IView

class MainContract {

    /**
     * View的接口类
     */
    interface View : IView<Activity> {
        /**
         * 显示数据
         */
        fun displayText();
    }


    /**
     * Presenter的接口类
     */
    interface Presenter : IPresenter {
        /**
         * 加载老师课件数据
         */
        fun loadTeacherCoursewaresDataNew();
    }

}
