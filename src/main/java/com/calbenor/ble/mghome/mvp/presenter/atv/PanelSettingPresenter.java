/*
 * Presenter for one panel's settings. getBleBean looks the panel up by the device id the view
 * supplies. When the panel is found, the view receives it, and loadPanelData sends two vendor
 * requests to the panel's mesh address, clears the view's old switch info and fills in switch
 * names from the model. The brightness and time setters read the panel back from the view and send
 * the new values to the same address.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.PanelSwitchBean;
import com.calbenor.ble.mghome.model.deal.MyBleModel;
import com.calbenor.ble.mghome.mvp.ivew.atv.IPanelSetting;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.calbenor.ble.mghome.utils.vendor.VendorInsona;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 面板管理的业务处理类
 */
public class PanelSettingPresenter extends BasePresenter<IPanelSetting> {
    private MyBleModel bleModel = new MyBleModel();

    /**
     * 通过设备id获取面板数据，用于初始化各条数据
     */
    public void getBleBean() {
        bleModel.getPanelFromBleId(mView.getDevId())
                .subscribe(new Observer<MyBleBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(MyBleBean bleBean) {
                        // A null panel stops here, so no requests are sent and the view is left
                        // unchanged.
                        if (bleBean != null) {
                            mView.loadBle(bleBean);
                            loadPanelData(bleBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 加载面板设置
     */
    public void loadPanelData(MyBleBean bean) {
        //获取面板菜单设置
        VendorInsona.getInstance().getSwitchSetting(bean.getDevice().vAddr);
        //清空原有的数据
        mView.clearSwitchInfo();
        // The switch-config request goes out after the view's old switch data has been cleared.
        VendorInsona.getInstance().getInsonaSwConfig(bean.getDevice().vAddr);
        //加载开关名称
        getSwitchName(bean);
    }

    /**
     * 获取开关名称
     *
     * @param bean 面板
     */
    private void getSwitchName(MyBleBean bean) {
        String meshId = MeshUtils.getMeshId();
        String userId = BaseApplication.getInstance().getUserId_2();
        // Names are read for the current mesh and user, filtered by the panel's Bluetooth address
        // string.
        List<PanelSwitchBean> switchBeanList = bleModel.getPanelSwitchName(meshId, userId, bean.getDevice().btAddrStr);
        //有数据就回调
        if (switchBeanList != null && switchBeanList.size() > 0) {
            Map<String, PanelSwitchBean> switchMap = new HashMap<>();
            for (PanelSwitchBean switchBean : switchBeanList) {
                // Keys join the panel MAC and switch number with an underscore, e.g. switch 2
                // gives "<mac>_2"; a later row with the same key replaces an earlier one.
                switchMap.put(switchBean.getPanelMac() + "_" + switchBean.getSwNumber()
                        , switchBean);
            }

            mView.initSwitchName(switchMap);

        } else {
            // With no rows the view still receives a map, just an empty one.
            mView.initSwitchName(new HashMap<>());
        }
    }

    /**
     * 修改亮度
     *
     * @param min 最小亮度百分比
     * @param max 最大亮度百分比
     */
    public void changeLightness(int min, int max) {
        // Percentages are scaled to 0..65535 with integer division: 50 gives 3276750 / 100 =
        // 32767, and 100 gives 65535.
        min = 65535 * min / 100;
        max = 65535 * max / 100;
        // The short cast keeps the low 16 bits, so 65535 is sent as the bit pattern 0xFFFF.
        VendorInsona.getInstance().setBgLevel(mView.getBleBean().getDevice().vAddr, (short) min, (short) max);
    }

    /**
     * 修改时间
     */
    public void changeTime(int time) {
        // The time is cast to short, which keeps its low 16 bits.
        VendorInsona.getInstance().setMotionDuration(mView.getBleBean().getDevice().vAddr, (short) time);
    }
}
