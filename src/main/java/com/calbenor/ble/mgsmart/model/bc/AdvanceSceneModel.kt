/*
 * Sends advanced scenes to the server and reads them back: saving, listing, fetching the actions
 * of one scene, renaming, changing the schedule and deleting. On save, each action is flattened
 * into a map whose "parameter" field is a comma-joined list encoded by action kind. Fetching the
 * details reverses this by splitting that string and restoring level, colour temperature, colour
 * or byte commands on each bean. Most calls go through the inherited request helper with a tag and
 * callback. The detail fetch builds its own Rx chain so the parsing runs off the main thread.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceActionBean
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceSceneBean
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyObserver
import com.calbenor.ble.mgsmart.utils.ColorUtil
import com.calbenor.ble.mgsmart.utils.NumUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.TriadPanelUtil
import com.brivirix.device.mg.serialport.utils.hexToBytes
import com.brivirix.device.mg.serialport.utils.toHexString
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AdvanceSceneModel : BaseModel() {
    /**
     * Builds the JSON body for saving a scene, with its actions and schedule; the mesh id is taken
     * from the shared MeshUtil instance rather than from the bean.
     */
    fun insertOrUpdateAdvanceScene(data: AdvanceSceneBean, tag: Any, callback: BaseRequestBack<Any>) {
        val params: MutableMap<String, Any?> = mutableMapOf()
        val ascList: MutableList<Any> = mutableListOf()
        data.getActions().forEach { ab ->
            val ascMap: MutableMap<String, Any?> = mutableMapOf()
            ascMap["time"] = ab.time
            ascMap["type"] = ab.type
            ascMap["transitionTime"] = ab.transitionTime
            ascMap["action"] = ab.action

            // Parameter encoding by action, for example level 80 gives "80", on gives "1", cct
            // level 80 with temperature 50 gives "80,50,0", and hsl gives level, hue, saturation;
            // an unknown action leaves an empty string.
            val paramList = mutableListOf<Any?>()
            when (ab.action) {
                "level" -> {
                    paramList.add(ab.actionLevel)
                }
                "onOff" -> {
                    paramList.add(if (ab.onOff()) 1 else 0)
                }
                "cct" -> {
                    paramList.add(ab.actionLevel)
                    paramList.add(ab.actionCCT)
                    // The trailing 0 is always appended for cct; the detail parser reads only the
                    // first two values back.
                    paramList.add(0)
                }
                "tcMesh" -> {
                    paramList.addAll(ab.triadPanelParameter)
                }
                "hsl" -> {
                    paramList.add(ab.actionLevel)
                    // Only indices 0 and 1 of the HSV result are sent as hue and saturation, each
                    // passed through NumUtils.shortToInt; the third component is dropped.
                    val hsv = ColorUtil.color2HSV(ab.actionColor)
                    paramList.add(NumUtils.shortToInt(hsv[0]))
                    paramList.add(NumUtils.shortToInt(hsv[1]))
                }
                else -> {
                }
            }
            ascMap["parameter"] = paramList.joinToString(",")

            if (ab.control != null || ab.thirdDeviceBean != null) {
                when (ab.type) {
                    "group" -> {
                        // The casts assume the control's concrete type matches the type string; a
                        // mismatch throws ClassCastException and aborts the whole save.
                        val group: GroupBean = ab.control as GroupBean
                        ascMap["allId"] = group.id
                    }
                    "device" -> {
                        val device: MGDeviceBean = ab.control as MGDeviceBean
                        ascMap["allId"] = device.id
                        // Only device actions carry a unit index, taken from loopIndex2Service.
                        ascMap["unitIndex"] = device.loopIndex2Service
                    }
                    "third" -> {
                        // A missing third-party device yields an empty allId, and the parameter
                        // built above is replaced by the command bytes, or by an empty string when
                        // commons is null.
                        ascMap["allId"] = ab.getThirdDeviceBean()?.id ?: ""
                        // Third-party commands are sent as comma-separated hex strings
                        val parameter = ab.commons?.map { bytes -> bytes.toByteArray().toHexString(false) }?.joinToString(",")
                        ascMap["parameter"] = parameter ?: ""
                    }
                }
                // Actions with neither a control nor a third-party device are dropped and never sent to the server.
                ascList.add(ascMap)
            }
        }
        // An id of -1 marks a scene not yet saved, so the id key is left out of the body.
        if (data.id != -1) {
            params["id"] = data.id
        }
        params["meshId"] = MeshUtil.getInstance().meshId
        params["name"] = data.name
        params["intro"] = data.intro
        params["actionLoopCounter"] = data.actionLoopCounter
        params["actionRoundEndTime"] = data.actionRoundEndTime
        params["dateType"] = data.dateType
        // Weekday or date values are joined, so [1, 3, 5] is sent as "1,3,5".
        params["date"] = data.date.joinToString(",")
        params["hour"] = data.hour
        params["minute"] = data.minute
        params["actions"] = ascList
        request(mApi.saveAdvancedScene(getRequestBody(params)), tag, callback)
    }

    /**
     * The reply is a map of string keys to scene lists, passed to the callback unchanged.
     */
    fun getAdvanceSceneList(meshId: String, tag: Any, callback: BaseRequestBack<Map<String, List<AdvanceSceneBean>>>) {
        val params: MutableMap<String, Any> = mutableMapOf()
        params["meshId"] = meshId
        request(mApi.getAdvancedSceneList(params), tag, callback)
    }

    /**
     * Unlike the other calls, this one rebuilds the reply before delivery: each raw action map
     * becomes an AdvanceActionBean with its control and parameters decoded.
     */
    fun getAdvanceSceneDetail(advanceSceneId: Int, tag: Any, callback: BaseRequestBack<List<AdvanceActionBean>>) {
        val params: MutableMap<String, Any> = mutableMapOf()
        params["id"] = advanceSceneId
        mApi.getAdvancedSceneDetail(params)
                .subscribeOn(Schedulers.io())
                .flatMap { result ->
                    val mResult = ResultBean<List<AdvanceActionBean>>()
                    val ascList = mutableListOf<AdvanceActionBean>()
                    // If data or the "ascList" key is missing, the result holds an empty list, but
                    // the server's code and message are still passed on.
                    result.data?.get("ascList")?.forEach { map ->
                        val advanceAction = GsonUtils.fromJson(GsonUtils.toJson(map), AdvanceActionBean::class.java)
                        when (advanceAction.type) {
                            "group" -> {
                                advanceAction.control = GsonUtils.fromJson(GsonUtils.toJson(map["group"]), GroupBean::class.java)
                            }
                            "device" -> {
                                val mgBean = GsonUtils.fromJson(GsonUtils.toJson(map["device"]), MGDeviceBean::class.java)
                                // A unit index other than -1 targets the device's first loop
                                if ((map["unitIndex"] as Double).toInt() != -1) {
                                    advanceAction.control = if (mgBean.getLoopList().size > 0) mgBean.getLoopList()!![0] else mgBean
                                } else {
                                    advanceAction.control = mgBean
                                }
                            }
                            "third" -> {
                            }
                            else -> {
                                LogUtils.e("getAdvanceSceneDetail>>>> action类型不匹配")
                            }
                        }

                        val parameterStr = map["parameter"].toString()
                        val parameters = parameterStr.split(",")
                        when (advanceAction.action) {
                            "level" -> {
                                // Reading "80,50,0" for a cct action gives level 80 and CCT 50;
                                // the trailing value is ignored.
                                advanceAction.actionLevel = if (parameters.isNotEmpty()) parameters[0].toInt() else 0
                            }
                            "onOff" -> {
                                advanceAction.setActionOnOff(parameters.isNotEmpty() && parameters[0].toInt() == 1)
                            }
                            "cct" -> {
                                advanceAction.actionLevel = if (parameters.isNotEmpty()) parameters[0].toInt() else 0
                                advanceAction.actionCCT = if (parameters.size > 1) parameters[1].toInt() else 0
                            }
                            "tcMesh" -> {
                                // Every part must be an integer here, since the whole list is
                                // converted and handed to TriadPanelUtil for parsing.
                                TriadPanelUtil.INSTANCE.parseParameter(advanceAction, parameters.map { it.toInt() }.toIntArray())
                            }
                            "hsl" -> {
                                advanceAction.actionLevel = if (parameters.isNotEmpty()) parameters[0].toInt() else 0
                                val hue = if (parameters.size > 1) parameters[1].toInt() else 0
                                val saturation = if (parameters.size > 2) parameters[2].toInt() else 0
                                // Hue and saturation come back in the same order the save path
                                // wrote them, after the level.
                                advanceAction.setActionColor(hue, saturation)
                            }
                            "tcps" -> {
                                // Each comma-separated part is read as a hex string and turned
                                // back into a byte array.
                                advanceAction.commons = parameters.map { p -> p.hexToBytes().toTypedArray() }
                            }
                        }
                        ascList.add(advanceAction)
                    }

                    // Code and message are copied so MyObserver can judge success the same way as
                    // for the other requests.
                    mResult.data = ascList
                    mResult.code = result.code
                    mResult.msg = result.msg
                    Observable.just(mResult)
                }
                .observeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MyObserver(tag, callback))
    }

    /**
     * Deletes the scene by its id only.
     */
    fun delAdvanceScene(advanceSceneId: Int, tag: Any, callback: BaseRequestBack<Any>) {
        val params: MutableMap<String, Any> = mutableMapOf()
        params["id"] = advanceSceneId
        request(mApi.delAdvancedScene(params), tag, callback)
    }

    /**
     * Sends only id, name and intro, so actions and schedule are untouched by this call.
     */
    fun updateAdvanceSceneName(data: AdvanceSceneBean, newName: String, newIntro: String, tag: Any, callback: BaseRequestBack<Any>) {
        val params: MutableMap<String, Any> = mutableMapOf()
        params["id"] = data.id
        params["name"] = newName
        params["intro"] = newIntro
        request(mApi.updateAdvanceSceneName(params), tag, callback)
    }

    /**
     * Sends only the schedule fields and the enable flag, leaving the scene's actions as they are;
     * date is comma-joined as in the full save.
     */
    fun updateTiming(updateData: AdvanceSceneBean, tag: Any, callBack: BaseRequestBack<Any>) {
        val map = mutableMapOf<String, Any>()
        map["id"] = updateData.id
        map["dateType"] = updateData.dateType
        map["hour"] = updateData.hour
        map["minute"] = updateData.minute
        map["date"] = updateData.date.joinToString(",")
        map["enable"] = updateData.isEnable
        request(mApi.updateAdvanceTiming(map), tag, callBack)
    }
}
