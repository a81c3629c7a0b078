/*
 * Presenter bound to the IMGHome view through BasePresenter; it adds only a no-argument
 * constructor.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.mvp.ivew.atv.IMGHome;

public class MGHomePresenter extends BasePresenter<IMGHome> {


    public MGHomePresenter() {
    }
}
