/*
 * View contract for the main device screen. The presenter delivers menu entries and child-refresh
 * requests. It reads the create-mode flag, the devices to move, and the low-power product details
 * and MAC.
 */
package com.calbenor.ble.mghome.mvp.ivew.atv;

import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.MineMenuBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.ProductBean;

import java.util.List;

public interface IBleMain extends BaseView {

    void loadMenuSuccess(List<MineMenuBean> mineMenuBeens);

    /**
     * 创建模式
     */
    boolean isCreateMode();


    List<MyBleBean> getMoveBle();

    /**
     * 刷新子界面
     */
    void onRefreshChildFgmData();

    ProductBean.BodyBean getLowPowerProductInfo();

    String getLowPowerMac();
}
