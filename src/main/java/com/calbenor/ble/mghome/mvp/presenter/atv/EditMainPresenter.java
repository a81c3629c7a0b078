/*
 * Binds an IEditMain view to BasePresenter and adds no state or logic of its own.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.mvp.ivew.atv.IEditMain;

public class EditMainPresenter extends BasePresenter<IEditMain> {


    public EditMainPresenter() {
    }

}
