/*
 * Keeps the signed-in user, the token and the user's role permissions, caching each in memory in
 * front of MySPUtils storage, and swaps in a separate user and token while experience mode is on.
 * One lazily built instance is shared through the holder object. While the current mesh record is
 * not the user's own (role other than "0"), onStartUtil or onResumeUtil starts a poll. Each tick,
 * if the app is in the foreground, it sends findUserPms with the presenter's base params, the user
 * id and the mesh id, stores the returned role and reports it to the registered
 * PmsRoleCallBackListener. The stored role then drives the floor and room filters and the menu and
 * setting checks, and onDestroyUtil cancels every subscription.
 */
package com.calbenor.ble.mgsmart.utils

import android.util.Log

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BaseApplication
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.PmsBean
import com.calbenor.ble.mgsmart.entity.app.RoleBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.calbenor.ble.mgsmart.model.network.API
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * describe 关于账户的工具
 */
class AccountUtils private constructor() {
    /**
     * Filled from MySPUtils on the first read in getUserInfo and replaced by updateUserInfo.
     */
    private var userBean: UserBean? = null
    private var cachedToken: String? = null
    /**
     * Set from a poll response, or loaded by getCurrentUserRoleInfo from the copy cached per user
     * id and mesh id.
     */
    private var roleBean: RoleBean? = null
    var isStart = false
    private lateinit var roleDis: Disposable
    /**
     * Whether this is initialized is how onStartUtil tells that polling has already started. It
     * stays initialized after onDestroyUtil, so from then on only onResumeUtil restarts the poll.
     */
    private lateinit var timeDis: Disposable
    /**
     * Holds both the poll and the pending request, so one clear cancels both; the composite stays
     * usable for later adds.
     */
    private val comDisposable by lazy { CompositeDisposable() }
    private val params = mutableMapOf<String, Any>()
    private var pmsListener: PmsRoleCallBackListener? = null
    private var experienceToken: String? = null
    /**
     * While true, getUserInfo, getUserId and getToken return the experience values, and the stored
     * user and token stay untouched.
     */
    private var M_Experience = false
    private var experienceUserBean: UserBean? = null

    /**
     * 更新用户信息
     */
    fun updateUserInfo(data: UserBean) {
        userBean = data
        MySPUtils.saveUserBean(data)
        // The crash reporter's device id becomes the user id, so reports can be matched to
        // accounts.
        CrashReport.setDeviceId(BaseApplication.instance, data.id.toString())
    }

    // Property forms of this class's getters, as callers across the app read them
    val userInfo: UserBean? @JvmName("userInfoValue") get() = getUserInfo()
    val userId: String @JvmName("userIdValue") get() = getUserId()
    val token: String @JvmName("tokenValue") get() = getToken()
    val isExperience: Boolean @JvmName("isExperienceValue") get() = isExperience()
    val isDeveloper: Boolean @JvmName("isDeveloperValue") get() = isDeveloper()
    val currentUserRoleInfo: RoleBean? @JvmName("currentUserRoleInfoValue") get() = getCurrentUserRoleInfo()

    /**
     * 获取用户信息
     */
    fun getUserInfo(): UserBean? {
        // In experience mode this returns experienceUserBean even when it is null, with no
        // fallback to the stored user.
        if (M_Experience) return experienceUserBean
        if (userBean == null) {
            // Storage is read only while the cache is null; if storage also has no user, the next
            // call reads it again.
            userBean = MySPUtils.getUserInfo()
        }
        return userBean
    }

    /**
     * 获取用户ID
     */
    fun getUserId(): String {
        // A user with id 42 gives "42"; no user gives "".
        return if (M_Experience) {
            experienceUserBean?.id?.toString() ?: ""
        } else {
            getUserInfo()?.id?.toString() ?: ""
        }
    }

    /**
     * 更新Token
     * @param token token
     */
    fun updateToken(token: String) {
        this.cachedToken = token
        MySPUtils.saveToken(token)
    }

    /**
     * 获取Token
     * @return Token
     */
    fun getToken(): String {
        if (M_Experience) return experienceToken ?: ""
        if (cachedToken == null) {
            cachedToken = MySPUtils.getToken()
        }
        return cachedToken ?: ""
    }

    /**
     * 开启体验者模式
     */
    fun enterExperiencer(token: String, userBean: UserBean) {
        experienceToken = token
        experienceUserBean = userBean
        M_Experience = true
    }

    /**
     * Only the experience fields are reset, so the stored user and token take effect again at
     * once.
     */
    fun exitExperiencer() {
        M_Experience = false
        experienceToken = null
        experienceUserBean = null
    }

