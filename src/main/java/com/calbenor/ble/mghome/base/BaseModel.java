/*
 * Base for network models: fetches the shared API server on construction and offers request, which
 * runs a call on the IO scheduler and delivers its ResultBean to a callback on the main thread.
 */
package com.calbenor.ble.mghome.base;

import com.calbenor.ble.mghome.entity.ResultBean;
import com.calbenor.ble.mghome.model.network.API;
import com.calbenor.ble.mghome.model.network.APIServer;
import com.calbenor.ble.mghome.model.network.BaseRequestBack;
import com.calbenor.ble.mghome.model.network.MyObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseModel {

    protected APIServer baseAPI;
    public static final String BAI_DU_AK = "YOUR_BAIDU_AK";
    public static final String MCODE = "YOUR_BAIDU_MCODE";

    public BaseModel() {
        baseAPI = API.getInstance().getApiServer();
    }

    protected <T> void request(Observable<ResultBean<T>> observable, Object obj, BaseRequestBack<T> back) {
        // The call runs on an IO thread and results arrive on the main thread; obj and back are
        // passed to MyObserver, which handles the result.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver(obj, back));
    }



}
