/*
 * Stores, per user and per mesh, the room last picked, as JSON in `SPUtils` preferences. The
 * preference key is made of the `AccountUtils` user id, the `MeshUtil` mesh id and a `_room`
 * suffix.
 */
package com.calbenor.ble.mgsmart.model.bc

import android.text.TextUtils

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

class HomeModel: BaseModel() {
    /**
     * 缓存当前用户在当前网络下选择的房间
     */
    fun saveUseCacheRoom(room: RoomBean?) {
        // Null is stored as an empty string, which the reader turns back into null.
        val json = if (room == null) {
            ""
        } else {
            GsonUtils.toJson(room)
        }
        SPUtils.getInstance().put(AccountUtils.getInstance().getUserId()+ "_" + MeshUtil.getInstance().meshId+ "_room", json)
    }

    fun getUserCacheRoom(): RoomBean? {
        // This key must be built the same way as the one in `saveUseCacheRoom`.
        val json = SPUtils.getInstance().getString(AccountUtils.getInstance().getUserId() + "_"  + MeshUtil.getInstance().meshId+ "_room")
        if (!TextUtils.isEmpty(json)) {
            try {
               // Bad JSON is logged and falls through to return null.
               return GsonUtils.fromJson(json, RoomBean::class.java)
            } catch (e: Exception) {
               e.printStackTrace()
            }
        }
        return null
    }

}
