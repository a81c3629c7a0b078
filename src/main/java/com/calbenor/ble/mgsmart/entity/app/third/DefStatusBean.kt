package com.calbenor.ble.mgsmart.entity.app.third

/**
 * 默认的状态bean
 */
class DefStatusBean(deviceId: Long) : BaseThirdDevStatus(deviceId)
