/*
 * Base for LeManLi products: holds the command type and action codes, and appends the XOR check
 * byte from LeManLiCRC to any frame a subclass builds.
 */
package com.brivirix.device.mg.serialport.factory.lemanli

abstract class BaseLeManLiProduct {

    /**
     * Codes are Int so values above 0x7F can be written, and callers convert them with toByte.
     * Some values repeat (0xAA, 0xA6, 0xDD, 0xCC), so a byte's meaning depends on its position in
     * the frame.
     */
    companion object {
        /**控制指令(窗帘系)
         */
        const val TYPE_CONTROL_COMMAND = 0x0A

        /**设置转速(窗帘系)
         */
        const val TYPE_SETTING_RPM = 0xD9

        /**设置位置记忆
         */
        const val TYPE_SETTING_POINT = 0xDA

        /**设置参数(窗帘系)
         */
        const val TYPE_SETTING_PARAMS = 0xD5

        /**查询当前状态(窗帘系)
         */
        const val TYPE_QUERY_STATE = 0xCC

        /**运行到指定位置(窗帘系)
         */
        const val TYPE_RUN_LOCATION = 0xDD

        /**设置ID(窗帘系)
         */
        const val TYPE_SETTING_ID = 0xAA

        /**删除ID(窗帘系)
         */
        const val TYPE_DELETE_ID = 0xA6

        /**学习验证码
         */
        const val ACTION_STUDY_CODE = 0xAA

        /**删除验证码
         */
        const val ACTION_DELETE_CODE = 0xA6

        /**上升或开
         */
        const val ACTION_UP = 0xDD

        /**下降或关
         */
        const val ACTION_DOWN = 0xEE

        /**停止
         */
        const val ACTION_STOP = 0xCC
    }

    /**在指令末尾追加异或校验位
     */
    fun commandCheckout(pushMsg: ByteArray): ByteArray {
        // The result is one byte longer than pushMsg; an empty pushMsg yields the single byte 00.
        val checksum = LeManLiCRC.crcXor(pushMsg)

        val sentData = ByteArray(pushMsg.size + 1)

        System.arraycopy(pushMsg, 0, sentData, 0, pushMsg.size)
        sentData[sentData.size - 1] = checksum

        return sentData
    }

    abstract fun productDescribe(): String
}
