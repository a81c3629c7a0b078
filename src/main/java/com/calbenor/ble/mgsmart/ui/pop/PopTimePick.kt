/*
 * Bottom popup with up to three NumberPicker wheels that pick integers from lists and report them,
 * with an optional check box state, through OnPopWheelListener. initAfterViews fills the first
 * wheel with 0..15 labelled 分 and the second with 0..59 labelled 秒, and leaves the third list
 * empty. The set*WheelData methods replace a list and its labels together, and setInitData then
 * selects values by looking them up in those lists. Wheels hold indexes, so each list and its
 * wheel range must stay in step. Confirm maps the indexes back to values, calls onPick, then
 * dismisses.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow
import com.calbenor.ble.mgsmart.ui.custom.numberpick.NumberPicker

class PopTimePick (context: Context) :
    BasePopupWindow(context) {
    override fun getAnimId(): Int = R.style.pop_bottom_scale
    override fun initLayout(): Int = R.layout.pop_pick_time


    //滑动选择器
    private var mPickFirst: NumberPicker? = null
    private var mPickSecond: NumberPicker? = null
    private var mPickThird: NumberPicker? = null


    //滑动数据
    private lateinit var mDataFirst: List<Int>
    /**
     * These lists hold the values, not the labels: wheel index i maps to element i. They are
     * declared as List, but initAfterViews builds them as MutableList.
     */
    private lateinit var mDataSecond: List<Int>
    private lateinit var mDataThird: List<Int>

    /**
     * Sent as isCheck in onPick. Taps on ivCheck toggle it, and initCheck overwrites it.
     */
    private var mCheck: Boolean = false

    override fun initAfterViews() {
        mPickFirst = mView.findViewById(R.id.mPickFirst)
        mPickSecond = mView.findViewById(R.id.mPickSecond)
        mPickThird = mView.findViewById(R.id.mPickThird)
        // mDataThird stays empty unless setThirdWheelData supplies data, so the third setInitData
        // lookup finds nothing and pickTime reports 0 for it.
        mDataFirst = mutableListOf()
        mDataSecond = mutableListOf()
        mDataThird = mutableListOf()
        //分钟、秒初始化
        for (i: Int in 0..15) {
            (mDataFirst as MutableList).add(i)
        }
        for (i: Int in 0..59) {
            (mDataSecond as MutableList).add(i)
        }
        initPick(mPickFirst)
        initPick(mPickSecond)
        initPick(mPickThird)
        // Only the first two wheels get data here; for example, the first wheel shows 0分 to 15分 at
        // indexes 0 to 15.
        initPickData(mPickFirst, mDataFirst, "分")
        initPickData(mPickSecond, mDataSecond, "秒")
        // The global debounce over both views stops a double tap from confirming twice. On
        // confirm, the wheels are read before the popup is dismissed.
        ClickUtils.applyGlobalDebouncing(arrayOf<View>(mView.findViewById<Button>(R.id.btnConfirm), mView.findViewById<ImageView>(R.id.ivCheck)), object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                when (v!!.id) {
                    R.id.btnConfirm -> {
                        pickTime()
                        dismiss()
                    }
                    R.id.ivCheck -> {//点击选择
                        mCheck = !mCheck
                        mView.findViewById<ImageView>(R.id.ivCheck)
                            .setImageResource(if (!mCheck) R.mipmap.ic_check_unsel_ico else R.mipmap.ic_check_sel_img)
                    }
                    else -> {
                    }
                }
            }

        })

    }
    fun setInitData(firstSel: Int, second: Int) {
        val pickFirst = mPickFirst
        // A value not in the list is ignored and the wheel keeps its index. With the default
        // lists, setInitData(20, 5) leaves the first wheel alone and moves the second to index 5.
        // Call this after any set*WheelData, because that resets the wheel to index 0.
        if (mDataFirst.indexOf(firstSel) != -1) {
            pickFirst?.setValue(mDataFirst.indexOf(firstSel))
        }

        val pickSecond = mPickSecond
        if (mDataSecond.indexOf(second) != -1) {
            pickSecond?.setValue(mDataSecond.indexOf(second))
        }
    }

    /**
     * Same lookup rule; the third wheel moves only if setThirdWheelData has supplied a list
     * containing third.
     */
    fun setInitData(firstSel: Int, second: Int, third: Int) {
        val pickFirst = mPickFirst
        if (mDataFirst.indexOf(firstSel) != -1) {
            pickFirst?.setValue(mDataFirst.indexOf(firstSel))
        }

        val pickSecond = mPickSecond
        if (mDataSecond.indexOf(second) != -1) {
            pickSecond?.setValue(mDataSecond.indexOf(second))
        }

        val pickThird = mPickThird
        if (mDataThird.indexOf(third) != -1) {
            pickThird?.setValue(mDataThird.indexOf(third))
        }
    }


    //设置勾选项
    fun initCheck(isShow: Boolean, check: Boolean, str: String) {
        // Shows or hides the whole check row, and sets the state and icon together so the icon
        // matches mCheck before any tap.
        mView.findViewById<LinearLayout>(R.id.llCheck).visibility =
            if (isShow) View.VISIBLE else View.GONE
        mCheck = check
        mView.findViewById<ImageView>(R.id.ivCheck)
            .setImageResource(if (mCheck) R.mipmap.ic_check_sel_img else R.mipmap.ic_check_unsel_ico)
        mView.findViewById<TextView>(R.id.tvCheck).text = str
    }

    fun setWheelEnable(first: Boolean, second: Boolean, third: Boolean) {
        // A GONE wheel is still non-null, so pickTime still reads it and reports its selected
        // value.
        mPickFirst?.visibility = if (first) View.VISIBLE else View.GONE
        mPickSecond?.visibility = if (second) View.VISIBLE else View.GONE
        mPickThird?.visibility = if (third) View.VISIBLE else View.GONE
    }

    //设置第一个滚轮数据
    fun setFirstWheelData(data: List<Int>, unit: String) {
        // Replacing a list resets its wheel to index 0, so an earlier setInitData selection is
        // lost.
        mDataFirst = data
        initPickData(mPickFirst, data, unit)
    }

    //设置第二个滚轮数据
    fun setSecondWheelData(data: List<Int>, unit: String) {
        mDataSecond = data
        initPickData(mPickSecond, data, unit)
    }

    //设置第三个滚轮数据
    fun setThirdWheelData(data: List<Int>, unit: String) {
        mDataThird = data
        initPickData(mPickThird, data, unit)
    }

    //初始化滚轮样式
    private fun initPick(picker: NumberPicker?) {
        picker?.setDividerColorResource(R.color.txtBlue)
        picker?.setFormatter(R.string.number_picker_formatter)
        picker?.setSelectedTextColorResource(R.color.txtBlue)
        picker?.setSelectedTextSize(R.dimen.px_30)
        picker?.setTextColorResource(R.color.white)
        picker?.setTextSize(R.dimen.px_24)
        picker?.setTypeface(R.string.roboto_light)
        picker?.setWheelItemCount(5)
    }

    //设置滚轮数据
    private fun initPickData(picker: NumberPicker?, data: List<Int>, unit: String) {
        // Labels are the value followed by the unit; for example, 7 with 秒 gives 7秒. The range is
        // 0..size-1, so 16 values give indexes 0 to 15.
        val strData = mutableListOf<String>()
        for (item: Int in data) {
            strData.add("$item$unit")
        }
        picker?.setDisplayedValues(null)
        picker?.minValue = 0
        picker?.maxValue = data.size - 1
        picker?.displayedValues = strData.toTypedArray()
        picker?.value = 0
    }

    //选取时间
    private fun pickTime() {
        // Each index is clamped into the list bounds before lookup; for example, index 20 on the
        // 16-entry first list reads element 15.
        val first = if (mPickFirst != null) {
            mDataFirst[if (mPickFirst!!.value < 0) 0
            else if (mDataFirst.size <= mPickFirst!!.value) mDataFirst.size - 1
            else mPickFirst!!.value]
        } else 0
        val second = if (mPickSecond != null) {
            mDataSecond[if (mPickSecond!!.value < 0) 0
            else if (mDataSecond.size <= mPickSecond!!.value) mDataSecond.size - 1
            else mPickSecond!!.value]
        } else 0

        // The third list may be empty, so its size is checked first and yields 0 instead of a
        // lookup.
        val third = if (mPickThird != null) {
            val value = mPickThird!!.value
            when {
                mDataThird.size < 1 -> 0
                value < 0 -> mDataThird[0]
                mDataThird.size <= value -> mDataThird[mDataThird.size - 1]
                else -> mDataThird[value]
            }
        } else 0

        // If no listener was set, nothing is reported, but the confirm branch still dismisses.
        mListener?.onPick(first, second, third, mCheck)
    }


    interface OnPopWheelListener {
        fun onPick(first: Int, second: Int, third: Int, isCheck: Boolean)
    }

    override fun dismiss() {
        super.dismiss()
    }


    /**
     * Holds a single listener; setListener replaces any earlier one.
     */
    private var mListener: OnPopWheelListener? = null
    fun setListener(listener: OnPopWheelListener) {
        this.mListener = listener
    }
}
