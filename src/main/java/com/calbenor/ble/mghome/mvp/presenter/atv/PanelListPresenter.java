/*
 * Presenter for the panel list screen. It loads the panel list from the model into the view. For
 * the panel the view reports as clicked, it either sends a menu-settings request over the mesh or
 * renames the device. The clicked panel is read from the view on each call, so those two methods
 * need a panel chosen first.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.model.deal.MyBleModel;
import com.calbenor.ble.mghome.mvp.ivew.atv.IPanelList;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.calbenor.ble.mghome.utils.vendor.VendorInsona;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class PanelListPresenter extends BasePresenter<IPanelList> {
    private MyBleModel bleModel = new MyBleModel();

    /**
     * 获取面板列表
     */
    public void getPanelList() {
        bleModel.getPanelList()
                .subscribe(new Observer<List<MyBleBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<MyBleBean> bleBeans) {
                        mView.loadPanelSuccess(bleBeans);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure shows one fixed message asking the user to check the network
                        // connection, whatever the cause.
                        mView.showErr("获取面板列表异常，请检查是否已经连接入网");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 加载面板设置
     */
    public void loadPanelData() {
        //获取面板菜单设置
        VendorInsona.getInstance().getSwitchSetting(mView.clickBle().getDevice().vAddr);
    }

    /**
     * 修改面板名称
     * @param name 新名称
     */
    public void onUpdateName(String name) {
        // The device object of the clicked panel and the new name go to MeshUtils, which performs
        // the rename.
        MeshUtils.onChangeDevName(mView.clickBle().getDevice(),name);
    }
}
