/*
 * Contract a control view uses to fetch target devices and hand each one a command payload.
 */
package com.calbenor.ble.mgsmart.ui.custom.thirdview

import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean

interface IThirdViewListener{

    fun getCtlDevList():List<ThirdDeviceBean>?

    fun onSendCtlData(deviceBean: ThirdDeviceBean, data: ByteArray)
}
