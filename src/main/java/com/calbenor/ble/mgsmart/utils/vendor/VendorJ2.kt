package com.calbenor.ble.mgsmart.utils.vendor

import com.blankj.utilcode.util.LogUtils
import com.ralrirex.connectedmesh.lib.util.DeviceBean
import com.ralrirex.connectedmesh.lib.util.Util

/**
 * Reads the vendor part of the ping status of J2 devices (appId 0xF106). Their status holds,
 * for each unit in order, three bytes: on/off (0 or 1) and the level (16 bits, little-endian).
 */
class VendorJ2 private constructor() {

    companion object {
        private const val UNIT_STATUS_SIZE = 3

        private val instance = VendorJ2()

        @JvmStatic
        fun getInstance(): VendorJ2 = instance
    }

    /**
     * Applies the status in data[dataOffset until dataOffset + len] to [deviceBean]'s units; a
     * unit without a whole 3-byte record keeps its state.
     */
    fun j2PingStatus(deviceBean: DeviceBean?, dataOffset: Short, data: ByteArray?, len: Int) {
        if (deviceBean == null || data == null) return
        val start = dataOffset.toInt() and 0xFFFF
        val end = minOf(data.size, start + len)
        LogUtils.e("J2 ping status ${deviceBean.btAddrStr}: ${Util.byte2HexStr(data)}")
        var offset = start
        var unit = 0
        while (offset + UNIT_STATUS_SIZE <= end && unit < deviceBean.unitInfoList.size) {
            val info = deviceBean.unitInfoList[unit]
            info.onoff = data[offset].toInt() != 0
            info.level = Util.byte2short(data, offset + 1).toInt() and 0xFFFF
            offset += UNIT_STATUS_SIZE
            unit++
        }
    }
}
