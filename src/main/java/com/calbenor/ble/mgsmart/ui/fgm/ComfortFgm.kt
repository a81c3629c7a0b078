/*
 * Shows a fragment with three tabs, each mapped to a comfort panel mode, a list of devices and one
 * LayoutTriadPanel control view. The presenter reloads the list for the current mode and selected
 * room on resume, on pull-to-refresh, on tab change and on bus events, and hands the result to
 * showNotes. A tap on a device selects it and stores it per mode in mCheckMap, then loads that
 * device's cached status from TriadPanelUtil into the panel. Changes made on the panel go through
 * mCtlListener to TriadPanelUtil along with the device selected for the current mode.
 * onPanelStatusChange pushes status updates onto the UI thread.
 */
package com.calbenor.ble.mgsmart.ui.fgm

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.android.material.tabs.TabLayout
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseFragment
import com.calbenor.ble.mgsmart.constant.ComfortConst
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.TriadPanelStatusBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.mvp.iv.fgm.IComfortFgm
import com.calbenor.ble.mgsmart.mvp.presenter.fgm.ComfortFgmPresenter
import com.calbenor.ble.mgsmart.ui.adapter.fgm.HomeDevAdapter
import com.calbenor.ble.mgsmart.ui.custom.MGRefreshLayout
import com.calbenor.ble.mgsmart.ui.custom.TabItemView
import com.calbenor.ble.mgsmart.ui.custom.triadpanel.LayoutTriadPanel
import com.calbenor.ble.mgsmart.utils.ble.TriadPanelUtil

