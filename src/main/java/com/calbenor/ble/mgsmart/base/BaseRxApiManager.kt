package com.calbenor.ble.mgsmart.base

import io.reactivex.disposables.Disposable

/**
 * Keeps the running request of each tag (a screen, a context or a name), so that the owner can
 * cancel it: MyObserver files every request here under the tag its model was given.
 */
class BaseRxApiManager private constructor() {

    private val requestTag = HashMap<Any, Disposable>()

    /**
     * A later request under the same tag replaces the stored one; the earlier one keeps running.
     */
    @Synchronized
    fun add(tag: Any, disposable: Disposable) {
        requestTag[tag] = disposable
    }

    /**
     * Disposes the request filed under tag, if it still runs, and forgets it.
     */
    @Synchronized
    fun cancel(tag: Any) {
        val disposable = requestTag.remove(tag) ?: return
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    companion object {
        @get:JvmName("instance")
        val instance: BaseRxApiManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { BaseRxApiManager() }

        /**
         * The same instance, for the callers that ask for it by getInstance().
         */
        @JvmStatic
        fun getInstance(): BaseRxApiManager = instance
    }
}
