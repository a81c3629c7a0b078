/*
 * Loads one page of device log history for the current user and mesh, then hands the page to the
 * IHistory view together with the total and current values from the response.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import com.calbenor.ble.mgsmart.model.bc.HistoryModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IHistory
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

class HistoryPresenter :BasePresenter<IHistory>(){
    private val model = HistoryModel()

    fun getHistoryList() {
        val params = getBaseParams()
        params["userId"] = AccountUtils.getInstance().getUserId()
        params["meshId"] = MeshUtil.getInstance().meshId
        // The requested page is the view's pager plus one: a pager of 0 asks for page 1, and a
        // pager of 2 asks for page 3, with 10 entries per page.
        params["current"] = (mView.getPager() + 1)
        params["size"] = 10
        model.loadHistory(params, mView.mContext(), object : MyRequestBack<Map<String, MutableList<HistoryMsgBean>>>() {
            override fun requestSuccess(result: ResultBean<Map<String, MutableList<HistoryMsgBean>>>) {
                if (result.code == 200) {
                    // A missing "deviceLogList" becomes an empty list, so the view still receives
                    // total and current.
                    val list = result.data?.get("deviceLogList")
                    if (list != null) {
                        mView.loadHistorySuccess(result.total, result.current, list)
                    } else {
                        mView.loadHistorySuccess(result.total, result.current, ArrayList())
                    }
                } else {
                    mView.loadDataError()
                }
            }

            override fun requestError(throwable: Throwable) {
                // Transport failures and non-200 codes both end in loadDataError, after the base
                // error handling.
                super.requestError(throwable)
                mView.loadDataError()
            }
        })
    }
}
