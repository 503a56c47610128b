/*
 * Gives MVP screens a presenter: onCreate calls bindPresenter after the superclass setup and
 * stores the result in mvpPre, and onDestroy detaches the view from it. mvpPre is null until
 * onCreate runs.
 */
package com.quatenex.networkchecker.mvp

import android.app.Activity
import android.os.Bundle

import com.quatenex.framelibrary.mvp.presenter.IPresenter
import com.quatenex.framelibrary.mvp.view.IView

abstract class BaseActivity<P : IPresenter> : com.quatenex.networkchecker.activity.BaseActivity(), IView<Activity> {

    protected var mvpPre: P? = null

    override val selfActivity: Activity get() = this

    protected abstract fun bindPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mvpPre = bindPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        mvpPre?.detachView()
    }

}
