/*
 * Lets the user choose a light state for one device or group: lightness, color temperature, color,
 * transition time and optional RGB loop settings. The values are handed back through a callback
 * when the user confirms. Before showing, call either setControl, which seeds the fields from the
 * control's current state, or setRecordData, which restores a saved record. Both look up views, so
 * the layout must already be set. The LayoutLight listener and the controls wired in initAfter
 * write into the shared fields, and the confirm button passes those fields to the callback.
 * dismiss sends zeroed loop parameters whenever looping was on.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.design.DesignParamsBean
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.getReadOnOff
import com.calbenor.ble.mgsmart.ui.custom.lightview.LayoutLight
import com.calbenor.ble.mgsmart.ui.custom.lightview.OnLightBtnChangerListener
import com.calbenor.ble.mgsmart.utils.ColorUtil
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

class DesignStatusDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {

    private var lightnessPercent: Int = 0
    /**
     * Last lightness the user chose. It is kept while the light is toggled off, so toggling back
     * on can restore it.
     */
    private var oldLightnessPercent: Int = 0
    private var tempPercent: Int = 0
    private var color: Int = 0
    /**
     * Overwritten by setControl from the device or group transition time in params, and by the
     * result of funDialog.
     */
    var transitionTime = 0
    private var isLoop = false
    /**
     * loopStart is 1 for the start radio and 0 for stop. loopModel is 1 for RGB and 0 for CTL,
     * matching the radio listeners in initAfter.
     */
    private var loopStart = 1
    private var loopModel = 1
    /**
     * Loop time as typed in tvLoopTime. The seek bar moves in steps of 500, and 3000 is used when
     * the field is empty.
     */
    private var loopTime = 3000
    private var mControl: IControl? = null
    /**
     * Set through addCallBack. The confirm button checks isInitialized, so confirming without a
     * callback only dismisses.
     */
    private lateinit var callBack: ((lightnessPercent:Int, tempPercent:Int, color:Int, transitionTime:Int
                             ,isLoop:Boolean, loopStart:Int, loopModel:Int, loopTime:Int) -> Unit)

    val funDialog by lazy { DesignFunctionDialog(context) }
    private val lightBtnListener = object : OnLightBtnChangerListener {
        override fun onLightBtnLightnessChanger(percent: Int, userTag: Boolean, sendData: Boolean) {
            // Changes whose userTag is false are ignored and leave the stored values untouched.
            if (!userTag) return
            lightnessPercent = percent
            // Updating oldLightnessPercent here makes the light-button toggle restore this value
            // later.
            oldLightnessPercent = percent
            mControl?.run {
            }
        }

        override fun onLightBtnTemperatureChanger(percent: Int, userTag: Boolean, sendData: Boolean) {
            if (!userTag) return
            // Choosing a temperature resets color to 0, the same value setControl uses for devices
            // without function 5.
            color = 0
            tempPercent = percent
            mControl?.run {
            }
        }

        override fun onColorChanger(color: Int, sendData: Boolean) {
            // Color changes are dropped when no control has been set yet.
            if (mControl == null) return
            this@DesignStatusDialog.color = color
            val v = findViewById<LayoutLight>(R.id.llLightBtn)
            val level = DeviceUtil.percent2Level(v.getLevelPercent())
            val hsv = ColorUtil.color2HSV(color)
        }

        override fun getInitColor(): Int {
            // Gives the color picker the currently stored color as its starting value.
            return color
        }

        override fun onLightBtnClick() {
            mControl?.run {
                // Toggles by the control's read on/off state. If it reads on, lightness goes to 0;
                // otherwise it goes back to oldLightnessPercent. Example: old is 60, so it goes on
                // → 0, off → 60. oldLightnessPercent itself is never cleared here.
                lightnessPercent = if (getReadOnOff()) {
                    findViewById<LayoutLight>(R.id.llLightBtn).setLightness(0)
                    0
                } else {
                    findViewById<LayoutLight>(R.id.llLightBtn).setLightness(oldLightnessPercent)
                    oldLightnessPercent
                }
            }
        }

        override fun getSelCtlList(): MutableList<IControl> {
            // Returns the single current control as a list, or an empty list when none is set.
            return if (mControl == null) ArrayList() else arrayListOf(mControl!!)
        }


        override fun onPickerColorPopEvent(status: Int) {

        }
    }

    /**
     * Restores a previously saved record into the fields and the widgets.
     */
    fun setRecordData(mControl: IControl, lightnessPercent:Int, tempPercent:Int, color:Int, transitionTime:Int
                      ,isLoop:Boolean, loopStart:Int, loopModel:Int, loopTime:Int) {
        this.mControl = mControl
        this.oldLightnessPercent = lightnessPercent
        this.lightnessPercent = lightnessPercent
        this.tempPercent = tempPercent
        this.color = color
        this.transitionTime = transitionTime
        this.isLoop = isLoop
        this.loopStart = loopStart
        this.loopModel = loopModel
        this.loopTime = loopTime
        findViewById<LayoutLight>(R.id.llLightBtn).setLightness(lightnessPercent)
        findViewById<LayoutLight>(R.id.llLightBtn).setTemperature(tempPercent)


        // Checking the box fires the listener from initAfter only if that changes its state. The
        // listener then zeroes lightness, temperature and color and shows llLoop.
        if (isLoop) {
            findViewById<CheckBox>(R.id.checkLoop).visibility = View.VISIBLE
            findViewById<CheckBox>(R.id.checkLoop).isChecked = true
        } else {
            // For a non-loop record, showLoop sets the checkbox visibility from the control's
            // capability and leaves it unchecked.
            showLoop()
        }

        if (loopStart == 1) {
            findViewById<RadioGroup>(R.id.radioLoop).check(R.id.checkStart)
        } else {
            findViewById<RadioGroup>(R.id.radioLoop).check(R.id.checkStop)
        }
        if (loopModel == 1) {
            findViewById<RadioGroup>(R.id.radioModel).check(R.id.tvRGB)
        } else {
            findViewById<RadioGroup>(R.id.radioModel).check(R.id.tvCTL)
        }

        // Integer division gives the nearest lower seek step, for example 3200 → 6. The seek
        // listener may rewrite the text as 3000, so the next line runs afterward to show the exact
        // value.
        findViewById<SeekBar>(R.id.timeSB).progress = loopTime.div(500)
        findViewById<EditText>(R.id.tvLoopTime).setText(Editable.Factory.getInstance().newEditable(loopTime.toString()))

    }

    fun addCallBack(callBack: ((lightnessPercent:Int, tempPercent:Int, color:Int, transitionTime:Int
                            ,isLoop:Boolean, loopStart:Int, loopModel:Int, loopTime:Int) -> Unit)) {
        this.callBack = callBack
    }

    /**
     * Seeds the fields from the live state of a device or group and picks the matching transition
     * time from params.
     */
    fun setControl(mControl: IControl, params: DesignParamsBean) {
        this.mControl = mControl
        color = 0
        when (mControl) {
            is MGDeviceBean -> {
                // Reads the state at the device's loopIndex. Color is read only when the device
                // has function 5; otherwise it stays 0.
                lightnessPercent = DeviceUtil.getDevLightnessPercent(mControl, mControl.loopIndex)
                tempPercent = DeviceUtil.getDevCtlPercent(mControl, mControl.loopIndex)
                if (mControl.hasFunction(5)) {
                    color = DeviceUtil.getDevColor(mControl, mControl.loopIndex)
                }
                transitionTime = params.deviceTransitionTime
            }
            is GroupBean -> {
                // A group takes its values from its first device. With a null or empty list,
                // lightness and temperature keep whatever values they held before.
                mControl.deviceList?.takeIf { it.isNotEmpty() }?.run {
                    lightnessPercent = DeviceUtil.getDevLightnessPercent(this[0], this[0].loopIndex)
                    tempPercent = DeviceUtil.getDevCtlPercent(this[0], this[0].loopIndex)
                    if (this[0].hasFunction(5)) {
                        color = DeviceUtil.getDevColor(this[0], this[0].loopIndex)
                    }
                }
                transitionTime = params.groupTransitionTime
            }
            else -> {
                lightnessPercent = 0
                tempPercent = 0
            }
        }
        // Syncs the restore value so the first light-button toggle returns to the seeded
        // lightness.
        oldLightnessPercent = lightnessPercent
        findViewById<LayoutLight>(R.id.llLightBtn).setLightness(lightnessPercent)
        findViewById<LayoutLight>(R.id.llLightBtn).setTemperature(tempPercent)

        showLoop()
    }

    /**
     * Shows the loop checkbox only for controls where every device has function 5. A group with an
     * empty device list counts as capable.
     */
    private fun showLoop() {
        mControl?.run {
            when (this) {
                is MGDeviceBean -> {
                    findViewById<CheckBox>(R.id.checkLoop).visibility = if (hasFunction(5)) View.VISIBLE else View.INVISIBLE
                }
                is GroupBean -> {
                    var multiRGB = true
                    deviceList.forEach {
                        if (!it.hasFunction(5)) {
                            multiRGB = false
                        }
                    }
                    findViewById<CheckBox>(R.id.checkLoop).visibility = if (multiRGB) View.VISIBLE else View.INVISIBLE
                }
            }
        }

        // Always unchecks, even when mControl is null. When the box was checked, this fires the
        // listener that hides llLoop.
        findViewById<CheckBox>(R.id.checkLoop).isChecked = false

    }

    override fun initAfter() {

        // The listener must be attached here, after the layout exists, so that LayoutLight events
        // reach the fields.
        findViewById<LayoutLight>(R.id.llLightBtn).setListener(lightBtnListener)

        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btnCancel)) {
            dismiss()
        }
        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btnSure)) {
            // Reads the typed loop time before invoking the callback, so a value edited in the
            // text field is what gets reported.
            getLoopTime()

            if (::callBack.isInitialized) {
                callBack.invoke(lightnessPercent, tempPercent, color, transitionTime, isLoop, loopStart, loopModel, loopTime)
            }
            dismiss()
        }

        ClickUtils.applySingleDebouncing(findViewById<TextView>(R.id.tvTransitionTime)) {
            // Opens the function dialog with the current transition time and stores whatever value
            // it returns.
            funDialog.showDialog().addResultCallBack(transitionTime) {
                transitionTime = it
            }
        }

        findViewById<CheckBox>(R.id.checkLoop).setOnCheckedChangeListener { _, isChecked ->
            isLoop = isChecked
            // Entering loop mode zeroes lightness, temperature and color, so a looping record
            // carries no fixed light state.
            if (isChecked) {
                lightnessPercent = 0
                tempPercent = 0
                color = 0
                findViewById<LayoutLight>(R.id.llLightBtn).setLightness(lightnessPercent)
                findViewById<LayoutLight>(R.id.llLightBtn).setTemperature(tempPercent)
                findViewById<LinearLayout>(R.id.llLoop).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.llLoop).visibility = View.GONE
            }
        }

        findViewById<RadioGroup>(R.id.radioLoop).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.checkStart -> {
                    loopStart = 1
                }
                R.id.checkStop -> {
                    loopStart = 0
                }
            }
        }

        findViewById<RadioGroup>(R.id.radioModel).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.tvRGB -> {
                    loopModel = 1
                }
                R.id.tvCTL -> {
                    loopModel = 0
                }
            }
        }

        findViewById<SeekBar>(R.id.timeSB).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
                // Mirrors the seek bar into the text field in steps of 500, for example progress 7
                // → 3500.
                findViewById<EditText>(R.id.tvLoopTime).setText(Editable.Factory.getInstance().newEditable(progress.times(500).toString()))
            }
            override fun onStartTrackingTouch(p0: SeekBar?) {}
            override fun onStopTrackingTouch(p0: SeekBar?) {}
        })

        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btnTest)) {
            val button = findViewById<Button>(R.id.btnTest)
            // Flips the button label between its two texts on every click.
            if (button.text == "测试") {
                button.text = "停止"
            } else {
                button.text = "测试"
            }

            getLoopTime()

            mControl?.run {
                if (this is MGDeviceBean) {
                } else if (this is GroupBean) {
                }
            }
        }

    }

    override fun dismiss() {
        // Cancel, confirm and any other close all pass through here. When looping was on, a loop
        // message with zero parameters is sent to the device's vAddr or the group's groupId.
        super.dismiss()

        if (isLoop) {
            mControl?.run {
                if (this is MGDeviceBean) {
                    MeshUtil.instance.sentRGBLoop(vAddr, 0,0,0)
                } else if (this is GroupBean) {
                    MeshUtil.instance.sentRGBLoopByGroup(groupId, 0,0,0)
                }
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.dialog_design
    }

    private fun getLoopTime() {
        // An empty field falls back to 3000. toInt throws NumberFormatException for text that is
        // not an integer.
        if (findViewById<EditText>(R.id.tvLoopTime).text == null || findViewById<EditText>(R.id.tvLoopTime).text.isEmpty()) {
            loopTime = 3000
        } else {
            loopTime = findViewById<EditText>(R.id.tvLoopTime).text.toString().toInt()
        }
    }

}
