/*
 * Shows a two-pane device manager, with floors that expand into rooms on the left and the selected
 * room's devices and loop nodes on the right, both filled by the presenter through setList.
 * refreshList asks the presenter to reload. It runs on resume, when the fragment is shown again,
 * on pull-to-refresh and on the refresh_my_device_list bus event. Edit state 1 on rightAdapter
 * enables renaming, drag sorting and the bottom move bar. Checked devices are collected by
 * getCheckList and passed to the hosting DeviceMangerAtv. Before a drag can proceed, every
 * expanded device must be collapsed.
 */
package com.calbenor.ble.mgsmart.ui.fgm.setting

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseFragment
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.mvp.iv.fgm.IDMMyDevice
import com.calbenor.ble.mgsmart.mvp.presenter.fgm.DMMyDevicePresenter
import com.calbenor.ble.mgsmart.ui.adapter.fgm.DevLeftAdapter
import com.calbenor.ble.mgsmart.ui.adapter.fgm.MyDevRightAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.device.DeviceMangerAtv
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.MGRefreshLayout
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.ui.pop.PopDevListInfo
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.view.HideAnimationUtils
import com.calbenor.ble.mgsmart.utils.view.ItemDragTouchCallback

@Deprecated("旧版")
class DMMyDeviceFgm : BaseFragment<IDMMyDevice, DMMyDevicePresenter>(), IDMMyDevice {
    /**
     * Created the first time a rename is needed and then reused for both device and loop renames,
     * so every use is preceded by an isInitialized check.
     */
    lateinit var inputNameDialog: InputNameDialog

    override fun initPresenter(): DMMyDevicePresenter {
        return DMMyDevicePresenter()
    }

    /**
     * 是否在拖动
     */
    var isDrag = false
    /**
     * Built on the first long press and reused after that.
     */
    private var mDevInfoPop: PopDevListInfo? = null


    /**
     * Holds the FloorBean nodes shown on the left; getCheckList also walks this list, so check
     * marks are counted across every room, not only the one on the right.
     */
    private val floorList = ArrayList<BaseNode>()
    /**
     * The same list instance is handed to rightAdapter.setNewInstance, so clearing and refilling
     * it changes what the right pane shows once the adapter is reset.
     */
    val devList = ArrayList<BaseNode>()
    private val leftAdapter = DevLeftAdapter()
    val rightAdapter = MyDevRightAdapter()

    /**
     * A sort failure reported by the presenter leaves both lists as they are.
     */
    override fun sortError() {

    }

    /**
     * Every lookup here goes through requireView(), so this must run only after the view has been
     * created.
     */
    override fun initLayoutAfter(savedInstanceState: Bundle?) {

        requireView().findViewById<MGRefreshLayout>(R.id.mSwipe).setOnRefreshListener(
            SwipeRefreshLayout.OnRefreshListener {
                refreshList()
            })

        requireView().findViewById<GradientTextView>(R.id.tvMove).setText("移动到其它房间")

        initRecyclerView()

        // The debouncing wrapper drops rapid repeat taps, and the id check limits the action to
        // rlBtn.
        ClickUtils.applyGlobalDebouncing(
            requireView().findViewById<RelativeLayout>(R.id.rlBtn)
        ) { view ->
            if (view.id == R.id.rlBtn) {
                val list = getCheckList()
                // With nothing checked, the user gets a toast and nothing is moved.
                if (list.isEmpty()) {
                    showToast("请选择需要移动的设备")
                    return@applyGlobalDebouncing
                }
                // One offline device blocks the whole move; for example, if three devices are
                // checked and one is offline, the warning appears and none of them are moved.
                val find = list.find {
                    it.isOffline()
                }
                // Otherwise the checked list is handed to the activity through an unchecked cast,
                // so this fragment must be hosted by a DeviceMangerAtv.
                if (find != null) {
                    showWrong("所选设备中存在离线设备，请先取消选中！")
                } else {
                    (activity as DeviceMangerAtv).moveToRoom(list)
                }
            }
        }


    }

