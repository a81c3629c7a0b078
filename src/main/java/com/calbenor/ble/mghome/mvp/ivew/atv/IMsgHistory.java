/*
 * View contract through which the presenter delivers loaded mesh message records for display.
 */
package com.calbenor.ble.mghome.mvp.ivew.atv;

import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.MeshMsgBean;

import java.util.List;

public interface IMsgHistory extends BaseView {

    void loadListSuccess(List<MeshMsgBean> meshMsgList);
}
