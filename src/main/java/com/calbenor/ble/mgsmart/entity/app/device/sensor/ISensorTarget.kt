package com.calbenor.ble.mgsmart.entity.app.device.sensor

/**
 * Declares no members, so it serves only as a shared marker type.
 */
interface ISensorTarget
