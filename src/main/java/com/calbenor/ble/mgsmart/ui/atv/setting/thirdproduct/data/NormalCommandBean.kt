/*
 * A command whose bytes are fixed; command hands back the stored data array itself.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.data

class NormalCommandBean(
    override val name: String,
    val data: ByteArray
) : BaseThirdCommandBean() {

    override val command: ByteArray get() = data
}
