/*
 * Reads and writes design working data, keyed by mesh id, design id and a data key. It uses both
 * DesignManager's local store and the server's temporary-data API. Saves always go to local
 * storage first and reach the server only when not interim. An interim save raises DesignManager's
 * crash flag, which getInitData later checks to load everything locally instead of from the
 * server. Loads combine server responses with local values, prefer a parsed server value, and fall
 * back to local data or defaults. Each chain subscribed here runs on a new thread, reports on the
 * main thread, and registers its Disposable with BaseRxApiManager under the caller's tag.
 */
package com.calbenor.ble.mgsmart.model.bc

import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.base.BaseRxApiManager
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignDataBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignParamsBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignSentBean
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.ui.atv.setting.lightdesign.DesignManager
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.TempGroupUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Holds no fields of its own beyond what BaseModel supplies; all persistent state lives in
 * DesignManager and on the server.
 */
class DesignModel : BaseModel() {

    companion object {
        private const val TAG = "DesignModel==>>"
    }

    /**
     * 存储数据
     */
    fun onSaveData(
        isInterim: Boolean,
        meshId: Int,
        designId: String,
        data: Map<String, String>,
        tag: Any,
        callback: BaseRequestBack<Any>
    ) {
        // An empty map returns before any local write, server request or callback, so the caller
        // gets neither requestSuccess nor requestComplete.
        if (data.isEmpty()) {
            return
        }
        val list = arrayListOf<DesignDataBean>()
        // Each entry becomes one DesignDataBean and is written to local storage immediately,
        // whatever isInterim is. For example, a map with two keys gives a two-element list and two
        // local writes.
        for (key in data.keys) {
            val value = data[key] ?: ""
            val dataBean = DesignDataBean(key, value, meshId, designId)
            list.add(dataBean)
            //存储数据到本地
            DesignManager.onSaveDataToLocal(meshId.toString(), designId, key, value)
        }
        // An interim save stays local and sets the crash flag, so getInitData reads local data on
        // the next load, because the server was not updated.
        if (isInterim) {
            Log.d(TAG, "临时数据 数据保存到本地")
            //设置当前存在临时数据未保存在服务器
            DesignManager.setDesignCrash(true)
        } else {
            Log.d(TAG, "数据保存到  服务器 && 本地")
            // The whole list goes to the server in a single saveTemporary call.
            request(mApi.saveTemporary(list), tag, callback)
        }
    }

    /**
     * 获取数据
     */
    fun onGetDataFromObservable(
        meshId: Int,
        key: String,
        designId: String
    ): Observable<ResultBean<Map<String, Any>>> {
        // Builds the same meshId/teKey/design query as the other loads and returns the server call
        // unsubscribed and without schedulers, so the caller picks threads. onSaveMergeDesignInfo
        // chains on it.
        val paramsMaps = mutableMapOf<String, Any>()
        paramsMaps["meshId"] = meshId
        paramsMaps["teKey"] = key
        paramsMaps["design"] = designId
        return mApi.getTemporary(paramsMaps)
    }

