package com.quatenex.framelibrary.mvp.presenter

/**
 * 中间interface IPersenter
 */
interface IPresenter {
    /**
     * 结束Persenter绑定View
     */
    fun detachView()
}
