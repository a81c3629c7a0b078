/*
 * Loads the floors through FloorPresenter at start and on each pull-to-refresh, and the presenter
 * answers through the IFloor methods below. mAdapter.editState, 1 while editing and 0 otherwise,
 * gates every click: checking, renaming, deleting and drag sorting do nothing outside edit mode.
 * Checked floor ids sit in mAdapter.selectList beside each row's check flag, and each path that
 * changes the rows keeps the two in step. A new floor or a failed sort reloads the whole list,
 * while a rename or delete changes the shown rows in place.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.room

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IFloor
import com.calbenor.ble.mgsmart.mvp.presenter.atv.FloorPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.FloorAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.MGRefreshLayout
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.utils.view.ItemDragTouchCallback
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.reflect.TypeToken

/**
 * The floors of the current home with their room counts. "编辑" switches to edit mode, where a
 * row can be checked, renamed, and deleted when it is the only one checked; the add button
 * creates a floor.
 */
class FloorListAct : BaseBleActivity<IFloor, FloorPresenter>(), IFloor {

    private val mAdapter = FloorAdapter()
    private lateinit var mSwipe: MGRefreshLayout
    private lateinit var tvMenu: TextView
    private var nameDialog: InputNameDialog? = null

    override fun setLayoutId(): Int = R.layout.atv_floor_list

    override fun initPresenter(): FloorPresenter = FloorPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle)!!.text = "空间设计"
        tvMenu = findViewById(R.id.tvMenu)!!
        tvMenu.text = "编辑"
        ClickUtils.applySingleDebouncing(findViewById<ImageView>(R.id.tvBack)!!) { finish() }
        // The menu flips between the two states; leaving edit mode also clears every check in
        // setEditState.
        ClickUtils.applySingleDebouncing(tvMenu) { setEditState(if (mAdapter.editState == 1) 0 else 1) }
        ClickUtils.applySingleDebouncing(findViewById<View>(R.id.btnAdd)!!) {
            showNameDialog("新建楼层", "") { mPresenter.addFloor(it) }
        }
        mAdapter.setEmptyView(EmptyView(this).setHint("暂无楼层"))
        findViewById<RecyclerView>(R.id.mRecycler)!!.adapter = mAdapter
        // In edit mode a long press drags a floor to another place; the server keeps the new order.
        ItemTouchHelper(object : ItemDragTouchCallback<FloorBean, BaseViewHolder>(mAdapter) {
            // Dragging needs edit mode and at least two floors to reorder.
            override fun isLongPressDragEnabled() = mAdapter.editState == 1 && mAdapter.data.size > 1

            override fun onTouchComplete(fromItem: FloorBean, replaceItem: FloorBean) {
                // fromItem is the dragged floor and replaceItem the one whose place it took; a
                // refused order comes back through sortError.
                mPresenter.dragToSort(fromItem, replaceItem)
            }
        }).attachToRecyclerView(findViewById(R.id.mRecycler))
        mAdapter.setOnItemClickListener { _, _, position ->
            if (mAdapter.editState != 1) return@setOnItemClickListener
            val floor = mAdapter.data[position]
            floor.check = !floor.check
            // The flag and selectList change together, so the checked ids always match the checked
            // rows.
            if (floor.check) mAdapter.selectList.add(floor.id) else mAdapter.selectList.remove(floor.id)
            // The delete button depends on how many rows are checked, so every row is redrawn.
            mAdapter.notifyDataSetChanged()
        }
        // Both the rename button and the name area open the rename dialog.
        mAdapter.addChildClickViewIds(R.id.btnRename, R.id.llName, R.id.btnDel)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            if (mAdapter.editState != 1) return@setOnItemChildClickListener
            val floor = mAdapter.data[position]
            when (view.id) {
                R.id.btnRename, R.id.llName -> showNameDialog("修改楼层名称", floor.floorName) {
                    mPresenter.rename(floor, it)
                }
                R.id.btnDel -> HintDialog(this)
                    .setIconState(HintDialog.State.Wrong)
                    .setMessage("是否删除楼层“${floor.floorName}”？")
                    .setLeftBtnText("取消")
                    .setRightBtnText("删除")
                    .setSureCallback { mPresenter.delFloor(floor) }
                    .show()
            }
        }
        mSwipe = findViewById(R.id.mSwipe)!!
        mSwipe.setOnRefreshListener { mPresenter.getFloorList() }
        // The spinner shows before the first load; setFloorList or hideProgress stops it.
        mSwipe.isRefreshing = true
        mPresenter.getFloorList()
    }

    private fun showNameDialog(title: String, content: String?, callBack: (String) -> Unit) {
        // One dialog is built on first use and reused, with its title, text and callback set again
        // on each show.
        val dialog = nameDialog ?: InputNameDialog(this).setHint("请输入楼层名称").also { nameDialog = it }
        dialog.setDialogTitle(title).setContent(content).setCallBackName(callBack).show()
    }

    /**
     * 1 edits, 0 leaves edit mode and unchecks every row.
     */
    private fun setEditState(state: Int) {
        mAdapter.editState = state
        tvMenu.text = if (state == 1) "完成" else "编辑"
        if (state != 1) {
            mAdapter.data.forEach { it.check = false }
            mAdapter.selectList.clear()
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun hideProgress() {
        super.hideProgress()
        // hideProgress can run before initLayoutAfter has set mSwipe, so the check avoids reading
        // an unset lateinit.
        if (::mSwipe.isInitialized) mSwipe.isRefreshing = false
    }

    override fun setFloorList(list: List<*>) {
        mSwipe.isRefreshing = false
        // The list arrives as parsed JSON maps.
        val floors: MutableList<FloorBean> =
            GsonUtils.fromJson(GsonUtils.toJson(list), object : TypeToken<MutableList<FloorBean>>() {}.type)
        // The old selection is dropped, so no id from the previous list stays selected after a
        // reload.
        mAdapter.selectList.clear()
        mAdapter.setList(floors)
    }

    override fun createFloorSuccess() {
        mPresenter.getFloorList()
    }

    override fun updateFloor(floor: FloorBean) {
        // The row is found by FloorBean equality; a floor not in the list redraws nothing.
        val index = mAdapter.data.indexOf(floor)
        if (index != -1) mAdapter.notifyItemChanged(index)
    }

    override fun delFloor(floor: FloorBean) {
        // The id goes first, so selectList never keeps a floor that is no longer shown.
        mAdapter.selectList.remove(floor.id)
        mAdapter.remove(floor)
        mAdapter.notifyDataSetChanged()
    }

    override fun sortError() {
        // Reloading puts the rows back in the server's order after the drag had already moved them
        // on screen.
        mPresenter.getFloorList()
    }
}