    /**
     * 获取数据
     */
    fun onGetData(
        meshId: Int,
        key: String,
        designId: String,
        tag: Any,
        callback: BaseRequestBack<Any>
    ) {
        val paramsMaps = mutableMapOf<String, Any>()
        paramsMaps["meshId"] = meshId
        paramsMaps["teKey"] = key
        paramsMaps["design"] = designId
        // zip emits once both sources have emitted: the server call and a local lookup for the
        // same key. An error from the server call fails the whole chain, so the local value is not
        // delivered in that case.
        Observable.zip(mApi.getTemporary(paramsMaps), Observable.create<Any> {
            // For a key outside the six handled cases, the local value stays the string "null".
            // The server side also yields null for such a key, so that string is what the callback
            // receives.
            var data: Any = "null"
            when(key) {
                "timeList" -> {
                    // Uses DesignManager's current timeStep and timeStepNum, whereas getInitData
                    // passes the step and count from the resolved design params.
                    data = DesignManager.getTimeList(
                        meshId.toString(),
                        designId,
                        DesignManager.timeStep,
                        DesignManager.timeStepNum
                    )
                }

                "design_list" -> {
                    data = DesignManager.getDesignList(meshId.toString(), designId)
                }

                "sentOrderInfoToMesh" -> {
                    data = DesignManager.getSentOrderInfo(meshId.toString(), designId)
                }

                "design_params" -> {
                    // When no params are cached locally, data keeps its initial "null" string.
                    DesignManager.getDesignParams(meshId.toString(), designId)?.let { params ->
                        data = params
                    }
                }

                "selectDeviceInfo" -> {
                    data = DesignManager.getSelectDeviceFromRoom(meshId.toString(), designId)
                }
                "deviceStatusInTime" -> {
                    //分享页面设备状态
                    data = DesignManager.getStatusInTime(meshId.toString(), designId)
                }
            }
            it.onNext(data)
            it.onComplete()
        }) { server: ResultBean<Map<String, Any>>, local ->
            var result: Any? = null
            // A parsed server value wins. If the server data has no "value" entry, or the parser
            // returns null, the local value is used instead. For example, "design_list" with no
            // server value returns the cached design list.
            server.data?.get("value")?.toString()?.let {
                result = when (key) {
                    "timeList" -> {
                        DesignManager.jsonToTimeList(it)
                    }

                    "design_list" -> {
                        DesignManager.jsonToDesignList(it)
                    }

                    "sentOrderInfoToMesh" -> {
                        DesignManager.jsonToSentOrderInfo(it)
                    }

                    "design_params" -> {
                        DesignManager.jsonToDesignParams(it)
                    }

                    "selectDeviceInfo" -> {
                        DesignManager.jsonToSelectDeviceFromRoom(it)
                    }

                    "deviceStatusInTime" -> {
                        DesignManager.jsonToStatusInTime(it)
                    }

                    else -> null
                }
            }
            // cloneResultBean keeps the server's code and msg even when the payload comes from
            // local storage.
            cloneResultBean(server, result ?: local)
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Registers the subscription under tag. Unlike the other chains in this class,
                // this one does not call requestBefore.
                BaseRxApiManager.getInstance().add(tag, it)
            }.doOnNext {
                // requestSuccess sees only real results: onErrorReturn sits below doOnNext, so its
                // empty ResultBean never reaches this step.
                callback.requestSuccess(it)
            }.doOnError {
                Log.e(TAG, "request error", it)
            }.onErrorReturn {
                // requestError is called here once. doOnError above only logs the error.
                callback.requestError(it)
                return@onErrorReturn ResultBean()
            }.doOnComplete {
                // doOnComplete sits below onErrorReturn, so requestComplete runs after an error as
                // well as after success.
                callback.requestComplete()
            }.subscribe()
    }

    /**
     * Builds a new ResultBean typed for Any, so that a local list or map can replace the server's
     * map payload.
     */
    private fun cloneResultBean(result: ResultBean<Map<String, Any>>, data: Any): ResultBean<Any> {
        val clone = ResultBean<Any>()
        clone.data = data
        clone.code = result.code
        clone.msg = result.msg
        return clone
    }

