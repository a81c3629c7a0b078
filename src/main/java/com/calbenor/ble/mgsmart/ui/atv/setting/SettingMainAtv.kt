/*
 * Activity for the system management menu. It fills a list adapter with PmsBean entries chosen by
 * the account's role and opens a settings screen for the tapped entry's menu id. When the activity
 * is destroyed, it posts a refresh event over RxBus for the home screen.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting

import android.os.Bundle

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.PmsBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISetting
import com.calbenor.ble.mgsmart.mvp.presenter.atv.SettingPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.SettingAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.auto.AutomaticListAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.comfort.ComfortListAct
import com.calbenor.ble.mgsmart.ui.atv.setting.device.NewDevAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.gateway.GatewayConfigAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.group.GroupListAct
import com.calbenor.ble.mgsmart.ui.atv.setting.panelset.PanelListAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.room.FloorListAct
import com.calbenor.ble.mgsmart.ui.atv.setting.safety.SafetyDevListAct
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.SceneListAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.LifeDevListAct
import com.calbenor.ble.mgsmart.utils.AccountUtils
import kotlinx.android.synthetic.main.atv_setting_main.*

class SettingMainAtv : BaseBleActivity<ISetting, SettingPresenter>(),ISetting {

    // Creates the SettingPresenter that goes with the ISetting view this activity implements.
    override fun initPresenter(): SettingPresenter {
        return SettingPresenter()
    }

    // The adapter is built with the activity, so initLayoutAfter only attaches it to mRecycler and
    // gives it the list.
    private val adapter=SettingAdapter()
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // Global debouncing drops quick repeated taps on the back view, so finish is not called
        // twice in a row.
        ClickUtils.applyGlobalDebouncing(tvBack) {
            finish()
        }
        tvTitle.setText("系统管理")

        mRecycler.adapter=adapter

        // The role checks run in order, and the first match wins. Master or first-level accounts
        // get the default menu, second-level accounts get two fixed entries, and every other
        // account gets its own permission list from AccountUtils.
        val list = if (AccountUtils.getInstance().isMasterRole() || AccountUtils.getInstance().isFirstPms()) { //管理员
            defMenu()
        }else if (AccountUtils.getInstance().isSecondPms()) { //二级管理员
            mutableListOf<BaseNode>().apply {
                add(PmsBean(4))
                add(PmsBean(5))
            }
        }else{
            mutableListOf<BaseNode>().apply {
                // The entries are copied into a new mutable list, so the adapter holds its own
                // list and not the one getMenuPmsList returned.
                addAll(AccountUtils.getInstance().getMenuPmsList())
            }
        }
        adapter.setList(list)
        // 按菜单 id 打开对应的设置页面
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as PmsBean
             // The switch matches on the Long menu id, and any id without a branch, such as 12,
             // does nothing.
             when(item.menuId){
                 1L->ActivityUtils.startActivity(FloorListAct::class.java)
                 2L->ActivityUtils.startActivity(NewDevAtv::class.java)
                 3L->ActivityUtils.startActivity(GroupListAct::class.java)
                 4L->ActivityUtils.startActivity(SceneListAtv::class.java)
                 5L->ActivityUtils.startActivity(PanelListAtv::class.java)
                 8L->ActivityUtils.startActivity(SafetyDevListAct::class.java)
                 6L->ActivityUtils.startActivity(AutomaticListAtv::class.java)
                 7L->ActivityUtils.startActivity(SafetyDevListAct::class.java)
                 9L->ActivityUtils.startActivity(GatewayConfigAtv::class.java)
                 10L->ActivityUtils.startActivity(LifeDevListAct::class.java)
                 11L->ActivityUtils.startActivity(ComfortListAct::class.java)
             }
        }
    }

    // The order of the entries added here is the order they appear on screen.
    private fun defMenu():MutableList<BaseNode>{
        return mutableListOf<BaseNode>().apply {
            add(PmsBean(1))
            add(PmsBean(2))
            add(PmsBean(4))
            add(PmsBean(5))
            add(PmsBean(8))
            add(PmsBean(6))
            add(PmsBean(9))
            add(PmsBean(10))
            add(PmsBean(11))
        }
    }

    override fun onDestroy() {
        // The event is posted before super.onDestroy, so leaving this screen always tells the home
        // screen to reload, with 0 as its payload.
        RxBus.get().post(BusBean(R.id.home_data_refresh).setObj(0))
        super.onDestroy()
    }

    // This layout supplies tvBack, tvTitle and mRecycler through the synthetic import.
    override fun setLayoutId(): Int {
        return R.layout.atv_setting_main
    }

}
