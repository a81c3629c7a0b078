/*
 * Wraps one AIUIAgent to drive speech recognition, semantic understanding and speech synthesis,
 * and relays its events to a single registered AIListener. Callers send commands as AIUIMessage
 * objects, and results come back asynchronously through onEvent, which updates the shared fields
 * mEventState and mEventVad. onEvent then hands results to processResult and command replies to
 * processCmdReturnEvent. The mCancelable flag is cleared by startRecord and startTTs and set by
 * cancel; while it is set, NLP results are dropped and no timeout is started. On server connection
 * the mesh-based user parameter is sent, and syncDevData uploads group, loop and device names as
 * dynamic entity data.
 */
package com.calbenor.ble.mgsmart.utils.aiui

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.iflytek.aiui.AIUIAgent
import com.iflytek.aiui.AIUIEvent
import com.iflytek.aiui.AIUIListener
import com.iflytek.aiui.AIUIMessage
import com.calbenor.ble.mgsmart.base.BaseApplication
import com.calbenor.ble.mgsmart.entity.app.aiui.AIIATResult
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.model.local.MeshLocalStoage
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

/**
 * ai操作管理器
 */
class AIManager : AIUIListener {

    /**
     * Only the timeout error is explicitly posted to the main thread; every other callback runs on
     * whatever thread the agent calls onEvent on.
     */
    interface AIListener {
        fun onIATResult(text: String)//语音识别结果
        fun onNlpResult(intentJson: String)//语义理解结果
        fun onError(info: String)//错误信息
        fun onInvalid()//无效指令
        fun onStartRecord()
        fun onStopRecord()
        fun onVADEvent(event: AIUIEvent)//语音端点事件
        /**
         * Receives arg1 of event type 15, the play-state event.
         */
        fun onTTSEvent(vad:Int)//人工智能合成语音播放状态
        fun onStateEvent(event: AIUIEvent)//aiui状态

    }

    /**
     * Application base context, fixed at construction and used to read the config asset.
     */
    private val mContext: Context
    private val TAG = "AIManager"
    private var mAIUIAgent: AIUIAgent? = null
    /**
     * Set by cancel and reset, cleared by startRecord and startTTs.
     */
    private var mCancelable = false
    /**
     * Starts at -1 until the first state event arrives, then takes arg1 of event 3. It is forced
     * to 0 by an error (2) and by a record stop (12), so the next wakeUp sends again.
     */
    private var mEventState = -1
    /**
     * Last speech endpoint value. startRecord resets it to -1 so an endpoint left over from the
     * previous session cannot trigger the timeout or onInvalid on the next sleep event.
     */
    private var mEventVad = -1
    private var mListener: AIListener? = null
    /**
     * Holds the last non-null sid reported in an upload result, whether or not that upload
     * succeeded.
     */
    private var mSyncSid = ""
    /**
     * Pending parse timeout. It is disposed by cancel, by a newly started timer, or when an NLP
     * result is delivered.
     */
    private var mParseOverTime: Disposable? = null

