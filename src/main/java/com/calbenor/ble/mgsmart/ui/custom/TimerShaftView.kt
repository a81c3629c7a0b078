/*
 * Shows a list of millisecond time points in a RecyclerView and lets the user select, add, edit,
 * shift or delete them, reporting each change through TimeShaftListener. initAfter builds the
 * adapter and seeds one point at 0; every public method reads the lateinit fields it sets, so it
 * must run first. mData and the adapter's data are indexed by the same position throughout. A long
 * press enters edit mode, where rows open the time picker and show a delete icon; the top-left
 * button leaves it. One lazily built PopTimePick is reused for both adding and editing, with a new
 * listener and start values on each show.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.NumberUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseLinearLayout
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.pop.PopTimePick
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.view.HideAnimationUtils

/**
 * 定时时间轴 视图
 */
class TimerShaftView : BaseLinearLayout {

    /**
     * Time points kept sorted ascending by time after every add or edit; the entry at position 0
     * cannot be deleted or edited.
     */
    private lateinit var mData: MutableList<TimeShaftBean>

    private lateinit var mTimeAdapter: TimerAdapter

    /**
     * Minute, second and millisecond wheel values of the last added point, so the next add opens
     * the picker where the previous one left off.
     */
    private lateinit var mLastSelTime: IntArray

    /**
     * Created on first use by showPickTime and then reused.
     */
    private var popTimePick: PopTimePick? = null

    /**
     * Edit mode: when true, a row click edits its time and the delete icon is shown on every row
     * but the first.
     */
    private var isEdit = false

    private var mListener: TimeShaftListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun getLayoutId() = R.layout.view_timer_shaft

    fun setListener(listener: TimeShaftListener) {
        mListener = listener
    }

    /**
     * Replaces the points with the given times; check and count start at their defaults, and the
     * adapter is not notified here.
     */
    fun initTimeList(times: IntArray) {
        mData.clear()
        times.forEach {
            mData.add(TimeShaftBean(it))
        }
    }

    /**
     * Unchecks every point, then checks the one whose time matches; if none matches, nothing stays
     * checked.
     */
    fun initSelect(time: Int) {
        mData.forEach {
            it.check = false
        }
        mData.find { it.time == time }?.let { it.check = true }
        mTimeAdapter.notifyDataSetChanged()
    }

