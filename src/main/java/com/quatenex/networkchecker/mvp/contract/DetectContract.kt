/*
 * Declares the detection screen's contract. The presenter starts and ends testing, handles a click
 * to change the environment and uploads the report. The view adds and updates detection entries,
 * ends the detection display and shows the change-environment dialog.
 */
package com.quatenex.networkchecker.mvp.contract

import android.app.Activity

import com.quatenex.framelibrary.mvp.presenter.IPresenter
import com.quatenex.framelibrary.mvp.view.IView
import com.quatenex.networkchecker.entity.DetectEntity

class DetectContract {

    /**
     * View的接口类
     */
    interface View : IView<Activity> {

        //开始检测(脉冲式动画)
        fun addDetectionView(detectEntity: DetectEntity)

        fun updateDetectionView(detectEntity: DetectEntity)

        //结束检测(变成一个圆点)
        fun endDetectionView()

        //提示监考老师修改环境变量
        fun showChangeAmbientDialog()
    }


    /**
     * Presenter的接口类
     */
    interface Presenter : IPresenter {

        /**
         * 开始检测
         */
        fun startTesting()

        /**
         * 结束检测
         */
        fun endTesting()

        /**
         * 点击更换环境
         */
        fun onClickChangeAmbient()

        //上传report的结果
        fun uploadReport()
    }

}
