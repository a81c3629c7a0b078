/*
 * Binds a sensor target step (a light or a curtain) to a panel of brightness/opening,
 * colour-temperature, colour and hold-time controls, and reports user edits through
 * StatusChangeListener. setControl must run first: it stores the step and target, chooses which
 * rows are visible and swaps the level bar's look, while setData then fills the controls from a
 * SensorTargetSetBean for the same step. Slider drags, colour picks and time picks update their
 * labels on the spot and forward the values to the listener. mTime holds the hold time in seconds
 * and is shared by setData, the time picker and the time label.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.sensor.SensorTargetSetBean
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.pop.PopTimePick
import com.calbenor.ble.mgsmart.utils.ble.HSIUtil
import com.ralrirex.connectedmesh.lib.util.Util

class SensorDevStatusView : BaseRelativeLayout {
    /**
     * Step number given to setControl; it stays 0 until then, and only steps 1 and 2 enforce the
     * 30-second minimum in the time picker.
     */
    private var mStep=0
    /**
     * Hold time in seconds, shown by setTvTime and sent through onTimeChange.
     */
    private var mTime = 10
    private var mTargetControl: IControl? = null
    private var mListener: StatusChangeListener? = null
    /**
     * Created on first use in showPickTime and reused afterwards.
     */
    private var mPopDelayTime: PopTimePick?=null
    fun setListener(listener: StatusChangeListener) {
        this.mListener = listener
    }

    constructor(context: Context?) : super(context)
    constructor(
        context: Context?, attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?) : super(
        context,
        attrs
    )

    override fun initAfter() {

        findViewById<AppCompatSeekBar>(R.id.sbLevel)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                private var lastTime: Long = 0
                // Programmatic progress changes, such as those from setData, only refresh the
                // percent label; only user drags reach the listener.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    findViewById<TextView>(R.id.tvProgressLevel).text = String.format("%s%%", progress)
                    if (!fromUser) {
                        return
                    }
                    // Throttles drag updates to at most one every 100 ms, each sent with isEnd
                    // false; the release below always sends the final value with isEnd true, so no
                    // value is lost to throttling.
                    if (System.currentTimeMillis() - lastTime > 100) {
                        lastTime = System.currentTimeMillis()
                        mListener?.onLevelChange(this@SensorDevStatusView, progress,false)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    mListener?.onLevelChange(this@SensorDevStatusView, seekBar?.progress?:0,true)
                }
            })

        findViewById<AppCompatSeekBar>(R.id.sbCtl)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                private var lastTime: Long = 0
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Shows (progress + 27) * 100 with a "k" suffix, so progress 0 reads "2700k"
                    // and progress 38 reads "6500k".
                    findViewById<TextView>(R.id.tvProgressCtl).text =
                        String.format("%sk", (progress + 27) * 100)
                    if (!fromUser) {
                        return
                    }
                    if (System.currentTimeMillis() - lastTime > 100) {
                        lastTime = System.currentTimeMillis()
                        mListener?.onCtlChange(this@SensorDevStatusView, progress,false)
                    }
                }
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }
                // Picking a colour temperature clears the colour swatch back to "无配置", so the
                // colour row and the temperature row do not both show a value.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    findViewById<TextView>(R.id.tvColor).text = "无配置"
                    findViewById<TextView>(R.id.tvColor).setBackgroundColor(Color.TRANSPARENT)
                    mListener?.onCtlChange(this@SensorDevStatusView, seekBar?.progress?:0,true)
                }
            })

        ClickUtils.applyGlobalDebouncing(arrayOf(findViewById<TextView>(R.id.tvTime)),object : View.OnClickListener{
            override fun onClick(v: View) {
                when(v.id){
                    com.calbenor.ble.mghome.R.id.tvTime ->{
                      showPickTime()
                    }
                }
            }
        })

        findViewById<PickColorsView>(R.id.colorPickerView).setListener(object : PickColorsView.PickColorListener {
            override fun onColorSel(color: Int) {
                findViewById<TextView>(R.id.tvColor).text = ""
                findViewById<TextView>(R.id.tvColor).setBackgroundColor(color)
                mListener?.onColorChange(color)
            }

            // Gives the picker the current target as a one-item list, or an empty list if
            // setControl has not been called yet.
            override fun onControlList(): ArrayList<IControl> {
                val list=ArrayList<IControl>()
                if(mTargetControl!=null){
                    list.add(mTargetControl!!)
                }
                return list
            }
        })
    }

    /**
     * The picker's first two wheels become the hold time as first * 60 + second (for example 1 and
     * 30 give 90 s); the sec and isCheck arguments are ignored.
     */
    private fun showPickTime(){
        if(mPopDelayTime==null) {
            mPopDelayTime = PopTimePick(context)
        }
        mPopDelayTime?.setListener(object :PopTimePick.OnPopWheelListener{
            override fun onPick(hour: Int, min:Int, sec: Int, isCheck: Boolean) {
                mTime=hour*60+min
                if(mStep==1||mStep==2){
                    // For steps 1 and 2, any time under 30 s is raised to 30 and a hint dialog
                    // explains why; the raised value is the one that gets displayed and reported.
                    if(mTime<30){
                        mTime=30
                        HintDialog(context)
                            .setMessage("为了提高感应器的准确率，感应器在工作阶段的维持时间应该设置在30秒以上")
                            .setRightBtnText("好的")
                            .show()
                    }
                }
                if(mTime<0){
                    mTime=1
                }
                setTvTime()
                this@SensorDevStatusView.mListener?.onTimeChange(this@SensorDevStatusView,mTime)
            }
        })
        // Preloads the wheels from the current time, so 90 s opens at 1 and 30.
        mPopDelayTime?.setInitData(mTime/60,mTime%60)
        mPopDelayTime?.showAtLocation(findViewById<TextView>(R.id.tvTime), Gravity.CENTER,0,0)
    }

    /**
     * Formats mTime: 120 becomes "2分钟", 90 becomes "1分30秒" and 45 becomes "45秒"; 0 passes the
     * first test and shows "0分钟".
     */
    private fun setTvTime(){
        if(mTime%60==0){
            findViewById<TextView>(R.id.tvTime).text=String.format("%s分钟",mTime/60)
        }else if(mTime>=60){
            findViewById<TextView>(R.id.tvTime).text= String.format("%s分%s秒",mTime/60,mTime%60)
        }else{
            findViewById<TextView>(R.id.tvTime).text= String.format("%s秒",mTime)
        }
    }

    /**
     * Must run before setData so that the correct rows are visible for the step being edited.
     */
    fun setControl(control: IControl, step:Int){
        mStep=step
        mTargetControl=control
        val seekBar=findViewById<AppCompatSeekBar>(R.id.sbLevel)
        val old=seekBar.progressDrawable
        // Copies the old drawable's bounds onto the replacement, so the new track fills the same
        // area as the one it replaces.
        val bound=old.bounds
        // Curtains show only the opening-level row; the colour and temperature rows are hidden
        // whatever the step.
        if(control.deviceType==DeviceType.curtain){
            findViewById<RelativeLayout>(R.id.rlLevel).visibility=View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlColor).visibility=View.GONE
            findViewById<RelativeLayout>(R.id.rlCtl).visibility=View.GONE
            seekBar.progressDrawable=ContextCompat.getDrawable(context,R.drawable.bg_seek_bar_curtain)
            seekBar.progressDrawable.bounds=bound
            findViewById<TextView>(R.id.tvLabelLevel).text="开合度设置："
        }
        else{
            //灯
            seekBar.progressDrawable=ContextCompat.getDrawable(context,R.drawable.bg_seek_bar_light)
            seekBar.progressDrawable.bounds=bound
            findViewById<TextView>(R.id.tvLabelLevel).text="亮度设置："
            // Colour and temperature rows appear only for step 1 of a light; every other step
            // hides both.
            if(step==1){
                // function 5: colour (hue/saturation), function 4: colour temperature
                var hasColor=false
                var hasCcc=false
                if(control is GroupBean) {
                    hasColor = control.hasFunction(5)
                    hasCcc = control.hasFunction(4)
                    findViewById<RelativeLayout>(R.id.rlColor).visibility=if(hasColor)View.VISIBLE else View.GONE
                    findViewById<RelativeLayout>(R.id.rlCtl).visibility=if(hasCcc)View.VISIBLE else View.GONE
                }
                else if(control is RoomBean) {
                    hasColor = control.hasFunction(5)
                    hasCcc = control.hasFunction(4)
                    findViewById<RelativeLayout>(R.id.rlColor).visibility=if(hasColor)View.VISIBLE else View.GONE
                    findViewById<RelativeLayout>(R.id.rlCtl).visibility=if(hasCcc)View.VISIBLE else View.GONE
                }
                else if(control is MGDeviceBean) {
                    // Unlike groups and rooms, a device with function 5 shows both rows even if it
                    // lacks function 4.
                    if(control.hasFunction(5)){
                        findViewById<RelativeLayout>(R.id.rlCtl).visibility=View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rlColor).visibility=View.VISIBLE
                    }
                    else if(control.hasFunction(4)){
                        findViewById<RelativeLayout>(R.id.rlCtl).visibility=View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rlColor).visibility=View.GONE
                    }
                    else{
                        findViewById<RelativeLayout>(R.id.rlCtl).visibility=View.GONE
                        findViewById<RelativeLayout>(R.id.rlColor).visibility=View.GONE
                    }
                }
                else{
                    findViewById<RelativeLayout>(R.id.rlCtl).visibility=View.GONE
                    findViewById<RelativeLayout>(R.id.rlColor).visibility=View.GONE
                }
            }
            else{
                findViewById<RelativeLayout>(R.id.rlCtl).visibility=View.GONE
                findViewById<RelativeLayout>(R.id.rlColor).visibility=View.GONE
            }
        }
    }

    /**
     * A null targetInfo puts the level bars at the converted value of 0 and the time at the step's
     * default (60 s for steps 1 and 2, 10 s for step 3); any step other than 1 to 3 changes
     * nothing.
     */
    fun setData(targetInfo: SensorTargetSetBean?, step:Int){
        when(step){
            1->{
                val seekBar=findViewById<AppCompatSeekBar>(R.id.sbLevel)
                seekBar.progress=Util.plLevel2Percent(targetInfo?.stepLevel1?:0)
                val seekBarCtl=findViewById<AppCompatSeekBar>(R.id.sbCtl)
                seekBarCtl.progress=Util.plLevel2Percent(targetInfo?.stepCtl1?:0)
                mTime=targetInfo?.stepTime1?:60
                setTvTime()
                if(targetInfo!=null) {
                    // Only function 5 shows a stored colour, converted from hue and saturation to
                    // a swatch; any other function shows "无配置".
                    if (targetInfo.functionId == 5) {
                        findViewById<TextView>(R.id.tvColor).text = ""
                        val color=HSIUtil.double_get_rgb(targetInfo.hue,targetInfo.saturation,32767)
                        findViewById<TextView>(R.id.tvColor).setBackgroundColor(color)
                    }

                    else{
                        findViewById<TextView>(R.id.tvColor).text="无配置"
                        findViewById<TextView>(R.id.tvColor).setBackgroundColor(Color.TRANSPARENT)
                    }
                }else{
                    findViewById<TextView>(R.id.tvColor).text="无配置"
                    findViewById<TextView>(R.id.tvColor).setBackgroundColor(Color.TRANSPARENT)
                }
            }
            2->{
                val seekBar=findViewById<AppCompatSeekBar>(R.id.sbLevel)
                seekBar.progress=Util.plLevel2Percent(targetInfo?.stepLevel2?:0)
                // Writes the percent label directly, because setting a progress equal to the
                // current one does not trigger onProgressChanged, which would leave the label
                // stale.
                findViewById<TextView>(R.id.tvProgressLevel).text=String.format("%s%%", seekBar.progress)
                mTime=targetInfo?.stepTime2?:60
                setTvTime()
            }
            3->{
                val seekBar=findViewById<AppCompatSeekBar>(R.id.sbLevel)
                seekBar.progress=Util.plLevel2Percent(targetInfo?.stepLevel3?:0)
                mTime=targetInfo?.offDuration?:10
                setTvTime()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.view_dev_sensor_target
    }

    /**
     * isEnd is true only for the value sent when a drag is released; onColorChange carries no
     * view, unlike the other callbacks.
     */
    interface StatusChangeListener {
        fun onLevelChange(view: View, progress: Int, isEnd: Boolean)
        fun onCtlChange(view: View, progress: Int, isEnd: Boolean)
        fun onColorChange(color: Int)
        fun onTimeChange(view: View, time: Int)
    }
}
