/*
 * Saves a third-party device and loads the third-party product types for the add screen. save
 * shows progress around the request and calls onSaveSuccess on a 200 reply. initThirdDevList uses
 * ProductAttrUtil's thirdProductList as a cache. When the cache is empty, the type list is
 * fetched, stored through setThirdDevProduct, and then reported to the view with
 * initThirdDevInfoSuccess.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductBean
import com.calbenor.ble.mgsmart.model.bc.ThirdDevMode
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IAddThirdDev
import com.calbenor.ble.mgsmart.utils.ble.ProductAttrUtil

import android.widget.Toast
import io.reactivex.disposables.Disposable

class AddThirdDevPresenter : BasePresenter<IAddThirdDev>() {

    private val mModel = ThirdDevMode()

    fun save(device: ThirdDeviceBean){
        mModel.saveThirdDevice(device,mView.mContext(),object : MyRequestBack<Any>(){
            override fun requestComplete() {
                super.requestComplete()
                mView.hideProgress()
            }

            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
                mView.showProgress("正在保存设备...")
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200){
                    mView.onSaveSuccess()
                } else {
                    // A failure shows a fixed toast built from the view's context; the server's
                    // msg is not shown.
                    Toast.makeText(mView.mContext(), "保存设备失败", Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    fun initThirdDevList(){
        // A non-empty cached list means no request is made and the view is told at once.
        if (ProductAttrUtil.getInstance().thirdProductList.isNotEmpty()){
            mView.initThirdDevInfoSuccess()
            return
        }

        mModel.getThirdProductTypeList(mView.mContext(),
            object : MyRequestBack<Map<String,List<ThirdProductBean>>>(){
                override fun requestSuccess(result: ResultBean<Map<String, List<ThirdProductBean>>>) {
                    // A null data map or a missing "thirdPartyProduct" key leaves the cache empty
                    // and calls nothing on the view. This callback overrides no error handler, so
                    // a failed request does not reach the view either.
                    result.data?.let { map ->
                        map["thirdPartyProduct"]?.let { list ->
                            ProductAttrUtil.getInstance().setThirdDevProduct(list)
                            mView.initThirdDevInfoSuccess()
                        }
                    }
                }

            })
    }
}
