/*
 * Wraps login and account requests: each method puts its arguments into a map when needed and
 * passes the matching `mApi` call to `request` with the caller's tag and callback. It holds no
 * state; only `changePwd` reads anything else, the current user id from `AccountUtils`.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.utils.AccountUtils

/**
 * Description: 登录界面模块的M层实现
 */
class LoginModel : BaseModel() {

    /**
     * 验证用户是否能正常登陆
     */
    fun checkToken(tag: Any, callBack: BaseRequestBack<MutableMap<String, Any>>) {
        // No parameters are sent; the server answers from the request alone.
        request(mApi.checkToken(), tag, callBack)
    }

    /**
     * 注册
     */
    fun registerAccount(phone: String, code: String, pwd: String, tag: Any,
                        callBack: BaseRequestBack<MutableMap<String, Any>>) {
        val map = mutableMapOf<String, Any>()
        map["phone"] = phone
        // The SMS code goes under `phoneCode`, the same key that `resetPwd` uses.
        map["phoneCode"] = code
        map["password"] = pwd
        request(mApi.registerAccount(map), tag, callBack)
    }

    /**
     * 用户登录
     */
    fun userLogin(phone: String, pwd: String, tag: Any,
                  callBack: BaseRequestBack<MutableMap<String, Any>>) {
        val map = mutableMapOf<String, Any>()
        map["phone"] = phone
        map["password"] = pwd
        request(mApi.userLogin(map), tag, callBack)
    }

    /**
     * 更新用户昵称、头像、用户所在地区
     */
    fun updateUserNameInfo(params: MutableMap<String, Any?>, tag: Any, callBack: BaseRequestBack<MutableMap<String, Any>>) {
        // The caller's map is sent as it is, null values included, so the caller chooses which
        // fields change.
        request(mApi.updateUserNameInfo(params), tag, callBack)
    }

    /**
     * 更新用户头像
     */
    fun updateUserHead(params: MutableMap<String, Any?>, tag: Any, callBack: BaseRequestBack<MutableMap<String, UserBean>>) {
        // The callback gets a map of `UserBean`, not a plain map.
        request(mApi.updateUserHead(params), tag, callBack)
    }

    /**
     * 获取短信验证码
     */
    fun getPhoneCode(phone: String, tag: Any, callBack: BaseRequestBack<MutableMap<String, Any>>) {
        val map = mutableMapOf<String, Any>()
        map["phone"] = phone
        // Only the phone number is sent for the code request.
        request(mApi.getPhoneCode(map), tag, callBack)
    }

    /**
     * 重置密码
     */
    fun resetPwd(phone: String, phoneCode: String, pwd: String, tag: Any
                 , callBack: BaseRequestBack<MutableMap<String, Any>>) {
        val map = mutableMapOf<String, Any>()
        map["phone"] = phone
        map["phoneCode"] = phoneCode
        map["password"] = pwd
        // The keys are the same as registration, but the call goes to `resetPassword`.
        request(mApi.resetPassword(map), tag, callBack)
    }

    /**
     * 修改用户密码
     */
    fun changePwd(oldPwd: String, pwd: String, tag: Any, callBack: BaseRequestBack<MutableMap<String, Any>>) {
        val map = mutableMapOf<String, Any>()
        // The user id comes from the logged-in account, not a parameter, so a user must be logged
        // in. The old password goes under `pwd` and the new one under `password`.
        map["id"] = AccountUtils.getInstance().getUserId()
        map["pwd"] = oldPwd
        map["password"] = pwd
        request(mApi.changePassword(map), tag, callBack)
    }

    /**
     * 查找用户信息从手机号
     */
    fun findUserInfo(params: MutableMap<String, Any?>, tag: Any, callBack: BaseRequestBack<MutableMap<String, UserBean>>) {
        request(mApi.findUserFromPhone(params), tag, callBack)
    }
}
