/*
 * Shows the sensor devices of a mesh network: a left tree of floor and room nodes picks the area,
 * and the presenter loads that area's devices into the right list. The presenter calls back
 * through setLeftList, which immediately asks for the device list of the selected node, and then
 * through setDevList. The menu button switches the adapter between a normal state and edit or move
 * states, which change what row taps do. Mesh status and vendor-data callbacks look up the
 * matching row by address and redraw it on the UI thread; a reconnect reloads everything.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.safety

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mghome.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.constant.EditStateEnum
import com.calbenor.ble.mgsmart.entity.adapter.NoteAllBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.getReadOnOff
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISafetyDevList
import com.calbenor.ble.mgsmart.mvp.presenter.atv.SafetyDevListPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.PanelLeftAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.SafetyDevAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.ui.dialog.MoveDeviceToRoomDialog
import com.calbenor.ble.mgsmart.ui.pop.PopDevDetail
import com.calbenor.ble.mgsmart.ui.pop.PopSpinner
import com.calbenor.ble.mgsmart.ui.pop.PopTestDoubleSensor
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.view.HideAnimationUtils

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.atv_panel_list.*

/**
 * 安防设备列表
 */
class SafetyDevListAct : BaseBleActivity<ISafetyDevList, SafetyDevListPresenter>(), ISafetyDevList {

    // Its editState (None, Edit or Move) is the single source of truth for menu text, row-tap
    // behaviour and whether long press works.
    private val mAdapter = SafetyDevAdapter()
    private val leftAdapter = PanelLeftAdapter()
    // Starts empty; setLeftList later replaces the left adapter's data with the presenter's tree.
    private val floorList = ArrayList<BaseNode>()
    private var mEmptyView: EmptyView? = null
    private var popSpinner: PopSpinner? = null
    private var mDevInfoPop: PopDevDetail? = null
    private var moveDeviceToRoomDlg: MoveDeviceToRoomDialog? = null
    // Created on first rename and reused afterwards; the isInitialized check guards the first use.
    private lateinit var inputNameDialog: InputNameDialog

    override fun initPresenter() = SafetyDevListPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvMenu.text = "..."
        tvTitle.text = "感应器列表"

