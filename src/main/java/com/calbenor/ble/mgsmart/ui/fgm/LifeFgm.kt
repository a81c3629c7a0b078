/*
 * Fragment listing third-party gateway devices grouped by product tabs, with a control panel that
 * drives the checked devices. The presenter pushes product types into initProductTypes and device
 * nodes into setList. Selecting a tab updates both the control layout and the presenter. Tapping a
 * device row toggles its check flag, and getCtlDevList collects the checked devices. Acting as
 * IThirdViewListener for controlLayout, the fragment receives onSendCtlData and forwards the bytes
 * through GatewayUtil. It listens to gateway status while visible, redraws the list on the UI
 * thread and stops the refresh spinner.
 */
package com.calbenor.ble.mgsmart.ui.fgm

import android.os.Bundle

import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.android.material.tabs.TabLayout
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseFragment
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.mvp.iv.fgm.ILifeFgm
import com.calbenor.ble.mgsmart.mvp.presenter.fgm.LifePresenter
import com.calbenor.ble.mgsmart.ui.adapter.fgm.HomeDevAdapter
import com.calbenor.ble.mgsmart.ui.custom.TabItemView
import com.calbenor.ble.mgsmart.ui.custom.thirdview.IThirdViewListener
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil
import com.calbenor.ble.mgsmart.utils.tcp.IThirdDevStatusListener
import kotlinx.android.synthetic.main.fgm_tpos.*

class LifeFgm : BaseFragment<ILifeFgm, LifePresenter>(), ILifeFgm,
    IThirdViewListener, IThirdDevStatusListener {

    // Current product. initProductTypes matches it by id so a reload keeps the same tab.
    private var mSelProduct: ThirdProductBean.ProductBean? = null
    // Mirrors the tab order, so a tab position indexes this list directly.
    private var mProducts: MutableList<ThirdProductBean.ProductBean> = mutableListOf()
    private val mAdapter = HomeDevAdapter()

    override fun setLayoutId(): Int {
        return R.layout.fgm_tpos
    }

    override fun initPresenter(): LifePresenter {
        return LifePresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        rvDevice.adapter = mAdapter
        // Nodes that are not ThirdDeviceBean are ignored. For a device, the check flag is flipped
        // locally, reported to the presenter, and only that row is redrawn.
        mAdapter.setOnItemClickListener { _, _, position ->
            val currentList = mAdapter.data
            val item = currentList[position]
            if (item !is ThirdDeviceBean) {
                return@setOnItemClickListener
            }
            item.check = !item.check
            mPresenter.changeCheck(item, item.check)
            mAdapter.notifyItemChanged(position)
        }
        tvLabel.isSelected = true
        controlLayout.setListener(this)
        tabLayout.addOnTabSelectedListener(mTabLayoutListener)
        // Paired with removeListener in onHiddenChanged and onDestroy.
        GatewayUtil.INSTANCE.addListener(this)
        refreshLayout.setOnRefreshListener(DeviceRefreshListener)
    }

    override fun hideProgress() {
        super.hideProgress()
        // Ends the swipe spinner whenever the presenter finishes a load.
        refreshLayout.isRefreshing = false
    }

    override fun onResume() {
        super.onResume()
        // the gateway learns the devices shown here (and asks their link state) before any is controlled
        mPresenter.refreshDeviceList()
        mPresenter.refreshData()
    }

    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        when (bus.busId) {
            R.id.main_on_data_change -> {
                mPresenter.refreshData()
                mPresenter.refreshDeviceList()
            }
            R.id.sel_room_change -> {
                // A payload that is not a RoomBean becomes null, and that null is still passed to
                // changeRoom.
                val roomBean = bus.obj as? RoomBean
                mPresenter.changeRoom(roomBean)
            }
        }
    }

    override fun initProductTypes(productList: List<ThirdProductBean.ProductBean>) {
        val prevSel = mSelProduct
        tabLayout.removeAllTabs()
        mProducts.clear()
        mProducts.addAll(productList)
        for (item in productList) {
            // If the fragment is detached, the whole method returns here, so the tab selection
            // below is skipped.
            val ctx = context ?: return
            val view = TabItemView(ctx)
            view.setText(item.devName)
            tabLayout.addTab(tabLayout.newTab().setCustomView(view))
        }
        if (mProducts.size > 0) {
            // keep the previously selected product if it is still listed, otherwise take the first
            var product = mProducts.firstOrNull { it.id == prevSel?.id }
            if (product == null) product = mProducts[0]
            this.mSelProduct = product
            val index = mProducts.indexOf(this.mSelProduct)
            // Selecting the tab fires onTabSelected, which pushes the product to controlLayout and
            // the presenter.
            tabLayout.selectTab(tabLayout.getTabAt(index))
        }
    }

    override fun setList(notes: MutableList<BaseNode>) {
        mAdapter.setNewInstance(notes)
    }

    override fun onSendCtlData(deviceBean: ThirdDeviceBean, data: ByteArray) {
        val sendSuccess = GatewayUtil.INSTANCE.sendControl(deviceBean, data)
        // The message appears only when sendControl fails and isSameWifi is false. A failure on
        // the same network shows nothing.
        if (!sendSuccess && !GatewayUtil.INSTANCE.isSameWifi()) {
            showWrong("请检查是否已连接了WIFI，网关设备是否连接正常。")
        }
    }

    // Checked devices in adapter order. The list is empty when none are checked.
    override fun getCtlDevList(): MutableList<ThirdDeviceBean> {
        val list = mutableListOf<ThirdDeviceBean>()
        for (item in mAdapter.data) {
            if (item is ThirdDeviceBean && item.check) {
                list.add(item)
            }
        }
        return list
    }

    private val mTabLayoutListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(p0: TabLayout.Tab?) {
        }

        override fun onTabUnselected(p0: TabLayout.Tab?) {
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            // A null tab counts as position 0. The bound check skips positions that mProducts does
            // not cover, e.g. position 3 with only 3 products.
            if (mProducts.size > (tab?.position ?: 0)) {
                mSelProduct = mProducts[tab?.position ?: 0]
                controlLayout.setProductType(mSelProduct!!)
                mPresenter.changeProduct(mSelProduct)
            }
        }
    }

    override fun onTcpStatusChange() {
        // The callback may arrive off the main thread, so UI work is posted. Nothing runs when
        // there is no activity.
        activity?.runOnUiThread {
            mAdapter.notifyDataSetChanged()
            refreshLayout.isRefreshing = false
        }
    }

    // Gateway callbacks are received only while the fragment is shown.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            GatewayUtil.INSTANCE.removeListener(this)
        } else {
            GatewayUtil.INSTANCE.addListener(this)
        }
    }

    override fun needBus(): Boolean {
        return true
    }

    override fun onDestroy() {
        GatewayUtil.INSTANCE.removeListener(this)
        super.onDestroy()
    }

    // Per-device changes are not handled here. The list refreshes through onTcpStatusChange.
    override fun onDevStatusChange(deviceBean: ThirdDeviceBean) {
    }
}
