/*
 * Lets the user edit the schedule of an AdvanceSceneBean passed in under the "data" extra: a
 * repeat type (once, week or month), the chosen days, and an hour and minute. The bean's 1-based
 * dates are held as 0-based row positions in mSelDateList, which the DateAdapter shares to mark
 * selected rows. Switching the repeat type swaps the adapter's day labels and clears the
 * selection. Saving turns the positions back into sorted 1-based dates and returns the bean as the
 * activity result.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.auto

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceSceneBean
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter
import com.calbenor.ble.mgsmart.ui.adapter.automatic.DateAdapter
import com.calbenor.ble.mgsmart.ui.pop.PopPickDayTime

import kotlinx.android.synthetic.main.activity_crontab_time.*

import java.util.ArrayList

/**
 * description 定时任务设置
 */
class CrontabTimeAtv : BaseBleActivity<IEmpty, EmptyPresenter>(), IEmpty {

    /**
     * Set from the intent in initData; the time picker and save write straight into this same
     * object.
     */
    private lateinit var mData: AdvanceSceneBean
    private var mPopPickTime: PopPickDayTime? = null

    //日期类型
    private var mDateType = "day"

    //选中的日期下标
    private var mSelDateList: ArrayList<Int> = arrayListOf()

    /**
     * Day labels for the "week" type; position 0 is Monday, so a stored date of 1 means Monday.
     */
    private val mWeekDateList: MutableList<String> = arrayListOf()
    /**
     * Filled with 31 labels whose position is the day of month minus one.
     */
    private val mMonthDateList: MutableList<String> = arrayListOf()

    override fun setLayoutId(): Int = R.layout.activity_crontab_time

    override fun initPresenter(): EmptyPresenter = EmptyPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle.text = "定时任务"
        tvMenu.text = "保存"
        initData()
        rvDate.adapter = mAdapter
        // The adapter gets the same list object, not a copy, so later adds, removes and clears are
        // visible to it without being handed over again.
        mAdapter.mSelList = mSelDateList

        ClickUtils.applySingleDebouncing(
            arrayOf<View>(
                tvBack,
                tvMenu,
                btnDay,
                btnWeek,
                btnWeek,
                btnMonth,
                tvTime
            )
        ) {
            when (it.id) {
                R.id.btnDay -> {
                    onDateTypeChange("once")
                }
                R.id.btnMonth -> {
                    onDateTypeChange("month")
                }
                R.id.btnWeek -> {
                    onDateTypeChange("week")
                }
                R.id.tvBack -> {
                    finish()
                }
                R.id.tvMenu -> {
                    save()
                }
                R.id.tvTime -> {
                    showPopPickTime(it)
                }
            }
        }
        // Tapping a row toggles its position in the shared selection list, then redraws only that
        // row.
        mAdapter.setOnItemClickListener { _, view, position ->
            val s = mAdapter.data[position]

            if (mSelDateList.contains(position)) {
                // On a list of Int this removes the value, not the element at that index.
                mSelDateList.remove(position)
            } else {
                mSelDateList.add(position)
            }
            mAdapter.notifyItemChanged(position)
        }
    }

    private fun initData() {
        mData = intent.getSerializableExtra("data") as AdvanceSceneBean

        mWeekDateList.addAll(
            arrayOf(
                "周一",
                "周二",
                "周三",
                "周四",
                "周五",
                "周六",
                "周日",
            )
        )
        repeat(31) {
            mMonthDateList.add("${it + 1}号")
        }

        // A bean with no stored type opens on the weekly view.
        val dateType = if (TextUtils.isEmpty(mData.dateType)) {
            "week"
        } else {
            mData.dateType
        }
        // This must run before the stored dates are loaded, because switching type clears
        // mSelDateList; for example, dates [1, 3] under "week" become positions 0 and 2, Monday
        // and Wednesday.
        onDateTypeChange(dateType)

        mData.date.forEach {
            mSelDateList.add(it - 1)
        }
        tvTime.text = mData.showTime()
    }

    private fun save() {
        // "once" has no day list, so only the repeating types need at least one day.
        if (mDateType != "once" && mSelDateList.isEmpty()) {
            showToast("请选择循环周期时间")
            return
        }

        mData.dateType = mDateType
        //下标转为从1开始的日期
        val tempList = arrayListOf<Int>()
        // Positions are in tap order; for example, taps on 4 then 0 are sorted to [0, 4] and saved
        // as dates [1, 5].
        if (mSelDateList.size > 1) {
            mSelDateList.sortBy { it }
        }
        mSelDateList.forEach {
            tempList.add(it.plus(1))
        }
        mData.date = tempList

        val intent = Intent()
        intent.putExtra("data", mData)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun onDateTypeChange(type: String) {
        btnDay.isSelected = type == "once"
        btnWeek.isSelected = type == "week"
        btnMonth.isSelected = type == "month"

        // The button highlight above is set even when the type is unchanged, but the list and
        // selection are only reset on a real change.
        if (mDateType == type) {
            return
        }
        mDateType = type
        // Positions from the old type would point at the wrong labels in the new list.
        mSelDateList.clear()

        val list = when {
            type == "month" -> mMonthDateList
            type == "week" -> mWeekDateList
            else -> arrayListOf<String>()
        }
        mAdapter.setNewInstance(list)
        mAdapter.notifyDataSetChanged()
    }

    private fun showPopPickTime(v: View) {
        // The popup is built once and reused, and its callback writes the picked time into mData
        // and refreshes the label.
        if (mPopPickTime == null) {
            mPopPickTime = PopPickDayTime(this)
            mPopPickTime?.setListener(object : PopPickDayTime.OnPopPickDayTimeListener {
                override fun onPickTime(hour: Int, minute: Int) {
                    mData.hour = hour
                    mData.minute = minute
                    tvTime.text = mData.showTime()
                }
            })
        }
        mPopPickTime?.showAtLocation(v, Gravity.CENTER, 0, 0)
    }

    private val mAdapter = DateAdapter()
}
