/*
 * Lets the user pick an hour and a minute on two wheel pickers and returns the choice as plain
 * numbers when the popup closes. The pickers work on 1-based positions that carry zero-padded
 * labels, and dismiss turns those positions back into a 0-based hour and minute.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context

import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow
import com.calbenor.ble.mgsmart.ui.custom.numberpick.NumberPicker

class PopPickDayTime(context: Context) : BasePopupWindow(context) {

    lateinit var mPickMinute: NumberPicker
    lateinit var mPickHour: NumberPicker
    private var mListener: OnPopPickDayTimeListener? = null

    /**
     * The order matters: both lateinit pickers must be bound before setPickType and initData touch
     * them.
     */
    override fun initAfterViews() {
        mPickMinute = mView!!.findViewById(R.id.mPickWheel)
        mPickHour = mView!!.findViewById(R.id.mPickHour)
        setPickType()
        initData()
    }

    private fun initData() {
        val minuteList = ArrayList<String>()
        for (i in 0..59) {
            minuteList.add(String.format("%02d", i))
        }

        val hourList = ArrayList<String>()
        for (i in 0..23) {
            hourList.add(String.format("%02d", i))
        }

        // Positions run from 1 to the list size, and displayedValues supplies each label, so
        // position 1 shows "00" and position 24 shows "23". Setting value to 1 starts the pickers
        // at 00:00.
        mPickHour.minValue = 1
        mPickHour.maxValue = hourList.size
        mPickHour.displayedValues = hourList.toTypedArray()
        mPickHour.value = 1
        mPickMinute.minValue = 1
        mPickMinute.maxValue = minuteList.size
        mPickMinute.displayedValues = minuteList.toTypedArray()
        mPickMinute.value = 1
    }

    private fun setPickType() {
        mPickMinute.setDividerColorResource(R.color.txtBlue)
        mPickMinute.setFormatter(R.string.number_picker_formatter)
        mPickMinute.setSelectedTextColorResource(R.color.txtBlue)
        mPickMinute.setSelectedTextSize(R.dimen.px_30)
        mPickMinute.setTextColorResource(R.color.white)
        mPickMinute.setTextSize(R.dimen.px_24)
        mPickMinute.setTypeface(R.string.roboto_light)
        mPickMinute.wheelItemCount = 5

        mPickHour.setDividerColorResource(R.color.txtBlue)
        mPickHour.setFormatter(R.string.number_picker_formatter)
        mPickHour.setSelectedTextColorResource(R.color.txtBlue)
        mPickHour.setSelectedTextSize(R.dimen.px_30)
        mPickHour.setTextColorResource(R.color.white)
        mPickHour.setTextSize(R.dimen.px_24)
        mPickHour.setTypeface(R.string.roboto_light)
        mPickHour.wheelItemCount = 5
    }

    /**
     * The time is reported on every dismissal, however the popup is closed. For example, hour
     * position 13 and minute position 31 give hour 12 and minute 30. The clamps keep both results
     * at 0 or above.
     */
    override fun dismiss() {
        val min = if (mPickMinute.value - 1 < 0) 0 else mPickMinute.value - 1
        val hour = if (mPickHour.value - 1 >= 0) mPickHour.value - 1 else 0
        mListener?.onPickTime(hour, min)
        super.dismiss()
    }


    fun setListener(listener: OnPopPickDayTimeListener) {
        this.mListener = listener
    }

    override fun getAnimId(): Int {
        return R.style.pop_bottom_scale
    }


    override fun initLayout(): Int {
        return R.layout.pop_pick_day_time_
    }

    interface OnPopPickDayTimeListener {
        fun onPickTime(hour: Int, minute: Int)
    }
}