    /**
     * 获取界面初始数据
     */
    fun getInitData(
        meshId: Int,
        designId: String,
        tag: Any,
        callback: BaseRequestBack<Map<String, Any>>
    ) {
        //判断是否程序闪退？ 用本地存储数据初始化 ： 从服务器取值初始化
        //程序没问题，用服务器的数据和本地缓存数据
        if (DesignManager.designCrash()) {
            //闪退，取本地缓存的数据
            Log.d(TAG, "检测到程序闪退，取用本地缓存数据")
            // Returns right after starting the local load, so no server request is made while the
            // crash flag is set.
            getLocalInitData(meshId, designId, tag, callback)
            return
        }
        //正常，取服务器数据
        Log.d(TAG, "检测到程序正常，获取服务器数据")
        // Five separate getTemporary queries share meshId and design and differ only in teKey.
        val timeListParams = mutableMapOf<String, Any>()
        timeListParams["meshId"] = meshId
        timeListParams["design"] = designId
        timeListParams["teKey"] = "timeList"
        val timeListObservable = mApi.getTemporary(timeListParams)
        val selectDeviceInfoParams = mutableMapOf<String, Any>()
        selectDeviceInfoParams["meshId"] = meshId
        selectDeviceInfoParams["design"] = designId
        selectDeviceInfoParams["teKey"] = "selectDeviceInfo"
        val selectDeviceInfoObservable = mApi.getTemporary(selectDeviceInfoParams)

        val statusInTimeParams = mutableMapOf<String, Any>()
        statusInTimeParams["meshId"] = meshId
        statusInTimeParams["design"] = designId
        statusInTimeParams["teKey"] = "deviceStatusInTime"
        val statusInTimeObservable = mApi.getTemporary(statusInTimeParams)


        val sentOrderInfoParams = mutableMapOf<String, Any>()
        sentOrderInfoParams["meshId"] = meshId
        sentOrderInfoParams["design"] = designId
        sentOrderInfoParams["teKey"] = "sentOrderInfoToMesh"
        val sentOrderInfoObservable = mApi.getTemporary(sentOrderInfoParams)

        val designParamsParams = mutableMapOf<String, Any>()
        designParamsParams["meshId"] = meshId
        designParamsParams["design"] = designId
        designParamsParams["teKey"] = "design_params"
        val designParamsObservable = mApi.getTemporary(designParamsParams)

        // zip emits one combined result after all five calls have emitted. If any call errors, the
        // whole load errors and goes to requestError, with no per-key local fallback.
        Observable.zip(
            timeListObservable,
            selectDeviceInfoObservable,
            statusInTimeObservable,
            sentOrderInfoObservable,
            designParamsObservable
        ) { timeListResultBean: ResultBean<Map<String, Any>>,
            selectDeviceInfoResultBean: ResultBean<Map<String, Any>>,
            statusInTimeResultBean: ResultBean<Map<String, Any>>,
            sentOrderInfoResultBean: ResultBean<Map<String, Any>>,
            designParamsResultBean: ResultBean<Map<String, Any>> ->
            var designParamsVO =
                designParamsResultBean.data?.get("value")?.toString()?.let {
                    DesignManager.jsonToDesignParams(
                        it
                    )
                }
            // Params fall back from server to local cache to a new default bean, so designParamsVO
            // is non-null below. They are resolved before the time list because its local fallback
            // needs sentTimeStep and sentNum.
            if (designParamsVO == null) {
                designParamsVO =
                    DesignManager.getDesignParams(meshId.toString(), designId)
            }
            if (designParamsVO == null) {
                designParamsVO =
                    DesignParamsBean.getNewDefaultParamsBean()!!
            }
            var timeListVO =
                timeListResultBean.data?.get("value")?.toString()?.let {
                    DesignManager.jsonToTimeList(it)
                }
            // A missing or unparsable server time list is rebuilt from local storage, using the
            // resolved params' step and count.
            if (timeListVO == null) {
                timeListVO =
                    DesignManager.getTimeList(
                        meshId.toString(),
                        designId,
                        designParamsVO.sentTimeStep,
                        designParamsVO.sentNum
                    )
            }
            //时间点为空，从缓存中拿值
            if (timeListVO.isNullOrEmpty()) {
                timeListVO =
                    DesignManager.getTimeList(
                        meshId.toString(),
                        designId,
                        designParamsVO.sentTimeStep,
                        designParamsVO.sentNum
                    )
            }

            // Device selection, per-time status and sent-order info follow the same order: the
            // parsed server value first, otherwise the local copy for this mesh and design.
            var selectDeviceInfoModel =
                selectDeviceInfoResultBean.data?.get("value")?.toString()?.let {
                    DesignManager.jsonToSelectDeviceFromRoom(
                        it
                    )
                }
            if (selectDeviceInfoModel == null) {
                selectDeviceInfoModel =
                    DesignManager.getSelectDeviceFromRoom(meshId.toString(), designId)
            }
            //从缓存中重新拿
            if (selectDeviceInfoModel.isNullOrEmpty()) {
                selectDeviceInfoModel =
                    DesignManager.getSelectDeviceFromRoom(meshId.toString(), designId)
            }

            var statusInTimeModel =
                statusInTimeResultBean.data?.get("value")?.toString()?.let {
                    DesignManager.jsonToStatusInTime(
                        it
                    )
                }
            if (statusInTimeModel == null) {
                statusInTimeModel = DesignManager.getStatusInTime(meshId.toString(), designId)
            }
            //设备时间状态信息为空，从缓存里面取值
            if (statusInTimeModel.isNullOrEmpty()) {
                statusInTimeModel = DesignManager.getStatusInTime(meshId.toString(), designId)
            }

            var sentOrderInfoToMeshModel =
                sentOrderInfoResultBean.data?.get("value")?.toString()?.let {
                    DesignManager.jsonToSentOrderInfo(
                        it
                    )
                }
            if (sentOrderInfoToMeshModel == null) {
                sentOrderInfoToMeshModel =
                    DesignManager.getSentOrderInfo(meshId.toString(), designId)
            }
            if (sentOrderInfoToMeshModel.isNullOrEmpty()) {
                //缓存中重新拿
                sentOrderInfoToMeshModel =
                    DesignManager.getSentOrderInfo(meshId.toString(), designId)
            }

            // The map keys selList, statusMap and sentInfo differ from the teKey names. They match
            // the keys built in getLocalInitData, so callers read both results the same way.
            val data = mutableMapOf<String, Any>()
            data["timeList"] = timeListVO
            data["selList"] = selectDeviceInfoModel
            data["statusMap"] = statusInTimeModel
            data["sentInfo"] = sentOrderInfoToMeshModel
            data["designParams"] = designParamsVO

            val result = ResultBean<Map<String, Any>>().apply {
                // Code 200 and the message are set here; the codes of the five server responses
                // are not copied.
                this.code = 200
                this.data = data
                this.msg = "初始化数据成功"
            }

            result
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                BaseRxApiManager.getInstance().add(tag, it)
                // requestBefore receives the Disposable as the chain is subscribed, before the
                // requests are made.
                callback.requestBefore(it)
            }.doOnNext {
                callback.requestSuccess(it)
            }.doOnError {
                Log.e(TAG, "request error", it)
            }.onErrorReturn {
                callback.requestError(it)
                return@onErrorReturn ResultBean()
            }.doOnComplete {
                callback.requestComplete()
            }.subscribe()
    }