class ComfortFgm : BaseFragment<IComfortFgm, ComfortFgmPresenter>(),
    IComfortFgm {
    private val mAdapter = HomeDevAdapter()

    override fun initPresenter(): ComfortFgmPresenter {
        return ComfortFgmPresenter()
    }

    override fun needBus(): Boolean {
        return true
    }

    override fun setLayoutId(): Int {
        return R.layout.fgm_comfort
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        initTab()
        requireView().findViewById<RecyclerView>(R.id.rvDevice).adapter = mAdapter
        // Taps on nodes that are not MGDeviceBean are ignored, so only devices can be selected.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val data = mAdapter.data[position]
            if (data !is MGDeviceBean) return@setOnItemClickListener
            onDeviceCheck(data)
        }
        requireView().findViewById<MGRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // hideProgress clears the refreshing spinner once the presenter finishes.
            mPresenter.refreshList(mPanelMode, mSelRoomBean)
        }
    }

    override fun onResume() {
        super.onResume()
        mPresenter.refreshList(mPanelMode, mSelRoomBean)
    }

    /**
     * Keyed by panel mode, so each tab keeps its own selected device when the user switches
     * between tabs.
     */
    private val mCheckMap: MutableMap<Int, MGDeviceBean> = LinkedHashMap()

    private fun onDeviceCheck(data: MGDeviceBean) {
        // A tap on the device already stored for this mode (by the bean's equals) returns early,
        // with no redraw and no status reload.
        if (data == mCheckMap[mPanelMode]) return
        mCheckMap[mPanelMode] = data
        mAdapter.data.forEach {
            if (it !is MGDeviceBean) return@forEach
            // Other devices are unchecked by address, so only one device in the list shows as
            // checked.
            if (it.address != data.address) it.check = false
        }
        data.check = true
        mAdapter.notifyDataSetChanged()
        // The status may be null when TriadPanelUtil has none cached for this address;
        // onStatusChange then falls back to default values.
        onStatusChange(
            TriadPanelUtil.INSTANCE.getDeviceStatus(data.address)
        )
    }

    /**
     * Fills the panel fields that belong to the current mode; a null status gives speed 0,
     * humidity 10, temperatures of 16 and off. On/off is set after the when, for every mode.
     */
    private fun onStatusChange(status: TriadPanelStatusBean?) {
        when (mPanelMode) {
            ComfortConst.PANEL_MODE_FA -> {
                requireView().findViewById<LayoutTriadPanel>(R.id.ctlView)
                    .setSpeed(status?.speedMode ?: 0)
                requireView().findViewById<LayoutTriadPanel>(R.id.ctlView)
                    .setHumidity(status?.envHumidity ?: 10)
                requireView().findViewById<LayoutTriadPanel>(R.id.ctlView)
                    .setTempAmbient(status?.envTemp ?: 16)
            }
            ComfortConst.PANEL_MODE_FH -> {
                requireView().findViewById<LayoutTriadPanel>(R.id.ctlView)
                    .setTempAmbient(status?.envTemp ?: 16)
                requireView().findViewById<LayoutTriadPanel>(R.id.ctlView)
                    .setTempSet(status?.setTemp ?: 16)
                requireView().findViewById<LayoutTriadPanel>(R.id.ctlView)
                    .setTempAmbient(status?.envTemp ?: 16)
            }
            ComfortConst.PANEL_MODE_AC -> {
                requireView().findViewById<LayoutTriadPanel>(R.id.ctlView)
                    .setSpeed(status?.speedMode ?: 0)
                requireView().findViewById<LayoutTriadPanel>(R.id.ctlView)
                    .setACModel(status?.acMode ?: 0)
                requireView().findViewById<LayoutTriadPanel>(R.id.ctlView)
                    .setTempSet(status?.setTemp ?: 16)
                requireView().findViewById<LayoutTriadPanel>(R.id.ctlView)
                    .setTempAmbient(status?.envTemp ?: 16)
            }
        }
        requireView().findViewById<LayoutTriadPanel>(R.id.ctlView)
            .setOnOff(status?.isOnOff ?: false)
    }

    /**
     * Tab order matters, because onTabSelected maps positions 0, 1 and 2 to modes. If context is
     * null the method returns early, and the later tabs, the tab listener and the panel listener
     * are never set.
     */
    private fun initTab() {
        requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(
            requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setCustomView(
                TabItemView(
                    context ?: return
                ).setText("空调")
            )
        )

        requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(
            requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setCustomView(
                TabItemView(
                    context ?: return
                ).setText("地暖")
            )
        )

        requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(
            requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setCustomView(
                TabItemView(
                    context ?: return
                ).setText("新风")
            )
        )

        // The listener is added after the tabs, so the first tab's automatic selection doesn't
        // reach it; the initial value PANEL_MODE_AC in mPanelMode matches position 0.
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Position 1 gives PANEL_MODE_FH and position 2 gives PANEL_MODE_FA; position 0,
                // or a null tab, gives PANEL_MODE_AC.
                mPanelMode = when (tab?.position ?: 0) {
                    1 -> {
                        ComfortConst.PANEL_MODE_FH
                    }
                    2 -> {
                        ComfortConst.PANEL_MODE_FA
                    }
                    else -> {
                        ComfortConst.PANEL_MODE_AC
                    }
                }
                // The panel layout switches first, then the device list reloads for the new mode.
                requireView().findViewById<LayoutTriadPanel>(R.id.ctlView)
                    .setPanelModel(mPanelMode)
                mPresenter.refreshList(mPanelMode, mSelRoomBean)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        requireView().findViewById<LayoutTriadPanel>(R.id.ctlView)
            .setListener(mCtlListener)
    }

    /**
     * Stays null until a sel_room_change event carries a RoomBean; it is passed to each
     * refreshList call.
     */
    private var mSelRoomBean: RoomBean? = null
    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        when (bus.busId) {
            (R.id.main_on_data_change) -> {
                mPresenter.refreshList(mPanelMode, mSelRoomBean)
            }
            R.id.sel_room_change -> {
                // as? stores null when the bus object is not a RoomBean.
                mSelRoomBean = bus.obj as? RoomBean
                mPresenter.refreshList(mPanelMode, mSelRoomBean)
            }
            else -> {
            }
        }
    }

    private var mPanelMode = ComfortConst.PANEL_MODE_AC
    /**
     * Each callback sends the new value with the current mode and the device stored for that mode;
     * sendACMode takes no mode argument.
     */
    private var mCtlListener: LayoutTriadPanel.IComfortBtnListener =
        object : LayoutTriadPanel.IComfortBtnListener {
            override fun onSpeedChange(speed: Int) {
                if (mCheckMap[mPanelMode] == null)
                    showToast("请先选择设备")
                TriadPanelUtil.INSTANCE.sendSpeed(
                    speed, mPanelMode, mCheckMap[mPanelMode]
                )
            }

            override fun onACModelChange(acModel: Int) {
                if (mCheckMap[mPanelMode] == null)
                    showToast("请先选择设备")
                TriadPanelUtil.INSTANCE.sendACMode(
                    acModel, mCheckMap[mPanelMode]
                )
            }

            override fun onTempChange(temp: Int) {
                if (mCheckMap[mPanelMode] == null)
                    showToast("请先选择设备")
                TriadPanelUtil.INSTANCE.sendTemp(
                    temp, mPanelMode, mCheckMap[mPanelMode]
                )
            }

            override fun onOffChange(onoff: Boolean) {
                if (mCheckMap[mPanelMode] == null)
                    showToast("请先选择设备")
                TriadPanelUtil.INSTANCE.sendOnOff(
                    onoff, mPanelMode, mCheckMap[mPanelMode]
                )
            }
        }

    /**
     * May be called off the main thread, so the work is posted to the UI thread; nothing runs when
     * the fragment has no activity.
     */
    fun onPanelStatusChange(device: MGDeviceBean, statusBean: TriadPanelStatusBean) {
        LogUtils.e("onPanelStatusChange>>${isVisible}")
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                // The panel is updated only when the status belongs to the device selected in the
                // current mode; the list redraws in every case so items can show new states.
                if (device.address == mCheckMap[mPanelMode]?.address) {
                    onStatusChange(statusBean)
                }
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * The new list replaces the old one, and the remembered device for this mode is found again by
     * address so it is checked again and its status reloaded.
     */
    override fun showNotes(data: List<BaseNode>) {
        mAdapter.setNewInstance(data.toMutableList())
        mCheckMap[mPanelMode]?.let {
            mAdapter.data.firstOrNull { item ->
                item is MGDeviceBean && item.address == it.address
            }?.let { find ->
                onDeviceCheck(find as MGDeviceBean)
            }
        }
        val panelList = ArrayList<MGDeviceBean>()
        mAdapter.data.forEach {
            if (it is MGDeviceBean) {
                panelList.add(it)
            }
        }
        // Only device beans go to TriadPanelUtil, and updatePanelList is skipped when the list has
        // none.
        if (panelList.size > 0) TriadPanelUtil.INSTANCE.updatePanelList(panelList)
    }

    override fun hideProgress() {
        super.hideProgress()
        requireView().findViewById<MGRefreshLayout>(R.id.refreshLayout).isRefreshing = false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.e("onHiddenChanged:$hidden")
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops TriadPanelUtil notifications when the fragment is destroyed, so no status updates
        // arrive after that.
        TriadPanelUtil.INSTANCE.stopNotifies()
    }
}
