/*
 * Presenter for a sensor's settings screen: it loads the sensor's stored configuration from the
 * server through SafetyModel and pushes edited settings back. It also sends direct mesh commands
 * to the sensor and its targets. Server results arrive as untyped maps, which it converts into
 * typed beans with a Gson serialize-then-parse round trip before passing them to the view through
 * mView. Saves write to the server first and send the mesh command only when the server answers
 * 200. For the scene path, getSceneTarget stores the scene bean in mSensorSceneSetBean, and
 * getAdvancedList and onAdvanceListResult later fill its advance-scene fields from a cached list.
 * They then send the same bean to the view again.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.annotation.SuppressLint
import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceSceneBean
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.sensor.SensorInfoBean
import com.calbenor.ble.mgsmart.entity.app.device.sensor.SensorSceneSetBean
import com.calbenor.ble.mgsmart.entity.app.device.sensor.SensorTargetSetBean
import com.calbenor.ble.mgsmart.model.bc.AdvanceSceneModel
import com.calbenor.ble.mgsmart.model.bc.GatewayModel
import com.calbenor.ble.mgsmart.model.bc.SafetyModel
import com.calbenor.ble.mgsmart.model.local.MeshLocalStoage
import com.calbenor.ble.mgsmart.model.network.MyObserver
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISensorInfo
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil
import com.ralrirex.connectedmesh.lib.MeshService

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class SensorInfoPresenter : BasePresenter<ISensorInfo>() {
    private val safetyMode = SafetyModel()
    /**
     * Set only by getSceneTarget. onAdvanceListResult mutates and re-sends this same object, so
     * while it is null an advance-list result updates nothing.
     */
    private var mSensorSceneSetBean:SensorSceneSetBean?=null
    protected val gatewayModel = GatewayModel()
    /**
     * Cache of advance scenes. getAdvancedList fetches only while it is empty, so a filled list is
     * reused for the presenter's lifetime.
     */
    private val mAdvanceList = mutableListOf<AdvanceSceneBean>()
    /**
     * Created on first use, which happens only inside getAdvancedList.
     */
    private val advanceSceneModel by lazy {
        AdvanceSceneModel()
    }
    /**
     * 测试唤醒传感器
     */
    fun wakeSensor(dev: MGDeviceBean) {
        // Sends the request to the device's vAddr with 0 as the second argument. Any reply is not
        // handled in this presenter.
        MeshService.getInstance().clientControlTargetGet(dev.vAddr, 0)
    }

    /**
     *发色温
     */
    fun sendCtl(control: IControl, ctlLevel: Int, end: Boolean) {
        // When end is true the call passes 0x02, otherwise 0x00. sendLevel uses the same mapping.
        MeshUtil.getInstance().sendTemperature(control, ctlLevel, if (end) 0x02 else 0x00)
    }
    /**
     *发送亮度
     */
    fun sendLevel(control: IControl, level: Int, end: Boolean) {
        MeshUtil.getInstance().sendLevel(control, level, if (end) 0x02 else 0x00)
    }
    /**
     *发RGB
     */
    fun sendColor(control: IControl, color: Int, level: Int) {
        // Always passes 0x02. Level is passed before color here, the reverse of this method's
        // parameter order.
        MeshUtil.getInstance().sendColor(control, level, color, 0x02)
    }

    /**
     * 保存传感器配置
     * @param sensorDev MGDeviceBean
     * @param targetInfo SensorTargetSetBean
     */
    @SuppressLint("CheckResult")
    fun saveSensorSet(sensorDev: MGDeviceBean, sensorInfo:SensorInfoBean, targetInfo: SensorTargetSetBean) {
        // The server save runs first. The mesh write inside flatMap happens only when the response
        // code is 200.
        safetyMode.saveSensorTargetConfig(targetInfo,sensorDev)
            .flatMap {
                if (it.code == 200) {
                    MeshUtil.getInstance().sensorMotionSet(sensorDev, sensorInfo, targetInfo)
                    // The delay starts after the mesh command is sent, so the view hears of
                    // success at least 500 ms after the write.
                    Observable.just(it).delay(500, TimeUnit.MILLISECONDS)
                } else {
                   // A non-200 result passes straight through with no delay and no mesh write.
                   Observable.just(it)
                }
            }.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver(mView.mContext(),object :MyRequestBack<Any>(){
                override fun requestBefore(d: Disposable) {
                    super.requestBefore(d)
                    mView.showProgress("正在进行配置感应器信息...")
                }

                override fun requestError(throwable: Throwable) {
                    super.requestError(throwable)
                }

                override fun requestComplete() {
                    super.requestComplete()
                    mView.hideProgress()
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    mView.onSaveSuccess()
                }
            }))
    }

    /**
     * 保存感应器场景配置
     * @param sensorDev MGDeviceBean
     * @param targetInfo SensorSceneSetBean
     */
    @SuppressLint("CheckResult")
    fun saveSensorSceneSet(sensorDev: MGDeviceBean,
                           sensorInfo: SensorInfoBean, targetInfo: SensorSceneSetBean
    ) {
        // Runs two flatMap stages in order. Stage one on a 200 sends the scene to the mesh and
        // waits 500 ms. Stage two on a 200 then turns the sensor on with onOffSet(sensorDev, true,
        // 0x02).
        safetyMode.saveSensorSceneConfig(targetInfo,sensorDev)
            .subscribeOn(Schedulers.newThread())
            .flatMap { serviceData: ResultBean<Any> ->
                if (serviceData.code == 200) {
                    sendScene2Mesh(sensorDev, sensorInfo, targetInfo)
                    Observable.just(serviceData).delay(500, TimeUnit.MILLISECONDS)
                } else {
                    Observable.just(serviceData)
                }
            }.flatMap { serviceData: ResultBean<Any> ->
                if (serviceData.code == 200) {
                    // The result of onOffSet is ignored. The original server result is what flows
                    // on to the observer.
                    MeshUtil.getInstance()
                        .onOffSet(sensorDev, true, 0x02)
                }
                Observable.just(serviceData)
            }
            .observeOn(AndroidSchedulers.mainThread()).subscribe(MyObserver(mView.mContext(),object :MyRequestBack<Any>(){
                override fun requestBefore(d: Disposable) {
                    super.requestBefore(d)
                    mView.showProgress("正在进行配置感应器信息...")
                }

                override fun requestError(throwable: Throwable) {
                    super.requestError(throwable)
                }

                override fun requestComplete() {
                    super.requestComplete()
                    mView.hideProgress()
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    mView.onSaveSuccess()
                }
            }))
    }

    /**
     * Public, so the scene can also be sent to the mesh without a server save.
     */
    fun sendScene2Mesh(sensorDev: MGDeviceBean,
                               sensorInfo: SensorInfoBean, targetInfo: SensorSceneSetBean) {
        MeshUtil.getInstance().sensorMotionSceneSet(sensorDev, sensorInfo, targetInfo)
    }

    /**
     * 获取感应器配置数据
     */
    fun getSensorConfig(sensorDev: MGDeviceBean) {
        // The progress shown here is hidden in requestComplete. A scene lookup started from
        // requestSuccess runs without its own progress indicator.
        safetyMode.getSensorConfig(sensorDev,mView.mContext(),object :MyRequestBack<Map<String,Any>>(){
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
                mView.showProgress("正在加载感应器配置...")
            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                if(result.data!=null){
                    result.data?.let {  data->
                        val bean = GsonUtils.fromJson(GsonUtils.toJson(data["sensorsConfig"]), SensorInfoBean::class.java)
                        mView.onSensorConfig(bean)
                        // A controlType of 2 loads the scene config in a second request. Any other
                        // value reads sensorsObjectConfig from this same response, and only if
                        // that key is present.
                        if (bean.controlType==2){
                            getSceneTarget(bean)
                        }else{
                            if (data.containsKey("sensorsObjectConfig")) {
                                val sensorsObjectConfig=GsonUtils.toJson(data["sensorsObjectConfig"])
                                parseControlTarget(sensorsObjectConfig)
                            }
                        }
                    }
                }else{
                    mView.onSensorConfig(null)
                }
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hideProgress()
            }
        })

    }
    private fun getSceneTarget(config: SensorInfoBean){
        safetyMode.getSensorSceneConfig(config,mView.mContext(),object :MyRequestBack<Map<String,Any>>(){
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                // A non-200 result shows result.msg. A 200 without sensorsScene changes nothing.
                if(result.code==200){
                    result.data?.let {  data->
                        if (data.containsKey("sensorsScene")) {
                            data["sensorsScene"]?.let { scene ->
                                val bean = GsonUtils.fromJson(GsonUtils.toJson(scene), SensorSceneSetBean::class.java)
                                // Stored before the view is told, so that onAdvanceListResult can
                                // later complete this same object.
                                mSensorSceneSetBean = bean
                                mView.onTargetConfig(bean)
                                // Example: step1SceneId 10005 with stepScene1 null triggers the
                                // advance-list lookup. So does the same condition on step 2. Ids
                                // below 10000 never do.
                                if ((bean.step1SceneId>=10000&&bean.stepScene1==null)
                                    ||(bean.step2SceneId>=10000&&bean.stepScene2==null)) {
                                    getAdvancedList()
                                }
                            }
                        }
                    }
                }else{
                    mView.showErr(result.msg)
                }
            }
        })
    }


    /**
     * Swaps the controlTarget parsed from JSON for the locally stored object with the same id.
     * When the lookup returns null, the parsed object is kept.
     */
    private fun parseControlTarget(string: String){
        val bean =
            GsonUtils.fromJson(string, SensorTargetSetBean::class.java)
        if (bean.controlTarget is RoomBean){
            MeshLocalStoage.getInstance()
                .getRoomBean((bean.controlTarget as RoomBean).id)?.apply {
                    // Only the room branch copies targetDeviceType onto the resolved object.
                    controlDeviceType=bean.targetDeviceType
                    bean.controlTarget= this
                }
        }else if (bean.controlTarget is GroupBean){
            MeshLocalStoage.getInstance()
                .getGroupBean((bean.controlTarget as GroupBean).id)?.apply {
                    bean.controlTarget= this
                }
        }else if (bean.controlTarget is MGDeviceBean) {
            // Applies only to devices with more than one loop and a unitIndex other than -1.
            // Example: three loops and unitIndex 1 make the loop whose loopIndex is 1 the target,
            // linked back to the device and given its id. If no loop matches, the device stays the
            // target.
            if ((bean.controlTarget as MGDeviceBean).loopList.size > 1 && bean.unitIndex != -1) {
                val loopBean = (bean.controlTarget as MGDeviceBean).loopList.firstOrNull {
                   it.loopIndex == bean.unitIndex
                }
                loopBean?.apply {
                    device = bean.controlTarget as MGDeviceBean
                    id=device!!.id
                    bean.controlTarget = loopBean
                }
            }

        }
        // Reached on every branch, so the view always receives the bean, resolved or not.
        mView.onTargetConfig(bean)
    }

    /**
     * 获取配置数据
     */
    fun getSensorTargetConfig(targetControl: IControl){
        safetyMode.getSensorTargetConfig(targetControl,mView.mContext(),object :MyRequestBack<Map<String,Any>>(){
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
                mView.showProgress("正在加载感应器配置...")
            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                if(result.data!=null){
                    result.data?.let {  data->
                        if (data.containsKey("sensorsObjectConfig") && data["sensorsObjectConfig"] != null) {
                            val bean =
                                GsonUtils.fromJson(GsonUtils.toJson(data["sensorsObjectConfig"]), SensorTargetSetBean::class.java)
                            // The caller's control replaces whatever target the JSON described.
                            bean.controlTarget = targetControl
                            mView.onTargetConfig(bean)
                        }else{
                            mView.onSensorConfig(null)
                        }
                    }
                }else{
                    mView.onSensorConfig(null)
                }
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hideProgress()
            }
        })

    }

    fun getSensorTargetLocalConfig(sensorInfo: SensorInfoBean){

    }

    /**
     * 本地控制器 得到传感器配置
     */
    fun getSensorLocalConfig(sensorDev: MGDeviceBean) {
        // Issues two mesh requests, settings then data, both with the device's loopIndex and 0x01.
        // Replies are not handled in this presenter.
        MeshService.getInstance().sensorSettingGet(sensorDev.vAddr,
            sensorDev.loopIndex, 0x01
        )
        MeshService.getInstance().sensorDataGet(sensorDev.vAddr,
            sensorDev.loopIndex, 0x01
        )
    }

    fun getAdvancedList(){
        // With a filled cache no request is made and the stored scene bean is completed at once.
        if (mAdvanceList.isEmpty()) {
            advanceSceneModel.getAdvanceSceneList(MeshUtil.getInstance().meshId, mView.mContext(),
                object : MyRequestBack<Any>() {
                    // Hides progress on completion even though this method shows none itself.
                    override fun requestComplete() {
                        super.requestComplete()
                        mView
                            .hideProgress()
                    }

                    override fun requestSuccess(result: ResultBean<Any>) {
                        if (result.code == 200) {
                            val data = result.data as Map<String, Any?>?
                            if (data != null) {
                                // A response without asList leaves the cache untouched and skips
                                // onAdvanceListResult. A null asList clears the cache, so the next
                                // call fetches again.
                                if (data.containsKey("asList")) {
                                    val list = mutableListOf<AdvanceSceneBean>()
                                    list.addAll(
                                        data["asList"] as List<AdvanceSceneBean>? ?: mutableListOf()
                                    )
                                    // Replaces the cache rather than appending, so repeated
                                    // fetches do not duplicate entries.
                                    mAdvanceList.clear()
                                    mAdvanceList.addAll(list)
                                    onAdvanceListResult()
                                }
                            }
                        }
                    }
                })
        }else{
            onAdvanceListResult()
        }
    }

    private fun onAdvanceListResult(){
        mSensorSceneSetBean?.apply {
            // Takes the first advance scene whose gatewayId equals the step id. With no match,
            // stepAdvance1 keeps its previous value.
            if (step1SceneId>=10000&&this.stepScene1==null){
                val list = mAdvanceList.filter {
                    it.gatewayId==step1SceneId
                }
                if (list.isNotEmpty()) {
                    stepAdvance1 = list[0]
                }
            }
            if (step2SceneId>=10000&&this.stepScene2==null){
                val list = mAdvanceList.filter {
                    it.gatewayId==step2SceneId
                }
                if (list.isNotEmpty()) {
                    stepAdvance2 = list[0]
                }
            }
            // The view receives the same bean again even when neither step matched.
            mView.onTargetConfig(this)
        }
    }

    fun stopAdvanceScene(data: AdvanceSceneBean){
        // Delegates to GatewayUtil. This presenter keeps no state about the stop.
        GatewayUtil.INSTANCE.stopAdvanceScene(data)
    }


}