    private fun getLocalInitData(
        meshId: Int,
        designId: String,
        tag: Any,
        callback: BaseRequestBack<Map<String, Any>>
    ) {
        // Reads every value from DesignManager's local store on a new thread, so no network call
        // is made. An exception from any read ends in requestError.
        Observable.create<ResultBean<Map<String, Any>>> {
            // This uses the cached params, or the defaults when none are cached, for both the time
            // step and count and the returned designParams.
            val defaultDesign = DesignManager.getDesignParams(meshId.toString(), designId)
                ?: DesignParamsBean.getNewDefaultParamsBean()
            val timeList = DesignManager.getTimeList(
                meshId.toString(),
                designId,
                defaultDesign.sentTimeStep,
                defaultDesign.sentNum
            )
            val selectDeviceFromRoom =
                DesignManager.getSelectDeviceFromRoom(meshId.toString(), designId)
            val statusInTime = DesignManager.getStatusInTime(meshId.toString(), designId)
            val sentOrderInfo = DesignManager.getSentOrderInfo(meshId.toString(), designId)

            val data = mutableMapOf<String, Any>()
            data["timeList"] = timeList
            data["selList"] = selectDeviceFromRoom
            data["statusMap"] = statusInTime
            data["sentInfo"] = sentOrderInfo
            data["designParams"] = defaultDesign

            val result = ResultBean<Map<String, Any>>().apply {
                this.code = 200
                this.data = data
                this.msg = "初始化数据成功"
            }
            // Emits exactly one result and then completes, so on success requestSuccess and
            // requestComplete each run once.
            it.onNext(result)
            it.onComplete()
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                BaseRxApiManager.getInstance().add(tag, it)
                callback.requestBefore(it)
            }.doOnNext {
                callback.requestSuccess(it)
            }.doOnError {
                Log.e(TAG, "request error", it)
            }.onErrorReturn {
                callback.requestError(it)
                return@onErrorReturn ResultBean()
            }.doOnComplete {
                callback.requestComplete()
            }.subscribe()
    }

