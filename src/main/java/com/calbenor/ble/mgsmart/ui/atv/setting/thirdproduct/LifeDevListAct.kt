/*
 * Shows third-party devices beside a tree of areas and lets the user add, edit, move or delete
 * them. On start and on each swipe it calls getData(false) on the presenter, and getData(true)
 * after the add or edit screen returns RESULT_OK; results arrive through the view callbacks
 * setLeftList, setDevList, updateNameSuccess and hideProgress. The device adapter's editState is
 * the shared mode. The menu button either opens the mode spinner or returns to None, and taps on
 * row parts act according to that mode. Move mode also shows the bottom bar, whose button moves
 * the checked devices to a room.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.constant.EditStateEnum
import com.calbenor.ble.mgsmart.entity.adapter.NoteAllBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.ILifeDevList
import com.calbenor.ble.mgsmart.mvp.presenter.atv.LifeDevListPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.LifeDevAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.PanelLeftAdapter
import com.calbenor.ble.mgsmart.ui.custom.BottomAddView
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.MGRefreshLayout
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.MoveDeviceToRoomDialog
import com.calbenor.ble.mgsmart.ui.pop.PopSpinner
import com.calbenor.ble.mgsmart.utils.view.HideAnimationUtils


class LifeDevListAct : BaseBleActivity<ILifeDevList, LifeDevListPresenter>(), ILifeDevList {
    override fun initPresenter(): LifeDevListPresenter {
        return LifeDevListPresenter()
    }

    /**
     * Created on the first move request and then reused, so later requests only swap its callback.
     */
    private var moveDeviceToRoomDlg: MoveDeviceToRoomDialog? = null
    /**
     * Assigned near the end of initLayoutAfter, before any click can launch it; every launch goes
     * through its handler, which reloads data on success.
     */
    private lateinit var startActivityLauncher: ActivityResultLauncher<Intent>

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvMenu).text = "..."

        findViewById<GradientTextView>(R.id.tvTitle).text = "生活"

        findViewById<BottomAddView>(R.id.btnAdd).visibility = View.VISIBLE

        // One debounced handler serves all four views, so rapid repeated taps on any of them are
        // dropped.
        ClickUtils.applyGlobalDebouncing(
            arrayOf(
                findViewById<ImageView>(R.id.tvBack),
                findViewById<TextView>(R.id.tvMenu),
                findViewById<RelativeLayout>(R.id.rlBtn),
                findViewById<BottomAddView>(R.id.btnAdd)
            )
        ) { view: View ->
            when (view.id) {
                com.calbenor.ble.mghome.R.id.btnAdd -> {
                    val intent = Intent(this@LifeDevListAct, AddThirdDevAtv::class.java)
                    startActivityLauncher.launch(intent)
                }
                com.calbenor.ble.mghome.R.id.tvBack -> {
                    finish()
                }
                com.calbenor.ble.mghome.R.id.rlBtn -> {
                    // Checked flags are toggled row by row through the cbThirdDev child view; with
                    // none checked the move dialog is not opened.
                    val checkDeviceList = mAdapter.data.filter { it.check }
                    if (checkDeviceList.isEmpty()) {
                        showToast("请先选择设备")
                        return@applyGlobalDebouncing
                    }
                    moveToRoom(checkDeviceList)
                }
                com.calbenor.ble.mghome.R.id.tvMenu -> {
                    // The menu button toggles: in None it opens the mode picker; in any other mode
                    // it returns to None and redraws every row.
                    when (mAdapter.editState) {
                        EditStateEnum.None -> {
                            showSpinner()
                        }
                        EditStateEnum.Move -> {
                            // Only Move mode shows the bottom bar, so it is hidden again before
                            // leaving Move.
                            changeMoveRoom(false)
                            findViewById<TextView>(R.id.tvMenu).text = "..."
                            mAdapter.editState = EditStateEnum.None
                            mAdapter.notifyDataSetChanged()
                            // editState was just set to None, so this always passes false here.
                            findViewById<BottomAddView>(R.id.btnAdd).setEditState(mAdapter.editState != EditStateEnum.None)
                        }
                        else -> {
                            findViewById<TextView>(R.id.tvMenu).text = "..."
                            mAdapter.editState = EditStateEnum.None
                            mAdapter.notifyDataSetChanged()
                            findViewById<BottomAddView>(R.id.btnAdd).setEditState(mAdapter.editState != EditStateEnum.None)
                        }
                    }
                }
            }
        }

        initListView()

        getMPresenter().getData(false)

        // A result other than RESULT_OK, such as backing out, leaves the list unchanged.
        startActivityLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == RESULT_OK) {
                    getMPresenter().getData(true)
                }
            }
        findViewById<BottomAddView>(R.id.btnAdd).bindRecyclerView(findViewById(R.id.mRecycler))
    }

    private fun initListView() {
        findViewById<RecyclerView>(R.id.mRecyclerLeft).adapter = leftAdapter
        // floorList is empty, so the tree starts blank until setLeftList replaces it.
        leftAdapter.setNewInstance(floorList)
        leftAdapter.addChildClickViewIds(R.id.llMenu)
        // Area and room nodes become the selection and load their devices; any other node, such as
        // a group header, only expands or collapses.
        leftAdapter.setOnItemClickListener { _, _, pos ->
            val baseNode = leftAdapter.data[pos]
            if (baseNode is NoteAllBean) {
                leftAdapter.selNote = baseNode
                leftAdapter.notifyDataSetChanged()
                getMPresenter().getLiftDevList(baseNode)
            } else if (baseNode is RoomBean) {
                leftAdapter.selNote = baseNode
                leftAdapter.notifyDataSetChanged()
                getMPresenter().getLiftDevList(baseNode)
            } else {
                leftAdapter.expandOrCollapse(pos)
            }
        }

        findViewById<RecyclerView>(R.id.mRecycler).adapter = mAdapter
        // The hint shows while loading and is switched to the no-devices text once setDevList
        // runs, so an empty list reads differently before and after loading.
        mEmptyView = EmptyView(this).setHint("正在加载安全设备...")
        mEmptyView?.let { mAdapter.setEmptyView(it) }
        findViewById<MGRefreshLayout>(R.id.mSwipe).setOnRefreshListener {
            mEmptyView?.setHint("正在加载安全设备...")
            getMPresenter().getData(false)
        }

        mAdapter.addChildClickViewIds(R.id.llDevName, R.id.cbThirdDev, com.calbenor.ble.mghome.R.id.btnDel)
        mAdapter.setOnItemChildClickListener { _, view, pos ->
            val itemData = mAdapter.data[pos]
            when (view.id) {
                R.id.llDevName -> {
                    // Name taps act only in Edit mode, where the chosen device is passed as the
                    // "data" extra to the same screen used for adding.
                    if (mAdapter.editState == EditStateEnum.None) return@setOnItemChildClickListener
                    when (mAdapter.editState) {
                        EditStateEnum.Edit -> {
                            val item = mAdapter.data[pos]
                            val intent = Intent(this@LifeDevListAct, AddThirdDevAtv::class.java)
                            intent.putExtra("data", item)
                            startActivityLauncher.launch(intent)
                        }
                        else -> {}
                    }
                }
                R.id.cbThirdDev -> {
                    // Toggles the row's check flag in place; only that row is redrawn, and
                    // moveToRoom later reads these flags.
                    itemData.check = !itemData.check
                    mAdapter.notifyItemChanged(pos)
                }
                com.calbenor.ble.mghome.R.id.btnDel -> {
                    // Deletion runs only after the user confirms in the dialog; cancelling leaves
                    // the item untouched.
                    HintDialog(this).setIconState(HintDialog.State.Wrong)
                        .setMessage("将 ‘${itemData.deviceName}’ 删除，是否继续？")
                        .setLeftBtnText("取消").setRightBtnText("删除").setSureCallback {
                            getMPresenter().delDevice(itemData)
                        }.show()
                }
            }
        }
        // The refresh indicator starts on for the first load and is cleared in hideProgress.
        findViewById<MGRefreshLayout>(R.id.mSwipe).isRefreshing = true
    }

    private var popSpinner: PopSpinner? = null
    private fun showSpinner() {
        // The spinner is built once; its list order fixes the mapping from picked position to
        // mode.
        if (popSpinner == null) {
            popSpinner = PopSpinner(this)
            val list = mutableListOf<EditStateEnum>()
            list.add(EditStateEnum.Edit)
            list.add(EditStateEnum.Move)
            list.add(EditStateEnum.Delete)

            val listName = mutableListOf<String>()
            list.forEach {
                listName.add(it.showName)
            }
            popSpinner!!.setData(listName)
            popSpinner!!.setCallback { position: Int ->
                findViewById<TextView>(R.id.tvMenu).text = "完成"
                mAdapter.editState = list[position]
                mAdapter.notifyDataSetChanged()
                // Position 1 is Move given the Edit, Move, Delete order, so picking the second
                // entry also reveals the move bar.
                if (position == 1) {
                    changeMoveRoom(true)
                    findViewById<GradientTextView>(R.id.tvMove)
                        .text = "移动到其它房间"
                }
                findViewById<BottomAddView>(R.id.btnAdd).setEditState(mAdapter.editState != EditStateEnum.None)
            }
        }
        popSpinner!!.showAsDropDown(findViewById<TextView>(R.id.tvMenu))
    }

    fun moveToRoom(deviceList: List<ThirdDeviceBean>) {
        if (moveDeviceToRoomDlg == null) {
            moveDeviceToRoomDlg = MoveDeviceToRoomDialog(this)
        }
        // The callback is replaced on each call, so the reused dialog moves the list passed this
        // time rather than an earlier one.
        moveDeviceToRoomDlg!!.setCallBack { room: RoomBean ->
            getMPresenter().moveRoom(deviceList, room)
        }
        moveDeviceToRoomDlg!!.show()
    }

    private val floorList: MutableList<BaseNode> = mutableListOf()
    private var mEmptyView: EmptyView? = null
    private val leftAdapter = PanelLeftAdapter()

    override fun setLeftList(list: MutableList<BaseNode>) {
        leftAdapter.setNewInstance(list)
        leftAdapter.notifyDataSetChanged()
        // After the tree is replaced, devices are reloaded for the previous selection, which keeps
        // the right side consistent with the highlighted node.
        getMPresenter().getLiftDevList(leftAdapter.selNote)
    }

    val mAdapter = LifeDevAdapter()
    override fun setDevList(list: List<ThirdDeviceBean>) {
        // From now on an empty list means the area has no devices rather than that loading is
        // still under way.
        mEmptyView?.setHint("该区域内还没有第三方设备")
        mAdapter.setNewInstance(list.toMutableList())
        mAdapter.notifyDataSetChanged()
    }

    override fun updateNameSuccess(device: ThirdDeviceBean) {
        // Lookup uses the list's equality, so a device not found returns -1 and nothing is
        // redrawn.
        val index = mAdapter.data.indexOf(device)
        if (index != -1) mAdapter.notifyItemChanged(index)
    }

    private fun changeMoveRoom(isShow: Boolean) {
        HideAnimationUtils(isShow, findViewById<LinearLayout>(R.id.llBottomLayout))
        // Visibility is also set directly, so the bar ends up in the requested state, and the move
        // button accepts clicks only while shown.
        findViewById<LinearLayout>(R.id.llBottomLayout).visibility = if (isShow) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.rlBtn).isClickable = isShow
    }

    override fun hideProgress() {
        super.hideProgress()
        // Clears the pull-to-refresh spinner that was turned on for the first load or by a swipe.
        findViewById<MGRefreshLayout>(R.id.mSwipe).isRefreshing = false
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_panel_list
    }
}
