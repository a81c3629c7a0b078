/*
 * Callers start this screen through openWebAtv with a page number, which travels as the EXTRA_PAGE
 * intent extra. initLayoutAfter reads that number back to choose the title and the asset address
 * for the WebView. It uses the bound toolbar views and the WebView directly, so they must already
 * be set when it runs.
 */
package com.calbenor.ble.mghome.ui.atv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseActivity;
import com.calbenor.ble.mghome.mvp.ivew.IEmpty;
import com.calbenor.ble.mghome.mvp.presenter.EmptyPresenter;

/**
 * 协议页面：shows one of the app's pages bundled in assets, page 1 the user agreement
 * (web/agreement.html), page 2 the privacy policy (web/privacy.html).
 */
public class WebAtv extends BaseActivity<IEmpty, EmptyPresenter> implements IEmpty {

    public static final int PAGE_USER_AGREEMENT = 1;
    public static final int PAGE_PRIVACY_POLICY = 2;
    private static final String EXTRA_PAGE = "page";

    /**
     * Set by WebAtv_ViewBinding.
     */
    TextView tvBack;
    TextView tvTitle;
    TextView tvMenu;
    WebView mWebView;

    public static void openWebAtv(Context context, int page) {
        Intent intent = new Intent(context, WebAtv.class);
        intent.putExtra(EXTRA_PAGE, page);
        // Starting an activity from a context that is not an Activity, such as the Application,
        // needs FLAG_ACTIVITY_NEW_TASK, or the platform refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected EmptyPresenter initPresenter() {
        return new EmptyPresenter();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.atv_web;
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        ClickUtils.applyGlobalDebouncing(tvBack, this::onClickToolbarCallBack);
        tvMenu.setVisibility(View.GONE);
        // A plain WebViewClient keeps links that are tapped inside this WebView instead of handing
        // them to an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        // A missing extra falls back to the user agreement, and so does any number other than 2,
        // so page 3 shows the agreement.
        int page = getIntent().getIntExtra(EXTRA_PAGE, PAGE_USER_AGREEMENT);
        if (page == PAGE_PRIVACY_POLICY) {
            tvTitle.setText("隐私政策");
            mWebView.loadUrl("file:///android_asset/web/privacy.html");
        } else {
            tvTitle.setText("用户协议");
            mWebView.loadUrl("file:///android_asset/web/agreement.html");
        }
    }
}
