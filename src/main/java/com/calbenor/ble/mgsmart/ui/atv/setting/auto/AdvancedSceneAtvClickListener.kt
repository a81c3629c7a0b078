/*
 * Dispatches every click on the advanced-scene screen by view id. Most branches hand the work to
 * the screen, its presenter or a dialog. The save, add, select-all, clear-all and three spinner
 * branches build their own dialogs, intents or option lists here. A spinner pick or a confirm then
 * runs one of the small listener and callback classes in this package, which call back into the
 * same screen.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.auto

import android.content.Intent
import android.view.Gravity
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.calbenor.ble.mghome.R
import com.calbenor.ble.mgsmart.constant.expand.setCheck
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.ChoiceDeviceAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.SceneChoiceThirdDevAct
import com.calbenor.ble.mgsmart.ui.custom.TimerShaftView
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import java.io.Serializable

internal class AdvancedSceneAtvClickListener(private val atv: AdvancedSceneAtv) : View.OnClickListener {
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvBack -> atv.finish()
            R.id.tvMenu -> {
                // Saving happens only after the user confirms, through SaveConfirmCallback.
                HintDialog(atv).setMessage("即将保存该自动化场景，是否继续？")
                    .setLeftBtnText("取消").setRightBtnText("保存").setSureCallback(SaveConfirmCallback(atv)).show()
            }
            R.id.btnAdd -> {
                // Third-party devices are picked through startActivityLauncher, so a result comes
                // back to the screen. Other devices are started with ActivityUtils, and no result
                // is requested.
                if (atv.mSpinnerType == AdvancedSceneAtv.SPINNER_TYPE_THIRD_DEV) {//第三方设备
                    val intent1 = Intent(atv, SceneChoiceThirdDevAct::class.java)
                    atv.startActivityLauncher.launch(intent1)
                } else {
                    val intent = Intent(atv, ChoiceDeviceAtv::class.java)
                    // The preselected list comes from the time point currently checked on the time
                    // shaft; the ArrayList goes into the intent as a Serializable.
                    intent.putExtra("selectList", atv.mPresenter.getControlList(atv.findViewById<TimerShaftView>(com.calbenor.ble.mgsmart.R.id.viewTimeShaft).getCheckTime()))
                    // DeviceLevelSelect sets the selection mode, and needSensor asks the chooser
                    // to include sensors.
                    intent.putExtra("choiceDataType", ChoiceDeviceAtv.DeviceLevelSelect)
                    intent.putExtra("needSensor", true)
                    ActivityUtils.startActivity(intent)
                }
            }
            R.id.btAllSel -> {
                // Bulk selection is refused for third-party devices and returns before any node
                // changes.
                if (atv.mSpinnerType == AdvancedSceneAtv.SPINNER_TYPE_THIRD_DEV) {
                    atv.showToast("第三方设备仅支持单控，请单击设备进行控制")
                    return
                }
                // Every node in the adapter is marked checked. The list is then redrawn and
                // onCheckChange runs, so the screen can react to the new selection.
                atv.mAdapter.data.forEach { node ->
                    node.setCheck(true)
                }
                atv.mAdapter.notifyDataSetChanged()
                atv.onCheckChange()
            }
            R.id.btAllUnSel -> {
                // Third-party devices take the same early return as select-all.
                if (atv.mSpinnerType == AdvancedSceneAtv.SPINNER_TYPE_THIRD_DEV) {
                    atv.showToast("第三方设备仅支持单控，请单击设备进行控制")
                    return
                }
                // Clears the check on every node, then redraws and notifies in the same order as
                // select-all.
                atv.mAdapter.data.forEach { node ->
                    node.setCheck(false)
                }
                atv.mAdapter.notifyDataSetChanged()
                atv.onCheckChange()
            }
            R.id.btDevType -> atv.showDevTypeSpinner()
            R.id.rlTransitionTime -> atv.showTransitionTimeDlg()
            R.id.tvTemp -> {
                // Builds 23 labels, 10° through 32°, so a pick at index i means i + 10 degrees,
                // which TempSelectListener relies on.
                val but = mutableListOf<String>()
                for (i in 10..32) {
                    but.add("$i°")
                }
                // The popup is shown first and then given its data and a new listener, so each
                // opening replaces the previous listener.
                atv.mTempSpinner.showAtLocation(view, Gravity.CENTER, 0, 0)
                atv.mTempSpinner.setData(but)
                atv.mTempSpinner.setSelListener(TempSelectListener(atv))
            }
            R.id.tvSpeed -> {
                atv.mSpeedSpinner.showAtLocation(view, Gravity.CENTER, 0, 0)
                // The speed labels come from mSpeedList, which SpeedSelectListener also indexes.
                atv.mSpeedSpinner.setData(atv.mSpeedList)
                atv.mSpeedSpinner.setSelListener(SpeedSelectListener(atv))
            }
            R.id.tvAcModel -> {
                atv.mACModelSpinner.showAtLocation(view, Gravity.CENTER, 0, 0)
                // The mode labels come from mAcModelList, which AcModelSelectListener also
                // indexes.
                atv.mACModelSpinner.setData(atv.mAcModelList)
                atv.mACModelSpinner.setSelListener(AcModelSelectListener(atv))
            }
            R.id.btCycle -> atv.showCycleSetting()
        }
    }


}
