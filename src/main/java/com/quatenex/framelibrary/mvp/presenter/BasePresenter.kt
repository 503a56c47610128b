/*
 * Keeps the view passed to the constructor only through a weak reference, so the view and
 * isViewAttach give null and false once detachView clears it or the view has been collected;
 * callers should check before use.
 */
package com.quatenex.framelibrary.mvp.presenter

import java.lang.ref.Reference
import java.lang.ref.WeakReference

/**
 * BasePresenter
 */
abstract class BasePresenter<V>(v: V) : IPresenter {
    private var MvpRef: Reference<V>? = null//用于管理V对象

    override fun detachView() {//解除绑定，让GC快速回收
        if (MvpRef != null) {
            MvpRef!!.clear()
            MvpRef = null
        }
    }

    init {
        attachView(v)
    }

    val view: V?
        get() {//获取绑定的View
            return if (MvpRef == null) null else MvpRef!!.get()
        }

    val isViewAttach: Boolean
        get() = if (MvpRef == null || MvpRef!!.get() == null) false else true

    private fun attachView(v: V) {//绑定View
        MvpRef = WeakReference(v)
    }

}
