/*
 * Writes debug lines to Android Log when isDebug is set.
 */
package com.brivirix.device.mg.serialport.utils

import android.util.Log

/**
 * Log日志输出控制
 * 主要用于测试的控制打印
 */
internal object SLog {

    /**
     * While false, d prints nothing.
     */
    private val isDebug = false

    fun d(tag: String, content: String) {
        if (isDebug) {
            Log.d(tag, content)
        }
    }
}
