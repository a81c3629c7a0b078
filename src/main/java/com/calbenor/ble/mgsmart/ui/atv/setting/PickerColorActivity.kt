/*
 * Lets the user pick a color with a color wheel, RGB sliders or hue/saturation sliders, keeping
 * them all in step through mSelColor, and streams the color live to the devices or groups passed
 * in the intent. initLayoutAfter reads the starting color, index, mode and target list from intent
 * extras, then wires every control so that each user change updates mSelColor, redraws the other
 * controls and calls sendColor. Saving either posts the color on RxBus straight away (Pick) or
 * first asks for a name and stores it through ColorUtil (Add, Edit).
 */
package com.calbenor.ble.mgsmart.ui.atv.setting

import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.CommColorBean
import com.calbenor.ble.mgsmart.entity.app.device.getReadLevel
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.atv.PickColorAtvPresenter
import com.calbenor.ble.mgsmart.ui.custom.MGSeekBar
import com.calbenor.ble.mgsmart.ui.custom.MGSeekBar.MGSeekBarListener
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.ui.dialog.SelectFixedColorDialog
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.ColorUtil

import kotlinx.android.synthetic.main.act_picker_color.*

class PickerColorActivity : BaseBleActivity<IEmpty, PickColorAtvPresenter>(),IEmpty {
    // Decides what onSave does; the ordinal is posted as the bus event's what value, so reordering
    // the constants changes what receivers get.
    enum class SelColorMode{
        Edit,
        Add,
        Pick
    }
    // 0 shows the HSL slider row and 1 the RGB row; tvChange flips it.
    private var mSeekbarModel=0;
    var mSelColor: Int = Color.RED
    private var mIndex = 0
    private var mMode: SelColorMode = SelColorMode.Pick
    // r, g and b cache the RGB slider values; seekBarListener rebuilds the color from the one
    // slider that moved plus the two cached values, so changeRGB must refresh them whenever
    // mSelColor changes elsewhere.
    private var r: Int = 255
    private var g: Int = 255
    private var b: Int = 255
    // Saturation as a percent 0..100 and hue in degrees, both filled by changeHS and by
    // sbHueListener.
    private var mSat: Int = 0
    private var mHue: Int = 0
    private var mLightness: Int = 0
    // Targets for live color commands; while empty, sendColor returns without doing anything.
    private var mControlList: MutableList<IControl> = mutableListOf()

    /**
     * 初始化presenter
     */
    override fun initPresenter(): PickColorAtvPresenter {
        return PickColorAtvPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        mSelColor = intent.getIntExtra("color", Color.RED)
        mIndex = intent.getIntExtra("index", 0)
        if (intent.hasExtra("mode")) {
            // The extra must hold a SelColorMode; any other serializable makes this cast throw.
            mMode = intent.getSerializableExtra("mode") as SelColorMode
        }
        if (intent.hasExtra("controlList")) {
            mControlList.addAll(intent.getSerializableExtra("controlList") as ArrayList<IControl>)
        }
        tvTitle.text = "选择颜色"
        tvMenu.text = "保存"
        ClickUtils.applyGlobalDebouncing(tvMenu) {
            onSave()
        }
        ClickUtils.applyGlobalDebouncing(tvBack) {
            finish()
        }
        colorPickerView.setInitialColor(mSelColor)
        sbR.setProgress(Color.red(mSelColor))
        sbG.setProgress(Color.green(mSelColor))
        sbB.setProgress(Color.blue(mSelColor))
        // Only user changes are acted on; shouldPropagate is passed to sendColor as the end flag,
        // so it decides whether the send is throttled.
        colorPickerView.subscribe { color, fromUser, shouldPropagate ->
            if (fromUser) {
                mSelColor = color
                sendColor(color, shouldPropagate)
                changeHS()
                changeRGB()
            }
        }
        sbB.setListener(seekBarListener)
        sbG.setListener(seekBarListener)
        sbR.setListener(seekBarListener)
        sbHue.setListener(sbHueListener)
        sbSat.setListener(sbHueListener)
        sbLightness.setListener(object :MGSeekBarListener{
            override fun setShowText(view: MGSeekBar, progress: Int): String {
                return progress.toString()
            }
            override fun onProgressChanged(
                view: MGSeekBar,
                progress: Int,
                isFromUser: Boolean,
                isEnd: Boolean
            ) {

            }
        })
        // The preset color dialog is only wired up for developer accounts.
        if(AccountUtils.getInstance().isDeveloper()){
            //开发者模式
            ClickUtils.applySingleDebouncing(tvColor) {
                // A chosen preset is sent as a final (end) update and all other controls are
                // resynced to it.
                val dialog=SelectFixedColorDialog(this);
                dialog.addSelectColorListener {
                    mSelColor=it;
                    sendColor(it,true);
                    tvColor.setTextColor(it)
                    sbColorPicker.setColorByInt(it);
                    //选取预设颜色
                    colorPickerView.setInitialColor(it)
                    changeHS()
                    changeRGB()
                }.show();
            }
        }
        //切换模式
        tvChange.setOnClickListener{
            mSeekbarModel=if(mSeekbarModel==0) 1 else 0;
            changeSeekbarModel()
        }
        // Syncs both slider rows to the starting color; this also overwrites the r, g, b defaults
        // of 255.
        changeHS()
        changeRGB()
    }

