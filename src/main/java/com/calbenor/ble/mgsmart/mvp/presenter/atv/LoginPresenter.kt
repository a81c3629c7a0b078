/*
 * Handles the login button. It checks that the account and password from the view are not empty,
 * sends the password as an MD5 hex string, and stores the returned token and user. It then loads
 * the device type list. The view's onLoginSuccess is called from that second request's
 * requestComplete, so the view hears of success only after the device types request completes, not
 * directly after the login reply.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.text.TextUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.LoginModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.NetErrorUtils
import com.calbenor.ble.mgsmart.mvp.iv.atv.ILogin
import com.calbenor.ble.mgsmart.utils.AccountUtils
import io.reactivex.disposables.Disposable

class LoginPresenter : BasePresenter<ILogin>() {
    private val model = LoginModel()
    private val deviceModel = DeviceModel()

    fun onClickLogin() {
        val account = mView.account
        if (TextUtils.isEmpty(account)) {
            mView.showErr("请输入账号")
            return
        }

        val password = mView.password
        if (TextUtils.isEmpty(password)) {
            mView.showErr("请输入密码")
            return
        }

        // Only the MD5 hex digest of the password goes to LoginModel; the plain text is never
        // passed on.
        val md5Password = EncryptUtils.encryptMD5ToString(password)

        model.userLogin(account, md5Password, mView.mContext(), object : BaseRequestBack<Map<String, Any>>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在登录...")
            }

            override fun requestError(throwable: Throwable) {
                NetErrorUtils.showError(throwable)
                mView.hideProgress()
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                if (result.code == 200) {
                    val data = result.data
                    if (data != null) {
                        // The token is stored before the user info. A missing token key is stored
                        // as the string "null", because toString is called on a null value.
                        AccountUtils.getInstance().updateToken(data["token"].toString())
                        // The user value is an untyped map, so it is turned back into JSON and
                        // parsed into a UserBean.
                        val userInfoJson = GsonUtils.toJson(data["user"])
                        val userBean = GsonUtils.fromJson(userInfoJson, UserBean::class.java)
                        AccountUtils.getInstance().updateUserInfo(userBean)
                        // The progress dialog stays open here; it is closed by this request's
                        // requestComplete.
                        getDeviceTypeList()
                    }

                    // A 200 reply without data only closes the progress dialog; no token is stored
                    // and login success is never reported.
                    if (result.data == null) {
                        mView.hideProgress()
                    }
                } else {
                    mView.showWrong(result.msg)
                    mView.hideProgress()
                }
            }

        })
    }

    /**
     * The result and any error are ignored for the flow. requestComplete alone calls
     * onLoginSuccess, so the result value never decides whether login proceeds.
     */
    fun getDeviceTypeList() {
        deviceModel.getDeviceTypeList(mView.mContext(), object : BaseRequestBack<Boolean>() {
            override fun requestBefore(d: Disposable) {

            }

            override fun requestSuccess(result: ResultBean<Boolean>) {

            }

            override fun requestError(throwable: Throwable) {
                LogUtils.e(throwable.printStackTrace())
            }

            override fun requestComplete() {
                mView.onLoginSuccess()
            }

        })
    }

}
