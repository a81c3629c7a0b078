/*
 * Adds percent and angle fields, and getStatusCommons defers to the base.
 */
package com.calbenor.ble.mgsmart.entity.app.third

class DreamCurtainStatus(deviceId: Long): BaseThirdDevStatus(deviceId) {
    var percent = 0
    var angle = -1

    override fun getStatusCommons(): List<Array<Byte>> {
        return super.getStatusCommons()
    }

}
