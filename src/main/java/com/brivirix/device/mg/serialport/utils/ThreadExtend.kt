package com.brivirix.device.mg.serialport.utils

import android.os.Handler
import android.os.Looper

/**
 *  线程切换的扩展
 *  block runs on the main thread with this as its receiver. It is always posted to the main
 *  looper, so it runs after the caller returns, even when the caller is on the main thread. Inside
 *  a class, a bare mainThread {} takes the enclosing object as its receiver.
 */
fun <T> T.mainThread(block: T.() -> Unit) {
    Handler(Looper.getMainLooper()).post { block() }
}