    /**
     * Also drops the cached role, so the next role lookup reloads from storage or waits for the
     * poll.
     */
    fun clearUserInfo() {
        M_Experience = false
        experienceToken = null
        experienceUserBean = null
        userBean = null
        cachedToken = null
        roleBean = null
        MySPUtils.clearUserInfo()
    }

    fun onStartUtil() {
        if (this::timeDis.isInitialized) {
            return
        }
        Log.e(TAG, "onStartUtil")
        startPolling()
    }

    fun onResumeUtil() {
        Log.e(TAG, "onResumeUtil")
        // CompositeDisposable.remove also disposes the old poll. Since interval starts with no
        // delay, the restart requests the role at once when in the foreground.
        if (this::timeDis.isInitialized) {
            comDisposable.remove(timeDis)
        }
        startPolling()
    }

    fun onDestroyUtil() {
        Log.e(TAG, "销毁轮询")
        isStart = false
        comDisposable.clear()
    }

    fun setRolePmsListener(listener: PmsRoleCallBackListener) {
        pmsListener = listener
    }

    private fun startPolling() {
        val connectRecord = MeshUtil.getInstance().connectRecord
        if (connectRecord == null) {
            Log.e(TAG, "没有mesh网信息记录，无法开启轮询")
            return
        }
        // Role "0" marks a mesh the user owns: there is no poll, and the listener is told the user
        // is master with no role bean.
        if (connectRecord.role == "0") {
            Log.e(TAG, "当前mesh网是自己的，不用轮询")
            pmsListener?.initRoleBean(true, null)
            return
        }
        // The interval emits 0, 1, 2 and so on: the first tick at once, then one every 300000 ms.
        // Ticks are handled on the main thread.
        Observable.interval(0, REQUEST_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The disposable is stored before the first tick, so onResumeUtil and
                    // onDestroyUtil can cancel it.
                    timeDis = it
                    comDisposable.add(timeDis)
                    isStart = true
                }.doOnNext {
                    Log.e(TAG, "轮询 $it 判断是否在前台: ${AppUtils.isAppForeground()}")
                    if (AppUtils.isAppForeground()) {
                        getRoleInfo()
                    }
                }.subscribe()
    }

    private fun getRoleInfo() {
        if (initParams()) {
            // A request still in flight is removed, which disposes it, so an older response cannot
            // arrive after a newer one.
            if (this::roleDis.isInitialized) {
                if (!roleDis.isDisposed) {
                    Log.e(TAG, "取消上次请求")
                    comDisposable.remove(roleDis)
                }
            }
            API.getInstance().getAPIServer().findUserPms(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResultBean<MutableMap<String, RoleBean>?>> {
                        override fun onSubscribe(d: Disposable) {
                            roleDis = d
                            comDisposable.add(roleDis)
                        }

                        // Errors are dropped; the last role and listener state stay as they are
                        // until the next tick.
                        override fun onError(e: Throwable) {
                        }

                        override fun onNext(t: ResultBean<MutableMap<String, RoleBean>?>) {
                            Log.e(TAG, "角色权限回调 code:${t.code}")
                            // Code 200 with a "role" entry stores the role, then reports master
                            // when roleLogo is 0. Code 201 calls losePms, and any other code is
                            // ignored.
                            if (t.code == 200) {
                                val roleBean = t.data?.get("role")
                                if (roleBean != null) {
                                    // This must be assigned before rolePmsIsChange, which saves
                                    // and compares this field.
                                    this@AccountUtils.roleBean = roleBean
                                    pmsListener?.initRoleBean(roleBean.roleLogo == 0, roleBean)
                                    if (rolePmsIsChange()) {
                                        Log.e(TAG, "角色权限有改变")
                                        pmsListener?.roleBeanChange(roleBean)
                                    }
                                }
                            } else if (t.code == 201) {
                                pmsListener?.losePms()
                            }
                        }

                        override fun onComplete() {
                        }

                    })
        } else {
            Log.e(TAG, "条件不满足，舍弃")
        }
    }

    /**
     * Returns true only when the listener gives a presenter, a stored user exists and the mesh id
     * is not blank. The params map is then the presenter's base params plus userId and meshId.
     */
    private fun initParams(): Boolean {
        val currentPresenter = pmsListener?.getCurrentPresenter()
        currentPresenter?.let {
            params.clear()
            // null values are left out, as the JSON body leaves them out
            it.getBaseParams().forEach { (key, value) -> if (value != null) params[key] = value }
            MySPUtils.getUserInfo()?.let { userBean ->
                params["userId"] = userBean.id
                if (MeshUtil.getInstance().meshId.isBlank()) return false
                params["meshId"] = MeshUtil.getInstance().meshId
                return true
            }
        }
        return false
    }

