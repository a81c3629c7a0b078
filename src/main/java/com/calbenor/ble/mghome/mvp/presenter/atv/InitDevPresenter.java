/*
 * Lists the devices of the connected mesh as MyBleBean entries and writes default group
 * memberships to them. getMeshDev checks the connection and that the device count matches the
 * device list. It then maps supported application ids to one entry per device, or one per loop for
 * multi-loop devices, and skips any id not listed. initDevGroupInfo and onUpdate both feed
 * startInitGroupInfo, which issues one changeGroup call every 50 ms and, on completion, reloads
 * the list through getMeshDev.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.mvp.ivew.atv.IInitDev;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class InitDevPresenter extends BasePresenter<IInitDev> {


    // ================================ 获取设备列表 ================================

    public void getMeshDev() {

        if (!MeshService.getInstance().API_get_connection_status()) {
            mView.showErr("请先连接MESH网");
            return;
        }

        int devNum = MeshService.getInstance().API_get_dev_num();
        List<DeviceBean> devList = MeshService.getInstance().API_get_list();

        // A mismatch between the reported count and the list size stops here, without touching the
        // view's list.
        if (devNum != devList.size()) {
            mView.showErr("请重新连接MESH网后刷新设备");
            return;
        }

        List<DeviceBean> list = MeshService.getInstance().API_get_list();

        List<MyBleBean> mList = new ArrayList<>();

        for (DeviceBean dev : list) {
            int devAppId = MGDeviceUtils.getDevAppId(dev);
            switch (devAppId) {
                case APPConstant.HSL:
                case APPConstant.CTL:
                case APPConstant.HSL1:
                case APPConstant.INSONA_CURTAIN:
                case APPConstant.CTL2:
                case APPConstant.CTL1:
                case APPConstant.INSONA_CURTAIN2:
                case APPConstant.APP_ID_INSONA_K7:
                case APPConstant.LIGHT0_10V2:
                case APPConstant.LIGHT0_10V_LIGHTNESS:
                case APPConstant.LIGHT0_10V:
                    mList.add(MGDeviceUtils.createMyBle(dev));
                    break;
                // 多回路设备，每个回路一项
                case APPConstant.MAGE_LIGHT6:
                case APPConstant.APP_ID_INSONA_K7_LOAD:
                    // Multi-loop devices add one MyBleBean per loop; changeGroup later acts only
                    // on the entry with loop index 0.
                    mList.addAll(MGDeviceUtils.createLoopMyBle(dev));
                    break;

            }
        }
        mView.loadBleSuccess(mList);
    }

    public void initDevGroupInfo() {
        List<MyBleBean> list = mView.getBleList();
        if (list == null || list.size() == 0) {
            mView.showErr("初始化设备未空");
            return;
        }
        startInitGroupInfo(list);
    }

    private void startInitGroupInfo(List<MyBleBean> list) {

        // zip pairs each entry with an interval tick and ends when the list runs out, so entries
        // go out one per 50 ms. For example, three devices are handled at about 50, 100 and 150
        // ms, and then onComplete fires.
        Observable.zip(Observable.fromIterable(list), Observable.interval(50, TimeUnit.MILLISECONDS), (myBleBean, aLong) -> myBleBean)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MyBleBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mView.showProgress("正在初始化...");
                    }

                    @Override
                    public void onNext(MyBleBean myBleBean) {
                        mView.showProgress("正在初始化:" + myBleBean.getDevice().deviceName);
                        // Runs on the main thread because of the observeOn above, and group writes
                        // go out in list order.
                        changeGroup(myBleBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr("初始化失败，请重试");
                    }

                    @Override
                    public void onComplete() {
                        mView.hideProgress();
                        mView.showSuccess("初始化成功");
                        // Refreshes the view's device list once every write has been issued.
                        getMeshDev();
                    }
                });
    }

    /**
     * Picks the group set by application id and sends it with setGroups; an id missing from the
     * switch sends nothing.
     */
    private void changeGroup(MyBleBean ble) {
        int devAppId = MGDeviceUtils.getDevAppId(ble.getDevice());
        List<Integer> groupList = new ArrayList<>();
        switch (devAppId) {
            case APPConstant.HSL:
            case APPConstant.CTL:
            case APPConstant.HSL1:
            case APPConstant.CTL2:
            case APPConstant.CTL1:
            case APPConstant.LIGHT0_10V2:
            case APPConstant.LIGHT0_10V_LIGHTNESS:
            case APPConstant.LIGHT0_10V:
                // Lights join groups 0 and 0xff. The curtains below use 0xfe in place of 0xff, and
                // the K7 joins only group 0.
                groupList.add(0);
                groupList.add(0xff);
                MeshService.getInstance().setGroups(ble.getDevice().vAddr, 0, groupList, (byte) 2);
                break;
            case APPConstant.INSONA_CURTAIN:
            case APPConstant.INSONA_CURTAIN2:
                groupList.add(0);
                groupList.add(0xfe);
                MeshService.getInstance().setGroups(ble.getDevice().vAddr, 0, groupList, (byte) 2);
                break;
            case APPConstant.APP_ID_INSONA_K7:
                groupList.add(0);
                MeshService.getInstance().setGroups(ble.getDevice().vAddr, 0, groupList, (byte) 2);
                break;
            // 多回路设备只处理第一个回路
            case APPConstant.MAGE_LIGHT6:
                // All loops of a device share one vAddr, so acting only for loop 0 sends one
                // setGroups per device instead of one per loop.
                if (ble.getLoopIndex() != 0)
                    return;
                groupList.add(0);
                groupList.add(0xff);
                MeshService.getInstance().setGroups(ble.getDevice().vAddr, 0x8000FFFF, groupList, (byte) 2);
                break;
            case APPConstant.APP_ID_INSONA_K7_LOAD:
                if (ble.getLoopIndex() != 0)
                    return;
                groupList.add(0);
                MeshService.getInstance().setGroups(ble.getDevice().vAddr, 0x8000FFFF, groupList, (byte) 2);
                break;
        }
    }

    public void onUpdate() {
        MyBleBean ble = mView.getMyBle();
        if (ble == null) {
            mView.showErr("设备未空");
            return;
        }
        // Wraps the single device so it goes through the same paced flow and refresh after
        // completion as a full initialisation.
        List<MyBleBean> list = new ArrayList<>();
        list.add(ble);
        startInitGroupInfo(list);
    }
}
