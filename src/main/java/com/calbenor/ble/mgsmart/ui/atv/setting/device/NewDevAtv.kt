/*
 * Lists mesh devices by type and lets the user add, delete, rename, inspect and move them between
 * rooms, acting as the view for NewDevPresenter. Tapping a type on the left makes the presenter
 * filter devices, and the results come back through setLeftList and setDevList into the right
 * adapter. mSelMap holds the checked devices across reloads and is shared with the right adapter.
 * Mesh and scan callbacks from BaseBleActivity are mostly handed to the presenter inside
 * runOnUiThread. editState gates reloads, pings and the bottom move bar, and mIsMeshChange defers
 * MeshUtil.onMeshDeviceChange until edit mode ends or the screen is destroyed.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.device

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.adapter.DeviceTypeBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.INewDevice
import com.calbenor.ble.mgsmart.mvp.presenter.atv.NewDevPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.DeviceTypeAdapter
import com.calbenor.ble.mgsmart.ui.adapter.fgm.DMDeviceAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.comfort.TriadPanelConfigAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.panelset.PanelCabinetSetAtv
import com.calbenor.ble.mgsmart.ui.dialog.AddDeviceDialog
import com.calbenor.ble.mgsmart.ui.dialog.EditDeviceDialog
import com.calbenor.ble.mgsmart.ui.dialog.FindLowPowerDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.MoveDeviceToRoomDialog
import com.calbenor.ble.mgsmart.ui.pop.PopDevDetail
import com.calbenor.ble.mgsmart.ui.pop.PopWheelView
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.ProductAttrUtil
import com.calbenor.ble.mgsmart.utils.view.HideAnimationUtils
import com.ralrirex.connectedmesh.lib.MeshService
import kotlinx.android.synthetic.main.activity_new_dev_atv.*

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Implements INewDevice, so the presenter pushes lists, delete and rename results back through the
 * overrides below.
 */
class NewDevAtv : BaseBleActivity<INewDevice, NewDevPresenter>(), INewDevice {
    /**
     * Right-hand device list; it reads editState and selMap from this activity when binding rows.
     */
    private var mRightAdapter = DMDeviceAdapter()
    private var mLeftAdapter = DeviceTypeAdapter()
    /**
     * Checked devices keyed by MGDeviceBean.key, so the same device can't be selected twice; the
     * same map object is assigned to mRightAdapter.selMap.
     */
    private var mSelMap: MutableMap<String, MGDeviceBean> = mutableMapOf()

    override fun initPresenter(): NewDevPresenter {
        return NewDevPresenter()
    }

    private var mDevInfoPop: PopDevDetail? = null