    /**
     * Owned meshes and roleLogo 0 or 1 get the list back as is, and no role gives an empty list.
     * For other roles, a floor is kept only if it has a permitted room, and its roomList is
     * replaced in place. Example: floor A with rooms [1, 2], floor B with [3] and permitted ids
     * [2] gives [A with rooms [2]].
     */
    fun filterDataFromFloor(list: List<FloorBean>): List<FloorBean> {
        if (list.isEmpty()) return mutableListOf()
        val connectRecord = MeshUtil.getInstance().connectRecord
        if (connectRecord?.role == "0") {
            Log.e(TAG, "当前mesh网是自己的，不用过滤")
            return list
        }
        getCurrentUserRoleInfo()?.let {
            val filterList = mutableListOf<FloorBean>()
            when (it.roleLogo) {
                0, 1 -> return list
                else -> {
                    list.forEach { floorBean ->
                        val floorRoomEntities = floorBean.roomList
                        val filterData = filterDataFromRoom(floorRoomEntities)
                        if (filterData.isNotEmpty()) {
                            floorBean.roomList = filterData
                            filterList.add(floorBean)
                        }
                    }
                    return filterList
                }
            }
        }
        return mutableListOf()
    }

     /**
      * An owned mesh returns the same list instance, while roleLogo 0 or 1 returns a copy. Other
      * roles keep rooms whose id is among getValidRoomIds, and no role gives an empty list.
      */
     fun filterDataFromRoom(list: List<RoomBean>): List<RoomBean> {
        if (list.isEmpty()) return mutableListOf()
        val connectRecord = MeshUtil.getInstance().connectRecord
        if (connectRecord?.role == "0") {
            Log.e(TAG, "当前mesh网是自己的，不用过滤")
            return list
        }
        getCurrentUserRoleInfo()?.let {
            return when (it.roleLogo) {
                0, 1 -> list.toMutableList()
                else -> {
                    val validRoomIds = getValidRoomIds()
                    list.filter { roomBean ->
                        validRoomIds.contains(roomBean.id)
                    }.toMutableList()
                }
            }
        }
        return mutableListOf()
    }

    /**
     * Collects roomId from each type 2 entry, keeping duplicates; this is empty when there is no
     * role or no permission list.
     */
    fun getValidRoomIds(): List<Long> {
        val ids = mutableListOf<Long>()
        getCurrentUserRoleInfo()?.let {
            it.rolePermissionsList?.forEach { pmsBean ->
                // type 2: room permission
                if (pmsBean.permissionsType == 2) {
                    ids.add(pmsBean.roomId)
                }
            }
        }
        return ids
    }

    /**
     * 是否存在最高权限（业主）
     */
    fun isMasterRole(): Boolean {
        // Owning the mesh counts as master before any role is checked.
        val connectRecord = MeshUtil.getInstance().connectRecord
        if (connectRecord != null) {
            if (connectRecord.role == "0") {
                return true
            }
        }
        getCurrentUserRoleInfo()?.let {
            return it.roleLogo == 0
        }
        return false
    }

    /**
     * These three and isMasterRole read roleLogo 0 to 3 and return false when there is no role.
     */
    fun isFirstPms(): Boolean {
        return getCurrentUserRoleInfo()?.let {
            it.roleLogo == 1
        } ?: false
    }

    fun isSecondPms(): Boolean {
        return getCurrentUserRoleInfo()?.let {
            it.roleLogo == 2
        } ?: false
    }

    fun isThirdPms(): Boolean {
        return getCurrentUserRoleInfo()?.let {
            it.roleLogo == 3
        } ?: false
    }

    /**
     * Reads the roleBean field directly, without loading the cache, so this is false until a poll
     * or getCurrentUserRoleInfo has set it. The owner check uses MeshUtil's mesh, not
     * connectRecord.
     */
    fun hasSettingPMS(): Boolean {
        if (isExperience()) return true
        if (MeshUtil.getInstance().mesh?.role == "0") return true
        roleBean?.let {
            return when (it.roleLogo) {
                0, 1, 2 -> true
                3 -> false
                else -> {
                    // type 1: menu permission
                    val menuPms = it.rolePermissionsList?.firstOrNull { pmsBean -> pmsBean.permissionsType == 1 }
                    menuPms != null
                }
            }
        }
        return false
    }

