/*
 * A compound view that pairs a light button (mLightBtn) with lightness, temperature and color
 * labels, and relays the button's events to an outside OnLightBtnChangerListener while keeping the
 * labels in step. It implements that interface itself, so the button calls back into it, and it
 * stores the last lightness and temperature to seed a number popup. Tapping a label opens either
 * that popup or a color picker. Each popup is built on first use and then reused. Popup results
 * update this view and are then forwarded with user and end both true.
 */
package com.calbenor.ble.mgsmart.ui.custom.lightview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseLinearLayout
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.ui.pop.PopPickerColor
import com.calbenor.ble.mgsmart.ui.pop.PopSelNumber
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import kotlinx.android.synthetic.main.layout_light.view.*

class LayoutLight : BaseLinearLayout, OnLightBtnChangerListener {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun getLayoutId(): Int {
        return R.layout.layout_light
    }
    // Seeded by setLightBtnState and replaced with a Kelvin value on each button temperature
    // change; passed to the temperature popup as its starting value.
    private var currentTemp = 0
    // Last lightness percent; it seeds the lightness popup and is returned by getLevelPercent.
    private var mLevelPercent = 0

    private var listener: OnLightBtnChangerListener? = null

    //设置监听器
    fun setListener(listener: OnLightBtnChangerListener) {
        this@LayoutLight.listener = listener
    }
    // Updates the button and the stored values only; the text labels keep their old contents.
    fun setLightBtnState(lightPercent: Int, temperPercent: Int) {
        mLevelPercent = lightPercent
        currentTemp = temperPercent
        mLightBtn.setLightness(lightPercent)
        mLightBtn.setTemperature(temperPercent)
    }

    fun setLightness(lightPercent: Int) {
        mLevelPercent = lightPercent
        mLightBtn.setLightness(lightPercent)
        // At zero lightness the button switches to its off-state temperature, so an off light no
        // longer shows the last chosen temperature.
        if(lightPercent == 0){
            mLightBtn.setTemperature(mLightBtn.getOffTemperaturePercent())
        }
        // For example, 40 shows as "40%".
        tvLight.text = String.format("%s%%",lightPercent)
    }

    // Leaves currentTemp unchanged; the label shows the percent converted to Kelvin by
    // ctlPercent2K.
    fun setTemperature(temperPercent: Int) {
        mLightBtn.setTemperature(temperPercent)
        tvTemperature.text = String.format("%sK", DeviceUtil.ctlPercent2K(temperPercent))
    }

    fun setOffText() {
        tvTemperature.text = "--"
        tvLight.text = "--"
    }

    override fun initAfter() {

        mLightBtn.setBtnListener(this)

        // Debounced clicks send the temperature and lightness labels to the shared number popup
        // and the color label to the color picker.
        ClickUtils.applyGlobalDebouncing(arrayOf(tvTemperature, tvLight, tvColor)) {
            when (it.id) {
                com.calbenor.ble.mghome.R.id.tvTemperature -> {
                    showPopNumber(true)
                }
                com.calbenor.ble.mghome.R.id.tvLight -> {
                    showPopNumber(false)
                }
                com.calbenor.ble.mghome.R.id.tvColor -> {
                    showPickerColor()
                }
            }
        }
    }

    override fun onLightBtnClick() {
        LogUtils.e(">>>>>>>>>onLightBtnClick")
        listener?.onLightBtnClick()
    }

    // Called by mLightBtn; the user flag only controls logging here, and the listener still gets
    // every change.
    override fun onLightBtnLightnessChanger(percent: Int, user: Boolean, end: Boolean) {
        if(user){
            LogUtils.e(">>>>>>>>>onLightBtnLightnessChanger")
        }
        mLevelPercent = percent
        listener?.onLightBtnLightnessChanger(percent, user, end)
        tvLight.text = String.format("%s%%", percent)

    }

    override fun onLightBtnTemperatureChanger(percent: Int, user: Boolean, end: Boolean) {
        if(user){
            LogUtils.e(">>>>>>>>>onLightBtnTemperatureChanger:$percent")
        }
        // Stored in Kelvin so that the label and the next temperature popup both use Kelvin.
        currentTemp = DeviceUtil.ctlPercent2K(percent)
        listener?.onLightBtnTemperatureChanger(percent, user, end)


        tvTemperature.text = String.format("%sK", currentTemp)
    }

    private var popSelNumber: PopSelNumber? = null
    fun showPopNumber(isTemp: Boolean) {
        // The popup and its callback are set up once; later calls only reshow it.
        if (null == popSelNumber) {
            popSelNumber = PopSelNumber(context)
            popSelNumber?.setListener(object : PopSelNumber.OnPopSelNumberDismissListener {
                override fun onPopSelNumberTempCallBack(temp: Int) {
                    // The popup returns Kelvin, so it is converted back to a percent for the
                    // button and the listener, and end is true because the choice is final.
                    val percent = DeviceUtil.ctlK2Percent(temp)
                    setTemperature(percent)
                    listener?.onLightBtnTemperatureChanger(percent, true, true)

                }

                override fun onPopSelNumberLightnessCallBack(lightness: Int) {
                    setLightness(lightness)
                    listener?.onLightBtnLightnessChanger(lightness, true, true)

                }

            })
        }
        // Chooses which stored value seeds the popup and which label anchors it.
        if (isTemp) {
            popSelNumber?.showTemp(currentTemp, tvTemperature)
        } else {
            popSelNumber?.showLightness(mLevelPercent, tvLight)
        }
    }

    private var popPickerColor: PopPickerColor? = null

    @Deprecated("无用", replaceWith = ReplaceWith("Color.RED", "android.graphics.Color"))
    override fun getInitColor(): Int {
        return Color.RED
    }

    override fun onPickerColorPopEvent(status: Int) {

    }

    fun refreshColorList() {
        popPickerColor?.refreshColorList()

    }

    override fun onColorChanger(color: Int, end: Boolean) {

    }

    // Consumes every touch so that touches on empty parts of this view don't reach views behind
    // it.
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Stops the parent from intercepting the gesture, so drags on the button are not taken
        // over; this throws if the view has no parent.
        parent!!.requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev)
    }
    override fun getSelCtlList(): MutableList<IControl> {
        // Without a listener the picker gets an empty list.
        return listener?.getSelCtlList()?: mutableListOf()
    }
    fun getLevelPercent() = mLevelPercent
    fun setFunctionEnable(functionId: Int, enable: Boolean) {
        // Ids 4 and 5 also enable or disable the temperature and color labels; every id is passed
        // on to the button.
        when (functionId) {
            4 -> {
                tvTemperature.isEnabled = enable
            }
            5 -> {
                tvColor.isEnabled = enable
            }
        }
        mLightBtn.setFunctionEnable(functionId, enable)
    }
    fun showPickerColor() {
        if (null == popPickerColor) {
            popPickerColor = PopPickerColor(context)

            // Picker colors go straight to the listener, and dismissal reports status 0.
            popPickerColor?.setCallback { color, end ->
                listener?.onColorChanger(color, end)
            }
            popPickerColor!!.setOnDismissListener {
                // 0: picker dismissed
                listener?.onPickerColorPopEvent(0)
            }
        }
        // Shown at viewPoint, then given the selected controls and a starting color, which is red
        // when there is no listener.
        popPickerColor?.showDownWrapHeight(viewPoint)
        popPickerColor?.setControlList(getSelCtlList())
        popPickerColor?.setInitColor(listener?.getInitColor()?:Color.RED)
        // 1: picker shown
        listener?.onPickerColorPopEvent(1)
    }

}
