/*
 * openWebAtv is the way in: it stores the page number in the "page" extra. initLayoutAfter then
 * maps that number to a title and a file under the assets' web folder, and loads it. The back
 * arrow calls onBackPressed, so it follows the same in-page history as the system back key.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseActivity
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView

/**
 * Shows one of the app's own pages from its assets: 1 user agreement, 2 privacy policy, 3 help,
 * 4 ICP record.
 * Back steps back inside the page first, then closes the screen.
 */
class WebAtv : BaseActivity<IEmpty, EmptyPresenter>(), IEmpty {

    companion object {
        private const val EXTRA_PAGE = "page"

        @JvmStatic
        fun openWebAtv(context: Context, page: Int) {
            val intent = Intent(context, WebAtv::class.java)
            intent.putExtra(EXTRA_PAGE, page)
            // A context that is not an activity has no task to start into, so NEW_TASK is added.
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private lateinit var mWebView: WebView

    override fun setLayoutId(): Int = R.layout.atv_web

    override fun initPresenter(): EmptyPresenter = EmptyPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        mWebView = findViewById(R.id.mWebView)!!
        ClickUtils.applySingleDebouncing(findViewById<ImageView>(R.id.tvBack)!!) { onBackPressed() }
        val title: String
        val page: String
        // A missing extra reads as 1, and any number other than 2, 3 or 4 also falls to the
        // agreement page.
        when (intent.getIntExtra(EXTRA_PAGE, 1)) {
            2 -> {
                title = "隐私政策"
                page = "privacy.html"
            }
            3 -> {
                title = "使用帮助"
                page = "help.html"
            }
            4 -> {
                // This title comes from string resources, unlike the literal titles of the other
                // pages.
                title = getString(R.string.icp_record)
                page = "icp.html"
            }
            else -> {
                title = "用户协议"
                page = "agreement.html"
            }
        }
        findViewById<GradientTextView>(R.id.tvTitle)!!.text = title
        // Links open inside this screen.
        mWebView.webViewClient = WebViewClient()
        mWebView.loadUrl("file:///android_asset/web/$page")
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The WebView is destroyed before the activity goes, so it is released with the screen.
     */
    override fun onDestroy() {
        mWebView.destroy()
        super.onDestroy()
    }
}
