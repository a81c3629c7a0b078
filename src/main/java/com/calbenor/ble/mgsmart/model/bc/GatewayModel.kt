/*
 * Talks to a gateway over plain HTTP at its ipAddress (port 9090 for scenes, TCP devices and
 * local-mode config, port 8096 for version and upgrade) and to the backend service for stored
 * gateway configuration. Each method builds a URL or parameter map, runs the request off the main
 * thread with RxJava, switches back to the Android main thread and turns the gateway's loosely
 * typed map reply into a ResultBean for the caller's callback. setConfigToGateway is the
 * exception: it returns the raw Observable, and syncGatewayConfig chains it after a backend fetch
 * so the gateway receives the config stored on the service. syncTcpIpList, gatewayControl and
 * sendTcpCommon share requestGatewayPost, which maps the gateway's success and msg strings to a
 * Boolean result. The hand-written observers register their Disposable with BaseRxApiManager under
 * the caller's tag; the others pass tag to MyObserver.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.base.BaseRxApiManager
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.HomeKitBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.gateway.APITCPStatus
import com.calbenor.ble.mgsmart.entity.app.device.gateway.GatewayConfigBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyObserver
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.brivirix.device.mg.serialport.utils.toHexString
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class GatewayModel : BaseModel() {

    /**
     * 从网关获取配置
     */
    fun getInfoFromGateway(gateWayConfig: GatewayConfigBean, tag: Any, callBack: BaseRequestBack<Any>) {
        // The same /scene/config URL is read here with a GET and written by setConfigToGateway
        // with a POST; the reply here is only written to the log as JSON.
        val url = String.format("http://%s:9090/scene/config", gateWayConfig.ipAddress)
        getMApi().gatewayGet(url)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onComplete() {
                        LogUtils.e("请求完成！！")
                    }

                    override fun onSubscribe(d: Disposable) {
                        BaseRxApiManager.getInstance().add(tag, d)
                    }

                    override fun onNext(t: Any) {
                        LogUtils.json(GsonUtils.toJson(t))
                    }

                    override fun onError(e: Throwable) {
                        LogUtils.e(e.toString())
                    }
                })

    }

    /**
     * 保存配置到网关
     */
    fun setConfigToGateway(gateWayConfig: GatewayConfigBean, json: String): Observable<Map<String, String>> {
        // The config JSON travels as a string value under "config", not as a nested object. No
        // scheduler is set here, so the caller chooses where it runs, as syncGatewayConfig does
        // with Schedulers.io().
        val url = String.format("http://%s:9090/scene/config", gateWayConfig.ipAddress)
        val params: MutableMap<String, Any?> = LinkedHashMap()
        params["config"] = json
        return getMApi().gatewayPost(url, params)
    }

    /**
     * 同步网关配置
     */
    fun syncGatewayConfig(meshId: String, gateWayConfig: GatewayConfigBean, tag: Any, callBack: MyRequestBack<Boolean>) {
        // Two requests run in sequence: the backend config for meshId is fetched first, and the
        // gateway POST starts only after that fetch emits a usable result.
        val params: MutableMap<String, Any?> = LinkedHashMap()
        params["meshId"] = meshId
        getMApi().getGatewayConfigFromService(params)
                .subscribeOn(Schedulers.io()).flatMap { result: ResultBean<Map<String, Any>> ->
                    val json = result.data?.get("config")?.toString()
                    // A non-200 code or a missing "config" entry becomes an error, so the gateway
                    // is never contacted and onError receives a RuntimeException carrying the
                    // backend msg. For example, code 200 with data {} still fails because json is
                    // null.
                    if (result.code != 200 || json == null) {
                        Observable.error<Map<String, String>>(RuntimeException(result.msg))
                    } else {
                        // The "config" value is sent as whatever text its toString() gives, so a
                        // map stored there is not re-encoded as JSON first.
                        setConfigToGateway(gateWayConfig, json).subscribeOn(Schedulers.io())
                    }
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Map<String, String>> {
                    override fun onComplete() {
                        callBack.requestComplete()
                    }

                    override fun onSubscribe(d: Disposable) {
                        callBack.requestBefore(d)
                        BaseRxApiManager.getInstance().add(tag, d)
                    }

                    // The code is 200 whenever the gateway answers. data is true only for the
                    // exact string "true", so a missing key or "True" gives false.
                    override fun onNext(t: Map<String, String>) {
                        val resultBean = ResultBean<Boolean>()
                        resultBean.code = 200
                        resultBean.data = (t["success"] == "true")
                        callBack.requestSuccess(resultBean)
                    }

                    // On failure requestComplete is called before requestError, so the callback
                    // sees requestComplete on both the success path (through onComplete) and the
                    // error path.
                    override fun onError(e: Throwable) {
                        callBack.requestComplete()
                        callBack.requestError(e)
                    }
                })
    }

    /**
     * 同步TCP设备列表到网关
     */
    fun syncTcpIpList(deviceList: List<ThirdDeviceBean>, gateWayConfig: GatewayConfigBean, tag: Any, callBack: BaseRequestBack<Boolean>) {
        // Each device becomes one entry whose "ip" is the device key and whose "name" is its id as
        // text. That name is what sendTcpCommon later uses to address the device. An empty list
        // sends {"tcpInfos": []}.
        val url = String.format("http://%s:9090/3rd/tcps/setIPName", gateWayConfig.ipAddress)
        //Post: { "tcpInfos" : [ { "ip" : "203.0.113.105", "name" : "uart1" }, { "ip" : "203.0.113.106", "name" : "uart2" } ] }
        val params: MutableMap<String, Any?> = LinkedHashMap()
        val infoList: MutableList<MutableMap<String, String>> = ArrayList()
        for (device in deviceList) {
            val infoMap: MutableMap<String, String> = LinkedHashMap()
            infoMap["ip"] = device.key
            infoMap["name"] = device.id.toString()
            infoList.add(infoMap)
        }
        params["tcpInfos"] = infoList
        requestGatewayPost(url, params, tag, callBack)
    }

    /**
     * 获取网关TCP连接状态
     */
    fun getTcpsConnectStatus(gateWayConfig: GatewayConfigBean, tag: Any, callBack: BaseRequestBack<APITCPStatus>) {
        // The GET reply has no set type, so onNext converts it to JSON with Gson and parses that
        // into APITCPStatus.
        val url = String.format("http://%s:9090/3rd/tcps/getIPName", gateWayConfig.ipAddress)
        getMApi().gatewayGet(url)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onComplete() {
                        LogUtils.e("请求完成！！")
                    }

                    override fun onSubscribe(d: Disposable) {
                        BaseRxApiManager.getInstance().add(tag, d)
                    }

                    override fun onNext(t: Any) {
                        val bean = GsonUtils.fromJson(GsonUtils.toJson(t), APITCPStatus::class.java)
                        val resultBean = ResultBean<APITCPStatus>()
                        // requestSuccess is called for both outcomes: isSuccess gives code 200,
                        // anything else gives 400 with the same bean attached, so callers must
                        // check the code.
                        resultBean.code = if (bean.isSuccess) 200 else 400
                        resultBean.data = (bean)
                        callBack.requestSuccess(resultBean)
                    }

                    override fun onError(e: Throwable) {
                        LogUtils.e(e.toString())
                        callBack.requestError(e)
                    }
                })
    }

    /**
     * 网关Post快捷方法
     */
    private fun requestGatewayPost(url: String, params: MutableMap<String, Any?>, tag: Any, callBack: BaseRequestBack<Boolean>) {
        // The common POST path maps the gateway's {"success", "msg"} reply to a Boolean result,
        // with I/O off the main thread and callbacks on it.
        getMApi().gatewayPost(url, params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Map<String, String>> {
                    override fun onComplete() {
                        callBack.requestComplete()
                    }

                    override fun onSubscribe(d: Disposable) {
                        callBack.requestBefore(d)
                        BaseRxApiManager.getInstance().add(tag, d)
                    }

                    override fun onNext(t: Map<String, String>) {
                        val resultBean = ResultBean<Boolean>()
                        resultBean.code = 200
                        // Only the exact string "true" counts as success; the code stays 200
                        // either way, so callers read data rather than code.
                        resultBean.data = t["success"] == "true"
                        // If the gateway sends no msg, the default success text is used even when
                        // success is false.
                        resultBean.msg = t["msg"] ?: "请求成功"
                        callBack.requestSuccess(resultBean)
                    }

                    override fun onError(e: Throwable) {
                        callBack.requestComplete()
                        callBack.requestError(e)
                    }
                })
    }

    /**
     * 网关控制 启停高级场景
     */
    fun gatewayControl(ipAddress: String, advancedSceneId: Int, start: Boolean, tag: Any, callBack: BaseRequestBack<Boolean>) {
        // For example, advancedSceneId 7 with start = false posts {"id": 7, "control": "stop"}.
        val path = String.format("http://%s:9090/scene/control", ipAddress)
        val params: MutableMap<String, Any?> = LinkedHashMap()
        params["id"] = advancedSceneId
        params["control"] = if (start) "start" else "stop"
        requestGatewayPost(path, params, tag, callBack)
    }

    /**
     * Fetches the gateway base config for meshId from the backend. On code 200 it replaces the raw
     * "device" and "gatewayConfig" entries in the data map with typed MGDeviceBean and
     * GatewayConfigBean objects, so callers can cast those entries directly.
     */
    fun getBaseConfig(meshId: String, tag: Any, callBack: BaseRequestBack<MutableMap<String, Any>>) {
        val params: MutableMap<String, Any?> = LinkedHashMap()
        params["meshId"] = meshId
        getMApi().getGatewayBaseConfigFromService(params)
                .subscribeOn(Schedulers.io())
                .flatMap { result: ResultBean<Map<String, Any>> ->
                    if (result.code == 200) {
                        val device = result.data?.get("device")
                        if (device != null) {
                            val deviceBean = GsonUtils.fromJson(GsonUtils.toJson(device), MGDeviceBean::class.java)
                            // The typed bean is stored only if the data map is mutable; otherwise
                            // the safe cast yields null and the raw Gson value stays in place.
                            if (deviceBean != null) {
                                (result.data as? MutableMap<String, Any>)?.set("device", deviceBean)
                            }
                        }
                        val gatewayConfig = result.data?.get("gatewayConfig")
                        if (gatewayConfig != null) {
                            val configBean = GsonUtils.fromJson(GsonUtils.toJson(gatewayConfig), GatewayConfigBean::class.java)
                            if (configBean != null) {
                                (result.data as? MutableMap<String, Any>)?.set("gatewayConfig", configBean)
                            }
                        }
                    }
                    // Results with a non-200 code are emitted unchanged, and MyObserver delivers
                    // them to the callback along with the successful ones.
                    Observable.just(result)
                }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MyObserver(tag, callBack))
    }

    fun saveBaseConfig(device: MGDeviceBean, configBean: GatewayConfigBean, tag: Any, callBack: BaseRequestBack<MutableMap<String, Any>>) {
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["deviceId"] = device.id
        // An id of -1L leaves "id" out of the parameters entirely; any other id is sent.
        if (configBean.id != -1L) {
            params["id"] = configBean.id
        }
        params["mode"] = configBean.mode
        params["ipAddress"] = configBean.ipAddress
        params["routerAddress"] = configBean.routerAddress
        params["subnetMask"] = configBean.subnetMask
        params["port"] = configBean.port
        // A null routerName or routerPwd is sent as an empty string rather than omitted.
        params["routerName"] = configBean.routerName ?: ""
        params["routerPwd"] = configBean.routerPwd ?: ""
        getMApi().saveGatewayBaseConfigToService(params)
                .subscribeOn(Schedulers.io())
                .flatMap { result: ResultBean<Map<String, Any>> ->
                    if (result.code == 200) {
                        // Only "gatewayConfig" is turned into a typed bean here; getBaseConfig
                        // also converts "device".
                        val gatewayConfig = result.data?.get("gatewayConfig")
                        if (gatewayConfig != null) {
                            val configBean = GsonUtils.fromJson(GsonUtils.toJson(gatewayConfig), GatewayConfigBean::class.java)
                            if (configBean != null) {
                                (result.data as? MutableMap<String, Any>)?.set("gatewayConfig", configBean)
                            }
                        }
                    }
                    Observable.just(result)
                }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MyObserver(tag, callBack))

    }

    fun getGatewayVersion(configBean: GatewayConfigBean, tag: Any, callBack: BaseRequestBack<MutableMap<String, Any>>) {
        // Version and upgrade calls use port 8096, not the 9090 that the scene and TCP calls use.
        val path = String.format("http://%s:8096/api/info/v1/currentVersion", configBean.ipAddress)
        getMApi().getGatewayVersion(path).subscribeOn(Schedulers.io())
                .flatMap { result: Map<String, Any> ->
                    val bean = ResultBean<Map<String, Any>>()
                    // result must be the Boolean true, not the string "true". With a body, that
                    // body is re-parsed into a String-to-Any map under code 200. With result true
                    // and no body, code and data stay as a new ResultBean has them.
                    if (result["result"] == true) {
                        val body = result["body"]
                        if (body != null) {
                            val bodyMap: Map<String, Any> = GsonUtils.fromJson(GsonUtils.toJson(body), GsonUtils.getMapType(String::class.java, Any::class.java))
                            bean.code = 200
                            bean.data = bodyMap
                        }
                    } else {
                        bean.code = 400
                        // The gateway's "error" text is used when present; otherwise a fixed
                        // failure message is used.
                        bean.msg = result["error"]?.toString() ?: "版本获取失败"
                    }
                    Observable.just(bean)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MyObserver(tag, callBack))
    }

    fun checkUpgrade(configBean: GatewayConfigBean, tag: Any, callBack: BaseRequestBack<String>) {
        val path = String.format("http://%s:8096/api/upgrade/v1/status", configBean.ipAddress)
        // Reuses the getGatewayVersion API call with the upgrade status path. The body is passed
        // on as text through toString(), or as an empty string when absent.
        getMApi().getGatewayVersion(path).subscribeOn(Schedulers.io())
                .flatMap { result: Map<String, Any> ->
                    val bean = ResultBean<String>()
                    if (result["result"] == true) {
                        bean.code = 200
                        bean.data = result["body"]?.toString() ?: ""
                    } else {
                        bean.code = 400
                        bean.msg = result["error"]?.toString() ?: "检查错误！"
                    }
                    Observable.just(bean)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MyObserver(tag, callBack))
    }

    fun doUpgrade(configBean: GatewayConfigBean, tag: Any, callBack: BaseRequestBack<String>) {
        val path = String.format("http://%s:8096/api/upgrade/v1", configBean.ipAddress)
        // The reply mapping is the same as in checkUpgrade, but the request goes through
        // gatewayPut to the upgrade path.
        getMApi().gatewayPut(path).subscribeOn(Schedulers.io())
                .flatMap { result: Map<String, Any> ->
                    val bean = ResultBean<String>()
                    if (result["result"] == true) {
                        bean.code = 200
                        bean.data = result["body"]?.toString() ?: ""
                    } else {
                        bean.code = 400
                        bean.msg = result["error"]?.toString() ?: "检查错误！"
                    }
                    Observable.just(bean)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MyObserver(tag, callBack))
    }

    /**
     * 发送通用TCP数据
     */
    fun sendTcpCommon(configBean: GatewayConfigBean, deviceBean: ThirdDeviceBean, data: ByteArray, tag: Any, callBack: BaseRequestBack<Boolean>) {
        val url = String.format("http://%s:9090/3rd/tcps/send", configBean.ipAddress)
        val params: MutableMap<String, Any?> = LinkedHashMap()
        // The device is addressed by its id as text, the same value syncTcpIpList registers as
        // "name".
        params["name"] = deviceBean.id.toString()
        // The raw bytes are sent as a hex string produced by toHexString(false).
        params["data"] = data.toHexString(false)
        requestGatewayPost(url, params, tag, callBack)
    }

    /**
     * 获取HomeKit数据
     */
    fun getHomeKitData(gatewayIpAddress: String, tag: Any, callBack: MyRequestBack<List<HomeKitBean>>) {
        val path = String.format("http://%s:9090/localMode/config", gatewayIpAddress)
        getMApi().gatewayGet(path)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onComplete() {
                        LogUtils.e("请求完成！！")
                    }

                    override fun onSubscribe(d: Disposable) {
                        BaseRxApiManager.getInstance().add(tag, d)
                    }

                    override fun onNext(t: Any) {
                        val homeKitString = try {
                            // The reply is re-serialized and its "config" value extracted.
                            // JSONObject.get throws JSONException when the key is absent, and that
                            // error is reported through requestError and ends onNext early.
                            JSONObject(GsonUtils.toJson(t)).get("config").toString()
                        } catch (e: JSONException) {
                            callBack.requestError(e)
                            return
                        }
                        // The "config" value's JSON text is parsed as a list of HomeKitBean.
                        val beanList = GsonUtils.fromJson<List<HomeKitBean>>(homeKitString, GsonUtils.getListType(HomeKitBean::class.java))
                        val resultBean = ResultBean<List<HomeKitBean>>()
                        resultBean.code = 200
                        resultBean.data = (beanList)
                        callBack.requestSuccess(resultBean)
                    }

                    override fun onError(e: Throwable) {
                        LogUtils.e(e.toString())
                        callBack.requestError(e)
                    }
                })
    }

    /**
     * 保存HomeKit数据
     */
    fun putHomeKitData(gatewayIpAddress: String, json: String, tag: Any, callBack: BaseRequestBack<Boolean>) {
        val path = String.format("http://%s:9090/localMode/config", gatewayIpAddress)
        val params: MutableMap<String, Any?> = LinkedHashMap()
        params["config"] = json
        // The body has the same shape as setConfigToGateway ("config" holding a JSON string) but
        // goes to the localMode/config path.
        getMApi().gatewayPost(path, params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onComplete() {
                        LogUtils.e("请求完成！！")
                        callBack.requestComplete()
                    }

                    override fun onSubscribe(d: Disposable) {
                        BaseRxApiManager.getInstance().add(tag, d)
                        callBack.requestBefore(d)
                    }

                    // Any reply at all counts as success: an empty ResultBean is passed on, and
                    // the gateway's content is not inspected.
                    override fun onNext(t: Any) {
                        val resultBean = ResultBean<Boolean>()
                        callBack.requestSuccess(resultBean)
                    }

                    override fun onError(e: Throwable) {
                        LogUtils.e(e.toString())
                        // On failure only requestError is called here.
                        callBack.requestError(e)
                    }
                })
    }
}
