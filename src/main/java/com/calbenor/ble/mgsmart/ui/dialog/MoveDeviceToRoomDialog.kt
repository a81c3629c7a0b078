/*
 * Shows floors and their rooms in a node list and hands the tapped room to a callback supplied by
 * the caller. SelRoomPresenter is attached when the dialog is built, asked for the room list on
 * every show and detached on dismiss. Its result arrives in onRoomListResult, which refills the
 * list the adapter already holds. The presenter's status, error and progress callbacks are left
 * empty, so they change nothing on screen.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.mvp.iv.dlg.ISelRoom
import com.calbenor.ble.mgsmart.mvp.presenter.dlg.SelRoomPresenter
import com.calbenor.ble.mgsmart.ui.adapter.dlg.MoveDevRoomAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView

class MoveDeviceToRoomDialog(mContext: Context) : BaseDialog(mContext, R.style.BaseDialogNoBgStyle), ISelRoom {
    private var callBack: ((RoomBean) -> Unit)? = null
    private val adapter: MoveDevRoomAdapter = MoveDevRoomAdapter()
    private val floorRoomList = mutableListOf<BaseNode>()
    private val mPresenter = SelRoomPresenter().also { it.attachView(this) }

    override fun initLayout(): Int = R.layout.dialog_move_to_room
    override fun mContext(): Context = context
    override fun create() {
        super.create()
    }

    override fun initAfter() {
        findViewById<RecyclerView>(R.id.mRecycler).apply {
            adapter = this@MoveDeviceToRoomDialog.adapter
        }
        // The hint is shown whenever the list is empty, including before the presenter answers.
        adapter.setEmptyView(EmptyView(context).setHint("正在获取房间列表..."))
        adapter.setNewInstance(floorRoomList)
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position)
            // Floor nodes are ignored; only a RoomBean closes the dialog, and the callback is
            // skipped if setCallBack was never called.
            if (item is RoomBean) {
                callBack?.invoke(item)
                dismiss()
            }
        }
        ClickUtils.applyGlobalDebouncing(findViewById<Button>(R.id.btnCancel)) { dismiss() }
    }

    override fun show() {
        super.show()
        // The load starts after the dialog is shown, so each show fetches the list again.
        mPresenter.getRoomList()
    }

    override fun dismiss() {
        super.dismiss()
        mPresenter.detachView()
    }

    fun setCallBack(callBack: (RoomBean) -> Unit): MoveDeviceToRoomDialog {
        this.callBack = callBack
        return this
    }

    override fun onRoomListResult(list: List<FloorBean>) {
        // floorRoomList is the same list handed to the adapter in initAfter, so clearing and
        // refilling it changes the adapter's data before the refresh.
        floorRoomList.clear()
        floorRoomList.addAll(list)
        adapter.notifyDataSetChanged()
        adapter.setNewInstance(floorRoomList)
    }

    override fun onRefreshStatusNotify() {

    }

    override fun showErr(msg: String) {

    }

    override fun showSuccess(msg: String) {

    }

    override fun showInfo(msg: String) {

    }

    override fun showWrong(wrong: String) {

    }

    override fun showProgress(msg: String) {

    }

    override fun showProgressWithoutBg(msg: String) {

    }

    override fun hideProgress() {

    }

    override fun showToast(msg: String) {

    }
}
