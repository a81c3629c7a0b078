/*
 * Shows the devices and groups of one room, passed in the intent, in four tabs, and lets the user
 * switch between edit modes chosen from a drop-down spinner. Each mode sets mEditState,
 * reconfigures the expandable list and the bottom bar, then asks the presenter to refilter the
 * data for the current tab's device type. The presenter answers through the IRoomDev callbacks,
 * and most success callbacks call getData(mRoom) again to reload the whole room. Find-light mode
 * sits on top of the other modes: tapping a device opens a dialog while an Rx interval blinks that
 * light once a second. Direct on/off commands go through the MeshUtil singleton, while data edits
 * go through the presenter.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.device

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.constant.EditStateEnum
import com.calbenor.ble.mgsmart.entity.adapter.AddNoteBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.mvp.iv.atv.IRoomDev
import com.calbenor.ble.mgsmart.mvp.presenter.atv.RoomDevPresenter
import com.calbenor.ble.mgsmart.ui.custom.MGExpandListView
import com.calbenor.ble.mgsmart.ui.dialog.FindLightDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.MoveDeviceToRoomDialog
import com.calbenor.ble.mgsmart.ui.pop.PopDevDetail
import com.calbenor.ble.mgsmart.ui.pop.PopSpinner
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.view.HideAnimationUtils
import com.ralrirex.connectedmesh.lib.util.DeviceBean

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.atv_room_dev.*

/**
 * 房间内设备（灯、窗帘、传感器、网关）和群组管理
 * 功能：分类显示该房间下的设备和群组，可将设备移动到其它房间，不支持移动群组；可将设备移出房间，可编辑名称，可排序，可添加、解散群组，可从群组内移除设备
 */
class RoomDevAtv : BaseBleActivity<IRoomDev, RoomDevPresenter>(), IRoomDev {

    // Read from the "room" extra in initLayoutAfter before any presenter call. Every reload,
    // whether from refresh, activity result or success callback, passes this same room.
    lateinit var mRoom: RoomBean
    // Mapped to a DeviceType by getCurrentDevType. Any value above 2 falls through to gateway.
    var mCurrentTab = 0//当前的设备 tag 0:灯 1:窗帘 2:传感器 3:网关
    // Starts as Edit. Only the spinner callback and the exit-find-light button change it.
    var mEditState = EditStateEnum.Edit//编辑状态
    // True from choosing OpenFindLight until tvExitFindLight is tapped. While it is set, the menu
    // spinner is blocked and device taps open the find-light dialog instead of toggling.
    var mIsFindLight = false//是否为找灯模式

    override fun initPresenter(): RoomDevPresenter {
        return RoomDevPresenter()
    }