    companion object {
        const val SPEAKER = "xiaoyan"//发音人


        //单例
        val instance: AIManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED, initializer = {
            AIManager()
        })
        /**
         * The instance property already produces a JVM getter named getInstance, so this function
         * is renamed to avoid the clash.
         */
        @JvmName("obtainInstance") fun getInstance() = instance
    }

    init {
        mContext = BaseApplication.instance.baseContext
        // If the config asset cannot be read, getAIUIParams returns an empty string and the agent
        // is created with that.
        mAIUIAgent = AIUIAgent.createAgent(mContext, getAIUIParams(), this)
    }


    fun setListener(listener: AIListener) {
        this.mListener = listener
    }

    /**
     * 开启合成
     * param ttsStr 合成文字
     */
    fun startTTs(ttsStr: String) {
        mCancelable = false
        // The UTF-8 text bytes travel as the message data; voice, speed, pitch and volume go in
        // the params string.
        val text = ttsStr.toByteArray(charset = Charset.forName("utf-8"))

        val params = StringBuffer()
                .append("vcn=$SPEAKER")
                .append(",").append("speed=50")
                .append(",").append("pitch=46")
                .append(",").append("volume=50")
                .toString()


        // 27: 合成命令, 1: 开始合成
        val msg = AIUIMessage(27, 1, 0, params, text)
        // While mAIUIAgent is null, this and every other send is skipped without error.
        mAIUIAgent?.sendMessage(msg)

    }

    /**
     * Sends type 7 unless the agent is working (3). With the initial -1, or after an error or
     * record stop resets the state to 0, it always sends.
     */
    fun wakeUp() {
        // 3: 工作中，无需唤醒
        if (3 != mEventState) {
            val msg = AIUIMessage(7, 0, 0, "", null)
            mAIUIAgent?.sendMessage(msg)
        }
    }


    /**
     * 开始识别
     */
    fun startRecord() {
        mCancelable = false
        mEventVad = -1
        // Order matters: the cancel and endpoint state are cleared first, and wakeUp is sent
        // before the start message 22.
        wakeUp()
        val requestCmd = "sample_rate=16000,data_type=audio"
        val msg = AIUIMessage(22, 0, 0, requestCmd, null)
        mAIUIAgent?.sendMessage(msg)
    }

    /**
     * 重置
     */
    fun reset() {
        // Sends reset (8), then cancel, so any NLP result still in flight is ignored and the
        // timeout is dropped.
        val requestCmd = "sample_rate=16000,data_type=audio"
        val msg = AIUIMessage(8, 0, 0, requestCmd, null)
        mAIUIAgent?.sendMessage(msg)
        cancel()

    }


    /**
     * 结束识别
     */
    fun stopRecord() {
        val requestCmd = "sample_rate=16000,data_type=audio"
        val msg = AIUIMessage(23, 0, 0, requestCmd, null)
        mAIUIAgent?.sendMessage(msg)
    }

    fun stopTTS() {
        val paramsStr = StringBuffer()
                .append("vcn=$SPEAKER")
                .append(",").append("speed=50")
                .append(",").append("pitch=46")
                .append(",").append("volume=50")
                .toString()
        // Same voice params as startTTs, but arg1 is 4 instead of 1.
        val msg = AIUIMessage(27, 4, 0, paramsStr, null)
        mAIUIAgent?.sendMessage(msg)
    }


    /**
     * 终止
     */
    fun stop() {
        val msg = AIUIMessage(6, 0, 0, "", null)
        mAIUIAgent?.sendMessage(msg)
    }

    /**
     * 启动AIUI
     */
    fun start() {
        val msg = AIUIMessage(5, 0, 0, "", null)
        mAIUIAgent?.sendMessage(msg)
    }

    /**
     * Purely local: no message is sent to the agent.
     */
    fun cancel() {
        mCancelable = true
        mParseOverTime?.dispose()
    }

    /**
     * 获取当前AIUI参数
     */
    private fun getAIUIParams(): String {
        val params: String
        val assetManager = mContext.resources.assets
        try {
            val ins = assetManager.open("cfg/aiui_phone.cfg")
            // Reads the whole config into one buffer and decodes it with the platform default
            // charset.
            val buffer = ByteArray(ins.available())
            ins.read(buffer)
            ins.close()
            params = String(buffer)
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }
        return params
    }

    /**
     * 开始语义理解超时 5秒还没返回 则认为超时了
     */
    private fun startParseOverTime() {
        // Disposing first keeps at most one timer pending.
        mParseOverTime?.dispose()
        // Five seconds after the sleep event, onError("解析超时") fires unless an NLP result or cancel
        // disposed the timer first.
        mParseOverTime = Observable.just(0)
                .delay(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mListener?.onError("解析超时")
                }

    }

    override fun onEvent(event: AIUIEvent) {
        Log.i(TAG, " on event: ${event.eventType}")
        when (event.eventType) {
            13 -> {
                Log.i(TAG, "" + (event.eventType) + "  =设备已经连接到AIUI服务器")
                // Sends the user parameter as soon as the server connects; setUidParam does
                // nothing if no meshId is set yet.
                setUidParam()
            }
            14 -> {
                Log.i(TAG, "" + event.eventType + "  =AIUI服务器已断开")
            }
            4 -> {
                Log.i(TAG, "唤醒事件 on event: ${event.eventType}")
            }
            1 -> {
                processResult(event);
            }
            2 -> {
                mEventState = 0
                Log.i(TAG, "on event: ${event.eventType}")
                Log.e(TAG, "错误: ${event.arg1}\n${event.info}")
                mListener?.onError(event.info)
            }
            3 -> {
                // 状态事件 {1:闲置状态 2:AIUI已就绪 3:AIUI工作中}
                mEventState = event.arg1
                Log.i(TAG, "on event: ${event.eventType} arg1=${event.arg1}")
                if (1 == mEventState) {
                    Log.i(TAG, "闲置状态，AIUI未开启")
                } else if (2 == mEventState) {
                    Log.i(TAG, " AIUI已就绪，等待唤醒")
                } else if (3 == mEventState) {
                    Log.i(TAG, " AIUI工作中，可进行交互")
                }
                mListener?.onStateEvent(event)
            }
            8 -> processCmdReturnEvent(event)
            11 -> {
                Log.i(TAG, "on event: 开始录音${event.eventType}")
                mListener?.onStartRecord()
            }
            12 -> {
                mEventState = 0
                Log.i(TAG, "on event: 停止录音${event.eventType}")
            }
            6 -> {
                // 语音端点事件 {0:前端点 2:后端点 3:前端点超时}
                mEventVad = event.arg1
                mListener?.onVADEvent(event)
                if (event.arg1 == 0) {
                    Log.i(TAG, "on event:  语音前端点")
                } else if (2 == event.arg1) {
                    Log.i(TAG, "on event:  语音后端点")
                } else if (3 == event.arg1) {
                    Log.i(TAG, "on event: 语音前端点超时")
                }
            }

            15 -> {
                Log.i(TAG, "on event: 播放状态：${event.arg1}")
                mListener?.onTTSEvent(event.arg1)
            }
            5 -> {
                Log.i(TAG, "进入休眠状态")
                // After a back endpoint (2) without cancel, waits for the NLP result under the
                // timeout. After a front-endpoint timeout (3), reports onInvalid. Any other
                // endpoint value does nothing.
                if (mEventVad == 2 && !mCancelable) {
                    startParseOverTime()
                } else if (mEventVad == 3) {
                    mListener?.onInvalid()
                }
            }
        }
    }

    /**
     * 获取当前ai状态
     */
    fun getEventState(): Int {

        return mEventState
    }


    /**
     * 说话结果处理
     */
    private fun processResult(event: AIUIEvent) {
        try {
            Log.i(TAG, event.info)

            // Expects info shaped as {"data":[{"params":{"sub":..},"content":[{"cnt_id":..}]}]};
            // only the first data and first content entries are read, and content without cnt_id
            // is ignored.
            val jsonObject = JSONObject(event.info).getJSONArray("data").getJSONObject(0)
            val params = jsonObject.getJSONObject("params")
            val content = jsonObject.getJSONArray("content").getJSONObject(0)
            if (!content.has("cnt_id")) {
                return
            }

            if ("nlp" == params.optString("sub")) {
                var text: String? = null
                val cntId = content.getString("cnt_id")
                // The result payload is a byte array in the event's Bundle, keyed by cnt_id.
                val buffer = event.data.getByteArray(cntId)
                if (buffer != null) {
                    text = String(buffer, charset = Charset.forName("utf-8"))
                }
                val resultJson = JSONObject(text)
                val intentJson = resultJson.optString("intent")
                // Parsed only as a check: if intent is not a JSON object, this throws, nothing is
                // delivered, and a running timeout later reports onError.
                JSONObject(intentJson)
                Log.i(TAG, intentJson)
                if (!mCancelable) {
                    // Passes the whole result JSON, not just the intent.
                    mListener?.onNlpResult(resultJson.toString())
                    mParseOverTime?.dispose()
                }
            } else if ("iat" == params.optString("sub")) {
                val cntId = content.getString("cnt_id")
                val buffer = event.data.getByteArray(cntId)
                var retStr: String? = null
                if (buffer != null) {
                    retStr = String(buffer, charset = Charset.forName("utf-8"))
                }
                // Every w of every cw in every ws is joined, e.g. ws
                // [{cw:[{w:"打开"}]},{cw:[{w:"灯"}]}] gives "打开灯".
                val aiiatResult = GsonUtils.fromJson(retStr, AIIATResult::class.java)

                val buf = StringBuffer()
                for (ws in aiiatResult.text.ws) {
                    for (cws in ws.cw) {
                        buf.append(cws.w)
                    }
                }
                // An empty recognition result produces no callback.
                if (!TextUtils.isEmpty(buf)) {
                    mListener?.onIATResult(buf.toString())
                }


            }
        } catch (throwable: Throwable) {
            // Any parsing failure is swallowed here, so listeners get no callback for it.
            throwable.printStackTrace()
        }


    }

    // 处理返回的命令事件
    private fun processCmdReturnEvent(event: AIUIEvent) {
        // arg1 names the command being answered and arg2 carries its return code, where 0 means
        // success.
        when (event.arg1) {
        //上传动态实体
            13 -> {
                val syncDtype = event.data.getInt("sync_dtype")

                val retCode = event.arg2
                if (3 == syncDtype) {//上传词表的sid
                    val sid = event.data.getString("sid")
                    val map: MutableMap<String, String?> = HashMap()
                    map.put("sid", sid)
                    map.put("ret", retCode.toString())

                    if (sid != null) {
                        // Updated on failure too, as long as a sid came back.
                        mSyncSid = sid
                    }
                    LogUtils.e(TAG, java.lang.String.format("上传动态实体 %s",
                            if (0 == retCode) "成功" else "失败"))
                }
            }

            24 -> {
                val syncDtype = event.data.getInt("sync_dtype")
                if (4 == syncDtype) {//查询词表状态结果
                    val result = event.data.getString("result")
                    val retCode = event.arg2
                    val map: MutableMap<String, String?> = HashMap()
                    map.put("ret", retCode.toString())
                    map.put("result", result)
                    LogUtils.e(TAG, java.lang.String.format("动态实体数据状态查询结果 %s",
                            if (0 == retCode) "成功" else "失败"))
                }
            }

        }
    }

    /**
     * Builds {"param":{id_name, id_value=meshId, res_name},"data":base64}, where data is
     * newline-separated {"name":..} lines.
     */
    fun syncDevData(devList: List<MGDeviceBean>) {
        val obj = JSONObject()
        val syncParam = JSONObject()
        syncParam.put("id_name", "mesh")
        syncParam.put("id_value", MeshUtil.instance.meshId)
        syncParam.put("res_name", "YOUR_NAMESPACE.dynamic_device_mesh")
        obj.put("param", syncParam)
        LogUtils.e(TAG, syncParam)
        //上传动态实体
        val stringBuffer = StringBuffer()
        // Group names from every floor and room go first, each line ending in a newline.
        MeshLocalStoage.instance.serviceData.forEach { floorBean ->
            floorBean.roomList.forEach { room ->
                room.groupList.forEach { group ->
                    stringBuffer.append(JSONObject().put("name", group.groupName).toString())
                    stringBuffer.append("\n")
                }
            }
        }
        devList.forEach { dev ->
            if (dev.loopList.size > 1) {
                dev.loopList.forEach { loop ->
                    stringBuffer.append(JSONObject().put("name", loop.unitName).toString())
                    stringBuffer.append("\n")
                }
            }
            stringBuffer.append(JSONObject().put("name", dev.deviceName).toString())
            // Leaves out the newline after the last device. For example, group A, device D1 with
            // loops L1 and L2, then device D2 gives A, L1, L2, D1, D2 with no trailing blank line.
            if (devList.last() != dev){
                stringBuffer.append("\n")
            }

        }
        LogUtils.e(stringBuffer)

        // Kotlin's toByteArray defaults to UTF-8.
        val data = stringBuffer.toString().toByteArray()
        // NO_WRAP keeps the base64 on one line inside the JSON value.
        obj.put("data", Base64.encodeToString(data, Base64.NO_WRAP))
        val params = obj.toString().toByteArray(charset = Charset.forName("utf-8"))

        // 13: 同步命令, 3: 动态实体数据
        var msg = AIUIMessage(13, 3, 0, "", params)
        // Wakes the agent before sending the sync command.
        wakeUp()
        mAIUIAgent?.sendMessage(msg)

    }

    /**
     * 查询动态实体同步状态
     */
    @Throws(JSONException::class)
   fun checkSyncDev(sid: String) {
        val obj = JSONObject()
        // Sends the sid passed by the caller.
        obj.put("sid", sid)
        // The reply comes back as event 8 with arg1 24 and is handled in processCmdReturnEvent.
        val msg = AIUIMessage(24, 3, 0, obj.toString(), null)
        mAIUIAgent?.sendMessage(msg)

    }

    /**
     * 设置用户参数
     */
    fun setUidParam() {
        // With no meshId, nothing is sent and the agent is not woken.
        if (TextUtils.isEmpty(MeshUtil.instance.meshId)) {
            return
        }
        wakeUp()
        val obj = JSONObject()
        val params = JSONObject()
        var mesh = ""
        // The meshId is used unchanged when the package name ends with mghome, pad or beta;
        // otherwise "_debug" is appended, e.g. meshId "123" becomes "123_debug".
        mesh =  if (!AppUtils.getAppPackageName().endsWith("mghome")) {
            if (!AppUtils.getAppPackageName().endsWith("pad")) {
                if (!AppUtils.getAppPackageName().endsWith("beta")) {
                    MeshUtil.instance.meshId + "_debug"
                } else {
                    MeshUtil.instance.meshId
                }
            } else {
                MeshUtil.instance.meshId
            }

        } else {
            MeshUtil.instance.meshId
        }
        // pers_param holds a JSON object serialized as a string value, not as a nested object.
        params.put("pers_param", "{\"appid\":\"\",\"mesh\":\"$mesh\"}")
        obj.put("audioparams", params)
        LogUtils.e("设置用户：$obj")
        // 10: 设置参数命令
        val msg = AIUIMessage(10, 0, 0, obj.toString(), null)
        mAIUIAgent?.sendMessage(msg)
    }


}
