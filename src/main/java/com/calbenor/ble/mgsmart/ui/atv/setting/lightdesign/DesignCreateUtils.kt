/*
 * Assembles a fixed list of 70 named virtual light controls for a design and keeps their state
 * between sessions. getDesignContentList gathers every device and group from the rooms and picks
 * the first group, the first loop and the first non-loop device. It clones each of them under
 * fixed names and attaches saved state from getStatus. saveStatus and getStatus round-trip that
 * state as JSON in SharedPreferences under a key built from the design id. saveLoopBean and
 * getLoopBean keep a fallback loop for rooms that no longer contain one, and matchVirtualData
 * loads the same state shape from a file, such as one listed by getVirtualFileList.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.lightdesign

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignItemBean
import com.calbenor.ble.mgsmart.entity.app.design.DeviceDesignBean
import com.calbenor.ble.mgsmart.entity.app.design.EmptyBean
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.utils.JavaUtils
import java.io.File

/**
 * All members live in the companion object, so callers use them without creating an instance.
 */
class DesignCreateUtils {

    companion object {
        // Builds the fixed virtual layout from the first group, loop and plain device found
        fun getDesignContentList(
            designId: String,
            devList: List<RoomBean>,
            emptyList: List<EmptyBean>
        ): List<DeviceDesignBean> {
            // Within each room, devices are added before groups, so the firstOrNull searches below
            // favour earlier rooms and earlier list positions.
            val tempList: MutableList<IControl> = ArrayList()
            for (roomBean in devList) {
                for (bean in roomBean.deviceList) {
                    tempList.add(bean)
                }
                for (groupBean in roomBean.groupList) {
                    tempList.add(groupBean)
                }
            }
            val group = tempList
                .firstOrNull { it is GroupBean }
            // A missing source object aborts the whole build: a toast is shown and an empty list
            // is returned, so no partial layout is produced.
            if (group == null) {
                ToastUtils.showShort("群组为空")
                return ArrayList()
            }
            group as GroupBean
            val loop = tempList
                .firstOrNull { it is LoopBean }
            val loopBean = if (loop == null) {

                // With no loop in the rooms, the loop saved earlier for this designId is reused.
                // The return inside run exits getDesignContentList itself, not just the lambda.
                getLoopBean(designId) ?: run {
                    ToastUtils.showShort("回路设备为空")
                    return ArrayList()
                }

            } else {
                loop as LoopBean
                // Saving the found loop here is what lets a later call fall back to it through
                // getLoopBean.
                saveLoopBean(designId, loop)
                loop
            }

            val device = tempList
                .firstOrNull { !(it is LoopBean) && (it is MGDeviceBean) }
            if (device == null) {
                ToastUtils.showShort("设备为空")
                return ArrayList()
            }
            device as MGDeviceBean

            // Saved state is looked up by the same strings used as names below. A name with no
            // saved entry gives null state for that item.
            val systemHashMap = getStatus(designId)

            val list: MutableList<DeviceDesignBean> = ArrayList()
            // Each entry renames the object returned by its own clone() call rather than group.
            group.clone().apply {
                this.groupName = "踢脚灯带"
            }.let {
                list.add(DeviceDesignBean(
                    it,
                    emptyList,
                    systemHashMap["踢脚灯带"]
                ))
            }
            // Indices 0 to 4 give paired numbers in the name, for example index 0 gives 1 and 6
            // and index 4 gives 5 and 10.
            for (index in 0 until 5) {
                group.clone().apply {
                    this.groupName = "柜${index + 1}和${index + 6}"
                }.let {
                    list.add(DeviceDesignBean(
                        it,
                        emptyList,
                        systemHashMap["柜${index + 1}和${index + 6}"]
                    ))
                }
            }
            // Loop-based entries follow, 6 here and 9 below. Each is built by cloneLoopBean, which
            // sets unitName rather than a device or group name.
            for (index in 0 until 6) {
                cloneLoopBean(loopBean, "吊${index + 1}").let {
                    list.add(DeviceDesignBean(
                        it,
                        emptyList,
                        systemHashMap["吊${index + 1}"]
                    ))
                }
            }
            for(index in 0 until 9){
                cloneLoopBean(loopBean, "地${index + 1}").let {
                    list.add(DeviceDesignBean(
                        it,
                        emptyList,
                        systemHashMap["地${index + 1}"]
                    ))
                }
            }
            // The device-based entries number 12, 16, 2, 3 and 4, which is 37 in all. With 6 group
            // entries before them, 15 loop entries and 12 group entries after, the list holds 70
            // items in this fixed order.
            for (index in 0 until 12) {
                device.clone().apply {
                    this.deviceName = "柜R${index + 1}"
                }.let {
                    list.add(DeviceDesignBean(
                        it,
                        emptyList,
                        systemHashMap["柜R${index + 1}"]
                    ))
                }
            }
            for (index in 0 until 16) {
                device.clone().apply {
                    this.deviceName = "柜边R${index + 1}"
                }.let {
                    list.add(DeviceDesignBean(
                        it,
                        emptyList,
                        systemHashMap["柜边R${index + 1}"]
                    ))
                }
            }
            for (index in 0 until 2) {
                device.clone().apply {
                    this.deviceName = "背景R${index + 1}"
                }.let {
                    list.add(DeviceDesignBean(
                        it,
                        emptyList,
                        systemHashMap["背景R${index + 1}"]
                    ))
                }
            }
            for (index in 0 until 3) {
                device.clone().apply {
                    this.deviceName = "L1-${index + 1}"
                }.let {
                    list.add(DeviceDesignBean(
                        it,
                        emptyList,
                        systemHashMap["L1-${index + 1}"]
                    ))
                }
            }
            for (index in 0 until 4) {
                device.clone().apply {
                    this.deviceName = "L2-${index + 1}"
                }.let {
                    list.add(DeviceDesignBean(
                        it,
                        emptyList,
                        systemHashMap["L2-${index + 1}"]
                    ))
                }
            }
            for (index in 0 until 12) {
                group.clone().apply {
                    this.groupName = "天幕${index + 1}"
                }.let {
                    list.add(DeviceDesignBean(
                        it,
                        emptyList,
                        systemHashMap["天幕${index + 1}"]
                    ))
                }
            }
            return list
        }

        private fun cloneLoopBean(loopBean: LoopBean, name: String): LoopBean {
            // The cast throws ClassCastException if clone() returns something other than a
            // LoopBean.
            return (loopBean.clone() as LoopBean).apply {
                this.unitName = name
            }
        }


        fun getVirtualFileList(): List<File> {
            // Lists the files directly under the MGDesign folder of external storage and logs each
            // file name. The ?. skips logging when the listing is null.
            return FileUtils.listFilesInDir(PathUtils.getExternalStoragePath() + File.separator + "MGDesign" + File.separator).apply {
                this?.forEach {
                    LogUtils.json(it.name)
                }
            }
        }

        fun matchVirtualData(target : List<DeviceDesignBean>, file: File) {
            // A null read leaves target untouched and shows no toast.
            val fileText = FileIOUtils.readFile2String(file)
            fileText?.let {
                try {
                    val map: Map<String, Map<Int, DesignItemBean>>? =
                        JavaUtils.json2StatusInTime(it)
                    // Only beans whose controlName has an entry get new state and an adapter
                    // refresh, and the others keep what they had. The success toast appears
                    // whenever parsing returns a map, even if nothing matched.
                    if (map != null) {
                        target.forEach { bean->
                            map[bean.controlName]?.let {status ->
                                bean.mapDesign = status
                                bean.adapter.notifyDataSetChanged()
                            }
                        }
                        ToastUtils.showShort("匹配成功")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showShort("匹配失败")
                }
            }

        }

        fun saveStatus(designId: String, contentList: List<DeviceDesignBean>) {
            val statusMap= mutableMapOf<String, Map<Int, DesignItemBean>>()
            // If two beans share a controlName, the later bean's state overwrites the earlier one
            // in statusMap.
            contentList.forEach {bean ->
                val itemMap = bean.getMapDesign()
                statusMap[bean.controlName] = itemMap
            }
            // The JSON is written under virtual_status_ plus the design id, which is the same key
            // getStatus reads.
            SPUtils.getInstance().put("virtual_status_" + designId, GsonUtils.toJson(statusMap))
        }

        fun getStatus(designId: String): MutableMap<String, Map<Int, DesignItemBean>> {
            // A null stored string and a null parse result both give an empty mutable map, so
            // callers can index the result without null checks.
            return SPUtils.getInstance().getString("virtual_status_" + designId).let {
                if (it != null) {
                    val map: MutableMap<String, Map<Int, DesignItemBean>> =
                        JavaUtils.json2StatusInTime(it) ?: mutableMapOf()
                    map
                } else {
                    mutableMapOf()
                }
            }
        }

        fun saveLoopBean(designId: String, loopBean: LoopBean) {
            // The loop is stored as Gson JSON under loop_ plus the design id, replacing any loop
            // saved earlier for that design.
            SPUtils.getInstance().put("loop_" + designId, GsonUtils.toJson(loopBean))
        }

        fun getLoopBean(designId: String): LoopBean? {
            return SPUtils.getInstance().getString("loop_" + designId).let {
                if (it != null) {
                    // Null comes back when nothing is stored for this key or when Gson yields
                    // null.
                    val loopBean: LoopBean? = GsonUtils.fromJson(it, LoopBean::class.java)
                    loopBean
                } else {
                    null
                }
            }
        }

    }
}