    override fun initAfter() {
        mTimeAdapter = TimerAdapter()
        mData = ArrayList()
        mLastSelTime = intArrayOf(0, 0, 0)

        val rvTime = findViewById<RecyclerView>(R.id.rvTime)
        rvTime.adapter = mTimeAdapter

        // Seed point at time 0, checked, so there is always a selection to start from.
        mData.add(TimeShaftBean(0))
        mData[0].check = true
        mTimeAdapter.setNewInstance(mData)

        ClickUtils.applySingleDebouncing(
            arrayOf<View>(
                findViewById<ImageView>(R.id.imgAddTime),
                findViewById<TextView>(R.id.imgLeftTop)
            ), object : View.OnClickListener {
                override fun onClick(v: View) {
                    when (v.id) {
                        com.calbenor.ble.mghome.R.id.imgAddTime -> {
                            showPickTime(v, mLastSelTime, false, object : PopTimePick.OnPopWheelListener {
                                override fun onPick(first: Int, second: Int, third: Int, isCheck: Boolean) {
                                    mLastSelTime[0] = first
                                    mLastSelTime[1] = second
                                    mLastSelTime[2] = third
                                    // Wheel values become milliseconds: 1 min, 30 s, 500 ms gives
                                    // (1*60+30)*1000+500 = 90500.
                                    val pickTime = (first * 60 + second) * 1000 + third
                                    if (mData.any { it.time == pickTime }) {
                                        ToastUtils.showShort("请勿选择重复的时间节点")
                                        return
                                    }
                                    val newTimer = TimeShaftBean(pickTime)
                                    mData.add(newTimer)
                                    if (mData.size > 1) {
                                        // Sorting moves the new point to its ordered slot, so its
                                        // index is looked up afterwards for scrolling.
                                        mData.sortBy { it.time }
                                    }
                                    mTimeAdapter.notifyDataSetChanged()
                                    // Listener sees onAddTime before onTimeSelect for the same
                                    // time.
                                    mListener?.onAddTime(pickTime)
                                    mData.forEach { it.check = false }
                                    newTimer.check = true
                                    findViewById<RecyclerView>(R.id.rvTime).scrollToPosition(mData.indexOf(newTimer))
                                    mListener?.onTimeSelect(pickTime)
                                }
                            })
                        }
                        com.calbenor.ble.mghome.R.id.imgLeftTop -> {
                            // Only acts in edit mode: leaves it, refreshes rows so delete icons
                            // hide, and restores the clock icon and add button.
                            if (isEdit) {
                                isEdit = !isEdit
                                mTimeAdapter.notifyDataSetChanged()
                                setLeftTopImg(R.mipmap.ic_clock, "时间轴")
                                HideAnimationUtils(
                                    true,
                                    findViewById(R.id.imgAddTime)
                                )
                            }
                        }
                    }
                }
            }
        )

        mTimeAdapter.setOnItemLongClickListener { _, _, _ ->
            if (isEdit) {
                return@setOnItemLongClickListener false
            }
            AppCommUtil.vibrate(100)
            isEdit = true
            mTimeAdapter.notifyDataSetChanged()
            setLeftTopImg(R.mipmap.ic_back_while, "返回")
            HideAnimationUtils(
                false,
                findViewById(R.id.imgAddTime)
            )
            true
        }

        mTimeAdapter.addChildClickViewIds(R.id.imgDel, com.calbenor.ble.mghome.R.id.layout)
        mTimeAdapter.setOnItemChildClickListener { _, v, pos ->
            when (v.id) {
                R.id.imgDel -> {
                    // First row cannot be deleted.
                    if (pos == 0) {
                        return@setOnItemChildClickListener
                    }
                    HintDialog(context)
                        .setMessage("是否删除时间点:${mTimeAdapter.data[pos].getTimeStr()}?")
                        .setLeftBtnText("取消")
                        .setRightBtnText("删除")
                        .setSureCallback {
                            // Uses the position captured when the dialog opened.
                            val timer = mData[pos]
                            mData.removeAt(pos)
                            mTimeAdapter.notifyDataSetChanged()
                            mListener?.onDelTime(timer.time)
                        }
                        .show()
                }
                com.calbenor.ble.mghome.R.id.layout -> {
                    if (isEdit) {
                        // First row is not editable.
                        if (pos == 0) {
                            return@setOnItemChildClickListener
                        }
                        val oldTime = mTimeAdapter.data[pos]
                        val initTime = IntArray(3)
                        // Splits milliseconds back into wheel values: 90500 gives 1 min, then
                        // (90500-60000)/1000 = 30 s, then 90500 % 1000 = 500 ms.
                        initTime[0] = oldTime.time / 60000
                        initTime[1] = (oldTime.time - initTime[0] * 60 * 1000) / 1000
                        initTime[2] = (oldTime.time % 1000)

                        showPickTime(v, initTime, true, object : PopTimePick.OnPopWheelListener {
                            override fun onPick(
                                first: Int,
                                second: Int,
                                third: Int,
                                isCheck: Boolean
                            ) {
                                val pickTime = (first * 60 + second) * 1000 + third
                                // Picking the same time changes nothing and fires no callback.
                                if (pickTime == oldTime.time) {
                                    return
                                }
                                // Guards against the list having shrunk below pos while the picker
                                // was open.
                                if (mData.size <= pos) {
                                    return
                                }
                                // Without the shift option only this point moves; it is rejected
                                // if another point already has the new time.
                                if (!isCheck) {
                                    val lastTime = mData[pos].time
                                    if (mData.find { it.time == pickTime } != null) {
                                        ToastUtils.showShort("请勿选择重复的时间节点")
                                        return
                                    }
                                    mData[pos].time = pickTime
                                    if (mData.size > 1) {
                                        mData.sortBy { it.time }
                                    }
                                    mListener?.onChangeTime(lastTime, pickTime)
                                } else {
                                    // 选中点及其后的时间点整体按相同偏移量推移
                                    val newTimes = ArrayList<Int>()
                                    // Shift mode: points before pos keep their time, pos takes
                                    // pickTime and later points move by the same offset; e.g.
                                    // [0,1000,2000,3000] with pos 1 set to 1500 gives offset 500
                                    // and [0,1500,2500,3500].
                                    val offset = pickTime - mData[pos].time
                                    val changeMap = LinkedHashMap<Int, Int>()
                                    mData.forEachIndexed { index, bean ->
                                        val time = bean.time
                                        val newTime = when {
                                            index < pos -> bean.time
                                            index == pos -> pickTime
                                            else -> bean.time + offset
                                        }
                                        // Any repeated new time aborts before mData is touched:
                                        // [0,1000,2000,3000] with pos 2 set to 1000 collides with
                                        // the unchanged 1000.
                                        if (newTimes.find { it == newTime } != null) {
                                            ToastUtils.showShort("推移后存在重叠的时间点，请重新调整时间！")
                                            return
                                        } else {
                                            newTimes.add(newTime)
                                            // Map goes from old time to new time for every point,
                                            // including unchanged ones, in list order.
                                            changeMap[time] = newTime
                                        }
                                    }
                                    mData.forEachIndexed { index, bean ->
                                        if (newTimes.size > index) {
                                            bean.time = newTimes[index]
                                        }
                                    }
                                    mData.sortBy { it.time }
                                    mListener?.onChangeTimeShaft(changeMap)
                                }
                                mTimeAdapter.notifyDataSetChanged()
                            }
                        })
                    } else {
                        // Outside edit mode a row click just makes that row the only checked point
                        // and reports its time.
                        val curSel = mTimeAdapter.data[pos]
                        mData.forEach { it.check = false }
                        curSel.check = true
                        mTimeAdapter.notifyDataSetChanged()
                        mListener?.onTimeSelect(curSel.time)
                    }
                }
            }
        }
    }

