package com.calbenor.ble.mgsmart.mvp.iv.atv;

import com.calbenor.ble.mgsmart.base.BaseView;

/**
 * View of changing the password; each field is an empty string when left empty.
 */
public interface IUpdatePwd extends BaseView {

    String getOldPwd();

    String getPwd();

    String getPwdAgain();

    void changePwdSuccess();
}
