/*
 * Checks firmware updates and lists devices for a mesh network, passing results to an IOtaList
 * view. checkUpdateList reduces the mesh's devices to one lowest version per appId, sends that to
 * the server and caches the returned entries in mNewOtaList. checkUpdate and getLowPowerList
 * compare device versions against that cache, so they rely on checkUpdateList having succeeded
 * first; checkUpdate falls back to a single server query when no cached entry matches.
 * syncMeshDevBaseInfo and getLowPowerList both fetch the mesh's device list, refresh mAllDevList
 * and stop early when the mesh ping has not fully succeeded.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.OtaDeviceBean
import com.calbenor.ble.mgsmart.entity.app.OtaUpdateBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.network.ApiException
import com.calbenor.ble.mgsmart.model.network.MyObserver
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IOtaList
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.ralrirex.connectedmesh.lib.util.DeviceBean
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList

class OtaListPresenter : BasePresenter<IOtaList>() {

    private val mDeviceModel = DeviceModel()
    /**
     * Replaced with the server's device list whenever syncMeshDevBaseInfo or getLowPowerList gets
     * a 200 response from a fully pinged mesh; those writes happen on worker threads.
     */
    private var mAllDevList = CopyOnWriteArrayList<MGDeviceBean>()

    /**
     * Firmware entries from the last successful checkUpdateList, one list as returned by the
     * server; reassigned as a whole and empty until that call succeeds.
     */
    private var mNewOtaList :List<OtaUpdateBean> = ArrayList()

    fun checkUpdateList(){
        Observable.create<List<OtaUpdateBean>> {
            //先根据已有设备的版本信息汇总数据批量比对
            val versions = mutableListOf<OtaUpdateBean>()
            val meshDevList :MutableList<DeviceBean> = mutableListOf()
            meshDevList.addAll(MeshUtil.getInstance().allDevInMesh)
            // Example: devices of appId A at 2.0, 1.5 and 1.7 leave one entry for A at 1.5, and a
            // device of appId B adds a second entry.
            for(dev in meshDevList){
                val mgDev = MGDeviceBean(dev)
                val versionDev = versions.firstOrNull{ it.appId == mgDev.appId }
                if(versionDev != null){
                    // An entry is overwritten unless this device's version is at least the
                    // stored one, e.g. stored 1.3 and device 1.2 gives 1.2, so one
                    // request covers every device sharing an appId.
                    if(mgDev.versionMajor > versionDev.versionMajor ||
                        (mgDev.versionMajor == versionDev.versionMajor &&
                        mgDev.versionMinor >= versionDev.versionMinor)){
                        continue
                    }else{
                        versionDev.versionMajor = mgDev.versionMajor
                        versionDev.versionMinor = mgDev.versionMinor
                    }
                }else{
                    val otaBean = OtaUpdateBean()
                    otaBean.appId = mgDev.appId
                    otaBean.versionMajor = mgDev.versionMajor
                    otaBean.versionMinor = mgDev.versionMinor
                    versions.add(otaBean)
                }
            }
            // A single list is emitted, so each call sends one batch request for all appIds.
            it.onNext(versions)
        }.observeOn(Schedulers.newThread())
            .flatMap {
                mDeviceModel.checkOtaUpdate(it)
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
            MyObserver(
                mView.mContext(),
                object :
                    MyRequestBack<Map<String, List<OtaUpdateBean>>>() {
                    // Unlike checkUpdate, no progress hint is shown here, while requestComplete
                    // still hides one.
                    override fun requestBefore(d: Disposable) {
                        super.requestBefore(d)
                    }

                    override fun requestComplete() {
                        super.requestComplete()
                        mView.hideProgress()
                    }

                    override fun requestSuccess(
                        result: ResultBean<Map<String, List<OtaUpdateBean>>>
                    ) {
                        if (result.code == 200) {
                            // A response missing data or the firmwareVersionList key leaves an
                            // empty cache, so later local lookups all miss and checkUpdate falls
                            // back to the network.
                            mNewOtaList = result.data?.get("firmwareVersionList") ?: ArrayList()
                            mView.onNeedUpdateList(mNewOtaList)
                        } else {
                            mView.showErr(result.msg)
                        }
                    }
                })
            )
    }

    /**
     * Reports to onCheckResult the newer firmware for one device, or null when none applies; the
     * cache is tried first and only a miss costs a request. Example: cached 1.4 and device 1.3
     * gives the cached entry, while device 1.4 or 2.0 gives null.
     */
    fun checkUpdate(otaUpdateBean: OtaUpdateBean){
        //本地检索
        val updateBean = mNewOtaList.firstOrNull { it.appId == otaUpdateBean.appId }
        if(updateBean != null){
            // Null tells the view there is nothing to install: the device is at or above the
            // cached version.
            if(otaUpdateBean.versionMajor > updateBean.versionMajor ||
                (otaUpdateBean.versionMajor == updateBean.versionMajor &&
                otaUpdateBean.versionMinor >= updateBean.versionMinor)){
                mView.onCheckResult(null)
            }else{
                mView.onCheckResult(updateBean)
            }
            return
        }
        //网络检索
        mDeviceModel.checkOtaUpdate(arrayListOf(otaUpdateBean))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                MyObserver(
                    mView.mContext(),
                    object :
                        MyRequestBack<Map<String, List<OtaUpdateBean>>>() {

                        // This path shows a progress hint, which requestComplete clears.
                        override fun requestBefore(d: Disposable) {
                            super.requestBefore(d)
                            mView.showProgress("正在检测更新...")
                        }

                        override fun requestComplete() {
                            super.requestComplete()
                            mView.hideProgress()
                        }

                        override fun requestSuccess(
                            result: ResultBean<Map<String, List<OtaUpdateBean>>>
                        ) {
                            if (result.code == 200) {
                                val fwList:List<OtaUpdateBean> = (result.data?.get("firmwareVersionList") ?: ArrayList())
                                // The request carries one device, so only the first returned entry
                                // is used; an empty list is reported as null.
                                if(fwList.size > 0) {
                                    mView.onCheckResult(fwList[0])
                                }else{
                                    mView.onCheckResult(null)
                                }
                            } else {
                                mView.showErr(result.msg)
                            }
                        }

                    })
            )

    }

    /**
     * 同步当前mesh网络所有设备基础信息
     */
    fun syncMeshDevBaseInfo(){
        // The chain subscribes on a new thread, so the flatMap below runs off the main thread.
        mDeviceModel.getAllDevice(MeshUtil.getInstance().meshId)
            .subscribeOn(Schedulers.newThread())
            .flatMap {
                val devList = mutableListOf<MGDeviceBean>()
                // A non-200 code becomes an ApiException, which ends the chain in the empty
                // onError.
                if(it.code != 200){
                    throw ApiException(it.msg)
                }

                // When not every device answered the mesh ping, an empty list is emitted; the
                // filter below drops it, so nothing is synced and mAllDevList keeps its old
                // contents.
                if(!MeshUtil.getInstance().isPingAllSuccess){
                    return@flatMap Observable.just(devList)
                }

                val rspDevList : ArrayList<MGDeviceBean> = it.data?.get("deviceList") ?: ArrayList()
                mAllDevList.clear()
                mAllDevList.addAll(rspDevList)

                for (dev in rspDevList){
                    // Only devices whose checkNeedSync returns true are sent; if none do, the
                    // filter stops the chain before syncDevListInfo.
                    if(dev.checkNeedSync()){
                        devList.add(dev)
                    }
                }

                Observable.just(devList)
            }
            .filter {
                it.size > 0
            }
            .flatMap {
                mDeviceModel.syncDevListInfo(it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object:Observer<Any>{
                override fun onComplete() {

                }

                override fun onError(e: Throwable) {

                }

                override fun onNext(t: Any) {

                }

                override fun onSubscribe(d: Disposable) {

                }
            })
    }

    /**
     * Sends one device through the same sync call as syncMeshDevBaseInfo, without the ping or
     * checkNeedSync gates; the outcome is not reported.
     */
    fun syncDev(dev:MGDeviceBean){

        mDeviceModel.syncDevListInfo(arrayListOf(dev))
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(object:Observer<Any>{
                override fun onComplete() {

                }

                override fun onError(e: Throwable) {

                }

                override fun onNext(t: Any) {

                }

                override fun onSubscribe(d: Disposable) {

                }
            })
    }

    /**
     * Emits to onLowPowerList the mesh's low-power devices, each tagged against the firmware
     * cache; update states only appear after checkUpdateList has filled mNewOtaList.
     */
    fun getLowPowerList() {
        mDeviceModel.getAllDevice(MeshUtil.getInstance().meshId)
            .subscribeOn(Schedulers.newThread())
            .flatMap {
            val devList = mutableListOf<OtaDeviceBean>()
            if (it.code != 200) {
                throw ApiException(it.msg)
            }

            // Unlike syncMeshDevBaseInfo there is no filter here, so a partly pinged mesh delivers
            // an empty list to the view.
            if (!MeshUtil.getInstance().isPingAllSuccess) {
                return@flatMap Observable.just(devList)
            }

            val rspDevList: ArrayList<MGDeviceBean> = it.data?.get("deviceList") ?: ArrayList()
            mAllDevList.clear()
            mAllDevList.addAll(rspDevList)

            val lowPowerDev = mutableListOf<MGDeviceBean>()

            for (dev in rspDevList) {
                if (dev.productAttr.isLowPower) {
                    lowPowerDev.add(dev)
                }
            }
            for(dev in lowPowerDev){
                // The JSON round trip builds the OtaDeviceBean from those fields of the
                // MGDeviceBean whose serialized names match.
                val otaBean = GsonUtils.fromJson(GsonUtils.toJson(dev),OtaDeviceBean :: class.java)
                val updateBean = mNewOtaList.firstOrNull {
                    it.appId == otaBean.appId
                }
                // Devices without a cached entry, or newer than it (device 2.1 against cached
                // 2.0), keep the default otaState; only a matched entry is attached as updateBean.
                if(updateBean != null){
                    otaBean.updateBean = updateBean
                    if(otaBean.versionMajor == updateBean.versionMajor &&
                        otaBean.versionMinor == updateBean.versionMinor){
                        // State 1 means the versions match exactly; state 2 means the version
                        // is behind the cached entry.
                        otaBean.otaState = 1
                    }else if(otaBean.versionMajor < updateBean.versionMajor ||
                        (otaBean.versionMajor == updateBean.versionMajor &&
                        otaBean.versionMinor < updateBean.versionMinor)){
                        otaBean.otaState = 2
                    }

                }
                devList.add(otaBean)
            }
            Observable.just(devList)
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object:Observer<List<OtaDeviceBean>> {
            override fun onComplete() {
                // The progress hint is cleared on completion and in onError.
                mView.hideProgress()
            }

            override fun onNext(t: List<OtaDeviceBean>) {
                mView.onLowPowerList(t)
            }

            // A non-200 code from the device fetch arrives here as an ApiException, whose message
            // is shown.
            override fun onError(e: Throwable) {
                mView.hideProgress()
                mView.showErr(e.message ?: e.toString())
            }

            override fun onSubscribe(d: Disposable) {

            }
        })
    }
}
