/*
 * Runs repeating on/off toggle tests over the mesh until they are stopped. Each start method first
 * disposes any running test, checks the connection, builds its targets and subscribes to an
 * interval whose Disposable is kept in violenceDis, so at most one test runs at a time.
 * startViolence cycles through supported lights by address, startViolenceGroup cycles through the
 * room and bind groups of the current mesh, and startGroup toggles group 0xff on every tick. Ticks
 * are produced on a new thread and handled on the main thread.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import android.util.Log;

import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.mvp.ivew.atv.IItemTest;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ItemTestPresenter extends BasePresenter<IItemTest> {

    /**
     * Holds the subscription of the running test; each start method's onSubscribe replaces it, and
     * it is null until the first start.
     */
    private Disposable violenceDis;

    public void stopViolence() {
        // Does nothing when no test has started or the current one is already disposed.
        if (violenceDis != null && !violenceDis.isDisposed())
            violenceDis.dispose();
    }

    /**
     * 开启单灯暴力测试
     *
     * @param time 间隔时间 毫秒
     */
    public void startViolence(long time) {
        // The previous test is stopped first, even if the checks below then abort this one.
        stopViolence();
        if (!MeshService.getInstance().API_get_connection_status()) {
            mView.showToast("请先连接网络");
            return;
        }

        List<DeviceBean> devList = MeshService.getInstance().API_get_list();

        if (devList == null || devList.size() == 0) {
            mView.showToast("暂无设备可以测试");
            return;
        }

        List<MyBleBean> list = new ArrayList<>();
        for (DeviceBean dev : devList) {
            int devAppId = MGDeviceUtils.getDevAppId(dev);
            switch (devAppId) {
                case APPConstant.LIGHT0_10V:
                case APPConstant.LIGHT0_10V2:
                case APPConstant.LIGHT0_10V_LIGHTNESS:
                case APPConstant.HSL:
                case APPConstant.HSL1:
                case APPConstant.CTL:
                case APPConstant.CTL1:
                case APPConstant.CTL2:
                // Only these light types are toggled; MAGE_LIGHT6 goes through createMyBle, so
                // each such device gives one entry here, not one per loop.
                case APPConstant.MAGE_LIGHT6:
                    list.add(MGDeviceUtils.createMyBle(dev));
                    break;
            }
        }

        if (list.size() == 0) {
            mView.showToast("暂无设备可以测试");
            return;
        }

        int size = list.size();
        // The first tick comes after one full interval, not immediately, and ticks continue until
        // violenceDis is disposed.
        Observable.interval(time, TimeUnit.MILLISECONDS, Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        violenceDis = d;
                        mView.showToast("正在暴力测试中");
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // The tick counter wraps over the list: with 3 lights, ticks 0, 1, 2, 3, 4
                        // toggle positions 0, 1, 2, 0, 1.
                        int position = (int) (aLong % size);
                        Log.d("测试爆闪= =>", "position ==>> " + aLong);
                        MeshService.getInstance().onoffToggle(list.get(position).getDevice().vAddr, 0x8000FFFF, (byte) 0x00);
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
     * 开启分组暴力测试
     *
     * @param time 间隔时间 毫秒
     */
    public void startViolenceGroup(long time) {
        stopViolence();
        if (!MeshService.getInstance().API_get_connection_status()) {
            mView.showToast("请先连接网络");
            return;
        }

        GroupNameManagement.MeshGroupNameInfo info = MeshService.getInstance().groupNameManagementGet(MeshUtils.getMeshId());

        if (info == null || info.groupList == null || info.groupList.size() == 0) {
            mView.showToast("获取分组信息失败");
            return;
        }

        List<Integer> groupList = new ArrayList<>();
        for (GroupNameManagement.GroupNameInfo item : info.groupList) {
            // Room groups add groupId + 1 and bind groups add their own groupId; a group that
            // passes both checks adds both values.
            if (MGDeviceUtils.groupIsRoom(item.groupId))
                groupList.add(item.groupId + 1);

            if (MGDeviceUtils.groupIsBind(item.groupId))
                groupList.add(item.groupId);
        }

        if (groupList.size() == 0) {
            mView.showToast("获取分组信息失败");
            return;
        }

        int size = groupList.size();
        Observable.interval(time, TimeUnit.MILLISECONDS, Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        violenceDis = d;
                        mView.showToast("正在暴力测试中");
                    }

                    @Override
                    public void onNext(Long aLong) {
                        int position = (int) (aLong % size);
                        Log.d("测试爆闪= =>", "position ==>> " + aLong);
                        int groupId = groupList.get(position);
                        // The cast keeps only the low 8 bits of the id, so 0x1ff would be sent as
                        // 0xff.
                        MeshService.getInstance().onoffToggleGroup((byte) groupId, (byte) 0x00);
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
     * Toggles group 0xff on each tick without reading the device or group lists.
     */
    public void startGroup(long time) {
        stopViolence();
        if (!MeshService.getInstance().API_get_connection_status()) {
            mView.showToast("请先连接网络");
            return;
        }

        Observable.interval(time, TimeUnit.MILLISECONDS, Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        violenceDis = d;
                        mView.showToast("正在暴力测试中");
                    }

                    @Override
                    public void onNext(Long aLong) {
                        MeshService.getInstance().onoffToggleGroup((byte) 0xff, (byte) 0x00);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
