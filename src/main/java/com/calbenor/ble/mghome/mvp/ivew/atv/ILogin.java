/*
 * Login view contract: the presenter reads the account and password, then reports success or an
 * error message.
 */
package com.calbenor.ble.mghome.mvp.ivew.atv;

import com.calbenor.ble.mghome.base.BaseView;

public interface ILogin extends BaseView {

    void onLoginSuccess();

    void onLoginError(String msg);

    String getAccount();

    String getPassword();

}
