/*
 * Holds app-wide helpers: an offline flag, vibration gated by a user setting, a lookup that finds
 * the node matching a given one in a floor, room, group, device and loop tree, product naming,
 * per-mesh flags and timestamps in SharedPreferences, mesh password derivation through AESUtil,
 * Wi-Fi SSID reading, mesh teardown and phone number masking. The only in-memory state is
 * isOffline. The mesh timestamps are persisted so that meshDataNeedToUpdate can compare the time
 * saved by saveMeshChangeTime with the time saved by saveMeshDataUpdateTime.
 */
package com.calbenor.ble.mgsmart.utils

import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.text.TextUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.VibrateUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.BuildConfig
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.TriadPanelUtil
import com.calbenor.ble.mgsmart.utils.mqtt.MqttClientUtils
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil

object AppCommUtil {

    var isOffline = false
    /**
     * A var named isOffline already generates a JVM setter called setOffline, so this explicit
     * function is renamed to changeOffline on the JVM to avoid a signature clash.
     */
    @JvmName("changeOffline") fun setOffline(offline: Boolean) { isOffline = offline }


    /**
     * Uses a default pulse of 50 ms.
     */
    fun vibrate() {
        vibrate(50L)
    }

    fun vibrate(milliseconds: Long) {
        // The device only vibrates when the vibration setting read through MySPUtils is on, so
        // callers never need to check it themselves.
        if (MySPUtils.isOpenVibration()) {
            VibrateUtils.vibrate(milliseconds)
        }
    }


    /**
     * Performs the same flavor check as APPUtils.isHDVersions.
     */
    val isHDVersions get() = BuildConfig.FLAVOR == "pad"


    /**
     * Searches depth first and returns the first element from the list's tree that matches the
     * target, not the target itself. Floors, rooms and groups match by id alone. Devices also need
     * an equal loopIndex2Service. A loop matches when its owning device's id and the loop's
     * loopIndex2Service equal the target's. The returns inside forEach are non-local because
     * forEach is inline, so they end the whole function. If nothing matches, the result is null.
     */
    fun findSameNote(targetNote: BaseNode, list: List<BaseNode>): BaseNode? {
        for (baseNode in list) {
            if (baseNode is FloorBean) {
                if (targetNote is FloorBean && baseNode.id == targetNote.id) return baseNode
                baseNode.roomList.forEach { roomBean ->
                    if (targetNote is RoomBean) {
                        if (roomBean.id == targetNote.id) return roomBean
                    }
                    roomBean.groupList.forEach { groupBean ->
                        if (targetNote is GroupBean) {
                            if (groupBean.id == targetNote.id) return groupBean
                        }
                        groupBean.deviceList.forEach { mgDeviceBean ->
                            if (targetNote is MGDeviceBean) {
                                if (mgDeviceBean.id == targetNote.id && mgDeviceBean.loopIndex2Service == targetNote.loopIndex2Service) return mgDeviceBean
                            }
                            // A device's loops are only examined when it has more than one loop,
                            // so a single-loop device can never yield a LoopBean.
                            if (mgDeviceBean.loopList.size > 1) {
                                mgDeviceBean.loopList.forEach { loopBean ->
                                    if (targetNote is LoopBean) {
                                        if (mgDeviceBean.id == targetNote.id && loopBean.loopIndex2Service == targetNote.loopIndex2Service) return loopBean
                                    }
                                }
                            }
                        }
                    }
                    // Devices placed directly in a room are searched after all devices inside that
                    // room's groups.
                    roomBean.deviceList.forEach { mgDeviceBean ->
                        if (targetNote is MGDeviceBean) {
                            if (mgDeviceBean.id == targetNote.id && mgDeviceBean.loopIndex2Service == targetNote.loopIndex2Service) return mgDeviceBean
                        }
                        if (mgDeviceBean.loopList.size > 1) {
                            mgDeviceBean.loopList.forEach { loopBean ->
                                if (targetNote is LoopBean) {
                                    if (mgDeviceBean.id == targetNote.id && loopBean.loopIndex2Service == targetNote.loopIndex2Service) return loopBean
                                }
                            }
                        }
                    }
                }
            } else if (baseNode is RoomBean) {
                if (targetNote is RoomBean && baseNode.id == targetNote.id) return baseNode
                baseNode.groupList.forEach { groupBean ->
                    if (targetNote is GroupBean) {
                        if (groupBean.id == targetNote.id) return groupBean
                    }
                    groupBean.deviceList.forEach { mgDeviceBean ->
                        if (targetNote is MGDeviceBean) {
                            if (mgDeviceBean.id == targetNote.id && mgDeviceBean.loopIndex2Service == targetNote.loopIndex2Service) return mgDeviceBean
                        }
                        if (mgDeviceBean.loopList.size > 1) {
                            mgDeviceBean.loopList.forEach { loopBean ->
                                if (targetNote is LoopBean) {
                                    if (mgDeviceBean.id == targetNote.id && loopBean.loopIndex2Service == targetNote.loopIndex2Service) return loopBean
                                }
                            }
                        }
                    }
                }
                baseNode.deviceList.forEach { mgDeviceBean ->
                    if (targetNote is MGDeviceBean) {
                        if (mgDeviceBean.id == targetNote.id && mgDeviceBean.loopIndex2Service == targetNote.loopIndex2Service) return mgDeviceBean
                    }
                    if (mgDeviceBean.loopList.size > 1) {
                        mgDeviceBean.loopList.forEach { loopBean ->
                            if (targetNote is LoopBean) {
                                if (mgDeviceBean.id == targetNote.id && loopBean.loopIndex2Service == targetNote.loopIndex2Service) return loopBean
                            }
                        }
                    }
                }
            } else if (baseNode is GroupBean) {
                if (targetNote is GroupBean && baseNode.id == targetNote.id) return baseNode
                baseNode.deviceList.forEach { mgDeviceBean ->
                    if (targetNote is MGDeviceBean) {
                        if (mgDeviceBean.id == targetNote.id && mgDeviceBean.loopIndex2Service == targetNote.loopIndex2Service) return mgDeviceBean
                    }
                    if (mgDeviceBean.loopList.size > 1) {
                        mgDeviceBean.loopList.forEach { loopBean ->
                            if (targetNote is LoopBean) {
                                if (mgDeviceBean.id == targetNote.id && loopBean.loopIndex2Service == targetNote.loopIndex2Service) return loopBean
                            }
                        }
                    }
                }
            } else if (baseNode is MGDeviceBean) {
                if (targetNote is MGDeviceBean) {
                    if (baseNode.id == targetNote.id && baseNode.loopIndex2Service == targetNote.loopIndex2Service) return baseNode
                }
                if (baseNode.loopList.size > 1) {
                    baseNode.loopList.forEach { loopBean ->
                        if (targetNote is LoopBean) {
                            if (baseNode.id == targetNote.id && loopBean.loopIndex2Service == targetNote.loopIndex2Service) return loopBean
                        }
                    }
                }
            }
        }

        return null
    }


