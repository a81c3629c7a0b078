/*
 * Screen for choosing which groups, devices and loops are synced to HomeKit through a gateway
 * whose IP address arrives in the intent. The presenter fills the left list with floors and rooms
 * through setList, and tapping a room shows that room's groups, devices and loops in the right
 * list. Groups can be toggled, device and loop checkboxes stay checked, and a device's room-name
 * prefix can be switched on or off. The right list holds the room's own nodes, so these edits land
 * in the floor tree that showCount tallies and that the menu button hands to the presenter's save.
 * Mesh on/off reports refresh the matching device and loop rows.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.gateway

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISyncHomeKit
import com.calbenor.ble.mgsmart.mvp.presenter.atv.SyncHomeKitPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.SyncHomeKitLeftAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.SyncHomeKitRightAdapter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

class SyncHomeKitAtv : BaseBleActivity<ISyncHomeKit, SyncHomeKitPresenter>(), ISyncHomeKit {

    /**
     * Created on first use; the left adapter's data is the floor tree that every other method
     * reads.
     */
    private val mLeftAdapter by lazy { SyncHomeKitLeftAdapter() }
    private val mRightAdapter by lazy { SyncHomeKitRightAdapter() }

    /**
     * Stays empty when the intent carries no "ipAddress" extra, and that empty value still goes to
     * getHomeKitData and save.
     */
    private var mIpAddress = ""

    override fun setLayoutId() = R.layout.atv_sync_homekit

    override fun initPresenter(): SyncHomeKitPresenter {
        return SyncHomeKitPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text = "HomeKit同步"
        findViewById<TextView>(R.id.tvMenu).text = "保存"
        mIpAddress = intent.getStringExtra("ipAddress") ?: ""
        findViewById<RecyclerView>(R.id.mRecyclerLeft).adapter = mLeftAdapter
        mPresenter.getData()
        findViewById<RecyclerView>(R.id.mRecyclerRight).adapter = mRightAdapter

        mLeftAdapter.setOnItemClickListener { _, view, position ->
            val item: BaseNode = mLeftAdapter.data[position]
            when (item) {
                is RoomBean -> {
                    showRightList(item)
                }

            }
        }

        // One of these ids comes from a different R class, so the matching when branch below must
        // use the same qualified id.
        mRightAdapter.addChildClickViewIds(
            R.id.ivLoopSwitch, com.calbenor.ble.mghome.R.id.mTCheckBox, R.id.mLoopCheckBox,
            R.id.mGroupCheckbox, R.id.tvSyncPrefix
        )
        mRightAdapter.setOnItemChildClickListener { _, view, position ->
            val item: BaseNode = mRightAdapter.data[position]
            when (view.id) {
                R.id.mGroupCheckbox -> {
                    if (item is GroupBean) {
                        // Only groups can really be unchecked; showCount runs after the toggle so
                        // the totals stay in step.
                        item.check = !item.check
                        mRightAdapter.notifyItemChanged(position)
                        showCount()
                    }
                }

                R.id.mLoopCheckBox -> {
                    if (item is LoopBean) {
                        // Loop and device checkboxes cannot be cleared: check is forced back to
                        // true and a toast explains why.
                        item.check = true
                        showToast("设备回路必须同步,无法取消")
                    }
                }

                com.calbenor.ble.mghome.R.id.mTCheckBox -> {
                    if (item is MGDeviceBean) {
                        item.check = true
                        showToast("设备必须同步,无法取消")
                    }
                }

                R.id.tvSyncPrefix -> {
                    if (item is MGDeviceBean) {
                        // Toggles the prefix. When it is empty, the device's roomId is looked up
                        // across every floor's roomList, and the labeled break stops at the first
                        // match. A room named "Hall" gives the prefix "Hall的". If no room matches,
                        // the prefix stays empty.
                        if (TextUtils.isEmpty(item.roomNamePrefix)) {
                            var selectRoom: RoomBean? = null
                            l1@ for (leftItem in mLeftAdapter.data) {
                                if (leftItem !is FloorBean) continue
                                l2@ for (room in leftItem.roomList) {
                                    if (room.id == item.roomId) {
                                        selectRoom = room
                                        break@l1
                                    }
                                }
                            }
                            if (selectRoom != null) {
                                item.roomNamePrefix = "${selectRoom.roomName}的"
                            }
                        } else {
                            item.roomNamePrefix = ""
                        }
                        mRightAdapter.notifyItemChanged(position)
                    }
                }
            }
        }

        findViewById<TextView>(R.id.tvMenu).setOnClickListener {
            // The left data goes to save unchanged, with the check and prefix edits already
            // applied to its nodes.
            mPresenter.save(mIpAddress, mLeftAdapter.data)
        }

        mPresenter.getHomeKitData(mIpAddress)
    }

    private fun showRightList(room: RoomBean) {
        // The whole left list is redrawn because the previously selected room's row also has to
        // change.
        mLeftAdapter.selectRoom = room
        mLeftAdapter.notifyDataSetChanged()
        // The right list gets the room's own child nodes rather than copies, so toggles made there
        // are seen later by showCount and save.
        mRightAdapter.setNewInstance(room.childNode)
    }

    // Counts checked groups and devices; unchecked multi-loop devices count their checked loops
    private fun showCount() {
        // Example: a room has one checked group, one checked device, and an unchecked device whose
        // 2 of 3 loops are checked. The result is groups 1, devices 1+2=3, total 4. An unchecked
        // single-loop device adds nothing.
        var groupCount = 0
        var deviceCount = 0
        for (item in mLeftAdapter.data) {
            if (item is FloorBean) {
                for (roomNode in item.childNode.orEmpty()) {
                    if (roomNode is RoomBean) {
                        for (node in roomNode.childNode.orEmpty()) {
                            if (node is GroupBean && node.check) {
                                groupCount++
                            } else if (node is MGDeviceBean && node.check) {
                                deviceCount++
                            } else if (node is MGDeviceBean) {
                                if (node.loopList.size > 1) {
                                    for (loop in node.loopList) {
                                        if (loop.check) {
                                            deviceCount++
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tvCount).text =
            String.format("上传配件节点数：%s (群组：%s,设备：%s)", groupCount + deviceCount, groupCount, deviceCount)
    }

    override fun setList(list: List<FloorBean>) {
        // the left list shows floors and rooms; a room's groups and devices go to the right list
        list.forEach { floor -> floor.roomList.forEach { it.isExpanded = false } }
        // Copied into a new list typed as BaseNode because the adapter takes a mutable BaseNode
        // list and the incoming list is typed as FloorBean.
        val newList = ArrayList<BaseNode>()
        newList.addAll(list)
        mLeftAdapter.setNewInstance(newList)
        // The first floor's first room, if there is one, fills the right list.
        list.firstOrNull()?.roomList?.firstOrNull()?.let { showRightList(it) }
        showCount()
    }

    override fun onOnoffStatus(
        srcType: Byte,
        addr: ByteArray?,
        unitIndex: Byte,
        onoff: Byte,
        groupList: List<Int>?
    ) {
        // The base activity handles the report first, and this screen only refreshes rows.
        super.onOnoffStatus(srcType, addr, unitIndex, onoff, groupList)
        val meshUtil = MeshUtil.getInstance()
        if (addr != null) {
            // Reports from devices that MeshUtil cannot resolve from srcType and addr are ignored.
            val deviceBean = meshUtil.getDeviceBean(srcType, addr)
            if (deviceBean != null) {
                // runOnUiThread keeps adapter updates on the main thread, whichever thread
                // delivered the report.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        mRightAdapter.data.forEachIndexed { index, baseNode ->
                            if (baseNode is MGDeviceBean) {
                                // Device rows match on address alone. Loop rows must also match
                                // unitIndex: a report with unitIndex 2 refreshes only the loop
                                // with loopIndex 2 of that address.
                                if (baseNode.address == deviceBean.btAddrStr) {
                                    mRightAdapter.notifyItemChanged(index)
                                }
                            } else if (baseNode is LoopBean) {
                                if (baseNode.address == deviceBean.btAddrStr && baseNode.loopIndex == unitIndex.toInt()) {
                                    mRightAdapter.notifyItemChanged(index)
                                }
                            }
                        }
                    }
                })
            }
        }
    }
}
