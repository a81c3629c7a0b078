/*
 * Loads scene and room type definitions from JSON asset files, caches the parsed lists in memory
 * and resolves mipmap resource ids by name. Each list is parsed on first request and stored in
 * mMap under its KEY constant, so later lookups reuse the same list instance.
 */
package com.calbenor.ble.mgsmart.utils

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ResourceUtils
import com.calbenor.ble.mgsmart.base.BaseApplication
import com.calbenor.ble.mgsmart.entity.app.RoomDefType
import com.calbenor.ble.mgsmart.entity.app.scene.SceneDefType

/**
 * 描    述：本地资源方案
 */
object ResUtil {
    const val KEY_SCENE_TYPE = "KEY_SCENE_TYPE"
    const val KEY_ROOM_TYPE = "KEY_ROOM_TYPE"

    /**
     * Holds the parsed lists; callers receive the cached mutable list itself, so any changes they
     * make persist for later calls.
     */
    private val mMap = mutableMapOf<String, Any>()

    fun getSceneType(sceneType: Int): SceneDefType {
        // Falls back to a default-constructed SceneDefType when no entry has the requested id, so
        // callers never get null; room lookup below works the same way.
        return getSceneTypeList().firstOrNull { it ->
            it.id == sceneType
        } ?: SceneDefType()
    }

    fun getSceneTypeList(): MutableList<SceneDefType> {
        val allList: MutableList<SceneDefType>
        if (mMap.containsKey(KEY_SCENE_TYPE)) {
            allList = mMap[KEY_SCENE_TYPE] as MutableList<SceneDefType>
        } else {
            allList = GsonUtils.fromJson(
                ResourceUtils.readAssets2String("scene_icon.json"),
                GsonUtils.getListType(SceneDefType::class.java)
            )
            mMap[KEY_SCENE_TYPE] = allList
        }
        return allList

    }

    fun getRoomType(roomType: Int): RoomDefType {
        return getRoomTypeList().firstOrNull { it ->
            it.id == roomType
        } ?: RoomDefType()
    }

    /**
     * JvmName keeps this property's getter from clashing with the getRoomTypeList function on the
     * JVM.
     */
    val roomTypeList: MutableList<RoomDefType> @JvmName("roomTypeListValue") get() = getRoomTypeList()
    fun getRoomTypeList(): MutableList<RoomDefType> {
        val allList: MutableList<RoomDefType>
        if (mMap.containsKey(KEY_ROOM_TYPE)) {
            allList = mMap[KEY_ROOM_TYPE] as MutableList<RoomDefType>
        } else {
            allList = GsonUtils.fromJson(
                ResourceUtils.readAssets2String("room_icon.json"),
                GsonUtils.getListType(RoomDefType::class.java)
            )
            mMap[KEY_ROOM_TYPE] = allList
        }
        return allList
    }

    fun getMipmapId(name: String): Int {
        // getIdentifier returns 0 when no mipmap with that name exists in the app package.
        return BaseApplication.getInstance().baseContext.resources.getIdentifier(
            name, "mipmap",
            BaseApplication.getInstance().baseContext.packageName
        )
    }
}
