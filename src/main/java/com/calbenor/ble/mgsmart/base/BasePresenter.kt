/*
 * Base presenter for MVP screens. It holds the view, collects Rx subscriptions in one
 * CompositeDisposable, and offers shared helpers for request params, remote gateway control and
 * scene-driven device status sync. attachView must run before any method that touches mView, and
 * detachView disposes every subscription added through addDisposable. Scene recall takes the
 * cached scene and then a server copy, and writes their values into the mesh's device unit objects
 * on a background thread. It ends in refreshDevsStatus, which throttles the view's
 * onRefreshStatusNotify on the main thread. Role callbacks from AccountUtils arrive once
 * attachRolePmsListener registers it.
 */
package com.calbenor.ble.mgsmart.base

import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.RoleBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.model.bc.RemoteCtlModel
import com.calbenor.ble.mgsmart.model.bc.SceneModel
import com.calbenor.ble.mgsmart.model.local.SceneRecord
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.ralrirex.connectedmesh.lib.util.DeviceBean
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * mvp架构父presenter
 */
abstract class BasePresenter<V : BaseView> : AccountUtils.PmsRoleCallBackListener {
    /**
     * 主View
     */
    lateinit var mView: V

    /**
     * 远程命令
     */
    private val remoteCtlModel: RemoteCtlModel by lazy { RemoteCtlModel() }
    private val mSceneModel: SceneModel by lazy { SceneModel() }
    /**
     * Registers this presenter with the AccountUtils singleton so losePms and the role callbacks
     * below reach it; mView should already be attached, since losePms reads its context.
     */
    fun attachRolePmsListener() {
        AccountUtils.getInstance().setRolePmsListener(this)
    }

