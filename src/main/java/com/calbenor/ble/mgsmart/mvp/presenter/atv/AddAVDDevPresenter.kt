/*
 * Fetches the device list for the add-device screen and hands it to the view. A progress dialog
 * covers the request. On a 200 reply the "deviceList" entry is passed on, and other codes show the
 * server msg through showErr.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.model.bc.ExperienceModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IAddAVDDev

import io.reactivex.disposables.Disposable

class AddAVDDevPresenter : BasePresenter<IAddAVDDev>() {

    private val experienceModel = ExperienceModel()

    fun getDeviceList(){
        experienceModel.getAVDDevList(
            mView.mContext(),
            object : MyRequestBack<Map<String,List<MGDeviceBean>>>(){
                override fun requestBefore(d: Disposable) {
                    super.requestBefore(d)
                    mView.showProgress("正在获取设备列表...")
                }

                override fun requestComplete() {
                    super.requestComplete()
                    mView.hideProgress()
                }

                override fun requestSuccess(result: ResultBean<Map<String, List<MGDeviceBean>>>) {
                    if (result.code == 200){
                        // A null data map or a missing key yields an empty list. toMutableList
                        // always hands the view a new mutable copy.
                        mView.onDevListResult((result.data?.get("deviceList") ?: arrayListOf()).toMutableList())
                    }else{
                        mView.showErr(result.msg)
                    }
                }

            }
        )
    }

}