    /**
     * 获取mesh中存在但服务器未记录的群组和场景
     */
    fun getAllGroupAndSceneFromDesign(
        meshId: Int,
        meshScene: Observable<MutableList<Int>>,
        tag: Any,
        callback: BaseRequestBack<Map<String, Any>>
    ) {
        // Mesh group ids are read from MeshUtil only when the zip subscribes, on the new thread
        // set below.
        val meshGroup = Observable.create<MutableList<Int>> {
            it.onNext(MeshUtil.getInstance().allGroupIdFromMesh)
            it.onComplete()
        }
        val paramsMap = mutableMapOf<String, Any>()
        paramsMap["meshId"] = meshId
        val netGroupObservable = mApi.getGroupList(paramsMap)
        val netSceneObservable = mApi.getSceneList(paramsMap)
        // The mesh scene ids come from the caller's observable. zip waits for one emission from
        // each of the four sources.
        val observable =
            Observable.zip(
                meshGroup, meshScene,
                netGroupObservable.flatMap { it: ResultBean<Map<String, List<GroupBean>>> ->
                    val list = arrayListOf<Int>()
                    // A server response without data or without the expected list gives an empty
                    // id list, which leaves every mesh id in the result.
                    it.data?.get("groupList")?.let {
                        for (bean in it) {
                            list.add(bean.groupId)
                        }
                    }
                    Observable.just(list)
                },
                netSceneObservable.flatMap { it: ResultBean<Map<String, List<SceneBean>>> ->
                    val list = arrayListOf<Int>()
                    it.data?.get("sceneList")?.let {
                        for (bean in it) {
                            list.add(bean.sceneId)
                        }
                    }
                    Observable.just(list)
                }
            ) { meshGroup: MutableList<Int>,
                meshScene: MutableList<Int>,
                netGroup: List<Int>,
                netScene: List<Int> ->
                meshGroup.sort()
                // sort and removeAll change the emitted lists in place, including the list emitted
                // by the caller's meshScene observable.
                meshScene.sort()
                Log.d(TAG, "meshGroup:${GsonUtils.toJson(meshGroup)}")
                Log.d(TAG, "netGroup:${GsonUtils.toJson(netGroup)}")
                Log.d(TAG, "meshScene:${GsonUtils.toJson(meshScene)}")
                Log.d(TAG, "netScene:${GsonUtils.toJson(netScene)}")
                // removeAll drops every mesh id that also appears in the server list, leaving ids
                // known only to the mesh.
                meshGroup.removeAll(netGroup)
                meshScene.removeAll(netScene)
                // For example, mesh groups [100, 101, 102, 254] with server groups [102] become
                // [100, 101, 254] after removeAll, and this filter leaves [101], assuming 101 is
                // not TempGroupUtil.GROUP_ID. Scenes get no range filter.
                val group = meshGroup.filter {
                    //只保留101~253范围内的群组，排除241
                    return@filter !(101 > it || 253 < it || it == TempGroupUtil.GROUP_ID)
                }.toMutableList()
                Log.d(TAG, "resultGroup:${GsonUtils.toJson(group)}")
                Log.d(TAG, "resultScene:${GsonUtils.toJson(meshScene)}")
                val data = mutableMapOf<String, Any>()
                data["group"] = group
                data["scene"] = meshScene
                // Only data is set, so code and msg keep their ResultBean defaults.
                val result = ResultBean<Map<String, Any>>().apply {
                    data?.let {
                        this.data = it
                    }
                }
                return@zip result
            }
        observable.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                BaseRxApiManager.getInstance().add(tag, it)
                callback.requestBefore(it)
            }.doOnNext {
                callback.requestSuccess(it)
            }.doOnError {
                Log.e(TAG, "request error", it)
            }.onErrorReturn {
                callback.requestError(it)
                return@onErrorReturn ResultBean()
            }.doOnComplete {
                callback.requestComplete()
            }.subscribe()
    }

    /**
     * 保存合并设计
     */
    fun onSaveMergeDesignInfo(
        meshId: Int,
        userId: String,
        mergeBean: DesignBean,
        sentList: List<DesignSentBean>,
        tag: Any,
        callback: BaseRequestBack<Any>
    ) {
        // The design list is read and written with userId in the design position, so it is kept
        // per user. Sent-order info is stored under mergeBean.id instead.
        val designSaveServer = onGetDataFromObservable(meshId, "design_list", userId).flatMap {
            // A missing or unparsable server value becomes an empty list, which is then written
            // back locally and to the server.
            val list = it.data?.get("value")?.toString()?.let { json ->
                DesignManager.jsonToDesignList(json)
            } ?: arrayListOf()
            Observable.just(list)
        }.flatMap { designList ->
            for (bean in designList) {
                if (bean.id == mergeBean.id) {
                    bean.setMergeChildDesign(mergeBean.mergeChildDesign)
                    bean.setRepeat(mergeBean.isRepeat)
                }
            }
            val list = arrayListOf(
                DesignDataBean("design_list", GsonUtils.toJson(designList), meshId, userId)
            )
            // The local copy is written before the server save, so it changes even if that server
            // call then fails.
            DesignManager.onSaveDataToLocal(meshId.toString(), userId, "design_list", GsonUtils.toJson(designList))
            mApi.saveTemporary(list)
        }.flatMap {
            // This step runs only after the design-list save emits. Its saveTemporary result is
            // the only item passed to requestSuccess.
            val list = arrayListOf(
                DesignDataBean("sentOrderInfoToMesh", GsonUtils.toJson(sentList), meshId, mergeBean.id)
            )
            DesignManager.onSaveDataToLocal(meshId.toString(), mergeBean.id, "sentOrderInfoToMesh", GsonUtils.toJson(sentList))
            mApi.saveTemporary(list)
        }
        // If the first fetch or either save errors, the later steps are skipped and the error goes
        // to requestError, followed by requestComplete.
        designSaveServer.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                BaseRxApiManager.getInstance().add(tag, it)
                callback.requestBefore(it)
            }.doOnNext {
                callback.requestSuccess(it)
            }.doOnError {
                Log.e(TAG, "request error", it)
            }.onErrorReturn {
                callback.requestError(it)
                return@onErrorReturn ResultBean()
            }.doOnComplete {
                callback.requestComplete()
            }.subscribe()
    }

}
