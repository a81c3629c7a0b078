/*
 * Turns the result of a delete-all stream into a message. An error yields its text, and completion
 * reports the size of the list given at construction, not the number of items emitted.
 */
package com.calbenor.ble.mgsmart.utils.ble

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 删除mesh下所有设备的结果回调
 */
class ExitAllDeviceObserver(
    private val callback: (msg: String) -> Unit,
    private val allDevices: List<*>
) : Observer<Boolean> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: Boolean) {
    }

    override fun onError(e: Throwable) {
        callback.invoke("退网失败，Error:$e")
    }

    override fun onComplete() {
        callback.invoke("退网成功，退网数量:${allDevices.size}")
    }
}
