/*
 * Saves which functions a device exposes. The ids are joined into one comma-separated string and
 * sent through DeviceModel.updateFunIds, and the result goes to the IEditDevFun view. Code 200
 * gives updateSuccess with the ids and a toast; any other code, or a request error, gives
 * updateError.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IEditDevFun
import io.reactivex.disposables.Disposable

class EditDevFunPresenter : BasePresenter<IEditDevFun>() {
    private val mDeviceModel = DeviceModel()

    fun updateDeFun(dev: MGDeviceBean, funIds: List<Int>) {
        // Keeps at most 100 ids: [3, 7, 12] becomes "3,7,12". With 101 or more ids, the text ends
        // in a trailing comma, because truncated is empty.
        val funIdsText = funIds.joinToString(
            separator = ",",
            prefix = "",
            postfix = "",
            limit = 100,
            truncated = "",
            transform = { it.toString() })
        mDeviceModel.updateFunIds(dev, funIdsText, mView.mContext(), object : MyRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                // Calls to super keep MyRequestBack's own handling before the view is updated.
                super.requestBefore(d)
                mView.showProgress("正在修改功能...")
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hideProgress()
            }

            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                mView.updateError()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    mView.updateSuccess(funIds)
                    mView.showToast("修改成功！")
                } else {
                    mView.showErr(result.msg)
                    mView.updateError()
                }
            }
        })
    }

}
