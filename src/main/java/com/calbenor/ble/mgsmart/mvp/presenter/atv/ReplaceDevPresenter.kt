/*
 * Replaces one mesh device with another in a fixed sequence. First it loads the old device's
 * details from the server into a DevAllInfoBean and passes them to the view. It then asks the
 * server to record the replacement. Finally, on a background thread, it copies the old device's
 * groups, name, panel settings, reverse-control bindings and scenes onto the new device through
 * MeshUtil, and then deletes the old device from the mesh. deviceModel handles all server calls,
 * and every Rx subscription is handed to addDisposable.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.device.DevAllInfoBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelDataBean
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelSwitchConfigBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IReplaceDev
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ReplaceDevPresenter : BasePresenter<IReplaceDev>() {
    private var deviceModel = DeviceModel()
    /**
     * Holds the pending delayed reconnect, so that calling reConnectMesh again cancels the earlier
     * timer before it starts a new one.
     */
    private var addDeviceDisposable: Disposable? = null
    /**
     * The pause in milliseconds that writeInfoToMesh sleeps after most mesh commands, so the
     * commands go out one at a time with a gap between them.
     */
    private val SEND_INTERVAL_TIME :Long =200

    /**
     * Asks the server for the old device's details. Each key present in the response fills one
     * field of a new DevAllInfoBean. An absent key leaves that field at its default.
     */
    fun getOldDevInfo(){
        var device = mView.getOldDevice()

        deviceModel.getDeviceDetail(device,mView.mContext(),object : BaseRequestBack<Map<String,Any>>(){

            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在获取设备详细信息..")
            }

            override fun requestSuccess(result: ResultBean<Map<String,Any>>) {
               if(result.code==200){
                   var devInfo = DevAllInfoBean()
                   // If the response has a 200 code but no data, the method returns without
                   // calling onOldDevInfoReceiver or showErr.
                   var data = result.data?:return
                   try {
                       if(data.containsKey("device")) {
                           // The value comes back as an untyped map object. It is written back to
                           // JSON and parsed again so that it binds to the typed bean.
                           devInfo.mgDeviceBean = GsonUtils.fromJson(GsonUtils.toJson(data["device"]), MGDeviceBean::class.java)
                       }
                       if(data.containsKey("sceneList")) {
                           devInfo.sceneList = GsonUtils.fromJson(GsonUtils.toJson(data["sceneList"]),
                                   GsonUtils.getListType(SceneBean::class.java)) as MutableList<SceneBean>
                       }
                       if(data.containsKey("devicePanel")){
                           devInfo.panelDataBean =GsonUtils.fromJson(GsonUtils.toJson(data["devicePanel"]),PanelDataBean::class.java)
                       }
                       if (data.containsKey("panelConfigList")){
                           devInfo.panelSwitchConfigBeans = GsonUtils.fromJson(GsonUtils.toJson(data["panelConfigList"]), GsonUtils.getListType(PanelSwitchConfigBean::class.java))
                       }
                       mView.onOldDevInfoReceiver(devInfo)
                   }catch (e:Exception){
                       e.printStackTrace()
                       mView.showErr("数据解析错误："+e.message)
                   }
               }else{
                   mView.showErr(result.msg)
               }
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr("设备信息获取失败")
            }
            override fun requestComplete() {
                mView.hideProgress()
            }
        })
    }

    fun replaceBefore(){

    }

    fun reConnectMesh(){
        mView.showProgress("重连mesh网络...")
        // Cancels any reconnect that is still waiting. Repeated calls within three seconds
        // therefore trigger only one reconnect.
        addDeviceDisposable?.dispose()
        // Waits three seconds, then hides the progress and starts the mesh reconnect on the main
        // thread.
        addDeviceDisposable = Observable.just(0).delay(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Int>{
                override fun accept(integer: Int) {
                    mView.hideProgress()
                     MeshUtil.getInstance().reConnectMesh()
                }
        })

        addDisposable(addDeviceDisposable!!)
    }

    /**
     * Sends the old/new pairing to the server. With no new device it returns without any message.
     * With no old info it shows an error and sends nothing.
     */
    fun replaceInNet(){
        if(mView.getNewDevice()==null){
            return
        }
        if(mView.getOldDevInfo()==null){
            mView.showErr("获取旧设备信息失败，请重新选择")
            return
        }
        deviceModel.replaceDevice(mView.getOldDevice(),mView.getNewDevice(),mView.mContext(),object : BaseRequestBack<Any>(){
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在替换中...")
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if(result.code==200) {
                    mView.onServerReplaceSuccess()
                }else{
                    mView.showErr(result.msg)
                }
            }

            override fun requestError(throwable: Throwable) {
                // Falls back to a fixed text when the throwable has no message, and hides the
                // progress here as well as in requestComplete.
                mView.showErr(throwable.message?:"替换失败")
                mView.hideProgress()
            }
            override fun requestComplete() {
                mView.hideProgress()
            }
        })
    }

    /**
     * Pushes the old device's configuration onto the new device in a fixed order: groups, name,
     * panel settings, reverse controls, scenes, then removal of the old device. It emits one value
     * when done, which triggers onReplaceSuccess and then hideProgress. It returns without showing
     * progress when no new device is selected.
     */
    fun writeInfoToMesh(info:DevAllInfoBean){
        var newDevice = mView.getNewDevice()

        if(newDevice==null){
            return
        }

        mView.showProgress("正在同步新设备...")

       Observable.create(object : ObservableOnSubscribe<Any> {
           override fun subscribe(emitter: ObservableEmitter<Any>) {
               var device = info.mgDeviceBean
               // Each loop's groups go to the new device's unit at the same index. Only loops whose
               // index also exists in the new device's unitInfoList are applied. If the new device
               // has fewer units, the extra loops are skipped.
               device.loopList.forEachIndexed { index, loopBean ->
                   if(newDevice.deviceBean!=null && newDevice.deviceBean!!.unitInfoList.size>index) {
                       MeshUtil.getInstance().setGroup(LoopBean(newDevice.deviceBean!!, index), loopBean.groupIdsInService)
                       Thread.sleep(SEND_INTERVAL_TIME)
                   }
               }
               // This extra pause separates the last group command from the rename. It is taken
               // even when no group command was sent.
               Thread.sleep(SEND_INTERVAL_TIME)
               if(newDevice.deviceBean!=null) {
                   // The rename is skipped when the new device has no deviceBean, but the pause
                   // after it is still taken.
                   MeshUtil.getInstance().setDeviceName(newDevice, device.deviceName)
               }
               Thread.sleep(SEND_INTERVAL_TIME)
               // 面板设备
               if (device.productAttr.deviceType== DeviceType.panel){
                   var panelData = info.panelDataBean
                   MeshUtil.getInstance().sendPanelTimer(newDevice, panelData.wakeUpTimer)
                   MeshUtil.getInstance().sendPanelLevel(newDevice, panelData.sleepLevel, panelData.wakeUpLevel)
                   // This label lets a missing group, scene or room stop the whole button loop.
                   // All later buttons are then left unconfigured, unlike type 1, which only skips
                   // its own button.
                   loop@ for (btnConfig in panelData.panelConfigList) {
                       when(btnConfig.btnType){
                           1->{
                               var controlDevice = MeshUtil.getInstance().findDevice(btnConfig.controlDevMac)
                               if(controlDevice!=null) {
                                    MeshUtil.getInstance().sendPanelBtnFuncDev(newDevice, btnConfig.btnIndex, MGDeviceBean(controlDevice), btnConfig.funType, btnConfig.para, btnConfig.delayTime)
                                   Thread.sleep(SEND_INTERVAL_TIME)
                               }
                           }
                           2->{
                               var group = btnConfig.group
                               if(group!=null) {
                                   MeshUtil.getInstance().sendPanelBtnFuncGroup(newDevice, btnConfig.btnIndex, group.groupId, btnConfig.funType, btnConfig.para, btnConfig.delayTime)
                                   Thread.sleep(SEND_INTERVAL_TIME)
                               } else {
                                   break@loop
                               }
                           }
                           3->{
                               var scene = btnConfig.scene
                               if(scene!=null) {
                                   MeshUtil.getInstance().sendPanelBtnFunScene(newDevice, btnConfig.btnIndex, scene.sceneId)
                                   Thread.sleep(SEND_INTERVAL_TIME)
                               } else {
                                   break@loop
                               }
                           }
                           4->{
                               var room = btnConfig.room
                               if(room!=null) {
                                   MeshUtil.getInstance().sendPanelBtnFuncGroup(newDevice, btnConfig.btnIndex, room.roomGroupId, btnConfig.funType, btnConfig.para, btnConfig.delayTime)
                                   Thread.sleep(SEND_INTERVAL_TIME)
                               } else {
                                   break@loop
                               }
                           }
                       }
                   }
               }
               // 反向控制模块
               var controlList = info.panelSwitchConfigBeans
               // Each panel whose button controlled the old device is found by MAC and pointed at
               // the new device instead. Panels not in the mesh are skipped, and a null list skips
               // the step.
               controlList?.forEach {
                   var controlDevice= MeshUtil.getInstance().findDevice(it.panelMac)
                   if (controlDevice!=null){
                       MeshUtil.getInstance().sendPanelBtnFuncDev(MGDeviceBean(controlDevice),it.btnIndex,newDevice,it.funType,it.para,it.delayTime)
                       Thread.sleep(SEND_INTERVAL_TIME)
                   }
               }

               // 将场景添加到新设备中
               info.sceneList?.forEach {
                   if(it.sceneDeviceList.isEmpty()){
                       return@forEach
                   }
                   var devBean =it.sceneDeviceList[0]
                   MeshUtil.getInstance().sendLevel(newDevice,devBean.lightness,2)
                   Thread.sleep(SEND_INTERVAL_TIME)
                   MeshUtil.getInstance().sendTemperature(newDevice,devBean.colorTemperatureLevel,2)
                   Thread.sleep(SEND_INTERVAL_TIME)
                   MeshUtil.getInstance().onOffSet(newDevice,devBean.isOpen(),2)
                   // The waits after the state commands and after addDevScene are much longer than
                   // SEND_INTERVAL_TIME. A scene therefore costs about 5.4 s, for example 16.2 s
                   // for three scenes.
                   Thread.sleep(3000)
                   MeshUtil.getInstance().addDevScene(it.sceneId,newDevice,1,0,0)
                   Thread.sleep(2000)
               }

               // 从MESH中移除设备
               MeshUtil.getInstance().delDevice(device)
               // A single Long is emitted; the Observer's onNext casts it to Long.
               emitter.onNext(1L)
               emitter.onComplete()
           }

       }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(object :Observer<Any>{
                   override fun onNext(t: Any) {
                       // This forwards to the Long overload below, which reports success to the
                       // view.
                       onNext(t as Long)
                   }

                   override fun onComplete() {
                       mView.hideProgress()
                   }

                   override fun onSubscribe(d: Disposable) {
                       // The subscription is registered through addDisposable as soon as it
                       // starts.
                       addDisposable(d)
                   }

                   fun onNext(t: Long) {
                       mView.onReplaceSuccess()
                   }

                   override fun onError(e: Throwable) {
                       // The error text joins a fixed prefix with e.message. The progress dialog
                       // is hidden here because onComplete is not called after an error.
                       mView.showErr("替换失败："+e.message)
                       mView.hideProgress()
                   }
               })
    }
}
