/*
 * Lets the user pick groups, whole devices and single loops room by room, then hands the picks
 * back to whoever opened it. Earlier picks arrive as rooms in the selectList extra and are
 * flattened into mSelMap, a keyed selection that survives every reload of the device tree. Floors
 * and rooms are shown as a tree on the left, and the chosen room's groups, devices and loops are
 * shown on the right. Every checkbox tap goes through onCheck, which writes flags and map entries
 * via changeCheck; resetCheck reapplies the map after each setList. Saving rebuilds rooms from the
 * check flags and posts them on RxBus under select_dev_list before finishing.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.lightdesign

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.mvp.iv.fgm.IChoiceDevice
import com.calbenor.ble.mgsmart.mvp.presenter.atv.ChoiceDevPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.DesignPickDevRAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.DevLeftCheckAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * Acts both as the BLE activity and as the IChoiceDevice view that ChoiceDevPresenter reports to.
 */
class DesignPickDevAtv : BaseBleActivity<IChoiceDevice, ChoiceDevPresenter>(), IChoiceDevice {

    private var deviceType: DeviceType? = null
    /**
     * The non-null assertion means any call throws unless the launching intent supplied a
     * deviceType extra.
     */
    override fun getDeviceType(): DeviceType = deviceType!!
    private var emptyView: EmptyView? = null
    /**
     * Room whose child nodes fill the right pane; setList looks it up again by id after a reload
     * so the same room stays open.
     */
    private var mExpandRoom: RoomBean? = null

