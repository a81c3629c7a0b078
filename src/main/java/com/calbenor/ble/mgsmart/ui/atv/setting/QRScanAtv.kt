/*
 * Runs a QR-code scan screen that another activity opens for a result, and returns either the
 * decoded text or a typed phone number. Camera scanning starts from onStart through a permission
 * request, and the ZXingView reports back through the QRCodeView.Delegate callbacks here. A
 * gallery image can be decoded instead, and when openInputPhone was set the user can swap the
 * scanner for a phone-number form. Every successful path puts one extra on a RESULT_OK intent and
 * finishes the activity. The torch button only reacts once the ambient-brightness callback has
 * animated it into view.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.VibrateUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.MyPermissionUtils
import com.calbenor.ble.mgsmart.utils.imagepicker.ImagePickerUtils

import io.reactivex.disposables.Disposable

import java.util.ArrayList

class QRScanAtv : BaseBleActivity<IEmpty, EmptyPresenter>(), IEmpty, QRCodeView.Delegate {

    companion object {

        /**
         * Kept in the companion because openQRAtv runs before the activity exists; initLayoutAfter
         * reads it to decide whether the phone-input entry is shown. It keeps the last value
         * passed until openQRAtv is called again.
         */
        private var openInputPhone = false

        /**
         * Passed to startActivityForResult, so the caller matches this number in its result
         * handler to tell this screen's result apart from others.
         */
        const val REQUEST_CODE = 0xff

        /**
         * Extra key for the decoded QR text; the phone path uses SCAN_RESULT_PHONE instead, so a
         * caller can tell which way the user finished by which key is present.
         */
        const val SCAN_RESULT = "scan_result"

        const val SCAN_RESULT_PHONE = "scan_result_phone"

        private const val TAG = "QRAtv ==>>"

        /**
         * 启动扫码界面
         * */
        fun openQRAtv(activity: BaseBleActivity<*, *>, openInputPhone: Boolean = false) {
            // Must be set before the activity starts, because the flag is read during layout setup
            // of the new instance.
            this.openInputPhone = openInputPhone
            ActivityUtils.startActivityForResult(activity, QRScanAtv::class.java, REQUEST_CODE)
        }

    }

    override fun setLayoutId(): Int {
        return R.layout.atv_scan_qr
    }

    override fun initPresenter(): EmptyPresenter {
        return EmptyPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {

        val mTvTitle = findViewById<GradientTextView>(R.id.tvTitle)//标题
        val tvMenu = findViewById<TextView>(R.id.tvMenu)//菜单
        val tvBack = findViewById<ImageView>(R.id.tvBack)//返回

        mTvTitle.text = "扫描二维码"
        tvMenu.text = "相册"
        ClickUtils.applySingleDebouncing(tvBack) {
            onClickToolbarCallBack(it)
        }

        if (openInputPhone) {
            findViewById<TextView>(R.id.tvInputPhone).visibility = View.VISIBLE
        }

        //开关灯
        ClickUtils.applySingleDebouncing(findViewById<ImageView>(R.id.ivLight)) {

            // The button ignores taps while its alpha is 0, for example before showSwitch has
            // faded it in, so an invisible button cannot switch the torch.
            if (it.alpha == 0f) {
                return@applySingleDebouncing
            }
            // The selected state mirrors whether the torch is on; onStop resets it to false
            // because stopping the camera also ends the light.
            if (it.isSelected) {
                it.isSelected = false
                findViewById<ZXingView>(R.id.mZxingView).closeFlashlight()
            } else {
                it.isSelected = true
                findViewById<ZXingView>(R.id.mZxingView).openFlashlight()
            }
        }

        //输入手机号
        ClickUtils.applySingleDebouncing(findViewById<TextView>(R.id.tvInputPhone)) {

            // Switching to phone input tears the scanner down for good: the view is hidden and
            // destroyed, and onStart checks this GONE visibility so it does not restart the camera
            // later.
            findViewById<ZXingView>(R.id.mZxingView).visibility = View.GONE
            findViewById<ImageView>(R.id.ivLight).visibility = View.GONE
            findViewById<ZXingView>(R.id.mZxingView).stopCamera()
            findViewById<ZXingView>(R.id.mZxingView).onDestroy()
            if (cameraDisposable != null && cameraDisposable?.isDisposed == false) {
                cameraDisposable?.dispose()
            }
            findViewById<LinearLayout>(R.id.llInput).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvInputPhone).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llScanMain).setBackgroundResource(R.mipmap.ic_setting_bg)
        }

        //输入手机号确定按钮
        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btnSure)) {
            val phone = findViewById<EditText>(R.id.edtPhone).text.toString()
            // The typed number is returned only if it passes the library's simple mobile-number
            // check; otherwise the screen stays open and shows a toast.
            if (RegexUtils.isMobileSimple(phone)) {
                val intent = Intent()
                intent.putExtra(SCAN_RESULT_PHONE, phone)
                setResult(RESULT_OK, intent)
                ActivityUtils.finishActivity(this)
            } else {
                showToast("手机号码无效")
            }
        }

        //打开相册
        ClickUtils.applyGlobalDebouncing(tvMenu) {

            openGallery()
        }

        //手机号码
        findViewById<EditText>(R.id.edtPhone).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // The confirm button is greyed and disabled while the field is empty or only
                // whitespace, and enabled with the other background as soon as any visible text is
                // typed.
                if (findViewById<EditText>(R.id.edtPhone).text.isNullOrBlank()) {
                    findViewById<Button>(R.id.btnSure).setBackgroundResource(R.drawable.btn_def)
                    findViewById<Button>(R.id.btnSure).isEnabled = false
                } else {
                    findViewById<Button>(R.id.btnSure).setBackgroundResource(R.drawable.btn_login)
                    findViewById<Button>(R.id.btnSure).isEnabled = true
                }
            }
        })
    }
    //申请权限
    private fun checkCameraPermissions() {
        // The scanner is started only when permission is granted; on denial nothing happens and
        // the preview stays inactive.
        MyPermissionUtils.requestCameraPermissions {
            if (it) {
                initQrView()
            }
        }
    }

    /**
     * 初始化扫码界面
     * */
    private fun initQrView() {

        Log.e(TAG, "初始化QrView")
        BGAQRCodeUtil.setDebug(false)
        // The delegate must be set before starting the camera so that scan results, camera errors
        // and brightness changes reach this activity.
        findViewById<ZXingView>(R.id.mZxingView).setDelegate(this)
        findViewById<ZXingView>(R.id.mZxingView).startCamera()
        findViewById<ZXingView>(R.id.mZxingView).startSpotAndShowRect()
    }

    private var cameraDisposable: Disposable? = null

    private var isDark = false

    //扫描结果
    override fun onScanQRCodeSuccess(result: String?) {

        // Vibrates on every callback, even when result is null; only a non-null result ends the
        // screen.
        VibrateUtils.vibrate(200)
        if (result != null) {
            val intent = Intent()
            intent.putExtra(SCAN_RESULT, result)
            setResult(RESULT_OK, intent)
            ActivityUtils.finishActivity(this)
        }
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        // Acts only on a change of state. For example, the readings dark, dark, bright, dark call
        // showSwitch twice, on the first and fourth reading. Turning bright only clears the flag
        // and leaves the button visible.
        if (isDark != this.isDark) {
            if (isDark) {
                this.isDark = true
                showSwitch()
            } else {
                this.isDark = false
            }
        }
    }

    /**
     * 打开相机异常
     * */
    override fun onScanQRCodeOpenCameraError() {
        showToast("扫描异常")
        ActivityUtils.finishActivity(this)
    }

    //灯光开关显示/隐藏动画
    private lateinit var animShow: AnimatorSet
    private lateinit var animHint: AnimatorSet

    //显示开关
    private fun showSwitch() {
        // The animator set is built once on first use and then reused, so later calls replay the
        // same 0-to-1 alpha and scale animation on the light button.
        if (!this::animShow.isInitialized) {
            val oaShowAlphaAnim = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ivLight), "alpha", 0f, 1f)
            val oaShowScaleXAnim = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ivLight), "scaleX", 0f, 1f)
            val oaShowScaleYAnim = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ivLight), "scaleY", 0f, 1f)
            animShow = AnimatorSet().apply {
                playTogether(oaShowAlphaAnim, oaShowScaleXAnim, oaShowScaleYAnim)
                duration = 500
            }
        }
        // Skipping start while running stops a second call from restarting the fade midway.
        if (!animShow.isRunning) {
            animShow.start()
        }
    }

    //隐藏开关
    private fun hintSwitch() {
        // Same lazy build as showSwitch but from 1 to 0, which hides the button and makes its taps
        // ignored by the alpha check.
        if (!this::animHint.isInitialized) {
            val oaHintAlphaAnim = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ivLight), "alpha", 1f, 0f)
            val oaHintScaleXAnim = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ivLight), "scaleX", 1f, 0f)
            val oaHintScaleYAnim = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ivLight), "scaleY", 1f, 0f)
            animHint = AnimatorSet().apply {
                playTogether(oaHintAlphaAnim, oaHintScaleXAnim, oaHintScaleYAnim)
                duration = 500
            }
        }
        if (!animHint.isRunning) {
            animHint.start()
        }
    }

    /**
     * 从相册选取图片
     * */
    private fun openGallery() {
        ImagePickerUtils.getInstance().openGallery(this, object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>?) {
                // Only the first picked item is used; an empty or null list leaves the screen
                // unchanged.
                if (!result.isNullOrEmpty()) {
                    val info = result[0]
                    // Picks the most processed copy: the cropped path if cropping was done, else
                    // the compressed path if compression was done, else the original path.
                    val filePath = if (info.isCut) {
                        info.cutPath
                    } else {
                        if (info.isCompressed) info.compressPath else info.path

                    }
                    findViewById<ZXingView>(R.id.mZxingView).decodeQRCode(filePath)
                }
            }

            override fun onCancel() {
            }

        }, false)
    }

    /**
     * Runs on every start because onStop stops the camera. This brings the scanner back after the
     * screen returns to the foreground, unless the phone input has replaced the scanner.
     */
    override fun onStart() {
        super.onStart()
        // Runs on every start because onStop stops the camera. This brings the scanner back after
        // the screen returns to the foreground, unless the phone input has replaced the scanner.
        if (findViewById<ZXingView>(R.id.mZxingView).visibility != View.GONE) {
            checkCameraPermissions()
        }
    }

    override fun onStop() {
        findViewById<ZXingView>(R.id.mZxingView).stopCamera()
        // Stopping the camera turns the light off, so the button goes back to unselected.
        findViewById<ImageView>(R.id.ivLight).isSelected = false
        super.onStop()
    }

    override fun onDestroy() {

        // The scanner view is released before the base class is destroyed, in the same way as the
        // phone-input switch does.
        findViewById<ZXingView>(R.id.mZxingView).onDestroy()
        if (cameraDisposable != null && cameraDisposable?.isDisposed == false) {
            cameraDisposable?.dispose()
        }
        super.onDestroy()

    }

}
