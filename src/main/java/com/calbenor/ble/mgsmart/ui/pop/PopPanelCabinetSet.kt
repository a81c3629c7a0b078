/*
 * A confirm/cancel popup that shows four panel switch configurations, each in its own
 * PanelSwitchView. Both buttons close the popup, but only the confirm button calls the optional
 * callback. getWindowBgAlpha supplies 0.1 as the window background alpha.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.widget.Button
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelSwitchConfigBean
import com.calbenor.ble.mgsmart.ui.custom.PanelSwitchView

/**
 * 面板控制器配置
 */
class PopPanelCabinetSet(context: Context) : BasePopupWindow(context) {

    override fun getAnimId(): Int {
        return R.style.pop_and_dialog_anim_style
    }

    override fun initLayout(): Int {
        return R.layout.pop_panel_cabinet_set
    }

    override fun initAfterViews() {
        getContentView().findViewById<Button>(R.id.btnCancel).setOnClickListener { dismiss() }
        // The popup is dismissed before the callback runs, so the callback runs after the dismiss
        // call returns; if no callback was set, confirm just closes.
        getContentView().findViewById<Button>(R.id.btnSure).setOnClickListener {
            dismiss()
            if (::mCallback.isInitialized) {
                mCallback.invoke()
            }
        }
    }

    override fun getWindowBgAlpha(): Float {
        return 0.1f
    }

    private lateinit var mCallback: () -> Unit

    fun setConverterCallback(callback: () -> Unit) {
        this.mCallback = callback
    }

    fun setData(switchConfigs: List<PanelSwitchConfigBean>) {

        // The switch views are filled only when exactly four configs are given, in order from
        // switch 1 to 4; any other count leaves every view unchanged.
        if (switchConfigs.size == 4) {
            //依次设置四路开关
            getContentView().findViewById<PanelSwitchView>(R.id.tvSw1)
                .setData(switchConfigs[0])
            getContentView().findViewById<PanelSwitchView>(R.id.tvSw2)
                .setData(switchConfigs[1])

            getContentView().findViewById<PanelSwitchView>(R.id.tvSw3)
                .setData(switchConfigs[2])
            getContentView().findViewById<PanelSwitchView>(R.id.tvSw4)
                .setData(switchConfigs[3])
        }
    }


}
