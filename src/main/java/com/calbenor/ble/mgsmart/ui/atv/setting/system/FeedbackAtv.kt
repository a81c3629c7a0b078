/*
 * Collects a feedback message and passes it to FeedbackPresenter once check passes. saveFeedback
 * is called with no arguments, so the field values leave this screen through the trimmed getters
 * of IFeedback, and the presenter answers through onSaveSuccess.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseActivity
import com.calbenor.ble.mgsmart.mvp.iv.atv.IFeedback
import com.calbenor.ble.mgsmart.mvp.presenter.atv.FeedbackPresenter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView

/**
 * Feedback form: subject, contact name, e-mail, phone and the message. The fields are checked in
 * order and only the first problem is shown; a saved form is emptied.
 */
class FeedbackAtv : BaseActivity<IFeedback, FeedbackPresenter>(), IFeedback {

    private lateinit var edTheme: EditText
    private lateinit var edName: EditText
    private lateinit var edEmail: EditText
    private lateinit var edPhone: EditText
    private lateinit var edContent: EditText

    override fun setLayoutId(): Int = R.layout.atv_feedback

    override fun initPresenter(): FeedbackPresenter = FeedbackPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle)!!.text = "意见反馈"
        ClickUtils.applySingleDebouncing(findViewById<ImageView>(R.id.tvBack)!!) { finish() }
        edTheme = findViewById(R.id.edTheme)!!
        edName = findViewById(R.id.edName)!!
        edEmail = findViewById(R.id.edEmail)!!
        edPhone = findViewById(R.id.edPhone)!!
        edContent = findViewById(R.id.edContent)!!
        // The button is debounced, so a quick double tap sends one request. If check fails,
        // nothing is sent and the keyboard stays open.
        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btnSure)!!) {
            if (check()) {
                KeyboardUtils.hideSoftInput(this)
                mPresenter.saveFeedback()
            }
        }
    }

    /**
     * Returns true only when every field passes. Each other branch shows its message and falls
     * through to return false. Order matters: an empty e-mail gets the "enter e-mail" message, not
     * the format message, because the empty test comes first. For example, with the subject filled
     * and the name blank, only the contact-name error shows, whatever the later fields hold.
     */
    private fun check(): Boolean {
        when {
            getThemeName().isEmpty() -> showErr("请输入反馈主题")
            getName().isEmpty() -> showErr("请输入联系人")
            getEmail().isEmpty() -> showErr("请输入联系人邮箱")
            // The format is tested on the trimmed text, so spaces typed around an address do not
            // make it fail.
            !RegexUtils.isEmail(getEmail()) -> showErr("请输入正确的邮箱")
            getPhone().isEmpty() -> showErr("请输入联系人手机")
            // isMobileSimple is the library's loose phone-number pattern, applied after the empty
            // test has passed.
            !RegexUtils.isMobileSimple(getPhone()) -> showErr("请输入正确的手机号码")
            getContent().isEmpty() -> showErr("请输入内容")
            else -> return true
        }
        return false
    }

    /**
     * Every getter trims. A field holding only spaces counts as empty in check, and outer spaces
     * are never passed on.
     */
    override fun getThemeName(): String = edTheme.text.toString().trim()

    override fun getName(): String = edName.text.toString().trim()

    override fun getEmail(): String = edEmail.text.toString().trim()

    override fun getPhone(): String = edPhone.text.toString().trim()

    override fun getContent(): String = edContent.text.toString().trim()

    /**
     * The form is emptied only on success. After a failed save the typed text stays for another
     * try.
     */
    override fun onSaveSuccess() {
        showSuccess("信息提交成功，感谢您的反馈信息，我们会尽快与您取得联系。")
        edTheme.text.clear()
        edName.text.clear()
        edEmail.text.clear()
        edPhone.text.clear()
        edContent.text.clear()
    }
}
