/*
 * Builds the request data for group operations and passes it to `mApi`, in two styles: callback
 * methods hand the call to `request` with a tag and a `BaseRequestBack`, and Observable methods
 * return the `mApi` stream for the caller to subscribe to. Device lists become maps of `id`,
 * `groupId` and `unitIndex` under a `deviceList` key, next to a `group` map. Several Observable
 * methods, and `delGroup`, first call `AppCommUtil.updateAIEntity` and `saveMeshChangeTime` with
 * `MeshUtil`'s current mesh id. Those calls run when the method is called, before any request is
 * made, so they happen even if the request later fails or is never subscribed.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.Observable

/**
 * Description: 分组设备界面的相关处理类
 *
 */
class GroupModel : BaseModel() {

    /**
     * 获取所有的分组信息
     */
    fun getAllGroup(meshId: String, tag: Any, callback: BaseRequestBack<Map<String, List<GroupBean>>>) {
        // The group list is queried by the mesh id alone, sent as a one-key map.
        val map = mutableMapOf<String, Any>()
        map["meshId"] = meshId
        return request(mApi.getGroupList(map), tag, callback)
    }

    /**
     * 获取分组的详情
     */
    fun getGroupDetail(groupId: Long, tag: Any, callback: BaseRequestBack<Map<String, Any>>) {
        val map = mutableMapOf<String, Any>()
        // The group id goes under the key `id`, not `groupId`.
        map["id"] = groupId
        request(mApi.getGroupDetail(map), tag, callback)
    }

    /**
     * 创建分组
     */
    fun createGroup(meshId: String, groupName: String
                    , deviceType: DeviceType
                    , roomId: Long, devList: List<MGDeviceBean>
                    , tag: Any, callback: BaseRequestBack<Map<String, GroupBean>>) {
        val mapParams = mutableMapOf<String, Any>()
        mapParams["meshId"] = meshId
        mapParams["roomId"] = roomId
        mapParams["groupName"] = groupName
        // `groupType` is taken from the device type's `key`, not from the enum name.
        mapParams["groupType"] = deviceType.key

        val listChild = mutableListOf<Any>()
        for (dev in devList) {
            val childMap = mutableMapOf<String, Any>()
            childMap["id"] = dev.id
            childMap["groupId"] = dev.groupId
            // Only loop devices carry a unit index: a `LoopBean` with `loopIndex` 2 sends
            // `unitIndex` 2, and any other device sends -1.
            childMap["unitIndex"] = if (dev is LoopBean) {
                dev.loopIndex
            } else -1
            listChild.add(childMap)
        }

        // The body nests the group fields under `group` and the devices under `deviceList`; an
        // empty `devList` sends an empty list, not a missing key.
        val params = mutableMapOf<String, Any>()
        params["group"] = mapParams
        params["deviceList"] = listChild
        request(mApi.createGroup(params), tag, callback)
    }

    /**
     * 创建分组
     */
    fun createGroup(meshId: String, groupName: String
                    , deviceType: DeviceType
                    , roomId: Long, devList: List<MGDeviceBean>): Observable<ResultBean<MutableMap<String, GroupBean>>> {
        val mapParams = mutableMapOf<String, Any>()
        mapParams["meshId"] = meshId
        mapParams["roomId"] = roomId
        mapParams["groupName"] = groupName
        mapParams["groupType"] = deviceType.key

        val listChild = mutableListOf<Any>()
        for (dev in devList) {
            val childMap = mutableMapOf<String, Any>()
            childMap["id"] = dev.id
            childMap["groupId"] = dev.groupId
            childMap["unitIndex"] = if (dev is LoopBean) {
                dev.loopIndex
            } else -1
            listChild.add(childMap)
        }

        val params = mutableMapOf<String, Any>()
        params["group"] = mapParams
        params["deviceList"] = listChild
        // These use `MeshUtil`'s current mesh id, not the `meshId` argument, so they mark
        // whichever mesh is active even if the two differ.
        AppCommUtil.updateAIEntity(MeshUtil.getInstance().meshId, true)
        AppCommUtil.saveMeshChangeTime(MeshUtil.getInstance().meshId)
        return mApi.createGroup(params)
    }


    /**
     * 删除分组
     */
    fun delGroup(meshId: String, group: GroupBean, tag: Any, callback: BaseRequestBack<Any>) {
        AppCommUtil.updateAIEntity(MeshUtil.getInstance().meshId, true)
        AppCommUtil.saveMeshChangeTime(MeshUtil.getInstance().meshId)
        val map = mutableMapOf<String, Any>()
        map["meshId"] = meshId
        // Both the group's `groupId` (as `deviceGroupId`) and its record `id` are sent.
        map["deviceGroupId"] = group.groupId
        map["id"] = group.id
        request(mApi.delGroup(map), tag, callback)
    }

