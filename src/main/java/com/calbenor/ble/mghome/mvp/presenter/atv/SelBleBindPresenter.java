/*
 * Drives the screen for building or editing a named device group. The view supplies the chosen
 * floor or room, the group type, the group id and the selected devices. This presenter loads menus
 * and devices, filters devices by group type, and creates, updates or deletes the group through
 * BindBleModel. Device lists from either a room or a floor pass through filterBle before reaching
 * the view. The group id decides whether saving creates or updates, and create, update and delete
 * each close the screen on success.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import android.text.TextUtils;

import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.BindBleBean;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.MineMenuBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.model.deal.BindBleModel;
import com.calbenor.ble.mghome.model.deal.MineDeviceModel;
import com.calbenor.ble.mghome.model.deal.RoomModel;
import com.calbenor.ble.mghome.mvp.ivew.atv.ISelBleBind;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MeshUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SelBleBindPresenter extends BasePresenter<ISelBleBind> {
    /**
     * Group data source for reading, creating, updating and removing groups.
     */
    private BindBleModel bindModel = new BindBleModel();
    /**
     * Supplies only the menu list read by getMenuList.
     */
    private MineDeviceModel model = new MineDeviceModel();
    /**
     * Supplies device lists by room or by floor.
     */
    private RoomModel roomModel = new RoomModel();

    /**
     * 获取MENU列表
     */
    public void getMenuList() {
        // Shows a loading spinner on subscribe; hideProgress is called from onComplete.
        model.getMenuList(BaseApplication.getInstance().getUserId_2())
                .subscribe(new Observer<List<MineMenuBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mView.showProgress("数据加载中...");
                    }

                    @Override
                    public void onNext(List<MineMenuBean> menuBeans) {
                        mView.loadMenuSuccess(menuBeans);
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



    /**
     * 判断哪种方式来更新列表
     */
    public void getDeviceList() {
        FloorBean floor = mView.getSelFloor();
        RoomBean room = mView.getSelRoom();
        // With neither a floor nor a room selected nothing is loaded; when both are set, the room
        // wins.
        if (floor == null && room == null) {
            return;
        }
        if (room != null) {
            getBleListFromRoom(room);
        } else {
            // Devices listed by floor go through filterBle, as room lists
            // do.
            getBleListFromFloor(floor);
        }

    }

    /**
     * 通过楼层获取设备列表
     */
    private void getBleListFromFloor(FloorBean floor) {
        roomModel.getRoomBleListFromFloor(floor)
                .subscribe(new Observer<List<MyBleBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<MyBleBean> myBleBeans) {
                        // The floor's device list is filtered by group type before the view sees
                        // it.
                        mView.onDeviceListChange(filterBle(myBleBeans));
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


    /**
     * 通过房间获取哦设备列表
     */
    private void getBleListFromRoom(RoomBean room) {
        // The query uses only the room's id, not the whole bean.
        roomModel.getRoomBleListFromRoom(room.getRoomId())
                .subscribe(new Observer<List<MyBleBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<MyBleBean> myBleBeans) {
                        mView.onDeviceListChange(filterBle(myBleBeans));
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

    /**
     * 通过类型来过滤掉没用的设备
     */
    private List<MyBleBean> filterBle(List<MyBleBean> list) {
        // A null list becomes a new empty list, so the view never receives null from this method.
        if (list == null)
            return new ArrayList<>();
        String type = mView.getBindType();
        int devAppId;
        // Walks from the end so that removing an item never shifts the entries still to be
        // checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            MyBleBean bean = list.get(i);
            // The app id read from each device decides whether the device stays.
            devAppId = MGDeviceUtils.getDevAppId(bean.getDevice());
            //群组分类为 BLE_TYPE[0] 时，仅保留以下类型的设备
            if (APPConstant.BLE_TYPE[0].equals(type)) {
                // Keeps only the nine light types listed; for example, CTL, INSONA_CURTAIN, HSL
                // with this group type leave CTL and HSL, because the curtain at index 1 is
                // removed.
                if (devAppId != APPConstant.CTL
                        && devAppId != APPConstant.CTL1
                        && devAppId != APPConstant.CTL2
                        && devAppId != APPConstant.HSL
                        && devAppId != APPConstant.HSL1
                        && devAppId != APPConstant.MAGE_LIGHT6
                        && devAppId != APPConstant.LIGHT0_10V
                        && devAppId != APPConstant.LIGHT0_10V2
                        && devAppId != APPConstant.LIGHT0_10V_LIGHTNESS) {
                    // Removes by object from the list that was passed in, so the caller's list is
                    // changed in place and is also the one returned.
                    list.remove(bean);
                }
            } else if (APPConstant.BLE_TYPE[1].equals(type)) {
                //群组分类为 BLE_TYPE[1] 时，仅保留以下类型的设备
                if (devAppId != APPConstant.INSONA_CURTAIN
                        && devAppId != APPConstant.INSONA_CURTAIN2) {
                    list.remove(bean);
                }
            }
        }
        // Types other than BLE_TYPE[0] and BLE_TYPE[1] return the list unchanged.
        return list;
    }



    /**
     * 如果已经存在了别名组，获取组下的设备
     */
    public void getBindInfoDevList() {
        // Loads the group whose id the view reports and hands the resulting bean to
        // loadSelBindInfo.
        bindModel.getBindInfoDevIdList(mView.getBindId())
                .subscribe(new Observer<BindBleBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BindBleBean bean) {
                        mView.loadSelBindInfo(bean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "获取群组设备失败，请重试" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * 保存输入的数据
     */
    public void onSaveBindInfo() {
        // A group id of -1 means the group does not exist yet, so it is created; any other id
        // updates that group.
        if (mView.getBindId() == -1) {
            onCreateBindInfo();
        } else {
            onUpdateBindInfo();
        }
    }

    /**
     * 创建别名组
     */
    private void onCreateBindInfo() {
        // Creation sends the user id, mesh id, name, type, the chooseBleFromRoomId value and the
        // selected devices; success closes the screen.
        bindModel.onCreateBindInfo(BaseApplication.getInstance().getUserId_2(),
                MeshUtils.getMeshId(), mView.getBindName(), mView.getBindType(),
                mView.chooseBleFromRoomId(), mView.getSelBle())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        mView.onFinishAtv();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage())
                                ? "创建群组信息失败，请重试"
                                : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 已经创建好之后，如果有修改更改数据
     */
    private void onUpdateBindInfo() {
        // Updating sends the existing group bean with the current device choice; the name and type
        // are not passed here.
        bindModel.onUpdateBindChild(mView.getBindBean(),
                mView.chooseBleFromRoomId(), mView.getSelBle())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        mView.onFinishAtv();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "群组信息更新异常，请重试" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * 删除别名组
     */
    public void onDelBindInfo() {
        // Deletion uses the view's group bean. Success closes the screen, and a failure keeps it
        // open and shows the message.
        bindModel.onDelBindInfo(mView.getBindBean()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                mView.onFinishAtv();
            }

            @Override
            public void onError(Throwable e) {
                mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "群组移除失败，请重试" : e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
