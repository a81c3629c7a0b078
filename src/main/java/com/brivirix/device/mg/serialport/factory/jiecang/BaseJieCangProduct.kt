/*
 * Base for JieCang products: subclasses build payloads and pass them to framing helpers that
 * delegate to JieCangCRC.
 */
package com.brivirix.device.mg.serialport.factory.jiecang

/**产品的基类
 */
abstract class BaseJieCangProduct {

    companion object {
        private const val TAG = "JIECANG_Command:"
    }

    /**将数据进行打包并加上指令校验
     */
    fun checkSentData(msg: ByteArray): ByteArray {
        return JieCangCRC.checkSent(msg)
    }

    /**
     * Uses the 55 AA length-prefixed frame instead of the F1 F1 frame.
     */
    fun checkKitchenAgreement(msg: ByteArray): ByteArray {
        return JieCangCRC.checkKitchenAgreement(msg)
    }

    abstract fun productDescribe(): String
}
