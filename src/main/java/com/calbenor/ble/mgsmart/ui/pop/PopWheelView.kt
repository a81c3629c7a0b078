/*
 * Bottom popup with one NumberPicker wheel of string labels that reports the chosen zero-based
 * index when it is dismissed. The wheel uses the one-based range 1..size, so setInitData adds 1
 * and dismiss subtracts 1. initData runs from both initAfterViews and setData and returns early
 * until a list exists, so the data can arrive before or after the views.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow
import com.calbenor.ble.mgsmart.ui.custom.numberpick.NumberPicker

class PopWheelView(context:Context):BasePopupWindow(context) {
    override fun getAnimId(): Int = R.style.pop_bottom_scale
    override fun initLayout(): Int = R.layout.pop_wheel


    private var mPickWheel:NumberPicker?=null
    private var mDataList:List<String>?=null

    override fun initAfterViews() {
       mPickWheel = mView!!.findViewById(R.id.mPickWheel)
        setPickType()
        initData()
    }

    fun setData(data:List<String>){
        mDataList = data
        initData()
    }

    fun setInitData(index: Int) {
        // For example, index 2 sets wheel value 3, which is the third label.
        mPickWheel?.value = index+1
    }

    private fun initData(){
        if (mDataList==null) return
        mPickWheel?.let {
            it.minValue = 1
            // A list of 4 labels gives the range 1..4. The value resets to 1 whenever the list
            // changes, so call setInitData after setData.
            it.maxValue = mDataList?.size ?: 0
            it.displayedValues = mDataList?.toTypedArray()
            it.value = 1
        }
    }

    private fun setPickType(){
        mPickWheel?.setDividerColorResource(R.color.txtBlue)
        mPickWheel?.setFormatter(R.string.number_picker_formatter)
        mPickWheel?.setSelectedTextColorResource(R.color.txtBlue)
        mPickWheel?.setSelectedTextSize(R.dimen.px_30)
        mPickWheel?.setTextColorResource(R.color.white)
        mPickWheel?.setTextSize(R.dimen.px_24)
        mPickWheel?.setTypeface(R.string.roboto_light)
        mPickWheel?.setWheelItemCount((5))
    }


    interface OnPopWheelListener {
        fun onPickIndex(index: Int)
    }


    /**
     * Any call to dismiss reports the current wheel position, so the listener also fires when the
     * popup closes without a choice. A wheel value of 0 or less reports index 0.
     */
    override fun dismiss() {
        mPickWheel?.apply {
            val index = value
            mListener?.onPickIndex(if (index - 1 < 0) 0 else index - 1)
        }
        super.dismiss()
    }


    private var mListener: OnPopWheelListener ?= null
    fun setListener(listener: OnPopWheelListener){
        this.mListener = listener
    }
}
