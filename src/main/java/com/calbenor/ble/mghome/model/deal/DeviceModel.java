/*
 * Collects devices that are not yet assigned to a group. Each method reads the mesh device list
 * from MeshService and turns each qualifying device or unit into a MyBleBean. It emits the list
 * once on an io thread, observed on the Android main thread, or emits an error when the mesh is
 * not connected. getNotGroupDevice counts a unit as ungrouped only when its group list is empty or
 * holds just 0. getNotGroupDevice2 uses a looser test based on group ids and also appends
 * low-power devices that have no room, taken from LowPowerModel.
 */
package com.calbenor.ble.mghome.model.deal;

import android.text.TextUtils;

import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BaseModel;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceModel extends BaseModel {
    /**
     * Created on the first getNotGroupDevice2 call and reused by later calls.
     */
    private LowPowerModel powerModel;

    public Observable<List<MyBleBean>> getNotGroupDevice() {
        // Observable.create defers the work, so the connection status and device list are read at
        // subscription, not when this method is called.
        return Observable.<List<MyBleBean>>create(e -> {
            boolean conn = MeshService.getInstance().API_get_connection_status();
            if (conn) {
                // Each add to a CopyOnWriteArrayList copies its backing array.
                List<MyBleBean> myBles = new CopyOnWriteArrayList<>();
                List<DeviceBean> list = MeshService.getInstance().API_get_list();
                // A null or empty device list still completes normally, with an empty list.
                if (list == null || list.size() == 0) {
                    e.onNext(myBles);
                    e.onComplete();
                    return;
                }
                for (DeviceBean deviceBean : list) {
                    int appId = MGDeviceUtils.getDevAppId(deviceBean);
                    // Devices with these app ids are split per unit. Each ungrouped unit becomes
                    // its own BLE_LOOP entry carrying the unit index.
                    if (appId == APPConstant.BUTTON_SETTING || appId == APPConstant.APP_ID_INSONA_K7_LOAD) {
                        List<DeviceBean.UnitInfo> unitInfoList = deviceBean.unitInfoList;
                        if (unitInfoList == null) {
                            continue;
                        }
                        for (int i = 0; i < unitInfoList.size(); i++) {
                            DeviceBean.UnitInfo unitInfo = unitInfoList.get(i);
                            // The two tests below exclude each other, so a unit is added at most
                            // once: when it has no groups, or when its only group is 0.
                            if (unitInfo.groupList == null || unitInfo.groupList.size() == 0) {
                                // An unnamed unit is labelled with the device name, "#" and the
                                // unit index, e.g. "Lamp#2" for unit 2 of a device named Lamp.
                                myBles.add(new MyBleBean(deviceBean, MyBleBean.BLE_LOOP, TextUtils.isEmpty(unitInfo.name) ? String.format("%s#%s", deviceBean.deviceName, i) : unitInfo.name, i));
                            }
                            if (unitInfo.groupList != null && unitInfo.groupList.size() == 1 && unitInfo.groupList.get(0) == 0) {
                                myBles.add(new MyBleBean(deviceBean, MyBleBean.BLE_LOOP, TextUtils.isEmpty(unitInfo.name) ? String.format("%s#%s", deviceBean.deviceName, i) : unitInfo.name, i));
                            }
                        }
                    } else if (appId == APPConstant.MAGE_LIGHT6) {
                        // MAGE_LIGHT6 devices are judged by unit 0 alone and added whole, as one
                        // BLE_DEV_LOOP entry.
                        if (deviceBean.unitInfoList.get(0).groupList == null || deviceBean.unitInfoList.get(0).groupList.size() == 0) {
                            myBles.add(new MyBleBean(deviceBean, MyBleBean.BLE_DEV_LOOP, 0));
                        }
                        if (deviceBean.unitInfoList.get(0).groupList != null && deviceBean.unitInfoList.get(0).groupList.size() == 1 && deviceBean.unitInfoList.get(0).groupList.get(0) == 0) {
                            myBles.add(new MyBleBean(deviceBean, MyBleBean.BLE_DEV_LOOP, 0));
                        }
                    } else {
                        // Other devices without unit info are skipped; the rest are judged by unit
                        // 0 alone.
                        if (deviceBean.unitInfoList == null || deviceBean.unitInfoList.isEmpty()) {
                            continue;
                        }
                        if (deviceBean.unitInfoList.get(0).groupList == null || deviceBean.unitInfoList.get(0).groupList.size() == 0) {
                            myBles.add(new MyBleBean(deviceBean, MyBleBean.BLE_DEV, 0));
                        }
                        if (deviceBean.unitInfoList.get(0).groupList != null && deviceBean.unitInfoList.get(0).groupList.size() == 1 && deviceBean.unitInfoList.get(0).groupList.get(0) == 0) {
                            myBles.add(new MyBleBean(deviceBean, MyBleBean.BLE_DEV, 0));
                        }
                    }
                }
                e.onNext(myBles);
                e.onComplete();
            } else {
                e.onError(new Throwable("请先连接网络"));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<MyBleBean>> getNotGroupDevice2() {
        return Observable.<List<MyBleBean>>create(e -> {
            boolean conn = MeshService.getInstance().API_get_connection_status();
            if (conn) {
                List<MyBleBean> myBles = new CopyOnWriteArrayList<>();
                List<DeviceBean> list = MeshService.getInstance().API_get_list();
                if (list == null || list.size() == 0) {
                    e.onNext(myBles);
                    e.onComplete();
                    return;
                }
                for (DeviceBean deviceBean : list) {
                    // Unlike getNotGroupDevice, this method skips every device without unit info
                    // before checking its type.
                    if (deviceBean.unitInfoList == null || deviceBean.unitInfoList.isEmpty()) {
                        continue;
                    }
                    int appId = MGDeviceUtils.getDevAppId(deviceBean);
                    if (appId == APPConstant.BUTTON_SETTING || appId == APPConstant.APP_ID_INSONA_K7_LOAD) {
                        List<DeviceBean.UnitInfo> unitInfoList = deviceBean.unitInfoList;
                        if (unitInfoList == null) {
                            continue;
                        }
                        for (int i = 0; i < unitInfoList.size(); i++) {
                            DeviceBean.UnitInfo unitInfo = unitInfoList.get(i);
                            if (unitInfo.groupList == null || unitInfo.groupList.size() == 0) {
                                myBles.add(new MyBleBean(deviceBean, MyBleBean.BLE_LOOP, TextUtils.isEmpty(unitInfo.name) ? String.format("%s#%s", deviceBean.deviceName, i) : unitInfo.name, i));
                            } else {
                                // isHasAll is set when some group id below MAX_ROOM * 4 satisfies
                                // (id - 1) % 4 == 0, e.g. 1, 5 or 9. Such a unit counts as already
                                // grouped and is left out, while a unit whose ids are only 2 or 6
                                // is still listed. Id 0 never sets the flag, since (0 - 1) % 4 is
                                // -1 in Java.
                                boolean isHasAll = false;
                                for (Integer integer : unitInfo.groupList) {
                                    if (integer < (APPConstant.MAX_ROOM * 4)) {
                                        //说明存在分组
                                        if ((integer - 1) % 4 == 0) {
                                            isHasAll = true;
                                        }
                                    }
                                }
                                if (!isHasAll) {
                                    myBles.add(new MyBleBean(deviceBean, MyBleBean.BLE_LOOP, TextUtils.isEmpty(unitInfo.name) ? String.format("%s#%s", deviceBean.deviceName, i) : unitInfo.name, i));
                                }
                            }
                        }
                    } else if (appId == APPConstant.MAGE_LIGHT6) {
                        if (deviceBean.unitInfoList.get(0).groupList != null && deviceBean.unitInfoList.get(0).groupList.size() != 0) {
                            boolean isHasAll = false;
                            for (Integer integer : deviceBean.unitInfoList.get(0).groupList) {
                                if (integer < (APPConstant.MAX_ROOM * 4)) {
                                    //说明存在分组
                                    if ((integer - 1) % 4 == 0) {
                                        isHasAll = true;
                                    }
                                }
                            }
                            // The list [0] is excluded here so that the check after this block
                            // adds it exactly once; without this exclusion such a device would
                            // appear twice.
                            if (!isHasAll && !(deviceBean.unitInfoList.get(0).groupList.size() == 1 && deviceBean.unitInfoList.get(0).groupList.get(0) == 0)) {
                                myBles.add(new MyBleBean(deviceBean, MyBleBean.BLE_DEV_LOOP, 0));
                            }
                        } else {
                            myBles.add(new MyBleBean(deviceBean, MyBleBean.BLE_DEV_LOOP, 0));
                        }
                        // A MAGE_LIGHT6 device whose only group is 0 is added here.
                        if (deviceBean.unitInfoList.get(0).groupList != null && deviceBean.unitInfoList.get(0).groupList.size() == 1 && deviceBean.unitInfoList.get(0).groupList.get(0) == 0) {
                            myBles.add(new MyBleBean(deviceBean, MyBleBean.BLE_DEV_LOOP, 0));
                        }
                    } else {
                        if (deviceBean.unitInfoList.get(0).groupList != null && deviceBean.unitInfoList.get(0).groupList.size() != 0) {
                            boolean isHasAll = false;
                            for (Integer integer : deviceBean.unitInfoList.get(0).groupList) {
                                if (integer < (APPConstant.MAX_ROOM * 4)) {
                                    //说明存在分组
                                    if ((integer - 1) % 4 == 0) {
                                        isHasAll = true;
                                    }
                                }
                            }
                            // For other devices, a group list holding only 0 passes this test and
                            // is added once, with no separate check.
                            if (!isHasAll) {
                                myBles.add(new MyBleBean(deviceBean, MyBleBean.BLE_DEV, 0));
                            }
                        } else {
                            myBles.add(new MyBleBean(deviceBean, MyBleBean.BLE_DEV, 0));
                        }
                    }
                }
                //添加低功耗设备
                if (powerModel == null) {
                    powerModel = new LowPowerModel();
                }
                // Low-power devices with no room are appended after the mesh devices, looked up by
                // the current user id and the mesh id.
                myBles.addAll(powerModel.loadNoRoomLowPower(BaseApplication.getInstance().getUserId_2(), MeshUtils.getMeshId()));
                e.onNext(myBles);
                e.onComplete();
            } else {
                e.onError(new Throwable("请先连接网络"));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
