/*
 * Adapts an RxJava Observer to a BaseRequestBack and passes every event on unchanged. On
 * subscription it also registers the Disposable with the shared BaseRxApiManager under the tag the
 * caller supplied.
 */
package com.calbenor.ble.mghome.model.network;

import com.calbenor.ble.mghome.base.BaseRxApiManager;
import com.calbenor.ble.mghome.entity.ResultBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class MyObserver<T> implements Observer<ResultBean<T>> {

    private BaseRequestBack<T> requestBack;
    private Object tag;

    public MyObserver(Object tag, BaseRequestBack<T> requestBack) {
        this.tag = tag;
        this.requestBack = requestBack;
    }

    @Override
    public void onSubscribe(Disposable d) {
        requestBack.onSubscribe();
        // The callback's onSubscribe runs first, then the Disposable is stored in the
        // BaseRxApiManager instance, keyed by the tag given to the constructor.
        BaseRxApiManager.getInstance().add(tag, d);
    }

    @Override
    public void onNext(ResultBean<T> tResultBean) {
        requestBack.onNext(tResultBean);
    }

    @Override
    public void onError(Throwable e) {
        requestBack.onError(e);
    }

    @Override
    public void onComplete() {
        requestBack.onComplete();
    }
}
