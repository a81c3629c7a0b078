/*
 * Loads the current mesh's floors and rooms for the IFourSet view, and saves a chosen room's
 * setting under a given key. getAllFloorAndRoom passes the floorList from the server response to
 * the view. save builds maps of user, mesh, room and scene data plus the token, turns them into
 * one JSON string with Gson, and sends it with the key through SystemMenuModel. save takes scenes
 * from MeshLocalStoage, not from the list that getAllFloorAndRoom loaded.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.model.bc.RoomModel
import com.calbenor.ble.mgsmart.model.bc.SystemMenuModel
import com.calbenor.ble.mgsmart.model.local.MeshLocalStoage
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IFourSet
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.disposables.Disposable

class FourSetPresenter : BasePresenter<IFourSet>() {

    /**
     * Both models are lazy, so each is built on first use and then reused.
     */
    private val roomModel by lazy { RoomModel() }
    private val systemMenuModel by lazy { SystemMenuModel() }

    /**
     * 获取楼层列表
     */
    fun getAllFloorAndRoom() {
        roomModel
            .getAllFloorAndRoom(MeshUtil.getInstance().meshId, mView.mContext(),
                object : BaseRequestBack<Any>() {
                    override fun requestError(throwable: Throwable) {
                        mView.showErr(throwable.message ?: "楼层数据获取失败")
                    }

                    override fun requestComplete() {
                        mView.hideProgress()
                    }

                    override fun requestBefore(d: Disposable) {
                        mView.showProgress("正在获取楼层列表...")
                    }

                    override fun requestSuccess(result: ResultBean<Any>) {
                        if (result.code == 200) {
                            (result.data as Map<*, *>?)?.let {
                                mView.setFloorList(it["floorList"] as MutableList<FloorBean>? ?: ArrayList())
                            }
                        } else {
                            mView.showErr(result.msg)
                        }
                    }
                })
    }

    /**
     * A null source leaves its map empty, but the map is still sent. With no user info, u is {}
     * and still goes out as user.
     */
    fun save(key: String, selRoom: RoomBean) {
        //用户信息
        val u = LinkedHashMap<String, Any>()
        AccountUtils.getInstance().getUserInfo()?.apply {
            u["password"] = password
            u["id"] = id
            u["userId"] = id
            u["headPortrait"] = headPortrait
            u["phone"] = phone
            u["userName"] = userName
            u["permissions"] = permissions
        }

        //mesh信息
        val m = LinkedHashMap<String, Any>()
        MeshUtil.getInstance().mesh?.apply {
            m["password"] = password
            m["id"] = id
            m["encrypt"] = encrypt
            m["meshName"] = meshName
            m["deviceCount"] = deviceCount
        }


        //选中的房间
        val r = LinkedHashMap<String, Any>()
        r["roomName"] = selRoom.roomName
        r["id"] = selRoom.id
        r["lightGroupId"] = selRoom.lightGroupId
        r["curtainsGroupId"] = selRoom.curtainsGroupId


        val localList = MeshLocalStoage.getInstance().serviceData
        val sceneList = ArrayList<Any>()
        // Every floor and room in local storage is scanned. Every room whose id matches selRoom.id
        // adds its scenes, so no match gives an empty scenes list.
        localList.forEach { flo ->
            flo.roomList.forEach { room ->
                if (room.id == selRoom.id) {
                    room.sceneList.forEach {
                        sceneList.add(linkedMapOf<String, Any>().apply {
                            put("sortIndex", it.sortIndex)
                            put("sceneName", it.sceneName)
                            put("id", it.id)
                            // scenarioId is filled from sceneId, while id is the scene's own id,
                            // and sceneType is sent as its id.
                            put("scenarioId", it.sceneId)
                            put("sceneType", it.sceneType.id)
                        })
                    }
                }
            }
        }


        // linkedMapOf keeps insertion order, so the JSON lists room, mesh, scenes, user and token
        // in that order.
        val params = linkedMapOf<String, Any>().apply {
            put("room", r)
            put("mesh", m)
            put("scenes", sceneList)
            put("user", u)
            put("token", AccountUtils.getInstance().token)
        }

        val toJson = LinkedHashMap<String, Any>().apply {
            put("uqKey", key)
            // params is turned into one JSON string and placed under json beside uqKey, not sent
            // as nested objects.
            put("json", GsonUtils.toJson(params))
        }


        // Only requestSuccess is overridden here. saveSuccess runs for any result delivered to it,
        // since result.code is not read.
        systemMenuModel.updateFourSet(toJson, mView.mContext(), object : MyRequestBack<Any>() {
            override fun requestSuccess(result: ResultBean<Any>) {
                mView.saveSuccess()
            }
        })
    }


}
