/*
 * Presenter with no behaviour of its own, bound to the IEmpty view.
 */
package com.calbenor.ble.mghome.mvp.presenter;

import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.mvp.ivew.IEmpty;

public class EmptyPresenter extends BasePresenter<IEmpty>{
}
