/*
 * Presenter for a curtain control screen that lists curtain groups and online curtain devices with
 * one opening direction, sends an open level to the checked items over the mesh, and logs each
 * action. refreshDataList rebuilds the list from locally stored floors on a new thread, restores
 * check marks, and stores the result in mData, which getEnterSceneData later reads to collect
 * checked items. The inherited controlList is filled lazily: setLevel builds it on first use, and
 * refreshDataList and onCheckChange clear it, so the next level change rebuilds it from the
 * current selection. refreshDevState folds bursts of calls into one adapter refresh.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.fgm

import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import com.calbenor.ble.mgsmart.entity.app.PlaceholderNode
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.CurtainOpenDir
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.IControlDevice
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.getReadOnOff
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.local.MeshLocalStoage
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.fgm.ICurtainFgm
import com.calbenor.ble.mgsmart.mvp.iv.fgm.selRoom
import com.calbenor.ble.mgsmart.mvp.iv.fgm.checkList
import com.calbenor.ble.mgsmart.mvp.iv.fgm.unCheckList
import com.calbenor.ble.mgsmart.mvp.presenter.CommControlPresenter
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.TempGroupUtil

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class CurtainFgmPresenter: CommControlPresenter<ICurtainFgm>() {
    private val deviceModel = DeviceModel()

    /**
     * Last list handed to the view, replaced whole in onNext. getEnterSceneData reads check marks
     * from it, so it must match what the view shows.
     */
    private val mData : MutableList<BaseNode> = ArrayList()
    private var mMeshAllData: List<FloorBean> = emptyList()

    /**
     * Kept so refreshDevState can tell that a delayed refresh is still pending.
     */
    private var refreshDisposable: Disposable? = null

    fun refreshDevState(){
        // While the stored subscription reports not disposed, new calls are dropped, so many state
        // updates lead to a single notifyAdapter about 500 ms after the first one.
        if (refreshDisposable != null && !refreshDisposable!!.isDisposed) {
            return
        }
        // The emitted value is ignored; only onComplete matters, and it runs on the main thread
        // after the delay.
        Observable.just(0).delay(500, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Int> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    refreshDisposable = d
                }

                override fun onNext(t: Int) {

                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {
                    mView.notifyAdapter()
                }

            })
    }

    /**
     * 发送记录
     */
    fun sendLog(controlList:List<IControl>, functionType:Int, value:Int){
        // The log bean is built on a new thread. With no observeOn, the RxBus post and
        // deviceModel.saveLog also run on that thread, and the empty callback ignores the save
        // result.
        Observable.create(ObservableOnSubscribe<HistoryMsgBean> { emitter->
            val msgBean = HistoryMsgBean()
            msgBean.targetType = 1
            msgBean.functionType = functionType
            val controlNameList = ArrayList<String>()
            for (control in controlList){
                var controlName = ""
                // Branch order matters: the 0xFE and temp-group checks must come before the
                // general GroupBean branch, or those groups would get the mesh group name. The
                // temp group adds one name per device in tempDevList, so one control can add
                // several names.
                if (control is GroupBean && control.groupId == 0xFE) {
                    controlName = "全屋"
                    controlNameList.add(controlName)
                } else if (control is GroupBean && control==TempGroupUtil.getInstance().tempGroup) {
                    for ((_, value) in TempGroupUtil.getInstance().tempDevList) {
                        controlName = value.deviceName
                        controlNameList.add(controlName)
                    }
                } else if (control is GroupBean) {
                    controlName = MeshUtil.getInstance().getGroupNameInNet(control.groupId)
                    // If the mesh has no name for the group, the id plus the group suffix is used;
                    // for example, group 5 gives "5组".
                    if (TextUtils.isEmpty(controlName)) controlName = "${control.groupId}组"
                    controlNameList.add(controlName)
                } else if (control is MGDeviceBean) {
                    controlName = control.deviceName
                    controlNameList.add(controlName)
                }
            }

            // Names are joined with "、" and end with ":". For example, devices A and B with
            // functionType 3 and value 40 give "A、B:窗帘开合调节为40%". Other function types keep only
            // the names and the colon.
            val content = StringBuffer(controlNameList.joinToString("、")).append(":")
            if (functionType==3){
                content.append("窗帘开合调节为${value}%")
            }
            LogUtils.e(content.toString())
            msgBean.content = content.toString()
            emitter.onNext(msgBean)
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.newThread())
            .subscribe { t ->
                RxBus.get().post(BusBean(R.id.home_msg_event).setObj(t))
                deviceModel.saveLog(t, mView.mContext(), object : BaseRequestBack<Any>() {})
            }
    }

    /**
     * 刷新数据列表
     */
    private var refreshDataDisposable: Disposable?=null
    fun refreshDataList(openDir: CurtainOpenDir){
        clearControlList()
        // Disposing the pending rebuild stops an older, slower result from overwriting a newer
        // list.
        refreshDataDisposable?.dispose()
        Observable.create(ObservableOnSubscribe<List<BaseNode>> { emitter->
            val checkGroupIdList = ArrayList<Int>()
            val checkDevIdList = ArrayList<String>()
            for (item in mView.checkList){
                if (item is GroupBean) checkGroupIdList.add(item.groupId)
                else if (item is MGDeviceBean) checkDevIdList.add("${item.address}_${item.loopIndex2Service}")
            }

            val dataList : MutableList<BaseNode> = ArrayList()//返回的数据列表
            //遍历本地缓存的数据  有数据的房间需要返回
            var homeItemBgColorIndex=0
            mMeshAllData = MeshLocalStoage.getInstance().serviceData
            for (floorItem in mMeshAllData) {
                for (roomItem in floorItem.roomList) {
                    //如果有选中房间 且未选中该房间则不将该房间加入返回的列表
                    if (mView.selRoom != null && mView.selRoom?.id != roomItem.id) continue

                    val devNodeInfoList: MutableList<BaseNode> = ArrayList()
                    //需要显示的组
                    val grouphasCurtain = roomItem.groupList.filter { it.groupType == DeviceType.curtain && it.deviceList.any { it.productAttr!!.openDirection == openDir} }
                    devNodeInfoList.addAll(grouphasCurtain)

                    //需要显示的设备
                    val devhasCurtain = roomItem.deviceList.filter { !it.isOffline && it.productAttr!!.deviceType == DeviceType.curtain && it.productAttr!!.openDirection == openDir}
                    devNodeInfoList.addAll(devhasCurtain)

                    if (devNodeInfoList.size > 0) {
                        // Colours alternate per room actually added, not per stored room. The
                        // first non-empty room gets homeItemBgColor1, the second gets
                        // homeItemBgColor2, and so on, because the index only moves on at the end
                        // of this block.
                        val itemBgColor = ContextCompat.getColor(mView.mContext(), if (homeItemBgColorIndex%2==0) R.color.homeItemBgColor1 else R.color.homeItemBgColor2)
                        roomItem.homeItemBgColor = itemBgColor
                        //补齐item
                        val repair = devNodeInfoList.size % 3
                        for (i in 0 until (3 - repair) % 3) devNodeInfoList.add(PlaceholderNode())

                        // Placeholders also get the room colour. Check is only ever set to true
                        // here, never cleared.
                        for (n in devNodeInfoList){
                            when (n) {
                                is MGDeviceBean -> {
                                    n.homeItemBgColor = itemBgColor
                                    if (checkDevIdList.contains("${n.address}_${n.loopIndex2Service}")) n.check = true
                                }
                                is GroupBean -> {
                                    n.homeItemBgColor = itemBgColor
                                    if (checkGroupIdList.contains(n.groupId)) n.check = true
                                }
                                is PlaceholderNode -> {
                                    n.homeItemBgColor = itemBgColor
                                }
                            }
                        }

                        roomItem.isExpanded = true
                        roomItem.childNoteList = devNodeInfoList
                        // With no selected room, room nodes are returned with their children
                        // attached. With a selected room, only its flat child list is returned,
                        // emitted at once, and the remaining floors are never scanned.
                        if (mView.selRoom==null) dataList.add(roomItem)
                        else {
                            dataList.addAll(devNodeInfoList)
                            emitter.onNext(dataList)
                            emitter.onComplete()
                            return@ObservableOnSubscribe
                        }
                        homeItemBgColorIndex++
                    }
                }
            }
            // Reached with no selected room, or when the selected room had no matching item; in
            // that case the list is empty.
            emitter.onNext(dataList)
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<List<BaseNode>>{
                override fun onSubscribe(d: Disposable) {
                    refreshDataDisposable = d
                    addDisposable(d)
                }

                override fun onNext(t: List<BaseNode>) {
                    // mData is replaced on the main thread, together with the view update.
                    mData.clear()
                    mData.addAll(t)
                    mView.refreshDataList(t)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

            })
    }

    fun setLevel(percent: Int, end: Boolean){
        val list = mView.checkList
        val level = DeviceUtil.percent2Level(percent)
        // With nothing checked, the slider is reset to 50 and a toast is shown, but only when the
        // gesture ends, so dragging does not repeat the toast.
        if (list.isEmpty()) {
            if (end) {
                mView.setOpenPercent(50)
                mView.showToast("请先选择设备")
            }
            return
        }

        // Built once per selection; later calls during the same drag reuse it until onCheckChange
        // or refreshDataList clears it.
        if (controlList.isEmpty()) resetControlList(list)

        controlList.forEach {
            // For the temp group, startReplaceTempList runs before its level is sent.
            if (it == TempGroupUtil.getInstance().tempGroup) TempGroupUtil.getInstance().startReplaceTempList()
            // The last argument is 0 while dragging or for a control that is not an
            // IControlDevice. It is 2 only for devices when the gesture ends.
            MeshUtil.getInstance().sendLevel(it, level, false, (if (!end || it !is IControlDevice) 0x0 else 2).toByte())
        }

        // Logged only when the gesture ends, with the inverted value; for example, percent 30 is
        // logged as 70%.
        if (end) sendLog(controlList, 3, 100-percent)
    }

    /**
     * 选择改变
     */
    fun onCheckChange() {
        // The slider follows the first checked item: the device itself, or a group's first member.
        // It shows 0 when there is no such device or getReadOnOff is false.
        val checkList = mView.checkList
        if (checkList.isNotEmpty()){
            var devBean: MGDeviceBean? = null
            val selectItem = checkList[0]
            if (selectItem is MGDeviceBean){
                devBean = selectItem
            }else {
                // The first checked item must be a device or a group; otherwise this cast throws.
                selectItem as GroupBean
                if (selectItem.deviceList.size > 0) devBean = selectItem.deviceList[0]
            }
            val percent = if (devBean==null || !getReadOnOff(devBean)) 0 else DeviceUtil.getDevLightnessPercent(devBean, devBean.loopIndex)
            mView.setOpenPercent(percent)
        }

        // Clearing makes the next setLevel rebuild controlList from the new selection.
        clearControlList()
        // Flags: nothing checked gives (false, true), nothing unchecked gives (true, false), and a
        // mixed selection gives (false, false).
        when {
            checkList.isEmpty() -> {
                mView.allSelChange(false, true)
            }
            mView.unCheckList.isEmpty() -> {
                mView.allSelChange(true, false)
            }
            else -> {
                mView.allSelChange(false, false)
            }
        }
    }

    /**
     * 重新设置控制列表
     * @param list List<IControl>
     */
    private fun resetControlList(list: List<IControl>) {
        // Checked groups are split into member devices, and controls of any other type are
        // dropped. The flat list goes to DeviceUtil.resetControlListScene with the curtain type,
        // and its result becomes controlList.
        controlList.clear()

        //将选中的组中的设备拆开
        val ctlList = ArrayList<MGDeviceBean>()
        for (control in list) {
            when (control) {
                is MGDeviceBean -> {
                    ctlList.add(control)
                }
                is GroupBean -> {
                    ctlList.addAll(control.deviceList)
                }
            }
        }

        controlList.addAll(DeviceUtil.resetControlListScene(ctlList, DeviceType.curtain))
    }

    fun onItemClick(item: BaseNode) {
        AppCommUtil.vibrate()
        // Unchecking a device removes it from the temp group; checking it does nothing here.
        if (item is MGDeviceBean && !item.check) TempGroupUtil.getInstance().delDev(item)
    }

    /**
     * Always rebuilds controlList from the current selection, then returns a new list holding the
     * same control objects.
     */
    fun getControls(): ArrayList<IControl> {
        val controls = ArrayList<IControl>()
        resetControlList(mView.checkList)
        controls.addAll(controlList)
        return controls
    }

    /**
     * Returns the rooms to save. A non-zero level yields the room of the first checked item, with
     * only checked devices. A zero level with no selected room yields each listed room that has
     * checked groups or devices. A zero level with a selected room yields that room with its
     * checked items taken from the flat mData.
     */
    fun getEnterSceneData(level: Int): ArrayList<RoomBean> {
        val selRoom :RoomBean? = mView.selRoom
        val roomSaveList = ArrayList<RoomBean>()
        if (level != 0){
            // A non-zero level with nothing checked returns an empty list.
            if (mView.checkList.isEmpty()) return ArrayList()
            val control = mView.checkList[0]
            val devRoomId = when(control){
                is GroupBean -> control.roomId
                is LoopBean -> control.roomId
                is MGDeviceBean -> {
                    // A device takes its room from its first loop, and falls back to -1L when it
                    // has no loops.
                    if (control.loopList.isNotEmpty()) control.loopList[0].roomId else -1L
                }
                else -> -1L
            }
            var room: RoomBean? = null
            for (floor in MeshLocalStoage.getInstance().serviceData){
                val roomTemp = floor.roomList.firstOrNull { it.id==devRoomId }
                if (roomTemp!=null) {
                    // The clone, not the stored room, has its lists replaced below. If no room
                    // matches, nothing is added.
                    room = roomTemp.clone()
                    break
                }
            }

            if (room!=null){
                room.groupList = ArrayList()
                room.deviceList = ArrayList()
                // Only devices are kept here; checked groups are left out in this mode.
                for (controlTemp in mView.checkList) {
                    if (controlTemp is MGDeviceBean) {
                        room.deviceList.add(controlTemp)
                    }
                }
                roomSaveList.add(room)
            }

        }
        else if (selRoom==null) {//全部
            for (node in mData){
                if (node !is RoomBean) continue

                val next = node.childNode
                if (next!=null) {
                    val selList = next.filter {
                        if (it is MGDeviceBean) it.check else if (it is GroupBean) it.check else false
                    }
                    // Rooms with no checked child are skipped, so placeholders alone never create
                    // an entry.
                    if (selList.isEmpty()) continue

                    val roomTempSave = node.clone()
                    roomTempSave.deviceList = ArrayList()
                    roomTempSave.groupList = ArrayList()

                    for (selected in selList) {
                        when (selected) {
                            is GroupBean -> {
                                roomTempSave.groupList.add(selected)
                            }
                            is MGDeviceBean -> {
                                roomTempSave.deviceList.add(selected)
                            }
                        }
                    }

                    roomSaveList.add(roomTempSave)
                }
            }

        }else {//指定房间
            val room = selRoom.clone()
            // In selected-room mode, mData holds the flat children, so it is filtered directly.
            // Placeholders never pass the filter.
            val next = mData.filter {
                if (it is MGDeviceBean) it.check else if (it is GroupBean) it.check else false
            }
            room.deviceList = ArrayList()
            room.groupList = ArrayList()
            for (selected in next) {
                when (selected) {
                    is GroupBean -> {
                        room.groupList.add(selected)
                    }
                    is MGDeviceBean -> {
                        room.deviceList.add(selected)
                    }
                }
            }
            room.childNoteList = next
            roomSaveList.add(room)
        }
        return roomSaveList
    }

}
