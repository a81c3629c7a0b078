/*
 * Offers the intermediate time points between two neighbouring entries of a time list and returns
 * the ones the user ticks. setInitData stores the list and the selected index, then
 * createRecyclerData fills the adapter and sizes the popup to the item count. Tapping a row
 * toggles its sel flag. The start button gathers the ticked times and sends them, together with
 * the selected index, to the callback from addSplitBack. createRecyclerData dereferences
 * timeAdapter, so setInitData must run after initAfterViews.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow
import com.calbenor.ble.mgsmart.ui.adapter.pop.DesignSplitTimeAdapter
import com.calbenor.ble.mgsmart.utils.ItemDecorationPowerful

class PopDesignSplitTime(context: Context) : BasePopupWindow(context) {

    /**
     * Optional: the start button checks isInitialized, so without a callback the popup simply
     * closes.
     */
    private lateinit var splitTimeBack:  (timeList:List<Int>,selIndex:Int) -> Unit
    private var timeAdapter: DesignSplitTimeAdapter? = null
    private var timeList: List<Int> = mutableListOf()
    private val splitList: MutableList<SplitTimeBean> = mutableListOf()
    /**
     * Index into timeList of the upper bound; the lower bound is the entry before it, so values
     * below 1 produce no items.
     */
    private var selIndex:Int = 0

    fun addSplitBack(splitTimeBack: (timeList:List<Int>,selIndex:Int) -> Unit) {
        this.splitTimeBack = splitTimeBack
    }

    override fun getAnimId(): Int {
        return R.style.pop_top_scale
    }

    override fun initLayout(): Int {
        return R.layout.pop_split_time
    }

    override fun initAfterViews() {
        timeAdapter = DesignSplitTimeAdapter()
        mView.findViewById<RecyclerView>(R.id.timeRecycler).addItemDecoration(ItemDecorationPowerful(0))
        mView.findViewById<RecyclerView>(R.id.timeRecycler).adapter = timeAdapter

        // Each row can be ticked and unticked on its own, and only the tapped row is redrawn.
        timeAdapter!!.setOnItemClickListener { _, _, position ->
            timeAdapter!!.data[position].sel = !timeAdapter!!.data[position].sel
            timeAdapter!!.notifyItemChanged(position)
        }

        ClickUtils.applySingleDebouncing(mView.findViewById<Button>(R.id.btnStart), object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Ticked times are collected in adapter order, which is ascending once
                // createRecyclerData has sorted them.
                val array = arrayListOf<Int>()
                timeAdapter!!.data.forEach {
                    if (it.sel) {
                        array.add(it.time)
                    }
                }
                if (::splitTimeBack.isInitialized) {
                    splitTimeBack(array,selIndex)
                }
                dismiss()
            }
        })
    }

    /**
     * Shows the popup below anchor, starting at its left edge. The width is only known once
     * setInitData has filled the list, so the popup is not centred on the anchor.
     */
    fun showDownSplitTime(anchor: View) {
        // WRAP_CONTENT lets the height follow the list built in setInitData.
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        showAsDropDown(anchor, 0, 0, Gravity.START)
    }

    fun setInitData(list: List<Int>, position:Int) {
        this.timeList = list
        this.selIndex = position
        createRecyclerData()
    }

    private fun createRecyclerData() {
        // An early return here or at the gap check leaves the adapter and splitList holding
        // whatever an earlier call put there.
        if (selIndex < 1) return
        splitList.clear()
        val time = timeList[selIndex]
        val lastTime = timeList[selIndex - 1]
        // split points every 200 units between the previous and the selected time
        val space = time - lastTime
        // A gap of 200 or less has no interior point to offer.
        if (space  <= 200) return
        // Worked example: lastTime 100 and time 700 give 500, then 300. The next value, 100, fails
        // the strict > check, so neither bound is ever added.
        var nextTime = time - 200
        while (nextTime > lastTime) {
            splitList.add(SplitTimeBean(nextTime))
            nextTime -= 200
        }
        // Points are generated downward, so sorting puts them in ascending order, e.g. 300 then
        // 500.
        if (splitList.size > 1) {
            splitList.sortBy { it.time }
        }
        timeAdapter!!.setList(splitList)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // The width is capped at 8 item widths of px_180 each; for example, 2 items give twice
        // that dimension.
        val width = if (splitList.size <= 8) {
            splitList.size
        } else {
            8
        }
        layoutParams.width = (width * mContext.resources.getDimension(R.dimen.px_180)).toInt()
        mView.layoutParams = layoutParams
    }

    /**
     * sel starts false, so a freshly built list shows nothing ticked.
     */
    inner class SplitTimeBean(var time: Int) {
        var sel: Boolean = false
    }
}