    /**
     * Other bus ids are handled only by the base class; this id triggers a full reload.
     */
    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        if (bus.busId == R.id.refresh_my_device_list) {
            refreshList()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.fg_dm_my_device
    }

    /**
     * position indexes rightAdapter.data, which mixes device rows and loop rows, so each branch
     * checks or casts the node type before using it.
     */
    private var mOnItemChildClickListener: OnItemChildClickListener =
        object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val node = rightAdapter.data[position]

                when (view.id) {
                    R.id.ivError -> {
                        if (node !is MGDeviceBean) return
                        val context = context ?: return
                        // On confirm, MeshUtil applies the device's groupIdsInService to it, and
                        // then only this row is redrawn.
                        HintDialog(context).setMessage("数据不同步，是否需要进行同步处理？")
                            .setIconState(HintDialog.State.Wrong)
                            .setLeftBtnText("不处理")
                            .setRightBtnText("同步")
                            .setSureCallback {
                                MeshUtil.getInstance()
                                    .setGroup(node, node.groupIdsInService)
                                rightAdapter.notifyItemChanged(position)
                            }
                            .show()
                    }

                    R.id.mTCheckBox -> {
                        if (node !is MGDeviceBean) return
                        // The device's check flag and its address in selectList are kept in step;
                        // the counter is then recomputed from getCheckList rather than from
                        // selectList.
                        node.check = !node.check
                        if (node.check)
                            rightAdapter.selectList.add(node.address)
                        else rightAdapter.selectList
                            .remove(node.address)

                        requireView().findViewById<GradientTextView>(R.id.tvMove)
                            .text = String.format("移动到其它楼层(%s)", getCheckList().size)

                        // A full redraw, so the checkbox state is shown on every row.
                        rightAdapter.notifyDataSetChanged()


                    }
                    R.id.llDevName -> {
                        if (node is MGDeviceBean) {
                            // Renaming a device needs edit state 1 and an online device; outside
                            // edit mode the tap does nothing.
                            if (rightAdapter.editState == 1) {
                                if (node.isOffline()) {
                                    showToast("设备已离线")
                                    return
                                }
                                if (this@DMMyDeviceFgm::inputNameDialog.isInitialized.not()) {
                                    val context = context ?: return
                                    inputNameDialog = InputNameDialog(context)
                                }

                                inputNameDialog
                                    .setHint("请输入设备名称")
                                    .setContent(node.showName())
                                    .setDialogTitle("修改设备名称")
                                    .setCallBackName {
                                        // The presenter performs the rename, and updateNameSuccess
                                        // redraws the changed row.
                                        mPresenter.updateDevName(node, it)
                                    }
                                    .show()
                            }
                        }
                    }
                    R.id.llLoopName -> {
                        // This cast is unchecked; a loop rename also requires the loop to be
                        // online and the list to be in edit state 1.
                        node as LoopBean
                        if (node.isOffline() || rightAdapter.editState != 1) return
                        if (this@DMMyDeviceFgm::inputNameDialog.isInitialized.not()) {
                            val context = context ?: return
                            inputNameDialog = InputNameDialog(context)
                        }
                        inputNameDialog
                            .setHint("请输入设备回路名称")
                            .setContent(node.unitName)
                            .setDialogTitle("修改设备回路名称")
                            .setCallBackName {
                                mPresenter.updateLoopName(node, it)
                            }
                            .show()
                    }
                    R.id.ivLoopSwitch -> {
                        if (node !is LoopBean) return
                        if (node.isOffline()) {
                            showToast("设备已离线")
                            return
                        }
                        // Vibrates before sending the switch command for this loop; an offline
                        // loop gets a toast instead.
                        AppCommUtil.vibrate()
                        MeshUtil.getInstance()
                            .switchOnOff(node, 2.toByte())
                    }

                    // An offline device can only be force-deleted from the network, while an
                    // online one is removed from the room; removeFromRoomSuccess then updates the
                    // lists.
                    R.id.btnDel -> {
                        if (node !is MGDeviceBean) return
                        if (node.isOffline()) {
                            val context = context ?: return
                            HintDialog(context).setMessage("当前设备已离线，是否将其强制从网络中删除？")
                                .setIconState(HintDialog.State.Error)
                                .setLeftBtnText("取消")
                                .setRightBtnText("强制删除")
                                .setSureCallback {
                                    mPresenter.forceDelete(node)
                                }
                                .show()
                        } else {
                            val context = context ?: return
                            HintDialog(context).setMessage("你确定将该设备移除房间？")
                                .setIconState(HintDialog.State.Wrong)
                                .setLeftBtnText("取消")
                                .setRightBtnText("移除")
                                .setSureCallback {
                                    mPresenter.removeFormRoom(node)
                                }
                                .show()
                        }
                    }
                }
            }
        }

    /**
     * Drag callbacks bound to rightAdapter; the helper is attached to the right RecyclerView at
     * the end of initRecyclerView.
     */
    private var mItemTouchHelper: ItemTouchHelper = ItemTouchHelper(object :
        ItemDragTouchCallback<BaseNode, BaseViewHolder>(rightAdapter) {

        override fun isLongPressDragEnabled(): Boolean {
            // Drag starts only in edit state 1 with at least two rows; a room with a single device
            // row cannot be dragged.
            return rightAdapter.editState == 1 && rightAdapter.data.size > 1
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            // Any non-idle state, meaning a drag or swipe has started, triggers the check for
            // expanded devices.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                var expansion = false
                devList.forEach { node ->
                    if (node is BaseExpandNode) {
                        // A node counts only if it has children and is expanded; a device with no
                        // loops never blocks the drag.
                        if (node.childNode?.isNotEmpty() == true) {
                            if (node.isExpanded) {
                                expansion = true
                            }
                        }
                    }
                }
                if (expansion) {
                    // The adapter is reset to devList before the prompt is shown.
                    rightAdapter.setNewInstance(devList)
                    HintDialog(mContext())
                        .setMessage("移动前需要收起所有回路，是否收起？")
                        .setRightBtnText("收起")
                        .setLeftBtnText("取消")
                        .setIconState(HintDialog.State.Wrong)
                        .setSureCallback {
                            // On confirm, every expanded node with children is collapsed, and the
                            // adapter reset then drops the loop rows from view.
                            devList.forEach { node ->
                                if (node is BaseExpandNode) {
                                    if (node.childNode?.isNotEmpty() == true) {
                                        if (node.isExpanded) {
                                            node.isExpanded = false
                                        }
                                    }
                                }
                            }
                            rightAdapter.setNewInstance(devList)
                        }
                        .show()
                } else {
                    // With nothing expanded, the move bar is hidden for the duration of the drag
                    // and isDrag marks it as active.
                    changeMoveRoom(false)
                    isDrag = true
                }
            }
        }

        override fun onTouchComplete(fromItem: BaseNode, replaceItem: BaseNode) {
            isDrag = false
            // Both ends are cast to MGDeviceBean, so loop rows must not be present while sorting;
            // this holds because the drag only proceeds once every node is collapsed.
            mPresenter.dragToSort(fromItem as MGDeviceBean, replaceItem as MGDeviceBean)
            changeMoveRoom(true)
        }


    })


    /**
     * Wires both lists: a tap on the left selects a room, and taps on the right go to the
     * child-click and long-click handlers and the drag helper.
     */
    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerLeft).adapter = leftAdapter
        leftAdapter.setNewInstance(floorList)
        leftAdapter.addChildClickViewIds(R.id.llMenu)
        leftAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // A room tap marks it as selected, copies its devices into devList and resets the
                // right pane; any other node, such as a floor, just toggles its expansion.
                val node = leftAdapter.data[position]
                if (node is RoomBean) {
                    leftAdapter.selectRoom = node
                    leftAdapter.notifyDataSetChanged()
                    devList.clear()
                    devList.addAll(node.deviceList)
                    rightAdapter.setNewInstance(devList)
                } else {
                    leftAdapter.expandOrCollapse(position)
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.mRecyclerRight).adapter = rightAdapter
        rightAdapter.setNewInstance(devList)
        // Only views registered here reach mOnItemChildClickListener; a new clickable child needs
        // its id added to this list.
        rightAdapter.addChildClickViewIds(
            R.id.ivLoopSwitch, R.id.btnDel, R.id.llDevName, R.id.mTCheckBox
            , R.id.llLoopName, R.id.ivError

        )
        rightAdapter.setOnItemChildClickListener(mOnItemChildClickListener)


        // A long press on a device name outside edit mode opens the info popup; in edit mode it
        // returns false, so the long press is not consumed here.
        rightAdapter.addChildLongClickViewIds(R.id.llDevName)
        rightAdapter.setOnItemChildLongClickListener(object : OnItemChildLongClickListener {
            override fun onItemChildLongClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int,
            ): Boolean {
                if (rightAdapter.getItem(position) !is MGDeviceBean) return false
                if (rightAdapter.editState == 1) return false
                //操作提示
                if (mDevInfoPop == null) {
                    mDevInfoPop = PopDevListInfo(mContext())
                }
                mDevInfoPop?.showAtLocation(view, Gravity.CENTER, 0, 0)
                // Only device rows go into the popup, so its index is the device's position among
                // devices alone; for example, with rows [devA, loop1, devB], pressing devB at
                // position 2 passes index 1.
                val devices: MutableList<MGDeviceBean> = ArrayList()
                rightAdapter.data.forEach { node ->
                    if (node is MGDeviceBean) {
                        devices.add(node)
                    }
                }
                mDevInfoPop?.setData(
                    devices,
                    devices.indexOf(rightAdapter.getItem(position) as MGDeviceBean)
                )
                return true
            }
        })


        mItemTouchHelper.attachToRecyclerView(
            requireView().findViewById<RecyclerView>(R.id.mRecyclerRight)
        )
    }

    /**
     * Walks every floor and room, skipping non-FloorBean nodes, so devices checked in rooms other
     * than the displayed one are included too.
     */
    fun getCheckList(): MutableList<MGDeviceBean> {
        val list = mutableListOf<MGDeviceBean>()
        floorList.forEach {
            if (it is FloorBean) {
                it.roomList.forEach {
                    it.deviceList.forEach {
                        if (it.check)
                            list.add(it)
                    }
                }
            }
        }
        return list
    }


    /**
     * Both status callbacks simply ask the presenter to refresh the state of all devices.
     */
    fun onGroupStatus() {
        mPresenter.refreshDevsStatus()
    }

    fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte) {
        mPresenter.refreshDevsStatus()
    }

    /**
     * Reloads whenever the fragment resumes; onHiddenChanged covers the case where it is shown
     * again without resuming.
     */
    override fun onResume() {
        super.onResume()
        refreshList()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden.not()) {
            refreshList()
        }
    }

    /**
     * The presenter answers with setList, and hideProgress stops the refresh spinner.
     */
    fun refreshList() {
        mPresenter.getAllDeviceInRoom()
    }

    /**
     * State 1 turns edit mode and the move bar on, and any other value turns them off; the counter
     * text is updated only when entering edit mode.
     */
    fun changeEditState(state: Int) {
        rightAdapter.editState = state
        rightAdapter.notifyDataSetChanged()
        changeMoveRoom(state == 1)
        if (rightAdapter.editState == 1) {
            requireView().findViewById<GradientTextView>(R.id.tvMove)
                .text = String.format("移动到其它房间(%s)", getCheckList().size)
        }
    }

    fun changeMoveRoom(isShow: Boolean) {
        // The animation helper runs first, then visibility is set directly and rlBtn stops taking
        // taps while the bar is hidden.
        HideAnimationUtils(isShow, requireView().findViewById(R.id.llBottomLayout))
        requireView().findViewById<LinearLayout>(R.id.llBottomLayout)
            .visibility = if (isShow) View.VISIBLE else View.GONE
        requireView().findViewById<RelativeLayout>(R.id.rlBtn)
            .isClickable = isShow
    }

    override fun hideProgress() {
        super.hideProgress()
        // Stops the pull-to-refresh spinner once loading ends.
        if (requireView().findViewById<MGRefreshLayout>(R.id.mSwipe) != null) {
            requireView().findViewById<MGRefreshLayout>(R.id.mSwipe)
                .isRefreshing = false
        }
    }

    /**
     * Rebuilds both panes from the new list, after clearing the selected addresses, the device
     * rows and the floors.
     */
    override fun setList(list: List<FloorBean>) {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerLeft).visibility =
            View.VISIBLE
        rightAdapter.selectList.clear()
        devList.clear()
        floorList.clear()

        // Tries to keep the previously selected room by matching its id in the new data; the first
        // match expands its floor, loads its devices and ends both loops through the label.
        if (leftAdapter.selectRoom != null) {
            val selectId = leftAdapter.selectRoom?.id
            leftAdapter.selectRoom = null
            outer@ for (floor in list) {
                for (room in floor.roomList) {
                    if (room.id == selectId) {
                        leftAdapter.selectRoom = room
                        floor.isExpanded = true
                        devList.addAll(room.deviceList)
                        break@outer
                    }
                }
            }

        }


        // Falls back to the first room with any devices, in floor then room order; if no room has
        // devices, the right pane stays empty.
        if (leftAdapter.selectRoom == null) {
            outer@ for (floor in list) {
                for (room in floor.roomList) {
                    if (room.deviceList.isNotEmpty()) {
                        leftAdapter.selectRoom = room
                        floor.isExpanded = true
                        devList.addAll(room.deviceList)
                        break@outer
                    }
                }
            }
        }
        // The floors are added only after the selection is resolved, so both adapters reset from
        // consistent data.
        floorList.addAll(list)
        leftAdapter.setNewInstance(floorList)
        rightAdapter.setNewInstance(devList)
    }

    /**
     * Removes the device row, its loop rows and its entry in the selected room's deviceList; each
     * loop is looked up on its own because collapsed loops are not in the adapter data.
     */
    override fun removeFromRoomSuccess(mgDevice: MGDeviceBean) {
        rightAdapter.selectList.remove(mgDevice.address)
        val index = rightAdapter.data.indexOf(mgDevice)
        if (index != -1) {
            leftAdapter.selectRoom?.deviceList?.remove(mgDevice)
            rightAdapter.data.removeAt(
                rightAdapter.data.indexOf(
                    mgDevice
                )
            )
            //将设备的回路也从列表中移除

            mgDevice.childNode?.forEach { childNode ->
                val childIndex = rightAdapter.data.indexOf(childNode)
                if (childIndex != -1) {
                    rightAdapter.data.removeAt(childIndex)
                }
            }
        }

        // The removal clears the device from selectList, and the counter text is reset to zero.
        requireView().findViewById<GradientTextView>(R.id.tvMove)
            .setText(String.format("移动到其它房间(%s)", 0))
        rightAdapter.notifyDataSetChanged()
        leftAdapter.notifyDataSetChanged()
    }

    override fun onRefreshStatusNotify() {
        super.onRefreshStatusNotify()
        rightAdapter.notifyDataSetChanged()
    }


    /**
     * Only an existing row is redrawn, and any exception from the notify call is printed rather
     * than thrown.
     */
    override fun updateNameSuccess(dev: MGDeviceBean) {
        val index = rightAdapter.data.indexOf(dev)
        if (index != -1) {
            try {
                rightAdapter.notifyItemChanged(index)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Clears all selected addresses, removes the row through the adapter, and resets the counter;
     * for devices whose product can split loops, the whole list is reloaded from the presenter.
     */
    override fun dropDevSuccess(dev: MGDeviceBean) {
        val index = rightAdapter.data.indexOf(dev)
        rightAdapter.selectList.clear()
        if (index != -1) {
            rightAdapter.removeAt(index)
        }
        requireView().findViewById<GradientTextView>(R.id.tvMove)
            .setText(String.format("移动到其它房间(%s)", 0))
        if (dev.productAttr.canSplitLoop()) {
            mPresenter.getAllDeviceInRoom()
        }
    }


}
