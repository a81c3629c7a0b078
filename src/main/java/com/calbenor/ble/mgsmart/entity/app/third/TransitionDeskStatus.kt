/*
 * Tracks a current value between min and max, plus a record list.
 */
package com.calbenor.ble.mgsmart.entity.app.third

class TransitionDeskStatus(id: Long): BaseThirdDevStatus(id) {
    var current = 0
    var min = 0
    var max = 1000
    var records = ArrayList<Int>()
}
