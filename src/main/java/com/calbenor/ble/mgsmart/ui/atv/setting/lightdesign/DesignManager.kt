/*
 * Persists per-design light data in SharedPreferences and turns design states into BLE mesh
 * commands. Each stored value sits under a key built as meshId_designId_suffix. The get* readers
 * fetch that string and pass it to the matching jsonTo* parser; when nothing is stored they return
 * an empty list or map, a generated time list, or null. sentControl2Mesh picks one command family
 * per device from its capabilities and hands groups to sentGroup2Mesh, and add2Scene reuses both
 * before recording a scene. LoopUtils remembers, per design, which devices and groups have an open
 * loop, so repeated open or close requests report a change only once.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.lightdesign

import android.os.SystemClock
import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignControlStatusBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignItemBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignParamsBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignSentBean
import com.calbenor.ble.mgsmart.entity.app.design.DeviceDesignBean
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.IControlDevice
import com.calbenor.ble.mgsmart.entity.app.device.IControlGroup
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.utils.JavaUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.ralrirex.connectedmesh.lib.MeshService

class DesignManager {
    companion object {
        private const val TAG = "DesignManager ==>>>"
        const val KEY_DESIGN_LIST = "design_list"
        const val KEY_DESIGN_PARAMS = "design_params"
        const val KEY_TIME_LIST = "timeList" //时间节点 从0开始
        const val KEY_SELECT_DEVICE_DATA = "selectDeviceInfo"
        const val KEY_DEVICE_STATUS_IN_TIME = "deviceStatusInTime" /*所有设备*/
        const val KEY_SENT_ORDER_INFO = "sentOrderInfoToMesh"

        private const val KEY_TIME_STEP_NUM = "time_step_num"
        private const val KEY_DESIGN_CRASH = "design_crash" //设计是否错位

        /**
         * Milliseconds: 3000 * 1000 = 3,000,000, matching the 3000 s noted.
         */
        const val MAX_TIME = 3000 * 1000 //3000s
        private const val KEY_DEFAULT_TIME_STEP = "default_time_step"
        const val LEAST_TIME_STEP = 200

        private const val DELAY = 0
        /**
         * Fallback count that timeStepNum returns when no value has been saved.
         */
        private const val STEP_NUM = 20

        /**
         * Only a mirror of the preference value: the getter rereads storage on every access, so
         * this holds just the last value read or written.
         */
        private var currentTimeStepNum: Int = -1

        var timeStepNum: Int
            get() {
                // SPUtils.getInt without a default returns -1 for a missing key, so -1 means unset
                // here; a saved value of -1 also falls back to STEP_NUM (20).
                currentTimeStepNum = SPUtils.getInstance().getInt(KEY_TIME_STEP_NUM)
                if (currentTimeStepNum == -1)
                    currentTimeStepNum = STEP_NUM
                return currentTimeStepNum
            }
            set(value) {
                currentTimeStepNum = value
                SPUtils.getInstance().put(KEY_TIME_STEP_NUM, currentTimeStepNum)
            }
        //保存成Json

        fun onSaveDataToLocal(meshId: String, designId: String, key: String, data: String) {
            // Example: meshId "A1", designId "7" and KEY_DESIGN_LIST give "A1_7_design_list". The
            // get* readers below rebuild the same pattern, so key must be one of the KEY_*
            // suffixes for the data to be read back. The string is stored as given, with no
            // validation.
            val tempKey = meshId + "_" + designId + "_" + key
            SPUtils.getInstance().put(tempKey, data)
        }

        /**
         * Same mirror pattern as currentTimeStepNum. The key is global rather than per mesh or
         * design, so one value serves every design.
         */
        private var currentTimeStep: Int = -1

        var timeStep: Int
            get() {
                // A missing key reads as -1 and becomes the default step of 1000.
                currentTimeStep = SPUtils.getInstance().getInt(KEY_DEFAULT_TIME_STEP)
                if (currentTimeStep == -1)
                    currentTimeStep = 1000
                return currentTimeStep
            }
            set(value) {
                currentTimeStep = value
                SPUtils.getInstance().put(KEY_DEFAULT_TIME_STEP, value)
            }

        /**
         * A saved list wins, and timeStep and num are then ignored. Otherwise it builds num evenly
         * spaced points starting at 0: timeStep 1000 and num 4 give [0, 1000, 2000, 3000], and num
         * 0 or less gives an empty list.
         */
        fun getTimeList(meshId: String, designId: String, timeStep: Int, num: Int): List<Int> {
            val tempKey = meshId + "_" + designId + "_" + KEY_TIME_LIST
            val jsonData = SPUtils.getInstance().getString(tempKey, null)
            if (jsonData != null) {
                return jsonToTimeList(jsonData)
            }

            return ArrayList<Int>().apply {
                repeat(num) {
                    add(it * timeStep)
                }
            }
        }

        /**
         * A single global flag, not scoped to a mesh or design, that reads false until
         * setDesignCrash stores a value.
         */
        fun designCrash() = SPUtils.getInstance().getBoolean(KEY_DESIGN_CRASH, false)

        fun setDesignCrash(crash: Boolean) {
            SPUtils.getInstance().put(KEY_DESIGN_CRASH, crash)
        }

        /**
         * Returns an empty list when nothing is saved for this mesh and design; a null parse
         * result also becomes an empty list in jsonToSelectDeviceFromRoom.
         */
        fun getSelectDeviceFromRoom(meshId: String, designId: String): List<RoomBean> {
            val tempKey = meshId + "_" + designId + "_" + KEY_SELECT_DEVICE_DATA
            val jsonData = SPUtils.getInstance().getString(tempKey, null)
            if (jsonData != null) {
                return jsonToSelectDeviceFromRoom(jsonData)
            }
            return ArrayList()
        }

        /**
         * Keys follow the format built by timeStatusChangeToSaveData. With no saved data it
         * returns an empty LinkedHashMap, which keeps insertion order.
         */
        fun getStatusInTime(meshId: String, designId: String): Map<String, Map<Int, DesignItemBean>> {
            val tempKey = meshId + "_" + designId + "_" + KEY_DEVICE_STATUS_IN_TIME
            val jsonData = SPUtils.getInstance().getString(tempKey, null)
            if (jsonData != null) {
                return jsonToStatusInTime(jsonData)
            }
            return LinkedHashMap()
        }

        /**
         * Returns an empty list when nothing is saved; a null parse result is also replaced in
         * jsonToSentOrderInfo.
         */
        fun getSentOrderInfo(meshId: String, designId: String): List<DesignSentBean> {
            val tempKey = meshId + "_" + designId + "_" + KEY_SENT_ORDER_INFO
            val jsonData = SPUtils.getInstance().getString(tempKey, null)
            if (jsonData != null) {
                return jsonToSentOrderInfo(jsonData)
            }
            return ArrayList()
        }

        fun getDesignList(meshId: String, designId: String): List<DesignBean> {
            val tempKey = meshId + "_" + designId + "_" + KEY_DESIGN_LIST
            val jsonData = SPUtils.getInstance().getString(tempKey, null)
            if (jsonData != null) {
                return jsonToDesignList(jsonData)
            }
            return ArrayList()
        }

        /**
         * Null means no parameters have been saved for this mesh and design, so callers must
         * handle it.
         */
        fun getDesignParams(meshId: String, designId: String): DesignParamsBean? {
            val tempKey = meshId + "_" + designId + "_" + KEY_DESIGN_PARAMS
            val jsonData = SPUtils.getInstance().getString(tempKey, null)
            if (jsonData != null) {
                return jsonToDesignParams(jsonData)
            }
            return null
        }

        /**
         * Flattens each control's time-to-state map under one string key. A GroupBean uses its
         * group id, an MGDeviceBean uses address + "_" + loopIndex2Service (address "X" with loop
         * 2 gives "X_2"), and anything else uses "0". Entries with an empty mapDesign are skipped.
         * When two entries share a key, the later map replaces the earlier one but keeps the
         * earlier position in the LinkedHashMap.
         */
        fun timeStatusChangeToSaveData(contentList: List<DeviceDesignBean>): Map<String, Map<Int, DesignItemBean>> {
            if (contentList.isEmpty()) return LinkedHashMap()
            val map: MutableMap<String, Map<Int, DesignItemBean>> = LinkedHashMap()
            contentList.forEach {
                if (it.mapDesign.isEmpty()) {
                    return@forEach
                }
                val control = it.control
                val key = when (control) {
                    is GroupBean -> {
                        control.groupId.toString()
                    }
                    is MGDeviceBean -> {
                        control.address + "_" + control.loopIndex2Service
                    }
                    else -> {
                        "0"
                    }
                }
                map[key] = it.mapDesign
            }
            return map
        }


        fun jsonToTimeList(json: String): List<Int> {
            return JavaUtils.json2ListInt(json)
        }

        fun jsonToSelectDeviceFromRoom(json: String): List<RoomBean> {
            // Gson parses into a list of RoomBean, and a null result is replaced by an empty list
            // so callers never see null.
            return GsonUtils.fromJson<MutableList<RoomBean>>(json, GsonUtils.getListType(RoomBean::class.java))?: java.util.ArrayList()
        }

        /**
         * JavaUtils does the parsing, so the key and map types depend on that helper matching the
         * map built by timeStatusChangeToSaveData.
         */
        fun jsonToStatusInTime(json: String): Map<String, Map<Int, DesignItemBean>> {
            return JavaUtils.json2StatusInTime(json)
        }

        fun jsonToSentOrderInfo(json: String): List<DesignSentBean> {
            return GsonUtils.fromJson<MutableList<DesignSentBean>>(json, GsonUtils.getListType(DesignSentBean::class.java)) ?: java.util.ArrayList()
        }

        fun jsonToDesignList(json: String): List<DesignBean> {
            // Returns the Gson result as-is, with none of the empty-list fallback the room and
            // sent-order parsers apply.
            return GsonUtils.fromJson<MutableList<DesignBean>>(json, GsonUtils.getListType(DesignBean::class.java))
        }

        fun jsonToDesignParams(json: String): DesignParamsBean {
            return GsonUtils.fromJson(json, DesignParamsBean::class.java)
        }

        //发送到Mesh
        fun sentControl2Mesh(control: IControl, status: DesignItemBean) {
            // Devices get exactly one command family, tried in order: capability 5, then 4, then
            // 3, then plain on/off. A capability-5 device with color 0 and nonzero lightness skips
            // the colour path and falls through to the later checks.
            if (control is IControlDevice) {
                val mgBean = control as? MGDeviceBean
                //为防止执行错误指令，得做个判断，先判断亮度，再判断色温。
                if (control.hasFunction(5) && (status.color != 0 || status.lightnessPercent == 0)) {
                    Log.e(TAG, "RGB指令")
                    // Zero lightness is sent as an off command instead of an HSL value with
                    // lightness 0.
                    if (status.lightnessPercent == 0) {
                        MeshService.getInstance().onoffSet(control.vAddr, control.loopIndex, false, status.transitionTime, 0, 0.toByte())
                    } else {
                        // -1 means no transition time. Otherwise the default transition is set
                        // first, because hslSet takes no transition argument, so the order of
                        // these two calls matters.
                        if (status.transitionTime != -1)
                            MeshService.getInstance().lightDefaultTransitionTimeSet(control.vAddr, control.loopIndex, status.transitionTime, 0.toByte()) //设置过度时间
                        MeshService.getInstance().hslSet(control.vAddr, control.loopIndex, status.lightness.toShort(), status.colorHue[0], status.colorHue[1], 0.toByte()) //设置RGB值
                    }
                } else if (control.hasFunction(4)) {
                    Log.e(TAG, "双色温指令")
                    MeshService.getInstance().ctlSet(control.vAddr, control.loopIndex, status.lightness.toShort(), status.temp.toShort(), 0.toShort(), status.transitionTime, 0, 0.toByte())
                } else if (control.hasFunction(3)) {
                    Log.e(TAG, "单色温指令")
                    MeshService.getInstance().levelSet(control.vAddr, control.loopIndex, status.lightness.toShort(), status.transitionTime, 0, 0.toByte())
                } else {
                    Log.e(TAG, "onOff指令")
                    // onOff -1 sends nothing. 1 switches on and any other value switches off.
                    if (status.onOff != -1)
                        MeshService.getInstance().onoffSet(control.vAddr, control.loopIndex, status.onOff == 1, status.transitionTime, 0, 0.toByte())
                }
                status.printSelf(TAG)
            } else if (control is IControlGroup) {
                // Any IControlGroup reaching this branch must be a GroupBean, or the cast throws.
                sentGroup2Mesh(control.groupId, status.transitionTime, status, (control as GroupBean).groupSentType, control.hasOnOffFunctionDevice())
            }
        }


        /**
         * sentType 2 sends CTL when color is 0 and HSL otherwise, 1 always sends CTL, and any
         * other value sends a level command. groupId.toByte() keeps only the low 8 bits, so group
         * 300 reaches the mesh as 44.
         */
        fun sentGroup2Mesh(groupId: Int, transitionTime: Int, status: DesignItemBean, sentType: Int, hasOnOffDev: Boolean) {
            when (sentType) {
                2 ->{
                    if (status.color == 0) {
                        Log.e(TAG, "Group:CTL指令  来自HSL设备")
                        MeshService.getInstance().ctlSetGroup(groupId.toByte(), status.lightness.toShort(), status.temp.toShort(), 0.toShort(), transitionTime, 0, 0.toByte())
                    } else {
                        // As in the device path, hslSetGroup has no transition argument, so a
                        // transition other than -1 is set beforehand.
                        if (transitionTime != -1) {
                            MeshService.getInstance().lightDefaultTransitionTimeSetGroup(groupId.toByte(), transitionTime, 0.toByte())
                        }
                        Log.e(TAG, "Group:HSL指令")
                        MeshService.getInstance().hslSetGroup(groupId.toByte(), status.lightness.toShort(), status.colorHue[0], status.colorHue[1], 0.toByte())
                    }
                }
                1 ->{
                    Log.e(TAG, "Group:CTL指令")
                    MeshService.getInstance().ctlSetGroup(groupId.toByte(), status.lightness.toShort(), status.temp.toShort(), 0.toShort(), transitionTime, 0, 0.toByte())
                }
                else ->{
                    Log.e(TAG, "Group:LEVEL指令")
                    MeshService.getInstance().levelSetGroup(groupId.toByte(), status.lightness.toShort(), transitionTime, 0, 0.toByte())
                }
            }
            // A second, separate on/off message follows the dimming command for groups that
            // contain on/off devices, unless onOff is -1.
            if (hasOnOffDev && status.onOff != -1) {
                MeshService.getInstance().onoffSetGroup(groupId.toByte(), status.onOff == 1, transitionTime, 0, 0.toByte())
            }
        }

        //触发某一个scene
        fun sentScene2Mesh(sceneId: Int, transitionTime: Int) {
            // Goes to MeshService.broadcast_addr rather than a single node. sceneId is truncated
            // to a byte the same way group ids are.
            MeshService.getInstance().sceneRecall(MeshService.broadcast_addr, -2147418113, sceneId.toByte(), transitionTime, 0, 2.toByte())
        }

        //添加Device/Group 到Group
        fun add2Group(control: IControl, groupId: Int) {
            // A LoopBean adds its parent device's address with its own loop index. Any other
            // IControlDevice is cast to MGDeviceBean, so other device types throw. A group is
            // expanded recursively, and each non-null member joins groupId individually.
            if (control is IControlDevice) {
                if (control is LoopBean) {
                    MeshService.getInstance().addGroups(control.deviceBean?.vAddr, control.loopIndex, groupId, 0.toByte())
                } else {
                    val mgBean = control as MGDeviceBean
                    MeshService.getInstance().addGroups(mgBean.deviceBean?.vAddr, mgBean.loopIndex, groupId, 0.toByte())
                }
            } else if (control is IControlGroup) {
                (control as GroupBean).deviceList?.forEach {
                    if (it != null) {
                        add2Group(it, groupId)
                    }
                }
            }
        }
        //下发Device/Group RGB信息到Mesh  并保存
        fun add2Scene(design: DesignControlStatusBean, sceneId: Int) {
            // For a device, the status is cloned before transitionTime is forced to 1, so the
            // design's stored status keeps its own transition. The state command goes out first,
            // then a 10 ms pause, then sceneAdd, so the scene records the state just sent.
            if (design.control is IControlDevice) {
                val mgBean = design.control as IControlDevice
                val status = design.status.cloneSelf()
                status.transitionTime = 1
                sentControl2Mesh(design.control, status)
                SystemClock.sleep(10)
                MeshService.getInstance().sceneAdd(mgBean.vAddr, mgBean.loopIndex, sceneId.toByte(), 10, 0.toShort(), 0.toByte())
            } else if (design.control is IControlGroup) {
                val gBean = design.control as GroupBean
                // The group path passes transition 1 as an argument instead of changing the
                // status, so no clone is needed here.
                sentGroup2Mesh(gBean.groupId, 1, design.status, gBean.groupSentType, gBean.hasOnOffFunctionDevice())
                SystemClock.sleep(10)
                MeshService.getInstance().sceneAddGroup(gBean.groupId.toByte(), sceneId.toByte(), 10, 0.toShort(), 0.toByte())
            }
        }
        /**
         * sentMode 2 deletes the group and sentMode 3 deletes the scene; any other mode deletes
         * nothing. Each delete is followed by a 30 ms pause, and the group preferences refresh
         * runs in every case.
         */
        fun deleteGroupAndScene(design: DesignSentBean) {
            when (design.sentMode) {
                2 -> {
                    Log.e(TAG, "全局删除GroupId:" + design.groupId)
                    MeshUtil.getInstance().delGroupInMesh(design.groupId, 0.toByte())
                    SystemClock.sleep(30)
                }
                3 -> {
                    Log.e(TAG, "全局删除SceneId:" + design.sceneId)
                    MeshUtil.getInstance().delScene(design.sceneId, 0.toByte())
                    SystemClock.sleep(30)
                }
                else -> {
                }
            }
            //更新
            MeshUtil.getInstance().refreshGroupSharedPreferences(MeshUtil.getInstance().meshIdHex)
        }

    }

    /**procedure 直接发送时，控制循环模式**/
    @Deprecated("还需要判断状态是不是一致，比如模式是RGB、CTL、CCT 还有 渐变时长")
    inner class LoopUtils{
        /**
         * Keyed by designId. Together with designDeviceMap it is the only state here, and it lasts
         * as long as this inner instance, which needs an enclosing DesignManager.
         */
        private val designGroupMap = mutableMapOf<String,MutableList<Int>>() //存放groupId
        /**
         * ByteArray keeps identity equality, so lookups and removals here compare array contents,
         * matching an equal address held in another array.
         */
        private val designDeviceMap = mutableMapOf<String,MutableList<ByteArray>>()

        /**
         * Returns true only when the call changes the tracked state. open == 1 adds a control that
         * is absent; any other value removes one that is present. Example: opening the same device
         * twice returns true and then false. Only MGDeviceBean and GroupBean are tracked, so other
         * controls always get false.
         */
        fun canSentLoop(designId: String,control: IControl,open:Int) :Boolean{
            return if (control is MGDeviceBean) {
                val dList = designDeviceMap[designId]
                if (dList != null) {
                    if (open == 1) {
                        if (dList.none { it.contentEquals(control.vAddr) }) {
                            dList.add(control.vAddr)
                            return true
                        }
                        return false
                    } else {
                        if (dList.any { it.contentEquals(control.vAddr) }) {
                            dList.removeAll { it.contentEquals(control.vAddr) }
                            return true
                        }
                        return false
                    }
                } else {
                    // The first open for a design creates its list. A close arrives here with no
                    // list, so it drops through and returns false.
                    if (open == 1) {
                        designDeviceMap[designId] = mutableListOf(control.vAddr)
                        return true
                    }
                }
                false
            } else if (control is GroupBean) {
                val gList = designGroupMap[designId]
                if (gList != null) {
                    if (open == 1) {
                        if (!gList.contains(control.groupId)) {
                            gList.add(control.groupId)
                            return true
                        }
                        return false
                    } else {
                        if (gList.contains(control.groupId)) {
                            gList.remove(control.groupId)
                            return true
                        }
                        return false
                    }
                } else {
                    if (open == 1) {
                        designGroupMap[designId] = mutableListOf(control.groupId)
                        return true
                    }
                }
                false
            }else{
                false
            }
        }

        /**
         * Same toggle rules for a bare group id, sharing designGroupMap with the control overload,
         * so a group opened through either overload counts for both.
         */
        fun canSentLoop(designId: String,groupId:Int,open:Int) :Boolean{
            val gList = designGroupMap[designId]
            if (gList != null) {
                if (open == 1) {
                    if (!gList.contains(groupId)) {
                        gList.add(groupId)
                        return true
                    }
                    return false
                } else {
                    if (gList.contains(groupId)) {
                        gList.remove(groupId)
                        return true
                    }
                    return false
                }
            } else {
                if (open == 1) {
                    designGroupMap[designId] = mutableListOf(groupId)
                    return true
                }
            }
            return false
        }

        /**
         * Sends the same loop command (0, 1, 0) to every group and device tracked for the design,
         * then forgets the design, so the next canSentLoop for it starts from an empty state.
         */
        fun exitLoop(designId: String){
            val gList = designGroupMap[designId]
            gList?.forEach {
                MeshUtil.getInstance().sentRGBLoopByGroup(it,0,1,0)
            }
            val dList = designDeviceMap[designId]
            dList?.forEach {
                MeshUtil.getInstance().sentRGBLoop(it,0,1,0)
            }
            designGroupMap.remove(designId)
            designDeviceMap.remove(designId)
        }
    }



}
