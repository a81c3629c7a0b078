package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean

/**
 * View of the mesh's command history, loaded page by page.
 */
interface IHistory : BaseView {
    /**
     * The page to load, from 0.
     */
    fun getPager(): Int

    /**
     * One page: the server's total and current page, and its entries.
     */
    fun loadHistorySuccess(total: Int, current: Int, list: MutableList<HistoryMsgBean>)
    fun loadDataError()
}