    //切换显示模式
    private fun changeSeekbarModel() {
        if(mSeekbarModel==0){
            llHSL.visibility=View.VISIBLE;
            llRGB.visibility=View.GONE;
        }else{
            llHSL.visibility=View.GONE;
            llRGB.visibility=View.VISIBLE;
        }
    }
    // sbr sbg sbb
    private val seekBarListener= object :MGSeekBarListener{
        override fun onProgressChanged(
            view: MGSeekBar,
            progress: Int,
            isFromUser: Boolean,
            isEnd: Boolean
        ) {
            if (!isFromUser) {
                return
            }
            // Only the moved channel changes; the others keep their cached values.
            when (view.id) {
                com.calbenor.ble.mghome.R.id.sbR -> {
                    r = progress
                }
                com.calbenor.ble.mghome.R.id.sbG -> {
                    g = progress
                }
                com.calbenor.ble.mghome.R.id.sbB -> {
                    b = progress
                }
            }
            // For example, with r=255 and g=0 cached, dragging sbB to 128 gives Color.rgb(255, 0,
            // 128).
            val color = Color.rgb(r, g, b)
            tvColor.setTextColor(color)
            sbColorPicker.setColorByInt(color);
            colorPickerView.setInitialColor(color)
            sendColor(color, isEnd)
            mSelColor = color;
            // The hue/saturation sliders are refreshed only when the drag ends, not on each step.
            if(isEnd){
                changeHS();
            }
        }
        override fun setShowText(view: MGSeekBar, progress: Int): String {
            return progress.toString()
        }

    }
    // sbHue sbSat
    private val sbHueListener= object :MGSeekBarListener{
        override fun onProgressChanged(
            view: MGSeekBar,
            progress: Int,
            isFromUser: Boolean,
            isEnd: Boolean
        ) {
            if (!isFromUser) {
                return
            }
            when (view.id) {
                com.calbenor.ble.mghome.R.id.sbHue -> {
                    mHue = progress
                }
                com.calbenor.ble.mghome.R.id.sbSat -> {
                    mSat = progress
                }
            }
            // Value is fixed at 1, so colors from these sliders are always at full brightness; hue
            // 120 with saturation 50 gives a light green whose green channel is 255 and whose red
            // and blue are near half.
            val color =Color.HSVToColor(floatArrayOf( mHue.toFloat(), mSat / 100f,1F))
            mSelColor = color;
            tvColor.setTextColor(color)
            sbColorPicker.setColorByInt(color);
            colorPickerView.setInitialColor(color)
            sendColor(color, isEnd)
            // The RGB sliders, and thus the r, g, b cache, are synced only at the end of the drag.
            if(isEnd){
                changeRGB()
            }
        }
        override fun setShowText(view: MGSeekBar, progress: Int): String {
            return progress.toString()
        }
    }

    fun changeRGB(){
        r=Color.red(mSelColor);
        g=Color.green(mSelColor);
        b=Color.blue(mSelColor);
        sbR.setProgress(r);
        sbG.setProgress(g);
        sbB.setProgress(b);
    }
    fun changeHS(){
        // colorToHSV yields hue 0..360, saturation 0..1 and value; the value is dropped. Pure red
        // gives hue 0 and saturation 100.
        val hls=FloatArray(3){0F};
        Color.colorToHSV(mSelColor,hls);
        mHue=hls[0].toInt();
        mSat=(hls[1]*100).toInt();
        sbHue.setProgress(mHue)
        sbSat.setProgress(mSat)
    }
    /**
     * 保存
     */
    private fun onSave() {
        when(mMode){
            SelColorMode.Pick -> {
                // Pick mode stores nothing and just hands the color back through the bus.
                RxBus.get().post(BusBean(R.id.pick_color_event).setObj(mSelColor).setWhat(mMode.ordinal))
                finish()
            }

            SelColorMode.Add ,
            SelColorMode.Edit -> {
                //设置名字
                val mName = "自定义${mIndex+1}"
                InputNameDialog(this).setDialogTitle("给颜色取个名字")
                    .setHint("请输入名字")
                    .setContent(mName)
                    .setCallBackName {
                        //保存
                        if(mMode==SelColorMode.Add){
                            // Add appends a new entry, while Edit replaces the one at mIndex; the
                            // bus event is posted only after the user confirms a name.
                            ColorUtil.addColor(CommColorBean(mSelColor,it))
                        }else{
                            ColorUtil.editColor(CommColorBean(mSelColor,it),mIndex)
                        }
                        val bus = BusBean(R.id.pick_color_event)
                            .setObj(mSelColor)
                            .setWhat(mMode.ordinal)
                        RxBus.get().post(bus)
                        finish()
                    }.show()
            }
        }


    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun setLayoutId(): Int {
        return R.layout.act_picker_color;
    }

    private var lastTime: Long = 0
    // Intermediate updates are throttled: one is sent only if 100 ms have passed since the last
    // sent intermediate. Moves at 0, 50 and 120 ms send at 0 and 120 and drop the one at 50. End
    // updates always go out and do not reset the timer.
    private fun sendColor(color: Int, end: Boolean) {
        if (mControlList.isNullOrEmpty()) {
            return
        }
        if (!end && System.currentTimeMillis() - lastTime < 100) {
            return
        }
        if (!end) {
            lastTime = System.currentTimeMillis()
        }
        // The level comes from the first target only; a type other than GroupBean or MGDeviceBean
        // uses 100.
        val readLevel = if (mControlList[0] is GroupBean)
            (mControlList[0] as GroupBean).getReadLevel()
        else if (mControlList[0] is MGDeviceBean) (mControlList[0] as MGDeviceBean).getReadLevel()
        else 100
        // The last argument is 2 for an end update and 0 for an intermediate one.
        mPresenter.controlHSL(mControlList,readLevel,color,if(end) 2 else 0);
    }

}