    /**
     * 删除分组内的设备
     */
    fun delDevFromGroup(group: GroupBean, dev: MGDeviceBean): Observable<ResultBean<Any>> {
        AppCommUtil.updateAIEntity(MeshUtil.getInstance().meshId, true)
        AppCommUtil.saveMeshChangeTime(MeshUtil.getInstance().meshId)
        val map = mutableMapOf<String, Any>()
        map["deviceId"] = dev.id
        // Here `unitIndex` comes from `loopIndex2Service`, not from the `LoopBean` check used when
        // building device lists.
        map["unitIndex"] = dev.loopIndex2Service
        // The server key `groupId` takes the group's record `id`, not its `groupId`.
        map["groupId"] = group.id
        return mApi.delDevFromGroup(map)
    }

    /**
     * 批量删除分组
     */
    fun delGroupList(groupList: List<GroupBean>): Observable<ResultBean<Any>> {
        AppCommUtil.updateAIEntity(MeshUtil.getInstance().meshId, true)
        AppCommUtil.saveMeshChangeTime(MeshUtil.getInstance().meshId)
        // Each group becomes a map holding only its `id`; the list is wrapped by `getRequestBody`,
        // and an empty input sends an empty array.
        val list = mutableListOf<Any>()
        for (g in groupList) {
            val map = mutableMapOf<String, Any>()
            map["id"] = g.id
            list.add(map)
        }
        return mApi.delGroupList(getRequestBody(list))
    }

    /**
     * 修改分组名称
     */
    fun updateGroupName(name: String, group: GroupBean): Observable<ResultBean<Any>> {
        AppCommUtil.updateAIEntity(MeshUtil.getInstance().meshId, true)
        AppCommUtil.saveMeshChangeTime(MeshUtil.getInstance().meshId)
        val map = mutableMapOf<String, Any>()
        map["groupName"] = name
        map["id"] = group.id
        return mApi.updateGroupName(map)
    }

    /**
     * This callback version does not run the mesh bookkeeping calls that the Observable version
     * makes.
     */
    @Deprecated("旧方法")
    fun updateGroupName(name: String, group: GroupBean
                        , tag: Any, callback: BaseRequestBack<Any>) {
        val map = mutableMapOf<String, Any>()
        map["groupName"] = name
        map["id"] = group.id
        request(mApi.updateGroupName(map), tag, callback)
    }

    @Deprecated("旧方法")
    fun updateGroupDev(groupId: Long, deviceGroupId: Int, roomId: Long
                       , devList: List<MGDeviceBean>, tag: Any, callback: BaseRequestBack<Any>) {
        // Unlike creation, the group map carries `id`, `deviceGroupId` and `roomId`, but no mesh
        // id or name.
        val mapParams = mutableMapOf<String, Any>()
        mapParams["id"] = groupId
        mapParams["deviceGroupId"] = deviceGroupId
        mapParams["roomId"] = roomId

        val listChild = mutableListOf<Any>()
        for (dev in devList) {
            val childMap = mutableMapOf<String, Any>()
            childMap["id"] = dev.id
            childMap["groupId"] = dev.groupId
            childMap["unitIndex"] = if (dev is LoopBean) {
                dev.loopIndex
            } else -1
            listChild.add(childMap)
        }

        val params = mutableMapOf<String, Any>()
        params["group"] = mapParams
        params["deviceList"] = listChild
        request(mApi.updateGroupDev(params), tag, callback)
    }

    /**
     * 修改分组下的设备
     */
    fun updateGroupDev(groupId: Long, deviceGroupId: Int, roomId: Long, devList: List<MGDeviceBean>)
            : Observable<ResultBean<Any>> {
        // The device list is built the same way as in `createGroup`, and no mesh bookkeeping runs
        // before the request.
        val mapParams = mutableMapOf<String, Any>()
        mapParams["id"] = groupId
        mapParams["deviceGroupId"] = deviceGroupId
        mapParams["roomId"] = roomId

        val listChild = mutableListOf<Any>()
        for (dev in devList) {
            val childMap = mutableMapOf<String, Any>()
            childMap["id"] = dev.id
            childMap["groupId"] = dev.groupId
            childMap["unitIndex"] = if (dev is LoopBean) {
                dev.loopIndex
            } else -1
            listChild.add(childMap)
        }

        val params = mutableMapOf<String, Any>()
        params["group"] = mapParams
        params["deviceList"] = listChild
        return mApi.updateGroupDev(params)
    }

    /**
     * 修改分组的顺序
     */
    fun updateGroupSort(group: GroupBean, replaceItem: GroupBean
                        , tag: Any, callBack: BaseRequestBack<Any>) {
        val map = mutableMapOf<String, Any>()
        // The server gets the moved group's `id` and the `id` of the group it swaps with as
        // `targetId`.
        map["id"] = group.id
        map["targetId"] = replaceItem.id
        request(mApi.updateGroupSort(map), tag, callBack)
    }
}
