/*
 * Lets the user pick one light target from a floor and room tree and turns it into a four-button
 * switch setup for a panel device, saved through the presenter. Loaded floors arrive through
 * setDataList and fill the left list. Tapping a room rebuilds the right list. Checking a group or
 * device there stores it in selItem, builds four PanelSwitchConfigBean entries and shows them in a
 * popup whose confirm calls save. While open, the screen keeps a BLE link to the panel through
 * BLEConnectUtil, and onSaveSuccess returns to PanelSetAtv.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.panelset

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.constant.expand.setCheck
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelDataBean
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelSwitchConfigBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IPanelCabinetSet
import com.calbenor.ble.mgsmart.mvp.presenter.atv.PanelCabinetSetPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.PanelSelDevLeftAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.PanelSelDevRightAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.device.EditGroupAtv
import com.calbenor.ble.mgsmart.ui.dialog.FindDeviceDialog
import com.calbenor.ble.mgsmart.ui.dialog.MoveDeviceToRoomDialog
import com.calbenor.ble.mgsmart.ui.pop.PopPanelCabinetSet
import com.calbenor.ble.mgsmart.utils.ble.BLEConnectUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import kotlinx.android.synthetic.main.atv_panel_cabinet_set.*

/**
 * 开关面板柜内套餐快速设定
 */
class PanelCabinetSetAtv : BaseBleActivity<IPanelCabinetSet, PanelCabinetSetPresenter>(),IPanelCabinetSet {

    override fun initPresenter(): PanelCabinetSetPresenter = PanelCabinetSetPresenter()

    // Read from the "device" Serializable extra at the start of initLayoutAfter. It must be set
    // before initBLEConnect and onDestroy use it. Both getPanelDev and getDevice return it.
    private lateinit var panelDevice: MGDeviceBean

    private var popPanelCabinetSet: PopPanelCabinetSet? = null
    private val leftAdapter: PanelSelDevLeftAdapter = PanelSelDevLeftAdapter()
    private val rightAdapter: PanelSelDevRightAdapter = PanelSelDevRightAdapter()
    // Filled by setServicePanelData; until then getPanelId reports -1.
    private var paneData: PanelDataBean? = null

