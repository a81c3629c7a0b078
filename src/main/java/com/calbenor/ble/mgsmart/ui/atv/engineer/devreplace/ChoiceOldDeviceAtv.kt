/*
 * Lets the user browse devices by floor and room and confirm one to be replaced. A left tree of
 * floors and rooms drives the right list: tapping a room shows its devices, and tapping a floor
 * expands or collapses it. After a confirm dialog, the chosen device is sent as "device" to
 * ReplaceDevAct. The presenter loads floors only when the mesh is connected and passes them to
 * onDataReceiver, which also preselects the first room that has devices. Mesh on/off status
 * triggers a presenter refresh and then a redraw of the right list.
 */
package com.calbenor.ble.mgsmart.ui.atv.engineer.devreplace

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.mvp.iv.atv.IReplaceChoiceDev
import com.calbenor.ble.mgsmart.mvp.presenter.atv.ReplaceChoiceDevPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.GroupChoiceDevLeftAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.ReplaceChoiceDevRightAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.ItemDeviceView
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import kotlinx.android.synthetic.main.atv_replace_choice_dev.*


/**
 * 选择需要替换的旧设备
 */
class ChoiceOldDeviceAtv : BaseBleActivity<IReplaceChoiceDev, ReplaceChoiceDevPresenter>(),
    IReplaceChoiceDev {

    private val leftAdapter = GroupChoiceDevLeftAdapter()
    // Backing list of the floor/room tree. onDataReceiver refills it and hands it back to
    // leftAdapter.
    private val floorList: MutableList<BaseNode> = mutableListOf()
    val rightAdapter = ReplaceChoiceDevRightAdapter()
    private var emptyView:EmptyView? = null

    override fun initPresenter(): ReplaceChoiceDevPresenter {
        return ReplaceChoiceDevPresenter()
    }

    override fun setLayoutId(): Int {
       return R.layout.atv_replace_choice_dev
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {

        findViewById<GradientTextView>(R.id.tvTitle).text = "选择需要替换的设备"
        ClickUtils.applyGlobalDebouncing(arrayOf<View>(tvBack, tvMenu)) { view ->
            if (view.id == com.calbenor.ble.mghome.R.id.tvBack) {
                finish()
            }
        }
        mSwipe.setOnRefreshListener {
            mPresenter.getAllDeviceInRoom()
        }
       // Pull-to-refresh is turned off, so the listener above does not fire from a pull gesture.
       mSwipe.isEnabled = false
        mRecyclerRoom.adapter = leftAdapter
        leftAdapter.setNewInstance(floorList)
        leftAdapter.addChildClickViewIds(R.id.llMenu)
        leftAdapter.setOnItemClickListener { adapter, view, position ->
            leftAdapter.data[position].run {
                when (this) {
                    is RoomBean -> {
                        // The chosen room is stored on the adapter, and the whole left list is
                        // redrawn to reflect it.
                        leftAdapter.selectRoom = this

                        // A null deviceList becomes an empty list, so the "暂无设备" empty view shows.
                        rightAdapter.setNewInstance(this.deviceList ?: ArrayList())
                        leftAdapter.notifyDataSetChanged()

                    }
                    is FloorBean -> {
                        // position is the flat adapter position of the floor row.
                        leftAdapter.expandOrCollapse(position)
                    }
                }
            }

        }
       rightAdapter.callback = object : ItemDeviceView.OnItemViewClickCallBack {
            override fun onViewClick(view: View, pos: Int, bean: IControl) {
                val device = rightAdapter.data[pos]
                when (view.id) {
                    com.calbenor.ble.mghome.R.id.mTCheckBox -> {
                        // Confirming opens ReplaceDevAct without finishing this screen, so going
                        // back returns here.
                        HintDialog(mContext())
                            .setMessage("是否需要替换该设备:${device.deviceName}")
                            .setIconState(HintDialog.State.Wrong)
                            .setLeftBtnText("返回")
                            .setRightBtnText("确定")
                            .setSureCallback {
                                val intent = Intent(mContext(),ReplaceDevAct::class.java)
                                intent.putExtra("device",device)
                                ActivityUtils.startActivity(intent)
                            }.show()
                    }
                }

            }

        }
        mRecyclerRight.adapter = rightAdapter
        emptyView = EmptyView(this).setHint("暂无设备")
        emptyView?.apply {
           rightAdapter.setEmptyView(this)
        }
        // Without a connection the tree stays empty and nothing is loaded.
        if (!MeshUtil.getInstance()
                .isConnect) {
            showErr("请先连接Mesh网！")
            return
        }
        mPresenter.getAllDeviceInRoom()


    }

    override fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff:Byte, groupList: List<Int>?) {
        super.onOnoffStatus(srcType,addr,unitIndex, onoff, groupList)
        mPresenter.refreshDevsStatus()
    }
    override fun hideProgress() {
        super.hideProgress()
        mSwipe.isRefreshing = false

    }
    override fun onDataReceiver(list: List<FloorBean>) {
        // 默认展示第一个有设备的房间，并展开其楼层
        floors@ for (f in list) {
            for (r in f.roomList) {
                // Example: floor A has two rooms with 0 devices, and floor B has one room with 3
                // devices. B's room fills the right list and B is expanded. If no room has
                // devices, the right list keeps its previous data.
                if (r.deviceList.size > 0) {
                    rightAdapter.setNewInstance(r.deviceList)
                    // Set before the list reaches leftAdapter on 249, so the floor is built open.
                    f.isExpanded = true
                    break@floors
                }
            }
        }
        floorList.clear()
        floorList.addAll(list)
        leftAdapter.setNewInstance(floorList)

    }
    override fun onRefreshStatusNotify() {
        super.onRefreshStatusNotify()
        // Only the right list is redrawn; the left tree is not touched by status updates.
        rightAdapter.notifyDataSetChanged()
    }

}
