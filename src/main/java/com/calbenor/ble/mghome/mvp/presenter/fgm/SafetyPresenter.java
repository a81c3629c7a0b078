/*
 * Loads low-power devices for the current user and mesh id through LowPowerModel, for every room
 * when the view has no room selected and otherwise for the selected room only. The list then goes
 * to the view in a single call.
 */
package com.calbenor.ble.mghome.mvp.presenter.fgm;

import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.model.deal.LowPowerModel;
import com.calbenor.ble.mghome.mvp.ivew.fgm.ISafety;
import com.calbenor.ble.mghome.utils.MeshUtils;

import java.util.List;

public class SafetyPresenter extends BasePresenter<ISafety> {
    private LowPowerModel lowModel = new LowPowerModel();

    public void getSafetyDev() {
        List<MyBleBean> dataList;
        RoomBean roomBean = mView.getSelRoom();
        if (roomBean == null) {
            dataList = lowModel.loadAllRoomLowPower(BaseApplication.getInstance().getUserId_2(), MeshUtils.getMeshId());
        } else {
            dataList = lowModel.loadRoomLowPower(BaseApplication.getInstance().getUserId_2(), MeshUtils.getMeshId(), roomBean.getRoomId());
        }
        // The model calls return the list directly, so the view receives it before getSafetyDev
        // returns and no error path exists.
        mView.loadDataSuccess(dataList);
    }
}
