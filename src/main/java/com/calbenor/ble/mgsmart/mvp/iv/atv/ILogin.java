package com.calbenor.ble.mgsmart.mvp.iv.atv;

import com.calbenor.ble.mgsmart.base.BaseView;

/**
 * View of the log-in screen.
 */
public interface ILogin extends BaseView {

    String getAccount();

    String getPassword();

    void onLoginSuccess();
}
