/*
 * A floating log panel that lists only the newest lines up to a limit and has a close button that
 * stops log printing and tears down the float window. addData appends new lines after the ones
 * already shown, trims from the front and replaces the adapter's list on each call.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseLinearLayout
import com.calbenor.ble.mgsmart.utils.LogPrintUtils
import com.yhao.floatwindow.FloatWindow

class FloatLogView : BaseLinearLayout {
    private lateinit var logAdapter: LogAdapter
    private var maxLog = MAX_NUM_LOG

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun setMaxLog(maxLog: Int) {
        this.maxLog = maxLog
    }

    /**
     * A limit of zero or less falls back to 20, so setMaxLog(0) means 20 lines.
     */
    fun getMaxLog(): Int {
        return if (maxLog <= 0) 20 else maxLog
    }

    override fun initAfter() {
        ClickUtils.applySingleDebouncing(findViewById<TextView>(R.id.tvClose), View.OnClickListener {
            LogPrintUtils.getInstance().stop()
            FloatWindow.get().hide()
            FloatWindow.destroy()
        })

    }

    fun addData(logs: MutableList<String>) {
        // The adapter and its RecyclerView hookup are created on the first addData call, not when
        // the view initializes.
        if (!::logAdapter.isInitialized) {
            logAdapter = LogAdapter()
            val mRecycler = findViewById<RecyclerView>(R.id.mRecycler)
            mRecycler.adapter = logAdapter
        }
        val finalLogList = ArrayList(logAdapter.data).apply {
            addAll(logs)
        }
        val showLog = arrayListOf<String>()
        // Keeps the tail: with 15 lines shown, 10 added and a limit of 20, the 25 merged lines are
        // cut down to indices 5 through 24.
        if (finalLogList.size > getMaxLog()) {
            showLog.addAll(
                finalLogList.subList(
                    finalLogList.size - getMaxLog(),
                    finalLogList.size
                )
            )
        } else {
            showLog.addAll(finalLogList)
        }
        logAdapter.setNewInstance(showLog)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_float_log
    }

    inner class LogAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_log_txt) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tvLog, item)
        }
    }

    companion object {
        private const val MAX_NUM_LOG = 20
    }
}