    /**
     * 刷新节流：间隔刷新界面
     */
    private var mLastRefreshTime: Long = 0
    /**
     * Holds only the pending delayed refresh; the immediate path never stores its disposable here.
     */
    private var mRefreshDataDisposable: Disposable? = null
    @Synchronized
    fun refreshDevsStatus() {
        // Cancelling first means a burst of calls inside the window keeps just the newest delayed
        // refresh.
        mRefreshDataDisposable?.dispose()
        if (mRefreshDataDisposable != null) {
            if (!mRefreshDataDisposable!!.isDisposed) {
                Log.e("refreshDevsStatus", "refreshList 已调用,忽略")
                return
            }
        }
        // Example: last refresh at 1000 ms and a call at 1500 gives a gap of 500, which is not
        // over 800, so a refresh is scheduled for about 2000; a further call at 1700 cancels it
        // and schedules one for about 2200.
        if (System.currentTimeMillis() - mLastRefreshTime > 800) {
            mLastRefreshTime = System.currentTimeMillis()
            val disposable = Observable.just(0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mView.onRefreshStatusNotify()
                }
            addDisposable(disposable)
            Log.e("refreshDevsStatus", "超过500ms 直接刷新")
        } else {
            Observable.just(0)
                .delay(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Int> {
                    override fun onComplete() {}
                    override fun onError(e: Throwable) {}
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)//刷新缓冲
                        mRefreshDataDisposable = d
                    }

                    override fun onNext(t: Int) {
                        // Stamping the time on delivery makes the next throttle window start from
                        // the actual redraw.
                        mLastRefreshTime = System.currentTimeMillis()
                        mView.onRefreshStatusNotify()
                        Log.e("refreshDevsStatus", "延迟刷新")
                    }

                })
        }

    }

    internal lateinit var losePmsDialog: HintDialog
    /**
     * 失去控制权限弹窗
     */
    override fun losePms() {
        AppCommUtil.exitMesh()
        // The dialog is built once and reused, and the isShowing check keeps repeated revocations
        // from stacking a second show.
        if (!::losePmsDialog.isInitialized) {
            losePmsDialog =
                HintDialog(mView.mContext())
                    .setMessage("当前网络已撤销您的控制权限!")
                    .setRightBtnText("知道了")
            losePmsDialog.setOnDismissListener { }
        }
        if (!losePmsDialog.isShowing) {
            losePmsDialog.show()
        }

    }

    override fun initRoleBean(isMaster: Boolean, roleBean: RoleBean?) {
    }

    override fun roleBeanChange(roleBean: RoleBean) {
    }

    fun attachView(view: V) {
        this.mView = view
    }

    open fun detachView() {
        // Once disposed, a CompositeDisposable disposes anything added later at once, so
        // subscriptions cannot restart on this presenter after detach.
        compositeDisposable.dispose()
    }

    protected val compositeDisposable = CompositeDisposable()

    fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }


    override fun getCurrentPresenter(): BasePresenter<*> {
        return this
    }
    fun onSceneRecallStatus(sceneId: Int) {
        /* 先用本地缓存的场景同步设备状态，再按版本向服务器获取最新的场景详情 */
        val scene: SceneBean? = SceneRecord.getInstance().getSceneDetail(
            sceneId,
            MeshUtil.getInstance().meshId
        )
        if (scene != null) {
            syncSceneDevStatus(scene)
        }
        val meshId = MeshUtil.getInstance().meshId
        // Without a cached scene, version 0 is sent; code 200 with data triggers a second sync
        // from the server copy, 201 means the cached copy is current, and request errors are
        // ignored.
        mSceneModel.getSceneDetailByVersion(sceneId, meshId, scene?.version ?: 0, mView.mContext(),
            object : MyRequestBack<SceneBean>() {
                override fun requestError(throwable: Throwable) {
                }

                override fun requestSuccess(result: ResultBean<SceneBean>) {
                    if (result.code == 200 && result.data != null) {
                        syncSceneDevStatus(result.data ?: return)
                    } else if (result.code == 201) {
                        LogUtils.w("无需更新场景详情$sceneId=${scene?.sceneName ?: ""}")
                    }
                }
            })
    }


    private fun syncSceneDevStatus(scene: SceneBean) {
        LogUtils.e("syncSceneDevStatus>>>>手动同步设备状态" + scene.id + "=" + scene.sceneName)
        // The unit objects returned by findDevice are changed in place on a new thread; the view
        // redraws only after onNext calls refreshDevsStatus on the main thread.
        Observable.create<Boolean> {
            val sceneDeviceList = scene.sceneDeviceList
            sceneDeviceList.forEach {

                MeshUtil.getInstance().findDevice(it.address)?.let { deviceBean ->
                    val unitInfos: MutableList<DeviceBean.UnitInfo> = ArrayList<DeviceBean.UnitInfo>()
                    // A negative loopIndex applies the entry to every unit of the device; an index
                    // past the end of the unit list leaves the device untouched.
                    if (it.loopIndex < 0) {
                        unitInfos.addAll(deviceBean.unitInfoList)
                    } else if (deviceBean.unitInfoList.size > it.loopIndex) {
                        unitInfos.add(deviceBean.unitInfoList[it.loopIndex])
                    }
                    unitInfos.forEach { unitInfo ->
                        if (it.functionId != 0) {
                            unitInfo.functionId = it.functionId
                        } else {
                            // 未记录模式时按开关状态和设备支持的功能推断
                            if (!it.isOpen()) {
                                unitInfo.functionId = 2
                            } else if (it.hasFunction(5)) {
                                // Example: an open entry with hue 0 and saturation 0 on a device
                                // supporting function 5 gets 4, while any nonzero hue or
                                // saturation gives 5; if none of 5, 4 or 3 is supported, the unit
                                // keeps its previous functionId.
                                unitInfo.functionId =
                                    if (it.saturation != 0 || it.hue != 0) 5 else 4
                            } else if (it.hasFunction(4)) {
                                unitInfo.functionId = 4
                            } else if (it.hasFunction(3)) {
                                unitInfo.functionId = 3
                            }
                        }
                        unitInfo.onoff = it.isOpen()
                        // One lightness value feeds level, ctl and hsl, so these stay consistent
                        // whichever mode the view reads.
                        unitInfo.level = it.lightness
                        unitInfo.ctl.lightness = it.lightness
                        unitInfo.ctl.temperature = it.colorTemperatureLevel
                        unitInfo.hsl.lightness = it.lightness
                        unitInfo.hsl.hue = it.hue
                        unitInfo.hsl.saturation = it.saturation

                    }
                }
            }

            it.onNext(true)
            it.onComplete()
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Boolean> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(isyn: Boolean) {
                    refreshDevsStatus()
                }

                override fun onError(e: Throwable) {
                }

            })
    }
    /**
     * A new map from getBaseParams(), for the callers that read it as a property.
     */
    val baseParams: MutableMap<String, Any?>
        /**
         * JvmName keeps this getter from clashing with getBaseParams() on the JVM, where both
         * would otherwise be named getBaseParams.
         */
        @JvmName("baseParams") get() = getBaseParams()

    fun getBaseParams(): MutableMap<String, Any?> {
        // Each call builds a fresh map, so callers may add request fields without affecting one
        // another; token is added only when non-empty, while id is always present.
        val map = HashMap<String, Any?>()

        val token = AccountUtils.getInstance().getToken()
        if (!TextUtils.isEmpty(token)) {
            map["token"] = token
        }
        map["id"] = AccountUtils.getInstance().getUserId()

        return map
    }


    /**
     * 获取设备信息请求参数
     */

    fun getDeviceInfoParams(): MutableMap<String, Any?> {
        return getBaseParams()
    }
    /**
     * 远程控制设备
     */
    fun remoteControl(data:ByteArray, command:ByteArray, callback: (success: Boolean) -> Unit) {

        // With no mesh, no gateway status or no MAC, nothing is sent and callback is never
        // invoked.
        MeshUtil.getInstance().getMesh()?.gatewayStatus?.mac?.let {
            remoteCtlModel.remoteControl(it, data, command,mView.mContext(), object : MyRequestBack<Any>() {
                override fun requestSuccess(result: ResultBean<Any>) {
                    // Any code other than 200, or a request error, reports false.
                    if (result.code == 200) {
                        callback.invoke(true)
                    } else {
                        callback.invoke(false)
                    }
                }

                override fun requestError(throwable: Throwable) {
                    super.requestError(throwable)
                    callback.invoke(false)
                }
            })
        }
    }
}
