package com.calbenor.ble.mgsmart.constant

object APPConstant {
    /**
     * Rooms a home may hold. Each room owns four mesh group ids in 1..MAX_ROOM * 4 (room, lights,
     * curtains, one spare).
     */
    const val MAX_ROOM = 25
}
