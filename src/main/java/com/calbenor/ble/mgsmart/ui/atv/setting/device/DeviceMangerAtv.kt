/*
 * Hosts a two-tab device screen, where tab 0 shows the device list fragment and tab 1 shows the
 * add fragment, both in the same container, with one edit toggle shared by both fragments. Adding
 * starts in showAddDeviceDialog, which starts a mesh scan; each device found by
 * onDiscoverableDeviceFound or delivered by a bus event is routed by its product attributes. A
 * low-power device pauses the scan and opens a confirm dialog, and any other device goes into the
 * add dialog's list. Mesh callbacks for on/off, delete, group and add status go to the presenter
 * and to the fragment of currentTab, so that field decides who sees each event.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.device

import android.bluetooth.BluetoothDevice
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IDeviceManager
import com.calbenor.ble.mgsmart.mvp.presenter.atv.DeviceManagerPresenter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.dialog.AddDeviceDialog
import com.calbenor.ble.mgsmart.ui.dialog.FindLowPowerDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.MoveDeviceToRoomDialog
import com.calbenor.ble.mgsmart.ui.fgm.setting.DMAddFgm
import com.calbenor.ble.mgsmart.ui.fgm.setting.DMMyDeviceFgm
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.ProductAttrUtil
import com.ralrirex.connectedmesh.lib.MeshService
import com.ralrirex.connectedmesh.lib.util.DeviceBean

import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 添加设备，编辑列表界面
 */
@Deprecated("以前的版本")
class DeviceMangerAtv : BaseBleActivity<IDeviceManager, DeviceManagerPresenter>(), IDeviceManager {

    /**
     * Holds 0 for the list tab or 1 for the add tab, and it picks the fragment that mesh callbacks
     * reach. It is also the flag given to moveToRoomOnNet and the result of meshConnectLoading.
     */
    private var currentTab = 0
    /**
     * Created on first use and then reused; while it is null, onDiscoverableDeviceFound ignores
     * every device.
     */
    private var addDeviceDialog: AddDeviceDialog? = null
    /**
     * Both fragments are created on first visit to their tab and kept afterwards, so a fragment
     * only gets forwarded events once it exists.
     */
    private var addFgm: DMAddFgm? = null
    private var myFgm: DMMyDeviceFgm? = null

    /**
     * Its isShowing state keeps only one low-power prompt on screen at a time.
     */
    private var findLowPowerDialog: FindLowPowerDialog? = null

    override fun initPresenter(): DeviceManagerPresenter = DeviceManagerPresenter()