    // Reads the room, decorates the title bar, routes six views through one debounced click
    // handler, configures the list, then loads data. mRoom must be assigned first because both the
    // refresh listener and the initial getData use it.
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        mRoom = intent.getSerializableExtra("room") as RoomBean
        tvTitle.text = mRoom.roomName
        tvMenu!!.text = "编辑"
        val drawable = ContextCompat.getDrawable(this,R.mipmap.ic_expand_close)
        if (drawable != null) {
            // setCompoundDrawables draws nothing unless the drawable has bounds, so the intrinsic
            // size is applied here.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tvMenu!!.setCompoundDrawables(null, null, drawable, null)
        }
        tvMove!!.text = "移动到其它房间"
        tvTips.setText("温馨提示：长按可进行查看详情和编辑")
        // Global debouncing makes quick repeated taps on these views be ignored. The handler then
        // dispatches on the view id.
        ClickUtils.applyGlobalDebouncing(
            arrayOf(tvMenu, tvBack, rlBtn, tvExitFindLight, tvAllOff, tvRoomOff)
        ) {
            when (it!!.id) {
                R.id.rlBtn -> onBottomClick()
                R.id.tvBack -> finish()
                R.id.tvMenu -> {
                    // Mode changes are refused while find-light is active, so the user has to
                    // leave that mode through its own bottom bar first.
                    if (mIsFindLight) {
                        showToast("请先退出寻灯模式！")
                    } else {
                        showSpinner()
                    }
                }
                R.id.tvExitFindLight -> {
                    // Restores plain Edit mode: hides the find-light bar and the move bar if it is
                    // showing, re-enables pull-to-refresh and on/off switching, returns the list
                    // to its top level and refilters.
                    changeFindLightBottom(false)
                    tvMenu!!.text = "编辑"
                    mIsFindLight = false
                    mEditState = EditStateEnum.Edit
                    if (llBottomLayout.visibility == View.VISIBLE) {
                        changeMoveRoom(false)
                    }
                    expandListView!!.setEditState(mEditState)
                    mSwipe.isEnabled = true
                    expandListView!!.setOnOffAble(true)
                    expandListView!!.resetToLevel1()
                    expandListView!!.notifyAdapter()
                    mPresenter!!.filterData(getCurrentDevType(), mEditState)
                }
                R.id.tvRoomOff -> {
                    // Sends the current flag, then inverts it, so the label shows what the next
                    // tap will send. For example, the flag starts false, so the first tap sends
                    // off, the flag becomes true and the label reads "房间灯开".
                    MeshUtil.getInstance().onOffSet(
                        GroupBean(mRoom.lightGroupId),
                        mFindLightOnOff,
                        0
                    )
                    mFindLightOnOff = !mFindLightOnOff
                    tvRoomOff.setText(if (mFindLightOnOff) "房间灯开" else "房间灯关")
                }
                R.id.tvAllOff -> {
                    // Works like the room button, but targets GroupBean(255). It shares
                    // mFindLightOnOff with tvRoomOff, so a tap on either button changes what the
                    // other will send next.
                    MeshUtil.getInstance().onOffSet(
                        GroupBean(255),
                        mFindLightOnOff,
                        0
                    )
                    mFindLightOnOff = !mFindLightOnOff
                    tvAllOff.setText(if (mFindLightOnOff) "全屋灯开" else "全屋灯关")
                }
            }
        }
        // The list is configured before the first getData so that setListData lands in a ready
        // view.
        initListView()
        mPresenter!!.getData(mRoom)
    }

    // Next on/off value sent by the two find-light bottom buttons.
    private var mFindLightOnOff = false
    // The bottom button acts only in GroupManagement, where it dissolves groups, and in Move,
    // where it moves the checked devices. changeMoveRoom makes rlBtn unclickable whenever the bar
    // is hidden.
    private fun onBottomClick() {
        if (mEditState == EditStateEnum.GroupManagement) {
            //解散群组
            if (expandListView!!.levelParentData == null) {
                //当前没有选中群组，选中一个或多个群组解散群组
                val selected =
                    expandListView!!.checkData.filter { it -> it is GroupBean }
                        .map { it as GroupBean }.toMutableList()
                if (selected.isEmpty()) {
                    showToast("请先选择群组")
                    return
                }
                var hint = "即将解散选中的${selected.size}个群组，是否继续？"
                // Only the first group containing an offline device is named. With groups A (all
                // online) and B (one offline) checked, the warning names B.
                val hasOff = selected.firstOrNull { it.deviceList.any { it.isOffline } }
                if (hasOff != null) {
                    hint =
                        "‘${hasOff.groupName}’内有设备已离线，继续解散群组，可能会导致离线的设备数据异常，是否继续？"
                }
                HintDialog(this).setIconState(HintDialog.State.Wrong).setMessage(hint)
                    .setLeftBtnText("取消")
                    .setRightBtnText("解散").setSureCallback {
                        // The captured selection is dissolved only if the user confirms.
                        mPresenter!!.removeGroups(selected)
                    }.show()
            } else if (expandListView!!.levelParentData is GroupBean) {
                //当前已进入群组，解散当前群组
                val selected = expandListView!!.levelParentData as GroupBean
                var hint = "即将解散群组'${selected.groupName}'，是否继续？"
                val hasOff = selected.deviceList.firstOrNull { it.isOffline }
                if (hasOff != null) {
                    hint = "当前群组内有设备已离线，继续解散群组，可能会导致离线的设备数据异常，是否继续？"
                }
                HintDialog(this).setIconState(HintDialog.State.Wrong).setMessage(hint)
                    .setLeftBtnText("取消")
                    .setRightBtnText("解散").setSureCallback {
                        mPresenter!!.removeGroups(mutableListOf(selected))
                    }.show()
            }
        } else if (mEditState == EditStateEnum.Move) {
            //移动到其它房间
            var selected = expandListView!!.checkData.filter { it -> it is MGDeviceBean }
                .map { it as MGDeviceBean }.toMutableList()
            if (selected.isEmpty()) {
                showToast("请先选择设备")
                return
            }
            // The dialog is created once and reused. Its callback is replaced on every tap so that
            // it captures the current selection.
            if (moveDeviceToRoomDlg == null) {
                moveDeviceToRoomDlg = MoveDeviceToRoomDialog(this)
            }
            moveDeviceToRoomDlg?.setCallBack {
                mPresenter!!.moveRoom(selected, it)
            }
            moveDeviceToRoomDlg?.show()
        }
    }

    //移动到其它房间的 dialog
    private var moveDeviceToRoomDlg: MoveDeviceToRoomDialog? = null

    private fun initListView() {
        // Pull-to-refresh reloads the whole room. hideProgress stops the spinner.
        mSwipe.setOnRefreshListener {
            mPresenter!!.getData(mRoom)
        }

        // The tab order must match the index mapping in getCurrentDevType: 0 light, 1 curtain, 2
        // sensor, 3 gateway.
        expandListView!!.addTab("灯光", null).addTab("窗帘", null).addTab("安全", null)
            .addTab("网关", null)
        expandListView!!.setCheckStyle(1)
        expandListView!!.setOnOffAble(true)
        expandListView!!.setSwitchLongAble(true)
        expandListView!!.setEditState(mEditState)
        expandListView!!.setListener(object : MGExpandListView.IExpandListListener {

            override fun onIconClick(item: BaseNode) {
                // In find-light mode a device tap opens the blink dialog. Otherwise only IControl
                // items are handled: they vibrate and get a toggle command, except triad panels,
                // sensors and gateways, which vibrate but receive no command.
                if (mIsFindLight && item is MGDeviceBean) {
                    showFindLight(item)
                } else {
                    //发送开关命令
                    if (item is IControl) {
                        AppCommUtil.vibrate()
                        if (item is GroupBean) {
                            MeshUtil.getInstance().switchOnOff(item, 2)
                        } else if (item is RoomBean) {
                            MeshUtil.getInstance().switchOnOff(item, 2)
                        } else if (item is MGDeviceBean) {
                            if (item.isOffline) ToastUtils.showShort("设备已离线")
                            when (item.productAttr?.deviceType) {
                                DeviceType.triadPanel, DeviceType.sensor, DeviceType.gateway -> {
                                }
                                else -> MeshUtil.getInstance().switchOnOff(item, 2)
                            }
                        }
                    }
                }
            }

            // The drag result goes to the presenter, and onSortSuccess reloads the list.
            override fun onDragChange(fromItem: IControl, replaceItem: IControl) {
                mPresenter!!.dragToSort(fromItem, replaceItem)
            }

            // A tab switch refilters for the new device type while keeping the current mode.
            override fun onTabChange(index: Int) {
                mCurrentTab = index
                mPresenter!!.filterData(getCurrentDevType(), mEditState)
            }

            override fun onItemCheckChange(item: BaseNode) {
                // AddNoteBean rows exist only in GroupManagement. At the top level the row opens
                // EditGroupAtv to create a group; inside a group it also passes that group so
                // devices can be added. Both cases use REQUEST_CODE_EDIT_GROUP, so RESULT_OK
                // triggers a reload.
                if (item is AddNoteBean) {
                    if (expandListView!!.levelParentData == null) {
                        //点击添加群组
                        var intent = Intent(this@RoomDevAtv, EditGroupAtv::class.java)
                        intent.putExtra("type", getCurrentDevType())
                        intent.putExtra("room", mRoom)
                        ActivityUtils.startActivityForResult(
                            this@RoomDevAtv,
                            intent,
                            REQUEST_CODE_EDIT_GROUP
                        )
                    } else if (expandListView!!.levelParentData is GroupBean) {
                        //点击添加设备
                        var intent = Intent(this@RoomDevAtv, EditGroupAtv::class.java)
                        intent.putExtra("type", getCurrentDevType())
                        intent.putExtra("room", mRoom)
                        intent.putExtra("group", expandListView!!.levelParentData)
                        ActivityUtils.startActivityForResult(
                            this@RoomDevAtv,
                            intent,
                            REQUEST_CODE_EDIT_GROUP
                        )
                    }
                } else if (mIsFindLight && item is MGDeviceBean) {
                    showFindLight(item)
                }
            }

            // In GroupManagement this removes a device from its parent group. In Remove mode it
            // removes the device from the room. Other modes ignore the delete.
            override fun onItemDel(delItem: IControl, parent: IControl?) {
                //移除设备
                if (mEditState == EditStateEnum.GroupManagement) {
                    if (parent != null && parent is GroupBean) {
                        // A group must keep at least two devices. A group of three allows one
                        // removal; a group of two shows the error and points the user to
                        // dissolving instead.
                        if (parent.deviceList.size <= 2) {
                            showWrong("至少需要两个设备才能组成一个群组，若需要删除组，请点击底下的‘解散群组’")
                            return
                        }
                        HintDialog(this@RoomDevAtv).setIconState(HintDialog.State.Wrong)
                            .setMessage("正在从 '${parent.showName()}' 组内移除 '${delItem.showName()}'，是否继续？")
                            .setLeftBtnText("取消").setRightBtnText("移除").setSureCallback {
                                mPresenter!!.removeDevFromGroup(
                                    parent,
                                    delItem as MGDeviceBean
                                )
                            }.show()
                    }
                } else if (mEditState == EditStateEnum.Remove && delItem is MGDeviceBean) {
                    HintDialog(this@RoomDevAtv).setIconState(HintDialog.State.Wrong)
                        .setMessage("正在从房间内移出 '${delItem.showName()}' ，是否继续？")
                        .setLeftBtnText("取消").setRightBtnText("移除").setSureCallback {
                            mPresenter!!.removeDevFromRoom(delItem, mRoom)
                        }.show()
                }
            }

            override fun showDevDetail(dev: MGDeviceBean) {
                showDevInfoPop(dev)
            }

            override fun onNameChange(control: IControl, newName: String) {
                mPresenter!!.editName(control, newName)
            }

            // Changes the bottom label only in GroupManagement. Level 0 dissolves the checked
            // groups and deeper levels dissolve the open group, matching the two branches of
            // onBottomClick.
            override fun onLevelChange(level: Int) {
                if (level == 0 && mEditState == EditStateEnum.GroupManagement) {
                    tvMove!!.text = "解散群组"
                } else if (mEditState == EditStateEnum.GroupManagement) {
                    tvMove!!.text = "解散该群组"
                }
            }
        })
        // Selects the starting tab from mCurrentTab, which is 0 on first launch.
        expandListView!!.setInitTab(mCurrentTab)
    }

    // Created on the first find-light tap and reused afterwards.
    private lateinit var findLightDlg: FindLightDialog
    // Opens the dialog for one device and blinks it every second. The dialog callback applies a
    // rename and/or a room change, and dismissing the dialog stops the timer and turns the device
    // off.
    private fun showFindLight(mgDeviceBean: MGDeviceBean) {
        if (!::findLightDlg.isInitialized) {
            findLightDlg = FindLightDialog(this)
        }
        findLightDlg.setHint("请输入设备名称").setContent(mgDeviceBean.showName())
            .setCallBackName { name, room ->
                //处理移动房间或者修改名字
                val isDiffName = mgDeviceBean.deviceName != name
                // A null room or the same room id means no move. Both a new name and a new room go
                // through a single updateDevice call, a new name alone goes through editName, a
                // new room alone goes through moveRoom, and no change does nothing.
                val isDiffRoom = room != null && mRoom.id != room.id
                if (isDiffName && isDiffRoom) {
                    mPresenter!!.updateDevice(mgDeviceBean, room!!, name)
                } else if (isDiffName) {
                    mPresenter!!.editName(mgDeviceBean, name)
                } else if (isDiffRoom) {
                    mPresenter!!.moveRoom(arrayListOf(mgDeviceBean), room!!)
                }
            }.show()
        // Disposes whichever blink timer mFindDisposable holds at dismiss time, then sends a final
        // off command.
        findLightDlg.setOnDismissListener {
            mFindDisposable?.dispose()
            MeshUtil.getInstance()
                .onOffSet(mgDeviceBean, false, 2)
        }
        // The dialog shows the light as on immediately. The interval's first tick comes after one
        // second.
        findLightDlg.setOnOff(mgDeviceBean, true)
        mFindDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread()).subscribe {
                // Even tick counts turn the light on and odd counts turn it off, so ticks 0, 1, 2
                // give on, off, on.
                val isOpen = it % 2 == 0L
                findLightDlg.setOnOff(mgDeviceBean, isOpen)
                MeshUtil.getInstance()
                    .findLight(mgDeviceBean, isOpen, 1)
            }
    }

    private var mFindDisposable: Disposable? = null

    // Any mCurrentTab other than 0, 1 or 2 is treated as gateway.
    fun getCurrentDevType(): DeviceType {
        return when (mCurrentTab) {
            0 -> DeviceType.light
            1 -> DeviceType.curtain
            2 -> DeviceType.sensor
            else -> DeviceType.gateway
        }
    }

    // Also toggles rlBtn clickability so a hidden bar cannot reach onBottomClick.
    fun changeMoveRoom(isShow: Boolean) {
        HideAnimationUtils(isShow, llBottomLayout)
        llBottomLayout.visibility = if (isShow) View.VISIBLE else View.GONE
        rlBtn.isClickable = isShow
    }

    // Works like changeMoveRoom, but for the find-light bar of room and whole-house buttons.
    fun changeFindLightBottom(isShow: Boolean) {
        HideAnimationUtils(isShow, layoutBottomFindLight)
        layoutBottomFindLight.visibility = if (isShow) View.VISIBLE else View.GONE
        layoutBottomFindLight.isClickable = isShow
    }

    private var popSpinner: PopSpinner? = null
    // The spinner is built on first use. The position of each mode in the list is the index the
    // callback receives, so the two must stay in the same order.
    private fun showSpinner() {
        if (popSpinner == null) {
            popSpinner = PopSpinner(this)
            val list = mutableListOf<EditStateEnum>()
            list.add(EditStateEnum.Edit)
            list.add(EditStateEnum.Sort)
            list.add(EditStateEnum.Move)
            list.add(EditStateEnum.GroupManagement)
            list.add(EditStateEnum.Remove)
            list.add(EditStateEnum.OpenFindLight)
            popSpinner?.setData(list.map { it.showName }.toMutableList())
            popSpinner?.setCallback {
                tvMenu!!.text = list[it].showName
                mEditState = list[it]
                // The add rows on tabs 0 and 1 are cleared before every mode change, so they
                // disappear once GroupManagement is left.
                expandListView!!.clearFootNote(0)
                expandListView!!.clearFootNote(1)
                when (mEditState) {
                    EditStateEnum.Edit -> {
                        if (llBottomLayout.visibility == View.VISIBLE) {
                            changeMoveRoom(false)
                        }
                        expandListView!!.setEditState(mEditState)
                        tvTips.setText("提示：长按可进行查看详情和编辑")
                        mPresenter!!.filterData(getCurrentDevType(), mEditState)
                        mSwipe.isEnabled = true
                    }
                    EditStateEnum.Sort -> {
                        if (llBottomLayout.visibility == View.VISIBLE) {
                            changeMoveRoom(false)
                        }
                        tvTips.text = "提示：长按可进行拖曳排序"
                        expandListView!!.setEditState(mEditState)
                        expandListView!!.resetToLevel1()
                        mPresenter!!.filterData(getCurrentDevType(), mEditState)
                        mSwipe.isEnabled = false//开启拖动后下拉刷新禁用掉

                        // openDrag runs about 100 ms later on the main thread, after the list has
                        // been reset and refiltered rather than in the same call. The subscription
                        // is added via addDisposable.
                        addDisposable(Observable.just(0).delay(100, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                                expandListView!!.openDrag()
                            })
                    }
                    EditStateEnum.Move -> {
                        // Shows the bottom bar with the move label and returns the list to its top
                        // level, so the checked items are plain devices.
                        changeMoveRoom(true)
                        expandListView!!.setEditState(mEditState)
                        expandListView!!.resetToLevel1()
                        tvTips.text = "提示：已组成群组的设备不可移动房间。需要先将设备移出群组，才能进行移动到其它房间"
                        tvMove!!.text = "移动到其它房间"
                        mPresenter!!.filterData(getCurrentDevType(), mEditState)
                        mSwipe.isEnabled = true
                    }
                    EditStateEnum.GroupManagement -> {
                        tvTips.text = "提示：长按群组可展开编辑"
                        // Add rows are added only to tab 0 (lights) and tab 1 (curtains).
                        // Selecting them is handled in onItemCheckChange.
                        expandListView!!.addFootNote(AddNoteBean("添加群组"), 0)
                        expandListView!!.addFootNote(AddNoteBean("添加设备"), 1)
                        expandListView!!.setEditState(mEditState)
                        tvMove!!.text = "解散群组"
                        changeMoveRoom(true)
                        mPresenter!!.filterData(getCurrentDevType(), mEditState)
                        mSwipe.isEnabled = true
                    }
                    EditStateEnum.Remove -> {
                        tvTips.text = "提示："
                        expandListView!!.setEditState(mEditState)
                        expandListView!!.resetToLevel1()
                        mPresenter!!.filterData(getCurrentDevType(), mEditState)
                        mSwipe.isEnabled = true
                    }
                    EditStateEnum.OpenFindLight -> {
                        // mEditState becomes OpenFindLight while on/off switching is disabled. The
                        // exit button is what returns to Edit.
                        mIsFindLight = true
                        showToast("当前已进入寻灯模式，点击设备将会反复开关闪烁！")
                        expandListView!!.setOnOffAble(false)
                        expandListView!!.resetToLevel1()
                        expandListView!!.notifyAdapter()
                        tvMenu!!.text = "寻灯模式"
                        mPresenter!!.filterData(getCurrentDevType(), mEditState)
                        changeFindLightBottom(true)
                    }
                    else -> {}
                }
            }
        }
        popSpinner?.showAsDropDown(tvMenu)
    }

    //设备详情弹框
    private var mDevInfoPop: PopDevDetail? = null
    // The popup is built once. Editing functions opens EditDevFunAtv for a result, and RESULT_OK
    // reloads the room. The device data is set after the popup is shown.
    private fun showDevInfoPop(dev: MGDeviceBean) {
        if (mDevInfoPop == null) {
            mDevInfoPop = PopDevDetail(this)
            mDevInfoPop?.setListener(object : PopDevDetail.PopDevDetailListener {
                override fun onUpdateFunction(dev: MGDeviceBean) {
                    val intent = Intent(this@RoomDevAtv, EditDevFunAtv::class.java)
                    intent.putExtra("device", dev)
                    ActivityUtils.startActivityForResult(
                        this@RoomDevAtv,
                        intent,
                        REQUEST_CODE_EDIT_DEV_FUNCTION
                    )
                }

                override fun onUpdateName(dev: MGDeviceBean, newName: String) {
                    mPresenter!!.editName(dev, newName)
                }
            })
        }
        mDevInfoPop?.showAtLocation(expandListView, Gravity.CENTER, 0, 0)
        mDevInfoPop?.setData(dev)
    }

    // Also ends the pull-to-refresh indicator whenever the base class hides progress.
    override fun hideProgress() {
        super.hideProgress()
        mSwipe.isRefreshing = false
    }

    // Refilters the new server data for the current tab and mode. The mesh sync check repeats on
    // each load until onUnSyncList has shown its hint once.
    override fun onServerDataSuccess() {
        mPresenter!!.filterData(getCurrentDevType(), mEditState)
        if (!mIsSyncDevHint) {
            mPresenter!!.checkMeshSync()
        }
    }

    // Mesh status reports make the presenter recompute device states, and it answers through
    // onRefreshStatusNotify.
    override fun onDevStatusChange(srcType: Byte, addr: ByteArray?, unitIndex: Byte) {
        super.onDevStatusChange(srcType, addr, unitIndex)
        mPresenter!!.refreshDevsStatus()
    }

    override fun setListData(list: MutableList<BaseNode>) {
        expandListView!!.setData(list)
    }

    override fun onSortSuccess() {
        mPresenter!!.getData(mRoom)
    }

    // The list returns to its top level before reloading, because the dissolved group may be the
    // level currently open.
    override fun onDeleteGroupSuccess() {
        expandListView!!.resetToLevel1()
        mPresenter!!.getData(mRoom)
    }

    // The device is removed from the list locally, with no reload.
    override fun onRemoveFromRoomSuccess(dev: MGDeviceBean) {
        expandListView!!.removeItem(dev)
    }

    // The progress shown here is cleared by hideProgress once the reload finishes.
    override fun onRemoveFromGroupSuccess(dev: MGDeviceBean) {
        expandListView!!.removeItem(dev)
        showProgress("正在更新数据...")
        mPresenter!!.getData(mRoom)
    }

    override fun onMoveRoomSuccess() {
        mPresenter!!.getData(mRoom)
    }

    override fun onUnSyncList(list: List<MGDeviceBean>) {
        // The flag is set before the dialog appears, so cancelling still stops further sync
        // checks.
        mIsSyncDevHint = true
        HintDialog(this).setMessage("当前房间内存在设备与mesh网不同步，是否进行一键同步？").setLeftBtnText("取消")
            .setRightBtnText("同步").setCancelCallback {

            }.setSureCallback { mPresenter!!.synGroupIds(list) }.show()
    }

    private var mIsSyncDevHint = false

    override fun onRefreshStatusNotify() {
        expandListView!!.notifyAdapter()
    }

    override fun onGroupStatus(
        srcType: Byte,
        addr: ByteArray?,
        status: Byte,
        groupId: Byte,
        deviceBean: DeviceBean?
    ) {
        super.onGroupStatus(srcType, addr, status, groupId, deviceBean)
        // Group status reports refresh device states in the same way as device status reports.
        mPresenter!!.refreshDevsStatus()
    }

    // Request codes that tell the two child screens apart in onActivityResult.
    private val REQUEST_CODE_EDIT_DEV_FUNCTION = 1002
    private val REQUEST_CODE_EDIT_GROUP = 1544

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both child screens trigger a full reload on RESULT_OK. Any other result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_EDIT_GROUP) {
            mPresenter!!.getData(mRoom)
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_EDIT_DEV_FUNCTION) {
            mPresenter!!.getData(mRoom)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first moves the list up one level. Only when backLevel returns false does the
            // default handling close the screen.
            if (expandListView!!.backLevel()) {
                //列表返回上一级
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onConnectComplete() {
        super.onConnectComplete()
        // After the mesh connection is re-established, the presenter is told so it can react.
        mPresenter!!.onReconnectConnect()
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_room_dev
    }
}
