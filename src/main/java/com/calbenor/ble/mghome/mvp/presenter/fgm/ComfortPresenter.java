/*
 * Presenter for the comfort fragment view; it adds nothing to BasePresenter.
 */
package com.calbenor.ble.mghome.mvp.presenter.fgm;

import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.mvp.ivew.fgm.IComfort;

public class ComfortPresenter extends BasePresenter<IComfort> {

}
