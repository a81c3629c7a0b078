package com.calbenor.ble.mgsmart.model.network

import com.calbenor.ble.mgsmart.entity.ResultBean

import io.reactivex.disposables.Disposable

/**
 * What a screen hears of one server request: MyObserver calls requestBefore when the request
 * starts, requestSuccess with the whole ResultBean (code, msg, data) when it answers, requestError
 * when it fails, and requestComplete after either. Each step does nothing unless overridden.
 *
 * T is the data type the callback reads, so a callback that takes any data (BaseRequestBack<Any>)
 * may be handed to a request whose data is more specific.
 */
abstract class BaseRequestBack<in T> {

    open fun requestBefore(d: Disposable) {
    }

    open fun requestSuccess(result: ResultBean<@UnsafeVariance T>) {
    }

    open fun requestError(throwable: Throwable) {
    }

    open fun requestComplete() {
    }
}
