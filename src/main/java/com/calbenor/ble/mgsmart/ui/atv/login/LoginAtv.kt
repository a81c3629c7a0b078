package com.calbenor.ble.mgsmart.ui.atv.login

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseActivity
import com.calbenor.ble.mgsmart.mvp.iv.atv.ILogin
import com.calbenor.ble.mgsmart.mvp.presenter.atv.LoginPresenter
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv

/**
 * Log-in with account and password. On success the user picks or creates a home on the account
 * screen; this screen closes so Back does not return to it.
 */
class LoginAtv : BaseActivity<ILogin, LoginPresenter>(), ILogin {

    private lateinit var edtAccount: EditText
    private lateinit var edtPassword: EditText
    private var isShowPsw = false

    override fun setLayoutId(): Int = R.layout.atv_login

    override fun initPresenter(): LoginPresenter = LoginPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        edtAccount = findViewById(R.id.edtAccount)!!
        edtPassword = findViewById(R.id.edtPassword)!!
        val ivPsw = findViewById<ImageView>(R.id.ivPsw)!!
        ClickUtils.applySingleDebouncing(ivPsw) {
            // Icon, flag and transformation flip together.
            isShowPsw = !isShowPsw
            ivPsw.isSelected = isShowPsw
            edtPassword.transformationMethod = if (isShowPsw) {
                HideReturnsTransformationMethod.getInstance()
            } else {
                PasswordTransformationMethod.getInstance()
            }
            edtPassword.setSelection(edtPassword.text.length)
        }
        // Debounced so a burst of taps logs in once.
        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btnLogin)!!) { mPresenter.onClickLogin() }
    }

    override fun getAccount(): String = edtAccount.text.toString().trim()

    override fun getPassword(): String = edtPassword.text.toString()

    override fun onLoginSuccess() {
        hideProgress()
        showToast("登录成功")
        ActivityUtils.startActivity(UserInfoAtv::class.java)
        ActivityUtils.finishActivity(this, true)
    }
}
