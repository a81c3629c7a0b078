/*
 * Shows the devices that are not yet in any room and lets the user select them for moving, delete
 * them, rename them or long-press for details. The presenter loads data through getNetList and
 * reports back through the IDMAdd callbacks, such as showNoRoomList, onExistMacList and
 * onDelInNetSuccess. deviceList is the one list handed to the adapter, and getDeviceList gives the
 * presenter that same list. While adapter.editState is 1, refresh requests are only recorded in
 * needRefresh, and changeEditState(0) runs them later.
 */
package com.calbenor.ble.mgsmart.ui.fgm.setting

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseFragment
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.mvp.iv.fgm.IDMAdd
import com.calbenor.ble.mgsmart.mvp.presenter.fgm.DMAddPresenter
import com.calbenor.ble.mgsmart.ui.adapter.fgm.DMDeviceAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.device.DeviceMangerAtv
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.dialog.EditDeviceDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.pop.PopDevListInfo
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.view.HideAnimationUtils
import com.ralrirex.connectedmesh.lib.util.DeviceBean
import kotlinx.android.synthetic.main.fg_dm_new.*

@Deprecated(message = "旧版")
class DMAddFgm : BaseFragment<IDMAdd, DMAddPresenter>(), IDMAdd {
    // Created the first time a rename is asked for, then reused for every later rename.
    var editDevDlg: EditDeviceDialog? = null
    val adapter = DMDeviceAdapter()
    private val deviceList = mutableListOf<MGDeviceBean>()
    // Filled only by onExistMacList; here it is read only to pick which toast an unsynced checkbox
    // tap shows.
    val existMacList = mutableListOf<String>()
    // Set when a refresh is asked for during edit mode; cleared and acted on when changeEditState
    // returns to state 0.
    private var needRefresh = false
    private var emptyView: EmptyView? = null
    // Remembered by onDelInNetSuccess so that onDeviceDelStatus hides the progress only for the
    // device whose address matches.
    private var delBean: MGDeviceBean? = null
    // Built on the first long press and reused afterwards.
    private var mDevInfoPop: PopDevListInfo? = null
    override fun initPresenter() = DMAddPresenter()

