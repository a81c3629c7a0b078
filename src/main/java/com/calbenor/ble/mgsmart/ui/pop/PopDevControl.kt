/*
 * Shows a popup that drives one mesh device through a level slider, a colour-temperature slider
 * and a colour picker, each sending commands through MeshUtil to the control in mControl.
 * initAfterViews wires the listeners once. setControl must then store the target, show only the
 * supported rows and load the current level and temperature. Until then mControl is null, so
 * listeners refresh labels but send nothing.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.getReadCCTPercent
import com.calbenor.ble.mgsmart.entity.app.device.getReadLevelPercent
import com.calbenor.ble.mgsmart.ui.custom.PickColorsView
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

class PopDevControl(context: Context) : BasePopupWindow(context) {
    override fun getAnimId(): Int {
        return R.style.pop_top_scale
    }

    override fun initLayout(): Int {
        return R.layout.pop_dev_control
    }

    /**
     * Target of every command. While it is null, each send call is skipped.
     */
    private var mControl: IControl? = null
    private var callback: ((Int) -> Unit)? = null
    fun setCallback(callback: (Int) -> Unit): PopDevControl {
        this.callback = callback
        return this
    }

    override fun initAfterViews() {

        mView.findViewById<AppCompatSeekBar>(R.id.sbLevel).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                // Each listener keeps its own lastTime, so level and temperature are throttled
                // independently.
                private var lastTime = 0L
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // The label updates on every change, including progress set from code in
                    // setControl, but only user drags go on to send.
                    mView.findViewById<TextView>(R.id.tvProgressLevel).text = String.format("%s%%", progress)
                    if (!fromUser) return
                    // Sends at most once per 100 ms while dragging. For example, moves at 0, 40
                    // and 120 ms send only at 0 and 120 ms, and onStopTrackingTouch covers any
                    // skipped final value.
                    if (System.currentTimeMillis() - lastTime > 100) {
                        lastTime = System.currentTimeMillis()
                        mControl?.let { MeshUtil.getInstance().sendLevel(it, DeviceUtil.percent2Level(progress), true, 0) }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // Release always sends the final position, so a value the throttle dropped
                    // still reaches the device. A null seekBar sends level 0.
                    mControl?.let { MeshUtil.getInstance().sendLevel(it, DeviceUtil.percent2Level(seekBar?.progress ?: 0), true, 2) }
                }

            },
        )


        mView.findViewById<AppCompatSeekBar>(R.id.sbCtl).setOnSeekBarChangeListener(

            object : SeekBar.OnSeekBarChangeListener {
                private var lastTime = 0L
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // progress maps to colour temperature in 100 K steps starting at 2700 K
                    val newCCTProgress = (progress + 27) * 100
                    mView.findViewById<TextView>(R.id.tvProgressCtl).text = String.format("%sk", newCCTProgress)
                    if (!fromUser) return

                    if (System.currentTimeMillis() - lastTime > 100) {
                        lastTime = System.currentTimeMillis()
                        mControl?.let { MeshUtil.getInstance().sendTemperature(it, DeviceUtil.cctK2Level(newCCTProgress), 0) }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    val newCCTProgress = ((seekBar?.progress ?: 0) + 27) * 100
                    // Choosing a temperature clears the swatch that onColorSel filled. Background
                    // 0 is fully transparent.
                    mView.findViewById<TextView>(R.id.tvColor).text = " "
                    mView.findViewById<TextView>(R.id.tvColor).setBackgroundColor(0)
                    mControl?.let { MeshUtil.getInstance().sendTemperature(it, DeviceUtil.cctK2Level(newCCTProgress), 2) }
                }

            }
        )







        mView.findViewById<PickColorsView>(R.id.colorPickerView).setListener(object :
            PickColorsView.PickColorListener {
            override fun onControlList(): ArrayList<IControl> {
                // Gives the picker the current control, or an empty list before setControl, so it
                // never holds a null entry.
                return if (mControl != null) arrayListOf<IControl>(mControl!!)
                else arrayListOf()
            }

            override fun onColorSel(color: Int) {
                mView.findViewById<TextView>(R.id.tvColor).text = ""
                mView.findViewById<TextView>(R.id.tvColor).setBackgroundColor(color)
                mControl?.let {
                    // The colour is sent with the brightness currently on the level slider,
                    // converted from percent.
                    MeshUtil.getInstance().sendColor(it, DeviceUtil.percent2Level(mView.findViewById<AppCompatSeekBar>(R.id.sbLevel).progress), color, 2)
                }
            }
        })

    }


    /**
     * Looks views up in mView, so the layout must already be inflated. The three rows show only
     * when hasFunction reports codes 3, 4 and 5 respectively.
     */
    fun setControl(control: IControl) {
        mControl = control
        mView.findViewById<RelativeLayout>(R.id.rlLevel).visibility = if (mControl?.hasFunction(3) == true) View.VISIBLE else View.GONE
        mView.findViewById<RelativeLayout>(R.id.rlCtl).visibility = if (mControl?.hasFunction(4) == true) View.VISIBLE else View.GONE
        mView.findViewById<RelativeLayout>(R.id.rlColor).visibility = if (mControl?.hasFunction(5) == true) View.VISIBLE else View.GONE


        // The bounds are captured before any swap and copied onto the replacement, so the new
        // track keeps the old one's size and position.
        var oldDrawable = mView.findViewById<AppCompatSeekBar>(R.id.sbLevel).progressDrawable
        val oldbounds: Rect = oldDrawable.bounds
        if (mControl?.deviceType == DeviceType.curtain) {
            mView.findViewById<AppCompatSeekBar>(R.id.sbLevel).progressDrawable =
                ContextCompat.getDrawable(mContext, R.drawable.bg_seek_bar_curtain)
            mView.findViewById<AppCompatSeekBar>(R.id.sbLevel).progressDrawable.bounds = oldbounds
            mView.findViewById<TextView>(R.id.tvLabelLevel).text = "开合度调整"
        } else {
            mView.findViewById<AppCompatSeekBar>(R.id.sbLevel).progressDrawable =
                ContextCompat.getDrawable(mContext, R.drawable.bg_seek_bar_light)
            mView.findViewById<AppCompatSeekBar>(R.id.sbLevel).progressDrawable.bounds =
                oldbounds
            mView.findViewById<TextView>(R.id.tvLabelLevel).text = "亮度调整"
        }


        // Setting progress here fires onProgressChanged with fromUser false, so labels refresh
        // without sending anything back. A null control falls back to 0.
        mView.findViewById<AppCompatSeekBar>(R.id.sbLevel).progress = mControl?.getReadLevelPercent() ?: 0
        mView.findViewById<AppCompatSeekBar>(R.id.sbCtl).progress = mControl?.getReadCCTPercent() ?: 0

    }


}
