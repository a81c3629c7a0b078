/*
 * Shows the mesh groups as a list and lets the user create, rename, delete, rebind, reorder and
 * loop-configure them. Loading, deleting, renaming and sorting go through the presenter, which
 * answers through the IGroupList callbacks setGroupList, delGroupSuccess and sortError, while
 * hideProgress stops the refresh spinner. The shared groupList backs the adapter. editState,
 * toggled by the menu button, gates renaming and drag sorting. onResume reloads the list every
 * time the screen returns, so groups created or rebound in GroupChoiceDeviceAtv appear on return.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.group

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.mvp.iv.atv.IGroupList
import com.calbenor.ble.mgsmart.mvp.presenter.atv.GroupListPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.GroupAdapter
import com.calbenor.ble.mgsmart.ui.custom.BottomAddView
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.MGRefreshLayout
import com.calbenor.ble.mgsmart.ui.dialog.CreateGroupDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.ui.dialog.LoopSettingDialog
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.view.ItemDragTouchCallback

class GroupListAct : BaseBleActivity<IGroupList, GroupListPresenter>(), IGroupList {
    private val adapter = GroupAdapter()
    private val groupList = mutableListOf<GroupBean>()
    private var emptyView: EmptyView? = null
    /**
     * Only 0 (normal) or 1 (edit) ever occur, because the menu click flips between them.
     */
    private var editState = 0
    /**
     * Both dialogs are built lazily on first use and then reused for later shows.
     */
    private lateinit var createDlg: CreateGroupDialog
    private lateinit var reNameDlg: InputNameDialog

    override fun initPresenter(): GroupListPresenter = GroupListPresenter()

    override fun setLayoutId(): Int {
        return R.layout.atv_group_list
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text = "群组管理"
        findViewById<TextView>(R.id.tvMenu).text = "编辑"
        findViewById<BottomAddView>(R.id.btnAdd).bindRecyclerView(findViewById<RecyclerView>(R.id.mRecycler))
        // This loading hint stays until setGroupList replaces it, so an empty result shows the
        // no-groups hint instead.
        emptyView = EmptyView(this).setHint("正在获取设备列表...")
        adapter.setEmptyView(emptyView!!)
        findViewById<RecyclerView>(R.id.mRecycler).adapter = adapter
        adapter.setNewInstance(groupList)
        // Pull-to-refresh only refetches; hideProgress turns the spinner off.
        findViewById<MGRefreshLayout>(R.id.mSwipe).setOnRefreshListener {
            mPresenter.getGroupList()
        }
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(
                findViewById<ImageView>(R.id.tvBack),
                findViewById<BottomAddView>(R.id.btnAdd),
                findViewById<TextView>(R.id.tvMenu)
            )
        ) {
            when (it.id) {
                com.calbenor.ble.mghome.R.id.tvBack -> finish()
                com.calbenor.ble.mghome.R.id.btnAdd -> {
                    showCreateDlg()
                }
                com.calbenor.ble.mghome.R.id.tvMenu -> {
                    // The add button, the menu label and the adapter all follow the new value, and
                    // notifyDataSetChanged rebinds every row so the rows pick up the new mode.
                    editState = if (editState == 0) 1 else 0
                    findViewById<BottomAddView>(R.id.btnAdd).setEditState(editState == 1)
                    findViewById<TextView>(R.id.tvMenu).text = if (editState == 0) "编辑" else "完成"
                    adapter.editState = editState
                    adapter.notifyDataSetChanged()
                }
            }
        }
        adapter.addChildClickViewIds(com.calbenor.ble.mghome.R.id.btnDel, R.id.llName, R.id.llBind)
        adapter.setOnItemChildClickListener { _, view, position ->
            val group = adapter.data[position]
            when (view.id) {
                com.calbenor.ble.mghome.R.id.btnDel -> {
                    // The first offline device in the group, if any, is named in the warning;
                    // otherwise a general warning is shown. Deletion happens only after the user
                    // confirms.
                    val bean = group.deviceList.firstOrNull { it.isOffline() }
                    val msg = if (bean != null) {
                        "设备'${bean.deviceName}'已离线，是否继续删除该群组？"
                    } else "设备群组删除后，会影响相关情景，是否继续？"
                    HintDialog(this)
                        .setMessage(msg)
                        .setIconState(HintDialog.State.Wrong)
                        .setLeftBtnText("取消")
                        .setRightBtnText("删除")
                        .setSureCallback {
                            mPresenter.delGroup(group)
                        }
                        .show()
                }
                R.id.llName -> {
                    // Taps on the name are ignored outside edit mode.
                    if (editState != 1) return@setOnItemChildClickListener
                    showReNameDlg(group)
                }
                R.id.llBind -> {
                    // Rebinding passes both the row's id and its groupId. Creating a group passes
                    // only a name and type.
                    val intent = Intent(this, GroupChoiceDeviceAtv::class.java)
                    intent.putExtra("name", group.groupName)
                    intent.putExtra("type", group.groupType)
                    intent.putExtra("groupId", group.id)
                    intent.putExtra("deviceGroupId", group.groupId)
                    ActivityUtils.startActivity(intent)
                }
            }
        }
        adapter.addChildLongClickViewIds(com.calbenor.ble.mghome.R.id.ivSwitch)
        adapter.setOnItemChildLongClickListener { _, _, position->
            var canSetLoop = true
            groupList[position].deviceList.forEach {
                if(!it.hasFunction(5)) canSetLoop = false
            }
            if(canSetLoop)
                LoopSettingDialog(this)
                .showDialog()
                .dismissNeedSent(false)
                .setInitData(groupList[position].groupId,1,1,3000)
                .addResultBack { loopStart, loopModel, loopTime ->
                    MeshUtil.getInstance().sentRGBLoopByGroup(groupList[position].groupId,loopStart.toInt(),loopModel,loopTime.toShort())
                }
            true
        }
        //拖动排序
        ItemTouchHelper(object : ItemDragTouchCallback<GroupBean, BaseViewHolder>(adapter) {
            override fun onTouchComplete(fromItem: GroupBean, replaceItem: GroupBean) {
                // After a drop, the presenter stores the new order. If that fails, sortError
                // restores the snapshot.
                mPresenter.dragToSort(fromItem, replaceItem)
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                // The snapshot is taken as soon as a drag or swipe starts, so it holds the order
                // from before the move.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    tempList.clear()
                    tempList.addAll(adapter.data)
                }
            }

            override fun isLongPressDragEnabled(): Boolean {
                // Example: in edit mode with 1 group, dragging stays off; with 2 or more, a long
                // press starts a drag.
                return editState == 1 && groupList.size > 1
            }
        }).attachToRecyclerView(findViewById<RecyclerView>(R.id.mRecycler))
    }

    /**
     * The pre-drag copy read by sortError. It stays empty until the first drag.
     */
    private var tempList = mutableListOf<GroupBean>()

    override fun onResume() {
        super.onResume()
        // The spinner is switched on before every fetch and cleared in hideProgress.
        findViewById<MGRefreshLayout>(R.id.mSwipe).isRefreshing = true
        mPresenter.getGroupList()
    }

    override fun onOnoffStatus(
        srcType: Byte,
        addr: ByteArray?,
        unitIndex: Byte,
        onoff: Byte,
        groupList: List<Int>?
    ) {
        super.onOnoffStatus(srcType, addr, unitIndex, onoff, groupList)
        // Every on/off status report makes the presenter refresh the devices' statuses.
        mPresenter.refreshDevsStatus()
    }

    private fun showCreateDlg() {
        if (!this::createDlg.isInitialized) {
            createDlg = CreateGroupDialog(this)
        }
        // The callback is set again on each show. A confirmed name and type open the device picker
        // for a new group.
        createDlg.setCallback { name, type ->
            val intent = Intent(this, GroupChoiceDeviceAtv::class.java)
            intent.putExtra("name", name)
            intent.putExtra("type", type)
            ActivityUtils.startActivity(intent)
        }
        createDlg.show()
    }

    private fun showReNameDlg(group: GroupBean) {
        if (!this::reNameDlg.isInitialized) {
            reNameDlg = InputNameDialog(this)
                .setDialogTitle("群组名称")
                .setHint("请输入群组名字")
        }
        // The callback is replaced on every show, so it renames the group tapped this time rather
        // than the first one.
        reNameDlg.setCallBackName {
            mPresenter.updateGroupName(group, it)
        }
        reNameDlg.setContent(group.groupName)
            .show()
    }

    override fun setGroupList(list: List<GroupBean>) {
        // From the first result on, an empty list shows the no-groups hint.
        emptyView?.setHint("暂无群组信息..")
        groupList.clear()
        groupList.addAll(list)
        adapter.notifyDataSetChanged()
    }

    override fun delGroupSuccess(group: GroupBean) {
        showToast("群组删除成功！")
        // The row is removed at once, and the refetch then brings the list back in line with the
        // presenter's data.
        adapter.remove(group)
        mPresenter.getGroupList()
    }

    override fun onRefreshStatusNotify() {
        super.onRefreshStatusNotify()
        adapter.notifyDataSetChanged()
    }

    override fun sortError() {
        // Puts back the order saved when the drag began and redraws all rows.
        groupList.clear()
        groupList.addAll(tempList)
        adapter.notifyDataSetChanged()
    }

    override fun hideProgress() {
        super.hideProgress()
        // This also ends the spinner started in onResume, not just the pull-to-refresh one.
        findViewById<MGRefreshLayout>(R.id.mSwipe).isRefreshing = false
    }
}
