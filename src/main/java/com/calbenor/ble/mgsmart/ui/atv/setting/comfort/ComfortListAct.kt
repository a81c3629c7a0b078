/*
 * Shows comfort devices in a right-hand list, filtered by the node picked in a left-hand tree, and
 * lets the user rename, move or remove them. The presenter fills the tree through setLeftList,
 * which then asks for the devices of the selected node; setDevList fills the right list.
 * mAdapter.editState is the shared mode flag that decides what the menu button, row taps and
 * long-presses do. Mesh vendor messages make the presenter refresh statuses, and
 * onRefreshStatusNotify redraws the list.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.comfort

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
import com.calbenor.ble.mgsmart.mvp.iv.atv.IComfortList
import com.calbenor.ble.mgsmart.mvp.presenter.atv.ComfortListPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.ComfortAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.PanelLeftAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.ui.dialog.MoveDeviceToRoomDialog
import com.calbenor.ble.mgsmart.ui.pop.PopDevDetail
import com.calbenor.ble.mgsmart.ui.pop.PopSpinner
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.view.HideAnimationUtils


import kotlinx.android.synthetic.main.atv_panel_list.*

class ComfortListAct : BaseBleActivity<IComfortList, ComfortListPresenter>(),
    IComfortList {
    override fun initPresenter(): ComfortListPresenter {
        return ComfortListPresenter()
    }

    // Created on first use and reused; its content and name callback are set again on every show,
    // so the callback always refers to the row just tapped.
    private var inputNameDialog: InputNameDialog? = null

    // Built on the first long-press with its listener attached once; later long-presses reuse it.
    private var mDevInfoPop: PopDevDetail? = null

    private var moveDeviceToRoomDlg: MoveDeviceToRoomDialog? = null


    // One instance whose hint switches between the loading text and the empty-area text.
    private var mEmptyView: EmptyView? = null
    private val mAdapter: ComfortAdapter by lazy {
        ComfortAdapter()
    }
    private val leftAdapter: PanelLeftAdapter by lazy {
        PanelLeftAdapter()
    }
    // Empty placeholder given to the left adapter before any data arrives; setLeftList later
    // replaces the adapter's data with the presenter's list.
    private val floorList: MutableList<BaseNode> = mutableListOf()

    override fun setLayoutId() = R.layout.atv_panel_list


    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvMenu.text = "..."
        tvTitle.text = "舒适列表"
        // Global debouncing drops repeated taps on these three views that come within the debounce
        // window.
        ClickUtils.applyGlobalDebouncing(arrayOf(tvBack, tvMenu, rlBtn)) {
            when (it.id) {

                R.id.tvBack -> {
                    finish()
                }
                R.id.tvMenu -> {
                    // The menu button toggles: in None it opens the mode spinner, and in any other
                    // mode it goes back to None. Only leaving Move also hides the bottom bar.
                    when (mAdapter.editState) {
                        EditStateEnum.None -> {
                            //显示下拉列表框
                            showSpinner()
                        }
                        EditStateEnum.Move -> {
                            //退出移动到其他房间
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
                R.id.rlBtn -> {
                    // Gathers the rows whose checkbox flag was set by the checkbox child click.
                    val list = mAdapter.data.filter { d ->
                        d.check
                    }
                    if (list.isEmpty()) {
                        showToast("请先选择设备")
                        return@applyGlobalDebouncing
                    }
                    moveToRoom(list)
                }
            }
        }
        initListView()
        mPresenter.getData()
    }

    private fun initListView() {
        mRecyclerLeft.adapter = leftAdapter
        leftAdapter.setNewInstance(floorList)
        leftAdapter.addChildClickViewIds(R.id.llMenu)
        // Selecting a NoteAllBean or RoomBean marks it as selected and reloads its devices; any
        // other node type only expands or collapses.
        leftAdapter.setOnItemClickListener { adapter, view, position ->
            val node = leftAdapter.data[position]

            when (node) {
                is NoteAllBean -> {
                    leftAdapter.selNote = node
                    leftAdapter.notifyDataSetChanged()
                    mPresenter.getSafetyDevList(node)
                }
                is RoomBean -> {
                    leftAdapter.selNote = node
                    leftAdapter.notifyDataSetChanged()
                    mPresenter.getSafetyDevList( node)
                }
                else -> {
                    leftAdapter.expandOrCollapse(position)
                }

            }

        }

        mRecycler.adapter = mAdapter
        mEmptyView = EmptyView(this).setHint("正在加载舒适设备...")
        mEmptyView?.also {
            mAdapter.setEmptyView(it)
        }

        // Pull-to-refresh shows the loading hint again and reloads everything, which arrives again
        // through setLeftList.
        mSwipe.setOnRefreshListener {
            mEmptyView?.setHint("正在加载舒适设备...")
            mPresenter.getData()
        }

        // A tap on the row itself opens the config screen whatever the edit mode is.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = mAdapter.data[position]
            val intent = Intent(this, TriadPanelConfigAtv::class.java)
            intent.putExtra("device", bean)
            ActivityUtils.startActivity(intent)
        }

        mAdapter.addChildClickViewIds(
            R.id.swSensor, R.id.llDevName, R.id.checkbox, R.id.btnDel
        )
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = mAdapter.data[position]
            when (view.id) {
                R.id.checkbox -> {
                    bean.check = !bean.check
                    mAdapter.notifyItemChanged(position)
                }
                R.id.btnDel -> {
                    // A negative roomId marks a device that is in no room. Only devices in a room
                    // can be removed here, so the others get a warning and no dialog.
                    if (bean.roomId < 0) {
                        showWrong("当前设备不在房间内，若需要将设备从系统内删除，请前往新增设备中进行操作。")
                        return@setOnItemChildClickListener
                    }
                    HintDialog(this).setIconState(HintDialog.State.Wrong)
                        .setMessage("将 ‘${bean.showName()}’ 从房间内移除，是否继续？")
                        .setLeftBtnText("取消").setRightBtnText("移除")
                        .setSureCallback {
                            //从房间中移除
                            mPresenter.delFromRoom(bean)
                        }.show()

                }
                R.id.llDevName -> {
                    // A name tap opens the config screen in None and the rename dialog in Edit. It
                    // does nothing in Move or Remove, and offline devices are refused.
                    if (mAdapter.editState == EditStateEnum.None) {
                        val intent = Intent(this, TriadPanelConfigAtv::class.java)
                        intent.putExtra("device", bean)
                        ActivityUtils.startActivity(intent)
                        return@setOnItemChildClickListener
                    }
                    if (mAdapter.editState != EditStateEnum.Edit) {
                        //如果当前的不是编辑状态
                        return@setOnItemChildClickListener
                    }

                    if (bean.isOffline()) {
                        showToast("设备已离线")
                        return@setOnItemChildClickListener
                    }

                    if (inputNameDialog == null) {
                        inputNameDialog = InputNameDialog(this)
                    }
                    inputNameDialog!!.setHint("请输入设备名称")
                        .setContent(bean.deviceName)
                        .setDialogTitle("修改设备名称").setCallBackName {
                            mPresenter.updateDeviceName(bean, it)
                        }.show()


                }
                R.id.swSensor -> {
                    // Sends the inverse of the current read state. The bean and adapter are not
                    // touched here; the switch redraws when onRefreshStatusNotify runs.
                    val nextState = !bean.getReadOnOff()
                  MeshUtil.instance.onOffSet(bean, nextState, 0x02)
                }
                else -> {

                }
            }
        }

        mAdapter.setOnItemLongClickListener { adapter, view, position ->
            return@setOnItemLongClickListener if (mAdapter.editState != EditStateEnum.None
            ) {
                false
            } else {
                showDevInfoPop(view, mAdapter.getItem(position))
                true
            }
        }
        // The spinner shows during the initial load and is stopped in hideProgress.
        mSwipe.isRefreshing = true

    }

    // Reuses one popup. Its data is set after it is shown, on every call, so it always shows the
    // pressed device.
    private fun showDevInfoPop(view: View, dev: MGDeviceBean) {
        if (mDevInfoPop == null) {
            mDevInfoPop = PopDevDetail(this).also {
                it.setListener(object : PopDevDetail.PopDevDetailListener {
                    override fun onUpdateOutPut(dev: MGDeviceBean) {
                        super.onUpdateOutPut(dev)
                    }

                    override fun onUpdateName(dev: MGDeviceBean, newName: String) {
                        // Renames go through the same presenter call as the rename dialog, so
                        // updateNameSuccess handles both.
                        mPresenter.updateDeviceName(dev, newName)
                    }

                    override fun onUpdateFunction(dev: MGDeviceBean) {

                    }

                })

            }
        }
        mDevInfoPop?.showAtLocation(view, Gravity.CENTER, 0, 0)
        mDevInfoPop?.setData(dev)
    }


    private var popSpinner: PopSpinner? = null

    // The spinner is built once. Its entries follow the order Edit, Move, Remove, so callback
    // index 1 means Move. For example, picking the second entry sets editState to Move and shows
    // the bottom bar. Reordering the list would break the it == 1 check.
    private fun showSpinner() {
        if (popSpinner == null) {
            popSpinner = PopSpinner(this)
            val list = arrayListOf(EditStateEnum.Edit, EditStateEnum.Move, EditStateEnum.Remove)
            popSpinner?.setData(list.map {
                it.showName
            })
            popSpinner?.setCallback {
                //改变菜单文字
                tvMenu.text = "完成"
                mAdapter.editState = list[it]
                mAdapter.notifyDataSetChanged()
                if (it == 1) {
                    //移动状态
                    changeMoveRoom(true)
                    tvMove.text = "移动到其它房间"
                }
            }
        }
        popSpinner?.showAsDropDown(tvMenu)


    }


    fun moveToRoom(deviceList: List<MGDeviceBean>) {
        if (moveDeviceToRoomDlg == null) {
            moveDeviceToRoomDlg = MoveDeviceToRoomDialog(this)
        }
        // The callback is set again on each call so that it captures this call's deviceList, while
        // the dialog itself is reused.
        moveDeviceToRoomDlg?.setCallBack { room ->
            mPresenter.moveRoom(deviceList, room)
        }
        moveDeviceToRoomDlg?.show()

    }

    // The selNote kept from the earlier selection is used to reload the right list after the tree
    // is replaced. The list is never reloaded from the new data's first node.
    override fun setLeftList(list: MutableList<BaseNode>) {


        leftAdapter.setNewInstance(list)
        leftAdapter.notifyDataSetChanged()
        mPresenter.getSafetyDevList(leftAdapter.selNote)
    }

    override fun setDevList(list: List<MGDeviceBean>) {
        // The hint changes before the data arrives, so an empty result shows the empty-area
        // message and not the loading text.
        mEmptyView?.setHint("该区域内还没有舒适设备")
        mAdapter.setNewInstance(list.toMutableList())
        mAdapter.notifyDataSetChanged()
    }


    override fun updateNameSuccess(device: MGDeviceBean) {
        // Looks the row up with indexOf, which uses equals. A device that is no longer in the
        // current list causes no redraw.
        val index = mAdapter.data.indexOf(device)
        if (index != -1) {
            mAdapter.notifyItemChanged(index)
        }
    }

    private fun changeMoveRoom(isShow: Boolean) {
        // Runs the show or hide animation, then sets visibility directly. rlBtn only takes clicks
        // while the bar is shown.
        HideAnimationUtils(isShow, llBottomLayout)
        llBottomLayout.visibility = if (isShow) View.VISIBLE else View.GONE
        rlBtn.isClickable = isShow
    }

    // Stops the swipe spinner started in initLayoutAfter or by a pull-to-refresh.
    override fun hideProgress() {
        super.hideProgress()
        mSwipe.isRefreshing = false
    }

    override fun onVendorDataReceived(
        srcType: Byte, addr: ByteArray?, opcode: Short, data: ByteArray?, groupList: List<Int>?
    ) {
        super.onVendorDataReceived(srcType, addr, opcode, data, groupList)
        // Every vendor message triggers a status refresh, whatever its opcode or data.
        mPresenter.refreshDevsStatus()
    }

    override fun onRefreshStatusNotify() {
        super.onRefreshStatusNotify()
        // Redraws every row, because a status refresh can touch any device in the list.
        mAdapter.notifyDataSetChanged()
    }
}