        // The menu button is a three-way switch. In None it opens the edit-mode spinner; in Move
        // it also hides the bottom move bar; in any other state it only resets to None and redraws
        // every row.
        ClickUtils.applyGlobalDebouncing(arrayOf(tvBack, tvMenu, rlBtn)) {
            when (it.id) {
                R.id.tvBack -> finish()
                R.id.tvMenu -> {
                    when (mAdapter.editState) {
                        EditStateEnum.None -> showSpinner()
                        EditStateEnum.Move -> {
                            changeMoveRoom(false)
                            tvMenu.text = "..."
                            mAdapter.editState = EditStateEnum.None
                            mAdapter.notifyDataSetChanged()
                        }
                        else -> {
                            tvMenu.text = "..."
                            mAdapter.editState = EditStateEnum.None
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                }
                // Only rows whose check flag was toggled through mTCheckBox are moved; with none
                // checked, just a toast is shown.
                R.id.rlBtn -> {
                    //移动选中的设备到房间
                    val devList = mAdapter.data.filter { bean -> bean.check }
                    if (devList.isEmpty()) {
                        showToast("请先选择设备")
                    } else {
                        moveToRoom(devList)
                    }
                }
            }
        }

        initListView()

        // The first load passes false; pull-to-refresh passes true.
        mPresenter.getData(false)
    }

    private fun initListView() {
        mRecyclerLeft.adapter = leftAdapter
        leftAdapter.setNewInstance(floorList)
        leftAdapter.addChildClickViewIds(com.calbenor.ble.mgsmart.R.id.llMenu)
        // Only NoteAllBean and RoomBean nodes are selectable and reload the device list. Any other
        // node, such as a floor, just expands or collapses at that position.
        leftAdapter.setOnItemClickListener { _, _, pos ->
            val node = leftAdapter.data[pos]
            if (node is NoteAllBean) {
                leftAdapter.selNote = node
                leftAdapter.notifyDataSetChanged()
                mPresenter.getSafetyDevList(node)
            } else if (node is RoomBean) {
                leftAdapter.selNote = node
                leftAdapter.notifyDataSetChanged()
                mPresenter.getSafetyDevList(node)
            } else {
                leftAdapter.expandOrCollapse(pos)
            }
        }

        mRecycler.adapter = mAdapter
        // The hint first says devices are loading; setDevList swaps it to the "no devices here"
        // text once a result arrives, so an empty result shows the right message.
        mEmptyView = EmptyView(this).setHint("正在加载安全设备...")
        mEmptyView?.let { mAdapter.setEmptyView(it) }
        mSwipe.setOnRefreshListener {
            mEmptyView?.setHint("正在加载安全设备...")
            mPresenter.getData(true)
        }
        mAdapter.setOnItemClickListener { _, _, pos ->
            val bean = mAdapter.data[pos]
            Intent(this, SensorSceneAtv::class.java).apply {
                putExtra("device", bean)
            }.also { ActivityUtils.startActivity(it) }
        }
        // Child ids come from two R classes, so each when branch below must use the same R as its
        // registration or the click is never matched.
        mAdapter.addChildClickViewIds(com.calbenor.ble.mghome.R.id.swSensor, com.calbenor.ble.mgsmart.R.id.llDevName, com.calbenor.ble.mghome.R.id.mTCheckBox, com.calbenor.ble.mghome.R.id.btnDel)
        mAdapter.setOnItemChildClickListener { _, view, pos ->
            val bean = mAdapter.data[pos]
            when (view.id) {
                com.calbenor.ble.mgsmart.R.id.llDevName -> {
                    // Tapping the name opens the sensor scene screen in None. In Edit it offers a
                    // rename, but only for devices that are not offline. In Move it does nothing.
                    if (mAdapter.editState == EditStateEnum.None) {
                        Intent(this, SensorSceneAtv::class.java).apply {
                            putExtra("device", bean)
                        }.also { ActivityUtils.startActivity(it) }
                    } else if (mAdapter.editState == EditStateEnum.Edit) {
                        if (bean.isOffline()) {
                            showToast("设备已离线")
                        } else {
                            if (!::inputNameDialog.isInitialized) {
                                inputNameDialog = InputNameDialog(this)
                            }
                            inputNameDialog.setHint("请输入设备名称")
                                    .setContent(bean.deviceName).setDialogTitle("修改设备名称")
                                    .setCallBackName {
                                        mPresenter.updateDeviceName(bean, it)
                                    }.show()
                        }
                    }
                }
                com.calbenor.ble.mghome.R.id.swSensor -> {
                    // The target state is the inverse of the read state: a read value of false
                    // gives true, anything else gives false.
                    val onOff = false == bean.getReadOnOff()
                    MeshUtil.getInstance().onOffSet(bean, onOff, 2)
                }
                com.calbenor.ble.mghome.R.id.mTCheckBox -> {
                    bean.check = !bean.check
                    mAdapter.notifyItemChanged(pos)
                }
                com.calbenor.ble.mghome.R.id.btnDel -> {
                    // A negative roomId marks a device that is in no room, so it cannot be removed
                    // from one; only devices in a room get the confirm dialog.
                    if (bean.roomId < 0) {
                        showWrong("当前设备不在房间内，若需要将设备从系统内删除，请前往新增设备中进行操作。")
                    } else {
                        HintDialog(this).setIconState(HintDialog.State.Wrong)
                                .setMessage("将 ‘${bean.showName()}’ 从房间内移除，是否继续？")
                                .setLeftBtnText("取消").setRightBtnText("移除")
                                .setSureCallback {
                                    mPresenter.delFromRoom(bean)
                                }.show()
                    }
                }
            }
        }
        // Long press shows the detail popup only in None; in edit modes it returns false so the
        // press is not consumed.
        mAdapter.setOnItemLongClickListener { _, view, pos ->
            if (mAdapter.editState != EditStateEnum.None) return@setOnItemLongClickListener false

            showDevInfoPop(view, mAdapter.getItem(pos))
            true
        }

        // Shows the refresh spinner until hideProgress clears it after the presenter's first load.
        mSwipe.isRefreshing = true
    }

    private fun showDevInfoPop(view: View, dev: MGDeviceBean) {
        // The popup and its listener are built once; later calls only reposition it and swap in
        // the new device through setData.
        if (mDevInfoPop == null) {
            mDevInfoPop = PopDevDetail(this)
            mDevInfoPop?.setListener(object : PopDevDetail.PopDevDetailListener {
                override fun onUpdateName(dev: MGDeviceBean, newName: String) {
                    mPresenter.updateDeviceName(dev, newName)
                }

                override fun onUpdateFunction(dev: MGDeviceBean) {

                }
            })
        }
        mDevInfoPop?.showAtLocation(view, Gravity.CENTER, 0, 0)
        mDevInfoPop?.setData(dev)
    }

    private fun testDoubleSensor(dev: MGDeviceBean) {
        PopTestDoubleSensor(this).apply {
            showAtLocation(mRecyclerLeft, Gravity.CENTER, 0, 0)
            setSensorDev(dev)
        }

    }

    /**
     * 选择编辑方式
     */
    private fun showSpinner() {
        if (popSpinner == null) {
            popSpinner = PopSpinner(this)
            // The spinner index maps straight into this list, so index 1 means Move and index 0
            // means Edit.
            val state = arrayListOf(EditStateEnum.Edit, EditStateEnum.Move)
            val sList = ArrayList<String>().apply { state.forEach { add(it.showName) } }
            popSpinner?.setData(sList)
            popSpinner?.setCallback {
                tvMenu.text = "完成"
                mAdapter.editState = state[it]
                mAdapter.notifyDataSetChanged()
                // Only Move needs the bottom bar with the move button; Edit relies on the per-row
                // name taps.
                if (it == 1) {
                    //移动设备到其它房间
                    changeMoveRoom(true)
                    tvMove.text = "移动到其它房间"
                }
            }
        }
        popSpinner?.showAsDropDown(tvMenu)
    }

    /**
     * 移动设备到房间
     */
    fun moveToRoom(deviceList: List<MGDeviceBean>) {
        if (moveDeviceToRoomDlg == null) {
            moveDeviceToRoomDlg = MoveDeviceToRoomDialog(this)
        }
        // The callback is set again on every call so the reused dialog moves the list from this
        // call, not an earlier one.
        moveDeviceToRoomDlg?.setCallBack {
            mPresenter.moveRoom(deviceList, it)
        }
        moveDeviceToRoomDlg?.show()
    }


    override fun setLeftList(list: MutableList<BaseNode>) {
        leftAdapter.setNewInstance(list)
        leftAdapter.notifyDataSetChanged()
        // Reloads devices for the node that is still selected, so a left-list refresh keeps the
        // user's current area.
        mPresenter.getSafetyDevList(leftAdapter.selNote)
    }

    override fun setDevList(list: List<MGDeviceBean>) {
        mEmptyView?.setHint("该区域内还没有安全设备")
        // The list is copied into a new mutable list, so later edits in the adapter do not touch
        // the presenter's list.
        mAdapter.setNewInstance(list.toMutableList())
        mAdapter.notifyDataSetChanged()
    }

    override fun updateNameSuccess(device: MGDeviceBean) {
        // Looks up the row by equality with the updated bean; if it is no longer shown, nothing is
        // redrawn.
        val index = mAdapter.data.indexOf(device)
        if (index != -1) {
            mAdapter.notifyItemChanged(index)
        }
    }

    // Shows or hides the bottom bar. rlBtn stays clickable only while it is visible, so hidden
    // move taps are ignored.
    private fun changeMoveRoom(isShow: Boolean) {
        HideAnimationUtils(isShow, llBottomLayout)
        llBottomLayout.visibility = if (isShow) View.VISIBLE else View.GONE
        rlBtn.isClickable = isShow
    }

    override fun hideProgress() {
        super.hideProgress()
        // Every progress end also stops the swipe spinner, covering both the first load and
        // pull-to-refresh.
        mSwipe.isRefreshing = false
    }

    override fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte, groupList: List<Int>?) {
        super.onOnoffStatus(srcType, addr, unitIndex, onoff, groupList)
        // A null address returns early; rows match when their address equals the mesh device's
        // btAddrStr.
        val device = MeshUtil.getInstance().getDeviceBean(srcType, addr ?: return)
        if (device != null) {
            val bean = mAdapter.data.find { it.address == device.btAddrStr }
            if (bean != null) {
                runOnUiThread {
                    // The index is looked up again inside the UI-thread block because the adapter
                    // data may have been replaced since the find.
                    val i = mAdapter.data.indexOf(bean)
                    if (i >= 0) {
                        mAdapter.notifyItemChanged(i)
                    }
                }
            }
        }

    }

