package com.calbenor.ble.mgsmart.model.network

import com.calbenor.ble.mgsmart.base.BaseRxApiManager
import com.calbenor.ble.mgsmart.entity.ResultBean

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Bridges an RxJava Observer to a BaseRequestBack. The disposable is registered under tag, so
 * requests can be grouped by their owner.
 */
class MyObserver<T>(private val tag: Any, private val requestBack: BaseRequestBack<T>) :
    Observer<ResultBean<*>> {
    /**
     * requestBefore receives the disposable before it is added to BaseRxApiManager.
     */
    override fun onSubscribe(d: Disposable) {
        requestBack.requestBefore(d)
        BaseRxApiManager.instance.add(tag, d)
    }

    /**
     * requestComplete follows requestSuccess (the request's observable completes after its one
     * answer), so callers can end loading state there.
     */
    override fun onNext(t: ResultBean<*>) {
        // The data is read as the callback's type; Gson built it from the answer (or it is null).
        @Suppress("UNCHECKED_CAST")
        requestBack.requestSuccess(t as ResultBean<T>)
    }

    /**
     * RxJava does not call onComplete after onError, so it is called here to keep requestComplete
     * paired with every error.
     */
    override fun onError(e: Throwable) {
        requestBack.requestError(e)
        onComplete()
    }

    override fun onComplete() {
        requestBack.requestComplete()
    }


}
