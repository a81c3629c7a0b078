/*
 * Wraps a NumberPicker wheel in a popup and reports the chosen item as a zero-based index when the
 * popup is dismissed. The wheel works one-based, values 1 to data.size, showing the strings as
 * labels. mWheel is only set in initAfterViews, so setData, setInitIndex, setWheelItemCount and
 * setSelListener's read need that to have run first.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow
import com.calbenor.ble.mgsmart.ui.custom.numberpick.NumberPicker

/**
 * A null context throws here.
 */
class PopSpinnerWheel(context: Context?) : BasePopupWindow(context!!) {

    fun setData(data: List<String>) {
        mWheel.minValue = 1
        mWheel.maxValue = data.size
        val array = data.toTypedArray()
        mWheel.displayedValues = array
        // Every new list starts on its first item.
        setInitIndex(1)
    }

    fun setInitIndex(index: Int) {
        mWheel.value = index
    }

    /**
     * Overrides the three-item count set in setPickType.
     */
    fun setWheelItemCount(count: Int) {
        mWheel.wheelItemCount = count
    }

    fun setSelListener(listener: (index: Int) -> Unit) {
        // Replaces any earlier dismiss listener, and fires on every dismissal, reporting whatever
        // the wheel shows then.
        this.setOnDismissListener {
            // With data of three items and the wheel on value 2, the listener gets 1; a value
            // below 1 is reported as 0.
            val index = mWheel.value - 1
            listener(if (index < 0) 0 else index)
        }
    }

    override fun getAnimId(): Int {
        return 0
    }

    override fun initLayout(): Int {
        return R.layout.pop_spinner_wheel
    }

    lateinit var mWheel: NumberPicker
    private fun setPickType() {
        mWheel.setDividerColorResource(R.color.txtBlue)
        mWheel.setFormatter(R.string.number_picker_formatter)
        mWheel.setSelectedTextColorResource(R.color.txtBlue)
        mWheel.setSelectedTextSize(R.dimen.px_30)
        mWheel.setTextColorResource(R.color.white)
        mWheel.setTextSize(R.dimen.px_24)
        mWheel.setTypeface(R.string.roboto_light)
        mWheel.wheelItemCount = 3
    }

    override fun initAfterViews() {
        mWheel = contentView.findViewById(R.id.wheel)
        setPickType()
    }

    override fun dismiss() {
        super.dismiss()
    }

}