    override fun initPresenter(): ChoiceDevPresenter {
        return ChoiceDevPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_choice_device
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        val tvTitle = findViewById<GradientTextView>(R.id.tvTitle)
        tvTitle.text = "选择设备"
        val tvMenu = findViewById<TextView>(R.id.tvMenu)
        tvMenu.text = "保存"
        // Both extras are optional; without selectList the picker starts with an empty selection.
        if (intent.hasExtra("deviceType")) {
            deviceType = intent.getSerializableExtra("deviceType") as DeviceType?
        }
        if (intent.hasExtra("selectList")) {
            val selectList = intent.getSerializableExtra("selectList") as ArrayList<RoomBean>
            // Seeds mSelMap from the incoming rooms. Inside groups, loops and single-unit devices
            // are keyed directly, while a device with several units is keyed only through its
            // loops. For devices placed straight in a room, a multi-unit device is keyed itself
            // and through every loop. Example: a two-unit device directly in a room gives three
            // entries, and the same device inside a group gives two.
            for (roomBean in selectList) {
                for (groupBean in roomBean.groupList) {
                    mSelMap[getKey(groupBean)] = groupBean
                    for (device in groupBean.deviceList) {
                        if (device is LoopBean || device.productAttr.unitSize <= 1) {
                            mSelMap[getKey(device)] = device
                            continue
                        }
                        for (loopBean in device.loopList) {
                            mSelMap[getKey(loopBean)] = loopBean
                        }
                    }
                }
                for (mgDeviceBean in roomBean.deviceList) {
                    when {
                        mgDeviceBean is LoopBean -> {
                            mSelMap[getKey(mgDeviceBean)] = mgDeviceBean
                        }
                        mgDeviceBean.productAttr.unitSize > 1 -> {
                            mSelMap[getKey(mgDeviceBean)] = mgDeviceBean
                            for (loopBean in mgDeviceBean.loopList) {
                                mSelMap[getKey(loopBean)] = loopBean
                            }
                        }
                        else -> {
                            mSelMap[getKey(mgDeviceBean)] = mgDeviceBean
                        }
                    }
                }
            }
        }
        // Back and Save are guarded against rapid repeat taps by global debouncing.
        ClickUtils.applyGlobalDebouncing(arrayOf<View>(findViewById<ImageView>(R.id.tvBack), findViewById<TextView>(R.id.tvMenu)),
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    when (v.id) {
                        R.id.tvBack -> {
                            finish()
                        }
                        R.id.tvMenu -> {
                            // The map, not the check flags, decides whether anything counts as
                            // picked.
                            if (mSelMap.size < 1) {
                                ToastUtils.showShort("请选择设备")
                                return
                            }
                            val result = ArrayList<RoomBean>()
                            // The result is rebuilt from the check flags on the live tree, not
                            // from mSelMap.
                            for (node in floorList) {
                                if (node is FloorBean) {
                                    for (item in node.roomList) {
                                        val listGroup = ArrayList<GroupBean>()
                                        val listDev = ArrayList<MGDeviceBean>()
                                        for (group in item.groupList) {
                                            // A checked group is returned whole; its members are
                                            // looked at one by one only when the group itself is
                                            // unchecked.
                                            if (group.check) {
                                                listGroup.add(group)
                                            } else {
                                                for (device in group.deviceList) {
                                                    // Three cases per device: a unit-mode device with
                                                    // exactly one loop is returned as that loop; a
                                                    // device with fewer than two loops is returned as
                                                    // itself; with several loops, a merge-loop device
                                                    // whose loops are all checked is returned as itself,
                                                    // otherwise only its checked loops are. Example:
                                                    // three loops with loops 1 and 2 checked gives two
                                                    // LoopBeans; all three checked on a merge-loop
                                                    // device gives the device.
                                                    if (device.isUnitMode() && device.loopList.size == 1) {
                                                        if (device.loopList[0].check) {
                                                            listDev.add(device.loopList[0])
                                                        }
                                                    } else if (device.loopList.size < 2) {
                                                        if (device.check) {
                                                            device.childNote = ArrayList()
                                                            listDev.add(device)
                                                        }
                                                    } else {
                                                        val checkedLoops = device.loopList.filter { it.check }
                                                        if (device.isMergeLoop && checkedLoops.size == device.loopList.size) {
                                                            device.childNote = ArrayList()
                                                            listDev.add(device)
                                                        } else {
                                                            listDev.addAll(checkedLoops)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Devices placed straight in the room go through the same
                                        // three cases as group members.
                                        for (device in item.deviceList) {
                                            if (device.isUnitMode() && device.loopList.size == 1) {
                                                if (device.loopList[0].check) {
                                                    listDev.add(device.loopList[0])
                                                }
                                            } else if (device.loopList.size < 2) {
                                                if (device.check) {
                                                    device.childNote = ArrayList()
                                                    listDev.add(device)
                                                }
                                            } else {
                                                val checkedLoops = device.loopList.filter { it.check }
                                                if (device.isMergeLoop && checkedLoops.size == device.loopList.size) {
                                                    device.childNote = ArrayList()
                                                    listDev.add(device)
                                                } else {
                                                    listDev.addAll(checkedLoops)
                                                }
                                            }
                                        }
                                        // Rooms with nothing picked are left out of the result.
                                        if (listGroup.isEmpty() && listDev.isEmpty()) {
                                            continue
                                        }
                                        // The room objects from floorList are reused and
                                        // overwritten in place, so the tree's own data is changed
                                        // just before the activity closes.
                                        item.childNoteList = null
                                        item.groupList = listGroup
                                        val roomDevices = mutableListOf<MGDeviceBean>()
                                        val selDevList = ArrayList<MGDeviceBean>()
                                        for (group in listGroup) {
                                            selDevList.addAll(group.deviceList)
                                        }
                                        // Dedupe pass. Anything whose key is already taken is
                                        // skipped. A loop whose product cannot split loops is also
                                        // dropped when a device with the same address sits in a
                                        // chosen group; a splittable loop is kept even then.
                                        // Example: group G is chosen and a checked loop belongs to
                                        // a non-splittable device in G, so only G carries it.
                                        for (bean in listDev) {
                                            if (roomDevices.any { getKey(bean) == getKey(it) }) {
                                                continue
                                            }
                                            if (bean is LoopBean) {
                                                var check = false
                                                for (mgDeviceBean in selDevList) {
                                                    if (!bean.productAttr.canSplitLoop() && bean.address == mgDeviceBean.address) {
                                                        check = true
                                                        break
                                                    }
                                                }
                                                if (!check) {
                                                    roomDevices.add(bean)
                                                }
                                            } else if (selDevList.none { getKey(bean) == getKey(it) }) {
                                                roomDevices.add(bean)
                                            }
                                        }
                                        item.deviceList = roomDevices
                                        result.add(item)
                                    }
                                }
                            }
                            // The rooms go out as a bus event; the receiver is whatever subscribes
                            // to select_dev_list.
                            RxBus.get().post(BusBean(R.id.select_dev_list).setObj(result))
                            finish()
                        }
                    }
                }
            })

        // Initial load. Pull-to-refresh repeats it with true after resetting the empty view's
        // hint.
        mPresenter.getAllDevice(false)
        findViewById<SwipeRefreshLayout>(R.id.mSwipe).apply {
            setOnRefreshListener {
                emptyView?.setHint("正在获取设备列表...")
                mPresenter.getAllDevice(true)
            }
        }
        initRecyclerView()
    }

    private var leftAdapter = DevLeftCheckAdapter()
    private var rightAdapter = DesignPickDevRAdapter()
    /**
     * Backs the left adapter directly: setList clears and refills this same list, and Save walks
     * it.
     */
    private val floorList = mutableListOf<BaseNode>()
    /**
     * Backs the right adapter and is refilled whenever another room is shown.
     */
    private val rightList = mutableListOf<BaseNode>()

    private fun initRecyclerView() {
        // The empty view is attached to the right pane only.
        emptyView = EmptyView(this).setHint("正在获取设备列表...")
        rightAdapter.setEmptyView(emptyView!!)
        findViewById<RecyclerView>(R.id.mRecyclerLeft).apply {
            adapter = leftAdapter
            leftAdapter.setNewInstance(floorList)
            leftAdapter.addChildClickViewIds(R.id.mFCheckBox, R.id.tvBleCount)
            // The floor checkbox and the room count each toggle a whole subtree. The casts assume
            // mFCheckBox appears only on floor rows and tvBleCount only on room rows. Both panes
            // are redrawn because a toggle changes flags that either pane may show.
            leftAdapter.setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.mFCheckBox -> {
                        val bean = leftAdapter.data[position] as FloorBean
                        onCheck(bean)
                        leftAdapter.notifyDataSetChanged()
                        rightAdapter.notifyDataSetChanged()
                    }
                    R.id.tvBleCount -> {
                        val bean = leftAdapter.data[position] as RoomBean
                        onCheck(bean)
                        leftAdapter.notifyDataSetChanged()
                        rightAdapter.notifyDataSetChanged()
                    }
                }
            }
            // Tapping a room makes it the shown room and swaps the right pane to its child nodes;
            // tapping a floor expands or collapses it.
            leftAdapter.setOnItemClickListener { _, _, position ->
                when (val node = leftAdapter.data[position]) {
                    is RoomBean -> {
                        mExpandRoom = node
                        leftAdapter.selectRoom = node
                        leftAdapter.notifyDataSetChanged()
                        rightList.clear()
                        rightList.addAll(node.childNode ?: mutableListOf())
                        rightAdapter.setNewInstance(rightList)
                    }
                    else -> {
                        leftAdapter.expandOrCollapse(position)
                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.mRecyclerRight).apply {
            adapter = rightAdapter
            rightAdapter.setNewInstance(rightList)
            rightAdapter.addChildClickViewIds(
                R.id.ivLoopSwitch,
                R.id.btnDel,
                R.id.mTCheckBox,
                R.id.mLoopCheckBox,
                R.id.mGroupCheckbox
            )
            rightAdapter.setOnItemChildClickListener { _, view, position ->
                val node = rightAdapter.data[position]
                when (view.id) {
                    // The group checkbox goes straight to onCheck, which itself refuses to select
                    // a group that has offline members.
                    R.id.mGroupCheckbox -> {
                        onCheck(node)
                        leftAdapter.notifyDataSetChanged()
                        rightAdapter.notifyDataSetChanged()
                    }
                    // Loop and device checkboxes act only on device nodes, and offline ones are
                    // refused before onCheck.
                    R.id.mLoopCheckBox, R.id.mTCheckBox -> {
                        if (node !is MGDeviceBean) {
                            return@setOnItemChildClickListener
                        }
                        if (node.isOffline) {
                            showToast("设备已离线")
                            return@setOnItemChildClickListener
                        }
                        onCheck(node)
                        leftAdapter.notifyDataSetChanged()
                        rightAdapter.notifyDataSetChanged()
                    }
                    R.id.ivLoopSwitch -> {
                        // The switch acts only on a loop whose deviceBean is present. Rows are
                        // redrawn later by onOnoffStatus when a matching status report arrives,
                        // not here.
                        if (node is LoopBean) {
                            if (node.deviceBean == null){
                                showToast("设备已离线")
                                return@setOnItemChildClickListener
                            }
                            AppCommUtil.vibrate()
                            MeshUtil.getInstance().switchOnOff(node, 2)
                        }
                    }
                }
            }
        }
    }

    /**
     * Toggles the tapped node and spreads the change: floors and rooms switch between select-all
     * and clear-all, groups carry their members, and loops and devices pull down their parent or
     * groups. Branch order matters because LoopBean is also an MGDeviceBean; moving the
     * MGDeviceBean branch above it would swallow loops.
     */
    private fun onCheck(item: BaseNode) {
        // true only when nothing under the floor/room is selected yet; then everything gets selected
        var allCheck = false
        when {
            item is FloorBean -> {
                allCheck = true
                // The break leaves only the current room's scan; later rooms are still walked but
                // cannot set allCheck back to true.
                for (roomBean in item.roomList) {
                    for (node in roomBean.childNode ?: mutableListOf()) {
                        if (node is GroupBean && node.check) {
                            allCheck = false
                            break
                        }
                        if (node is MGDeviceBean && node.check) {
                            allCheck = false
                            break
                        }
                        if (node is MGDeviceBean && node !is LoopBean && node.loopList.size > 1 && node.loopList.any { it.check }) {
                            allCheck = false
                            break
                        }
                    }
                }
                for (roomBean in item.roomList) {
                    roomCheck(roomBean, allCheck)
                }
            }
            item is RoomBean -> {
                // A room with no child nodes keeps allCheck false, so roomCheck clears it and
                // finds nothing to clear.
                if (item.childNode != null){
                    allCheck = true
                    for (node in item.childNode!!) {
                        if (node is GroupBean && node.check) {
                            allCheck = false
                            break
                        }
                        if (node is MGDeviceBean && node.check) {
                            allCheck = false
                            break
                        }
                        if (node is MGDeviceBean && node !is LoopBean && node.loopList.size > 1 && node.loopList.any { it.check }) {
                            allCheck = false
                            break
                        }
                    }
                }
                roomCheck(item, allCheck)
            }
            item is GroupBean -> {
                // check holds the state before the tap. Selecting a group that has any offline
                // member is refused; deselecting goes ahead regardless.
                val check = item.check
                if (!check && item.deviceList.any { it.isOffline }) {
                    showToast("当前群组下有些设备已离线")
                    return
                }
                changeCheck(item, !check)
                for (mgDeviceBean in item.deviceList) {
                    // On deselect, a member that is also in another checked group keeps its
                    // selection. Example: a device in groups A and B with both checked; unchecking
                    // A leaves the device and its loops checked.
                    if (check && mgDeviceBean.groupList.any { it.id != item.id && it.check }) {
                        continue
                    }
                    changeCheck(mgDeviceBean, !check)
                    for (loopBean in mgDeviceBean.loopList) {
                        changeCheck(loopBean, !check)
                    }
                }
            }
            item is LoopBean -> {
                if (item.isOffline) {
                    showToast("设备已离线")
                    return
                }
                changeCheck(item, !item.check)
                // A splittable loop, once unchecked, only unchecks its own groups; the parent
                // device is left alone.
                if (item.productAttr.canSplitLoop()) {
                    if (!item.check) {
                        for (bean in item.groupList) {
                            changeCheck(bean, false)
                        }
                    }
                } else {
                    // For a non-splittable loop, unchecking also unchecks the parent device and
                    // the parent's groups.
                    if (!item.check) {
                        item.parent?.let {
                            changeCheck(it, false)
                            val groups = it.groupList
                            if (groups != null) {
                                for (group in groups) {
                                    changeCheck(group, false)
                                }
                            }
                        }
                    } else {
                        item.parent?.let {
                            // Example: the parent has loops 1 to 3 with 1 and 2 already checked;
                            // checking loop 3 finds no unchecked loop, so the parent is checked
                            // too.
                            val next = it.loopList.firstOrNull { loop -> !loop.check }
                            changeCheck(it, next == null || allCheck)
                        }
                    }
                }
            }
            item is MGDeviceBean -> {
                if (item.isOffline) {
                    showToast("设备已离线")
                    return
                }
                // The loops follow the device's new state, and unchecking also unchecks every
                // group that lists the device.
                val beforeCheck = item.check
                changeCheck(item, !item.check)
                for (loopDev in item.loopList) {
                    loopDev.check = !beforeCheck
                    changeCheck(loopDev, !beforeCheck)
                }
                if (!item.check) {
                    for (node in item.groupList) {
                        changeCheck(node, false)
                    }
                }
            }
        }
    }

    /**
     * Applies select-all or clear-all to one room. Clearing walks the room's child nodes;
     * selecting walks groupList and deviceList instead.
     */
    private fun roomCheck(roomBean: RoomBean, isCheck: Boolean) {
        if (!isCheck) {
            for (node in roomBean.childNode ?: mutableListOf()) {
                if (node is GroupBean) {
                    changeCheck(node, false)
                } else if (node is MGDeviceBean) {
                    changeCheck(node, false)
                    for (loop in node.loopList) {
                        changeCheck(loop, false)
                    }
                }
            }
        } else {
            for (group in roomBean.groupList) {
                var selGroup = true
                // Offline members are skipped and keep the group itself unchecked, while its
                // online members are still selected. Example: a group of three with one offline
                // ends with two devices checked and the group unchecked.
                for (device in group.deviceList) {
                    if (device.isOffline) {
                        selGroup = false
                        continue
                    }
                    changeCheck(device, true)
                    for (loop in device.loopList) {
                        changeCheck(loop, true)
                    }
                }
                if (selGroup) {
                    changeCheck(group, true)
                }
            }
            for (device in roomBean.deviceList) {
                // Room devices are selected only when their deviceBean is present.
                if (device.deviceBean != null) {
                    changeCheck(device, true)
                    for (loop in device.loopList) {
                        changeCheck(loop, true)
                    }
                }
            }
        }
    }

    /**
     * Writes a node's check flag and its mSelMap entry together. Loops are covered by the
     * MGDeviceBean branch. Other node types change only the map.
     */
    private fun changeCheck(note: BaseNode, isCheck: Boolean) {
        when (note) {
            is GroupBean -> {
                note.check = isCheck
            }
            is MGDeviceBean -> {
                note.check = isCheck
            }
        }
        if (isCheck) {
            mSelMap[getKey(note)] = note
        } else {
            mSelMap.remove(getKey(note))
        }
    }

    /**
     * Selection keyed by getKey. It is the reference across reloads, because resetCheck rebuilds
     * the tree's flags from it after every setList.
     */
    private val mSelMap = ConcurrentHashMap<String, BaseNode>()

    private fun resetCheck() {
        // With an empty map, nodes keep whatever check flags they arrived with.
        if (mSelMap.isEmpty()) {
            return
        }
        for (node in floorList) {
            if (node is FloorBean) {
                for (item in node.roomList) {
                    for (child in item.childNode ?: mutableListOf()) {
                        if (child is GroupBean) {
                            child.check = mSelMap.containsKey(getKey(child))
                        } else if (child is LoopBean) {
                            child.check = mSelMap.containsKey(getKey(child))
                        } else if (child is MGDeviceBean && child.productAttr.unitSize > 1) {
                            var checkAll = true
                            for (loop in child.loopList) {
                                loop.check = mSelMap.containsKey(getKey(loop))
                                if (!loop.check) {
                                    checkAll = false
                                }
                            }
                            child.check = checkAll
                            mSelMap[getKey(child)]?.let {
                                if (it is MGDeviceBean) {
                                    child.isMergeLoop = it.isMergeLoop
                                }
                            }
                        } else if (child is MGDeviceBean) {
                            child.check = mSelMap.containsKey(getKey(child))
                        }
                    }
                }
            }
        }
    }

    override fun onOnoffStatus(
        srcType: Byte,
        addr: ByteArray?,
        unitIndex: Byte,
        onoff: Byte,
        groupList: List<Int>?
    ) {
        // Finds the reporting device through MeshUtil, then redraws matching right-pane rows on
        // the UI thread. Every device row with that address is redrawn, but only the loop row
        // whose loopIndex equals unitIndex; both are compared as Int.
        super.onOnoffStatus(srcType, addr, unitIndex, onoff, groupList)
        val meshUtil = MeshUtil.getInstance()
        if (addr != null) {
            val deviceBean = meshUtil.getDeviceBean(srcType, addr)
            if (deviceBean != null) {
                runOnUiThread {
                    for ((index, node) in rightAdapter.data.withIndex()) {
                        if (node is MGDeviceBean && node.address == deviceBean.btAddrStr) {
                            rightAdapter.notifyItemChanged(index)
                        } else if (node is LoopBean && node.address == deviceBean.btAddrStr && node.loopIndex.toInt() == unitIndex.toInt()) {
                            rightAdapter.notifyItemChanged(index)
                        }
                    }
                }
            }
        }
    }

    override fun hideProgress() {
        super.hideProgress()
        // Also stops the pull-to-refresh spinner once loading ends.
        findViewById<SwipeRefreshLayout>(R.id.mSwipe).isRefreshing = false
    }

    /**
     * Replaces the tree, reapplies mSelMap and then picks the room to show. If mExpandRoom is set,
     * the room with the same id is used and its floor expanded; if none matches, no floor is
     * expanded. Otherwise the first room of the first floor that has rooms is used, and that floor
     * is expanded. mExpandRoom then moves to the object from the new list, so the right pane shows
     * that object's children.
     */
    override fun setList(list: List<FloorBean>) {
        floorList.clear()
        // the left tree stops at rooms: their child nodes fill the right pane
        list.forEach { floor -> floor.roomList.forEach { it.isExpanded = false } }
        floorList.addAll(list)
        resetCheck()
        var expandRoom: RoomBean? = null
        if (mExpandRoom != null) {
            var firstExpand: FloorBean? = null
            for (floor in list) {
                for (item in floor.roomList) {
                    if (item.id == mExpandRoom?.id) {
                        firstExpand = floor
                        expandRoom = item
                        break
                    }
                }
                if (firstExpand != null) {
                    break
                }
            }
            firstExpand?.isExpanded = true
        } else {
            for (floor in list) {
                if (floor.roomList.isNotEmpty()) {
                    expandRoom = floor.roomList[0]
                    floor.isExpanded = true
                    break
                }
            }
        }
        // keep the previous room when it no longer appears in the list
        if (expandRoom != null) {
            mExpandRoom = expandRoom
        }
        rightList.clear()
        rightList.addAll(mExpandRoom?.childNode ?: mutableListOf())
        rightAdapter.setNewInstance(rightList)
        leftAdapter.selectRoom = mExpandRoom
        leftAdapter.setNewInstance(floorList)
    }

    /**
     * Groups are keyed by id and devices by address plus loopIndex2Service. Because LoopBean is an
     * MGDeviceBean, loops use the device format and differ from their device only by
     * loopIndex2Service. Floors and rooms get no key of their own.
     */
    private fun getKey(item: BaseNode?): String {
        return when (item) {
            is GroupBean -> {
                "G_${item.id}"
            }
            is MGDeviceBean -> {
                "D_${item.address}_${item.loopIndex2Service}"
            }
            else -> ""
        }
    }
}