    override fun onVendorDataReceived(srcType: Byte, addr: ByteArray?, opcode: Short, data: ByteArray?, groupList: List<Int>?) {
        super.onVendorDataReceived(srcType, addr, opcode, data, groupList)

        // Unlike the on/off callback, a null address is passed on as an empty array, and
        // getDeviceBean's null result decides whether anything happens.
        val device = MeshUtil.getInstance().getDeviceBean(srcType, addr ?: byteArrayOf())
        if (device != null) {
            // Records the receive time under the device address in the adapter's activeMap before
            // the row is redrawn.
            mAdapter.activeMap[device.btAddrStr] = System.currentTimeMillis()
            val bean = mAdapter.data.find { it.address == device.btAddrStr }
            if (bean != null) {
                runOnUiThread {
                    val i = mAdapter.data.indexOf(bean)
                    if (i >= 0) {
                        mAdapter.notifyItemChanged(i)
                        // The row is redrawn now and again 3 seconds later. The delayed pass
                        // searches for the bean again and skips it if it has left the list, and
                        // the subscription is handed to addDisposable.
                        Observable.just(0).delay(3, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Consumer<Int> {
                                    override fun accept(
                                            integer: Int
                                    ) {
                                        val currentIndex = mAdapter.data.indexOf(bean)
                                        if (currentIndex >= 0) {
                                            mAdapter.notifyItemChanged(currentIndex)
                                        }
                                    }
                                }).also { addDisposable(it) }
                    }
                }
            }
        }
    }

    override fun onConnectComplete() {
        super.onConnectComplete()
        // A completed connection reloads the left tree and, through setLeftList, the device list.
        mPresenter.getData(false)
    }

    override fun setLayoutId() = com.calbenor.ble.mgsmart.R.layout.atv_panel_list
}
