/*
 * Lets the user edit one mesh sensor's settings (on/off, sleep, sensitivity, start and end time)
 * on a SensorInfoBean passed in through the intent, then hands the edited bean to the presenter on
 * save. Every control writes straight into mSensorInfo, so that bean is the only shared state.
 * Whatever it holds when the confirm dialog is accepted is what gets saved. The indicator light
 * works differently: toggling swLight sends a mesh command at once, and the switch is set from
 * vendor data received over BLE. After a save or clear succeeds, the bean is posted on RxBus
 * before the screen closes.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.safety

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.constant.SensitiveLevel
import com.calbenor.ble.mgsmart.entity.app.device.readOnOff
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.sensor.SensorInfoBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISensorMoreSet
import com.calbenor.ble.mgsmart.mvp.presenter.atv.SensorMoreSetPresenter
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.pop.PopPickDayTime
import com.calbenor.ble.mgsmart.ui.pop.PopWheelView
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.ralrirex.connectedmesh.lib.util.DeviceBean
import com.brivirix.device.mg.serialport.utils.toHexString
import com.brivirix.device.mg.serialport.utils.toIntU
import com.brivirix.device.mg.serialport.utils.mainThread
import kotlinx.android.synthetic.main.activity_sensor_more_setctivity.*
import kotlin.math.abs

class SensorMoreSetAtv : BaseBleActivity<ISensorMoreSet, SensorMoreSetPresenter>(), ISensorMoreSet {

    /**
     * Edited in place by the switches and pickers, and passed whole to the presenter on save.
     */
    private lateinit var mSensorInfo: SensorInfoBean
    private lateinit var mSensorDev: MGDeviceBean
    private var mPopPickTime: PopPickDayTime? = null
    /**
     * Anchor of the latest time-picker click; the shared picker listener reads it to decide
     * whether to write the start time or the end time.
     */
    private var mClickView: View? = null
    private var popSpinner: PopWheelView? = null
    /**
     * Current sensitivity choice, recomputed from the stored value in initLayoutAfter and updated
     * by the wheel picker.
     */
    private var mSensitiveLevel: SensitiveLevel = SensitiveLevel.veryHight

    override fun initPresenter(): SensorMoreSetPresenter = SensorMoreSetPresenter()
    override fun setLayoutId(): Int = com.calbenor.ble.mgsmart.R.layout.activity_sensor_more_setctivity

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // Both extras must be present, because casting a missing extra with as to a non-null type
        // throws and the activity cannot open without them.
        mSensorInfo = intent.getSerializableExtra("sensorInfo") as SensorInfoBean
        mSensorDev = intent.getSerializableExtra("device") as MGDeviceBean

        tvTitle.text = "感应器设置"
        tvMenu.text = "保存"

        // Listeners are attached before the switch states are set below, so setting swSensor here
        // also runs its listener, which rewrites isEnable and swSleep's enabled state with the
        // same values.
        initClick()

        // The on/off state read from the device bean replaces whatever isEnable the passed sensor
        // info carried.
        mSensorInfo.isEnable = mSensorDev.readOnOff
        swSensor.isChecked = mSensorInfo.isEnable
        swSleep.isChecked = mSensorInfo.isSleepEnable
        // Sleep can be toggled only while the sensor itself is enabled; the swSensor listener
        // keeps this in step.
        swSleep.isEnabled = mSensorInfo.isEnable

        // pick the sensitivity level closest to the stored value
        mSensitiveLevel = SensitiveLevel.veryHight
        // The search starts with veryHight's value as the bound. A level replaces the current pick
        // only when it is strictly closer, so on a tie the level earlier in declaration order
        // wins.
        var minDisValue: Int = mSensitiveLevel.value
        for (level in SensitiveLevel.values()) {
            val disValue: Int = abs(level.value - mSensorInfo.sensitive)
            if (disValue < minDisValue) {
                mSensitiveLevel = level
                minDisValue = disValue
            }
        }
        tvSensitivity.text = mSensitiveLevel.showName

        llTime.visibility = View.GONE

        // The clear button is shown only when there is a target configuration to clear.
        cvClear.visibility = if (mSensorInfo.targetConfig == null) View.GONE else View.VISIBLE

        // Asks the device for its indicator light state; swLight is set only in
        // onVendorDataReceived, not here.
        MeshUtil.getInstance().sensorIndicatorLightStatus(mSensorDev)
    }

    /**
     * Builds the wheel entries in SensitiveLevel.values() order, so the picked index maps back to
     * the same level through values()[index].
     */
    fun showSpinner() {
        val data: MutableList<String> = ArrayList()
        for (level in SensitiveLevel.values()) {
            data.add(level.showName)
        }

        // The popup is created once and reused, and its data and listener are reset each time it
        // opens.
        if (popSpinner == null) {
            popSpinner = PopWheelView(this)
        }

        popSpinner?.let {
            it.setData(data)
            it.setListener(object : PopWheelView.OnPopWheelListener {
                override fun onPickIndex(index: Int) {
                    mSensitiveLevel = SensitiveLevel.values()[index]
                    tvSensitivity.text = mSensitiveLevel.showName
                    mSensorInfo.sensitive = mSensitiveLevel.value
                }
            })
            // Preselects the current level so the wheel opens on it.
            it.setInitData(SensitiveLevel.values().indexOf(mSensitiveLevel))
            it.showAtLocation(tvSensitivity, Gravity.CENTER, 0, 0)
        }
    }

    private fun initClick() {
        swSensor.setOnCheckedChangeListener { _, isChecked ->
            mSensorInfo.isEnable = isChecked
            swSleep.isEnabled = mSensorInfo.isEnable
        }
        swSleep.setOnCheckedChangeListener { _, isChecked -> mSensorInfo.isSleepEnable = isChecked }
        // Sends the light command at once, outside the save flow. It also fires when code changes
        // swLight's checked state, as onVendorDataReceived does.
        swLight.setOnCheckedChangeListener { buttonView, isChecked ->
            MeshUtil.getInstance().setSensorIndicatorLightEnable(mSensorDev.vAddr, isChecked)
        }

        // Debounced so repeated taps do not open duplicate dialogs or popups.
        ClickUtils.applyGlobalDebouncing(
            arrayOf(
                tvBack,
                tvMenu,
                tvStartTime,
                tvEndTime,
                tvSensitivity,
                tvDel)
        ) {
            when (it.id) {
                com.calbenor.ble.mghome.R.id.tvBack -> finish()
                com.calbenor.ble.mghome.R.id.tvMenu -> {
                    HintDialog(this)
                        .setMessage("正在修改感应器配置，是否继续？")
                        .setLeftBtnText("取消")
                        .setRightBtnText("继续")
                        .setSureCallback {
                            // Runs only after the user confirms; the result comes back through
                            // onSaveSuccess.
                            mPresenter.save(mSensorDev, mSensorInfo)
                        }
                        .show()
                }

                com.calbenor.ble.mghome.R.id.tvDel -> {
                    HintDialog(this)
                        .setMessage("您正在执行清除感应器配置操作，清除后感应器将无法触发已配置的设备，请确认")
                        .setLeftBtnText("取消")
                        .setRightBtnText("确认")
                        .setSureCallback {
                            // No request is sent when there is no target config or when it has no
                            // controlTarget.
                            mSensorInfo.targetConfig?.run {
                                controlTarget?.let {
                                    mPresenter.delSensorTarget(mSensorDev, it)
                                }
                            }
                        }
                        .show()
                }
                com.calbenor.ble.mghome.R.id.tvStartTime, com.calbenor.ble.mghome.R.id.tvEndTime -> {
                    showPopPickTime(it)
                }

                com.calbenor.ble.mghome.R.id.tvSensitivity -> {
                        showSpinner()
                }
            }
        }
    }

    fun showPopPickTime(clickView: View) {
        // Kept in a field because the listener below is created only once and must see the view
        // from the latest click, not the first.
        mClickView = clickView
        if (null == mPopPickTime) {
            mPopPickTime = PopPickDayTime(this)
            // The listener is attached only when the popup is first created.
            mPopPickTime?.setListener(object : PopPickDayTime.OnPopPickDayTimeListener {
                override fun onPickTime(hour: Int, minute: Int) {
                    // Clicks on any other anchor id leave the bean unchanged.
                    when (mClickView?.id) {
                        com.calbenor.ble.mghome.R.id.tvStartTime -> {
                            mSensorInfo.startHour = hour
                            mSensorInfo.startMinute = minute
                            // Zero-padded, so hour 9 and minute 5 show as "09 : 05".
                            tvStartTime.text = String.format("%02d : %02d", hour, minute)
                        }

                        com.calbenor.ble.mghome.R.id.tvEndTime -> {
                            mSensorInfo.endHour = hour
                            mSensorInfo.endMinute = minute
                            tvEndTime.text = String.format("%02d : %02d", hour, minute)
                        }
                    }
                }
            })
        }
        mPopPickTime?.let { pop ->
            mClickView?.let { anchor ->
                pop.showAtLocation(anchor, Gravity.CENTER, 0, 0)
            }
        }
    }


    /**
     * Called after the presenter saves; the bus event and finish happen only if the dialog's sure
     * callback runs.
     */
    override fun onSaveSuccess() {
        HintDialog(this)
            .setMessage("感应器设置成功!")
            .setLeftBtnText("好的")
            .setRightBtnText("退出")
            .setSureCallback {
                // Receivers get the edited bean as the event object.
                RxBus.get().post(BusBean(com.calbenor.ble.mgsmart.R.id.sensor_set_event).setObj(mSensorInfo))
                finish()
            }
            .show()
    }

    override fun onClearSuccess() {
        HintDialog(this)
            .setMessage("感应器配置已清除！")
            .setLeftBtnText("好的")
            .setRightBtnText("退出")
            .setSureCallback {
                // Cleared before posting, so receivers see the bean without a target config.
                mSensorInfo.targetConfig = null
                cvClear.visibility = View.GONE
                RxBus.get().post(BusBean(com.calbenor.ble.mgsmart.R.id.sensor_clear_target).setObj(mSensorInfo))
                finish()
            }
            .show()
    }

    companion object{
        const val TAG = "SensorMoreSetAtv: "
    }

    override fun onSensorSettingChanged(
        srcType: Byte,
        addr: ByteArray?,
        status: Byte,
        sensorProperty: Byte,
        onoff: Byte,
        sensitivity: Short,
        cadence: DeviceBean.SensorCadence?
    ) {
        // Only forwards to super and logs the reported fields; nothing on screen changes.
        super.onSensorSettingChanged(
            srcType,
            addr,
            status,
            sensorProperty,
            onoff,
            sensitivity,
            cadence
        )
        Log.e(TAG, "===== onSensorSettingChanged ======")
        Log.e(TAG, "srcType : " + srcType.toHexString())
        Log.e(TAG, "addr : " + addr?.toHexString())
        Log.e(TAG, "status : " + status.toHexString())
        Log.e(TAG, "sensorProperty : " + sensorProperty.toHexString())
        Log.e(TAG, "onoff : " + onoff.toHexString())
        Log.e(TAG, "sensitivity : " + sensitivity.toInt())
        Log.e(TAG, "cadence : " + GsonUtils.toJson(cadence))
        Log.e(TAG, "===== onSensorSettingChanged ======")
    }

    override fun onVendorDataReceived(
        srcType: Byte,
        addr: ByteArray?,
        opcode: Short,
        data: ByteArray?,
        groupList: List<Int>?
    ) {
        super.onVendorDataReceived(srcType, addr, opcode, data, groupList)
        Log.e(TAG, "===== onVendorDataReceived ======")
        Log.e(TAG, "srcType : " + srcType.toHexString())
        Log.e(TAG, "addr : " + addr?.toHexString())
        Log.e(TAG, "opcode : " + opcode.toByte().toIntU())
        Log.e(TAG, "data : " + data?.toHexString())
        Log.e(TAG, "groupList : " + groupList?.toString())
        Log.e(TAG, "===== onVendorDataReceived ======")

        // opcode 5 carries the indicator light state in the third data byte
        mainThread {

            // Only the low byte of the opcode is compared, because Short.toByte keeps the low 8
            // bits; for example, 0x0105 and 0x0005 both match 5.
            val opcodeLow = opcode.toByte().toIntU()
            if (opcodeLow ==5) {
                data?.let {
                    // Payloads of any other length are ignored, as are third-byte values other
                    // than 0 and 1.
                    if (it.size == 3) {
                        when (it[2].toIntU()) {
                            0 -> { // 不开启
                                // Changing the checked state here runs swLight's listener, which
                                // sends the light command back to the device with the state just
                                // received.
                                swLight.isChecked = false
                            }
                            1->{
                                swLight.isChecked = true
                            }

                            else -> {}
                        }
                    }
                }
            }

        }

    }
}