    /**
     * Only lights with these four product ids get a fixed name. Anything else becomes the type's
     * nickname, a dash and the id in decimal, so a light with id 0x30 gives nickname + "-48".
     */
    fun getProductName(deviceType: DeviceType, productId: Int): String {
        when (deviceType) {
            DeviceType.light -> {
                when (productId) {
                    0x2D -> return "灯带"
                    0x2E -> return "定色温橱柜灯"
                    0x2F -> return "双色橱柜灯"
                    0xF102 -> return "灯泡"
                }
            }
            else -> {}
        }

        return deviceType.nickname + "-" + productId
    }

    fun needUpdateAIEntity(meshId: String): Boolean {
        // Defaults to true, so a mesh that was never marked reports that it needs an update.
        return SPUtils.getInstance().getBoolean("update_ai_entity_$meshId", true)
    }

    fun updateAIEntity(meshId: String, need: Boolean) {
        SPUtils.getInstance().put("update_ai_entity_$meshId", need)
    }

    fun saveMeshChangeTime(meshId: String) {
        // Unlike the AI entity key, this key joins the prefix and the mesh id with no separator.
        SPUtils.getInstance().put("mesh_change_time" + meshId, System.currentTimeMillis())
    }

    fun getMeshChangeTime(meshId: String): Long {
        return SPUtils.getInstance().getLong("mesh_change_time" + meshId, 0L)
    }

    fun saveMeshDataUpdateTime(meshId: String) {
        SPUtils.getInstance().put("mesh_data_update_time" + meshId, System.currentTimeMillis())
    }

    fun getMeshDataUpdateTime(meshId: String): Long {
        return SPUtils.getInstance().getLong("mesh_data_update_time" + meshId, 0L)
    }

    fun meshDataNeedToUpdate(meshId: String): Boolean {
        // Both times default to 0, so a mesh with nothing recorded gives 0 >= 0, which is true.
        // Equal timestamps also count as needing an update.
        return getMeshChangeTime(meshId) >= getMeshDataUpdateTime(meshId)
    }


    fun pwd2Mesh(encodePwd: String, meshAuthorizeType: Boolean): String {
        // The stored password is AES-encrypted Base64, so it is always decrypted first.
        val pwd = AESUtil.decryptAES(encodePwd)
        if (meshAuthorizeType) {
            // When the flag is set, the mesh password is the first 4 characters of the MD5 hex
            // digest of the decrypted password. If the digest is empty, the method falls back to
            // returning the decrypted password unchanged.
            val encodedPwd = EncryptUtils.encryptMD5ToString(pwd)
            if (!TextUtils.isEmpty(encodedPwd)) {
                return encodedPwd.substring(0, 4)
            }
        }

        return pwd
    }

    fun getConnectWifiSsid(context: Context): String {
        val mWifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info: WifiInfo = mWifiManager.connectionInfo
        // WifiInfo reports an SSID in double quotes when it can be decoded as UTF-8. One leading
        // quote and one trailing quote are stripped, so "\"Home\"" becomes Home.
        var ssid = info.ssid
        if(ssid.startsWith("\"")) {
            ssid = ssid.replaceFirst("\"", "")
        }

        if(ssid.endsWith("\"")) {
            ssid = ssid.substring(0, ssid.length - 1)
        }
        return ssid
    }

    fun exitMesh() {
        // The current mesh is read and its MQTT subscription is dropped before exitMesh runs.
        // After that, the connection record, gateway state and triad panel state are cleared.
        MeshUtil.getInstance().mesh?.let {
            MqttClientUtils.getInstance().unSubscribeMesh(it)
        }
        MeshUtil.getInstance().exitMesh()
        MeshUtil.getInstance().clearConnectRecord()
        GatewayUtil.INSTANCE.clear()
        TriadPanelUtil.INSTANCE.recycle()

    }

    fun changPhoneNumber(phoneNumber: String): String {
        val str: StringBuffer = StringBuffer()
        // Inputs of 10 characters or fewer give an empty string. Longer inputs keep only
        // characters 0 to 10, so anything after index 10 is dropped. The middle four characters
        // become "****", so "12345678901" turns into "123****8901".
        if (phoneNumber.length > 10) {
            return str.append(phoneNumber.substring(0, 3))
            .append(phoneNumber.substring(3, 7).replace(phoneNumber.substring(3, 7), "****"))
            .append(phoneNumber.substring(7, 11)).toString()
        }
        return ""

    }

}
