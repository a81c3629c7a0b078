/*
 * A settings screen with four switches, each loaded from a value stored through MySPUtils and
 * written back on every toggle. Each switch gets its stored state before its listener is attached,
 * so setting up the screen never triggers a save or a vibration. Three switches change their label
 * text to match their state, while the house-area switch uses the shared HouseAreaCheckedListener
 * and keeps its label.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.os.Bundle
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.VibrateUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter
import com.calbenor.ble.mgsmart.utils.MySPUtils
import kotlinx.android.synthetic.main.atv_fun_setting.*

class FunctionSettingAtv : BaseBleActivity<IEmpty, EmptyPresenter>(), IEmpty {

    override fun initPresenter() = EmptyPresenter()

    override fun setLayoutId() = R.layout.atv_fun_setting

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle.text = "功能设置"
        // Debouncing means quick repeated taps on back give only one callback.
        ClickUtils.applyGlobalDebouncing(tvBack) { v -> onClickToolbarCallBack(v) }
        initMsgSwitch()
        initVibrationSwitch()
        initAIContinuousSwitch()
        initHouseAreaSwitch()
    }

    private fun initMsgSwitch() {
        // This is set before the listener is attached, so loading the stored value does not write
        // it straight back.
        msgSwitch.isChecked = MySPUtils.showHistory()
        msgSwitch.text = if (msgSwitch.isChecked) "显示操作记录" else "隐藏操作记录"
        msgSwitch.setOnCheckedChangeListener { _, isChecked ->
            msgSwitch.text = if (isChecked) "显示操作记录" else "隐藏操作记录"
            MySPUtils.saveShowHistory(isChecked)
        }
    }

    private fun initHouseAreaSwitch() {
        houseSwitch.isChecked = MySPUtils.isShowHouseArea()
        // Unlike the other switches, this one's text is not changed when it toggles.
        houseSwitch.setOnCheckedChangeListener(HouseAreaCheckedListener)
    }

    private fun initVibrationSwitch() {
        vibrationSwitch.isChecked = MySPUtils.isOpenVibration()
        vibrationSwitch.text = if (vibrationSwitch.isChecked) "开启震动" else "关闭震动"
        vibrationSwitch.setOnCheckedChangeListener { _, isChecked ->
            vibrationSwitch.text = if (isChecked) "开启震动" else "关闭震动"
            if (isChecked) {
                // The 150 ms vibration runs only when vibration is switched on, which gives
                // immediate feedback that it works.
                VibrateUtils.vibrate(150)
                MySPUtils.saveOpenVibration(true)
            } else {
                MySPUtils.saveOpenVibration(false)
            }
        }
    }

    private fun initAIContinuousSwitch() {
        // The same order applies here: the state is loaded first and the listener attached after.
        aiContinuousSwitch.isChecked = MySPUtils.getAiContinuous()
        aiContinuousSwitch.text =
            if (aiContinuousSwitch.isChecked) "语音多轮对话已开启" else "语音多轮对话已关闭"
        aiContinuousSwitch.setOnCheckedChangeListener { _, isChecked ->
            aiContinuousSwitch.text = if (isChecked) "语音多轮对话已开启" else "语音多轮对话已关闭"
            if (isChecked) {
                MySPUtils.saveAiContinuous(true)
            } else {
                MySPUtils.saveAiContinuous(false)
            }
        }
    }

}
