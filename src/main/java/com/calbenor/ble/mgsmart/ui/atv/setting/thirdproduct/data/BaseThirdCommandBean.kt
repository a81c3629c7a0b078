/*
 * Base contract for a third-party command: a display name plus raw command bytes.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.data

abstract class BaseThirdCommandBean {

    /**
     * 指令名称
     */
    abstract val name: String

    /**
     * 指令数据
     */
    abstract val command: ByteArray

}
