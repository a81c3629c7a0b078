/*
 * Saves or clears a sensor's settings, first on the server through SafetyModel and then on the
 * mesh through MeshUtil. The mesh step runs only when the server answers with code 200. Each
 * method builds one Rx chain: the server call, then a flatMap that does the mesh step and delays
 * the result by 500 ms. The work runs on a new background thread, and the MyObserver callbacks run
 * on the main thread. The view gets showProgress when the request starts, hideProgress when it
 * completes, and its success callback when a result reaches requestSuccess.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.sensor.SensorInfoBean
import com.calbenor.ble.mgsmart.model.bc.SafetyModel
import com.calbenor.ble.mgsmart.model.network.MyObserver
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISensorMoreSet
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class SensorMoreSetPresenter : BasePresenter<ISensorMoreSet>() {

    /**
     * One SafetyModel is shared by save and delSensorTarget for as long as this presenter lives.
     */
    private var safetyMode : SafetyModel = SafetyModel()

    /**
     * The server stores config for sensorDev first; the mesh is only told about the same config
     * once the server has accepted it.
     */
    fun save(sensorDev: MGDeviceBean, config: SensorInfoBean) {
        safetyMode.saveSensorConfig(config,sensorDev)
            .flatMap (object : Function<ResultBean<Any>, ObservableSource<ResultBean<Any>>?> {
                override fun apply(serviceData: ResultBean<Any>): ObservableSource<ResultBean<Any>>? {
                    // Only code 200 triggers the mesh write. Any other code is passed on at once
                    // with no delay, so a config the server rejected never reaches the mesh.
                    if(serviceData.code==200){
                        // 配置感应器 到 MESH
                            MeshUtil.getInstance().sensorBaseSet(sensorDev,config)
                        // The 500 ms delay holds back the success callback and the hiding of the
                        // progress message for that long after the mesh call is issued.
                        return Observable.just(serviceData).delay(500, TimeUnit.MILLISECONDS)
                    }
                    return Observable.just(serviceData)
                }
            })
            .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver(mView.mContext(), object : MyRequestBack<Any>() {
                // This is the only place the view learns that both the server save and the mesh
                // step were done.
                override fun requestSuccess(result: ResultBean<Any>) {
                    mView.onSaveSuccess()
                }

                override fun requestBefore(d: Disposable) {
                    super.requestBefore(d)
                  // The progress message is shown in requestBefore, after MyObserver passes in the
                  // subscription and before the server call returns.
                  mView.showProgress("正在进行配置感应器信息...")
                }

                override fun requestComplete() {
                    super.requestComplete()
                  // Calling super first lets MyRequestBack finish its own completion handling
                  // before the dialog closes.
                  mView.hideProgress()
                }
            }))

    }

    /**
     * The server side only needs sensorDev, while controlTarget is used just for the mesh step
     * that removes that target from the sensor.
     */
    fun delSensorTarget(sensorDev: MGDeviceBean, controlTarget: IControl) {
        safetyMode.delSensorTarget(sensorDev)
            .flatMap (object : Function<ResultBean<Any>?, ObservableSource<ResultBean<Any>>?> {
                override fun apply(serviceData: ResultBean<Any>?): ObservableSource<ResultBean<Any>>? {
                    // The mesh is cleared only after the server reports code 200; any other code
                    // skips the mesh and the delay.
                    if(serviceData!!.code==200){
                        // 清除感应器 到 MESH
                        MeshUtil.getInstance().delSensorTarget(sensorDev,controlTarget)
                        return Observable.just(serviceData).delay(500, TimeUnit.MILLISECONDS)
                    }
                    return Observable.just(serviceData)
                }
            })
            .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver(mView.mContext(), object : MyRequestBack<Any>() {
                override fun requestSuccess(result: ResultBean<Any>) {
                    // The clear callback fires only on the path where MyObserver hands the result
                    // to requestSuccess.
                    mView.onClearSuccess()
                }

                override fun requestBefore(d: Disposable) {
                    super.requestBefore(d)
                    mView.showProgress("正在清除感应器配置信息...")
                }

                override fun requestComplete() {
                    super.requestComplete()
                    mView.hideProgress()
                }
            }))
    }

}
