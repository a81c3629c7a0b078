/*
 * View contract where the presenter reads the selected devices and the current adapter items. It
 * then returns multi-type list items and signals a successful save.
 */
package com.calbenor.ble.mghome.mvp.ivew.atv;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.MyBleBean;

import java.util.List;

public interface IBleEnterGroup extends BaseView {

    List<MyBleBean> getSelBle();

    void loadDataBack(List<MultiItemEntity> adapterData);

    List<MultiItemEntity> getAdapterData();

    void onSaveDataSuccess();
}
