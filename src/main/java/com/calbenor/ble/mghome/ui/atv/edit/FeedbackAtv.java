/*
 * Collects feedback through a form with email, phone, subject and content. On submit the fields
 * are checked in that order, and the first failure shows an error and stops. When all pass, a
 * progress message is shown; after a 5-second timer a success message appears and every field is
 * cleared. The pending timer is kept in submitDis and disposed in onDestroy.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.mvp.ivew.IEmpty;
import com.calbenor.ble.mghome.mvp.presenter.EmptyPresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * 文件描述：建议反馈
 */
public class FeedbackAtv extends BaseBleActivity<IEmpty, EmptyPresenter> implements IEmpty {

    @BindView(R.id.tvBack)
    TextView tvBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvMenu)
    TextView tvMenu;
    @BindView(R.id.mToolbar)
    RelativeLayout mToolbar;
    @BindView(R.id.edEmail)
    EditText edEmail;
    @BindView(R.id.edPhone)
    EditText edPhone;
    @BindView(R.id.edTheme)
    EditText edTheme;
    @BindView(R.id.edContent)
    EditText edContent;
    @BindView(R.id.btnSure)
    Button btnSure;


    @Override
    protected EmptyPresenter initPresenter() {
        return new EmptyPresenter();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.atv_feedback;
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        tvTitle.setText("意见反馈");

        // Only the back button is wired here; the submit button is bound through @OnClick.
        ClickUtils.applyGlobalDebouncing(tvBack, this::onClickToolbarCallBack);

    }

    @OnClick({R.id.btnSure})
    void onClickSubmit(View v) {
        // getText is checked for null before isEmpty. An empty email shows the first message, and
        // text such as "abc" passes this check but fails isEmail below.
        if (null == edEmail.getText() || TextUtils.isEmpty(edEmail.getText())) {
            showErr("请输入联系人邮箱");
            return;
        } else {
            //邮箱
            String email = edEmail.getText().toString();
            if (!RegexUtils.isEmail(email)) {
                showErr("请输入正确的邮箱");
                return;
            }
        }
        if (null == edPhone.getText() || TextUtils.isEmpty(edPhone.getText())) {
            showErr("请输入联系人手机");
            return;
        } else {
            //手机
            String phone = edPhone.getText().toString();
            // Uses RegexUtils.isMobileSimple, so the phone must match that simple mobile pattern,
            // not just be non-empty.
            if (!RegexUtils.isMobileSimple(phone)) {
                showErr("请输入正确的手机号码");
                return;
            }
        }
        // The subject and content are only checked for being non-empty; their format is not
        // validated.
        if (null == edTheme.getText() || TextUtils.isEmpty(edTheme.getText())) {
            showErr("请输入反馈主题");
            return;
        }
        if (null == edContent.getText() || TextUtils.isEmpty(edContent.getText())) {
            showErr("请输入内容");
            return;
        }

        showProgress("正在提交...");
        // The timer emits once after 5 seconds on the io scheduler. Its result is moved to the
        // main thread because the callback shows a message and clears the EditTexts.
        submitDis = Observable.timer(5, TimeUnit.SECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(it -> {
                    showSuccess("信息提交成功，感谢您的反馈信息，我们会尽快与您取得联系。");
                    edEmail.getText().clear();
                    edPhone.getText().clear();
                    edTheme.getText().clear();
                    edContent.getText().clear();
                });

    }

    /**
     * Holds the pending timer so onDestroy can cancel it before the callback touches the views of
     * a destroyed activity.
     */
    private Disposable submitDis;

    @Override
    protected void onDestroy() {
        // Null when nothing was submitted; the isDisposed check skips a timer that has already
        // finished.
        if (null != submitDis && !submitDis.isDisposed()) {
            submitDis.dispose();
        }
        // Disposal runs before super.onDestroy, while the activity is still in a valid state.
        super.onDestroy();
    }
}
