/*
 * Copies the saved setup of an existing mesh device (`mDevInfo`) onto a replacement device
 * (`mNewDevice`) and reports progress to an `IReplaceDevProgress` view. `initData` must run first,
 * because both targets are lateinit. `writeBaseInfo` sends the name, groups, panel settings and
 * other panels' bindings on a background thread, pausing `SEND_INTERVAL_TIME` between sends. When
 * it finishes, it starts the scene chain. `writeNextScene` and `saveScene` then step through
 * `sceneList` one scene at a time, using the shared `mSceneIndex`. Once the index runs past the
 * list, the old device is deleted and the view is told the replacement is complete.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.dlg

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.app.device.DevAllInfoBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.mvp.iv.dlg.IReplaceDevProgress
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class RDProgressPresenter : BasePresenter<IReplaceDevProgress>() {

    /**
     * Source device data; reading it before `initData` throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var mDevInfo: DevAllInfoBean
    private lateinit var mNewDevice: MGDeviceBean
    /**
     * The scene currently being copied, shared between `writeNextScene`'s background block, its
     * `flatMap` step and its observer.
     */
    private var mScene: SceneBean? = null
    /**
     * Position of the next scene in `mDevInfo.sceneList`; it only grows, so the presenter copies
     * the scenes once per instance.
     */
    private var mSceneIndex = 0
    /**
     * Pause in milliseconds between consecutive mesh commands, so they go out in sequence rather
     * than all at once.
     */
    private val SEND_INTERVAL_TIME = 200L

    fun initData(newDev: MGDeviceBean, devInfo: DevAllInfoBean) {
        this.mDevInfo = devInfo
        this.mNewDevice = newDev
    }

    fun writeBaseInfo() {

        // The block runs on a new thread, so the `Thread.sleep` calls pause that thread and not
        // the UI thread.
        Observable.create(ObservableOnSubscribe<String> {
            val mgDeviceBean = mDevInfo.mgDeviceBean
            it.onNext("正在复制基本信息...")
            if (mNewDevice.deviceBean != null) {
                // 复制设备名
                    MeshUtil.getInstance().setDeviceName(
                        mNewDevice,
                        mgDeviceBean.deviceName
                    )
            }
            // Gives the name command time to go out before the group commands start.
            Thread.sleep(SEND_INTERVAL_TIME)
            // 复制分组
            for ((i, loop) in mgDeviceBean.loopList.withIndex()) {
                // A loop is copied only if the new device has a unit at the same index. For
                // example, with 3 loops and 2 units, only `i` = 0 and 1 call `setGroup`.
                if (mNewDevice.deviceBean != null && mNewDevice.deviceBean!!.unitInfoList.size > i) {
                        MeshUtil.getInstance().setGroup(mNewDevice, loop.groupIdsInService)
                }
            }

            val productAttr = mgDeviceBean.productAttr
            // Timer, levels and button functions are copied only when the old device is a panel.
            if (productAttr.deviceType == DeviceType.panel) {
                val panelDataBean = mDevInfo.panelDataBean
                // 设置面板白天与夜间时间
                MeshUtil.getInstance().sendPanelTimer(
                    mNewDevice,
                    panelDataBean.wakeUpTimer
                )
                MeshUtil.getInstance().sendPanelLevel(
                    mNewDevice,
                    panelDataBean.sleepLevel, panelDataBean.wakeUpLevel
                )
                // 设置按键本身功能(不包括互联互控信息)
                for (config in panelDataBean.panelConfigList) {
                    // A `null` target or an unknown `btnType` jumps to `continue`, which also
                    // skips the pause below, so the pause follows only commands that were actually
                    // sent.
                    when (config.btnType) {
                        3 -> {
                            if (config.scene != null) {
                                MeshUtil.getInstance()
                                    .sendPanelBtnFunScene(
                                        mNewDevice,
                                        config.btnIndex,
                                        config.scene.sceneId
                                    )
                            } else continue
                        }
                        2 -> {
                            if (config.group != null) {
                                MeshUtil.getInstance().sendPanelBtnFuncGroup(
                                    mNewDevice,
                                    config.btnIndex,
                                    config.group.groupId,
                                    config.funType,
                                    config.para,
                                    config.delayTime
                                )
                            } else continue
                        }
                        // Room buttons reuse the group command, passing the room's group id as the
                        // target.
                        4 -> {
                            if (config.room != null) {
                                MeshUtil.getInstance().sendPanelBtnFuncGroup(
                                    mNewDevice,
                                    config.btnIndex,
                                    config.room.roomGroupId,
                                    config.funType,
                                    config.para,
                                    config.delayTime
                                )
                            } else continue
                        }
                        // The device a button controls is looked up by MAC in the current mesh; if
                        // it is not found, that button is skipped.
                        1 -> {
                            val controlDev =
                                MeshUtil.getInstance().findDevice(config.controlDevMac)
                            if (controlDev != null) {
                                MeshUtil.getInstance().sendPanelBtnFuncDev(
                                    mNewDevice,
                                    config.btnIndex,
                                    MGDeviceBean(controlDev),
                                    config.funType,
                                    config.para,
                                    config.delayTime
                                )
                            } else continue
                        }
                        else -> continue
                    }
                    Thread.sleep(SEND_INTERVAL_TIME)
                }
            }
            // 更新控制本设备的其他面板按键
            mDevInfo.panelSwitchConfigBeans?.let {
                for (switchCfg in it) {
                    val controlDev = MeshUtil.getInstance()
                        .findDevice(switchCfg.panelMac)
                    if (controlDev != null) {
                        MeshUtil.getInstance().sendPanelBtnFuncDev(
                            MGDeviceBean(controlDev),
                            switchCfg.btnIndex,
                            mNewDevice,
                            switchCfg.funType,
                            switchCfg.para,
                            switchCfg.delayTime
                        )
                        Thread.sleep(SEND_INTERVAL_TIME)
                    }
                }
            }
            // Emitted only after every command has been sent. It triggers `onComplete` on the main
            // thread, which starts the scene chain.
            it.onComplete()
        }).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    mView.onWriteBaseComplete()
                    writeNextScene()
                }

                override fun onNext(t: String) {
                    mView.onProgressChange(t)
                }

                // Errors are ignored, so an exception thrown in the block never reaches
                // `onWriteBaseComplete` or the scene steps.
                override fun onError(e: Throwable) {
                }

                // The `Disposable` is not kept, so this chain is not registered through
                // `addDisposable`.
                override fun onSubscribe(d: Disposable) {
                }
            })
    }

    /**
     * Registers `scene` on the new device, then calls `writeNextScene` after 1 s. Each call
     * therefore moves the copy forward by one scene.
     */
    fun saveScene(scene: SceneBean) {

        MeshUtil.getInstance()
            .addDevScene(
                scene.sceneId,
                mNewDevice, 1, 0, 0
            )
        val disposable = Observable.just(0).delay(1000L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe {
                writeNextScene()
            }
        // Only this delayed step is registered with the base presenter; the other chains discard
        // their `Disposable`.
        addDisposable(disposable)
    }

    /**
     * Runs when no scenes remain: it removes the old device from the mesh and ends the process in
     * the view.
     */
    fun onLastSceneResult() {
        MeshUtil.getInstance().delDevice(mDevInfo.mgDeviceBean)
        mView.onComplete()
    }


    fun writeNextScene() {
        // Stop condition. With 3 scenes, indexes 0, 1 and 2 are copied; at `mSceneIndex` = 3, 3 <=
        // 3 finishes the process. An empty list finishes at once.
        if (mDevInfo.sceneList.size <= mSceneIndex) {
            onLastSceneResult()
            return
        }
        // Read and increment happen on the calling thread, before the background block starts, so
        // the block always sees the scene chosen here.
        mScene = mDevInfo.sceneList[mSceneIndex++]
        mView.onProgressChange(String.format("正在复制场景:‘%s’", mScene?.sceneName))
        Observable.create(ObservableOnSubscribe<String> {
            // Only the first device state in the scene is applied. An empty `sceneDeviceList`
            // throws here, which lands in the empty `onError`.
            val sceneDev = mScene!!.sceneDeviceList[0]
            when (mNewDevice.productAttr.deviceType) {
                DeviceType.light -> {
                    // A light that is on gets its on/off, level and colour-temperature commands
                    // 200 ms apart. A light that is off gets only the off command.
                    if (sceneDev.isOpen()) {// 开启
                        //  执行指令
                        MeshUtil.getInstance().onOffSet(mNewDevice, sceneDev.isOpen(), 2)
                        Thread.sleep(SEND_INTERVAL_TIME)
                        MeshUtil.getInstance().sendLevel(mNewDevice, sceneDev.lightness, 2)
                        Thread.sleep(SEND_INTERVAL_TIME)
                        MeshUtil.getInstance().sendTemperature(mNewDevice, sceneDev.colorTemperatureLevel, 2)
                    } else {
                        //  执行指令
                        MeshUtil.getInstance().onOffSet(mNewDevice, sceneDev.isOpen(), 2)
                    }
                }
                DeviceType.panel -> {
                    //  执行指令
                    MeshUtil.getInstance().onOffSet(mNewDevice, sceneDev.isOpen(), 2)
                }
                // Curtains reuse the scene's `lightness` value as their level.
                DeviceType.curtain -> {
                    MeshUtil.getInstance().sendLevel(mNewDevice, sceneDev.lightness, 2)
                }
                else -> {
                }
            }
            // A single emission hands control to `flatMap`; the source never completes.
            it.onNext("下一步")
        }).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(object :Function<String, Observable<String>>{
            // Triggers the scene on the mesh, then waits 2 s before emitting the scene name, so
            // the device has time to apply it.
            override fun apply(step: String): Observable<String> {
                mScene?.let {
                    MeshUtil.getInstance().sendScene(it.sceneId)
                }
                return Observable.just(mScene?.sceneName ?: "").delay(2, TimeUnit.SECONDS)
            }
        }).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                // Reports the finished scene to the view through `onSceneStatus`.
                override fun onComplete() {
                    if (mScene != null)
                        mView.onSceneStatus(mScene!!)
                }

                override fun onNext(t: String) {
                    // The delayed name is not used; its arrival simply runs the `onComplete`
                    // handler above.
                    onComplete()
                }

                override fun onError(e: Throwable) {
                }

                override fun onSubscribe(d: Disposable) {
                }
            })
    }


    /**
     * Only calls the base implementation and adds no cleanup of its own.
     */
    override fun detachView() {
        super.detachView()
    }
}
