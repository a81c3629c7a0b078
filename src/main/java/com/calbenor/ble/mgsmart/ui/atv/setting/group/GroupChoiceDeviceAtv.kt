/*
 * Shows a screen where the user picks devices for a group: the left list holds floors that expand
 * into rooms, and picking a room fills the right list with that room's devices. Checkboxes on the
 * right edit both each device's check flag and selectDevList, which must stay in step; only online
 * devices from one room can be chosen. The presenter loads all devices, and the group detail when
 * a groupId is passed, and hands them back through setData. The getter overrides expose type,
 * name, selection, room and group ids to the presenter, and onSaveSuccess closes the screen.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.group

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mghome.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.mvp.iv.atv.IGroupChoiceDevice
import com.calbenor.ble.mgsmart.mvp.presenter.atv.GroupChoiceDevPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.GroupChoiceDevLeftAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.GroupChoiceDevRightAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import kotlinx.android.synthetic.main.atv_group_choice_dev.*

class GroupChoiceDeviceAtv : BaseBleActivity<IGroupChoiceDevice, GroupChoiceDevPresenter>(),
    IGroupChoiceDevice {
    private val leftAdapter = GroupChoiceDevLeftAdapter()
    // Holds the same nodes the left adapter shows; checkSameRoom casts each one to FloorBean.
    private val floorList = mutableListOf<BaseNode>()
    private val rightAdapter = GroupChoiceDevRightAdapter()
    // Mirrors the devices whose check flag is set and is what getSelectList returns.
    private val selectDevList = mutableListOf<MGDeviceBean>()
    private var emptyView: EmptyView? = null
    // Stays null unless the intent carries a groupId; only then is the existing group's detail
    // requested.
    private var groupId: Long? = null
    private var deviceGroupId = 0
    private lateinit var type: DeviceType
    private lateinit var name: String
    override fun initPresenter(): GroupChoiceDevPresenter {
        return GroupChoiceDevPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle.text = "选择设备"
        tvMenu.text = "保存"
        ClickUtils.applyGlobalDebouncing(arrayOf<View>(tvBack, tvMenu)) { view: View? ->
            when (view!!.id) {
                R.id.tvBack -> {
                    finish()
                }
                R.id.tvMenu -> {
                    // Saving with nothing selected only shows an error and opens no dialog.
                    if (getSelectList().isEmpty()) {
                        showWrong("请先选择设备")
                        return@applyGlobalDebouncing
                    }
                    HintDialog(this@GroupChoiceDeviceAtv)
                        .setIconState(HintDialog.State.Wrong)
                        .setMessage("是否保存群组")
                        .setLeftBtnText("取消")
                        .setRightBtnText("保存")
                        .setSureCallback(HintSureCallback(this))
                        .show()
                }
            }
        }
        // Requires the caller to pass a DeviceType under "type"; a missing name becomes an empty
        // string.
        type = intent.getSerializableExtra("type") as DeviceType
        name = intent.getStringExtra("name") ?: ""
        if (intent.hasExtra("groupId")) {
            groupId = intent.getLongExtra("groupId", -1)
            groupId?.let { mPresenter.getDetail(it) }
        }
        deviceGroupId = intent.getIntExtra("deviceGroupId", 0)
        val mSwipe = findViewById<SwipeRefreshLayout>(R.id.mSwipe)
        // Pulling to refresh only stops the spinner and reloads nothing.
        mSwipe.setOnRefreshListener { mSwipe.isRefreshing = false }
        val mLeftLayout = findViewById<RecyclerView>(R.id.mRecyclerRoom)
        mLeftLayout.adapter = leftAdapter
        leftAdapter.setNewInstance(floorList)
        leftAdapter.addChildClickViewIds(R.id.llMenu)
        leftAdapter.setOnItemClickListener { adapter, view, position ->
            when (val item = leftAdapter.data[position]) {
                is RoomBean -> {
                    leftAdapter.selectRoom = item
                    // The right list is given the room's own deviceList, so checkbox changes edit
                    // the same objects that checkSameRoom walks; a room with no list shows an
                    // empty list.
                    rightAdapter.setNewInstance(item.deviceList ?: arrayListOf())
                    leftAdapter.notifyDataSetChanged()
                }
                is FloorBean -> {
                    leftAdapter.expandOrCollapse(position)
                }
            }
        }
        val mRightLayout = findViewById<RecyclerView>(R.id.mRecyclerRight)
        mRightLayout.adapter = rightAdapter
        emptyView = EmptyView(this).setHint("暂无设备")
        emptyView?.let { rightAdapter.setEmptyView(it) }
        rightAdapter.addChildClickViewIds(R.id.mTCheckBox)
        rightAdapter.setOnItemChildClickListener { adapter, view, position ->
            val device = rightAdapter.data[position]
            when (view.id) {
                R.id.mTCheckBox -> {
                    // The flag is flipped before checkSameRoom so the check sees the new state.
                    // For example, with two devices checked in room A, checking one in room B
                    // makes two rooms, so the flag is set back and an error is shown.
                    device.check = !device.check
                    val oneRoom = checkSameRoom()
                    if (oneRoom) {
                        if (device.check) {
                            // Only checking is blocked for offline devices; an offline device that
                            // is already checked can still be unchecked.
                            if (device.isOffline()) {
                                showToast("设备已离线")
                                device.check = false
                                return@setOnItemChildClickListener
                            }
                            selectDevList.add(device)
                        } else {
                            selectDevList.remove(device)
                        }
                    } else {
                        device.check = false
                        showErr("不能跨房间选择设备")
                    }
                    rightAdapter.notifyItemChanged(position)
                    // The left list is redrawn as well, so it shows the new selection state.
                    leftAdapter.notifyDataSetChanged()
                }
            }
        }
        mPresenter.getAllDevice()
    }

    // True when all checked devices belong to at most one room
    private fun checkSameRoom(): Boolean {
        // Keyed by room id, so many checked devices in one room count once; with nothing checked
        // the map is empty and the result is true.
        val selectRoomMap = mutableMapOf<Long, RoomBean>()
        floorList.forEach { floor ->
            (floor as FloorBean).roomList.forEach { room ->
                room.deviceList.forEach { device ->
                    if (device.check) {
                        selectRoomMap[room.id] = room
                    }
                }
            }
        }
        return selectRoomMap.size < 2
    }

    // Replaces the floors and the selection with what the presenter loaded, and marks roomBean as
    // the chosen room. When roomBean is given, the floor whose roomList contains it is expanded
    // before the left adapter gets the list, so that room is visible.
    override fun setData(list: List<FloorBean>, selectList: List<MGDeviceBean>, roomBean: RoomBean?) {
        floorList.clear()
        floorList.addAll(list)
        leftAdapter.selectRoom = roomBean
        selectDevList.clear()
        selectDevList.addAll(selectList)
        roomBean?.let { roomBean ->
            list.find {
                it.roomList.contains(roomBean)
            }?.let {
                it.isExpanded = true
            }
        }
        leftAdapter.setNewInstance(floorList)
        roomBean?.let {
            // The right pane is only replaced when a room comes back. Otherwise it keeps its
            // current list. The room's list it already shows (refilled by parseList) is redrawn, as
            // setNewInstance ignores the same list.
            if (rightAdapter.data === it.deviceList) rightAdapter.notifyDataSetChanged()
            else rightAdapter.setNewInstance(it.deviceList)
        }
    }

    override fun getDeviceType() = type

    override fun getGroupName() = name

    override fun getSelectList() = selectDevList

    // Gives -1 when no room has been chosen.
    override fun getRoomId() = leftAdapter.selectRoom?.id ?: -1L

    override fun onSaveSuccess() {
        showToast("保存成功！")
        finish()
    }

    override fun setLayoutId() = R.layout.atv_group_choice_dev


    override fun getGroupId() = groupId

    override fun getDeviceGroupId() = deviceGroupId

    override fun onOnoffStatus(
        srcType: Byte,
        addr: ByteArray?,
        unitIndex: Byte,
        onoff: Byte,
        groupList: List<Int>?
    ) {
        super.onOnoffStatus(srcType, addr, unitIndex, onoff, groupList)
        // Status reports whose address maps to no known device are ignored.
        addr?.let { MeshUtil.getInstance().getDeviceBean(srcType, it) }?.let { deviceBean ->
            runOnUiThread {
                rightAdapter.data.forEachIndexed { index, node ->
                    with(node) {
                        // Each row whose address equals the reporting device's btAddrStr is
                        // redrawn; other rows are left alone.
                        if (address == deviceBean.btAddrStr) {
                            rightAdapter.notifyItemChanged(index)
                        }
                    }
                }

            }
        }
    }
}
