/*
 * Deletes each device handed to it by passing its virtual address to the mesh service, then
 * returns true; the Long argument is ignored.
 */
package com.calbenor.ble.mgsmart.utils.ble

import com.ralrirex.connectedmesh.lib.MeshService
import com.ralrirex.connectedmesh.lib.util.DeviceBean
import io.reactivex.functions.BiFunction

/**
 * 删除设备
 */
internal object DeviceDeleteFunction : BiFunction<DeviceBean, Long, Boolean> {
    override fun apply(dev: DeviceBean, time: Long): Boolean {
        MeshService.getInstance().deleteDevice(dev.vAddr, 0, 2)
        return true
    }
}
