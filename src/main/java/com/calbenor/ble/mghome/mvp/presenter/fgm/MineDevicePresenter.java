/*
 * Loads the data a device screen shows and pushes each result into the view held as mView: a
 * grouped device list, a menu list, and the devices of the selected room or floor. Each load
 * subscribes to an observable from a model, forwards onNext to a matching view callback and turns
 * an error into showErr. That error text is the exception message, or a fixed fallback when the
 * message is null or empty. Renames and removals split on device type: low-power devices go
 * through LowPowerModel and then call getExpandData again so the grouped list shows the change.
 */
package com.calbenor.ble.mghome.mvp.presenter.fgm;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.LowPowerBleBean;
import com.calbenor.ble.mghome.entity.MineMenuBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.model.deal.BleGroupModel;
import com.calbenor.ble.mghome.model.deal.LowPowerModel;
import com.calbenor.ble.mghome.model.deal.MineDeviceModel;
import com.calbenor.ble.mghome.model.deal.RoomModel;
import com.calbenor.ble.mghome.mvp.ivew.fgm.IMineDevice;
import com.calbenor.ble.mghome.utils.MeshUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class MineDevicePresenter extends BasePresenter<IMineDevice> {
    /**
     * Serves only the menu query; room and floor lists and removals go through roomModel, the
     * grouped list through groupModel, and low-power names through lowPowerModel.
     */
    private MineDeviceModel model = new MineDeviceModel();

    private RoomModel roomModel = new RoomModel();
    private BleGroupModel groupModel = new BleGroupModel();
    private LowPowerModel lowPowerModel = new LowPowerModel();

    public void getExpandData() {
        // Passes the current user id, true and the view's own expandList() result; the emitted
        // list goes to loadExpandDataSuccess unchanged.
        groupModel.getCanChooseBleInfo(BaseApplication.getInstance().getUserId_2(), true, mView.expandList())
                .subscribe(new Observer<List<MultiItemEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Progress appears as soon as the subscription starts and is hidden only
                        // in onComplete, not in onError.
                        mView.showProgress("");
                    }

                    @Override
                    public void onNext(List<MultiItemEntity> entityList) {
                        mView.loadExpandDataSuccess(entityList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "获取数据分类异常" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        mView.hideProgress();
                    }
                });
    }

    public void getMenuList() {
        model.getMenuList(BaseApplication.getInstance().getUserId_2())
                .subscribe(new Observer<List<MineMenuBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mView.showProgress("数据加载中...");
                    }

                    @Override
                    public void onNext(List<MineMenuBean> menuList) {
                        mView.loadMenuSuccess(menuList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "获取分类菜单异常" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        mView.hideProgress();
                    }
                });
    }

    public void getDeviceList() {
        // Room takes priority: when both a floor and a room are selected, only the room's devices
        // are loaded.
        FloorBean floorBean = mView.getSelFloor();
        RoomBean roomBean = mView.getSelRoom();

        // With neither a floor nor a room selected the call returns without loading, so the view
        // keeps its current list.
        if (floorBean == null && roomBean == null) {
            return;
        }

        if (roomBean != null) {
            getBleListFromRoom(roomBean);
        } else {
            getBleListFromFloor(floorBean);
        }
    }

    private void getBleListFromFloor(FloorBean floorBean) {
        // The floor and room loads both end in onDeviceListChange and, unlike the two loads above,
        // show no progress indicator.
        roomModel.getRoomBleListFromFloor(floorBean)
                .subscribe(new Observer<List<MyBleBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<MyBleBean> bleBeanList) {
                        mView.onDeviceListChange(bleBeanList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "获取设备列表异常，请重试" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void getBleListFromRoom(RoomBean roomBean) {
        // Only the room id is passed here, while the floor variant hands the whole FloorBean to
        // the model.
        roomModel.getRoomBleListFromRoom(roomBean.getRoomId())
                .subscribe(new Observer<List<MyBleBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<MyBleBean> bleBeanList) {
                        mView.onDeviceListChange(bleBeanList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "获取设备列表异常，请重试" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void changeBleName(MyBleBean bean, String bleName) {
        // Low-power devices keep their name in a LowPowerBleBean saved through the model, and the
        // grouped list is reloaded right after so the new name shows. Other devices are renamed by
        // MeshUtils from their mesh device object, and no reload starts here.
        if (bean.getBleType() == MyBleBean.BLE_DEV_LOW) {
            //小号更改名字
            LowPowerBleBean lowPowerBleBean = bean.getLowPower();
            lowPowerBleBean.setName(bleName);
            lowPowerModel.updateLowPower(lowPowerBleBean);
            getExpandData();
        } else {
            MeshUtils.onChangeDevName(bean.getDevice(), bleName);
        }
    }

    public void removeBle(RoomBean roomBean, MyBleBean bleBean) {
        roomModel.onBleRemoveFromRoom(roomBean, bleBean)
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        // The emitted string is not used; only the removal of a low-power device
                        // reloads the grouped list.
                        if (bleBean.getBleType() == MyBleBean.BLE_DEV_LOW) {
                            getExpandData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "设备移出异常，请重试" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
