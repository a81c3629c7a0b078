/*
 * Checks that the account and password are filled in and shows a progress indicator. About a
 * second later it reports login success or failure to the view, decided by comparing both fields
 * with fixed values.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import android.text.TextUtils;

import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.mvp.ivew.atv.ILogin;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class LoginPresenter extends BasePresenter<ILogin> {

    public void onClickLogin() {

        String account = mView.getAccount();
        if (TextUtils.isEmpty(account)) {
            mView.showErr("请输入账号");
            return;
        }

        String password = mView.getPassword();

        if (TextUtils.isEmpty(password)) {
            mView.showErr("请输入密码");
            return;
        }

        // There are two ticks, at 0 and 1 second. The first shows progress, and completion after
        // the second decides the result, which gives a one-second delay.
        Flowable.intervalRange(0, 2, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (aLong == 0)
                            mView.showProgress("");
                    }
                }).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                // Runs on the main thread because of observeOn, so the view callbacks can update
                // the UI directly.
                if (account.equals("admin") && password.equals("admin"))
                    mView.onLoginSuccess();
                else
                    mView.onLoginError("用户名或密码错误");
            }
        }).subscribe();

    }
}
