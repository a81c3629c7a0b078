/*
 * A command built from a mutable parameter. Each read of command calls createCommand with the
 * current param, so changes show up on the next read.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.data

abstract class ParamsCommandBean(
    override val name: String,
    var param: ByteArray = byteArrayOf()
) : BaseThirdCommandBean() {

    override val command: ByteArray get() = createCommand(param)

    abstract fun createCommand(param: ByteArray): ByteArray


}
