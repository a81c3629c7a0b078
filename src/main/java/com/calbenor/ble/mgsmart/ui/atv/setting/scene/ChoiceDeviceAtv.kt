/*
 * Shows a two-pane picker where the left list holds floors and rooms and the right list holds the
 * groups, devices and loops of the open room, and posts the ticked items on RxBus when the user
 * saves. Selection is kept twice: as check flags on the nodes and in mSelMap keyed by each node's
 * IControl key, with changeCheck keeping both in step. Preselected items from the intent go into
 * mSelMap first, and each time the presenter delivers a fresh tree through setList, resetCheck
 * copies the map back onto the new nodes. onCheck cascades a tap across floors, rooms, groups,
 * devices and loops, and save walks the tree to build the result for the requested selection
 * level.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.scene

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.mvp.iv.fgm.IChoiceDevice
import com.calbenor.ble.mgsmart.mvp.presenter.atv.ChoiceDevPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.DevLeftCheckAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.DevRightCheckAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import java.util.concurrent.ConcurrentHashMap

/**
 * Acts as the IChoiceDevice view for ChoiceDevPresenter, which loads the floor tree and calls back
 * into setList and hideProgress.
 */
class ChoiceDeviceAtv : BaseBleActivity<IChoiceDevice, ChoiceDevPresenter>(), IChoiceDevice {

    /**
     * Room whose children fill the right pane; setList swaps it for the room with the same id in a
     * reloaded tree so the same room stays open after a refresh.
     */
    private var mExpandRoom: RoomBean? = null
    /**
     * Read from the intent; getDeviceType falls back to DeviceType.unable when it is absent.
     */
    private var deviceType: DeviceType?= null
    private var emptyView: EmptyView? = null
    /**
     * When true, save also keeps sensor devices even if they do not support scenes.
     */
    private var needSensor: Boolean = false
    private var leftAdapter = DevLeftCheckAdapter()
    private var rightAdapter = DevRightCheckAdapter()
    /**
     * Backing list of the left adapter; setList replaces its contents, and save and resetCheck
     * walk its FloorBean entries.
     */
    private val floorList = ArrayList<BaseNode>()
    /**
     * Children of mExpandRoom shown on the right, cleared and refilled whenever the open room
     * changes.
     */
    private val rightList = ArrayList<BaseNode>()
    /**
     * Selected nodes by key. Unlike the node flags it survives reloads; save only checks that it
     * is non-empty, since the result is built from the flags.
     */
    private val mSelMap = ConcurrentHashMap<String, BaseNode>()
    /**
     * Only RoomLevelSelect and DeviceLevelSelect are handled; any other value skips both the
     * preselection and the post in save.
     */
    @ChoiceDataType
    var mChoiceDataType: String = RoomLevelSelect

    companion object{
        /**
         * Source-retained marker used to tag mChoiceDataType; it adds no runtime check.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class ChoiceDataType

        /**
         * Result is a list of RoomBean whose group and device lists are trimmed to the selection.
         */
        const val RoomLevelSelect: String = "RoomLevelSelect"
        /**
         * Result is one flat list of the selected groups and devices.
         */
        const val DeviceLevelSelect: String = "DeviceLevelSelect"
    }

    override fun initPresenter(): ChoiceDevPresenter = ChoiceDevPresenter()

    override fun setLayoutId(): Int = R.layout.atv_choice_device

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text = "选择设备"
        findViewById<TextView>(R.id.tvMenu).text = "保存"

