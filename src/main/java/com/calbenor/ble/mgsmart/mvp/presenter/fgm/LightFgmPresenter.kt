/*
 * Drives the light-control screen: it builds the room/group/device list shown to the user and
 * turns slider and switch actions into mesh commands sent through the inherited control helpers.
 * Each command reuses the inherited controlList cache, which is built from the view's checked and
 * unchecked items only when empty. onCheckChange and refreshDataList clear that cache so the next
 * command rebuilds it from the new selection. Work that scans storage or builds text runs on a new
 * thread and posts its result to the main thread, where the view is updated, logs are posted on
 * the bus and saved, or device status is refreshed.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.fgm

import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import com.calbenor.ble.mgsmart.entity.app.PlaceholderNode
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.getReadOnOff
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.local.MeshLocalStoage
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.fgm.ILightFgm
import com.calbenor.ble.mgsmart.mvp.iv.fgm.selRoom
import com.calbenor.ble.mgsmart.mvp.iv.fgm.checkList
import com.calbenor.ble.mgsmart.mvp.iv.fgm.unCheckList
import com.calbenor.ble.mgsmart.mvp.iv.fgm.levelParent
import com.calbenor.ble.mgsmart.mvp.presenter.CommControlPresenter
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ColorUtil
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.TempGroupUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

// Function ids: 4 = colour temperature (CTL), 5 = colour (HSL)
class LightFgmPresenter : CommControlPresenter<ILightFgm>() {
    
    /**
     * Used here only to upload the history entries built by sendLog.
     */
    protected var deviceModel = DeviceModel()
    
    /**
     * Kept so a new resetTempK call can dispose the previous pass before it starts another one.
     */
    private var setTempKDisposable: Disposable? = null
    
    private var refreshDisposable: Disposable? = null
    /**
     * Kept so a new refreshDataList call can dispose a rebuild that is still running before it
     * starts another one.
     */
    private var refreshDataDisposable: Disposable? = null
    
    /**
     * The list last handed to the view: RoomBean nodes when no room is selected, otherwise the
     * flat children of the selected room. getEnterSceneData reads the check flags from it.
     */
    private val mData: MutableList<BaseNode> = ArrayList()
    
    private var mLastRefreshTime: Long = 0
    
    /**
     * Snapshot of the stored floors, loaded by refreshDataList and passed to resetControlList. It
     * stays empty until the first refresh, so control lists built before then get no mesh data.
     */
    private var mMeshAllData: List<FloorBean> = emptyList()
    
    @Synchronized
    fun resetTempK(selList: List<IControl>, percent: Int) {
        // Drops any earlier pass that is still writing temperatures, so two passes never run over
        // the same units at once.
        setTempKDisposable?.dispose()
        // This only writes the converted temperature into the cached unit state on a background
        // thread; nothing is sent to the mesh here. The observable emits no items and signals only
        // completion.
        Observable.create(ObservableOnSubscribe<Long> { e: ObservableEmitter<Long> ->
            val temp = DeviceUtil.percent2Level(percent)
            for (iControl in selList) {
                // Devices with function 5 also get functionId 4, so their units are marked as
                // colour-temperature units along with the new value.
                if (iControl is MGDeviceBean && iControl.hasFunction(5)) {
                    iControl.deviceBean?.run {
                        for (unitBean in unitInfoList) {
                            unitBean.ctl.temperature = temp
                            unitBean.functionId = 4
                        }
                    }
                } else if (iControl is MGDeviceBean && iControl.hasFunction(4)) {
                    iControl.deviceBean?.run {
                        for (unitInfo in unitInfoList) {
                            unitInfo.ctl.temperature = temp
                        }
                    }
                } else if (iControl is GroupBean) {
                    val list = iControl.deviceList
                    for (deviceBean in list) {
                        if (deviceBean.hasFunction(4)) {
                            deviceBean.deviceBean?.run {
                                for (unitInfo in unitInfoList) {
                                    unitInfo.ctl.temperature = temp
                                }
                            }
                        }
                    }
                }
            }
            // onError is empty, so an exception in the loops skips refreshDevsStatus and leaves no
            // trace.
            e.onComplete()
        }).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    setTempKDisposable = d
                    addDisposable(d)
                }
                
                override fun onNext(t: Long) {}
                override fun onError(e: Throwable) {}
                override fun onComplete() {
                    // Runs on the main thread once every unit has been updated, so the status
                    // refresh sees the new temperatures.
                    refreshDevsStatus()
                }
            })
    }
    
    /**
     * Builds a readable history line for a control action and then both posts it on the bus and
     * uploads it. functionType chooses the action text: 0 off, 1 on, 2 toggle, 3 brightness
     * percent, 4 colour temperature, 5 colour. value is read only for 3 to 5.
     */
    fun sendLog(cList: List<IControl>, functionType: Int, value: Int) {
        // Copies the list on the caller's thread, so later changes to controlList do not alter
        // what the background task names.
        val controlList: MutableList<IControl> = ArrayList(cList)
        Observable.create(ObservableOnSubscribe<HistoryMsgBean> { e: ObservableEmitter<HistoryMsgBean> ->
            // 日志记录
            val msgBean = HistoryMsgBean()
            msgBean.targetType = 0
            msgBean.functionType = functionType
            val devNameList = ArrayList<String>()
            var areaName = devNameList.joinToString("、")
            for (select in controlList) {
                if (select is GroupBean) {
                    val groupId = select.groupId
                    // Group ids 255 and 254 both get the whole-house label. Each one adds that
                    // label once per matching group.
                    if (groupId.toInt() == 255) {
                        areaName = "全屋"
                        devNameList.add(areaName)
                    } else if (groupId.toInt() == 254) {
                        areaName = "全屋"
                        devNameList.add(areaName)
                    } else if (select == TempGroupUtil.getInstance()
                            .tempGroup
                    ) { // 临时组
                        for ((_, device) in TempGroupUtil.getInstance()
                            .tempDevList) {
                            areaName = device.deviceName
                            devNameList.add(areaName)
                        }
                    } else {
                        var groupName =
                            MeshUtil.getInstance().getGroupNameInNet(select.groupId)
                        if (TextUtils.isEmpty(groupName)) {
                            // When the mesh has no name for the group, its id with the group
                            // suffix is used instead. For example, id 7 gives "7组".
                            groupName = select.groupId.toString() + "组"
                        }
                        devNameList.add(groupName)
                    }
                } else if (select is MGDeviceBean) {
                    devNameList.add(select.showName())
                }
            }
            // Names are joined with "、" and followed by ":" and the action text. For example,
            // group "Kitchen" and device "Lamp" with functionType 3 and value 40 give
            // "Kitchen、Lamp:灯光亮度调节为40%".
            val logString = StringBuffer(devNameList.joinToString("、"))
            logString.append(":")
            when (functionType) {
                0 -> {
                    // 灯光关闭
                    logString.append("灯光关闭操作")
                }
                
                1 -> {
                    // 灯光开启
                    logString.append("灯光开启操作")
                }
                
                2 -> {
                    // 灯光开关
                    logString.append("灯光开关操作")
                }
                
                3 -> {
                    logString.append("灯光亮度调节为" + value + "%")
                }
                
                4 -> {
                    // value is a slider percent here, converted to Kelvin by ctlPercent2K for
                    // display.
                    logString.append("灯光色温调节为" + DeviceUtil.ctlPercent2K(value) + "K")
                }
                
                5 -> {
                    // value is a colour int here, written as a hex string.
                    logString.append("灯光颜色调节为" + ColorUtil.toHexEncoding(value, true))
                }
            }
            LogUtils.e(logString.toString())
            msgBean.content = logString.toString()
            // 发射消息
            e.onNext(msgBean)
            e.onComplete()
        }).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<HistoryMsgBean> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }
                
                override fun onNext(msgBean: HistoryMsgBean) {
                    // Posts on the home message event, so screens listening to the bus can show
                    // the entry without waiting for the upload.
                    RxBus.get().post(BusBean(R.id.home_msg_event).setObj(msgBean))
    
                    // The upload callbacks are all empty, so a failed save is neither retried nor
                    // reported.
                    deviceModel.saveLog(msgBean, mView.mContext(), object : BaseRequestBack<Any>() {
                        override fun requestBefore(d: Disposable) {
                        }
    
                        override fun requestSuccess(result: ResultBean<Any>) {
                        }
    
                        override fun requestError(throwable: Throwable) {
                        }
    
                        override fun requestComplete() {
                        }
    
                    })
                }
                
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }
    
    /**
     * Rebuilds the list from the stored mesh data while keeping the user's current selection.
     * Because the control list is cleared first, the next command is built from the refreshed
     * items.
     */
    fun refreshDataList() {
        clearControlList()
        // Read before the task starts, so each room is filtered against the room selected at call
        // time.
        val selRoom = mView.selRoom
        refreshDataDisposable?.dispose()
        Observable.create(ObservableOnSubscribe<List<BaseNode>> { e: ObservableEmitter<List<BaseNode>> ->
            val checkGroups: MutableList<Int> = ArrayList()
            val checkDevs: MutableList<String> = ArrayList()
            // 记录刷新前选中项
            val list = mView.checkList
            for (bean in list) {
                if (bean is GroupBean) {
                    checkGroups.add(bean.groupId)
                } else if (bean is MGDeviceBean) {
                    checkDevs.add(bean.address.toString() + "_" + bean.loopIndex2Service)
                }
            }
            val roomList: MutableList<BaseNode> = ArrayList()
            // Stored here so that resetControlList works from the same snapshot that the list was
            // built from.
            mMeshAllData = MeshLocalStoage.getInstance().serviceData
            var index = 0
            for (floorBean in mMeshAllData) {
                for (roomBean in floorBean.roomList) {
                    // With a room selected, every other room is skipped. Without one, every room
                    // on every floor is processed.
                    if (selRoom != null && selRoom.id != roomBean.id) continue
                    var childNodeList = ArrayList<BaseNode>()
                    // 处理组(仅显示亮灯)
                    val groupList = roomBean.groupList
                    groupList.forEach {
                        // Only online groups of the light type are listed.
                        if (it.groupType == DeviceType.light && !it.isOffline()) {
                            childNodeList.add(it)
                        }
                    }
    
                    // 处理设备(亮灯,2+面板)
                    roomBean.deviceList.forEach {
                        // A device is listed only if it is online and is either a light or a panel
                        // with more than one unit.
                        if (!it.isOffline() && (it.productAttr.deviceType == DeviceType.light || (it.productAttr.deviceType == DeviceType.panel && it.productAttr.unitSize > 1))) {
                            childNodeList.add(it)
                        }
                    }
    
                    // Items are ordered by sortIndex, and items of any other kind sort after them
                    // with 0xffff.
                    if (childNodeList.size > 1) {
                        // 排序
                        childNodeList.sortBy { item ->
                            when(item) {
                                is GroupBean -> item.sortIndex
                                is MGDeviceBean -> item.sortIndex
                                else -> 0xffff
                            }
                        }
                    }
    
                    if (childNodeList.size > 0) {
                        // index goes up only for rooms that have items, so the listed rooms
                        // alternate colours. For example, rooms A (3 items), B (0 items) and C (2
                        // items) give A colour 1 and C colour 2, and B is not shown.
                        val begColor = ContextCompat.getColor(
                            mView.mContext(),
                            if (index++ % 2 == 0) R.color.homeItemBgColor1 else R.color.homeItemBgColor2
                        )
                        roomBean.homeItemBgColor = begColor
                        // Pads to a multiple of three, so 4 items get 2 (total 6) and 3 items
                        // get none.
                        val addSize = childNodeList.size % 3
                        if (addSize >= 0) {
                            for (i in 0 until (3 - addSize) % 3) {
                                childNodeList.add(PlaceholderNode())
                            }
                        }
                        // Each cell, placeholders included, takes the room's background colour.
                        // Beans whose key was saved above have their check flag restored.
                        childNodeList.forEach { iControl ->
                            when (iControl) {
                                is MGDeviceBean -> {
                                    iControl.homeItemBgColor = begColor
                                    if (checkDevs.contains(iControl.address.toString() + "_" + iControl.loopIndex2Service)) {
                                        iControl.check = true
                                    }
                                }
                                is GroupBean -> {
                                    iControl.homeItemBgColor = begColor
                                    if (checkGroups.contains(iControl.groupId)) {
                                        iControl.check = true
                                    }
                                }
                                is PlaceholderNode -> {
                                    iControl.homeItemBgColor = begColor
                                }
                            }
                            //刷新子列表的背景色
                        }
                        // Rooms are expanded so their items show straight away in the tree.
                        roomBean.isExpanded = true
                        roomBean.setChildNoteList(childNodeList)
                        // This reads mView.selRoom again here, rather than the value captured
                        // above.
                        if (mView.selRoom == null) {
                            roomList.add(roomBean)
                        } else {
                            // With a room selected, only its flat children are emitted. Processing
                            // stops at the first matching room that has items, and a matching room
                            // with no items leads to an empty list.
                            roomList.addAll(childNodeList)
                            e.onNext(roomList)
                            e.onComplete()
                            return@ObservableOnSubscribe
                        }
                    }
                }
            }
            e.onNext(roomList)
            e.onComplete()
        }).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<BaseNode>> {
                override fun onSubscribe(d: Disposable) {
                    refreshDataDisposable = d
                    addDisposable(d)
                }
                
                override fun onNext(baseNodes: List<BaseNode>) {
                    // mData is swapped whole on the main thread, so getEnterSceneData always reads
                    // a complete list.
                    mData.clear()
                    mData.addAll(baseNodes)
                    mView.refreshDataList(mData)
                }
                
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    mView.showErr(e.message ?: "")
                }
                
                override fun onComplete() {}
            })
    }
    
    /**
     * Clicking a device vibrates the phone. If the device is unchecked, it is also removed from
     * the temporary group.
     */
    fun onItemClick(item: BaseNode) {
        if (item is MGDeviceBean) {
            AppCommUtil.vibrate()
            if (!item.check) {
                TempGroupUtil.getInstance().delDev(item)
            }
        }
    }
    
    /**
     * Switches the selected lights on or off, then syncs the sliders to the first selected item
     * and logs the action.
     */
    fun lightOnOff(onOff: Boolean) {
        val list = mView.checkList
        // With nothing selected, the brightness slider is reset and the user is asked to select a
        // device first.
        if (list.isEmpty()) {
            mView.setLightness(0)
            mView.showToast("请先选择设备")
            return
        }
        // 复制预置选中项
        if (controlList.isEmpty()) resetControlList(list, mView.unCheckList)
        controlOnOff(controlList, onOff, 2)
        if (onOff) {
            if (list[0] is MGDeviceBean) {
                val selBean = list[0] as MGDeviceBean
                val lightnessPercent =
                    DeviceUtil.getDevLightnessPercent(selBean, selBean.loopIndex)
                // A stored brightness of 0 is shown as 100, so switching a light on never leaves
                // the slider at zero.
                mView.setLightness(if (lightnessPercent == 0) 100 else lightnessPercent)
                mView.setTemperature(DeviceUtil.getDevCtlPercent(selBean, selBean.loopIndex))
            } else if (list[0] is GroupBean) {
                val selBean = list[0] as GroupBean
                val deviceBeans = selBean.deviceList
                // A group with no member that has a deviceBean returns here. This skips both the
                // temperature update and the log entry below.
                val temp = deviceBeans.firstOrNull { it.deviceBean != null } ?: return
                mView.setLightness(DeviceUtil.getDevLightnessPercent(temp, temp.loopIndex))
                mView.setTemperature(DeviceUtil.getDevCtlPercent(temp, temp.loopIndex))
            }
        } else mView.setLightness(0)
        // Logged as 1 for on and 0 for off. The value argument is ignored for these types.
        sendLog(controlList, if (onOff) 1 else 0, if (onOff) 1 else 0)
    }
    
    /**
     * end is false while the slider is being dragged and true on release. Commands go out in both
     * cases, but only a release shows errors and writes a log.
     */
    fun lightLevel(percent: Int, end: Boolean) {
        // 转换进度为Mesh亮度范围
        val level = DeviceUtil.percent2Level(percent)
        val list = mView.checkList
        if (list.isEmpty()) {
            if (end) {
                mView.setLightness(0)
                mView.showToast("请先选择设备")
            }
            return
        }
        // 复制预置选中项
        if (controlList.isEmpty()) resetControlList(list, mView.unCheckList)
        // The last argument is 2 on release and 0 while dragging. It is passed to the inherited
        // controlLevel.
        controlLevel(controlList, level, if (end) 2 else 0)
        if (end) sendLog(controlList, 3, percent)
    }
    
    /**
     * Sends a colour-temperature level to the selection. Nothing is sent unless at least one
     * selected item reports function 4.
     */
    fun lightTemperature(percent: Int, end: Boolean) {
        val temp: MutableList<IControl> = ArrayList(mView.checkList)
        if (temp.isEmpty()) {
            if (end) {
                mView.setLightness(0)
                mView.showToast("请先选择设备")
            }
            return
        }
        // If no item supports function 4, the call returns quietly while dragging. On release it
        // resets the temperature slider and shows a toast.
        val select = temp.firstOrNull { it.hasFunction(4) }
            ?: if (end) {
                mView.setTemperature(0)
                mView.showToast("当前选中设备暂不支持色温调节")
                return
            } else return
    
        val noTempList: MutableList<IControl> = java.util.ArrayList()
        // Devices whose product lists function 4 but that do not report it now are collected here,
        // so they can be left out of the command.
        for (bean in temp) {
            if (bean is MGDeviceBean) {
                if (!bean.hasFunction(4) && bean.productAttr.functions.contains(
                        4
                    )
                ) {
                    noTempList.add(bean)
                }
            }
        }
        val level = DeviceUtil.percent2Level(percent)
        // Those devices are moved to the unchecked side so resetControlList leaves them out. The
        // list is then rebuilt on every call instead of reusing the cache.
        if (noTempList.isNotEmpty()) {
            temp.removeAll(noTempList)
            val oldList: MutableList<IControl> = java.util.ArrayList()
            oldList.addAll(mView.unCheckList)
            oldList.addAll(noTempList)
            resetControlList(temp, oldList)
        } else if (controlList.isEmpty()) resetControlList(temp, mView.unCheckList)
        controlCtlTemperature(controlList, level, if (end) 2 else 0)
        if (end) {
            sendLog(controlList, 4, percent)
            // On release, a list built without those devices is cleared, so later commands get the
            // full selection again.
            if (noTempList.isNotEmpty()) clearControlList()
        }
    }
    
    /**
     * Works like lightTemperature for colour (function 5) but with no check that any item supports
     * colour. levelPercent gives the lightness and color gives the hue.
     */
    fun lightColor(levelPercent: Int, color: Int, end: Boolean) {
        val temp: MutableList<IControl> = ArrayList(mView.checkList)
        if (temp.isEmpty()) {
            if (end) mView.showToast("请先选择设备")
            return
        }
        val noColorList: MutableList<IControl> = java.util.ArrayList()
        // Devices whose product lists function 5 but that do not report it now are left out of the
        // HSL command, as in lightTemperature.
        for (iControl in temp) {
            if (iControl is MGDeviceBean) {
                if (!iControl.hasFunction(5)
                    && iControl.productAttr.functions.contains(5)
                ) {
                    noColorList.add(iControl)
                }
            }
        }
        if (noColorList.isNotEmpty()) {
            temp.removeAll(noColorList)
            val oldList: MutableList<IControl> = java.util.ArrayList()
            oldList.addAll(mView.unCheckList)
            oldList.addAll(noColorList)
            resetControlList(temp, oldList)
        } else if (controlList.isEmpty()) resetControlList(temp, mView.unCheckList)
        val level = DeviceUtil.percent2Level(levelPercent)
        controlHSL(controlList, level, color, if (end) 2 else 0)
        if (end) {
            // The colour int, not the lightness, is what gets logged.
            sendLog(controlList, 5, color)
            if (noColorList.isNotEmpty()) clearControlList()
        }
    }
    
    /**
     * Sets the default transition time on every target in the control list. Nothing happens when
     * nothing is selected.
     */
    fun setDefTransitionTime(transition: Int) {
        val list = mView.checkList
        if (list.isEmpty()) return
        if (controlList.isEmpty()) resetControlList(list, mView.unCheckList)
        for (iControl in controlList) {
            // For the temporary group, startReplaceTempList is called before its transition time
            // is set.
            if (iControl == TempGroupUtil.getInstance().tempGroup) TempGroupUtil.getInstance()
                .startReplaceTempList()
            MeshUtil.getInstance().setDefTransitionTime(iControl, transition)
        }
    }
    
    /**
     * Syncs the UI with a new selection: slider values, the select-all state, and which colour
     * features are enabled. It ends by clearing the control list so the next command uses the new
     * selection.
     */
    fun onCheckChange() {
        // 更新UI
        val selected = mView.checkList
        // The sliders are driven by the first selected item whose on/off reading is exactly true.
        // Items that are off or unread leave brightness at 0.
        val readControl = selected.firstOrNull { it.getReadOnOff() == true }
        // 当前选中设备中是否有含有色彩功能的
        var hasHSL = false
        var hasCTL = false
        for (iControl in selected) {
            if ((iControl is MGDeviceBean && iControl.hasFunction(5)) ||
                (iControl is GroupBean && iControl.hasFunction(5))
            ) {
                hasHSL = true
            }
    
            if ((iControl is MGDeviceBean && iControl.hasFunction(4)) ||
                (iControl is GroupBean && iControl.hasFunction(4))
            ) {
                hasCTL = true
            }
    
            // Stops scanning once both features have been found among the selected items.
            if (hasCTL && hasHSL) break
        }
    
        if (readControl == null) {
            mView.setLightness(0)
        } else if (readControl is MGDeviceBean) {
            mView.setLightness(DeviceUtil.getDevLightnessPercent(readControl, readControl.loopIndex))
            mView.setTemperature(DeviceUtil.getDevCtlPercent(readControl, readControl.loopIndex))
        } else if (readControl is GroupBean) {
            val deviceBeans = readControl.deviceList
            // A group with no member that has a deviceBean leaves the sliders as they are; the
            // enable-state updates and clearControlList below still run.
            deviceBeans.firstOrNull { it.deviceBean != null }?.let { temp ->
                mView.setLightness(DeviceUtil.getDevLightnessPercent(temp, temp.loopIndex))
                mView.setTemperature(DeviceUtil.getDevCtlPercent(temp, temp.loopIndex))
            }
        }
    
        // The three branches pass (false, true) for an empty selection, (true, false) when nothing
        // is left unchecked, and (false, false) for a partial selection. Functions 4 and 5 are
        // always disabled when the selection is empty.
        if (selected.isEmpty()) {
            mView.allSelChange(false, true)
            mView.changeFunctionEnable(4, false)
            mView.changeFunctionEnable(5, false)
        } else if (mView.unCheckList.isEmpty()) {
            mView.allSelChange(true, false)
            mView.changeFunctionEnable(4, hasCTL)
            mView.changeFunctionEnable(5, hasHSL)
        } else {
            mView.allSelChange(false, false)
            mView.changeFunctionEnable(4, hasCTL)
            mView.changeFunctionEnable(5, hasHSL)
        }
        clearControlList()
    }
    
    /**
     * Replaces the cached control list with the targets worked out by resetControlListHome for
     * lights, using the view's level and room and the mMeshAllData snapshot.
     */
    fun resetControlList(sendList: List<IControl>, unCheckList: List<IControl>) {
        controlList.clear()
        controlList.addAll(
            DeviceUtil.resetControlListHome(
                sendList,
                unCheckList,
                DeviceType.light,
                mView.levelParent,
                mView.selRoom,
                mMeshAllData
            )
        )
    }
    
    /**
     * Stores the control list for the current selection in local storage, leaving out devices that
     * cannot use colour right now.
     */
    fun saveControlList() {
        // 复制预置选中项
        val list = ArrayList<IControl>(mView.checkList)
        val noColorList = java.util.ArrayList<IControl>()
        for (iControl in list) {
            if (iControl is MGDeviceBean && !iControl.hasFunction(
                    5
                ) && iControl.productAttr.functions.contains(5)
            ) {
                noColorList.add(iControl)
            }
        }
    
        if (noColorList.isNotEmpty()) { // 选中设备中含有当前不支持HSL但产品支持HSL的，则需要仅传移除之后的列表
            list.removeAll(noColorList)
            val oldList = java.util.ArrayList<IControl>()
            oldList.addAll(mView.unCheckList)
            oldList.addAll(noColorList)
            resetControlList(list, oldList)
            MeshLocalStoage.getInstance().controlList = controlList
        } else if (controlList.isEmpty()) {
            resetControlList(list, mView.unCheckList)
            MeshLocalStoage.getInstance().controlList = controlList
        }
    
        // A list rebuilt without the left-out devices is cleared here, as in lightColor.
        if (noColorList.isNotEmpty()) clearControlList()
    }
    
    /**
     * Builds the room data to open a scene with. Level 0 gives one cloned room per room that has
     * checked items. Any other level gives a single room holding the checked devices.
     */
    fun getEnterSceneData(level: Int): ArrayList<IControl> {
        val selRoom = mView.selRoom
        val list = java.util.ArrayList<IControl>()
        if (level == 0) {
            if (selRoom == null) {
                // With no room selected, mData holds RoomBean nodes. Each room is cloned and keeps
                // only its checked groups and devices. Rooms without checked children are skipped.
                for (node in mData) {
                    if (node !is RoomBean) continue
                    val childSelList: List<BaseNode> =
                        node.childNode?.filter { (it is MGDeviceBean && it.check) || (it is GroupBean && it.check) } ?: continue
                    if (childSelList.isEmpty()) continue
                    val controlRoomBean = node.clone()
                    controlRoomBean.deviceList = ArrayList()
                    controlRoomBean.groupList = ArrayList()
                    for (baseNode in childSelList) {
                        (baseNode as? GroupBean)?.run { controlRoomBean.groupList.add(this) }
                            ?: (baseNode as? MGDeviceBean)?.run { controlRoomBean.deviceList.add(this) }
                    }
                    list.add(controlRoomBean)
                }
            } else {
                // With a room selected, mData holds that room's flat children, so the checked
                // items are taken from mData and also set as the clone's child nodes.
                val controlRoomBean = selRoom.clone()
                val cSelList = mData.filter { (it is MGDeviceBean && it.check) || (it is GroupBean && it.check) }
                controlRoomBean.deviceList = ArrayList()
                controlRoomBean.groupList = ArrayList()
                for (baseNode in cSelList) {
                    (baseNode as? GroupBean)?.run { controlRoomBean.groupList.add(this) }
                        ?: (baseNode as? MGDeviceBean)?.run { controlRoomBean.deviceList.add(this) }
                }
                controlRoomBean.setChildNoteList(cSelList)
                list.add(controlRoomBean)
            }
        } else {
            val control = mView.checkList
            // With nothing checked, an empty list is returned.
            if (control.isEmpty()) return java.util.ArrayList()
            // 最小控制单元
            val controlBean: IControl = control[0]
            // 房间ID
            var roomBeanId: Long = -1
            // The room is taken from the first checked item. A device with no loops keeps
            // roomBeanId at -1.
            when (controlBean) {
                is GroupBean -> {
                    roomBeanId = controlBean.roomId
                }
                is LoopBean -> {
                    roomBeanId = controlBean.roomId
                }
                is MGDeviceBean -> {
                    if (controlBean.loopList.isNotEmpty()) roomBeanId = controlBean.loopList[0].roomId
                }
            }
            var mControlRoomBean: RoomBean? = null
            val meshAllData = MeshLocalStoage.getInstance().serviceData
            // Each floor is searched for a room with that id, and the first match is cloned and
            // used. If no floor has one, the result is an empty list.
            for (floorBean in meshAllData) {
                mControlRoomBean =
                    floorBean.roomList.firstOrNull { (it.id == roomBeanId) } ?: continue
                mControlRoomBean = mControlRoomBean.clone()
                break
            }
            if (mControlRoomBean != null) {
                mControlRoomBean.groupList = java.util.ArrayList()
                mControlRoomBean.deviceList = java.util.ArrayList()
                // Only checked MGDeviceBean items go into the room. Any checked groups are
                // dropped.
                for (baseNode in control) {
                    (baseNode as? MGDeviceBean)?.run { mControlRoomBean.deviceList.add(this) }
                }
                list.add(mControlRoomBean)
            }
        }
        return list
    }
}
