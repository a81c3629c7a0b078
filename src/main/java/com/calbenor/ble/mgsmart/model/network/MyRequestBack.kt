/*
 * Default callback that logs each request error and hands it to NetErrorUtils, with empty before
 * and complete hooks.
 */
package com.calbenor.ble.mgsmart.model.network

import com.blankj.utilcode.util.LogUtils

import io.reactivex.disposables.Disposable

abstract class MyRequestBack<in T>:BaseRequestBack<T>() {
    override fun requestError(throwable: Throwable) {
        // A null message is logged as an empty string.
        LogUtils.e(throwable.message?:"")
        NetErrorUtils.showError(throwable)
    }

    override fun requestBefore(d: Disposable) {
    }

    override fun requestComplete() {
    }
}