    private fun showPickTime(anchor: View, initTime: IntArray, isShowCheck: Boolean, listener: PopTimePick.OnPopWheelListener) {
        // Wheels are filled once: minutes 0 to 10, seconds 0 to 59, milliseconds 0 to 900 in steps
        // of 100.
        if (popTimePick == null) {
            popTimePick = PopTimePick(context)
            val firstData = ArrayList<Int>()
            for (i in 0..10) {
                firstData.add(i)
            }
            popTimePick!!.setFirstWheelData(firstData, "分")

            val secondData = ArrayList<Int>()
            for (i in 0..59) {
                secondData.add(i)
            }
            popTimePick!!.setSecondWheelData(secondData, "秒")

            val thirdData = ArrayList<Int>()
            for (i in 0..9) {
                thirdData.add(i * 100)
            }
            popTimePick!!.setWheelEnable(true, true, true)
            popTimePick!!.setThirdWheelData(thirdData, "毫秒")
        }
        // Listener and start values are reset on each show because the popup is shared by add and
        // edit.
        popTimePick!!.setListener(listener)
        popTimePick!!.setInitData(initTime[0], initTime[1], initTime[2])
        // Shift checkbox is offered only when isShowCheck is true, which only the edit path
        // passes.
        popTimePick!!.initCheck(isShowCheck, false, "是否需要将该时间点后面的时间依次进行推移")
        popTimePick!!.showAtLocation(anchor, Gravity.CENTER, 0, 0)
    }

    private fun setLeftTopImg(resId: Int, text: String) {
        val lastImg = findViewById<TextView>(R.id.imgLeftTop)
        // setCompoundDrawables draws with the drawable's own bounds, so the new icon takes the old
        // left icon's bounds to keep its size.
        val oldBounds = lastImg.compoundDrawables[0].bounds
        // An unresolved resource leaves icon and text unchanged.
        val newDrawable = context.getDrawable(resId) ?: return
        newDrawable.bounds = oldBounds
        findViewById<TextView>(R.id.imgLeftTop).setCompoundDrawables(newDrawable, null, null, null)
        findViewById<TextView>(R.id.imgLeftTop).text = text
    }

    /**
     * Refreshes only the matching row; an unknown time is ignored.
     */
    fun updateCount(time: Int, count: Int) {
        val timer = mData.find { it.time == time }
        if (null != timer) {
            timer.count = count
            val index = mTimeAdapter.data.indexOf(timer)
            if (index >= 0) {
                mTimeAdapter.notifyItemChanged(index)
            }
        }
    }

    /**
     * Times with no matching point are skipped; all rows are then redrawn.
     */
    fun updateCounts(countsByTime: Map<Int, Int>) {
        countsByTime.forEach { (time, count) ->
            mData.find { it.time == time }?.let { it.count = count }
        }
        mTimeAdapter.notifyDataSetChanged()
    }

    fun getCheckTime(): Int {
        // Returns 0 when no point is checked, the same value as the seed point's time.
        return mTimeAdapter.data.find { it.check }?.time ?: 0
    }

    internal inner class TimerAdapter : BaseQuickAdapter<TimeShaftBean, BaseViewHolder>(R.layout.item_scene_static_time) {
        override fun convert(holder: BaseViewHolder, item: TimeShaftBean) {
            holder.setText(com.calbenor.ble.mghome.R.id.tvTime, item.getTimeStr())
            holder.setText(com.calbenor.ble.mghome.R.id.tvCount, item.count.toString())
            // Delete icon shows only in edit mode and never on the first row.
            holder.setGone(R.id.imgDel, holder.adapterPosition == 0 || !isEdit)
            holder.getView<View>(com.calbenor.ble.mghome.R.id.layout).isSelected = item.check
        }
    }

    class TimeShaftBean(var time: Int) {
        var check = false

        var count = 0

        /**
         * Under one second shows milliseconds (500 gives 500毫秒), whole seconds show no decimals
         * (2000 gives 2秒), otherwise seconds with one fraction digit (1500 gives 1.5秒).
         */
        fun getTimeStr() = if (time < 1000) {
                String.format("%s毫秒", time)
            } else if (time % 1000 == 0) {
                String.format("%s秒", time / 1000)
            } else {
                String.format("%s秒", NumberUtils.format(time / 1000f, 1))
            }
    }

    /**
     * Callbacks carry times in milliseconds; onChangeTime is used for a single edit,
     * onChangeTimeShaft for a shifted edit, with old-to-new times.
     */
    interface TimeShaftListener {
        fun onAddTime(time: Int)
        fun onDelTime(time: Int)
        fun onChangeTime(oldTime: Int, newTime: Int)
        fun onChangeTimeShaft(timeShaftList: Map<Int, Int>)
        fun onTimeSelect(time: Int)
    }
}
