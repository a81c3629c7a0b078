/*
 * Wraps mesh network requests: creating a mesh alone or with its floors and rooms, renaming,
 * listing and deleting. Most methods pass an `mApi` call to `request` with a tag and callback. The
 * create-with-floors method builds a nested map and sends it as a JSON body. One `getMeshList`
 * overload instead returns an Observable already set to run on the IO scheduler and deliver on the
 * main thread.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class MyCenterModel : BaseModel() {
    /**
     *
     * 创建网络
     */
    fun createMesh(meshName: String, password: String, tag: Any, callback: BaseRequestBack<Any>) {
        val map = mutableMapOf<String, Any>()
        map["password"] = password
        map["meshName"] = meshName
        // This simple form sends a flat map with no floors.
        request(mApi.createMesh(map), tag, callback)
    }

    /**
     * 创建网络和楼层、房间
     */
    fun createMesh(meshName: String, password: String, floors: List<FloorBean>, tag: Any, callback: BaseRequestBack<MutableMap<String, Any>>) {
        // Body shape: `mesh` holds name and password, `floorList` holds floors, and each floor
        // holds its `roomList` of rooms.
        val map = mutableMapOf<String, Any>()
        val meshMap = mutableMapOf<String, Any>()
        val floorList = mutableListOf<Any>()
        meshMap["meshName"] = meshName
        meshMap["password"] = password
        // The lists are put into the map before the loop fills them; the map keeps references, so
        // the rooms added later still appear when the map is serialized.
        map["mesh"] = meshMap
        map["floorList"] = floorList

        for (f in floors) {
            val floorMap = mutableMapOf<String, Any>()
            val roomList = mutableListOf<Any>()
            floorMap["floorName"] = f.floorName
            floorMap["roomList"] = roomList
            for (r in f.roomList) {
                val roomMap = mutableMapOf<String, Any>()
                roomMap["roomName"] = r.roomName
                // A null portrait is sent as an empty string so the key is always present.
                roomMap["headPortrait"] = r.headPortrait ?: ""
                roomMap["portraitType"] = r.portraitType
                roomList.add(roomMap)
            }
            floorList.add(floorMap)
        }
        // The nested map is turned into JSON text with Gson and sent as an `application/json`
        // body; an empty `floors` sends an empty `floorList`.
        val requestBody = RequestBody.create("application/json".toMediaTypeOrNull(), GsonUtils.toJson(map))
        request(mApi.createMeshAndFloor(requestBody), tag, callback)
    }

    /**
     * 更改Mesh的名称
     */
    fun updateMeshName(mesh: MeshBean, name: String, tag: Any, callback: BaseRequestBack<Any>) {
        val map = mutableMapOf<String, Any>()
        // The mesh is found by its `id`, and the new name replaces `meshName`.
        map["id"] = mesh.id
        map["meshName"] = name
        request(mApi.updateMeshName(map), tag, callback)
    }

    /**
     * 获取所有的网络信息
     */
    fun getMeshList(tag: Any, callback: BaseRequestBack<MutableMap<String, Any>>) {
        request(mApi.getMeshList(), tag, callback)
    }


    /**
     * 获取所有的网络信息
     */
    fun getMeshList(tag: Any) : Observable<ResultBean<MutableMap<String, Any>>> {
        // The caller gets a stream that subscribes on the IO scheduler and delivers results on the
        // Android main thread.
        return mApi.getMeshList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 删除网络
     */
    fun deleteMesh(id: String, tag: Any, callback: BaseRequestBack<Any>) {
        val map = mutableMapOf<String, Any>()
        // Only the mesh id is sent to delete the mesh.
        map["id"] = id
        request(mApi.deleteMesh(map), tag, callback)
    }
}
