/*
 * Lets the user give a sensor up to two steps, each a plain scene or an advanced scene, plus a
 * hold time, and save that setup to the device. initLayoutAfter reads the device from the intent
 * and asks the presenter for its config. onSensorConfig keeps the sensor info and requests the
 * local config, and onTargetConfig keeps a deep copy as the old setup while the original becomes
 * the editable mSensorSceneInfo. Picks made on PickDevSensorAtv come back as bus events, and
 * mAddStep, set by whichever add button was pressed, decides which slot they fill. Saving goes
 * through the presenter after a confirm dialog, onSaveSuccess stops the old setup's advanced
 * scenes, and initScene redraws both slots after each change.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.safety

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mghome.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceSceneBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.sensor.ISensorTarget
import com.calbenor.ble.mgsmart.entity.app.device.sensor.SensorInfoBean
import com.calbenor.ble.mgsmart.entity.app.device.sensor.SensorSceneSetBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISensorInfo
import com.calbenor.ble.mgsmart.mvp.presenter.atv.SensorInfoPresenter
import com.calbenor.ble.mgsmart.ui.atv.setting.ota.OtaListAtv
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.pop.PopTimePick
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.GlideUtils
import com.calbenor.ble.mgsmart.utils.NumUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

class SensorSceneAtv : BaseBleActivity<ISensorInfo, SensorInfoPresenter>(), ISensorInfo {

    /**
     * Device being configured, read from the "device" extra in initLayoutAfter; every click
     * handler and callback below uses it.
     */
    private lateinit var mSensorDev  : MGDeviceBean
    /**
     * Slot the next pick fills: 0 means the first step and any other value the second. The add
     * buttons set it before opening PickDevSensorAtv, and onBusEvent reads it when the result
     * arrives.
     */
    var mAddStep = 0
    /**
     * Setup being edited. It is null until onTargetConfig delivers one, or until a pick or time
     * choice creates an empty one; save paths skip while it is null, and initScene then shows both
     * add buttons.
     */
    var mSensorSceneInfo: SensorSceneSetBean? = null
    /**
     * Deep copy of the setup as loaded, kept apart from the edited object so onSaveSuccess can
     * stop the advanced scenes that were set before.
     */
    private var mOldSensorConfig: SensorSceneSetBean? = null
    /**
     * Sensor parameters sent with each save; replaced by onSensorConfig and by the
     * sensor_set_event bus event.
     */
    private lateinit var mSensorInfo: SensorInfoBean
    /**
     * Time picker popup, built on first use in showPickTime and reused after that.
     */
    private var mPopDelayTime: PopTimePick? = null

    override fun initPresenter(): SensorInfoPresenter {
        return SensorInfoPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // Set before the presenter call so mSensorInfo is initialised even before any config
        // arrives.
        mSensorInfo = SensorInfoBean()
        // The non-null cast throws if the extra is missing or of another type.
        mSensorDev = intent.getSerializableExtra("device") as MGDeviceBean
        val deviceBean = mSensorDev.deviceBean
        findViewById<TextView>(R.id.tvDevName).text = String.format("感应器名字：%s", mSensorDev.deviceName)
        initClick()
        // Starts the load chain that ends in onTargetConfig filling the slots.
        mPresenter.getSensorConfig(mSensorDev)
        LogUtils.e("appId=" + mSensorDev.appId + " " + NumUtils.shortToInt(mSensorDev.deviceBean?.appId ?: (0x0000).toShort()))
        // Light-type devices get a reset action on the more-settings button instead of opening
        // SensorMoreSetAtv; see the tvMoreSet click.
        if (mSensorDev.deviceType == DeviceType.light) {
            val tvMoreSet = findViewById<TextView>(R.id.tvMoreSet)
            tvMoreSet.text = "重置"
        } else if (!mSensorDev.productAttr.isLowPower) {
            // This one sensor model is exempt from the upgrade prompt
            if (mSensorDev.appId != 0xF179 || mSensorDev.companyId != 0x8008 || mSensorDev.productId != 4) {
                // The dismiss listener below finishes this activity however the dialog closes, and
                // setCancelable(false) stops back presses and outside taps from closing it, so the
                // user leaves through a dialog button.
                val dialog = HintDialog(this).setMessage("当前感应器固件不是最新版本，请先前往固件升级界面进行升级")
                    .setRightBtnText("前往升级")
                    .setSureCallback { ActivityUtils.startActivity(OtaListAtv::class.java) }
                dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface) {
                        finish()
                    }
                })
                dialog.setCancelable(false)
                dialog.show()
            }
        }
    }

    private fun initClick() {
        // Global debouncing drops rapid repeat clicks across all these views, so a double tap does
        // not open two pickers or two dialogs.
        ClickUtils.applyGlobalDebouncing(arrayOf(findViewById(R.id.tvBack), findViewById(R.id.tvMenu), findViewById(R.id.tvMoreSet), findViewById(R.id.btnAdd1), findViewById<View>(R.id.ivConverter1), findViewById(R.id.btnAdd2), findViewById<View>(R.id.ivConverter2), findViewById(R.id.rlTime), findViewById(R.id.ivSceneIcon1), findViewById(R.id.ivSceneIcon2), findViewById(R.id.btnDel2)), object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.tvBack -> finish()
                    R.id.tvMoreSet -> {
                        if (mSensorDev.deviceType == DeviceType.light) {
                            // Reset for light-type devices: clears all four step fields, saves the
                            // empty setup and redraws. If no setup was loaded, nothing is cleared
                            // or saved.
                            HintDialog(this@SensorSceneAtv).setMessage("正在进行重置柜内感应器，是否继续？")
                                .setLeftBtnText("取消")
                                .setRightBtnText("继续")
                                .setSureCallback {
                                    mSensorSceneInfo?.run {
                                        stepScene1 = null
                                    }
                                    mSensorSceneInfo?.run {
                                        stepScene2 = null
                                    }
                                    mSensorSceneInfo?.run {
                                        stepAdvance1 = null
                                    }
                                    mSensorSceneInfo?.run {
                                        stepAdvance2 = null
                                    }
                                    mSensorSceneInfo?.run {
                                        mPresenter.saveSensorSceneSet(
                                            mSensorDev,
                                            mSensorInfo,
                                            this
                                        )
                                        initScene()
                                    }
                                }
                                .show()
                        } else {
                            // Other devices open SensorMoreSetAtv with the current sensor info and
                            // device.
                            val intent = Intent(
                                this@SensorSceneAtv,
                                SensorMoreSetAtv::class.java
                            )
                            intent.putExtra("sensorInfo", mSensorInfo)
                            intent.putExtra("device", mSensorDev)
                            ActivityUtils.startActivity(intent)
                        }
                    }
                    R.id.btnAdd1, R.id.ivConverter1 -> {
                        // 0 routes the pick result into the first slot in onBusEvent.
                        mAddStep = 0
                        val intent = Intent(
                            this@SensorSceneAtv,
                            PickDevSensorAtv::class.java
                        )
                        intent.putExtra("device", mSensorDev)
                        val deviceBean = mSensorDev.deviceBean
                        // Advanced scenes are offered from firmware 0.7 up: version 0.6 gives
                        // false, while 0.7 and 1.0 give true. Light-type devices get true on the
                        // next line whatever their version.
                        var needAdvanced = (deviceBean?.versionMajor ?: 0) > 0 || (deviceBean?.versionMinor ?: 0) > 6
                        intent.putExtra("needAdvanced", if (mSensorDev.deviceType != DeviceType.light) needAdvanced else true)
                        ActivityUtils.startActivity(intent)
                    }
                    R.id.btnAdd2, R.id.ivConverter2 -> {
                        // 1 routes the pick result into the second slot.
                        mAddStep = 1
                        val intent = Intent(
                            this@SensorSceneAtv,
                            PickDevSensorAtv::class.java
                        )
                        intent.putExtra("device", mSensorDev)
                        val deviceBean = mSensorDev.deviceBean
                        val needAdvanced = (deviceBean?.versionMajor ?: 0) > 0 || (deviceBean?.versionMinor ?: 0) > 6
                        intent.putExtra("needAdvanced", if (mSensorDev.deviceType != DeviceType.light) needAdvanced else true)
                        ActivityUtils.startActivity(intent)
                    }
                    R.id.rlTime -> showPickTime()
                    R.id.tvMenu -> {
                        // Saves the current setup after confirmation; with no setup, nothing is
                        // sent.
                        HintDialog(this@SensorSceneAtv).setMessage("正在进行感应器配置设置，是否继续？")
                            .setLeftBtnText("取消")
                            .setRightBtnText("继续")
                            .setSureCallback {
                                mSensorSceneInfo?.run {
                                    mPresenter.saveSensorSceneSet(
                                        mSensorDev,
                                        mSensorInfo,
                                        this
                                    )
                                }
                            }
                            .show()
                    }
                    // Tapping the first slot's icon sends its scene over the mesh. The return
                    // leaves onClick when the slot holds no plain scene, so tapping an
                    // advanced-scene slot does nothing.
                    R.id.ivSceneIcon1 -> mSensorSceneInfo?.run {
                        stepScene1 ?: return
                        AppCommUtil.vibrate()
                        MeshUtil.getInstance().sendScene(stepScene1!!.sceneId)
                    }
                    R.id.ivSceneIcon2 -> mSensorSceneInfo?.run {
                        stepScene2 ?: return
                        AppCommUtil.vibrate()
                        MeshUtil.getInstance().sendScene(stepScene2!!.sceneId)
                    }
                    // Clears only the local second slot; the sensor keeps its stored setup until
                    // the user saves.
                    R.id.btnDel2 -> {
                        mSensorSceneInfo?.stepScene2 = null
                        mSensorSceneInfo?.stepAdvance2 = null
                        initScene()
                    }
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * Each slot shows its add button when empty, or else its scene layout. A plain scene wins over
     * an advanced one if both are set, and an advanced scene shows the gateway icon. With
     * mSensorSceneInfo null both values are null, so both add buttons show.
     */
    internal fun initScene() {
        mSensorSceneInfo?.stepScene1.let { scene1 ->
            mSensorSceneInfo?.stepAdvance1.let { advance1 ->
                if (scene1 == null && advance1 == null) {
                    findViewById<View>(R.id.btnAdd1).visibility = View.VISIBLE
                    findViewById<View>(R.id.layoutScene1).visibility = View.GONE
                } else if (scene1 != null) {
                    findViewById<View>(R.id.btnAdd1).visibility = View.GONE
                    findViewById<View>(R.id.layoutScene1).visibility = View.VISIBLE
                    GlideUtils.loadImgRes(
                        this,
                        findViewById(R.id.ivSceneIcon1),
                        scene1.sceneType.iconResId
                    )
                    findViewById<GradientTextView>(R.id.tvSceneName1).text = scene1.sceneName
                } else {
                    findViewById<View>(R.id.btnAdd1).visibility = View.GONE
                    findViewById<View>(R.id.layoutScene1).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivSceneIcon1).setImageResource(R.mipmap.ic_gateway)
                    // Not null here, because the first branch ruled out both being null and the
                    // second ruled out scene1 being set.
                    findViewById<GradientTextView>(R.id.tvSceneName1).text = advance1!!.name
                }
            }
        }

        // Same rules as the first slot, applied to the second slot's views.
        mSensorSceneInfo?.stepScene2.let { scene2 ->
            mSensorSceneInfo?.stepAdvance2.let { advance2 ->
                if (scene2 == null && advance2 == null) {
                    findViewById<View>(R.id.btnAdd2).visibility = View.VISIBLE
                    findViewById<View>(R.id.layoutScene2).visibility = View.GONE
                } else if (scene2 != null) {
                    findViewById<View>(R.id.btnAdd2).visibility = View.GONE
                    findViewById<View>(R.id.layoutScene2).visibility = View.VISIBLE
                    GlideUtils.loadImgRes(
                        this,
                        findViewById(R.id.ivSceneIcon2),
                        scene2.sceneType.iconResId
                    )
                    findViewById<GradientTextView>(R.id.tvSceneName2).text = scene2.sceneName
                } else {
                    findViewById<View>(R.id.btnAdd2).visibility = View.GONE
                    findViewById<View>(R.id.layoutScene2).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivSceneIcon2).setImageResource(R.mipmap.ic_gateway)
                    findViewById<GradientTextView>(R.id.tvSceneName2).text = advance2!!.name
                }
            }
        }
    }

    private fun initAdvanced() {
        mSensorSceneInfo?.stepAdvance1.let { advance1 ->
            if (advance1 == null) {
                findViewById<View>(R.id.btnAdd1).visibility = View.VISIBLE
                findViewById<View>(R.id.layoutScene1).visibility = View.GONE
            } else {
                findViewById<View>(R.id.btnAdd1).visibility = View.GONE
                findViewById<View>(R.id.layoutScene1).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivSceneIcon1).setImageResource(R.mipmap.ic_gateway)
                findViewById<GradientTextView>(R.id.tvSceneName1).text = advance1.name
            }
        }

        mSensorSceneInfo?.stepAdvance2.let { advance2 ->
            if (advance2 == null) {
                findViewById<View>(R.id.btnAdd2).visibility = View.VISIBLE
                findViewById<View>(R.id.layoutScene2).visibility = View.GONE
            } else {
                findViewById<View>(R.id.btnAdd2).visibility = View.GONE
                findViewById<View>(R.id.layoutScene2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivSceneIcon2).setImageResource(R.mipmap.ic_gateway)
                findViewById<GradientTextView>(R.id.tvSceneName2).text = advance2.name
            }
        }
    }

    internal fun showPickTime() {
        // The popup is created once, but its listener is set again on each call.
        if (mPopDelayTime == null) {
            mPopDelayTime = PopTimePick(this)
        }
        mPopDelayTime?.setListener(object : PopTimePick.OnPopWheelListener {
            override fun onPick(minutes: Int, seconds: Int, third: Int, isCheck: Boolean) {
                // The first two wheels are read as minutes and seconds, so delay is in
                // seconds. For example, 1 and 30 give 90. The third wheel and isCheck
                // are not used.
                var delay = minutes * 60 + seconds
                // Times under a minute are raised to 60 with a hint; for example, 0 and 45 give
                // 45, which is stored as 60.
                if (delay < 60) {
                    HintDialog(this@SensorSceneAtv).setMessage("为了提高感应器的准确率，感应器在工作阶段的维持时间应该设置在60秒以上")
                        .setRightBtnText("好的")
                        .show()
                    delay = 60
                }
                // Picking a time before any setup exists creates an empty one to hold it.
                if (mSensorSceneInfo == null) {
                    mSensorSceneInfo = SensorSceneSetBean()
                }
                mSensorSceneInfo?.stepTime = delay
                setTvTime(delay)
            }
        })
        // Without a stored time the wheels start at 60 seconds; a stored 150 opens at 2 and 30.
        val delay: Int = mSensorSceneInfo?.stepTime ?: 60

        val minutes = delay / 60
        val seconds = delay % 60

        mPopDelayTime?.setInitData(minutes, seconds)
        mPopDelayTime?.showAtLocation(
            findViewById<View>(R.id.tvTime),
            Gravity.CENTER,
            0,
            0
        )
    }

    /**
     * Whole minutes show minutes only (120 gives 2), other times from 60 up show minutes and
     * seconds (90 gives 1 and 30), and shorter times show seconds alone.
     */
    private fun setTvTime(time: Int) {
        val sec = time % 60
        if (sec == 0) {
            findViewById<TextView>(R.id.tvTime).text = String.format("%s分钟", time / 60)
        } else if (time >= 60) {
            findViewById<TextView>(R.id.tvTime).text = String.format("%s分%s秒", time / 60, sec)
        } else {
            findViewById<TextView>(R.id.tvTime).text = String.format("%s秒", time)
        }
    }

    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        when (bus.busId) {
            // Takes the new sensor info and pushes the setup to the mesh, but only when the first
            // slot holds a plain scene; an empty or advanced-only first slot stops here.
            R.id.sensor_set_event -> {
                mSensorInfo = bus.obj as SensorInfoBean
                mSensorSceneInfo?.stepScene1 ?: return
                mSensorSceneInfo?.run {
                    mPresenter.sendScene2Mesh(
                        mSensorDev,
                        mSensorInfo,
                        this
                    )
                }
            }
            R.id.sensor_pick_advanced -> {
                // Sets controlType to 2 for advanced picks; the plain scene branch below leaves
                // controlType as it is.
                mSensorInfo.controlType = 2
                findViewById<TextView>(R.id.tvMenu).text = "保存"
                if (mSensorSceneInfo == null) {
                    mSensorSceneInfo = SensorSceneSetBean()
                }
                // Each slot holds either a plain or an advanced scene, so filling one clears the
                // other.
                if (mAddStep == 0) {
                    mSensorSceneInfo?.stepAdvance1 = bus.obj as AdvanceSceneBean
                    mSensorSceneInfo?.stepScene1 = null
                } else {
                    mSensorSceneInfo?.stepAdvance2 = bus.obj as AdvanceSceneBean
                    mSensorSceneInfo?.stepScene2 = null
                }
                initScene()
            }
            R.id.sensor_pick_scene -> {
                findViewById<TextView>(R.id.tvMenu).text = "保存"
                if (mSensorSceneInfo == null) {
                    mSensorSceneInfo = SensorSceneSetBean()
                }
                // Same slot choice by mAddStep, this time clearing that slot's advanced scene.
                if (mAddStep == 0) {
                    mSensorSceneInfo?.stepScene1 = bus.obj as SceneBean
                    mSensorSceneInfo?.stepAdvance1 = null
                } else {
                    mSensorSceneInfo?.stepScene2 = bus.obj as SceneBean
                    mSensorSceneInfo?.stepAdvance2 = null
                }
                initScene()
            }
            else -> {
            }
        }
    }

    override fun onSensorConfig(info: SensorInfoBean?) {
        // A null config falls back to an empty SensorInfoBean. The local config is requested only
        // after this, so mSensorInfo is set before onTargetConfig runs.
        mSensorInfo = info ?: SensorInfoBean()
        mPresenter.getSensorLocalConfig(mSensorDev)
    }

    override fun onTargetConfig(config: ISensorTarget) {
        // The label changes before the type check, so it reads as save even when config is not a
        // SensorSceneSetBean and is otherwise ignored.
        findViewById<TextView>(R.id.tvMenu).text = "保存"
        if(config !is SensorSceneSetBean) return
        // The JSON round trip builds a separate object. Later edits to mSensorSceneInfo, which is
        // the same object as config, therefore do not reach this snapshot.
        mOldSensorConfig = GsonUtils.fromJson(
            GsonUtils.toJson(config),
            SensorSceneSetBean::class.java
        )
        mSensorSceneInfo = config
        initScene()
    }

    override fun onSaveSuccess() {
        // Stops each advanced scene that the loaded setup had, whether or not the new setup keeps
        // it; the snapshot is taken only in onTargetConfig.
        mOldSensorConfig?.stepAdvance1?.let {
            mPresenter.stopAdvanceScene(mOldSensorConfig!!.stepAdvance1)
        }
        mOldSensorConfig?.stepAdvance2?.let {
            mPresenter.stopAdvanceScene(mOldSensorConfig!!.stepAdvance2)
        }
        // The sure callback on the right button closes this screen once the save has succeeded.
        HintDialog(this).setMessage("感应器配置成功!")
            .setLeftBtnText("好的")
            .setRightBtnText("退出")
            .setSureCallback { finish() }
            .show()
    }

    override fun needBus(): Boolean {
        return true
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_sensor_scene_atv
    }
}