    override fun setLayoutId() = R.layout.fg_dm_new

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        mRecycler.adapter = adapter
        btnAdd.bindRecyclerView(mRecycler)
        // The hint starts as "querying" and becomes "no new devices" once showNoRoomList has
        // delivered a result.
        emptyView = EmptyView(activity).setHint("正在查询设备...")
        adapter.setEmptyView(emptyView!!)
        // The adapter is given deviceList itself, so later code edits deviceList in place and then
        // calls notifyDataSetChanged instead of passing in a new list.
        adapter.setNewInstance(deviceList)
        tvMove.text = "移动到其它房间"
        // Both buttons share one debounced handler, so quick repeated taps do not open the add
        // dialog or start the move twice.
        ClickUtils.applyGlobalDebouncing(arrayOf(btnAdd, rlBtn)) {
            when (it.id) {
                R.id.btnAdd -> {
                    (activity as DeviceMangerAtv).showAddDeviceDialog()
                }
                R.id.rlBtn -> {
                    // Only rows whose check flag is set are moved; an empty selection stops with a
                    // toast before DeviceMangerAtv.moveToRoom is called.
                    val selects = deviceList.filter { item -> item.check }
                    if (selects.isEmpty()) {
                        showToast("请选择需要移动的设备")
                        return@applyGlobalDebouncing
                    }
                    (activity as DeviceMangerAtv).moveToRoom(selects)
                }
            }
        }
        // The child click listener below fires only for these three view ids.
        adapter.addChildClickViewIds(R.id.btnDel, R.id.ivEditName,
                R.id.mTCheckBox)
        adapter.setOnItemChildClickListener { _, view, position ->
            if (deviceList.size <= position) {
                return@setOnItemChildClickListener
            }
            val bean = deviceList[position]
            when (view.id) {
                R.id.mTCheckBox -> {
                    // A negative id marks a row not yet synced; it cannot be checked. The message
                    // depends on whether its address is in existMacList.
                    if (bean.id < 0) {
                        if (existMacList.contains(bean.address)) {
                            showToast("该设备已存在房间下，请到房间内进行同步")
                        } else {
                            showToast("该设备暂未同步，请先刷新数据")
                        }
                        return@setOnItemChildClickListener
                    }
                    bean.check = !bean.check
                }
                R.id.btnDel -> {
                    // Offline devices are offered a forced delete through forceDelete; online ones
                    // get a normal delDevice. Both wait for the user to confirm.
                    if (bean.isOffline()) {
                        HintDialog(context ?: return@setOnItemChildClickListener)
                                .setMessage("当前设备已离线，是否将其强制从网络中删除？")
                                .setIconState(HintDialog.State.Error)
                                .setLeftBtnText("取消")
                                .setRightBtnText("强制删除")
                                .setSureCallback {
                                    mPresenter.forceDelete(bean)
                                }.show()
                    } else {
                        HintDialog(context ?: return@setOnItemChildClickListener)
                                .setMessage("你确认删除当前设备？")
                                .setIconState(HintDialog.State.Wrong)
                                .setLeftBtnText("取消")
                                .setRightBtnText("删除")
                                .setSureCallback {
                                    mPresenter.delDevice(bean)
                                }.show()
                    }
                }
                R.id.ivEditName -> {
                    // Renaming is refused while the device is offline.
                    if (bean.isOffline()) {
                        showToast("设备已离线")
                        return@setOnItemChildClickListener
                    }
                    if (editDevDlg == null) {
                        editDevDlg = EditDeviceDialog(context ?: return@setOnItemChildClickListener)
                    }
                    // The dialog is shared, so setContent refills it with the tapped row's name
                    // each time, and the callback binds this particular bean.
                    editDevDlg?.setHint("请输入设备名称")
                            ?.setContent(bean.showName())
                            ?.setCallBackName { value: String, roomBean: RoomBean? ->
                                mPresenter.updateDevice(bean, roomBean, value)
                            }
                            ?.show()
                }
            }
            // One full redraw after any branch, which also shows a toggled checkbox.
            adapter.notifyDataSetChanged()
        }
        mSwipe.setOnRefreshListener {
            // refreshList does nothing but set needRefresh and stop the spinner while edit mode is
            // on, so the toast only explains why nothing reloaded.
            refreshList()
            if (adapter.editState == 1) {
                showToast("请先退出编辑模式再刷新")
            }
        }
        adapter.addChildLongClickViewIds(R.id.llDevName)
        adapter.setOnItemChildLongClickListener { _, view, pos ->
            if (adapter.editState == 1) {
                return@setOnItemChildLongClickListener false
            }
            if (mDevInfoPop == null) {
                mDevInfoPop = PopDevListInfo(mContext())
            }
            mDevInfoPop?.showAtLocation(view, Gravity.CENTER, 0, 0)
            // The popup gets the whole adapter data and the pressed index, not just a single row.
            mDevInfoPop?.setData(adapter.data, pos)
            true
        }
    }

    @Synchronized
    fun onHomeidDeviceFound(device: String?, rssi: Int) {}

    fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte) {
        // Stops when addr is null or MeshUtil finds no device for it. Otherwise device statuses
        // are reloaded only if a row's address equals that device's btAddrStr.
        val deviceBean = MeshUtil.getInstance().getDeviceBean(srcType, addr ?: return) ?: return
        val isRefreshFlag = adapter.data.find {
            deviceBean.btAddrStr == it.address
        } != null
        if (isRefreshFlag) {
            mPresenter.refreshDevsStatus()
        }
    }

    fun moveGroupSuccess(moveList: List<MGDeviceBean>) {
        // Each moved bean is removed from the adapter one at a time.
        moveList.forEach {
            adapter.remove(it)
        }
    }

    // State 1 is edit mode: it shows the bottom move bar and switches btnAdd. Going back to state
    // 0 with needRefresh set reloads the list once.
    fun changeEditState(state: Int) {
        adapter.editState = state
        adapter.notifyDataSetChanged()
        btnAdd.setEditState(state == 1)
        changeMoveRoom(state == 1)
        if (state == 0 && needRefresh) {
            needRefresh = false
            refreshList()
        }
    }

    fun onDeviceDelStatus(bean: DeviceBean) {
        if (bean.btAddrStr == delBean?.address) { //判断是否为选中删除的设备
            hideProgress()
        }
    }

    fun onAddDeviceSuccess() {
        mPresenter.getNetList()
    }

    private fun changeMoveRoom(isShow: Boolean) {
        // The bar's visibility and rlBtn's clickability are set together, so the move button
        // cannot be clicked while the bar is gone.
        HideAnimationUtils(isShow, llBottomLayout)
        llBottomLayout.visibility = if (isShow) View.VISIBLE else View.GONE
        rlBtn.isClickable = isShow
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshList()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshList()
    }

    fun refreshList(needClear: Boolean = false) {
        // Order matters: edit mode defers the refresh first, then a load already in progress
        // blocks a second one, and only then is the list optionally cleared and reloaded.
        if (adapter.editState == 1) {
            needRefresh = true
            mSwipe.isRefreshing = false
            return
        }
        if (mPresenter.isLoading) {
            return
        }
        if (needClear) {
            deviceList.clear()
            adapter.notifyDataSetChanged()
        }
        mPresenter.getNetList()
    }

    fun clearList() {
        deviceList.clear()
        adapter.notifyDataSetChanged()
    }

    // Replaces the contents in place so the adapter keeps reading the same list instance.
    override fun showNoRoomList(list: List<MGDeviceBean>) { //设备列表刷新成功回调
        deviceList.clear()
        deviceList.addAll(list)
        adapter.notifyDataSetChanged()
        emptyView?.setHint("暂无新增设备")
    }

    override fun onGetListBefore() {
        emptyView?.setHint("正在查询设备...")
    }

    // The row is removed and the mesh-side delete is started at once, before the mesh reports back
    // through onDeviceDelStatus.
    override fun onDelInNetSuccess(delBean: MGDeviceBean) {
        this.delBean = delBean
        adapter.remove(delBean)
        mPresenter.delDeviceInMesh(delBean)
        // A device that splits into loops has an extra LoopBean row with the same address. That
        // row is found and removed as well, so both rows go away.
        if (delBean.productAttr.canSplitLoop()) {
            //兼容两路双控开关，不是列表只有一个单元的数据，需额外删除一个UI数据
            adapter.data.find { item -> (item is LoopBean && item.address == delBean.address) }?.let {
                val index = adapter.data.indexOf(it)
                if (index != -1)
                    adapter.removeAt(index)
            }
        }
    }

    override fun getDeviceList(): MutableList<MGDeviceBean> {
        // Returns the live list, not a copy, so the presenter's changes reach the adapter's data.
        return deviceList
    }

    override fun onSaveDeviceSuccess() {
        refreshList()
    }

    override fun onExistMacList(macList: List<String>) {
        existMacList.clear()
        existMacList.addAll(macList)
    }

    override fun removeDevInList(device: MGDeviceBean) {
        // indexOf returns -1 when the device is no longer shown, and then nothing is removed.
        val index = adapter.data.indexOf(device)
        if (index != -1) {
            adapter.removeAt(index)
        }
    }

    override fun notifyAdapter() {
        adapter.notifyDataSetChanged()
    }

    override fun updateNameSuccess(dev: MGDeviceBean) {
        val index = adapter.data.indexOf(dev)
        if (index != -1) {
            // Only the row that changed is redrawn, and only if it is still in the list.
            adapter.notifyItemChanged(index)
        }
    }

    // Same row removal as onDelInNetSuccess, including the extra loop row, but with no mesh delete
    // and no delBean tracking.
    override fun dropDevSuccess(dev: MGDeviceBean) {
        val index = adapter.data.indexOf(dev)
        if (index != -1) {
            adapter.removeAt(index)
        }
        if (dev.productAttr.canSplitLoop()) {
            //兼容两路双控开关，不是列表只有一个单元的数据，需额外删除一个UI数据
            adapter.data.find { item -> (item is LoopBean && item.address == dev.address) }?.let {
                val loopIndex = adapter.data.indexOf(it)
                if (loopIndex != -1)
                    adapter.removeAt(loopIndex)
            }
        }
    }

    override fun hideProgress() {
        super.hideProgress()
        // Also stops the pull-to-refresh spinner, so every path that hides progress ends the
        // refresh animation.
        mSwipe.isRefreshing = false
    }

    fun onGroupStatus(srcType: Byte, addr: ByteArray?, status: Byte, groupId: Byte, deviceBean: DeviceBean?) {

    }
}
