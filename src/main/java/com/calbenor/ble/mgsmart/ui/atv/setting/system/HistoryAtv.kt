/*
 * Pages through the history with three pieces of state. pager is the page the presenter asks for
 * through getPager, total gates further loading, and loading keeps one request in flight. Both the
 * pull-down and the scroll listener go through load. loadHistorySuccess replaces or appends the
 * rows and moves pager on, while loadDataError only clears the flags.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseActivity
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IHistory
import com.calbenor.ble.mgsmart.mvp.presenter.atv.HistoryPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.HistoryListAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.MGRefreshLayout

/**
 * The current home's operation history, newest page first. Pulling down reloads from the first
 * page; scrolling to the end loads the next page while the server has more.
 */
class HistoryAtv : BaseActivity<IHistory, HistoryPresenter>(), IHistory {

    private val mAdapter = HistoryListAdapter()
    private lateinit var mSwipe: MGRefreshLayout

    /** The page the next request asks for, from 0. */
    private var pager = 0
    /**
     * Item count from the last answer. It starts at 0, so scrolling loads nothing before the first
     * page arrives.
     */
    private var total = 0
    /**
     * True while a request is pending, so repeated scroll events at the bottom send one request.
     */
    private var loading = false

    override fun setLayoutId(): Int = R.layout.atv_history

    override fun initPresenter(): HistoryPresenter = HistoryPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle)!!.text = "历史记录"
        ClickUtils.applySingleDebouncing(findViewById<ImageView>(R.id.tvBack)!!) { finish() }
        mAdapter.setEmptyView(EmptyView(this).setHint("暂无记录"))
        val mRecycler = findViewById<RecyclerView>(R.id.mRecycler)!!
        mRecycler.adapter = mAdapter
        mRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Loads more only on a downward scroll that has reached the bottom, and only while
                // fewer rows are shown than total. For example, total 45 with 40 shown loads a
                // page, but 45 shown stops.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && mAdapter.data.size < total) {
                    load()
                }
            }
        })
        mSwipe = findViewById(R.id.mSwipe)!!
        mSwipe.setOnRefreshListener { refresh() }
        mSwipe.isRefreshing = true
        refresh()
    }

    /**
     * Clearing loading lets a pull-down go out even while a page request is still pending.
     */
    private fun refresh() {
        pager = 0
        loading = false
        load()
    }

    private fun load() {
        if (loading) return
        loading = true
        mPresenter.getHistoryList()
    }

    override fun getPager(): Int = pager

    override fun loadHistorySuccess(total: Int, current: Int, list: MutableList<HistoryMsgBean>) {
        loading = false
        mSwipe.isRefreshing = false
        this.total = total
        // A current of 1 (or 0) is the first page, so the list is replaced; later pages are
        // appended to it.
        if (current <= 1) {
            mAdapter.setList(list)
        } else {
            mAdapter.addData(list)
        }
        // The server counts pages from 1, the pager from 0: the next page is the current one.
        pager = current
    }

    /**
     * pager is left unchanged, so the next scroll or pull asks for the same page again.
     */
    override fun loadDataError() {
        loading = false
        mSwipe.isRefreshing = false
    }
}
