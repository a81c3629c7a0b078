/*
 * Wraps the floor and room endpoints of mApi, building a small parameter map per call. Floors are
 * created and listed by meshId, and rooms are listed by floorId. Most methods pass a tag and
 * BaseRequestBack to request() and return nothing. The second getAllFloorAndRoom overload returns
 * the Observable so the caller can subscribe and combine it. Sorting sends only the ids of the
 * moved item and its target, and updateRoomImg takes a map the caller builds itself.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack

import io.reactivex.Observable

class RoomModel : BaseModel() {

    // 创建楼层
    fun createFloor(name: String, meshId: String, tag: Any, callBack: BaseRequestBack<Any>) {
        val params = mutableMapOf<String, Any>(
            "meshId" to meshId,
            "floorName" to name
        )
        mApi.createFloor(params).request(tag, callBack)
    }

    // 获取楼层列表
    fun getFloorList(meshId: String, tag: Any, callBack: BaseRequestBack<Map<String, List<FloorBean>>>) {
        val params = mutableMapOf<String, Any>(
            "meshId" to meshId
        )
        mApi.getFloorList(params).request(tag, callBack)
    }

    // 修改楼层名称
    fun updateFloorName(
        floorId: Long,
        floorName: String,
        tag: Any,
        callBack: BaseRequestBack<Any>
    ) {
        // The floor is addressed by id alone, so floorName is the only value that changes.
        val params = mutableMapOf<String, Any>(
            "id" to floorId,
            "floorName" to floorName
        )
        mApi.updateFloorName(params).request(tag, callBack)
    }

    // 删除楼层
    fun delFloor(floorId: Long, tag: Any, callBack: BaseRequestBack<Any>) {
        val params = mutableMapOf<String, Any>(
            "id" to floorId
        )
        mApi.delFloor(params).request(tag, callBack)
    }

    // 获取楼层房间列表
    fun getRoomList(floorId: Long, tag: Any, callBack: BaseRequestBack<Map<String, List<RoomBean>>>) {
        // Rooms are fetched per floor, so listing every room in a mesh needs getAllFloorAndRoom
        // instead.
        val params = mutableMapOf<String, Any>(
            "floorId" to floorId
        )
        mApi.getRoomList(params).request(tag, callBack)
    }

    // 创建房间
    fun createRoom(
        floorId: Long,
        roomName: String,
        meshId: String,
        tag: Any,
        callBack: BaseRequestBack<Map<String, RoomBean>>
    ) {
        // A new room needs both its floor and its mesh; the result map carries the created
        // RoomBean to the callback.
        val params = mutableMapOf<String, Any>(
            "floorId" to floorId,
            "roomName" to roomName,
            "meshId" to meshId
        )
        mApi.createRoom(params).request(tag, callBack)
    }

    // 修改房间名称
    fun updateRoomName(
        roomId: Long,
        roomName: String,
        tag: Any,
        callBack: BaseRequestBack<Any>
    ) {
        val params = mutableMapOf<String, Any>(
            "id" to roomId,
            "roomName" to roomName
        )
        mApi.updateRoom(params).request(tag, callBack)
    }

    // 删除房间
    fun delRoom(roomId: Long, tag: Any, callBack: BaseRequestBack<Any>) {
        val params = mutableMapOf<String, Any>(
            "id" to roomId
        )
        mApi.delRoom(params).request(tag, callBack)
    }

    // 移动房间楼层
    fun moveToFloor(roomIds: List<Long>, floorId: Long, tag: Any, callBack: BaseRequestBack<Any>) {
        // All listed room ids travel as one value, so every room in the list moves to the same
        // floor in a single request.
        val params = mutableMapOf<String, Any>(
            "roomIds" to roomIds,
            "floorId" to floorId
        )
        mApi.moveToFloor(params).request(tag, callBack)
    }

    // 获取所有楼层及房间
    fun getAllFloorAndRoom(meshId: String, tag: Any, callBack: BaseRequestBack<Map<String, List<FloorBean>>>) {
        val params : MutableMap<String, Any> = mutableMapOf(
            "meshId" to meshId
        )
        mApi.getAllFloorAndRoom(params).request(tag, callBack)
    }

    // 获取所有楼层及房间
    fun getAllFloorAndRoom(meshId: String)
    : Observable<ResultBean<Map<String, List<FloorBean>>>> {
        // The caller subscribes to this Observable and must handle errors itself, since no
        // BaseRequestBack is involved.
        val params  = mutableMapOf<String, Any>(
            "meshId" to meshId
        )
        return mApi.getAllFloorAndRoom(params)
    }

    fun updateFloorSort(
        floor: FloorBean,
        replaceItem: FloorBean,
        tag: Any,
        callBack: BaseRequestBack<Any>
    ) {
        // Only the two ids are sent; dragging floor 4 onto floor 7 sends id=4 and targetId=7.
        val params = mutableMapOf<String, Any>(
            "id" to floor.id,
            "targetId" to replaceItem.id
        )
        mApi.updateFloorSort(params).request(tag, callBack)
    }

    fun updateRoomSort(
        room: RoomBean,
        replaceItem: RoomBean,
        tag: Any,
        callBack: BaseRequestBack<Any>
    ) {
        // Same pattern as updateFloorSort, with room ids in place of floor ids.
        val params = mutableMapOf<String, Any>(
            "id" to room.id,
            "targetId" to replaceItem.id
        )
        mApi.updateRoomSort(params).request(tag, callBack)
    }

    fun updateRoomImg(
        params : MutableMap<String, Any?>,
        tag: Any,
        callBack: BaseRequestBack<Map<String, RoomBean>>
    ) {
        // Unlike the other methods, the caller supplies the whole parameter map, and null values
        // are allowed in it.
        mApi.updateRoomImg(params).request(tag, callBack)
    }

}
