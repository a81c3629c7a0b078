/*
 * Offers a lazily built, lock-guarded singleton, exposed as obtainInstance to Java callers, and an
 * isExpress flag kept on the companion and shared across the process.
 */
package com.calbenor.ble.mgsmart.utils

import kotlin.LazyThreadSafetyMode
import kotlin.lazy

class ExpressUtil private constructor() {
    companion object{
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            ExpressUtil()
        }
        @JvmName("obtainInstance") fun getInstance():ExpressUtil{
            return instance
        }
        var isExpress = false
    }

}
