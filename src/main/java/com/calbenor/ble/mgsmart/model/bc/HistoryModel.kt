package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack

import io.reactivex.Observable

/**
 * The mesh's device log (command history), one page at a time.
 */
class HistoryModel : BaseModel() {

    /**
     * params carry the page ("current", from 1) and its "size"; the answer holds "deviceLogList".
     */
    fun loadHistory(
        params: MutableMap<String, Any?>,
        tag: Any,
        callBack: BaseRequestBack<Map<String, MutableList<HistoryMsgBean>>>
    ) {
        // Gson fills the lists as mutable ArrayLists, whatever the interface declares, and drops
        // the null values of params when the body is written.
        @Suppress("UNCHECKED_CAST")
        val observable = mApi.getHistoryList(params as MutableMap<String, Any>)
                as Observable<ResultBean<Map<String, MutableList<HistoryMsgBean>>>>
        request(observable, tag, callBack)
    }
}