    // The adapters are attached before the presenter loads, so floors that arrive later through
    // setDataList land in lists already bound to the RecyclerViews. The BLE connection is started
    // last, once panelDevice is known.
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        panelDevice = intent.getSerializableExtra("device") as MGDeviceBean
        tvTitle.text = "柜内套餐快速设定"
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(tvMenu, tvBack, tvHint)
        ) {
            when (it.id) {
                R.id.tvBack -> {
                    finish()
                }
                R.id.tvHint -> {
                    showSelRoom()
                }
            }
        }
        initRecyclerView()
        mPresenter.getDataList()
        mPresenter.getPanelConfig()
        initBLEConnect()
    }

    // The same list instance is given to leftAdapter, and setDataList refills it in place.
    private val dataList: MutableList<BaseNode> = mutableListOf()
    private fun initRecyclerView() {
        mSwipe.isEnabled = false
        mRecyclerLeft.adapter = leftAdapter
        leftAdapter.setNewInstance(dataList)
        // Room rows become the selected room and rebuild the right list; any other row, such as a
        // floor, expands or collapses.
        leftAdapter.setOnItemClickListener { _, _, position ->
            val item = leftAdapter.data[position]
            if (item is RoomBean) {
                leftAdapter.selectRoom = item
                leftAdapter.notifyDataSetChanged()
                rightListChange()
            } else {
                leftAdapter.expandOrCollapse(position)
            }
        }

        mRecyclerRight.adapter = rightAdapter
        rightAdapter.setNewInstance(rightList)
        rightAdapter.addChildClickViewIds(
            R.id.mGroupCheckbox,
            R.id.mTCheckBox,
            R.id.mSceneCheckBox,
            R.id.ivSceneSwitch,
            R.id.mAdvancedCheckBox,
            R.id.cbThirdDev
        )
        // Each handled branch first unchecks the previous selection, so at most one right-list
        // item is checked and selItem tracks it. Every new selection immediately rebuilds the
        // config and opens the popup.
        rightAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item: BaseNode? = rightAdapter.data[position]
            when (view.id) {
                R.id.mGroupCheckbox -> {
                    removeSelected()
                    (item as GroupBean).check = true
                    selItem = item
                    setSwitchConfig()
                    rightAdapter.notifyDataSetChanged()
                }
                R.id.mTCheckBox -> {
                    removeSelected()
                    if (item is MGDeviceBean) {
                        // The old selection is already cleared at this point, so tapping an
                        // offline device leaves nothing selected and opens no popup.
                        if (item.isOffline()){
                            showToast("设备已离线")
                            return@setOnItemChildClickListener
                        }
                        item.check = true
                        item.deviceName
                    }
                    selItem = item
                    setSwitchConfig()
                    rightAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    lateinit var moveDeviceToRoomDlg: MoveDeviceToRoomDialog
    // The dialog is built once and reused. Its callback receives a room and opens EditGroupAtv for
    // light groups of that room; the result comes back in onActivityResult under
    // REQUEST_CODE_EDIT_GROUP.
    private fun showSelRoom() {
        if (!this::moveDeviceToRoomDlg.isInitialized)
            moveDeviceToRoomDlg = MoveDeviceToRoomDialog(this).apply {
                setCallBack {
                    val intent = Intent(this@PanelCabinetSetAtv, EditGroupAtv::class.java)
                    intent.putExtra("type", DeviceType.light)
                    intent.putExtra("room", it)
                    ActivityUtils.startActivityForResult(
                        this@PanelCabinetSetAtv,
                        intent,
                        REQUEST_CODE_EDIT_GROUP
                    )
                }
            }
        moveDeviceToRoomDlg.show()
    }


    private val rightList: MutableList<BaseNode> = mutableListOf()
    private var mRoomLightGroup: GroupBean? = null
    // Does nothing if no room is selected. Otherwise the rows are ordered as follows: first a
    // synthetic whole-room light group named roomName + "所有灯光", then the room's groups, then light
    // devices passing hasFunction(4). For example, a room with 2 groups and 3 matching lights
    // gives 6 rows. The synthetic group is kept in mRoomLightGroup so setSwitchConfig can
    // recognise it.
    private fun rightListChange() {
        leftAdapter.selectRoom?.let { room ->
            rightList.clear()
            mRoomLightGroup = GroupBean(
                room.id,
                room.lightGroupId,
                room.roomName + "所有灯光",
                DeviceType.light
            )
            rightList.add(mRoomLightGroup!!)
            rightList.addAll(room.groupList)
            rightList.addAll(room.deviceList.filter {
                it.productAttr.deviceType == DeviceType.light
                        && it.hasFunction(4)
            })
            rightAdapter.setNewInstance(rightList)
        }
    }

    private var selItem: BaseNode? = null
    // The old node is unchecked through setCheck before the reference is dropped, so its checkbox
    // clears on the next redraw.
    private fun removeSelected() {
        selItem?.let {
            setCheck(it, false)
            selItem = null
        }
    }

    private var mSwitchConfigs = mutableListOf<PanelSwitchConfigBean>()
    // Builds four entries for button indexes 0 to 3, all aimed at the same selected target. Groups
    // use unitIndex -1 and devices use their loopIndex2Service. If selItem is null, the list stays
    // empty but the popup is still shown.
    private fun setSwitchConfig() {
        mSwitchConfigs.clear()
        //功能设置
        selItem?.let {
            repeat(4) { i ->
                val configBean = PanelSwitchConfigBean(i)
                configBean.btnIndex = i
                if (it is GroupBean) {
                    val id = it.groupId
                    //是所有灯组
                    if (mRoomLightGroup != null && id == mRoomLightGroup!!.deviceGroupId) {
                        //房间id
                        configBean.allId = it.roomId
                        //设备类型
                        configBean.deviceType = it.groupType.key
                        configBean.unitIndex = -1
                        configBean.btnType = 4
                        configBean.group = it
                        configBean.targetName = it.groupName
                    } else {
                        configBean.allId = it.id
                        configBean.deviceType = it.groupType.key
                        configBean.unitIndex = -1
                        configBean.btnType = 2
                        configBean.group = it
                        configBean.targetName = it.groupName
                    }

                } else if (it is MGDeviceBean) {
                    configBean.allId = it.id
                    configBean.btnType = 1
                    val productAttrBean = it.productAttr
                    configBean.deviceType = productAttrBean.deviceType.key
                    configBean.unitIndex = it.loopIndex2Service
                    configBean.device = it
                    configBean.targetName = it.showName()
                }
                // The function type is set per button: 0 gives funType 1, 1 gives 5, 2 gives 8
                // when MeshUtil.autoAble is set and otherwise 2, and 3 gives 13. Buttons 1 and 3
                // carry para 0x1999, which fits in a Short, so the conversions keep the same
                // value.
                when (i) {
                    0 -> {
                        configBean.funType = 1
                    }
                    1 -> {
                        configBean.funType = 5
                        configBean.para = 0x1999.toShort().toInt()
                    }
                    2 -> {
                        configBean.funType = if (MeshUtil.autoAble) 8 else 2
                    }
                    3 -> {
                        configBean.funType = 13
                        configBean.para = 0x1999.toShort().toInt()
                    }
                }
                mSwitchConfigs.add(configBean)
            }
        }
        // The popup is created once and reused. Each call hands it the current list and callback,
        // and confirm saves mSwitchConfigs, the instance refilled above.
        if (popPanelCabinetSet == null) {
            popPanelCabinetSet = PopPanelCabinetSet(this)
        }
        popPanelCabinetSet?.showAtLocation(mRecyclerRight, Gravity.CENTER, 0, 0)
        popPanelCabinetSet?.setData(mSwitchConfigs)
        popPanelCabinetSet?.setConverterCallback {
            mPresenter.save(mSwitchConfigs)
        }
    }


    override fun onOnoffStatus(
        srcType: Byte,
        addr: ByteArray?,
        unitIndex: Byte,
        onoff: Byte,
        groupList: List<Int>?
    ) {
        super.onOnoffStatus(srcType, addr, unitIndex, onoff, groupList)
        // Any on/off report from the mesh makes the presenter refresh device status.
        mPresenter.refreshDevsStatus()
    }

    // Expands the first floor that has rooms and selects its first room, which also rebuilds the
    // right list. If no floor has rooms, the right list keeps its previous content.
    override fun setDataList(list: List<FloorBean>) {
        dataList.clear()
        dataList.addAll(list)
        list.find { it.roomList.isNotEmpty() }
            ?.let {
                it.isExpanded = true
                rightList.clear()
                if (it.roomList.size > 0) {
                    leftAdapter.selectRoom = it.roomList[0]
                    rightListChange()
                }
            }
        leftAdapter.setNewInstance(dataList)
    }

    override fun setServicePanelData(panelData: PanelDataBean) {
        this.paneData = panelData
    }

    override fun getPanelId(): Long {
        return paneData?.id ?: -1L
    }

    // Assumes a selection exists; with selItem null the !! throws.
    override fun getSelItem(): BaseNode = selItem!!

    override fun getPanelDev(): MGDeviceBean {
        return panelDevice
    }

    override fun getDevice(): MGDeviceBean {
        return panelDevice
    }

    // With FLAG_ACTIVITY_CLEAR_TOP, an existing PanelSetAtv in the task has the activities above
    // it removed and is brought back. This screen then finishes.
    override fun onSaveSuccess() {
        val intent = Intent(this, PanelSetAtv::class.java)
        intent.putExtra("device", panelDevice)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        ActivityUtils.startActivity(intent)
        finish()
    }

    /**
     * 连接面板设备
     */
    private fun initBLEConnect() {
        // The listener is installed before start so that timeout and connect events reach this
        // screen. A timeout shows the wake-up dialog, and a connection dismisses it.
        BLEConnectUtil.getInstance()
            .setListener(object : BLEConnectUtil.BLEConnectListener {

                override fun onTimerOut() {
                    showFindDlg()
                }

                override fun onConnected() {
                    mFindDlg?.dismiss()
                }
            })
        BLEConnectUtil.getInstance().start(panelDevice)
    }

    private var mFindDlg: FindDeviceDialog? = null
    // Built once. Its "取消" button stops the connection attempt.
    private fun showFindDlg() {
        if (mFindDlg == null) {
            mFindDlg = FindDeviceDialog(this).apply {
                setMessage(getString(R.string.wake_up_lower_panel_device))
                setConfirmTxt("取消")
                setCallback {
                    BLEConnectUtil.getInstance().stop()
                }
            }
        }
        mFindDlg?.show()
    }

    override fun onRefreshStatusNotify() {
        super.onRefreshStatusNotify()
        // Redraws the right list so device status changes become visible.
        rightAdapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //编辑分组后刷新列表
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_EDIT_GROUP) {
            mPresenter.getDataList()
        }
    }

    private val REQUEST_CODE_EDIT_GROUP = 1223

    override fun onClientControlTargetStatus(
        srcType: Byte?,
        addr: ByteArray?,
        status: Byte?,
        controlType: Byte?,
        controlTarget: ByteArray?
    ) {
        super.onClientControlTargetStatus(srcType, addr, status, controlType, controlTarget)
        LogUtils.e("onClientControlTargetStatus>>status=$status  controlType=$controlType addr=${addr} srcType=${srcType} controlTarget=${controlTarget}")
        // The control-target reply is also forwarded to BLEConnectUtil so the connector sees it.
        BLEConnectUtil.getInstance().onClientControlTargetStatus(srcType,addr,status,controlType,controlTarget)
    }

    // Only low-power panels are disconnected. The listener is then replaced with a no-op so later
    // events no longer call showFindDlg or dismiss on this destroyed screen, and the find dialog
    // is dismissed before the activity goes away.
    override fun onDestroy() {
        //只有是低功耗面板我才退出连接
        val productAttr = panelDevice.productAttr
        if (productAttr.isLowPower){
            BLEConnectUtil.getInstance().stop()
        }
        BLEConnectUtil.getInstance()
            .setListener(object : BLEConnectUtil.BLEConnectListener {
                override fun onTimerOut() {
                }

                override fun onConnected() {
                }
            })
        mFindDlg?.dismiss()
        super.onDestroy()
    }

    override fun setLayoutId(): Int = R.layout.atv_panel_cabinet_set
}
