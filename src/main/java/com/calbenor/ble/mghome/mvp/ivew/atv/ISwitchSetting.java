/*
 * View contract for configuring a panel switch. The presenter reads the selected room, device and
 * scene, the button type, the function code, the group ID and the switch index. It pushes back
 * multi-type recycler items, target lists, the device and the switch name.
 */
package com.calbenor.ble.mghome.mvp.ivew.atv;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.K7SwitchTargetBean;
import com.calbenor.ble.mghome.entity.MineMenuBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.PanelSwitchBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.entity.SceneBean;

import java.util.List;

public interface ISwitchSetting extends BaseView {
    RoomBean getSelRoom();

    MyBleBean getSelBle();

    SceneBean getSelScene();

    int getBtnType();

    /**
     * Marked deprecated, so calls produce compiler warnings, yet every implementation must still
     * provide it.
     */
    @Deprecated
    void loadMenuSuccess(List<MineMenuBean> menuList);

    String getMyBleId();

    MyBleBean getK7Panel();

    void loadRecyclerSuccess(List<MultiItemEntity> recyclerList);

    void initMyBle(MyBleBean myBle);

    int getFunctionCode();

    void loadContentSuccess(List<K7SwitchTargetBean> targetList);

    PanelSwitchBean getPanelSwitchBean();

    void initSwName(PanelSwitchBean switchBean);

    int getGroupId();

    int getSwIndex();
}
