/*
 * Callback that receives each stage of a request, relayed by MyObserver, with the payload wrapped
 * in a ResultBean.
 */
package com.calbenor.ble.mghome.model.network;

import com.calbenor.ble.mghome.entity.ResultBean;

/**
 * Description: 返回页面
 */
public interface BaseRequestBack<T> {

    void onSubscribe();

    void onNext(ResultBean<T> beanOut);

    void onError(Throwable e);

    void onComplete();
}
