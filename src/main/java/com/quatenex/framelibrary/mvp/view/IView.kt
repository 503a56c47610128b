package com.quatenex.framelibrary.mvp.view

/**
 * View层接口
 */
interface IView<T> {
    /**
     * 得到Activity对象
     * @return
     */
    val selfActivity: T
}
