/*
 * Empty view contract; presenters bound to it see only the methods BaseView declares.
 */
package com.calbenor.ble.mghome.mvp.ivew.fgm;

import com.calbenor.ble.mghome.base.BaseView;

public interface IDeviceList extends BaseView{

}
