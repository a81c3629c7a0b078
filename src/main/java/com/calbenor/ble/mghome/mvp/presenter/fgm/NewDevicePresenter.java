/*
 * Drives adding devices to a mesh network through MeshService and keeps the view informed.
 * Scanning and adding first leave the current mesh. Adding one device or all devices sets shared
 * flags on BaseApplication and runs a timed countdown stored in addTimer; when it ends, the mesh
 * is rejoined or the view is asked to check the result. Starting either add disposes the previous
 * countdown first, so only one runs at a time. Renames and deletes split on device type: low-power
 * devices go through LowPowerModel and reload the ungrouped list, other devices go through
 * MeshUtils or MeshService.
 */
package com.calbenor.ble.mghome.mvp.presenter.fgm;

import android.text.TextUtils;

import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.entity.AddBleBean;
import com.calbenor.ble.mghome.entity.LowPowerBleBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.model.deal.DeviceModel;
import com.calbenor.ble.mghome.model.deal.LowPowerModel;
import com.calbenor.ble.mghome.mvp.ivew.fgm.INewDevice;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.ralrirex.connectedmesh.lib.MeshService;

import io.reactivex.Flowable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class NewDevicePresenter extends BasePresenter<INewDevice> {
    private DeviceModel model = new DeviceModel();
    private LowPowerModel lowPowerModel = new LowPowerModel();

    public void getNotGroupBleList() {
        model.getNotGroupDevice2().subscribe(new Observer<List<MyBleBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<MyBleBean> list) {
                mView.loadNotGroupBleSuccess(list);
            }

            @Override
            public void onError(Throwable e) {
                mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "获取设备列表失败" : e.getMessage());
            }

            @Override
            public void onComplete() {
                mView.hideProgress();
            }
        });
    }

    public void scanDiscoverableBle() {
        // The flag is cleared before leaving the mesh; delBle is the only method here that sets it
        // to true.
        BaseApplication.needReJoin = false;
        //新增蓝牙，退出绑定网络
        MeshService.getInstance().API_exit_mesh();

        //扫描可发现的设备
        MeshService.getInstance().API_scan_discoverable_dev(true);
    }

    /**
     * Handle of the running add countdown, shared by addDeviceMesh and addAllDevice and disposed
     * by onStopAddTimer.
     */
    private Disposable addTimer;

    public void addDeviceMesh(AddBleBean addBle) {
        onStopAddTimer();
        // intervalRange(0, 10, 0, 1, SECONDS) emits 0 at once and then one value per second up to
        // 9, so completion comes about nine seconds in. Values are observed on the main thread, so
        // the view calls run there.
        addTimer = Flowable.intervalRange(0, 10, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // All setup runs on tick 0: the flags are set before exit_mesh, then
                        // add_device is sent with the Bluetooth address of the chosen device.
                        if (aLong == 0) {
                            mView.showProgress("");
                            BaseApplication.needReJoin = false;

                            //记录当前模式记录添加
                            BaseApplication.isAddDeviceMode = true;
                            //添加回调重新获取
                            BaseApplication.isUpdateMeshName = true;
                            //添加蓝牙，退出托管网络
                            MeshService.getInstance().API_exit_mesh();
                            MeshService.getInstance().API_add_device(addBle.getBleDev().getAddress());
                        }
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // If onStopAddTimer disposes the countdown before its last tick, this
                        // completion never runs, and the mesh is not rejoined through this path.
                        mView.showToast("正在添加中，等待网络重启.");
                        //计时结束后重新连接网络
                        onAgainConnectMesh();
                    }
                })
                .subscribe();
    }

    public void onStopAddTimer() {
        if (addTimer != null && !addTimer.isDisposed()) {
            addTimer.dispose();
        }
    }

    /**
     * Asks the service to rejoin the mesh on its own and turns off the discoverable scan that
     * scanDiscoverableBle turned on.
     */
    public void onAgainConnectMesh() {
        BaseApplication.needReJoin = false;
        MeshService.getInstance().API_auto_rejoin_mesh();
        MeshService.getInstance().API_scan_discoverable_dev(false);
    }

    /**
     * Guards the one-time setup in addAllDevice; it stays true until stopAddAll clears it.
     */
    private boolean isAddAll;

    /**
     * 一键添加所有设备
     */
    public void addAllDevice() {
        onStopAddTimer();
        // A second call while isAddAll is true skips exit_mesh and create_mesh_encry and only
        // restarts the countdown.
        if (!isAddAll) {
            isAddAll = true;

            BaseApplication.needReJoin = false;
            //添加蓝牙后重新获取
            BaseApplication.isUpdateMeshName = true;
            //记录当前模式记录添加
            BaseApplication.isAddDeviceMode = true;
            //添加蓝牙，退出托管网络
            MeshService.getInstance().API_exit_mesh();
            MeshService.getInstance().API_create_mesh_encry();
        }
        addTimer = Flowable.intervalRange(0, 10, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(i -> {
                    if (i == 0) {
                        mView.showProgress("");
                    }
                })
                .doOnComplete(() -> {
                    // Unlike a single add, completion here hides progress and lets the view decide
                    // what comes next, without rejoining the mesh.
                    mView.hideProgress();
                    mView.checkEntry();
                })
                .subscribe();
    }

    public void stopAddAll() {
        isAddAll = false;
        // This countdown is not stored in addTimer, so onStopAddTimer cannot cancel it. It emits 0
        // to 4, exits the created mesh on tick 0 and calls auto_join_mesh about four seconds
        // later.
        Flowable.intervalRange(0, 5, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(i -> {
                    if (i == 0) {
                        mView.showProgress("正在重新连接网络");
                        //退出当前网络
                        MeshService.getInstance().API_exit_create_mesh();
                    }
                })
                .doOnComplete(() -> MeshService.getInstance().API_auto_join_mesh())
                .subscribe();
    }

    public void changeBleName(MyBleBean bean, String bleName) {
        // Same split as the rename in MineDevicePresenter, except that the list reloaded
        // afterwards is the ungrouped one.
        if (bean.getBleType() == MyBleBean.BLE_DEV_LOW) {
            //小号更改名字
            LowPowerBleBean lowPowerBleBean = bean.getLowPower();
            lowPowerBleBean.setName(bleName);
            lowPowerModel.updateLowPower(lowPowerBleBean);
            getNotGroupBleList();
        } else {
            MeshUtils.onChangeDevName(bean.getDevice(), bleName);
        }
    }

    public void delBle(MyBleBean bean) {
        if (bean.getBleType() == MyBleBean.BLE_DEV_LOW) {
            //删除小号设备
            lowPowerModel.delLowPower(bean.getLowPower());
            getNotGroupBleList();
        } else {
            // For mesh devices needReJoin is set to true before deleteDevice is sent with the
            // device's vAddr and the byte 2; no list reload starts here.
            BaseApplication.needReJoin = true;
            MeshService.getInstance().deleteDevice(bean.getDevice().vAddr, (byte) 2);
        }
    }
}
