/*
 * Presenter behind the gateway settings screen: it loads the gateway's configuration from the
 * backend, sends network settings to the gateway over the mesh, and passes every outcome to the
 * IGatewayConfig view. The two network-setting methods set mIsSetting and start a timer that keeps
 * querying the gateway's IP info. onSetNetSuccess, called from outside, stops that timer and saves
 * the configuration; if it never comes, the timer runs out and reports a failure. Upgrades go from
 * checkNeedUpgrade to gatewayUpgrade, which starts a 5-second status poll held in
 * mUpgradeDisposable. The poll is stopped when the gateway reports "ready", and the version is
 * then fetched again.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.OtaUpdateBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.gateway.GatewayConfigBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.GatewayModel
import com.calbenor.ble.mgsmart.model.bc.ThirdDevMode
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyObserver
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IGatewayConfig
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

class GatewayConfigPresenter : BasePresenter<IGatewayConfig>() {
    /**
     * True from the start of setWiredMode or setRouterInfo until onSetNetSuccess, the poll running
     * out, or detachView. onSetNetSuccess uses it to tell a reply to this screen's own setting
     * apart from an unrequested report.
     */
    private var mIsSetting = false
    /**
     * Holds the IP-info poll so that onSetNetSuccess and detachView can end it before it runs out.
     */
    private var mSettingDisposable: Disposable? = null
    /**
     * The upgrade status poll. It is disposed when the status reads "ready" and is also registered
     * through addDisposable.
     */
    private var mUpgradeDisposable: Disposable? = null
    private var gatewayModel: GatewayModel = GatewayModel()
    private var deviceModel: DeviceModel = DeviceModel()

    fun getGatewayDevice() {
        // The result map is read under the keys "gatewayConfig" and "device". Each entry goes to
        // the view only if it is present and of the expected type, and a missing entry is skipped
        // without notice.
        gatewayModel.getBaseConfig(MeshUtil.getInstance().meshId, mView.mContext(), object : MyRequestBack<MutableMap<String, Any>>() {
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
                mView.showProgress("正在获取网关信息...")
            }

            override fun requestSuccess(result: ResultBean<MutableMap<String, Any>>) {
                result.data?.get("gatewayConfig")?.takeIf {
                    it is GatewayConfigBean
                }?.let {
                    mView.onGatewayConfig(it as GatewayConfigBean)
                }
                result.data?.get("device")?.takeIf {
                    it is MGDeviceBean
                }?.let {
                    mView.onGatewayDevice(it as MGDeviceBean)
                }
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hideProgress()
            }
        })
    }

    fun setWiredMode(gatewayDevice: MGDeviceBean, ipModel: Int, ipAddress: String?, routerAddress: String?, subnetAddress: String?) {
        mView.showProgress("正在连接网络...")
        mIsSetting = true
        // Passes 0 as the second argument where setRouterInfo passes 1. The address values are
        // forwarded as given, nulls included.
        MeshUtil.getInstance().gatewaySetIpModel(gatewayDevice, 0, ipModel, ipAddress, routerAddress, subnetAddress)
        GatewayUtil.getINSTANCE().clear()
        // Emits 0 to 19, the first after 1 s and then every 5 s, so the last tick comes at 1 +
        // 19×5 = 96 s. Ticks are moved to the main thread before the mesh calls.
        mSettingDisposable = Observable.intervalRange(0, 20, 1, 5, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Each tick only sends a query. Any reply is handled elsewhere, and only
                // onSetNetSuccess disposes this timer.
                MeshUtil.getInstance().gatewayGetIpInfo(gatewayDevice)
            }.doOnComplete {
                // Runs only if nothing disposed the timer within its 20 ticks, meaning
                // onSetNetSuccess did not arrive in about 96 s.
                mIsSetting = false
                mView.showErr("网关未能连上网络,请检查网线是否连接上")
            }.subscribe()
    }

    fun setRouterInfo(gatewayDevice: MGDeviceBean, routerName: String, routerPwd: String, ipModel: Int, ipAddress: String?, routerAddress: String?, subnetAddress: String?) {
        mView.showProgress("正在设置网络...")
        mIsSetting = true
        GatewayUtil.getINSTANCE().clear()
        LogUtils.e("发送wifi模式")
        MeshUtil.getInstance().gatewaySetIpModel(gatewayDevice, 1, ipModel, ipAddress, routerAddress, subnetAddress)
        mSettingDisposable = Observable.intervalRange(0, 20, 1, 5, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                LogUtils.e("doOnNext>>" + it)
                // Tick 0, at 1 s, sends the router name and password once. Ticks 1 to 19 each send
                // an IP-info query, 19 queries in all.
                if (it == 0L) {
                    LogUtils.e("发送wifi信息配置：routerName=$routerName")
                    MeshUtil.getInstance().gatewaySetWifiInfo(gatewayDevice, routerName, routerPwd)
                } else {
                    LogUtils.e("发送查询")
                    MeshUtil.getInstance().gatewayGetIpInfo(gatewayDevice)
                }
            }.doOnComplete {
                LogUtils.e("doOnComplete>>")
                mIsSetting = false
                mView.hideProgress()
                mView.showErr("网关未能连上网络,请检查wifi密码是否正确")
            }.subscribe()
    }

    /**
     * While a setting is in progress, it stops the poll, clears the flag, shows a toast and saves.
     * Otherwise it saves only when needUpdate is true. For example, mIsSetting=false with
     * needUpdate=false does nothing.
     */
    fun onSetNetSuccess(gatewayDevice: MGDeviceBean, configBean: GatewayConfigBean, needUpdate: Boolean) {
        if (mIsSetting) {
            mIsSetting = false
            mSettingDisposable?.dispose()
            mView.hideProgress()
            mView.showToast("网络已连接！")
            saveBaseConfig(gatewayDevice, configBean)
        } else if (needUpdate) saveBaseConfig(gatewayDevice, configBean)
    }

    fun getConfigFromGateway(gatewayConfig: GatewayConfigBean) {
        gatewayModel.getInfoFromGateway(gatewayConfig, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestSuccess(result: ResultBean<Any>) {

            }

            override fun requestComplete() {
            }

            override fun requestBefore(d: Disposable) {
            }

            override fun requestError(throwable: Throwable) {
            }
        })
    }

    /**
     * Created on first use, which is the first syncTcpDeviceList call.
     */
    private val thirdDevModel by lazy {
        ThirdDevMode()
    }

    /**
     * Runs in two stages: it fetches the device list from the backend, then pushes it to the
     * gateway through GatewayUtil. The progress shown in requestBefore is hidden by the inner
     * requestComplete, by the non-200 branch, or by requestError. The outer requestComplete stays
     * empty so the progress remains while the gateway sync runs.
     */
    fun syncTcpDeviceList() {
        thirdDevModel.getLifeDevList(MeshUtil.getInstance().meshId, mView.mContext(), object : BaseRequestBack<MutableMap<String, Any>>() {
            override fun requestSuccess(result: ResultBean<MutableMap<String, Any>>) {
                if (result.code == 200) {
                    result.data?.run {
                        // Only a 200 response with data starts the push to the gateway. A 200
                        // response without data leaves the progress shown in requestBefore.
                        val allList = get("allDeviceList") as List<ThirdDeviceBean>
                        GatewayUtil.getINSTANCE().syncIp2Gateway(allList, object : MyRequestBack<Boolean>() {
                            override fun requestSuccess(result: ResultBean<Boolean>) {
                                // data true shows success. false or null shows failure.
                                mView.showToast(if (result.data == true) "同步成功！" else "同步失败!")
                            }

                            override fun requestComplete() {
                                super.requestComplete()
                                mView.hideProgress()
                            }
                        })
                    }
                } else {
                    mView.hideProgress()
                    mView.showErr(result.msg)
                }
            }

            override fun requestComplete() {
            }

            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在同步...")
            }

            override fun requestError(throwable: Throwable) {
                mView.hideProgress()
                mView.showErr("同步失败!")
            }
        })
    }

    fun syncGatewayConfig(gatewayConfig: GatewayConfigBean) {
        // As with the other backend calls, the progress is opened in requestBefore and closed in
        // requestComplete. A null data value counts as failure.
        gatewayModel.syncGatewayConfig(MeshUtil.getInstance().meshId, gatewayConfig, mView.mContext(), object : MyRequestBack<Boolean>() {
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
                mView.showProgress("正在同步配置到网关")
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<Boolean>) {
                mView.showToast(if (result.data == true) "网关数据已同步" else "网关数据同步失败!")
            }
        })
    }

    fun saveBaseConfig(gatewayDevice: MGDeviceBean, gatewayConfig: GatewayConfigBean) {
        // On a 200 response whose data holds a GatewayConfigBean, GatewayUtil is reinitialised.
        // The returned bean itself is not passed on to the view.
        gatewayModel.saveBaseConfig(gatewayDevice, gatewayConfig, mView.mContext(), object : MyRequestBack<MutableMap<String, Any>>() {
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
                mView.showProgress("正在保存网关配置...")
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<MutableMap<String, Any>>) {
                if (result.code == 200) {
                    result.data?.get("gatewayConfig")?.takeIf {
                        it is GatewayConfigBean
                    }?.let {
                        GatewayUtil.getINSTANCE().initGateway()
                    }
                }
            }
        })
    }

    fun getGatewayVersion(configBean: GatewayConfigBean) {
        gatewayModel.getGatewayVersion(configBean, mView.mContext(), object : MyRequestBack<MutableMap<String, Any>>() {
            override fun requestSuccess(result: ResultBean<MutableMap<String, Any>>) {
                result.data?.let {
                    // Stay 0 when a field fails to parse.
                    var mainV = 0
                    var subV = 0
                    // Major and minor versions may arrive as String, Double or Int. For example,
                    // "3" gives 3 and 2.0 gives 2, and a Double is truncated, so 2.9 gives 2. A
                    // null value or any other type fails the cast and is caught. If major is "3"
                    // and minor is "x", the view gets (3, 0). If major fails, minor is never read
                    // and both stay 0.
                    try {
                        mainV = when (val mainObj = it["majorVersion"]) {
                            is String -> mainObj.toInt()
                            is Double -> mainObj.toInt()
                            else -> mainObj as Int
                        }
                        subV = when (val subObj = it["minorVersion"]) {
                            is String -> subObj.toInt()
                            is Double -> subObj.toInt()
                            else -> subObj as Int
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Called even when parsing failed, using the 0 defaults. It is skipped only
                    // when data is null.
                    mView.showGatewayVersion(mainV, subV)
                }
            }
        })
    }

    fun checkNeedUpgrade(otaUpdateBean: OtaUpdateBean) {
        // The single bean is wrapped in a list for the request. The request runs on the IO
        // scheduler, and the callbacks run on the main thread through MyObserver.
        deviceModel.checkOtaUpdate(arrayListOf(otaUpdateBean)).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver<MutableMap<String, MutableList<OtaUpdateBean>?>>(mView.mContext(), object : MyRequestBack<MutableMap<String, MutableList<OtaUpdateBean>?>>() {
                override fun requestBefore(d: Disposable) {
                    super.requestBefore(d)
                    mView.showProgress("正在检测更新...")
                }

                override fun requestComplete() {
                    super.requestComplete()
                    mView.hideProgress()
                }

                override fun requestSuccess(result: ResultBean<MutableMap<String, MutableList<OtaUpdateBean>?>>) {
                    if (result.code == 200) {
                        // A missing key or a null list becomes an empty list, which leads to the
                        // "already latest" toast. Otherwise only the first entry reaches
                        // needUpdate.
                        val updateList = result.data?.get("firmwareVersionList") ?: arrayListOf()
                        if (updateList.size > 0) {
                            mView.needUpdate(updateList[0])
                        } else mView.showToast("当前网关系统已是最新版本！")
                    } else {
                        mView.showErr(result.msg)
                    }
                }
            }))
    }

    fun checkUpgradeStatus(configBean: GatewayConfigBean) {
        // Each call is one status check made by the upgrade poll. The early returns skip the
        // hideProgress and onGatewayStatus calls at the end.
        gatewayModel.checkUpgrade(configBean, mView.mContext(), object : BaseRequestBack<String>() {
            override fun requestSuccess(result: ResultBean<String>) {
                result.data?.run {
                    when (this) {
                        "ready" -> {
                            mView.showSuccess("升级完成")
                            // Ends the 5-second poll, so the checks stop once the version is
                            // fetched again.
                            mUpgradeDisposable?.dispose()
                            getGatewayVersion(configBean)
                            return@run
                        }
                        "update" -> {
                            mView.showProgress("正在升级中，请勿操作...")
                            return@run
                        }
                        "download" -> {
                            mView.showProgress("正在下载升级文件...")
                            return@run
                        }
                    }
                    // Any status other than the three above is passed to the view as it stands,
                    // and the progress is closed.
                    mView.onGatewayStatus(this)
                    mView.hideProgress()
                }
            }

            override fun requestBefore(d: Disposable) {
            }

            override fun requestComplete() {
            }

            override fun requestError(throwable: Throwable) {
                // A timeout counts as the gateway restarting. The poll is not disposed, so checks
                // continue, and any other error is ignored without notice.
                if (throwable is SocketTimeoutException) {
                    mView.showProgress("正在重启，请稍后...")
                }
            }
        })
    }

    fun gatewayUpgrade(configBean: GatewayConfigBean) {
        // The progress shown in requestBefore stays up on success, and the status poll later
        // replaces or hides it.
        gatewayModel.doUpgrade(configBean, mView.mContext(), object : BaseRequestBack<String>() {
            override fun requestSuccess(result: ResultBean<String>) {
                // An accepted upgrade (200, its status text in data) is followed by the status poll.
                if (result.code != 200) {
                    // The server's message is compared exactly, letter case included. Any other
                    // non-200 message is shown as an error.
                    if ("Upgrade not need" == result.msg) {
                        mView.showInfo("暂无升级包")
                    } else {
                        mView.showErr(result.msg)
                    }
                } else {
                    onRefreshGatewayStatus(configBean)
                }
            }

            override fun requestComplete() {
            }

            override fun requestBefore(d: Disposable) {
                mView.showProgress("文件下载中...")
            }

            override fun requestError(throwable: Throwable) {
                // A timeout also starts the status poll, the same as an accepted upgrade. Other
                // errors end the request without any view update.
                if (throwable is SocketTimeoutException) {
                    onRefreshGatewayStatus(configBean)
                }
            }
        })
    }

    fun onRefreshGatewayStatus(configBean: GatewayConfigBean) {
        // The first check runs after 5 s and then every 5 s with no limit. The poll stops only on
        // "ready" or through what addDisposable registers. Each call replaces the stored
        // reference.
        mUpgradeDisposable = Observable.interval(5, TimeUnit.SECONDS)
            .doOnNext {
                checkUpgradeStatus(configBean)
            }.doOnSubscribe {
                addDisposable(it)
            }.subscribe()
    }

    /**
     * Disposes the IP-info poll and clears the flag before the base detach, so a late
     * onSetNetSuccess no longer counts as a reply. The upgrade poll is left to the addDisposable
     * registration.
     */
    override fun detachView() {
        mSettingDisposable?.dispose()
        mIsSetting = false
        super.detachView()
    }
}
