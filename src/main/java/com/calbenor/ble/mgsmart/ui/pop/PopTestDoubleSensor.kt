/*
 * Popup with two debounced buttons that pass the device given to setSensorDev, along with style 0
 * or 1, to MeshUtil.testDoubleSensorMotionSet, then show a success snackbar. setSensorDev has to
 * be called before a tap; otherwise an error snackbar shows and nothing is sent.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.SnackbarUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

class PopTestDoubleSensor(context:Context):
    BasePopupWindow(context){

    override fun getAnimId(): Int = R.style.pop_and_dialog_anim_style
    override fun initLayout(): Int = R.layout.pop_test_double_sensor

    /**
     * Null until setSensorDev runs. Each click reads this field when the tap happens, so the
     * device can be set after the buttons are wired.
     */
    private var sensorDev: MGDeviceBean?=null
    fun setSensorDev(sensorDev: MGDeviceBean){
        this.sensorDev = sensorDev
    }

    override fun initAfterViews() {
        // applySingleDebouncing drops rapid repeat taps. apply returns its non-null receiver, so
        // the Elvis branch runs only when sensorDev is null.
        ClickUtils.applySingleDebouncing(mView!!.findViewById<AppCompatButton>(R.id.btnStyle0), object : View.OnClickListener {
            override fun onClick(v: View?) {
               sensorDev?.apply {
                   MeshUtil.getInstance().testDoubleSensorMotionSet(0, this)
                   SnackbarUtils.with(mView!!.findViewById<AppCompatButton>(R.id.btnStyle0)).setMessage("设置成功").showSuccess(true)
               }?:SnackbarUtils.with(mView!!.findViewById<AppCompatButton>(R.id.btnStyle0)).setMessage("目标设备为空").showError(true)
            }
        })

        ClickUtils.applySingleDebouncing(mView!!.findViewById<AppCompatButton>(R.id.btnStyle1), object : View.OnClickListener {
            override fun onClick(v: View?) {
                sensorDev?.apply {
                    // Same flow as the first button, but passes 1 as the style argument.
                    MeshUtil.getInstance().testDoubleSensorMotionSet(1, this)
                    SnackbarUtils.with(mView!!.findViewById<AppCompatButton>(R.id.btnStyle0)).setMessage("设置成功").showSuccess(true)
                }?:SnackbarUtils.with(mView!!.findViewById<AppCompatButton>(R.id.btnStyle0)).setMessage("目标设备为空").showError(true)
            }
        })
    }
}
