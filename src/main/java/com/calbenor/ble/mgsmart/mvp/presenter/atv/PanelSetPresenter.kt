/*
 * Backs the button-panel settings screen. It reads the panel configuration from the server and
 * hands it to the view, uploads panel options, clears button bindings over the mesh and records
 * each clear on the server, and switches the panel's product ID. A successful clear record makes
 * the view reset its button names and reloads the configuration through getPanelConfig. The
 * progress indicator that converterPID shows is hidden later by converterResult.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelDataBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.PanelModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IPanelSet
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.vendor.VendorInsona
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 *
 * 按键面板  按键设置
 */
class PanelSetPresenter : BasePresenter<IPanelSet>() {


    private val panelModel = PanelModel()
    private val deviceModel = DeviceModel()


    /**
     * Requests the switch settings of the view device's vAddr from the vendor helper. No reply is
     * handled here.
     */
    fun loadPanelData() {
        VendorInsona.getInstance().getSwitchSetting(mView.getDevice().vAddr)
    }

    /**
     * Like the scene-panel read, only a code-200 reply with a devicePanel entry reaches the view.
     * Here that entry's panelConfigList is also passed on as the switch config.
     */
    fun getPanelConfig() {
        panelModel.getPanelSwitchConfig(mView.getDevice(), mView.mContext(), object : BaseRequestBack<Map<String, PanelDataBean>>() {
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
                mView.showProgress("正在读取面板配置信息...")
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message?:"数据读取失败")
            }

            override fun requestSuccess(result: ResultBean<Map<String, PanelDataBean>>) {
                if (result.code == 200) {
                    val panelDataBeans = result.data
                    if(null != panelDataBeans){
                        val servicePanelData = panelDataBeans["devicePanel"]
                        if(null != servicePanelData){
                            mView.setServicePanelData(servicePanelData)
                            mView.setSwitchConfig(servicePanelData.panelConfigList)
                        }
                    }
                }
            }
        })
    }

    /**
     * Uploads the view's panel data as the device's options. A code-200 reply triggers nothing
     * further, and any other code shows the server message. Progress is hidden on completion.
     */
    fun syncPanelData() {
        panelModel.savePanelOptions(mView.getDevice(), mView.getPanelData(), mView.mContext(), object : BaseRequestBack<Map<String, PanelDataBean>>() {
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message?:"同步失败")
            }

            override fun requestSuccess(result: ResultBean<Map<String, PanelDataBean>>) {
                if (result.code == 200) {
                    val panelDataBeans = result.data
                } else {
                    mView.showErr(result.msg)
                }
            }
        })
    }

    /**
     * Saves the given levels and timer for the panel ID. Only failures reach the view, with a
     * fallback message when the error carries none.
     */
    fun updatePanelOption(id : Long, sleepLevel: Int, wakeUpLevel: Int, timer: Int, keyLevel: Int){
        panelModel.updatePanelOptions(id, sleepLevel,wakeUpLevel , timer, keyLevel,mView.mContext(),object :BaseRequestBack<Any>(){
            override fun requestSuccess(result: ResultBean<Any>) {

            }

            override fun requestBefore(d: Disposable) {
                addDisposable(d)
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message?:"保存失败")
            }

            override fun requestComplete() {

            }
        })
    }


    /**
     * An index of -1 clears all buttons. An interval emits eight ticks 500 ms apart, at 500, 1000
     * and so on up to 4000 ms, and each tick clears the next button, 0 to 7, on the main thread.
     * After the eighth tick, completion hides progress and records the clear on the server with
     * index -1. Any other index clears that one button at once and records it the same way.
     */
    fun clearPanelBtnInfo(index: Int){
        if(index == -1){
            //清除全部
            var unitIndex = 0
            Observable.interval(500,TimeUnit.MILLISECONDS,Schedulers.newThread())
                .take(8)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe{ disposable ->
                    addDisposable(disposable)
                    mView.showProgress("正在清除")
                }
                .doOnNext{
                    // take(8) limits the ticks to eight, so unitIndex runs 0 through 7 and the
                    // guard holds on every tick. The progress text shows the zero-based number.
                    if(unitIndex< 8){
                        mView.showProgress("正在清除第 ${unitIndex} 号按键")
                        MeshUtil.getInstance().clearBtnSetting(mView.getDevice(),unitIndex,0)
                        unitIndex++
                    }
                }
                .doOnComplete{
                    mView.hideProgress()
                    mView.showToast("清除成功")
                    saveClearInfoToServer(mView.getPanelData().id,index)
                }
                .subscribe()
        }else{
            MeshUtil.getInstance().clearBtnSetting(mView.getDevice(), index, 0)
            mView.showToast("清除成功")
            saveClearInfoToServer(mView.getPanelData().id,index)
        }
    }

    /**
     * On success, the view resets its button names and the configuration is read again, so the
     * screen reflects the cleared state.
     */
    private fun saveClearInfoToServer(id: Long, clearBtnIndex: Int) {
        panelModel.clearPanelBtnParams(id, clearBtnIndex, mView.mContext(), object :MyRequestBack<Any>(){
            override fun requestSuccess(result: ResultBean<Any>) {
                mView.initBtnName()
                getPanelConfig()
            }
        })
    }


    /**
     * Changes the product ID on the server first. Only on success is the local bean updated and
     * the change sent over the mesh. This method does not hide the progress it shows.
     */
    fun converterPID(panelDev: MGDeviceBean,newPid: Int){
        mView.showProgress("正在切换按键面板")
        deviceModel.converterPID(MeshUtil.getInstance().getMeshId(),panelDev,newPid,mView.mContext(),object : MyRequestBack<Any?>(){
            override fun requestSuccess(result: ResultBean<Any?>) {
                panelDev.productId = newPid
                MeshUtil.getInstance().converterPID(panelDev,newPid)
            }
        })
    }

    /**
     * Waits 500 ms, then on the main thread hides progress and shows success or failure. The
     * subscription is registered through addDisposable.
     */
    fun converterResult(isSuccess: Boolean) {
        val disposable = Observable.just(0).delay(500,TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(object :Consumer<Int>{
            override fun accept(t: Int) {
                mView.hideProgress()
                if(isSuccess){
                    mView.showToast("切换成功")
                }else{
                    mView.showToast("切换失败！")
                }
            }

        })
        addDisposable(disposable)

    }
}
