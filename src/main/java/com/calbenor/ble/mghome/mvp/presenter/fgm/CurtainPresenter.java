/*
 * Loads the curtain list for the selected room, or for the whole mesh when no room is chosen,
 * filters it by curtain type and sends open commands for the current selection. Both loads hand
 * the full list to onLoadAllCurtain. filtrateData later reads that list back through getAllCurtain
 * and passes the filtered part to onLoadDevice, so a load has to deliver before filtering has
 * anything to work on. Both loads read the user id and mesh id fresh from BaseApplication and
 * MeshUtils.
 */
package com.calbenor.ble.mghome.mvp.presenter.fgm;

import android.text.TextUtils;

import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.model.deal.MyBleModel;
import com.calbenor.ble.mghome.mvp.ivew.fgm.ICurtain;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.calbenor.ble.mghome.utils.SendUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class CurtainPresenter extends BasePresenter<ICurtain> {

    private MyBleModel model;

    public CurtainPresenter() {
        model = new MyBleModel();
    }

    /**
     * A null room falls through to the whole-mesh load; otherwise the room id goes to the model,
     * and curtainType is passed through in both cases.
     */
    public void getDataFromGroup(int curtainType) {
        RoomBean roomBean = mView.getSelRoom();
        if (roomBean == null) {
            getAllData(curtainType);
            return;
        }

        String userId = BaseApplication.getInstance().getUserId_2();
        String meshId = MeshUtils.getMeshId();
        model.getMyBleListFromRoom(userId, meshId, roomBean.getRoomId(), curtainType)
                .subscribe(new Observer<List<MyBleBean>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<MyBleBean> myBleBeans) {
                        mView.onLoadAllCurtain(myBleBeans);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors print the stack trace and then show the message, or a default
                        // text when the message is empty.
                        e.printStackTrace();
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "获取设备信息失败" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Whole-mesh load used when no room is selected; it differs from the room query only by the
     * missing room id.
     */
    private void getAllData(int curtainType) {
        String userId = BaseApplication.getInstance().getUserId_2();
        String meshId = MeshUtils.getMeshId();

        model.getMyBleList(userId, meshId, curtainType)
                .subscribe(new Observer<List<MyBleBean>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<MyBleBean> myBleBeans) {
                        mView.onLoadAllCurtain(myBleBeans);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "获取设备信息失败" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 开窗帘
     */
    public void openCurtain(int isOpen) {
        // Room, selected and unselected beans are read from the view at send time, true is passed
        // as the first argument, and isOpen is forwarded unchanged.
        RoomBean room = mView.getSelRoom();
        SendUtils.getInstance().sentCurtain(true, room, mView.getSelBle(),
                mView.getUnSelBle(), isOpen);
    }

    /**
     * Rebuilds the shown list from the view's full list. BLE groups stay when their bound device
     * type code is BLE_CURTAIN, whatever the button type. Single devices stay when button type 0
     * matches INSONA_CURTAIN or button type 1 matches INSONA_CURTAIN2, and any other button type
     * keeps groups only.
     */
    public void filtrateData() {
        List<MyBleBean> allCurtains = mView.getAllCurtain();
        int curtaintype = mView.getBtnType();

        List<MyBleBean> showList = new ArrayList<>();
        // An empty full list gives an empty showList, which is still sent to the view.
        for (MyBleBean bleBean : allCurtains) {
            // 蓝牙分组
            if (bleBean.getBleType() == MyBleBean.BLE_GROUP) {
                if (bleBean.getBindDev().getTypeCode() == APPConstant.BLE_CURTAIN) {
                    showList.add(bleBean);
                }
                continue;
            }

            int app_id = MGDeviceUtils.getDevAppId(bleBean.getDevice());
            if (curtaintype == 0) {
                if (app_id == APPConstant.INSONA_CURTAIN) {
                    showList.add(bleBean);
                }
            } else if (curtaintype == 1) {
                if (app_id == APPConstant.INSONA_CURTAIN2) {
                    showList.add(bleBean);
                }
            }
        }

        mView.onLoadDevice(showList);
    }

}