    /**
     * Recycler and click setup run before iniData so the adapters and listeners exist when the
     * presenter calls setLeftList or setDevList back.
     */
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle.text = "新增设备"
        tvMenu.text = "编辑"
        tvMove.text = "移动到其它房间"
        initRecycler()
        initClick()
        mPresenter.iniData()
    }

    private fun initClick() {
        // Debouncing drops rapid repeat taps, so a double tap on btnAdd can't open the scan twice.
        ClickUtils.applyGlobalDebouncing(arrayOf(tvBack, btnAdd, rlBtn, tvMenu)) {
            when (it.id) {
                R.id.btnAdd -> {
                    showAddDeviceDialog()
                }
                R.id.rlBtn -> {
                    moveToRoom()
                }
                R.id.tvBack -> {
                    finish()
                }
                R.id.tvMenu -> {
                    // Toggles between normal (0) and edit (1) mode.
                    editState = if (editState == 0) 1 else 0
                    tvMenu.text = if (editState == 0) "编辑" else "完成"
                    // Entering edit mode starts from an empty selection, so checks left over from
                    // an earlier session are cleared on both the map and the beans.
                    if (editState == 1) {
                        mSelMap.clear()
                        mRightAdapter.data.forEach { it.check = false }
                        tvMove.text = "移动到其它房间(0)"
                    } else {
                        // Leaving edit mode applies any mesh change that status 7 flagged while
                        // editing.
                        if (mIsMeshChange) {
                            MeshUtil.getInstance().onMeshDeviceChange()
                        }
                    }
                    // The add button, bottom bar and adapter all follow the new mode, and the full
                    // refresh redraws every row for it.
                    btnAdd.setEditState(editState == 1)
                    changeMoveRoom(editState == 1)
                    mRightAdapter.editState = editState
                    mRightAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun initRecycler() {
        // Pull-to-refresh reloads from the presenter; hideProgress later stops the spinner.
        mSwipe.setOnRefreshListener {
            mPresenter.iniData()
        }
        mRecyclerLeft.adapter = mLeftAdapter

        mLeftAdapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, view: View, position: Int ->
            val item = mLeftAdapter.getItem(position) as DeviceTypeBean
            // Stores the chosen type so onNewDataListChange and mesh status 5 can filter again by
            // the same type.
            mLeftAdapter.selType = item
            mLeftAdapter.notifyDataSetChanged()
            mPresenter.filterDeviceList(item)
        }
        mRecycler.adapter = mRightAdapter
        mRightAdapter.selMap = mSelMap
        // Links the add button to the list, presumably so it can react to scrolling.
        btnAdd.bindRecyclerView(mRecycler)
        //底部
        val footerView: View = LayoutInflater.from(this).inflate(R.layout.layout_footer_margin, null)
        mRightAdapter.addFooterView(footerView)
        // Only these row views raise child clicks; the listener below tells them apart by view id.
        mRightAdapter.addChildClickViewIds(R.id.btnDel, R.id.ivEditName, R.id.mTCheckBox)
        mRightAdapter.setOnItemChildClickListener { _, view, position ->
            if (mRightAdapter.data.size > position) {
                val item = mRightAdapter.data[position]
                when (view.id) {
                    R.id.btnDel -> {
                        // Offline devices get a force-delete prompt that calls forceDelete; online
                        // ones go through delDevice. Both need confirmation first.
                        if (item.isOffline()) {
                            HintDialog(this)
                                .setMessage("当前设备已离线，是否将其强制从网络中删除？")
                                .setIconState(HintDialog.State.Error)
                                .setLeftBtnText("取消")
                                .setRightBtnText("强制删除")
                                .setSureCallback { mPresenter.forceDelete(item) }
                                .show()
                        } else {
                            HintDialog(this)
                                .setMessage("你确认删除当前设备？")
                                .setIconState(HintDialog.State.Wrong)
                                .setLeftBtnText("取消")
                                .setRightBtnText("删除")
                                .setSureCallback { mPresenter.delDevice(item) }
                                .show()
                        }
                    }
                    R.id.ivEditName -> {
                        if (item.isOffline()) {
                            showToast("设备已离线")
                            return@setOnItemChildClickListener
                        }
                        // The rename dialog is created on first use and reused afterwards.
                        if (!::editDevDlg.isInitialized) {
                            editDevDlg = EditDeviceDialog(this)
                        }
                        var isEdited = true
                        // A triad panel can only be renamed once its triadPanelConfig exists and
                        // isEdited is true; a null config counts as not edited.
                        if (item.deviceType == DeviceType.triadPanel) {
                            val tp = item.triadPanelConfig
                            if (tp == null || !tp.isEdited) {
                                isEdited = false
                            }
                        }
                        // Instead of renaming, the user is sent to TriadPanelConfigAtv with the
                        // device to pick a mode first.
                        if (!isEdited) {
                            showToast("温控面板未设置模式，需要先进行选择模式")
                            val mIntent = Intent(this, TriadPanelConfigAtv::class.java)
                            mIntent.putExtra("device", item)
                            ActivityUtils.startActivity(mIntent)
                            return@setOnItemChildClickListener
                        } else {
                            editDevDlg.setHint("请输入设备名称")
                                .setContent(item.showName())
                                .setCallBackName { name, room ->
                                    mPresenter.updateDevice(item, room, name)
                                }.show()
                        }
                    }
                    R.id.mTCheckBox -> {
                        // Flips the check and keeps mSelMap in step, so the count in tvMove always
                        // equals the map size, e.g. checking A and B shows (2) and unchecking A
                        // shows (1).
                        item.check = !item.check
                        if (item.check) {
                            mSelMap[item.key] = item
                        } else {
                            mSelMap.remove(item.key)
                        }
                        mRightAdapter.selMap = mSelMap
                        tvMove.text = "移动到其它房间(${mSelMap.size})"
                    }
                }
                // Redraws the whole list after any child action, not just the row that was
                // touched.
                mRightAdapter.notifyDataSetChanged()
            }
        }
        // A long press shows the detail popup and returns true to consume the event.
        mRightAdapter.setOnItemLongClickListener(
            OnItemLongClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
                val item = mRightAdapter.getItem(position)
                showDevInfoPop(view, item)
                true
            })
        mRightAdapter.setOnItemClickListener { _, view, position ->
            val item = mRightAdapter.getItem(position)
            // A plain tap only does something for triad panels, which open their config screen;
            // other types ignore it.
            when (item.deviceType) {
                DeviceType.triadPanel -> {
                    val mIntent = Intent(this, TriadPanelConfigAtv::class.java)
                    mIntent.putExtra("device", item)
                    ActivityUtils.startActivity(mIntent)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Moves every checked device to a room picked in MoveDeviceToRoomDialog through
     * mPresenter.moveRoom.
     */
    fun moveToRoom() {
        // The selection is copied to a list now, so later changes to mSelMap don't alter what the
        // room callback moves.
        val dev = mSelMap.values.toList()
        // Finds the first triad panel whose config is missing or not edited; any such panel blocks
        // the whole move. For example, with a switch and an unconfigured panel selected, nothing
        // is moved.
        val hasTriod = dev.find {//是否存在未设置模式的温控面板
            val isComplete = if (it.deviceType == DeviceType.triadPanel) {
                it.triadPanelConfig?.isEdited == true
            } else true
            !isComplete
        }
        if (hasTriod != null) {
            showToast("温控面板需要先进行设置选定工作模式才能进行移动房间")
            return
        }
        if (!::moveDeviceToRoomDlg.isInitialized) {
            moveDeviceToRoomDlg = MoveDeviceToRoomDialog(this)
        }
        // The callback is set again on each call so it captures this call's device list.
        moveDeviceToRoomDlg.setCallBack { mPresenter.moveRoom(dev, it) }
        moveDeviceToRoomDlg.show()
    }

    /**
     * The popup is built once with its listener; later calls only show it and load the new device.
     */
    private fun showDevInfoPop(view: View, dev: MGDeviceBean) {
        if (mDevInfoPop == null) {
            mDevInfoPop = PopDevDetail(this).apply {
                setListener(object : PopDevDetail.PopDevDetailListener {
                    override fun onUpdateName(dev: MGDeviceBean, newName: String) {
                        // Renaming from the popup goes through updateDevName; the row is then
                        // refreshed in updateNameSuccess.
                        mPresenter.updateDevName(dev, newName)
                    }

                    override fun onUpdateFunction(dev: MGDeviceBean) {
                        val mIntent = Intent(this@NewDevAtv, EditDevFunAtv::class.java)
                        mIntent.putExtra("device", dev)
                        // Opens the function editor for a result with
                        // REQUEST_CODE_EDIT_DEV_FUNCTION.
                        ActivityUtils.startActivityForResult(
                            this@NewDevAtv,
                            mIntent,
                            REQUEST_CODE_EDIT_DEV_FUNCTION
                        )
                    }

                    override fun onUpdateOutPut(dev: MGDeviceBean) {
                        val list = mutableListOf<String>()
                        // Builds 31 wheel entries, from "10 V" to "40 V".
                        for (i in 10..40) {
                            list.add("$i V")
                        }
                        mOutPutVoltage.setData(list)
                        mOutPutVoltage.setListener(object : PopWheelView.OnPopWheelListener {
                            override fun onPickIndex(index: Int) {
                                LogUtils.e("选择》》》$index")
                                // The wheel index maps to volts by adding 10, and volts map to a
                                // 0–65535 value as a fraction of 40. For example, index 0 gives 10
                                // V and 65535 × 0.25 = 16383.75, truncated to 16383; index 30
                                // gives 40 V and 65535.
                                val set = index + 10
                                val d = 65535 * (set / 40.0)
                                // The popup label changes right away and the value is sent to the
                                // device through MeshUtil.setMaxOutPut.
                                mDevInfoPop?.updateOutPut("$set V")
                                MeshUtil.getInstance().setMaxOutPut(dev, d.toInt())
                            }
                        })
                        mOutPutVoltage.showAtLocation(view, Gravity.CENTER, 0, 0)
                    }
                })
            }
        }
        mDevInfoPop?.showAtLocation(view, Gravity.CENTER, 0, 0)
        mDevInfoPop?.setData(dev)
    }

    private lateinit var editDevDlg: EditDeviceDialog
    private var mIsMeshChange = false
    private var mIsMeshConnectChange = false//mesh连接状态动了

    /**
     * Opens the add dialog and starts a device scan; results arrive in onDiscoverableDeviceFound.
     */
    fun showAddDeviceDialog() {
        // Each opening resets the low-power flag and forgets rejected MACs, so devices turned down
        // last time are offered again.
        mIsLowPowerAdd = false
        mRejectLowPowerMacs.clear()
        if (addDeviceDialog == null) {
            addDeviceDialog = AddDeviceDialog(this).apply {
                // On dismiss the scan stops, and the mesh reconnects only if nothing was added and
                // no low-power add is in progress; otherwise the add flow handles reconnecting.
                setOnDismissListener {
                    MeshUtil.getInstance().stopScanDevice()
                    if (addDeviceDialog?.isAdd() == false && !mIsLowPowerAdd) {//没动过设备
                        MeshUtil.getInstance().reConnectMesh()
                    }
                }
            }
        } else {
            // A reused dialog is reset so it doesn't show the last scan's devices.
            addDeviceDialog?.reset()
        }
        MeshUtil.getInstance().startScanDevice()
        addDeviceDialog?.show()
        // Callbacks are set on every opening and forward single or bulk adds to the presenter.
        addDeviceDialog?.setCallbackSign { dev -> mPresenter.addSignDevice(dev) }
        addDeviceDialog?.setCallbackAll { devs -> mPresenter.addAllDevice(devs) }
    }

    /**
     * A single confirmation dialog serves both low-power and gateway finds; each show replaces its
     * callback, and isShowing keeps a second find from replacing one still on screen.
     */
    private val findLowPowerDialog: FindLowPowerDialog by lazy {
        FindLowPowerDialog(this)
    }
    private var addDeviceDialog: AddDeviceDialog? = null
    val REQUEST_CODE_EDIT_DEV_FUNCTION = 1002

    /**
     * Asks whether to add a low-power device that was found while discoverable scanning was
     * paused.
     */
    private fun showFindLowPowerBle(device: MGDeviceBean) {
        findLowPowerDialog.show()
        findLowPowerDialog.setTitle("发现一个低功耗蓝牙设备")
        findLowPowerDialog.setCallback { isAdd, lowDevice ->
            if (isAdd) {
                // Setting mIsLowPowerAdd before dismissing keeps the dismiss listener from
                // reconnecting the mesh, and it later lets onConnectComplete start a ping.
                mIsLowPowerAdd = true
                addDeviceDialog?.dismiss()
                mPresenter.addLowPowerBle(device)
            } else {
                // A rejected MAC is remembered so it isn't offered again during this dialog
                // session, and discoverable scanning resumes.
                mRejectLowPowerMacs.add(lowDevice.address)
                MeshService.getInstance().API_scan_discoverable_dev(true)
            }
        }
        findLowPowerDialog.setDevice(device)
    }

    /**
     * Asks whether to add a gateway (discovery level 2).
     */
    private fun showFindGateway(device: MGDeviceBean) {
        findLowPowerDialog.show()
        findLowPowerDialog.setTitle("发现一个网关设备")
        findLowPowerDialog.setCallback { isAdd, lowDevice ->
            if (isAdd) {
                // Marking the add dialog as added keeps its dismiss listener from reconnecting the
                // mesh.
                addDeviceDialog?.setIsAdd(true)
                addDeviceDialog?.dismiss()
                mPresenter.addSignDevice(lowDevice)
            } else {
                // Scanning wasn't paused for gateways, so a rejection only records the MAC.
                mRejectLowPowerMacs.add(lowDevice.address)
            }
        }
        findLowPowerDialog.setDevice(device)
    }

    /**
     * Shows or hides the bottom move bar, and disables its button while it is hidden.
     */
    private fun changeMoveRoom(isShow: Boolean) {
        HideAnimationUtils(isShow, llBottomLayout)
        llBottomLayout.visibility = if (isShow) View.VISIBLE else View.GONE
        rlBtn.isClickable = isShow
    }

    /**
     * Selects the first type by default only when none is selected yet, so refreshes keep the
     * user's choice.
     */
    override fun setLeftList(list: MutableList<DeviceTypeBean>) {
        if (mLeftAdapter.selType == null && list.size > 0) {
            mLeftAdapter.selType = list[0]
        }
        // The adapter takes BaseNode items, so the type beans are copied into a node list.
        val nodeList = mutableListOf<BaseNode>()
        nodeList.addAll(list)
        mLeftAdapter.setNewInstance(nodeList)
        mLeftAdapter.notifyDataSetChanged()
    }

    /**
     * Keeps only selections that still exist in the new list and re-checks the new beans. For
     * example, if A and B were checked and the new list holds B and C, the map becomes {B} and the
     * label shows (1).
     */
    override fun setDevList(list: MutableList<MGDeviceBean>) {
        val nMap: MutableMap<String, MGDeviceBean> = mutableMapOf()
        list.forEach {
            if (mSelMap.containsKey(it.key)) {
                it.check = true
                nMap[it.key] = it
            }
        }
        mSelMap.clear()
        mSelMap.putAll(nMap)
        tvMove.text = "移动到其它房间(${mSelMap.size})"
        mRightAdapter.selMap = mSelMap
        mRightAdapter.setNewInstance(list)
        if (list.size < 1) {
            btnAdd.changeAddIconState(true)
        } else {
            // A non-empty list is scrolled back to the top.
            mRecycler.scrollToPosition(0)
            btnAdd.changeAddIconState(true)
        }
    }

    /**
     * Re-filters by the current type when the presenter's data changes; nothing happens if no type
     * is selected.
     */
    override fun onNewDataListChange() {
        mLeftAdapter.selType?.let {
            mPresenter.filterDeviceList(it)
        }
    }

    /**
     * Every delete clears the whole selection, not just the deleted device.
     */
    override fun onDelSuccess(delDev: MGDeviceBean) {
        mSelMap.clear()
        tvMove.text = "移动到其它房间(${mSelMap.size})"
        mRightAdapter.selMap = mSelMap
        mRightAdapter.remove(delDev)
        // Also removes one further row with the same address, which may be a different object than
        // delDev, then has the presenter recount devices per type.
        val find = mRightAdapter.data.find { it.address == delDev.address }
        if (find != null) {
            mRightAdapter.remove(find)
        }
        mPresenter.resetDevTypeCount()
    }

    /**
     * Shown when adding all devices times out. Confirming stops the add-all and reconnects the
     * mesh; cancelling calls addAllDevice again with an empty list.
     */
    override fun onAddAllTimeOut() {
        HintDialog(this)
            .setMessage("所有设备是否已停止闪烁")
            .setIconState(HintDialog.State.Wrong)
            .setLeftBtnText("闪烁中")
            .setRightBtnText("已停止闪烁")
            .setSureCallback {
                MeshUtil.getInstance().stopAddAllDevice()
                mPresenter.reConnectMesh()
            }
            .setCancelCallback {
                mPresenter.addAllDevice(mutableListOf())
            }.show()
    }

    /**
     * Offers to open PanelCabinetSetAtv for the given panel device; declining does nothing.
     */
    override fun showLoweSetHint(panelDev: MGDeviceBean) {
        HintDialog(this)
            .setMessage("是否需要快速将场景面板绑定到柜内电源上")
            .setIconState(HintDialog.State.Wrong)
            .setLeftBtnText("下次设定")
            .setRightBtnText("快速设定")
            .setSureCallback {
                val mIntent = Intent(this, PanelCabinetSetAtv::class.java)
                mIntent.putExtra("device", panelDev)
                ActivityUtils.startActivity(mIntent)
            }
            .setCancelCallback { }
            .show()
    }

    /**
     * indexOf depends on MGDeviceBean equality; a device not currently listed (-1) is skipped.
     */
    override fun updateNameSuccess(dev: MGDeviceBean) {
        val indexOf = mRightAdapter.data.indexOf(dev)
        if (indexOf != -1) {
            mRightAdapter.notifyItemChanged(indexOf)
        }
    }

    /**
     * A dropped device is handled exactly like a deleted one.
     */
    override fun dropDevSuccess(dev: MGDeviceBean) {
        onDelSuccess(dev)
    }

    /**
     * On the UI thread, looks the address up in MeshUtil (an empty string when null) and, if
     * found, pushes it to the network before passing the add status to the presenter.
     */
    override fun onDeviceAddStatus(device: String?, status: Int) {
        super.onDeviceAddStatus(device, status)
        runOnUiThread {
            val findDevice = MeshUtil.getInstance().findDevice(device ?: "")
            if (findDevice != null) {
                mPresenter.putDeviceToNet(arrayListOf(MGDeviceBean(findDevice)))
            }
            device?.let {
                mPresenter.addSignDeviceStatus(it, status)
            }
        }
    }

    /**
     * Forwards low-power discovery to the presenter on the UI thread; profileVer is not passed on.
     */
    override fun onLowPowerDeviceFound(
        btAddr: String?,
        appid: Int,
        verMajor: Int,
        verMinor: Int,
        companyId: Int,
        productId: Int,
        apperance: Int,
        profileVer: Int
    ) {
        super.onLowPowerDeviceFound(
            btAddr,
            appid,
            verMajor,
            verMinor,
            companyId,
            productId,
            apperance,
            profileVer
        )
        runOnUiThread {
            mPresenter.onLowPowerDeviceFound(
                btAddr,
                appid,
                verMajor,
                verMinor,
                companyId,
                productId,
                apperance
            )
        }
    }

    /**
     * 已拒绝的低功耗模组
     */
    private var mRejectLowPowerMacs = CopyOnWriteArrayList<String>()

    /**
     * True after the user accepts a low-power device; cleared when the add dialog opens again or
     * when onConnectComplete starts the ping.
     */
    private var mIsLowPowerAdd = false
    private var editState = 0//0普通状态1编辑状态

    /**
     * Stops low-power pings and applies any pending mesh change before the activity goes away.
     */
    override fun onDestroy() {
        MeshUtil.getInstance().stopPingLowerPowerAll()
        if (mIsMeshChange) {
            MeshUtil.getInstance().onMeshDeviceChange()
        }
        super.onDestroy()
    }

    override fun onMeshStatusChanged(status: Int, addr: String?) {
        super.onMeshStatusChanged(status, addr)
        // Status 3 marks a connection change for meshChangeNeedPing; 4 reloads unless in edit
        // mode; 5 re-filters the current type and is skipped when none is selected; 7 defers
        // onMeshDeviceChange.
        runOnUiThread {
            when (status) {
                3 -> {
                    mIsMeshConnectChange = true
                }
                4 -> {
                    if (editState != 1) {
                        mPresenter.iniData()
                    }
                }
                5 -> {
                    mPresenter.filterDeviceList(mLeftAdapter.selType ?: return@runOnUiThread)
                }
                7 -> {
                    mIsMeshChange = true
                }
            }
        }
    }

    /**
     * 不连接可扫描到设备的回调
     * @param dev 蓝牙设备
     * @param rssi 蓝牙信号值
     * @param cidPid 客户号+产品号
     * @param level 设备等级，2为网关设备
     * @param apperance 外观标识
     * @param extendData 扩展数据
     */
    override fun onDiscoverableDeviceFound(
        dev: BluetoothDevice?,
        rssi: Int,
        cidPid: Int,
        level: Int,
        apperance: Int,
        extendData: ByteArray?
    ) {
        super.onDiscoverableDeviceFound(dev, rssi, cidPid, level, apperance, extendData)
        // Scan results are only handled once the add dialog has been created.
        if (addDeviceDialog != null) {
            // The low 16 bits are the company id and the high 16 bits the product id. For example,
            // 0x00020001 gives cid 1 and pid 2.
            val cid = cidPid and 0x0000ffff
            val pid = cidPid shr 16 and 0x0000ffff
            val pAttr = ProductAttrUtil.getInstance().getProductAttr(pid, cid)
            val mgDeviceBean =
                MGDeviceBean(dev?.address, rssi).apply {
                    // Falls back to the product's default name when the Bluetooth device has no
                    // name.
                    deviceName = dev?.name ?: pAttr.defName
                    productId = pid
                    companyId = cid
                    devLevel = level
                    appId = ProductAttrUtil.getInstance().getProductAttr(pid, cid).appId
                }
            // Low-power products and level-2 devices go to the confirmation dialog; everything
            // else is listed in the add dialog.
            if (pAttr.isLowPower || level == 2) {
                // Skips devices already rejected in this session, and any find while the
                // confirmation dialog is showing; those are dropped, not queued.
                if (!mRejectLowPowerMacs.contains(dev?.address) && !findLowPowerDialog.isShowing) {
                    if (pAttr.isLowPower) {
                        // Discoverable scanning pauses while the low-power prompt is open, and a
                        // rejection resumes it.
                        MeshService.getInstance().API_scan_discoverable_dev(false)
                        showFindLowPowerBle(mgDeviceBean)
                    } else if (level == 2) {
                        showFindGateway(mgDeviceBean)
                    }
                }
            } else {
                addDeviceDialog?.addDevice(mgDeviceBean)
            }
        }
    }

    /**
     * Outside edit mode this is always true; in edit mode it is true only after status 3 flagged a
     * connection change.
     */
    override fun meshChangeNeedPing(): Boolean {
        return editState != 1 || mIsMeshConnectChange
    }

    /**
     * Devices that arrive through this bus id go through the same low-power check as scan results,
     * but without the gateway branch.
     */
    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        when (bus.busId) {
            R.id.experience_add_avd_dev -> {//其它方式进行过来
                // The bus payload is cast to List<MGDeviceBean> without a check, so a different
                // payload type fails when the list is read.
                val devs = bus.obj as List<MGDeviceBean>
                devs.forEach {
                    val pAttr = it.getProductAttr()
                    if (pAttr.isLowPower) {
                        if (!mRejectLowPowerMacs.contains(it.address) && !findLowPowerDialog.isShowing) {
                            MeshService.getInstance().API_scan_discoverable_dev(false)
                            showFindLowPowerBle(it)
                        }
                    } else {
                        addDeviceDialog?.addDevice(it)
                    }
                }
            }
        }
    }

    /**
     * A status change on any device asks the presenter to refresh statuses, and
     * onRefreshStatusNotify then redraws the list.
     */
    override fun onDevStatusChange(srcType: Byte, addr: ByteArray?, unitIndex: Byte) {
        super.onDevStatusChange(srcType, addr, unitIndex)
        mPresenter.refreshDevsStatus()
    }

    override fun onRefreshStatusNotify() {
        super.onRefreshStatusNotify()
        mRightAdapter.notifyDataSetChanged()
    }

    /**
     * The output-voltage wheel is created on first use from the detail popup.
     */
    val mOutPutVoltage by lazy {
        PopWheelView(this)
    }

    override fun hideProgress() {
        super.hideProgress()
        // Also ends the pull-to-refresh spinner whenever progress is hidden.
        mSwipe.isRefreshing = false
    }

    /**
     * In edit mode a completed connection changes nothing; otherwise the mesh flags are cleared
     * and the data reloads.
     */
    override fun onConnectComplete() {
        super.onConnectComplete()
        if (editState != 1) {
            mIsMeshChange = false
            mIsMeshConnectChange = false
            mPresenter.iniData()
            if (mIsLowPowerAdd) {
                // A pending low-power add starts a ping only when the mesh device count is not 1;
                // otherwise the flag stays set for the next connection.
                if (MeshService.getInstance()
                        .API_get_dev_num() != 1
                ) {
                    mIsLowPowerAdd = false
                    mPresenter.pingLowPower()
                }
            }
        }
    }

    override fun onDeviceDeleted(srcType: Byte, addr: ByteArray?, status: Byte) {
        super.onDeviceDeleted(srcType, addr, status)
        // Deletions are passed on to MeshUtil after the base handling.
        MeshUtil.getInstance().onDeviceDeleted(srcType, addr, status)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_new_dev_atv
    }

    private lateinit var moveDeviceToRoomDlg: MoveDeviceToRoomDialog
    /**
     * Turning this on makes the base class deliver events to onBusEvent.
     */
    override fun needBus(): Boolean {
        return true
    }

    override fun meshConnectLoading(): Boolean {
        return true
    }

}