    override fun setLayoutId(): Int = R.layout.atv_device_manager

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle1).setSelected(true)
        findViewById<ImageView>(R.id.iv2).visibility = View.INVISIBLE
        findViewById<GradientTextView>(R.id.tvMenu).text = "编辑"
        // One debounced handler serves all four views and branches on the view id.
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(
                findViewById<ImageView>(R.id.tvBack),
                findViewById<GradientTextView>(R.id.tvMenu),
                findViewById<RelativeLayout>(R.id.rlMine),
                findViewById<RelativeLayout>(R.id.rlAdd)
            )
        ) {
            when (it.id) {
                R.id.tvBack -> {
                    finish()
                }
                R.id.tvMenu -> {
                    changeFgmEditState()
                }
                // A tab switch leaves edit mode first, so the newly shown fragment is never
                // entered while the menu reads "完成".
                R.id.rlMine -> {
                    currentTab = 0
                    findViewById<GradientTextView>(R.id.tvTitle1).setNeedGradient(true)
                    findViewById<GradientTextView>(R.id.tvTitle2).setNeedGradient(false)
                    findViewById<ImageView>(R.id.iv1).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv2).visibility = View.INVISIBLE
                    if (editState == 1) {
                        changeFgmEditState()
                    }
                    showContentFgm(0)
                }
                R.id.rlAdd -> {
                    currentTab = 1
                    findViewById<GradientTextView>(R.id.tvTitle1).setNeedGradient(false)
                    findViewById<GradientTextView>(R.id.tvTitle2).setNeedGradient(true)
                    findViewById<ImageView>(R.id.iv1).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.iv2).visibility = View.VISIBLE
                    if (editState == 1) {
                        changeFgmEditState()
                    }
                    showContentFgm(1)
                }
            }
        }
        // The extra defaults to 0. Only 0 and 1 make showContentFgm show a fragment, and every
        // value except 1 gets the tab-0 styling.
        val tab = intent.getIntExtra("selectTag", 0)
        currentTab = tab
        showContentFgm(tab)
        if (tab == 1) {
            findViewById<GradientTextView>(R.id.tvTitle1).setNeedGradient(false)
            findViewById<GradientTextView>(R.id.tvTitle2).setNeedGradient(true)
            findViewById<ImageView>(R.id.iv1).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv2).visibility = View.VISIBLE
            if (editState == 1) {
                changeFgmEditState()
            }
        } else {
            findViewById<GradientTextView>(R.id.tvTitle2).setNeedGradient(false)
        }
    }

    /**
     * Holds 0 for normal mode or 1 for edit mode, and the menu text mirrors it as "编辑" or "完成".
     */
    private var editState = 0
    /**
     * Flips the state and pushes the new value to each fragment that exists. A fragment created
     * after a toggle is not told the current state until the next toggle.
     */
    private fun changeFgmEditState() {
        editState = if (editState == 0) 1 else 0
        findViewById<GradientTextView>(R.id.tvMenu).text =
            if (editState == 0) "编辑" else "完成"
        if (addFgm != null) {
            addFgm!!.changeEditState(editState)
        }
        if (myFgm != null) {
            myFgm!!.changeEditState(editState)
        }
    }

    private fun showContentFgm(index: Int) {
        when (index) {
            0 -> {
                if (myFgm == null) {
                    myFgm = DMMyDeviceFgm()
                }
                showFragment(myFgm!!, R.id.flContent, "my_fgm")
            }
            1 -> {
                if (addFgm == null) {
                    addFgm = DMAddFgm()
                }
                showFragment(addFgm!!, R.id.flContent, "add_fgm")
            }
        }
    }

    /**
     * Clears the low-power flag and the rejected addresses, so a device declined in an earlier
     * session is offered again. The dialog is reset rather than rebuilt, and the scan starts
     * before it is shown; the sign and all callbacks hand the chosen devices to the presenter.
     */
    fun showAddDeviceDialog() {
        mIsLowPowerAdd = false
        mRejectLowPowerMacs.clear()
        if (addDeviceDialog == null) {
            addDeviceDialog = AddDeviceDialog(this)
            // Registered only once, when the dialog is first built. On dismiss it stops the scan
            // and reconnects the mesh only if nothing was added and no low-power add is running.
            // For example, closing without adding stops the scan and then reconnects, while
            // accepting a low-power device only stops the scan.
            addDeviceDialog!!.setOnDismissListener(DialogInterface.OnDismissListener {
                MeshUtil.getInstance().stopScanDevice()
                if (addDeviceDialog != null && !addDeviceDialog!!.isAdd() && !mIsLowPowerAdd) {
                    MeshUtil.getInstance().reConnectMesh()
                }
            })
        } else {
            addDeviceDialog?.reset()
        }
        MeshUtil.getInstance().startScanDevice()
        addDeviceDialog?.show()
        addDeviceDialog?.setCallbackSign {
            mPresenter.addSignDevice(it)
        }
        addDeviceDialog?.setCallbackAll {
            mPresenter.addAllDevice(it)
        }
    }

    /**
     * Read by the dismiss listener to skip the mesh reconnect while a low-power device is being
     * added.
     */
    private var mIsLowPowerAdd = false

    /**
     * Addresses the user declined in this add session; both discovery paths skip them. Entries can
     * be null because a found device's address can be null.
     */
    private var mRejectLowPowerMacs = CopyOnWriteArrayList<String?>()

    /**
     * The callback is set only when the dialog is created. Callers pause discoverable scanning
     * before calling this, and a decline records the address and resumes the scan.
     */
    private fun showFindLowPowerBle(device: MGDeviceBean) {
        if (findLowPowerDialog == null) {
            findLowPowerDialog = FindLowPowerDialog(this)
            findLowPowerDialog?.setCallback { isAdd, dev ->
                if (isAdd) {
                    // The flag must be set before dismiss so that the dismiss listener sees it and
                    // does not reconnect the mesh.
                    mIsLowPowerAdd = true
                    addDeviceDialog?.dismiss()
                    mPresenter.addLowPowerBle(dev)
                } else {
                    mRejectLowPowerMacs.add(dev.address)
                    MeshService.getInstance().API_scan_discoverable_dev(true)
                }
            }
        }
        findLowPowerDialog?.show()
        findLowPowerDialog?.setDevice(device)
    }

    /**
     * A low-power device in the list is skipped, not queued, while a prompt is showing. For a list
     * [A, B] of two low-power devices, A is prompted and B is dropped; devices that are not
     * low-power still go to the add dialog.
     */
    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        when (bus.busId) {
            R.id.experience_add_avd_dev -> {
                val list = bus.obj as List<MGDeviceBean>
                for (device in list) {
                    if (device.productAttr.isLowPower) {
                        //低功耗蓝牙设备
                        if (mRejectLowPowerMacs.contains(device.address)) {
                            continue
                        }
                        if (findLowPowerDialog != null && findLowPowerDialog!!.isShowing) {
                            continue
                        }
                        MeshService.getInstance().API_scan_discoverable_dev(false)
                        showFindLowPowerBle(device)
                    } else {
                        addDeviceDialog?.addDevice(device)
                    }
                }
            }
        }
    }

    /**
     * Forwarded on the UI thread to the fragment of the current tab only; the other fragment
     * misses the update.
     */
    override fun onOnoffStatus(
        srcType: Byte,
        addr: ByteArray?,
        unitIndex: Byte,
        onoff: Byte,
        groupList: List<Int>?
    ) {
        super.onOnoffStatus(srcType, addr, unitIndex, onoff, groupList)
        runOnUiThread {
            if (currentTab == 1 && addFgm != null) {
                addFgm!!.onOnoffStatus(srcType, addr, unitIndex, onoff)
            } else if (currentTab == 0 && myFgm != null) {
                myFgm!!.onOnoffStatus(srcType, addr, unitIndex, onoff)
            }
        }
    }

    /**
     * Builds an MGDeviceBean from the advertisement. The name falls back to the product's defName
     * when the device has none, and appId takes the company id.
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
        //添加设备弹窗未创建，不处理
        if (addDeviceDialog == null) {
            return
        }
        // cidPid packs two 16-bit ids: the lower half is the company id and the upper half is the
        // product id, so 0x12345678 gives companyId 0x5678 and productId 0x1234.
        val companyId = cidPid and 0xFFFF
        val productId = (cidPid shr 16) and 0xFFFF
        val productAttr = ProductAttrUtil.getInstance().getProductAttr(productId, companyId)
        val bean = MGDeviceBean(dev?.address, rssi)
        bean.deviceName = dev?.name ?: productAttr.defName
        bean.productId = productId
        bean.companyId = companyId
        bean.appId = companyId
        if (productAttr.isLowPower) {
            //低功耗蓝牙设备
            if (mRejectLowPowerMacs.contains(dev?.address)) {
                return
            }
            // Unlike the bus path, a low-power device found while a prompt is open is simply
            // dropped.
            if (findLowPowerDialog == null || !findLowPowerDialog!!.isShowing) {
                MeshService.getInstance().API_scan_discoverable_dev(false)
                showFindLowPowerBle(bean)
            }
        } else {
            addDeviceDialog?.addDevice(bean)
        }
    }

    /**
     * Looks the device up by address, using an empty string when it is null, and uploads it if
     * found. The add status reaches the presenter only with a non-null address.
     */
    override fun onDeviceAddStatus(device: String?, status: Int) {
        super.onDeviceAddStatus(device, status)
        runOnUiThread {
            val devItemBean = MeshUtil.getInstance().findDevice(device ?: "")
            if (devItemBean != null) {
                mPresenter.putDevListToNet(arrayListOf(devItemBean))
            }
            if (device != null) {
                mPresenter.addSignDeviceStatus(device, status)
            }
        }
    }

    /**
     * Of the status codes, 8 only logs the mesh init flag, 4 clears the add list only on the add
     * tab, and 5 clears it on either tab.
     */
    override fun onMeshStatusChanged(status: Int, addr: String?) {
        super.onMeshStatusChanged(status, addr)
        runOnUiThread {
            when (status) {
                8 -> {
                    LogUtils.e("MeshStatusMeshChanged>>" + MeshUtil.getInstance().isMeshInitSuccess)
                }
                4 -> {
                    if (currentTab == 1 && addFgm != null && addFgm != null) {
                        addFgm!!.clearList()
                    }
                }
                5 -> {
                    if (addFgm != null) {
                        addFgm!!.clearList()
                    }
                }
            }
        }
    }

    /**
     * Stored by moveToRoom and read back through getMoveDeviceList, including in moveGroupSuccess.
     */
    private var moveDeviceList: List<MGDeviceBean>? = null

    /**
     * The presenter hears every group status, but the list fragment is not refreshed while
     * loadingDialog is showing.
     */
    override fun onGroupStatus(srcType: Byte, addr: ByteArray?, status: Byte, groupId: Byte,deviceBean: DeviceBean?) {
        super.onGroupStatus(srcType, addr, status, groupId,deviceBean)
        mPresenter.onMoveGroupChange()
        if (myFgm != null && !(loadingDialog != null && loadingDialog!!.isShowing)) {
            myFgm!!.onGroupStatus()
        }
    }

    override fun onHomeidDeviceFound(device: String?, rssi: Int) {
        super.onHomeidDeviceFound(device, rssi)
    }

    /**
     * The sure callback reconnects the mesh, and the cancel callback calls addAllDevice again with
     * an empty list.
     */
    override fun addAllTimeOut() {
        HintDialog(this)
            .setMessage("所有设备是否已停止闪烁")
            .setIconState(HintDialog.State.Wrong)
            .setLeftBtnText("闪烁中")
            .setRightBtnText("已停止闪烁")
            .setSureCallback {
                mPresenter.reConnectMesh()
            }
            .setCancelCallback {
                mPresenter.addAllDevice(ArrayList())
            }
            .show()
    }

    private var moveDeviceToRoomDlg: MoveDeviceToRoomDialog? = null
    /**
     * Saves the list before the dialog opens so a later moveGroupSuccess can pass it on. The room
     * choice goes to the presenter along with whether the add tab is active.
     */
    fun moveToRoom(deviceList: List<MGDeviceBean>) {
        moveDeviceList = deviceList
        if (moveDeviceToRoomDlg == null) {
            moveDeviceToRoomDlg = MoveDeviceToRoomDialog(this)
        }
        moveDeviceToRoomDlg!!.setCallBack { roomBean ->
            mPresenter.moveToRoomOnNet(roomBean, currentTab == 1)
        }
        moveDeviceToRoomDlg!!.show()
    }

    /**
     * Returns early when addr is null, and only the add fragment, on the add tab, hears about the
     * deletion.
     */
    override fun onDeviceDeleted(srcType: Byte, addr: ByteArray?, status: Byte) {
        super.onDeviceDeleted(srcType, addr, status)
        val deviceBean = MeshUtil.getInstance().getDeviceBean(srcType, addr ?: return)
        if (deviceBean != null) {
            if (currentTab == 1) {
                if (addFgm != null) {
                    addFgm!!.onDeviceDelStatus(deviceBean)
                }
            }
        }
    }

    /**
     * Gives an empty list when moveToRoom has not run yet.
     */
    override fun getMoveDeviceList(): List<MGDeviceBean> = moveDeviceList ?: ArrayList()
    override fun addDeviceSuccess() {
        if (currentTab == 1 && addFgm != null) {
            addFgm!!.onAddDeviceSuccess()
        }
    }

    /**
     * On the add tab the moved devices go to the add fragment, while on the list tab the list
     * fragment reloads.
     */
    override fun moveGroupSuccess() {
        if (currentTab == 1 && addFgm != null) {
            addFgm!!.moveGroupSuccess(getMoveDeviceList())
        } else if (currentTab == 0 && myFgm != null) {
            myFgm!!.refreshList()
        }
    }

    /**
     * Refreshes the add fragment after a connect, whichever tab is showing.
     */
    override fun onConnectComplete() {
        super.onConnectComplete()
        if (addFgm != null) {
            addFgm!!.refreshList(false)
        }
    }

    /**
     * True only on the add tab.
     */
    override fun meshConnectLoading(): Boolean = currentTab == 1

    override fun needBus(): Boolean = true
}
