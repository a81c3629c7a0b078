/*
 * Shows the panel devices, grouped under a left-hand tree of rooms and other nodes, and lets the
 * user open a panel's settings, rename it, move it to another room, remove it from its room, or
 * locate it. The presenter loads data on resume, on pull-to-refresh and after a BLE connection. It
 * answers through setLeftList, which installs the tree and then asks for the selected node's
 * panels, and through setPanelList, which fills the right-hand list. The edit mode in
 * mAdapter.editState is picked from the spinner and reset by the menu button, and it decides what
 * each row tap does. A panel's sensor-switch settings are read once per address from a vendor
 * reply, cached in panelMap, and then the find dialog opens.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.panelset

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mghome.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.constant.EditStateEnum
import com.calbenor.ble.mgsmart.entity.adapter.NoteAllBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelDataBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IPanelList
import com.calbenor.ble.mgsmart.mvp.presenter.atv.PanelListPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.PanelLeftAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.PanelListAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.MGRefreshLayout
import com.calbenor.ble.mgsmart.ui.dialog.FindDeviceDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.ui.dialog.MoveDeviceToRoomDialog
import com.calbenor.ble.mgsmart.ui.pop.PopDevDetail
import com.calbenor.ble.mgsmart.ui.pop.PopSpinner
import com.calbenor.ble.mgsmart.utils.NumUtils
import com.calbenor.ble.mgsmart.utils.vendor.VendorInsona
import com.calbenor.ble.mgsmart.utils.view.HideAnimationUtils
import com.calbenor.ble.mgsmart.utils.view.ItemDragTouchCallback
import com.ralrirex.connectedmesh.lib.util.BleUtil
import com.ralrirex.connectedmesh.lib.util.Util

class PanelListAtv :BaseBleActivity<IPanelList,PanelListPresenter>(),IPanelList{
    private val mAdapter=PanelListAdapter()
    private var emptyView:EmptyView?=null
    private var inputNameDialog:InputNameDialog?=null
    private var mDevInfoPop: PopDevDetail?=null
    private var popSpinner: PopSpinner?=null
    private val floorList=ArrayList<BaseNode>()
    private val leftAdapter=PanelLeftAdapter()
    private var moveDeviceToRoomDlg: MoveDeviceToRoomDialog?=null
    /**
     * Devices ticked in Move mode. They are added or removed on each ivCheck tap and cleared only
     * when setLeftList reloads the tree. Its size is shown in the tvMove label.
     */
    private var mCheckList=ArrayList<MGDeviceBean>()
    private var findDevDlg:FindDeviceDialog?=null
    /**
     * Keyed by device address. Only the first reply for an address is stored, and entries are
     * never replaced or removed here, so a panel is read again only after this activity is
     * recreated.
     */
    private var panelMap= mutableMapOf<String,PanelDataBean>()//已经读取过的面板设备传感器开关配置
    /**
     * Device whose settings button was tapped last. The vendor reply is filed under its address,
     * and the presenter reads it through getCurrentDev.
     */
    private var currentDev:MGDeviceBean?=null



    override fun initPresenter(): PanelListPresenter {
        return PanelListPresenter()
    }


    override fun setLayoutId(): Int = R.layout.atv_panel_list



    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text="面板设置"
        findViewById<TextView>(R.id.tvMenu).text="..."
        findViewById<GradientTextView>(R.id.tvMove).text="移动到其它房间"
        // The menu, back and bottom move button share one debounced handler, so rapid repeat taps
        // are dropped.
        ClickUtils.applyGlobalDebouncing(arrayOf(findViewById<TextView>(R.id.tvMenu),findViewById<ImageView>(R.id.tvBack),
            findViewById<RelativeLayout>(R.id.rlBtn))){
            when(it.id){
                R.id.tvBack->{
                    finish()
                }
                R.id.tvMenu->{
                    // From None the menu opens the mode spinner. From any other mode it returns to
                    // None, and leaving Move also hides the bottom bar.
                    when(mAdapter.editState){
                        EditStateEnum.None->{
                            showSpinner()
                        }
                        EditStateEnum.Move->{
                            changeMoveRoom(false)
                            findViewById<TextView>(R.id.tvMenu).text="..."
                            mAdapter.editState=EditStateEnum.None
                            mAdapter.notifyDataSetChanged()
                        }
                        else->{
                            findViewById<TextView>(R.id.tvMenu).text="..."
                            mAdapter.editState=EditStateEnum.None
                            mAdapter.notifyDataSetChanged()
                        }
                    }

                }
                R.id.rlBtn->{
                    // With nothing ticked, a toast is shown instead of the room-choice dialog.
                    if(mCheckList.isEmpty()){
                        showToast("请先选择设备")
                        return@applyGlobalDebouncing
                    }
                    moveToRoom(mCheckList)
                }
            }
        }
        initRecycler()
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen returns to the foreground, for example after PanelSetAtv
        // closes, so changes made there show up here.
        mPresenter.getData()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initRecycler(){
        findViewById<MGRefreshLayout>(R.id.mSwipe).setOnRefreshListener {
            // No reload is started while editing, so the spinner is stopped here by hand;
            // otherwise hideProgress would never run to clear it.
            if(mAdapter.editState!=EditStateEnum.None){
                showToast("请先退出编辑模式")
                findViewById<MGRefreshLayout>(R.id.mSwipe).isRefreshing=false
                return@setOnRefreshListener
            }
            mPresenter.getData()
        }

        findViewById<RecyclerView>(R.id.mRecyclerLeft).adapter=leftAdapter
        leftAdapter.setNewInstance(floorList)
        leftAdapter.addChildClickViewIds(R.id.llMenu)
        // A NoteAllBean or RoomBean node becomes the selection and its panels are loaded. Any
        // other node type only expands or collapses.
        leftAdapter.setOnItemClickListener { adapter, view, position ->
            val  note=leftAdapter.data[position]
            if (note is NoteAllBean){
                leftAdapter.selNote=note
                leftAdapter.notifyDataSetChanged()
                mPresenter.getPanelList(note)
            }else if (note is RoomBean){
                leftAdapter.selNote=note
                leftAdapter.notifyDataSetChanged()
                mPresenter.getPanelList(note)
            }else{
                leftAdapter.expandOrCollapse(position)
            }
        }
        findViewById<RecyclerView>(R.id.mRecycler).adapter=mAdapter
        // The hint reads as loading until the first setPanelList, which switches it to the
        // no-panels text.
        emptyView= EmptyView(this).setHint("获取面板设备中")
        emptyView?.let {
            mAdapter.setEmptyView(it)
        }

        mAdapter.addChildClickViewIds(R.id.tvSetting,R.id.llName,R.id.llPanel,R.id.llLoop,R.id.ivCheck,R.id.btnDel)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val device=mAdapter.data[position]
            when(view.id){
                R.id.ivCheck->{
                    // An offline device is forced unchecked, so it is removed from mCheckList
                    // below instead of added.
                    if (device.isOffline()) {
                        showToast("设备已离线")
                        device.check = false
                    } else {
                        device.check = !device.check
                    }
                    mAdapter.notifyItemChanged(position)
                    if(device.check){
                        mCheckList.add(device)
                    }else{
                        mCheckList.remove(device)
                    }
                    findViewById<GradientTextView>(R.id.tvMove).text= String.format("移动到其它房间(%s)",mCheckList.size)

                }
                R.id.llPanel->{
                    // The panel area opens settings only outside edit mode. In any edit mode the
                    // tap is ignored.
                    if (mAdapter.editState != EditStateEnum.None) return@setOnItemChildClickListener
                    val intent = Intent(this@PanelListAtv, PanelSetAtv::class.java)
                    intent.putExtra("device",device)
                    ActivityUtils.startActivity(intent)

                }
                R.id.tvSetting->{
                    if (device.isOffline()){
                        showToast("设备已离线")
                        return@setOnItemChildClickListener
                    }
                    currentDev=device
                    // The first tap on a device asks the presenter to read its switch settings.
                    // The reply, handled in onVendorDataReceived, caches them and opens the find
                    // dialog. Later taps open the dialog directly.
                    if (panelMap.containsKey(device.address)) {//已经请求过，显示定位框
                        showFindDlg(device)
                    }else{
                        mPresenter.loadPanelData()
                    }
                }
                R.id.llName->{
                    // In None the name opens settings like the panel area, in Edit it opens the
                    // rename dialog, and in Move or Remove it does nothing.
                    if (mAdapter.editState == EditStateEnum.None) {
                        val intent = Intent(this@PanelListAtv,PanelSetAtv::class.java)
                        intent.putExtra("device", device)
                        ActivityUtils.startActivity(intent)
                        return@setOnItemChildClickListener
                    }
                    if (mAdapter.editState!=EditStateEnum.Edit) return@setOnItemChildClickListener
                    if (device.isOffline()){
                        showToast("设备已离线")
                        return@setOnItemChildClickListener
                    }
                    // One dialog is reused. The callback is set again on every tap so that it
                    // renames the device of this row.
                    if (inputNameDialog==null){
                        inputNameDialog= InputNameDialog(this)
                    }
                    inputNameDialog
                        ?.setHint("请输入面板名称")
                        ?.setContent(device.deviceName)
                        ?.setDialogTitle("修改面板名称")
                        ?.setCallBackName {
                            mPresenter.updateDeviceName(device,it)
                        }?.show()

                }
                R.id.btnDel->{
                    // A negative roomId means the panel belongs to no room, so there is nothing to
                    // remove it from.
                    if (device.roomId<0){
                        showWrong("当前面板不在房间内，若需要将设备从系统内删除，请前往新增设备中进行操作。")
                        return@setOnItemChildClickListener
                    }
                    HintDialog(this)
                        .setIconState(HintDialog.State.Wrong)
                        .setMessage("面板'${device.showName()}'将从房间内移除，是否继续？")
                        .setLeftBtnText("取消").setRightBtnText("移除")
                        .setSureCallback {
                            mPresenter.delFromRoom(device)
                        }.show()

                }
            }
        }

        mAdapter.setOnItemLongClickListener { adapter, view, position ->
            if (mAdapter.editState==EditStateEnum.Sort )return@setOnItemLongClickListener  false
            showDevInfoPop(view,mAdapter.getItem(position))
            true
        }
        ItemTouchHelper(object :ItemDragTouchCallback<MGDeviceBean,BaseViewHolder>(mAdapter){
            // Pull-to-refresh is switched off when a drag selection changes and on again when the
            // drag completes, so the two gestures do not compete.
            override fun onTouchComplete(fromItem: MGDeviceBean, replaceItem: MGDeviceBean) {
                findViewById<MGRefreshLayout>(R.id.mSwipe).isEnabled=true
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                findViewById<MGRefreshLayout>(R.id.mSwipe).isEnabled=false
            }
            override fun isLongPressDragEnabled(): Boolean {
                // Dragging needs Sort mode and at least two rows. The spinner below offers only
                // Edit, Move and Remove.
                return mAdapter.editState==EditStateEnum.Sort&& mAdapter.data.size>1
            }

        }).attachToRecyclerView(findViewById(R.id.mRecycler))




    }

    private fun showDevInfoPop(view: View, dev: MGDeviceBean) {
        // The popup and its listener are built once. A rename from the popup goes to the same
        // presenter call as the rename dialog.
        if (mDevInfoPop == null) {
            mDevInfoPop = PopDevDetail(this)
            mDevInfoPop?.setListener(object :PopDevDetail.PopDevDetailListener{
                override fun onUpdateName(dev: MGDeviceBean, newName: String) {
                    mPresenter.updateDeviceName(dev,newName)
                }

                override fun onUpdateFunction(dev: MGDeviceBean) {

                }

            })
        }
        mDevInfoPop?.showAtLocation(view, Gravity.CENTER,  0, 0)
        // Data is set after the popup is shown, on every long press, so a reused popup shows the
        // pressed device.
        mDevInfoPop?.setData(dev)
    }

    private fun showSpinner(){
        if (popSpinner==null){
            popSpinner= PopSpinner(this)
            // The spinner index maps into this list, so index 1 is Move, which is why the callback
            // tests it == 1.
            val list= mutableListOf(EditStateEnum.Edit, EditStateEnum.Move, EditStateEnum.Remove)
            val names= mutableListOf<String>()
            list.forEach {
                names.add(it.showName)
            }
            popSpinner?.setData(names)
            popSpinner?.setCallback {
                // The menu label changes so that the next tap ends the chosen mode.
                findViewById<TextView>(R.id.tvMenu).text="完成"
                mAdapter.editState=list[it]
                mAdapter.notifyDataSetChanged()
                if(it==1){//移动房间
                    changeMoveRoom(true)
                    findViewById<GradientTextView>(R.id.tvMove).text= String.format("移动到其它房间(%s)",mCheckList.size)

                }

            }
        }
        popSpinner?.showAsDropDown(findViewById<TextView>(R.id.tvMenu))
    }



    fun showFindDlg(dev: MGDeviceBean) {
        if (findDevDlg == null) {
            findDevDlg = FindDeviceDialog(this)
        }
        // Dismissing the dialog in any way stops the presenter's find routine. The routine is
        // started only after the dialog is shown.
        findDevDlg?.setOnDismissListener {
            mPresenter.stopFindDev()
        }
        findDevDlg?.show()
        mPresenter.startFindDev()
    }




    /**
     * Ticks are dropped because the rows are replaced. The panel list is reloaded for whichever
     * node leftAdapter still holds as selected.
     */
    override fun setLeftList(list: MutableList<BaseNode>) {
        mCheckList.clear()
        leftAdapter.setNewInstance(list)
        leftAdapter.notifyDataSetChanged()
        mPresenter.getPanelList(leftAdapter.selNote)
    }

    /**
     * After the first load the empty view changes from its loading hint to the no-panels hint.
     */
    override fun setPanelList(list: MutableList<MGDeviceBean>) {
        mAdapter.setNewInstance(list)
        mAdapter.notifyDataSetChanged()
        emptyView?.setHint("暂无面板设备")
    }

    override fun updateNameSuccess(device: MGDeviceBean) {
        // The row is found with indexOf, which relies on MGDeviceBean equality. A device not in
        // the current list gives -1 and is skipped.
        val index=mAdapter.data.indexOf(device)
        if(index!=-1){
            mAdapter.notifyItemChanged(index)
        }

    }

    override fun onFindDevComplete() {
        // Dismissing also fires the listener set in showFindDlg, so finding stops.
        findDevDlg?.dismiss()
    }


    @SuppressLint("NotifyDataSetChanged")
    fun startItemAnimator() {
        val layoutManager = findViewById<RecyclerView>(R.id.mRecycler).layoutManager ?: return
        if (layoutManager !is LinearLayoutManager) return
        var firstItemPos = layoutManager.findFirstVisibleItemPosition()
        val lastItemPos = layoutManager.findLastVisibleItemPosition()
        if (firstItemPos > lastItemPos) return
        while (mAdapter.data.size > firstItemPos) {
            //面板定位
            val view = mAdapter.getViewByPosition(firstItemPos, R.id.llPanel)
            if (view != null) {
                ObjectAnimator.ofPropertyValuesHolder(
                    view,
                    PropertyValuesHolder.ofFloat("Rotation", 1f, -1f, 1.5f, -1.5f, 1f, -1f, 1.5f, -1.5f, 0f)
                ).setDuration(500).start()
            }
            if (firstItemPos == lastItemPos) break
            firstItemPos++
        }
    }

    /**
     * 显示或隐藏底部的移动房间栏
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun changeMoveRoom(isShow: Boolean) {
        // The helper animates the bar and the visibility is then set directly. The move button
        // accepts taps only while the bar is shown.
        HideAnimationUtils(isShow, findViewById(R.id.llBottomLayout))
        findViewById<LinearLayout>(R.id.llBottomLayout).visibility = if (isShow) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.rlBtn).isClickable = isShow
    }

    /**
     * 移动到其他房间
     */
    fun moveToRoom(deviceList: MutableList<out MGDeviceBean>) {
        if (moveDeviceToRoomDlg == null) {
            moveDeviceToRoomDlg = MoveDeviceToRoomDialog(this)
        }
        // The callback is set again on each call. The click handler passes mCheckList itself, so
        // the presenter receives the list as it is when the room is chosen.
        moveDeviceToRoomDlg?.setCallBack {
            mPresenter.moveRoom(deviceList, it)
        }
        moveDeviceToRoomDlg?.show()
    }

    override fun getCurrentDev(): MGDeviceBean? =currentDev

    /**
     * Returns the cached settings for the device whose settings button was tapped last.
     */
    override fun getCurrentDevPanelData(): PanelDataBean? =panelMap.get(currentDev?.address?:"")

    override fun onVendorDataReceived(srcType: Byte, addr: ByteArray?, opcode: Short, data: ByteArray?, groupList: List<Int>?) {
        super.onVendorDataReceived(srcType, addr, opcode, data, groupList)
        // Replies are ignored while the find dialog is open.
        if (findDevDlg?.isShowing == true) return
        LogUtils.e(">>>opcode=${NumUtils.shortToInt(opcode)} $opcode")
        LogUtils.e("onVendorDataReceived>>>" + BleUtil.bytesToHexString(data))
        when (opcode) {
            0x8005.toShort() -> {//厂商指令回复  传感器开关
                // The first data byte selects the sub-command, and a null data array throws here.
                // Only the switch-setting sub-command is handled.
                when (data!![0].toInt()) {
                    VendorInsona.SUB_GET_SWITCH_SETTING.toInt() -> {
                        // Four 16-bit fields sit at offsets 1, 3, 5 and 7. Masking with 0xFFFF
                        // reads each one unsigned, so a short of -1 becomes 65535.
                        val sleepLevel = Util.byte2short(data, 1).toInt() and 0xFFFF
                        val wakeUpLevel = Util.byte2short(data, 3).toInt() and 0xFFFF
                        val keyLevel = Util.byte2short(data, 5).toInt() and 0xFFFF
                        val wakeUpTimer = (Util.byte2short(data, 7).toInt() and 0xFFFF)
                        val panelData=PanelDataBean()
                        panelData.keyLevel=keyLevel
                        panelData.sleepLevel=sleepLevel
                        panelData.wakeUpLevel=wakeUpLevel
                        panelData.wakeUpTimer=wakeUpTimer
                        // Only the first reply for an address is stored and opens the dialog, and
                        // the dialog is shown on the UI thread.
                        currentDev?.let {
                            if (!panelMap.containsKey(it.address)){
                                panelMap[it.address]=panelData
                                runOnUiThread {
                                    showFindDlg(it)//请求完成后弹出定位框
                                }

                            }
                        }

                    }
                    else -> {
                    }
                }
            }

        }
    }

    override fun hideProgress() {
        super.hideProgress()
        // Each time the presenter hides its progress, the pull-to-refresh spinner stops as well.
        findViewById<MGRefreshLayout>(R.id.mSwipe).isRefreshing=false
    }

    override fun onDevStatusChange(srcType: Byte, addr: ByteArray?, unitIndex: Byte) {
        // Any device status change makes the presenter refresh device states.
        // onRefreshStatusNotify redraws every row without reloading the list.
        mPresenter.refreshDevsStatus()
    }

    override fun onConnectComplete() {
        super.onConnectComplete()
        // Reloads rooms and panels after a BLE connection completes.
        mPresenter.getData()
    }

    override fun onRefreshStatusNotify() {
        mAdapter.notifyDataSetChanged()
    }

}
