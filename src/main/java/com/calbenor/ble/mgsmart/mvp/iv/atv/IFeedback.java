package com.calbenor.ble.mgsmart.mvp.iv.atv;

import com.calbenor.ble.mgsmart.base.BaseView;

/**
 * View of the feedback form: the fields sent, and the answer.
 */
public interface IFeedback extends BaseView {

    String getThemeName();

    String getName();

    String getEmail();

    String getPhone();

    String getContent();

    void onSaveSuccess();
}
