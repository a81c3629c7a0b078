package com.calbenor.ble.mgsmart.base

import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.model.network.API
import com.calbenor.ble.mgsmart.model.network.APIServer
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyObserver

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Base of the models: the cloud server's APIServer, taken from API when the model is made, and the
 * one way a request is run for a screen.
 */
abstract class BaseModel {

    protected val mApi: APIServer = API.getInstance().getAPIServer()

    /**
     * The same service, for the models that ask for it by getMApi().
     */
    @JvmName("getApiServer")
    protected fun getMApi(): APIServer = mApi

    /**
     * Subscribes at once: the call runs on the io scheduler and callBack hears of it on the main
     * thread through MyObserver, which files the request under tag with BaseRxApiManager. The
     * callback reads the data as its own type (Gson builds maps and lists alike), and it may be null.
     */
    protected fun <T> request(observable: Observable<out ResultBean<*>>, tag: Any, callBack: BaseRequestBack<T>) {
        @Suppress("UNCHECKED_CAST")
        (observable as Observable<ResultBean<*>>)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver(tag, callBack))
    }

    @JvmName("requestOn")
    protected fun <T> Observable<out ResultBean<*>>.request(tag: Any, callBack: BaseRequestBack<T>) {
        request(this, tag, callBack)
    }

    /**
     * A JSON body of any object (a list, a map, a bean), for the calls that take a RequestBody.
     */
    protected fun <T> getRequestBody(obj: T): RequestBody {
        return GsonUtils.toJson(obj).toRequestBody(JSON)
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
