/*
 * Stores app settings and session data as key-value preferences. Most accessors use the default
 * SPUtils store, but the protocol-viewed flag lives in its own "protocol" preferences file.
 * Objects such as the user and role permissions are saved as Gson JSON strings and parsed back
 * when read. Some keys are built from a user id and a mesh id, so each user and mesh keeps its own
 * value. Each getter pairs with a saver on the same key, and the defaults passed to the getters
 * decide what a fresh install sees.
 */
package com.calbenor.ble.mgsmart.utils

import android.content.Context.MODE_PRIVATE

import androidx.core.content.edit
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.calbenor.ble.mgsmart.base.BaseApplication
import com.calbenor.ble.mgsmart.entity.app.RoleBean
import com.calbenor.ble.mgsmart.entity.app.UserBean

/**
 * 其他相关SharedPreferenceUtils 工具类
 */
class MySPUtils {
    /**
     * All members live in the companion object, so callers use them as static helpers without
     * creating an instance.
     */
    companion object {
        fun getToken(): String {
            // No default is passed, so a missing token comes back as the library's default string
            // rather than null.
            return SPUtils.getInstance().getString("m_token")
        }

        fun saveToken(token: String) {
            SPUtils.getInstance().put("m_token", token)
        }

        fun clearToken() {
            SPUtils.getInstance().remove("m_token")
        }

        fun getMasterName(): String {
            return SPUtils.getInstance().getString("mesh_master_name", "")
        }

        fun saveMasterName(masterName: String) {
            SPUtils.getInstance().put("mesh_master_name", masterName)
        }


        fun saveUserBean(user: UserBean) {
            val s = GsonUtils.toJson(user)
            SPUtils.getInstance().put("user_info", s)
        }

        fun getUserInfo(): UserBean? {
            val user = SPUtils.getInstance().getString("user_info")
            // A missing key reads as blank, so an absent value and an empty stored value both
            // return null before reaching the Gson parser.
            if (user.isNullOrBlank()) {
                return null
            }
            return GsonUtils.fromJson(user, UserBean::class.java)
        }

        fun clearUserInfo() {
            SPUtils.getInstance().remove("user_info")
            // Clearing the user also removes the token, so a later getToken no longer returns the
            // old session token.
            MySPUtils.clearToken()
        }

        fun saveShowHistory(isShowHistory: Boolean) {
            SPUtils.getInstance().put("is_show_history_message", isShowHistory)
        }

        /**
         * 是否显示历史消息
         */
        fun showHistory(): Boolean {
            // Defaults to true, so history messages show until the user turns them off; vibration
            // and Bluetooth status below default the same way.
            return SPUtils.getInstance().getBoolean("is_show_history_message", true)
        }

        /**
         * 是否开启振动
         */
        fun isOpenVibration(): Boolean {
            return SPUtils.getInstance().getBoolean("is_open_vibration", true)
        }

        fun saveOpenVibration(isOpenVibration: Boolean) {
            SPUtils.getInstance().put("is_open_vibration", isOpenVibration)
        }


        fun isShowHouseArea(): Boolean {
            return SPUtils.getInstance().getBoolean("is_show_house_area", false)
        }

        fun saveShowHouseArea(isShowHouseArea: Boolean) {
            SPUtils.getInstance().put("is_show_house_area", isShowHouseArea)
        }


        /**
         *是否查看协议
         */
        fun isLookProtocol(): Boolean {
            val app = BaseApplication.getInstance()
            // Reads from a separate "protocol" preferences file instead of the SPUtils store, so
            // removing keys through SPUtils leaves this flag untouched.
            val sp = app.getSharedPreferences("protocol", MODE_PRIVATE)
            return sp.getBoolean("is_look_protocol", false)
        }

        /**
         *保存查看协议
         */
        fun saveLookProtocol(isLook: Boolean) {
            val app = BaseApplication.getInstance()
            val sp = app.getSharedPreferences("protocol", MODE_PRIVATE)
            // The edit extension applies the change asynchronously by default; the file name and
            // key must match the ones isLookProtocol reads.
            sp.edit {
                putBoolean("is_look_protocol", isLook)
            }
        }


        /**
         * 是否设置过别名
         */
        fun isSetAlias(user: UserBean): Boolean {
            // The key ends with the user id, so for example id 42 gives "Alias_42" and each
            // account tracks its alias flag separately.
            return SPUtils.getInstance().getBoolean("Alias_" + user.id, false)
        }

        /**
         * 保存 是否设置过别名
         */
        fun saveSetAlias(save: Boolean, user: UserBean) {
            SPUtils.getInstance().put("Alias_" + user.id, save)
        }

        //保存角色权限
        fun onSaveRolePms(userId: Long, meshId: String, rolePms: RoleBean) {
            // The key combines user and mesh, so for example userId 7 and meshId "abc" give
            // "role_pms_7_abc"; the RoleBean is stored as JSON.
            SPUtils.getInstance().put("role_pms_" + userId + "_" + meshId, GsonUtils.toJson(rolePms))
        }

        //读取角色权限
        fun getRolePms(userId: Long, meshId: String): RoleBean? {
            val u = SPUtils.getInstance().getString("role_pms_" + userId + "_" + meshId)
            return GsonUtils.fromJson(u, RoleBean::class.java)
        }

        /**
         * 获取默认tab
         */
        fun getCurtainTab(userId: Long, meshId: String): Int {
            // Uses the same user-and-mesh key scheme as the role permissions, and returns 0 when
            // no tab has been saved.
            return SPUtils.getInstance().getInt("curtain_tab_" + userId + "_" + meshId, 0)
        }

        /**
         * 保存tab
         */
        fun saveCurtainTab(tab: Int, userId: Long, meshId: String) {
            SPUtils.getInstance().put("curtain_tab_" + userId + "_" + meshId, tab)
        }


        fun getAiContinuous(): Boolean {
            return SPUtils.getInstance().getBoolean("ai_continuous", false)
        }

        fun saveAiContinuous(isContinuous: Boolean) {
            SPUtils.getInstance().put("ai_continuous", isContinuous)
        }

        /**
         * 保存蓝牙状态
         */
        fun saveBleStatus(isOpenBluetooth: Boolean) {
            SPUtils.getInstance().put("ble_status", isOpenBluetooth)
        }

        /**
         * 读取蓝牙状态
         */
        fun getBleStatus(): Boolean {
            return SPUtils.getInstance().getBoolean("ble_status", true)
        }

        /**
         * 读通用蓝牙权限是否拒绝过
         */
        fun isRejectPermission(): Boolean {
            // The flag is stored under the "isRequestPermission" key, which saveRejectPermission
            // also writes, and it reads false until a rejection is saved.
            return SPUtils.getInstance().getBoolean("isRequestPermission", false)
        }

        /**
         * 保存通用蓝牙权限是否拒绝过
         */
        fun saveRejectPermission(isReject: Boolean) {
            SPUtils.getInstance().put("isRequestPermission", isReject)
        }



    }
}