    /**
     * 根据menuId判断当前用户是否有此功能菜单权限
     */
    fun hasMenuPMS(menuId: Long): Boolean {
        // Roles 0 to 2 pass and role 3 fails. Any other roleLogo needs a type 1 entry whose menuId
        // equals the argument: menuId 5 with entries [(type 1, menu 5)] gives true.
        if (isExperience()) return true
        val mesh = MeshUtil.getInstance().mesh
        if (mesh?.role == "0") return true
        roleBean?.let {
            return when (it.roleLogo) {
                0, 1, 2 -> true
                3 -> false
                else -> {
                    val menuPms = it.rolePermissionsList?.firstOrNull { pmsBean ->
                        val pmsMenuId = pmsBean.menuId
                        pmsBean.permissionsType == 1
                                && pmsMenuId != null && pmsMenuId == menuId
                    }
                    menuPms != null
                }
            }
        }
        return false
    }

    /**
     * In experience mode this reads the experience user, because it goes through getUserInfo.
     */
    fun isExperience(): Boolean {
        return getUserInfo()?.let {
            it.permissions == 99
        } ?: false
    }

    fun isDeveloper(): Boolean {
        return getUserInfo()?.let {
            it.permissions == 1
        } ?: false
    }

    /**
     * Once set, the role is not reloaded when the mesh changes, only when clearUserInfo resets it
     * or a poll replaces it.
     */
    fun getCurrentUserRoleInfo(): RoleBean? {
        if (roleBean == null) {
            getCacheRoleBean()?.let {
                roleBean = it
            }
        }
        return roleBean
    }

    /**
     * Returns the type 1 entries sorted by menuId in ascending order, with a null menuId first,
     * and an empty list when there is no role or no permission list.
     */
    fun getMenuPmsList(): List<PmsBean> {
        getCurrentUserRoleInfo()?.let {
            val list = it.rolePermissionsList?.filter { pmsBean ->
                pmsBean.permissionsType == 1
            }?.toMutableList()
            list?.let { pmsList->
                if (pmsList.size > 1) {
                    pmsList.sortBy { pms -> pms.menuId }
                }
                return pmsList
            }
        }
        return mutableListOf()
    }

    /**
     * The old cached role is read before the new one is saved, then only the JSON of the
     * permission lists is compared, so a change in roleLogo alone reports no change. This is true
     * with no stored user or no earlier cache, and with a blank mesh id nothing is saved, so every
     * call returns true.
     */
    fun rolePmsIsChange(): Boolean {
        val userInfo = MySPUtils.getUserInfo()
        if (userInfo != null) {
            val userId = userInfo.id
            val meshId = MeshUtil.getInstance().meshId
            val oldRoleBean = getCacheRoleBean()
            if (meshId.isNotBlank()) {
                roleBean?.let {
                    MySPUtils.onSaveRolePms(userId, meshId, it)
                }
            }
            if (oldRoleBean == null) return true
            val oldRoleJson = GsonUtils.toJson(oldRoleBean.rolePermissionsList)
            val newRoleJson = GsonUtils.toJson(roleBean?.rolePermissionsList)
            return oldRoleJson != newRoleJson
        }
        return true
    }

    /**
     * Returns null without a stored user, with a blank mesh id or with no cached role for that
     * pair.
     */
    private fun getCacheRoleBean(): RoleBean? {
        val userInfo = MySPUtils.getUserInfo()
        if (userInfo != null) {
            val userId = userInfo.id
            val meshId = MeshUtil.getInstance().meshId
            if (meshId.isBlank()) return null
            MySPUtils.getRolePms(userId, meshId)?.let {
                return it
            }
        }
        return null
    }

    companion object {
        val instance: AccountUtils
            @JvmName("instanceValue") get() = AccountUtilsHolder.instance
        /**
         * 1000 * 60 * 5 = 300000 ms between polls.
         */
        private const val REQUEST_INTERVAL_TIME: Long = 1000 * 60 * 5
        private const val TAG = "PmsService ==>"

        fun getInstance(): AccountUtils {
            return instance
        }
    }

    /**
     * The lazy delegate is synchronized by default, so concurrent first calls still build one
     * instance.
     */
    private object AccountUtilsHolder {
        val instance: AccountUtils by lazy { AccountUtils() }
    }

    /**
     * initRoleBean fires on each successful poll and at once for an owned mesh; roleBeanChange
     * fires only when the permission list differs from the cached one.
     */
    interface PmsRoleCallBackListener {
        fun getCurrentPresenter(): BasePresenter<*>?
        fun initRoleBean(isMaster: Boolean, roleBean: RoleBean?)
        fun losePms()
        fun roleBeanChange(roleBean: RoleBean)
    }
}
