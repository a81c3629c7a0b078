/*
 * Horizontal curtain panel that keeps a button, a seek bar and a percent label in step, and sends
 * position or angle commands to every device in the listener's control list. User changes from the
 * button or the seek bar end in changePercent. changePercent builds one dream-curtain command per
 * device and updates that device's cached DreamCurtainStatus. The plus and minus icons only move
 * the seek bar and the button. A lazily built angle popup sends its slider value through
 * changeAngle in the same per-device way. Touches are consumed, and parent interception is blocked
 * so drags stay inside this view.
 */
package com.calbenor.ble.mgsmart.ui.custom.thirdview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow
import com.calbenor.ble.mgsmart.entity.app.third.DreamCurtainStatus
import com.calbenor.ble.mgsmart.ui.custom.CurtainHorizontalBtn
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil
import com.brivirix.device.mg.serialport.MGSerialPort
import com.brivirix.device.mg.serialport.utils.to2ByteH
import kotlinx.android.synthetic.main.layout_curtain_hor_third.view.*

/**
 * 第三方窗帘
 *
 */
class ThirdCurtainHorView : BaseThirdView, CurtainHorizontalBtn.OnCurtainHorizontalBtnChangerListener, SeekBar.OnSeekBarChangeListener {

    companion object {
        /**
         * Percent moved by each plus or minus tap; for example, progress 95 plus 10 gives 105,
         * which onClickIv clamps to 100.
         */
        private const val STEP_UP = 10
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // Remembers whether the latest seek bar change came from the user, so onStopTrackingTouch
    // sends a command only after a real drag.
    private var seekBarFromUser = false

    override fun initAfter() {
        mCurtainBtnHor.setListener(this)
        mSeekBarHor.setOnSeekBarChangeListener(this)
        // Both icons share onClickIv and are debounced, so rapid repeated taps are not all
        // handled.
        ClickUtils.applyGlobalDebouncing(arrayOf<View>(ivJia, ivJian)) {
            onClickIv(it)
        }
        ClickUtils.applyGlobalDebouncing(tvAngle) {
            popAngle.showAtLocation(it, Gravity.CENTER, 0, 0)
        }
    }

    // Steps the seek bar progress by STEP_UP, clamps it to 0..100 and mirrors it onto the button,
    // without calling changePercent itself; for example, 5 minus 10 gives -5, which becomes 0.
    private fun onClickIv(v: View) {
        var percent = mSeekBarHor.progress
        when (v.id) {
            R.id.ivJia -> percent += STEP_UP
            R.id.ivJian -> percent -= STEP_UP
            else -> {}
        }
        if (percent > 100) percent = 100
        if (percent < 0) percent = 0
        mSeekBarHor.progress = percent
        mCurtainBtnHor.setPercent(percent)
    }

    override fun onCurtainHorizontalBtnChanger(percent: Int, isUser: Boolean, isEnd: Boolean) {
        // Only user-driven button changes are copied to the seek bar, while the label follows
        // every change, and a command is sent only when the user gesture ends.
        if (isUser) mSeekBarHor.progress = percent
        tvPercent.text = "$percent%"
        if (isUser && isEnd) changePercent(percent)
    }

    // Sends one command per controlled device, with the device id encoded by to2ByteH: 0 maps to
    // off, 100 to on, and any other value to runPercent, so 40 sends runPercent(id, 40).
    private fun changePercent(percent : Int){
        mListener?.getCtlDevList()?.forEach {
            val command = when (percent) {
                0 -> MGSerialPort.instance.autorails.dreamCurtain().off(it.deviceId.to2ByteH())
                100 -> MGSerialPort.instance.autorails.dreamCurtain().on(it.deviceId.to2ByteH())
                else -> MGSerialPort.instance.autorails.dreamCurtain().runPercent(it.deviceId.to2ByteH(), percent)
            }
            mListener?.onSendCtlData(it, command)
            (GatewayUtil.INSTANCE.getDeviceStatus(it) as? DreamCurtainStatus)?.apply {
                this.percent = percent
                if (percent < 100) this.angle = -1
            }
        }
    }

    // Called from the angle popup on slider release; it shows the angle, sends setAngle to each
    // controlled device and stores the angle in its cached status.
    internal fun changeAngle(angle : Int){
        tvAngle.text = "$angle°"
        mListener?.getCtlDevList()?.forEach {
            val command = MGSerialPort.instance.autorails.dreamCurtain().setAngle(it.deviceId.to2ByteH(), angle.toShort())
            mListener?.onSendCtlData(it, command)
            (GatewayUtil.INSTANCE.getDeviceStatus(it) as? DreamCurtainStatus)?.apply {
                this.angle = angle
            }
        }
    }


    override fun getSelBleCount(): Int {
        // Zero when there is no listener or no control list.
        return mListener?.getCtlDevList()?.size ?: 0
    }

    @SuppressLint("SetTextI18n")
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Stored before the early return, so a programmatic change clears the flag.
        seekBarFromUser = fromUser
        if (!fromUser) return
        mCurtainBtnHor.setPercent(progress)
        tvPercent.text = "$progress%"
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    // Sends only when the last progress change was user-made, then clears the flag so a later
    // release without a drag sends nothing.
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (seekBarFromUser) {
            seekBarFromUser = false
            val percent = seekBar.progress
            changePercent(percent)
        }
    }

    // Created on the first tap of the angle label.
    private val popAngle: PopAngleControl by lazy { PopAngleControl(context) }

    override fun getLayoutId(): Int = R.layout.layout_curtain_hor_third

    // Consumes every touch so it does not reach views behind this panel.
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Stops a scrolling parent from taking over drags on the button or the seek bar.
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }


    @SuppressLint("SetTextI18n")
    inner class PopAngleControl(context: Context) : BasePopupWindow(context) {

        override fun getAnimId(): Int {
            return com.calbenor.ble.mgsmart.R.style.pop_top_scale
        }

        override fun initLayout(): Int {
            return R.layout.pop_curtaion_angle_ctl
        }

        override fun initAfterViews() {
            with(contentView){
                val seekbar = findViewById<SeekBar>(R.id.sbAngle)
                val tvAngleValue = findViewById<TextView>(com.calbenor.ble.mghome.R.id.tvAngle)
                seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        tvAngleValue.text = "$progress°"
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                        this@ThirdCurtainHorView.changeAngle(seekBar?.progress ?: 0)
                    }

                })
            }
        }

    }
}
