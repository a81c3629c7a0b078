/*
 * A password-change screen that passes its layout and the three typed passwords to
 * UpdatePwdPresenter through the IUpdatePwd getters. It sends the change button tap to the
 * presenter. When the presenter calls changePwdSuccess, the screen clears stored user info, opens
 * the login screen and finishes all activities. Eye icons next to each field switch that field
 * between masked and plain text.
 */
package com.calbenor.ble.mgsmart.ui.atv.user

import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.mvp.iv.atv.IUpdatePwd
import com.calbenor.ble.mgsmart.mvp.presenter.atv.UpdatePwdPresenter
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView

class UpdatePwdAtv : BaseBleActivity<IUpdatePwd, UpdatePwdPresenter>(), IUpdatePwd {

    override fun initPresenter(): UpdatePwdPresenter {
        return UpdatePwdPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_update_pwd
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        val tvTitle: GradientTextView = findViewById(R.id.tvTitle)
        tvTitle.text = "修改密码"
        // Routing all six views through one debounced listener collapses rapid repeat taps, so a
        // double tap on the change button triggers changePwd once.
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(
                findViewById<Button>(R.id.btnBack),
                findViewById<ImageView>(R.id.tvBack),
                findViewById<Button>(R.id.btnChangePwd),
                findViewById<ImageView>(R.id.ivOldPsw),
                findViewById<ImageView>(R.id.ivPsw),
                findViewById<ImageView>(R.id.ivPswAgain)
            )
        ) {
            when (it.id) {
                // Both the back button and the back icon only close this screen.
                R.id.btnBack, R.id.tvBack -> finish()
                R.id.btnChangePwd -> mPresenter.changePwd()
                R.id.ivOldPsw -> pwdEditShowChange(findViewById(R.id.edtOldPwd), findViewById(R.id.ivOldPsw))
                R.id.ivPsw -> pwdEditShowChange(findViewById(R.id.edtPwd), findViewById(R.id.ivPsw))
                R.id.ivPswAgain -> pwdEditShowChange(
                    findViewById(R.id.edtPwdAgain),
                    findViewById(R.id.ivPswAgain)
                )
            }
        }

    }

    /**
     * The icon's selected state is the visibility flag: a first tap selects it and shows plain
     * text, and a second tap deselects it and masks the text again. The field and its icon are
     * passed in pairs, so each icon controls only its own field.
     */
    private fun pwdEditShowChange(edit: EditText, iv: ImageView) {
        iv.isSelected = !iv.isSelected
        if (!iv.isSelected) {
            edit.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            edit.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        // Moving the selection to the end keeps the cursor after the last character once the
        // transformation is swapped.
        edit.setSelection(edit.text.length)
    }

    override fun changePwdSuccess() {
        // Stored user info is cleared, so the user has to log in again with the new password.
        mPresenter.clearUserInfo()
        showToast("密码修改成功，请重新登录！")
        ActivityUtils.startActivity(LoginAtv::class.java)
        ActivityUtils.finishAllActivities()
    }

    /**
     * An empty field returns "" instead of the text's string form, and the view is looked up again
     * on each call.
     */
    override fun getOldPwd(): String {
        return if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtOldPwd).text)) {
            ""
        } else {
            findViewById<EditText>(R.id.edtOldPwd).text.toString()
        }
    }

    override fun getPwd(): String {
        return if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtPwd).text)) {
            ""
        } else {
            findViewById<EditText>(R.id.edtPwd).text.toString()
        }
    }

    override fun getPwdAgain(): String {
        return if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtPwdAgain).text)) {
            ""
        } else {
            findViewById<EditText>(R.id.edtPwdAgain).text.toString()
        }
    }
}
