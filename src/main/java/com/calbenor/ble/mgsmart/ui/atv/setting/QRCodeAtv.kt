/*
 * Fills the card from the user AccountUtils holds, and closes at once with a toast when there is
 * none. The QR text is built and encrypted on the main thread, then drawn into a bitmap by encode
 * on an io thread and set on ivQr on the main thread. qrDisposable holds that one subscription, so
 * onDestroy can drop it and a bitmap that finishes late is not set on a destroyed screen.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseActivity
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.AESUtil
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.GlideUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The logged-in user's card: avatar, nickname and a QR code another user scans to add this user to
 * a home or hand a home over. The code holds the same encrypted {"p": phone, "t": time} the account
 * screen shows.
 */
class QRCodeAtv : BaseActivity<IEmpty, EmptyPresenter>(), IEmpty {

    /**
     * Null until initLayoutAfter reaches the QR step; it stays null when the screen closes for
     * lack of a user.
     */
    private var qrDisposable: Disposable? = null

    override fun setLayoutId(): Int = R.layout.atv_qr_code

    override fun initPresenter(): EmptyPresenter = EmptyPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle)!!.text = "我的二维码"
        ClickUtils.applySingleDebouncing(findViewById<ImageView>(R.id.tvBack)!!) { finish() }
        val user = AccountUtils.getInstance().getUserInfo()
        if (user == null) {
            showToast("请先登录")
            finish()
            return
        }
        // A missing name or phone shows as empty text.
        findViewById<TextView>(R.id.tvName)!!.text = user.userName ?: ""
        findViewById<TextView>(R.id.tvPhone)!!.text = user.phone ?: ""
        GlideUtils.loadImageCornersFromName(this, findViewById<ImageView>(R.id.ivHead)!!, user.headPortrait, R.drawable.icon_def_img_max)

        // LinkedHashMap keeps "p" before "t"; the time makes every code differ.
        val metaData = LinkedHashMap<String, Any?>()
        metaData["p"] = user.phone
        metaData["t"] = System.currentTimeMillis()
        val content = AESUtil.encryptAES(GsonUtils.toJson(metaData))
        // The code is square, px_300 pixels on each side, and encode makes one bitmap pixel per
        // matrix cell at this size.
        val size = resources.getDimensionPixelSize(R.dimen.px_300)
        qrDisposable = Observable.fromCallable { encode(content, size) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ findViewById<ImageView>(R.id.ivQr)!!.setImageBitmap(it) }, { showToast("二维码生成失败") })
    }

    /**
     * A black-on-white QR code of content, size × size pixels.
     */
    private fun encode(content: String, size: Int): Bitmap {
        // UTF-8 sets how the text's characters are encoded in the code; a margin of 1 keeps the
        // blank border around the code narrow.
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val pixels = IntArray(size * size)
        for (y in 0 until size) {
            for (x in 0 until size) {
                // Row-major order: cell (x, y) goes to y * size + x, so with size 300 the cell x =
                // 2, y = 1 lands at index 302.
                pixels[y * size + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }

    override fun onDestroy() {
        // Stops a pending encode so its result never reaches this activity; nothing happens when
        // no code was started.
        qrDisposable?.dispose()
        super.onDestroy()
    }
}
