/*
 * Switches the user between their own account and an experience account. enterExperience sends the
 * stored phone and password to ExperienceModel. On code 200 with data, it saves the returned token
 * and user through AccountUtils.enterExperiencer and clears MeshUtil's connection record.
 * outExperience logs back in with the credentials from MySPUtils, calls exitExperiencer, and then
 * stores the new token and user. restExperience asks the server to reset the experience account by
 * the current user's id. Each call shows a progress message in requestBefore and hides it on the
 * error and completion paths.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.calbenor.ble.mgsmart.model.bc.ExperienceModel
import com.calbenor.ble.mgsmart.model.bc.LoginModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISystem
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.disposables.Disposable

class SystemPresenter : BasePresenter<ISystem>() {
    private val model = LoginModel()
    private val experienceModel = ExperienceModel()
    fun enterExperience() {
        // If there is no stored user, or it has no phone or password, an empty string is sent in
        // its place.
        val userBean= AccountUtils.getInstance().getUserInfo()
        val account = userBean?.phone?:""
        val password = userBean?.password?:""
        experienceModel.enterExperienceModel(account,password,mView.mContext(),object : MyRequestBack<Map<String, Any>>() {
            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                if (result.code == 200) {
                    val map = result.data
                    map?.let {
                        val token = map["token"].toString()
                        // The "user" entry arrives as a generic parsed value, so it is written
                        // back to JSON and read again to build a UserBean.
                        val user = GsonUtils.fromJson(GsonUtils.toJson(map["user"]),UserBean::class.java)
                        AccountUtils.getInstance().enterExperiencer(token,user)
                        // The connection record is cleared before onEnterExperience, so the view
                        // goes on with no remembered mesh connection.
                        MeshUtil.getInstance().clearConnectRecord()
                        mView.onEnterExperience(true)
                    }
                    // Code 200 with no data gives the view no onEnterExperience call; the progress
                    // message is only hidden.
                    if(result.data==null){
                        mView.hideProgress()
                    }
                } else {
                    // For any code other than 200, the server's msg is shown as the error and the
                    // account stays as it was.
                    mView.showWrong(result.msg)
                    mView.hideProgress()
                }
            }

            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在进入体验者模式...")
            }

            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                mView.hideProgress()
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hideProgress()
            }
        })
    }

    fun restExperience() {
        val userBean = AccountUtils.getInstance().getUserInfo()
        val id = userBean?.id.toString()
        experienceModel.restExperience(id,mView.mContext(),object : MyRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
                mView.showProgress("正在重置体验账号数据...")
            }

            // The code is not checked here, so any result that reaches requestSuccess shows the
            // reset toast, clears the connection record and reports success.
            override fun requestSuccess(result: ResultBean<Any>) {
                mView.showToast("体验帐号已重置！")
                MeshUtil.getInstance().clearConnectRecord()
                mView.onRestExperience(true)
                mView.hideProgress()
            }

            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                // When the throwable has no message, a fixed failure text is shown instead.
                mView.showToast(throwable.message?:"重置失败")
                mView.hideProgress()
            }

            override fun requestComplete() {
                // requestComplete does not hide the progress message here; success and error each
                // hide it themselves.
                super.requestComplete()
            }
        })
    }

    /**
     * Credentials come from MySPUtils.getUserInfo, not from AccountUtils as in enterExperience.
     * Missing values become empty strings.
     */
    fun outExperience() {
        val userInfo = MySPUtils.getUserInfo()
        val account = userInfo?.phone?:""
        val password = userInfo?.password?:""
        model.userLogin(account,password,mView.mContext(),object : MyRequestBack<Map<String, Any>>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在登录...")
            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                if (result.code == 200) {
                    val map = result.data
                    map?.let {
                        val token = map["token"].toString()
                        // The order is exitExperiencer first, then updateToken and updateUserInfo,
                        // so the fresh token and user are written after experience mode is left.
                        AccountUtils.getInstance().exitExperiencer()
                        AccountUtils.getInstance().updateToken(token)
                        val user = GsonUtils.fromJson(GsonUtils.toJson(map["user"]),UserBean::class.java)
                        AccountUtils.getInstance().updateUserInfo(user)
                        mView.onOutExperience(true)
                    }
                    if(result.data==null){
                        mView.hideProgress()
                    }
                } else {
                    // A rejected login shows the server's msg and leaves the experience account
                    // active.
                    mView.showWrong(result.msg)
                    mView.hideProgress()
                }
            }

            override fun requestError(throwable: Throwable) {
               super.requestError(throwable)
                mView.hideProgress()
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hideProgress()
            }
        })
    }
}
