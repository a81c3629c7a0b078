/*
 * Sends the voice-analysis and AI-entity update requests through the BaseModel API. voiceAnalysis
 * posts the caller's JSON with meshId added, hands each returned control to AIControlUtil, and
 * then delivers the result to the callback on the main thread. updateAIEntity calls the server
 * only when AppCommUtil reports that the mesh needs it, and clears that flag on success.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.aiui.AIServerResultBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyObserver
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.aiui.AIControlUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONObject

/**
 * AI语音相关网络请求的Model
 */
class AIModel : BaseModel() {

    /**
     *  语音分析
     * @param meshId String
     * @param json String
     * @param tag Any
     * @param callback BaseRequestBack<AIServerResultBean>
     */

    fun voiceAnalysis(
        meshId: String,
        json: String,
        tag: Any,
        callback: BaseRequestBack<AIServerResultBean>
    ) {
        // json must be a JSON object string; otherwise the JSONObject constructor throws
        // JSONException on the calling thread before any request starts. put overwrites any meshId
        // already present.
        val jsonObject = JSONObject(json)
        jsonObject.put("meshId",meshId)
        val requestBody = RequestBody.create("application/json".toMediaTypeOrNull(), jsonObject.toString())
        getMApi().aiVoice(requestBody)
            .subscribeOn(Schedulers.newThread())
            .flatMap {
                // Controls are executed on the background thread inside flatMap, before observeOn,
                // so they are started before the callback sees the response. Non-200 or empty
                // responses skip them but still reach MyObserver.
                if (it.code == 200 && it.data != null) {
                    //执行设备联动
                    it.data?.controls?.forEach { ai ->
                        AIControlUtil.executeAI(ai)
                    }
                }
                Observable.just(it)
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver(tag, callback))
    }

    /**
     * 更新AI实体信息
     */
    fun updateAIEntity(meshId: String, tag: Any) {
        if (AppCommUtil.needUpdateAIEntity(meshId)) {
            val map = mutableMapOf<String, Any>("meshId" to meshId)
            request(getMApi().updateAIEntity(map), tag, object : MyRequestBack<Any>() {
                override fun requestSuccess(result: ResultBean<Any>) {
                    // The flag is cleared only on success; after an error it stays set, so the
                    // next call sends the update again.
                    AppCommUtil.updateAIEntity(meshId, false)
                }
                override fun requestError(throwable: Throwable) {

                }
            })
        }
    }
}
