/*
 * Builds lift-cabinet commands in the 55 AA kitchen frame: each public method picks a function
 * code and payload, and combineCommand puts the fixed device type in front before framing. Methods
 * only return bytes; sending them is left to the caller.
 */
package com.brivirix.device.mg.serialport.factory.jiecang.product

import com.brivirix.device.mg.serialport.factory.jiecang.BaseJieCangProduct
import com.brivirix.device.mg.serialport.utils.to2ByteH

/**升降柜
 */
class LiftCabinet : BaseJieCangProduct() {

    companion object {

        /**设备的默认类型
         */
        private const val DEFAULT_DEVICE_TYPE = 0x88.toByte()
    }

    /**
     * The payload is device type 0x88, the function code, then the data; queryProtocolVersion
     * gives 88 01 00, framed as 55 AA 03 88 01 00, then the sum byte, then AA.
     */
    private fun combineCommand(functionCode: Byte, funcData: ByteArray): ByteArray {
        val sentData = ByteArray(2 + funcData.size)
        sentData[0] = DEFAULT_DEVICE_TYPE
        sentData[1] = functionCode
        System.arraycopy(funcData, 0, sentData, 2, funcData.size)
        return checkKitchenAgreement(sentData)
    }

    /**查询协议版本号
     */
    fun queryProtocolVersion(): ByteArray {
        return combineCommand(0x01, byteArrayOf(0x00))
    }

    /**查询软件版本号
     */
    fun querySoftwareVersion(): ByteArray {
        return combineCommand(0x02, byteArrayOf(0x00))
    }

    /**控制设备
     */
    fun controlDevice(type: Byte): ByteArray {
        return combineCommand(0x03, byteArrayOf(type))
    }

    /**运动到指定的高度
     */
    fun runHeight(height: Int): ByteArray {
        // The payload is the two bytes from to2ByteH, so the length byte becomes 4 and the frame
        // is 9 bytes long.
        return combineCommand(0x04, height.to2ByteH())
    }

    /**功能数据控制
     */
    fun setFunction(func: Byte): ByteArray {
        return combineCommand(0x05, byteArrayOf(func))
    }

    /**复位
     */
    fun resetDevice(): ByteArray {
        return combineCommand(0x06, byteArrayOf(0x01))
    }

    /**一键恢复设置
     */
    fun resetOneKeyDevice(type: Byte): ByteArray {
        return combineCommand(0x07, byteArrayOf(type))
    }

    /**锁定指令
     */
    fun controlLock(state: Byte): ByteArray {
        return combineCommand(0x08, byteArrayOf(state))
    }

    /**查询当前状态
     */
    fun queryState(): ByteArray {
        return combineCommand(0x09, byteArrayOf(0x00))
    }

    /**查询当前高度
     */
    fun queryHeight(): ByteArray {
        return combineCommand(0x0A, byteArrayOf(0x00))
    }

    override fun productDescribe(): String {
        return ""
    }

}