        // Each extra is optional; absent ones keep the field defaults.
        if (intent.hasExtra("deviceType")) {
            deviceType = intent.getSerializableExtra("deviceType") as DeviceType?
        }
        if (intent.hasExtra("choiceDataType")) {
            // A null extra becomes an empty string, which matches neither selection level.
            mChoiceDataType = intent.getStringExtra("choiceDataType") ?: ""
        }
        if (intent.hasExtra("needSensor")) {
            needSensor= intent.getBooleanExtra("needSensor",false)
            // Forwarded to the presenter before the first getAllDevice call below.
            mPresenter.setNeedSensor(needSensor)
        }
        // Preselection only fills mSelMap; the nodes get their check flags later, in resetCheck,
        // once setList delivers the tree.
        if (intent.hasExtra("selectList")) {
            when(mChoiceDataType) {
                RoomLevelSelect->{
                    // Room level: each group is keyed together with its members.
                    val selectList = intent.getSerializableExtra("selectList") as ArrayList<RoomBean>
                    for (room in selectList) {
                        for (group in room.groupList) {
                            mSelMap[getKey(group)] = group
                            for (dev in group.deviceList) {
                                // A loop or single-unit device is keyed itself; a multi-unit
                                // device inside a group is keyed only through its loops.
                                if (dev is LoopBean || dev.productAttr.unitSize <= 1) mSelMap[getKey(dev)] = dev
                                else for (loop in dev.loopList) mSelMap[getKey(loop)] = loop
                            }
                        }
                        // Loose devices: a multi-unit device is keyed itself plus every loop, so a
                        // device with 3 loops adds 4 keys and comes back fully ticked.
                        for (d in room.deviceList) {
                            if (d is LoopBean) mSelMap[getKey(d)] = d
                            else if (d.productAttr.unitSize > 1) {
                                mSelMap[getKey(d)] = d
                                for (p in d.loopList) mSelMap[getKey(p)] = p
                            } else mSelMap[getKey(d)] = d
                        }
                    }
                }
                DeviceLevelSelect->{
                    // Device level: each item is keyed by its own IControl key and must also be a
                    // BaseNode, or the cast throws.
                    val selectList = intent.getSerializableExtra("selectList") as ArrayList<IControl>
                    for (control in selectList) {
                        mSelMap[control.getKey()] = control as BaseNode
                    }
                }
            }
        }
        // Back and save share debounced clicks, so quick repeat taps are ignored.
        ClickUtils.applyGlobalDebouncing(arrayOf(findViewById<View>(R.id.tvBack), findViewById<View>(R.id.tvMenu)), object : View.OnClickListener{
            override fun onClick(v: View?) {
                when(v!!.id) {
                    R.id.tvBack->finish()
                    R.id.tvMenu->save()
                }
            }
        })
        // First load is not forced; pull-to-refresh passes true.
        mPresenter.getAllDevice(false)
        findViewById<SwipeRefreshLayout>(R.id.mSwipe).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                emptyView?.setHint("正在获取设备列表...")
                mPresenter.getAllDevice(true)
            }
        })
        // initRecyclerView attaches the same floorList and rightList instances, so data setList
        // has already placed there stays visible.
        initRecyclerView()
    }

    private fun save() {
        if (mSelMap.size < 1) {
            ToastUtils.showShort("请选择设备")
            return
        }
        val selList = ArrayList<RoomBean>()
        // Rooms are changed in place: their group, child and device lists are replaced on the
        // nodes held by floorList, and the activity finishes right after.
        for (node in floorList) {
            if (node is FloorBean) {
                for (room in node.roomList) {
                    val gTemp = ArrayList<GroupBean>()
                    val dTemp = ArrayList<MGDeviceBean>()
                    for (temp in room.groupList) {
                        // A ticked group is taken whole; otherwise its members are judged one by
                        // one by the same rules as loose devices.
                        if (temp.check) gTemp.add(temp)
                        else for (d in temp.deviceList) {
                            // Unit-mode device with a single loop: only the loop's flag counts,
                            // and the loop is taken instead of the device.
                            if (d.isUnitMode && d.loopList.size == 1) {
                                if (d.loopList[0].check) dTemp.add(d.loopList[0])
                            } else if (d.loopList.size < 2 && d.check) {
                                d.childNote = ArrayList()
                                dTemp.add(d)
                            }
                            else if (d.loopList.size < 2) continue
                            else {
                                // Multi-unit device: if ticked it is taken alone, else only its
                                // ticked loops are; e.g. loops 1 and 3 of 4 ticked with the device
                                // unticked adds two LoopBeans.
                                val loopTemp = d.loopList.filter { it.check }
                                if (d.check) {
                                    d.childNote = ArrayList()
                                    dTemp.add(d)
                                }
                                else dTemp.addAll(loopTemp)
                            }
                        }
                    }
                    // Devices placed directly in the room follow the same rules.
                    for (d in room.deviceList) {
                        if (d.isUnitMode && d.loopList.size == 1) {
                            if (d.loopList[0].check) dTemp.add(d.loopList[0])
                        } else if (d.loopList.size < 2 && d.check) {
                            d.childNote = ArrayList()
                            dTemp.add(d)
                        }
                        else if (d.loopList.size < 2) continue
                        else {
                            val loopTemp = d.loopList.filter { it.check }
                            if (d.check) {
                                d.childNote = ArrayList()
                                dTemp.add(d)
                            }
                            else dTemp.addAll(loopTemp)
                        }
                    }
                    // Rooms with nothing picked are left out of the result.
                    if (gTemp.isEmpty() && dTemp.isEmpty()) continue
                    room.childNoteList = null
                    room.groupList = gTemp
                    val dList = ArrayList<MGDeviceBean>()
                    val groupDevs = ArrayList<MGDeviceBean>()
                    // Members of taken groups, used to drop devices a taken group already covers.
                    gTemp.forEach { groupDevs.addAll(it.deviceList) }
                    dTemp.forEach {
                        // Skips repeated keys, e.g. one device reached through two unticked
                        // groups.
                        if (dList.none { temp -> getKey(it) == getKey(temp) }) {
                            // A loop is dropped when a taken group holds a device with the same
                            // address and the loop's product cannot split loops; splittable loops
                            // stay.
                            if (it is LoopBean) {
                                var isLoop = false
                                groupDevs.forEach { temp ->
                                    if (!it.productAttr.canSplitLoop() && it.address == temp.address)
                                        isLoop = true
                                }
                                if (!isLoop) dList.add(it)
                            } else {
                                // Any other device is dropped when a taken group lists it by key.
                                if (groupDevs.none { temp ->
                                        getKey(it) == getKey(temp)
                                    }) {
                                    dList.add(it)
                                }
                            }
                        }
                    }
                    val devTemp = ArrayList<MGDeviceBean>()
                    for (it in dList) {
                        // Kotlin binds && tighter than ||, so a device passes when it supports
                        // scenes, or when it is a sensor and needSensor is set.
                        if (needSensor && it.deviceType == DeviceType.sensor || it.isSupportScene)
                            devTemp.add(it)
                    }
                    room.deviceList = devTemp
                    selList.add(room)
                }
            }
        }
        when(mChoiceDataType) {
            RoomLevelSelect->{
                RxBus.get().post(BusBean(R.id.select_dev_list).setObj(selList))
            }
            DeviceLevelSelect->{
                // Groups first, then devices, room by room.
                val allList = ArrayList<BaseNode>()
                for (room in selList) {
                    val gList = room.groupList
                    allList.addAll(gList)
                    val dList = room.deviceList
                    allList.addAll(dList)
                }
                RxBus.get().post(BusBean(R.id.select_dev_list).setObj(allList))
            }
        }
        // Finishes whenever the map was non-empty, even if every room was filtered out and the
        // posted list is empty.
        finish()
    }

    private fun initRecyclerView() {
        emptyView = EmptyView(this).setHint("正在获取设备列表...")

        // The empty view sits on the right pane; the refresh listener reuses it to reset the hint.
        rightAdapter.setEmptyView(emptyView!!)
        findViewById<RecyclerView>(R.id.mRecyclerLeft).adapter = leftAdapter
        leftAdapter.setNewInstance(floorList)
        // On the left, the floor checkbox and a room's count view act as tick toggles for the
        // whole floor or room.
        leftAdapter.addChildClickViewIds(R.id.mFCheckBox, R.id.tvBleCount)
        leftAdapter.setOnItemChildClickListener(object : OnItemChildClickListener{
            @SuppressLint("NotifyDataSetChanged")
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                when(view.id) {
                    R.id.mFCheckBox->{
                        // The casts rely on the floor checkbox appearing only on FloorBean rows
                        // and the count view only on RoomBean rows.
                        val data = leftAdapter.data[position] as FloorBean
                        onCheck(data)
                        // Both panes are redrawn because a cascade changes flags shown in either
                        // list.
                        leftAdapter.notifyDataSetChanged()
                        rightAdapter.notifyDataSetChanged()
                    }
                    R.id.tvBleCount->{
                        val data = leftAdapter.data[position] as RoomBean
                        onCheck(data)
                        leftAdapter.notifyDataSetChanged()
                        rightAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
        leftAdapter.setOnItemClickListener(object : OnItemClickListener{
            @SuppressLint("NotifyDataSetChanged")
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Tapping a room opens it on the right; tapping anything else expands or collapses
                // it.
                val item = leftAdapter.data[position]
                if (item is RoomBean) {
                    mExpandRoom = item
                    leftAdapter.selectRoom = item
                    leftAdapter.notifyDataSetChanged()
                    rightList.clear()
                    // A room without children shows an empty right pane.
                    rightList.addAll(item.childNode ?: ArrayList())
                    rightAdapter.setNewInstance(rightList)
                } else {
                    leftAdapter.expandOrCollapse(position)
                }
            }
        })
        findViewById<RecyclerView>(R.id.mRecyclerRight).adapter = rightAdapter
        rightAdapter.setNewInstance(rightList)
        rightAdapter.addChildClickViewIds(R.id.ivLoopSwitch, R.id.btnDel, R.id.mTCheckBox, R.id.mLoopCheckBox, R.id.mGroupCheckbox)
        rightAdapter.setOnItemChildClickListener(object : OnItemChildClickListener{
            @SuppressLint("NotifyDataSetChanged")
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val item = rightAdapter.data[position]
                when(view.id) {
                    // LoopBean is an MGDeviceBean, so loop rows pass here too; offline items
                    // cannot be toggled.
                    R.id.mTCheckBox, R.id.mLoopCheckBox->{
                        if (item is MGDeviceBean) {
                            if (item.isOffline()) {
                                showToast("设备已离线")
                                return
                            }
                            onCheck(item)
                            leftAdapter.notifyDataSetChanged()
                            rightAdapter.notifyDataSetChanged()
                        }
                    }
                    R.id.mGroupCheckbox->{
                        // Group rows go straight to onCheck, which does its own offline check when
                        // ticking.
                        onCheck(item)
                        leftAdapter.notifyDataSetChanged()
                        rightAdapter.notifyDataSetChanged()

                    }
                    R.id.ivLoopSwitch->{
                        if (item is LoopBean) {
                            // A loop without its device counts as offline.
                            if (item.deviceBean == null) {
                                showToast("设备已离线")
                                return
                            }
                            AppCommUtil.vibrate()
                            // Vibrates, then sends a switch command for this loop through the
                            // mesh.
                            MeshUtil.getInstance().switchOnOff(item, 2.toByte())
                        }
                    }
                }
            }
        })
    }

    /**
     * Toggles one node and cascades the change. Floor and room taps clear everything below when
     * anything is ticked and tick everything otherwise; e.g. a room with one ticked loop of a
     * three-loop device is cleared on the first tap and filled on the second. LoopBean is tested
     * before MGDeviceBean because a loop also matches the device branch.
     */
    private fun onCheck(item: BaseNode) {
        if (item is FloorBean) {
            // Stays true only when no room on the floor has a ticked group, device or loop.
            var flag = true
            for (room in item.roomList) {
                    for (temp in room.childNode ?: ArrayList()) {
                        if (temp is GroupBean && temp.check) {
                            flag = false
                            // break only leaves this room's scan; later rooms are still scanned,
                            // but flag cannot turn true again.
                            break
                        } else if (temp is MGDeviceBean && temp.check) {
                            flag = false
                            break
                        }
                        else if (temp is MGDeviceBean && temp !is LoopBean && temp.loopList.size > 1) {
                            var check = false
                            temp.loopList.forEach { if (it.check) check = true }
                            if (check) {
                                flag = false
                                break
                            }
                        }
                    }
            }
            for (room in item.roomList) {
                roomCheck(room, flag)
            }
        } else if (item is RoomBean) {
            // A room with no children gets false and is cleared, which changes nothing.
            var flag = item.childNode != null
            if (item.childNode != null) for (temp in item.childNode!!) {
                if (temp is GroupBean && temp.check) {
                    flag = false
                    break
                } else if (temp is MGDeviceBean && temp.check) {
                    flag = false
                    break
                }
                else if (temp is MGDeviceBean && temp !is LoopBean && temp.loopList.size > 1) {
                    var check = false
                    temp.loopList.forEach { if (it.check) check = true }
                    if (check) {
                        flag = false
                        break
                    }
                }
            }
            roomCheck(item, flag)
        } else if (item is GroupBean) {
            val wasChecked = item.check
            // Ticking is refused when any member is offline; unticking always goes through.
            if (!wasChecked && item.deviceList.any { it.isOffline() }) {
                showToast("当前群组下有些设备已离线")
                return
            }
            changeCheck(item, !wasChecked)
            for (d in item.deviceList) {
                // When unticking, a member that also belongs to another ticked group stays ticked;
                // otherwise the member and its loops follow the group.
                if (wasChecked && d.groupList.any { it.id != item.id && it.check })
                else {
                    changeCheck(d, !wasChecked)
                    for (loop in d.loopList) {
                        changeCheck(loop, !wasChecked)
                    }
                }
            }
        } else if (item is LoopBean) {
            if (item.isOffline()) {
                showToast("设备已离线")
                return
            }
            val wasChecked = item.check
            changeCheck(item, !wasChecked)
            // Unticking a splittable loop drops only its groups; unticking any other loop also
            // clears its parent device and that device's groups.
            if (item.productAttr.canSplitLoop()) {
                if (!item.check) for (g in item.groupList) {
                    changeCheck(g, false)
                }
            } else if (!item.check) {
                item.parent?.apply {
                    changeCheck(this, false)
                    groupList?.forEach { g -> changeCheck(g, false) }
                }
            }
        } else if (item is MGDeviceBean) {
            if (item.isOffline()) {
                showToast("设备已离线")
                return
            }
            val wasChecked = item.check
            changeCheck(item, !wasChecked)
            // Loops follow the device; unticking the device also unticks every group it belongs
            // to.
            item.loopList.forEach {
                it.check = !wasChecked
                changeCheck(it, !wasChecked)
            }
            if (!item.check) item.groupList.forEach { g-> changeCheck(g, false) }
        }
    }

    /**
     * false clears every group, device and loop of the room; true ticks them but skips offline
     * members.
     */
    private fun roomCheck(room: RoomBean, flag: Boolean) {
        if (!flag) { //关闭
            room.childNode?.apply {
                forEach {
                    if (it is GroupBean) changeCheck(it, false)
                    else if (it is MGDeviceBean) {
                        changeCheck(it, false)
                        for (loop in it.loopList) changeCheck(loop, false)
                    }
                }
            }
        } else { //打开
            // Online members are ticked even when the group itself stays unticked because one
            // member is offline.
            for (group in room.groupList) {
                var flagGroup = true
                for (d in group.deviceList) {
                    if (d.isOffline()) {
                        flagGroup = false
                        continue
                    }
                    changeCheck(d, true)
                    for (loop in d.loopList) changeCheck(loop, true)
                }
                if (flagGroup) changeCheck(group, true)
            }
            for (d in room.deviceList) {
                // Loose devices without a deviceBean are treated as offline and left unticked.
                if (d.deviceBean != null) {
                    changeCheck(d, true)
                    for (loop in d.loopList) changeCheck(loop, true)
                }
            }
        }
    }

    /**
     * Sets the flag on groups and devices, loops included, and mirrors it into mSelMap, adding on
     * true and removing on false.
     */
    private fun changeCheck(note: BaseNode, check: Boolean) {
        if (note is GroupBean) {
            note.check = check
        } else if (note is MGDeviceBean) {
            note.check = check
        }
        if (check) mSelMap[getKey(note)] = note
        else mSelMap.remove(getKey(note))
    }

    /**
     * Rebuilds check flags on a newly loaded tree from mSelMap so selections survive refreshes and
     * intent preselection appears. With an empty map it returns early, leaving the flags the new
     * nodes came with.
     */
    private fun resetCheck() {
        if (mSelMap.isEmpty()) return
        for (node in floorList) {
            if (node is FloorBean) {
                for (room in node.roomList) {
                    if (room.childNode != null) {
                        for (temp in room.childNode!!) {
                            if (temp is GroupBean) temp.check = mSelMap.containsKey(getKey(temp))
                            else if (temp is LoopBean) temp.check = mSelMap.containsKey(getKey(temp))
                            else if (temp is MGDeviceBean && temp.productAttr.unitSize > 1) {
                                // Loops and device are matched on their own keys, so a device
                                // preselected only through its loops shows those loops ticked and
                                // itself unticked.
                                temp.loopList.forEach { it.check = mSelMap.containsKey(getKey(it)) }
                                temp.check = mSelMap.containsKey(getKey(temp))
                            } else if (temp is MGDeviceBean) temp.check =
                                mSelMap.containsKey(getKey(temp))
                        }
                    }
                }
            }
        }
    }

    override fun onConnectComplete() {
        super.onConnectComplete()
        // Reloads the list, not forced, once a connection completes.
        mPresenter.getAllDevice(false)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onOnoffStatus(
        srcType: Byte,
        addr: ByteArray?,
        unitIndex: Byte,
        onoff: Byte,
        groupList: List<Int>?
    ) {
        super.onOnoffStatus(srcType, addr, unitIndex, onoff, groupList)
        // Hands each on/off report to the presenter's refreshDevsStatus instead of redrawing here.
        mPresenter.refreshDevsStatus()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onRefreshStatusNotify() {
        super.onRefreshStatusNotify()
        // Redraws only the right pane.
        rightAdapter.notifyDataSetChanged()
    }

    override fun hideProgress() {
        super.hideProgress()
        // Also stops the pull-to-refresh spinner.
        findViewById<SwipeRefreshLayout>(R.id.mSwipe).isRefreshing = false
    }

    /**
     * Called by the presenter with a new tree. Flags are restored from mSelMap before display;
     * then the previously open room is found again by id, or else the first room of the first
     * non-empty floor is opened, and its floor expanded. If no room matches the old id,
     * mExpandRoom keeps the old node and no floor is expanded.
     */
    override fun setList(list: List<FloorBean>) {
        floorList.clear()
        floorList.addAll(list)
        resetCheck()
        if (mExpandRoom != null) {
            var expandFloor: FloorBean? = null
            for (floor in list) {
                val find = floor.roomList.find { mExpandRoom!!.id == it.id }
                if (find != null) {
                    expandFloor = floor
                    mExpandRoom = find
                    break
                }
            }
            expandFloor?.isExpanded = true
        } else {
            for (floor in list) {
                if (floor.roomList.isNotEmpty()) {
                    mExpandRoom = floor.roomList[0]
                    floor.isExpanded = true
                    break
                }
            }
        }
        rightList.clear()
        rightList.addAll(mExpandRoom?.childNode ?: ArrayList())
        rightAdapter.setNewInstance(rightList)
        leftAdapter.selectRoom = mExpandRoom
        leftAdapter.setNewInstance(floorList)
    }


    /**
     * Falls back to DeviceType.unable when no type came in the intent.
     */
    override fun getDeviceType(): DeviceType = deviceType ?: DeviceType.unable

    /**
     * Nodes that are not IControl all share one fallback key, so they replace each other in
     * mSelMap.
     */
    private fun getKey(item: BaseNode): String {
        if (item is IControl) return item.getKey()
        return ""
    }
}
