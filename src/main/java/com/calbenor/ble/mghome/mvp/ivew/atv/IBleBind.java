/*
 * View contract through which a presenter hands the screen a list of bindings to show.
 */
package com.calbenor.ble.mghome.mvp.ivew.atv;

import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.BindBleBean;

import java.util.List;

public interface IBleBind extends BaseView {

    void loadBindList(List<BindBleBean> bindBleBeans);
}
