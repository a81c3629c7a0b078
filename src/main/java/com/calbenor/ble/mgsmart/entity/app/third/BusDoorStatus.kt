/*
 * Holds door, lock and alarm states as four-slot arrays, each starting at zero.
 */
package com.calbenor.ble.mgsmart.entity.app.third

class BusDoorStatus(deviceId: Long) : BaseThirdDevStatus(deviceId) {
    var doorState = intArrayOf(0, 0, 0, 0)
    var lockState = intArrayOf(0, 0, 0, 0)
    var alarmState = intArrayOf(0, 0, 0, 0)
}
