package com.calbenor.ble.mghome.mvp.presenter.fgm;

import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.mvp.ivew.fgm.IDeviceList;

/**
 * Presenter for the device list view; it adds nothing to BasePresenter.
 */
public class DeviceListPresenter extends BasePresenter<IDeviceList> {

}
