package com.calbenor.ble.mgsmart.entity.app.device

interface IControlGroup:IControl {
    /**
     * Groups expose an integer id rather than a loop index.
     */
    fun getGroupId(): Int
}
