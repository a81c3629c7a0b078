/*
 * Handles the account-deletion page, which switches between a "waiting" layout and a "submitted"
 * layout. Tapping the deletion button hides it, shows a progress dialog, waits on a 3-second
 * RxJava timer and then switches to the submitted layout. No request is made in this code. The
 * timer's Disposable is kept so onDestroy can cancel it. A card opens the phone dialer with a
 * fixed number.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseActivity
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 注销账号页
 */
class DestroyAccountAtv : BaseActivity<IEmpty, EmptyPresenter>() {
    /**
     * Set in doOnSubscribe. If the timer were left running, its completion would touch views after
     * the activity was destroyed.
     */
    private var mDisposable: Disposable? = null

    override fun setLayoutId(): Int {
        return R.layout.atv_destroy_account
    }

    override fun initPresenter(): EmptyPresenter {
        return EmptyPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text = "注销账号"
        ClickUtils.applySingleDebouncing(findViewById<ImageView>(R.id.tvBack), this::onClickToolbarCallBack)
        defInit()
        // doOnSubscribe runs on the clicking (main) thread at subscribe time, so hiding the button
        // there is allowed. INVISIBLE keeps its space and blocks a second tap. observeOn moves
        // completion back to the main thread after the delay.
        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btnDestroy)) {
            Observable.just(0)
                .delay(3000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    mDisposable = it
                    findViewById<Button>(R.id.btnDestroy).visibility = View.INVISIBLE
                    showProgress("注销中...")
                }.doOnComplete {
                    // Runs 3000 ms after the tap, unless the subscription was disposed first.
                    hideProgress()
                    hintInit()
                }
                .subscribe()
        }
        ClickUtils.applySingleDebouncing(findViewById<CardView>(R.id.llCallPhone)) {
            callPhone()
        }
    }

    /**
     * Disposing before the delay ends means hideProgress and hintInit never run.
     */
    override fun onDestroy() {
        super.onDestroy()
        mDisposable?.apply {
            if (!isDisposed) dispose()
        }
    }

    /**
     * 初始化为等待注销页
     */
    private fun defInit() {
        // This is the starting state: the hint text and button are shown and the submitted panel
        // is hidden.
        findViewById<TextView>(R.id.tvHint).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnDestroy).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llHint).visibility = View.GONE
    }

    /**
     * 初始化为已提交申请页
     */
    fun hintInit() {
        // This is the reverse of defInit. It is reached here only after the timer completes.
        findViewById<TextView>(R.id.tvHint).visibility = View.GONE
        findViewById<Button>(R.id.btnDestroy).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llHint).visibility = View.VISIBLE
    }

    /**
     * 拨打注销账号电话
     */
    private fun callPhone() {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:" + "4000000000")
        intent.data = data
        startActivity(intent)
    }

}
