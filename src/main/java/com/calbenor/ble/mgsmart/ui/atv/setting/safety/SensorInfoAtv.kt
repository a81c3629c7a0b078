/*
 * Shows and edits the trigger targets of one mesh sensor, which arrives in the "device" intent
 * extra, across up to three step rows. On start the sensor config is requested through
 * SensorInfoPresenter. A target set that comes from onTargetConfig or from the sensor_pick_dev bus
 * event becomes mTargetInfo and is attached to mSensorInfo. The three SensorDevStatusView rows
 * share mStatusChangeListener, which sends live level, CTL and color commands to the chosen target
 * and stores the values per step in mTargetInfo. mStep decides how many rows refreshView shows,
 * and the menu button saves mSensorInfo together with mTargetInfo after a confirm dialog.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.safety

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mghome.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.sensor.ISensorTarget
import com.calbenor.ble.mgsmart.entity.app.device.sensor.SensorInfoBean
import com.calbenor.ble.mgsmart.entity.app.device.sensor.SensorTargetSetBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISensorInfo
import com.calbenor.ble.mgsmart.mvp.presenter.atv.SensorInfoPresenter
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.SensorDevStatusView
import com.calbenor.ble.mgsmart.ui.dialog.FindDeviceDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.ColorUtil
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.ralrirex.connectedmesh.lib.util.DeviceBean

@Deprecated("出版三个阶段的感应器")
class SensorInfoAtv : BaseBleActivity<ISensorInfo, SensorInfoPresenter>(), ISensorInfo {
    /**
     * Sensor being configured, set from the "device" extra in initLayoutAfter; reading it before
     * that throws, which is why onResume and onSensorSettingChanged check isInitialized first.
     */
    lateinit var mSensorDev: MGDeviceBean
    /**
     * Sensor config that gets saved; replaced by onSensorConfig, where an empty SensorInfoBean
     * stands in when none comes back, and by the sensor_set_event bus event.
     */
    lateinit var mSensorInfo: SensorInfoBean
    /**
     * Step settings for the chosen target; null until a target is picked or loaded, and while it
     * or its controlTarget is null refreshView shows only the add-target entry.
     */
    var mTargetInfo: SensorTargetSetBean? = null
    /**
     * Number of step rows shown. tvMore is hidden at step 3, so it cannot push the count past 3,
     * and ivDel2 and ivDel3 are made visible only at steps 2 and 3.
     */
    var mStep = 1
    override fun initPresenter(): SensorInfoPresenter {
        return SensorInfoPresenter()
    }

    override fun setLayoutId(): Int {
        return com.calbenor.ble.mgsmart.R.layout.activity_sensor_info_atv
    }

    /**
     * Created lazily by showFindDlg and reused after that; onClientControlTargetStatus dismisses
     * it.
     */
    private var mFindDlg: FindDeviceDialog? = null

    /**
     * mSensorInfo gets a default before anything else, so clicks and callbacks that read it never
     * hit an uninitialized lateinit.
     */
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        mSensorInfo = SensorInfoBean()
        initClick()
        findViewById<GradientTextView>(com.calbenor.ble.mgsmart.R.id.tvTitle).text =
            "感应器设置"
        // The cast throws if the extra is missing or holds another type, so this screen cannot
        // open without a device.
        mSensorDev = intent.getSerializableExtra("device") as MGDeviceBean
        mSensorDev.deviceBean

        findViewById<TextView>(com.calbenor.ble.mgsmart.R.id.tvDevName).text =
            "感应器名字：${mSensorDev.deviceName}"
        // At this point mTargetInfo is still null, so only the add-target entry is visible.
        refreshView()
        findViewById<SensorDevStatusView>(com.calbenor.ble.mgsmart.R.id.viewStatus1).setListener(
            mStatusChangeListener
        )
        findViewById<SensorDevStatusView>(com.calbenor.ble.mgsmart.R.id.viewStatus2).setListener(
            mStatusChangeListener
        )
        findViewById<SensorDevStatusView>(com.calbenor.ble.mgsmart.R.id.viewStatus3).setListener(
            mStatusChangeListener
        )
        // Starts the load chain; onSensorConfig continues it by asking for the local config.
        mPresenter.getSensorConfig(mSensorDev)
    }

    private fun initClick() {
        // All eight views share one listener under global debouncing, so a quick second tap on any
        // of them is dropped.
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(
                findViewById<ImageView>(com.calbenor.ble.mgsmart.R.id.tvBack),
                findViewById<RelativeLayout>(com.calbenor.ble.mgsmart.R.id.addDevStep1),
                findViewById<TextView>(com.calbenor.ble.mgsmart.R.id.tvMore),
                findViewById<ImageView>(com.calbenor.ble.mgsmart.R.id.btnChange),
                findViewById<TextView>(com.calbenor.ble.mgsmart.R.id.tvMenu),
                findViewById<TextView>(com.calbenor.ble.mgsmart.R.id.tvMoreSet),
                findViewById<ImageView>(com.calbenor.ble.mgsmart.R.id.ivDel2),
                findViewById<ImageView>(com.calbenor.ble.mgsmart.R.id.ivDel3)
            ),
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    when (v.id) {
                        // Both the add entry and the change icon open the device picker, passing
                        // the sensor as "device".
                        R.id.addDevStep1,
                        R.id.btnChange -> {
                            val intent =
                                Intent(this@SensorInfoAtv, PickDevSensorAtv::class.java)
                            intent.putExtra("device", mSensorDev)
                            ActivityUtils.startActivity(intent)
                        }
                        R.id.tvBack -> {
                            finish()
                        }
                        R.id.tvMore -> {
                            // Shows one more row. The count cannot pass 3 because tvMore is hidden
                            // there.
                            mStep++
                            refreshView()
                        }
                        R.id.tvMenu -> {
                            HintDialog(this@SensorInfoAtv).setMessage("即将进行感应器触发对象的配置，是否继续？")
                                .setLeftBtnText("取消").setRightBtnText("继续")
                                .setSureCallback {
                                    // Saving happens only when a target set exists; confirming
                                    // with mTargetInfo null does nothing.
                                    mTargetInfo?.also {
                                        mPresenter.saveSensorSet(
                                            mSensorDev,
                                            mSensorInfo,
                                            it
                                        )
                                    }
                                }.show()
                        }
                        R.id.tvMoreSet -> {
                            val intent =
                                Intent(this@SensorInfoAtv, SensorMoreSetAtv::class.java)
                            // The more-settings screen gets the current sensor info and device,
                            // under the same extra keys this screen reads.
                            intent.putExtra("sensorInfo", mSensorInfo)
                            intent.putExtra("device", mSensorDev)
                            ActivityUtils.startActivity(intent)
                        }
                        // Only mStep drops. The removed row's level and time stay in mTargetInfo,
                        // since refreshView just hides the row.
                        R.id.ivDel2 -> {
                            mStep--
                            refreshView()
                        }
                        R.id.ivDel3 -> {
                            mStep--
                            refreshView()
                        }
                    }
                }
            })

    }

    /**
     * Builds the wake-up dialog once and shows the same instance on later calls; its callback is
     * empty, so confirming only closes it.
     */
    private fun showFindDlg() {
        if (mFindDlg == null) {
            mFindDlg = FindDeviceDialog(this)
            mFindDlg?.run {
                setMessage(getString(com.calbenor.ble.mgsmart.R.string.wake_up_lower_panel_device))
                setConfirmTxt("取消")
                setCallback {
                }
            }
        }
        mFindDlg?.show()
    }

    /**
     * Redraws the step layout from mTargetInfo and mStep. The row views are bound with setData on
     * every call, so values restored by onTargetConfig appear without any other refresh.
     */
    fun refreshView() {
        if (mTargetInfo?.controlTarget == null) {
            findViewById<RelativeLayout>(com.calbenor.ble.mgsmart.R.id.addDevStep1).visibility =
                View.VISIBLE
            findViewById<LinearLayout>(com.calbenor.ble.mgsmart.R.id.llStep1).visibility = View.GONE
            findViewById<LinearLayout>(com.calbenor.ble.mgsmart.R.id.llStep2).visibility = View.GONE
            findViewById<LinearLayout>(com.calbenor.ble.mgsmart.R.id.llStep3).visibility = View.GONE
            findViewById<TextView>(com.calbenor.ble.mgsmart.R.id.tvMore).visibility = View.GONE
            findViewById<LinearLayout>(com.calbenor.ble.mgsmart.R.id.layoutDev).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(com.calbenor.ble.mgsmart.R.id.addDevStep1).visibility =
                View.GONE
            initControlDevView()
            // Example: at mStep 2, rows 1 and 2 are bound and shown, row 3 is hidden, ivDel2 shows
            // and tvMore stays. A value outside 1 to 3 leaves all row visibilities as they were.
            when (mStep) {
                1 -> {
                    findViewById<SensorDevStatusView>(com.calbenor.ble.mgsmart.R.id.viewStatus1).setData(
                        mTargetInfo, 1
                    )
                    findViewById<LinearLayout>(com.calbenor.ble.mgsmart.R.id.llStep1).visibility =
                        View.VISIBLE
                    findViewById<LinearLayout>(com.calbenor.ble.mgsmart.R.id.llStep2).visibility =
                        View.GONE
                    findViewById<LinearLayout>(com.calbenor.ble.mgsmart.R.id.llStep3).visibility =
                        View.GONE
                    findViewById<TextView>(com.calbenor.ble.mgsmart.R.id.tvMore).visibility =
                        View.VISIBLE
                }
                2 -> {
                    findViewById<SensorDevStatusView>(com.calbenor.ble.mgsmart.R.id.viewStatus1).setData(
                        mTargetInfo, 1
                    )
                    findViewById<SensorDevStatusView>(com.calbenor.ble.mgsmart.R.id.viewStatus2).setData(
                        mTargetInfo, 2
                    )
                    findViewById<ImageView>(com.calbenor.ble.mgsmart.R.id.ivDel2).visibility =
                        View.VISIBLE
                    findViewById<ImageView>(com.calbenor.ble.mgsmart.R.id.ivDel3).visibility =
                        View.GONE
                    findViewById<TextView>(com.calbenor.ble.mgsmart.R.id.tvMore).visibility =
                        View.VISIBLE
                    findViewById<LinearLayout>(com.calbenor.ble.mgsmart.R.id.llStep1).visibility =
                        View.VISIBLE
                    findViewById<LinearLayout>(com.calbenor.ble.mgsmart.R.id.llStep2).visibility =
                        View.VISIBLE
                    findViewById<LinearLayout>(com.calbenor.ble.mgsmart.R.id.llStep3).visibility =
                        View.GONE
                }
                3 -> {
                    findViewById<SensorDevStatusView>(com.calbenor.ble.mgsmart.R.id.viewStatus1).setData(
                        mTargetInfo, 1
                    )
                    findViewById<SensorDevStatusView>(com.calbenor.ble.mgsmart.R.id.viewStatus2).setData(
                        mTargetInfo, 2
                    )
                    findViewById<SensorDevStatusView>(com.calbenor.ble.mgsmart.R.id.viewStatus3).setData(
                        mTargetInfo, 3
                    )
                    findViewById<TextView>(com.calbenor.ble.mgsmart.R.id.tvMore).visibility = View.GONE
                    findViewById<ImageView>(com.calbenor.ble.mgsmart.R.id.ivDel2).visibility =
                        View.GONE
                    findViewById<ImageView>(com.calbenor.ble.mgsmart.R.id.ivDel3).visibility =
                        View.VISIBLE
                    findViewById<LinearLayout>(com.calbenor.ble.mgsmart.R.id.llStep1).visibility =
                        View.VISIBLE
                    findViewById<LinearLayout>(com.calbenor.ble.mgsmart.R.id.llStep2).visibility =
                        View.VISIBLE
                    findViewById<LinearLayout>(com.calbenor.ble.mgsmart.R.id.llStep3).visibility =
                        View.VISIBLE
                }
            }
            // Forces a redraw of the container after the visibility changes above.
            findViewById<LinearLayout>(com.calbenor.ble.mgsmart.R.id.llLayout).invalidate()
        }
    }

    /**
     * Fills the target card: its name, the MAC and signal for a single device, and the on/off
     * switch.
     */
    private fun initControlDevView() {
        if (mTargetInfo?.controlTarget == null) {
            return
        }
        val controlTarget = mTargetInfo?.controlTarget ?: return
        findViewById<LinearLayout>(com.calbenor.ble.mgsmart.R.id.layoutDev).visibility =
            View.VISIBLE
        findViewById<GradientTextView>(com.calbenor.ble.mgsmart.R.id.tvName).text =
            if (controlTarget is RoomBean) {
                // A room target is labeled by the kind of device it drives. For example, a room
                // whose controlDeviceType is light gets its showName followed by 内的灯光设备; any other
                // type falls back to 所有设备.
                val type = when (controlTarget.controlDeviceType) {
                    DeviceType.light -> "灯光设备"
                    DeviceType.curtain -> "窗帘设备"
                    else -> "所有设备"
                }
                String.format("%s内的%s", controlTarget.showName(), type)
            } else {
                controlTarget.showName()
            }
        // Only an MGDeviceBean has an address and RSSI to show; rooms and groups hide both rows.
        if (controlTarget is MGDeviceBean) {
            findViewById<TextView>(com.calbenor.ble.mgsmart.R.id.tvMac).visibility =
                View.VISIBLE
            findViewById<TextView>(com.calbenor.ble.mgsmart.R.id.tvRssi).visibility = View.VISIBLE
            findViewById<TextView>(com.calbenor.ble.mgsmart.R.id.tvMac).text =
                controlTarget.address
            findViewById<TextView>(com.calbenor.ble.mgsmart.R.id.tvRssi).text =
                String.format("信号：%s", controlTarget.rssi)
        } else {
            findViewById<TextView>(com.calbenor.ble.mgsmart.R.id.tvMac).visibility =
                View.GONE
            findViewById<TextView>(com.calbenor.ble.mgsmart.R.id.tvRssi).visibility =
                View.GONE
        }
        findViewById<DeviceSwitch>(com.calbenor.ble.mgsmart.R.id.ivSwitch).setDevice(controlTarget)
    }

    /**
     * Rebinds only the switch, so mesh status reports update its state without rebuilding the
     * whole layout.
     */
    private fun refreshDevStatus() {
        val controlTarget = mTargetInfo?.controlTarget ?: return
        findViewById<DeviceSwitch>(com.calbenor.ble.mgsmart.R.id.ivSwitch).setDevice(controlTarget)
    }

    /**
     * The sensor is woken each time the screen resumes, including on return from the picker or the
     * more-settings screen. The guard covers a resume that happens before mSensorDev is set.
     */
    override fun onResume() {
        super.onResume()
        if (this::mSensorDev.isInitialized) {
            mPresenter.wakeSensor(mSensorDev)
        }
    }

    override fun needBus(): Boolean {
        return true
    }

    /**
     * Bus events carry picker results and changes made on other screens; busId selects the case.
     */
    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        when (bus.busId) {
            com.calbenor.ble.mgsmart.R.id.sensor_pick_dev -> {
                findViewById<TextView>(com.calbenor.ble.mgsmart.R.id.tvMenu).text = "保存"
                // A new target set replaces any earlier one, so the step levels and times from a
                // previous target are dropped.
                mTargetInfo = SensorTargetSetBean()
                mSensorInfo.setTargetConfig(mTargetInfo)
                mTargetInfo?.controlTarget = bus.obj as IControl?
                val controlTarget = mTargetInfo?.controlTarget
                controlTarget?.also {
                    if (it is MGDeviceBean) {
                        // The function id follows what the target supports. A device with function
                        // 4 gets 4, one with only 3 gets 3, and any other device gets 2; a light
                        // group gets 4, and every other target gets 3.
                        if (it.hasFunction(4)) {
                            mTargetInfo?.setFunctionId(4)
                        } else if (it.hasFunction(3)) {
                            mTargetInfo?.setFunctionId(3)
                        } else {
                            mTargetInfo?.setFunctionId(2)
                        }
                    } else if (it is GroupBean && it.groupType == DeviceType.light) {
                        mTargetInfo?.setFunctionId(4)
                    } else {
                        mTargetInfo?.setFunctionId(3)
                    }
                    findViewById<SensorDevStatusView>(com.calbenor.ble.mgsmart.R.id.viewStatus1).setControl(
                        it, 1
                    )
                    findViewById<SensorDevStatusView>(com.calbenor.ble.mgsmart.R.id.viewStatus2).setControl(
                        it, 2
                    )
                    findViewById<SensorDevStatusView>(com.calbenor.ble.mgsmart.R.id.viewStatus3).setControl(
                        it, 3
                    )
                    // Asks the presenter for the config stored for this target.
                    mPresenter.getSensorTargetConfig(it)
                }
                // A new target always starts back at one step.
                mStep = 1
                refreshView()
            }
            // Clears the target from both the sensor config and this screen, which brings back the
            // add-target entry.
            com.calbenor.ble.mgsmart.R.id.sensor_clear_target -> {
                mSensorInfo.setTargetConfig(null)
                mTargetInfo = null
                refreshView()
            }
            com.calbenor.ble.mgsmart.R.id.sensor_set_event -> {
                // Only mSensorInfo is replaced here; mTargetInfo is left as it is.
                mSensorInfo = bus.obj as SensorInfoBean
            }
            com.calbenor.ble.mgsmart.R.id.sensor_pick_scene -> {
                findViewById<TextView>(com.calbenor.ble.mgsmart.R.id.tvMenu).text = "保存"
            }
        }
    }

    /**
     * Closes the wake-up dialog once any control-target status arrives. The work runs on the UI
     * thread, and a null status is ignored.
     */
    override fun onClientControlTargetStatus(
        srcType: Byte?,
        addr: ByteArray?,
        status: Byte?,
        controlType: Byte?,
        controlTarget: ByteArray?
    ) {
        super.onClientControlTargetStatus(srcType, addr, status, controlType, controlTarget)
        if (status == null) {
            return
        }
        runOnUiThread {
            mFindDlg?.dismiss()
            status.toInt()
        }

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
        super.onSensorSettingChanged(
            srcType,
            addr,
            status,
            sensorProperty,
            onoff,
            sensitivity,
            cadence
        )
        // Looks up the reporting node from its source type and address, and returns early when the
        // address is null or the node is unknown.
        val deviceBean = MeshUtil.getInstance().getDeviceBean(srcType, addr ?: return)
        if (deviceBean == null) {
            return
        }
        // Reports from other sensors, or ones that arrive before mSensorDev is set, are ignored.
        if (!this::mSensorDev.isInitialized || mSensorDev.address != deviceBean.btAddrStr) {
            return
        }
        // onoff 1 marks the sensor as enabled. A 0 also shows a warning on the UI thread pointing
        // the user to the more-settings screen.
        mSensorInfo.setEnable(onoff.toInt() == 1)
        if (onoff.toInt() == 0) {
            runOnUiThread {
                showWrong("当前感应器已关闭，若需要开启请前往更多设置！")
            }
        }
    }

    /**
     * Shared by all three rows; view.id tells which step a level or time belongs to.
     */
    private val mStatusChangeListener = object : SensorDevStatusView.StatusChangeListener {
        override fun onLevelChange(view: View, progress: Int, isEnd: Boolean) {
            // The slider gives a percentage, which is converted to a device level before it is
            // sent and stored.
            val targetLevel = DeviceUtil.percent2Level(progress)
            val controlTarget = mTargetInfo?.controlTarget ?: return
            // The level is sent on every slider move, with isEnd passed along, so the target
            // follows the drag live.
            mPresenter.sendLevel(
                controlTarget,
                DeviceUtil.percent2Level(progress),
                isEnd
            )
            when (view.id) {
                R.id.viewStatus1 -> {
                    mTargetInfo?.stepLevel1 = targetLevel
                    // With a single step, the second step defaults to half of the first level
                    if (mStep == 1) {
                        // With one step, step 2 follows at half of step 1, truncated. For example,
                        // level 201 gives 100.5, which becomes 100.
                        mTargetInfo?.setStepLevel2((targetLevel / 2.0).toInt())
                    }
                }
                R.id.viewStatus2 -> {
                    mTargetInfo?.setStepLevel2(targetLevel)
                }
                R.id.viewStatus3 -> {
                    mTargetInfo?.setStepLevel3(targetLevel)
                }
            }
        }

        // The CTL value is sent on every move but saved to step 1 only when the drag ends. The
        // function id switches to 4 on any move.
        override fun onCtlChange(view: View, progress: Int, isEnd: Boolean) {
            val controlTarget = mTargetInfo?.controlTarget ?: return
            mPresenter.sendCtl(
                controlTarget, DeviceUtil.percent2Level(progress),
                isEnd
            )
            if (isEnd) {
                mTargetInfo?.setStepCtl1(DeviceUtil.percent2Level(progress))
            }
            mTargetInfo?.setFunctionId(4)
        }

        // Sends the color at step 1's level and switches the function id to 5. Hue and saturation
        // come from the HSV conversion and are truncated to integers before they are stored.
        override fun onColorChange(color: Int) {
            val controlTarget = mTargetInfo?.controlTarget ?: return
            mTargetInfo?.let {
                mPresenter.sendColor(controlTarget, color, it.stepLevel1)
            }
            mTargetInfo?.setFunctionId(5)
            val hsv = ColorUtil.color2HSV(color)
            mTargetInfo?.setHue(hsv[0].toInt())
            mTargetInfo?.setSaturation(hsv[1].toInt())
        }

        // Rows 1 and 2 set their step times; the time on row 3 becomes the off duration instead.
        override fun onTimeChange(view: View, time: Int) {
            when (view.id) {
                R.id.viewStatus1 -> {
                    mTargetInfo?.setStepTime1(time)
                }
                R.id.viewStatus2 -> {
                    mTargetInfo?.setStepTime2(time)
                }
                R.id.viewStatus3 -> {
                    mTargetInfo?.setOffDuration(time)
                }
            }
        }

    }

    /**
     * Level, on/off, CTL and HSL reports all just refresh the target switch, whichever node sent
     * them.
     */
    override fun onLevelStatus(
        srcType: Byte,
        addr: ByteArray?,
        unitIndex: Byte,
        level: Short
    ) {
        super.onLevelStatus(srcType, addr, unitIndex, level)
        refreshDevStatus()
    }

    override fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte, groupAddr: List<Int>?) {
        super.onOnoffStatus(srcType, addr, unitIndex, onoff, groupAddr)
        refreshDevStatus()
    }

    override fun onCTLStatus(
        srcType: Byte,
        addr: ByteArray?,
        unitIndex: Byte,
        lightness: Short,
        temperature: Short,
        deltaUv: Short
    ) {
        super.onCTLStatus(
            srcType,
            addr,
            unitIndex,
            lightness,
            temperature,
            deltaUv
        )
        refreshDevStatus()
    }

    override fun onHSLStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, lightness: Short, hue: Short, saturation: Short) {
        super.onHSLStatus(srcType, addr, unitIndex, lightness, hue, saturation)
        refreshDevStatus()
    }

    /**
     * Confirms the save. The right button, 退出, closes the screen, and the left one only dismisses
     * the dialog.
     */
    override fun onSaveSuccess() {
        HintDialog(this).setMessage("感应器配置成功!")
            .setLeftBtnText("好的").setRightBtnText("退出")
            .setSureCallback {
                finish()
            }.show()
    }

    /**
     * Keeps the returned config, or an empty one when null, then asks for the config stored
     * locally for this sensor.
     */
    override fun onSensorConfig(sensorConfig: SensorInfoBean?) {
        mSensorInfo = sensorConfig ?: SensorInfoBean()
        mPresenter.getSensorLocalConfig(mSensorDev)
    }

    /**
     * The menu text changes for any target config, but only a SensorTargetSetBean is stored,
     * attached to mSensorInfo, bound to the three rows and drawn.
     */
    override fun onTargetConfig(targetConfig: ISensorTarget) {
        findViewById<TextView>(com.calbenor.ble.mgsmart.R.id.tvMenu).text = "保存"
        if (targetConfig is SensorTargetSetBean) {
            mTargetInfo = targetConfig
            mSensorInfo.setTargetConfig(mTargetInfo)
            val controlTarget = mTargetInfo?.controlTarget
            controlTarget?.also {
                findViewById<SensorDevStatusView>(com.calbenor.ble.mgsmart.R.id.viewStatus1).setControl(
                    it, 1
                )
                findViewById<SensorDevStatusView>(com.calbenor.ble.mgsmart.R.id.viewStatus2).setControl(
                    it, 2
                )
                findViewById<SensorDevStatusView>(com.calbenor.ble.mgsmart.R.id.viewStatus3).setControl(
                    it, 3
                )
            }
            refreshView()
        }
    }

}
