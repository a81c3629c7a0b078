package com.calbenor.ble.mgsmart.entity.app.device

interface IControlDevice:IControl {
    fun getLoopIndex(): Int
    /**
     * Nullable, so callers must handle a device without this value.
     */
    fun getVAddr(): ByteArray?
}
