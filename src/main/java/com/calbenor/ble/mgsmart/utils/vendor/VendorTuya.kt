package com.calbenor.ble.mgsmart.utils.vendor

import com.blankj.utilcode.util.LogUtils
import com.ralrirex.connectedmesh.lib.util.DeviceBean
import com.ralrirex.connectedmesh.lib.util.Util

/**
 * Reads the ping status of Tuya-protocol lights, which report data points (DPs): records of
 * {dp id, type, length (2 bytes, big-endian), value (big-endian)}. Switch (dp 1 or 20),
 * brightness (dp 2 or 22, 10..1000) and colour temperature (dp 3 or 23, 0..1000) update the
 * device's first unit; other data points are skipped.
 */
class VendorTuya private constructor() {

    companion object {
        private const val DP_HEADER = 4
        private const val TUYA_MAX = 1000

        private val instance = VendorTuya()

        @JvmStatic
        fun getInstance(): VendorTuya = instance
    }

    /**
     * Applies the data points in data[dataOffset until dataOffset + len] to [deviceBean].
     */
    fun tuyaPingStatus(deviceBean: DeviceBean?, dataOffset: Short, data: ByteArray?, len: Int) {
        if (deviceBean == null || data == null) return
        val info = deviceBean.unitInfoList.firstOrNull() ?: return
        val end = minOf(data.size, (dataOffset.toInt() and 0xFFFF) + len)
        LogUtils.e("Tuya ping status ${deviceBean.btAddrStr}: ${Util.byte2HexStr(data)}")
        var offset = dataOffset.toInt() and 0xFFFF
        while (offset + DP_HEADER <= end) {
            val dpId = data[offset].toInt() and 0xFF
            val size = ((data[offset + 2].toInt() and 0xFF) shl 8) or (data[offset + 3].toInt() and 0xFF)
            val valueStart = offset + DP_HEADER
            if (valueStart + size > end) break
            var value = 0L
            for (i in 0 until size) value = (value shl 8) or (data[valueStart + i].toLong() and 0xFF)
            when (dpId) {
                1, 20 -> info.onoff = value != 0L
                2, 22 -> {
                    val level = (value.coerceIn(0, TUYA_MAX.toLong()) * 65535 / TUYA_MAX).toInt()
                    info.level = level
                    info.ctl.lightness = level
                }
                3, 23 -> info.ctl.temperature = (value.coerceIn(0, TUYA_MAX.toLong()) * 65535 / TUYA_MAX).toInt()
            }
            offset = valueStart + size
        }
    }
}
