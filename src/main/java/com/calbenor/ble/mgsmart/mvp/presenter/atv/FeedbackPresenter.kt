/*
 * Collects feedback fields from the view into a parameter map and submits them through
 * FeedbackModel, reporting progress and the outcome back to the view. The request callback shows
 * progress before sending, hides it on completion, and splits results into server-accepted,
 * server-rejected and network-error cases.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.model.bc.FeedbackModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IFeedback

import io.reactivex.disposables.Disposable

class FeedbackPresenter : BasePresenter<IFeedback>() {

    private val feedbackModel = FeedbackModel()

    fun saveFeedback() {
        // The view fields are written on top of baseParams under the keys the request sends.
        val params = baseParams
        params["theTheme"] = mView.themeName
        params["userName"] = mView.name
        params["email"] = mView.email
        params["phone"] = mView.phone
        params["content"] = mView.content

        feedbackModel.saveFeedback(mView.content, params, object : MyRequestBack<Map<String, Any>>() {

            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
                mView.showProgress("正在提交...")
            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                // Only code 200 counts as saved; any other code shows an error through showErr.
                if (result.code == 200) {
                    mView.onSaveSuccess()
                } else {
                    mView.showErr("保存失败，请重试!")
                }
            }

            // Transport failures are reported with a toast instead of showErr.
            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                mView.showToast("保存失败，请重试!")
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hideProgress()
            }
        })
    }

}
