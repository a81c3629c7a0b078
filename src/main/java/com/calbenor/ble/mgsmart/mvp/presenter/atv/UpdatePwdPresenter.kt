/*
 * Checks the change-password form held by the view. If it passes, sends MD5 hashes of the old and
 * new passwords through LoginModel while a progress dialog shows, then reports success or the
 * server's message.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.text.TextUtils

import com.blankj.utilcode.util.EncryptUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.model.bc.LoginModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IUpdatePwd
import com.calbenor.ble.mgsmart.utils.AccountUtils

import io.reactivex.disposables.Disposable

class UpdatePwdPresenter : BasePresenter<IUpdatePwd>() {
    private val model = LoginModel()
    /**
     * The checks run in a fixed order and stop at the first failure with a toast. For example, a
     * 7-character new password fails the length check before the two new entries are ever
     * compared.
     */
    fun changePwd() {
        if (TextUtils.isEmpty(mView.oldPwd)) {
            mView.showToast("请输入原密码")
            return
        } else if (TextUtils.isEmpty(mView.pwd)) {
            mView.showToast("请输入新密码")
            return
        } else if (mView.pwd.length < 8) {
            mView.showToast("密码需8位数及以上")
            return
        } else if (mView.pwd != mView.pwdAgain) {
            mView.showToast("两次密码不一致！")
            return
        }
        // Both passwords leave as EncryptUtils MD5 hex strings, never as typed.
        model.changePwd(EncryptUtils.encryptMD5ToString(mView.oldPwd), EncryptUtils.encryptMD5ToString(mView.pwd), mView.mContext(), object :
            BaseRequestBack<Map<String, Any>>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在修改密码..")
            }

            override fun requestError(throwable: Throwable) {
                // Falls back to a fixed message when the throwable carries none.
                mView.showErr(throwable.message ?: "密码修改失败！")
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                // Only code 200 counts as success; any other code shows result.msg as an error.
                if (result.code == 200) {
                    mView.changePwdSuccess()
                } else {
                    mView.showErr(result.msg)
                }
            }
        })
    }

    fun clearUserInfo() {
        AccountUtils.instance.clearUserInfo()
    }
}
