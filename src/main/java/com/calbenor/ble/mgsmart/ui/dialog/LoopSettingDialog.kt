/*
 * Lets the user edit a mesh light loop (mode, on/off flag and interval in milliseconds) and
 * preview it live. A caller targets either an IControl or a bare group id through setInitData,
 * which also writes the values into the radios, seek bar and text field. The test button then
 * sends start or stop loop commands through MeshUtil using the current field values. addResultBack
 * reports the edited values on confirm, and each dismiss sends a stop command to the target unless
 * dismissNeedSent(false) was set.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.Editable
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.SeekBar

import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

class LoopSettingDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    private var mControl: IControl? = null
    /**
     * -1 means no bare group target; the two setInitData overloads keep this and mControl mutually
     * exclusive.
     */
    private var groupId: Int = -1
    private var loopStart: Int = 1
    /**
     * 1 selects the RGB radio and 0 the CTL radio; passed as the mode argument to MeshUtil.
     */
    private var loopModel: Int = 1
    /**
     * Interval in milliseconds; refreshed from the text field by getLoopTime before each send or
     * result.
     */
    private var loopTime: Int = 3000
    /**
     * When true, dismiss sends a stop command, so a loop started with the test button is turned
     * off.
     */
    private var needSent: Boolean = true
    override fun initLayout(): Int {
        return R.layout.dialog_loop_setting
    }

    override fun initAfter() {
        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btnCancel)) {
            dismiss()
        }
        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btnTest)) {
            // The button label itself holds the toggle state: while it shows the test text a click
            // relabels it and starts the loop (1), otherwise it stops the loop (0).
            if ("测试" == findViewById<Button>(R.id.btnTest).text ) {
                findViewById<Button>(R.id.btnTest).text = "停止"
                openOrStopLoop(1)
            } else {
                findViewById<Button>(R.id.btnTest).text = "测试"
                openOrStopLoop(0)
            }
        }
        findViewById<RadioGroup>(R.id.radioModel).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radioRGB -> loopModel = 1
                R.id.radioCTL -> loopModel = 0
            }
        }
        findViewById<RadioGroup>(R.id.radioLoop).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // loopStart is only reported back through addResultBack; the test button sends its
                // own 1 or 0 instead.
                R.id.radioStart -> loopStart = 1
                R.id.radioStop -> loopStart = 0
            }
        }
        findViewById<SeekBar>(R.id.seekTime).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Each seek step is 500 ms, e.g. progress 6 writes 3000 into the field, which is
                // what getLoopTime later reads.
                findViewById<EditText>(R.id.tvLoopTime).text =
                    Editable.Factory.getInstance().newEditable((progress * 500).toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
    }

    fun setInitData(mControl: IControl, loopStart: Int, loopModel: Int, loopTime: Int): LoopSettingDialog {
        this.groupId = -1
        this.mControl = mControl
        this.loopStart = loopStart
        this.loopModel = loopModel
        this.loopTime = loopTime
        initLayoutFromData()
        return this
    }

    fun setInitData(groupId: Int, loopStart: Int, loopModel: Int, loopTime: Int): LoopSettingDialog {
        this.mControl = null
        this.groupId = groupId
        this.loopStart = loopStart
        this.loopModel = loopModel
        this.loopTime = loopTime
        initLayoutFromData()
        return this
    }

    /**
     * The listener gets the radio values and the interval parsed from the field, then dismiss
     * runs, which still sends a stop command when needSent is true.
     */
    fun addResultBack(listener: (loopStart: Int, loopModel: Int, loopTime: Int) -> Unit): LoopSettingDialog {
        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btnSure)) {
            getLoopTime()
            listener.invoke(loopStart, loopModel, this.loopTime)
            dismiss()
        }
        return this
    }

    /**
     * 开启或是关闭循环
     * @param loop Int 是否开启循环 0=关闭  1=开启
     */
    private fun openOrStopLoop(loop: Int) {
        getLoopTime()
        // A device is addressed by its vAddr and a group by its own groupId; any other IControl
        // type sends nothing.
        if (mControl != null) {
            if (mControl is MGDeviceBean) {
                (mControl as MGDeviceBean).apply {
                    // The interval is narrowed to Short for the mesh message.
                    MeshUtil.getInstance().sentRGBLoop(this.vAddr, loop, loopModel, this@LoopSettingDialog.loopTime.toShort())
                }
            } else if (mControl is GroupBean) {
                (mControl as GroupBean).apply {
                    MeshUtil.getInstance().sentRGBLoopByGroup(this.groupId, loop, loopModel, this@LoopSettingDialog.loopTime.toShort())
                }
            }
        }
        // Set only through the group-id overload, so at most one of the two send paths runs per
        // call.
        if (groupId != -1) {
            MeshUtil.getInstance().sentRGBLoopByGroup(groupId, loop, loopModel, this@LoopSettingDialog.loopTime.toShort())
        }
    }

    override fun dismiss() {
        super.dismiss()
        if (needSent)
            openOrStopLoop(0)
    }

    fun dismissNeedSent(needSent: Boolean): LoopSettingDialog {
        this.needSent = needSent
        return this
    }

    fun showDialog(): LoopSettingDialog {
        super.show()
        return this
    }

    private fun initLayoutFromData() {
        findViewById<RadioGroup>(R.id.radioModel).check(if (loopModel == 0) R.id.radioCTL else R.id.radioRGB)
        findViewById<RadioGroup>(R.id.radioLoop).check(if (loopStart == 0) R.id.radioStop else R.id.radioStart)
        // Integer division, e.g. 1250 ms puts the bar at 2 while the field keeps showing 1250
        // until the bar is moved.
        findViewById<SeekBar>(R.id.seekTime).progress = this.loopTime / 500
        findViewById<EditText>(R.id.tvLoopTime).text =
            Editable.Factory.getInstance().newEditable(this.loopTime.toString())
    }

    private fun getLoopTime() {
        // An empty field falls back to 3000 ms, the same as the field's default value.
        loopTime = if (findViewById<EditText>(R.id.tvLoopTime).text == null || findViewById<EditText>(R.id.tvLoopTime).text.isEmpty()) {
            3000
        } else {
            findViewById<EditText>(R.id.tvLoopTime).text.toString().toInt()
        }
    }
}
