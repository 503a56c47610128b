package com.quatenex.framelibrary.net

import android.content.Context
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 线程切换：io线程请求，主线程回调
 */
object RxHelper {
    /**
     * 传入RxAppCompatActivity时绑定其生命周期
     */
    fun <T> observableIO2Main(context: Context? = null): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            val observable = upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            if (context is RxAppCompatActivity) {
                observable.compose(context.bindToLifecycle<T>())
            } else {
                observable
            }
        }
    }
}
