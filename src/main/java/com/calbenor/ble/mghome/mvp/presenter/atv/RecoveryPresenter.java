/*
 * Backs up the current mesh setup to a file in two stages. initPanelInfo checks the connection,
 * then sends a settings request and a switch-config request to each panel of the two supported
 * types, counting them in panelCount. When no such panel exists, it starts onBackupsData itself.
 * onBackupsData runs on a background thread and gathers into one map: device names, floors, rooms
 * per floor, device groups, scenes and their children, panel switch names, and the panel and
 * switch data the view holds. It writes that map through RecoveryUtils and streams progress steps
 * to the view. Each step is a map with code 201 and a message; the last step has code 200 and the
 * file path.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.PanelSwitchBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.entity.SceneBean;
import com.calbenor.ble.mghome.entity.recovery.DevNameBean;
import com.calbenor.ble.mghome.model.db.daoutils.DaoUtils;
import com.calbenor.ble.mghome.mvp.ivew.atv.IRecovery;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.calbenor.ble.mghome.utils.MySPUtils;
import com.calbenor.ble.mghome.utils.system.RecoveryUtils;
import com.calbenor.ble.mghome.utils.vendor.VendorInsona;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 备份还原的业务类
 */
public class RecoveryPresenter extends BasePresenter<IRecovery> {
    /**
     * Handle of the panel request stream, kept so stopInitPanel can cancel a run in progress.
     */
    private Disposable initDis;
    /** Panels asked in the current run. */
    private int panelCount;

    /**
     * 停止初始化
     */
    public void stopInitPanel() {
        if (initDis != null && !initDis.isDisposed()) {
            initDis.dispose();
        }
    }

    @SuppressLint("CheckResult")
    public void initPanelInfo() {
        // Runs on a new thread; when the mesh is not connected the throw ends the stream in
        // onError, which shows the message.
        Observable.create((ObservableOnSubscribe<DeviceBean>) emitter -> {
            if (!MeshService.getInstance().API_get_connection_status()) {
                throw new Exception("请先连接网络");
            }
            List<DeviceBean> deviceBeans = MeshService.getInstance().API_get_list();
            for (DeviceBean bean : deviceBeans) {
                // Every device in the mesh list is checked by its app id, and only the two panel
                // types are emitted.
                int id = MGDeviceUtils.getDevAppId(bean);
                //只请求这两类面板的数据
                if (id == APPConstant.APP_ID_INSONA_K7 || id == APPConstant.APP_ID_INSONA_K7_LOAD) {
                    emitter.onNext(bean);
                }
            }
            // Completion follows the loop, so onComplete runs only after every matching panel has
            // been handled in onNext.
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The handle is saved before any emission so the run can be cancelled, and
                        // the counter is reset so each run counts from zero.
                        initDis = d;
                        panelCount = 0;
                        mView.showProgress("数据正在备份中...");
                    }

                    @Override
                    public void onNext(DeviceBean bean) {
                        LogUtils.e("开始请求面板数据");
                        // The view counts each panel too, while panelCount counts the same panels
                        // for the zero check in onComplete.
                        mView.addK7Count();
                        panelCount++;
                        //获取面板菜单设置
                        VendorInsona.getInstance().getSwitchSetting(bean.vAddr);
                        // Both requests go to the panel's mesh address; this method does not wait
                        // for any reply.
                        VendorInsona.getInstance().getInsonaSwConfig(bean.vAddr);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ?
                                "备份失败,请重试" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Every request has been sent; the panels' replies start the backup. With no
                        // panel to wait for, it starts here.
                        LogUtils.e("开始整理数据");
                        if (panelCount == 0) {
                            onBackupsData(BaseApplication.getInstance().getUserId_2());
                        }

                    }
                });
    }

    /**
     * 备份数据
     *
     * @param userId 用户id
     */
    @SuppressLint("CheckResult")
    public void onBackupsData(String userId) {
        // The body runs on a new thread; any exception thrown inside, such as no connection, an
        // empty device list or a stored last mesh id that is not a number, ends in onError with
        // its message.
        Observable.create((ObservableOnSubscribe<Map<String, Object>>) emitter -> {

            if (!MeshService.getInstance().API_get_connection_status()) {
                throw new Exception("请先连接网络");
            }

            String meshId = MeshUtils.getMeshId();
            Map<String, Object> map = new HashMap<>();
            Map<String, Object> addMap = new HashMap<>();

            List<DeviceBean> deviceBeans = MeshService.getInstance().API_get_list();
            // A null or empty device list stops the backup before anything is gathered.
            if (deviceBeans == null || deviceBeans.size() == 0) {
                throw new Exception("网络设备数为空，请检查mesh网是否连接正确");
            }
            map.put("code", 201);
            map.put("msg", "正在保存设备名称...");
            // Each progress update sends a copy of map, so later puts do not alter updates already
            // sent; only the final update sends map itself.
            emitter.onNext(new HashMap<>(map));
            //整理设备名称
            List<DevNameBean> nameBeans = new ArrayList<>();
            for (DeviceBean bean : deviceBeans) {
                // One name record per device, holding the mesh id, the Bluetooth address string
                // and the device name.
                nameBeans.add(new DevNameBean(meshId, bean.btAddrStr, bean.deviceName));
            }
            addMap.put("name", nameBeans);

            map.put("code", 201);
            map.put("msg", "正在保存楼层信息...");
            emitter.onNext(new HashMap<>(map));
            //获取所有的楼层
            List<FloorBean> floorBeans = DaoUtils.getInstance().createFloorDaoUtils().getAllFloor(userId);
            addMap.put("floor", floorBeans);

            map.put("code", 201);
            map.put("msg", "正在保存房间信息...");
            emitter.onNext(new HashMap<>(map));
            //整理房间信息
            Map<String, List<RoomBean>> roomMap = new HashMap<>();
            // Rooms are keyed by floor id as a string, e.g. floor 3 gives key "3"; with no floors
            // the room map stays empty.
            if (floorBeans.size() > 0) {
                for (FloorBean floorBean : floorBeans) {
                    List<RoomBean> roomBeanList = DaoUtils.getInstance().createRoomDaoUtils().getRoomList(userId, floorBean.getFloorId());
                    roomMap.put(String.valueOf(floorBean.getFloorId()), roomBeanList);
                }
            }
            addMap.put("room", roomMap);

            map.put("code", 201);
            map.put("msg", "正在设备所在房间...");
            emitter.onNext(new HashMap<>(map));
            //设备所在房间
            Map<String, List<?>> groupMap = new HashMap<>();
            for (DeviceBean bean : deviceBeans) {
                List<DeviceBean.UnitInfo> unitInfoList = bean.unitInfoList;
                if (unitInfoList != null && unitInfoList.size() > 0) {
                    for (int j = 0; j < unitInfoList.size(); j++) {
                        List<?> groupList = unitInfoList.get(j).groupList;
                        if (groupList != null && groupList.size() > 0) {
                            // The key is the device address plus "_" plus the unit index, e.g. the
                            // second unit's groups use "<addr>_1"; units with a null or empty
                            // group list get no key.
                            groupMap.put(bean.btAddrStr + "_" + j, groupList);
                        }
                    }
                }
            }
            addMap.put("group", groupMap);

            map.put("code", 201);
            map.put("msg", "正在保存场景信息...");
            emitter.onNext(new HashMap<>(map));
            //场景信息
            int lastMeshId = Integer.parseInt(MySPUtils.getLastMeshId());
            List<SceneBean> sceneBeanList = DaoUtils.getInstance().createSceneDaoUtils().getSceneList(userId, lastMeshId);
            if (sceneBeanList == null) {
                sceneBeanList = new ArrayList<>();
            }
            addMap.put("scene", sceneBeanList);
            //场景子设备数据
            Map<String, Object> sceneChildHashMap = new HashMap<>();
            for (SceneBean bean:sceneBeanList){
                // Each scene's children are keyed by the scene id as a string; scenes sharing an
                // id overwrite one another.
                sceneChildHashMap.put(String.valueOf(bean.getId()),bean.getSceneChild());
            }
            addMap.put("sceneChild", sceneChildHashMap);

            map.put("code", 201);
            map.put("msg", "正在保存面板信息...");
            emitter.onNext(new HashMap<>(map));

            //面板名称
            List<PanelSwitchBean> panelSwitchBeans = DaoUtils.getInstance().createPanelSwitchDaoUtils().getPanelSwitchAll(meshId, userId);
            // A null result is replaced by an empty list, so the file always has a panelName
            // entry.
            if (panelSwitchBeans == null) {
                panelSwitchBeans = new ArrayList<>();
            }
            addMap.put("panelName", panelSwitchBeans);

            //获取面板信息
            addMap.put("panelInfo", mView.getPanelInfo());
            //获取面板开关设置
            addMap.put("switchConfig", mView.getSwitchInfo());

            map.put("code", 201);
            map.put("msg", "数据正在写入...");
            emitter.onNext(new HashMap<>(map));
            //保存文件
            String loadPath = RecoveryUtils.getInstance().onSaveBackupsFile(addMap);

            // The final step switches the code to 200 and adds the path returned by
            // onSaveBackupsFile.
            map.put("code", 200);
            map.put("msg", "数据写入成功");
            map.put("path", loadPath);
            emitter.onNext(map);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Progress text shown at subscribe time is replaced by each step's message
                        // as it arrives.
                        mView.showProgress("数据正在备份中...");
                    }

                    @Override
                    public void onNext(Map<String, Object> map) {
                        // Code 200 means the backup is done: a success message is shown, with the
                        // path appended when it is non-empty; any other code is a progress step
                        // whose msg replaces the progress text.
                        if ((int) map.get("code") == 200) {
                            Object path = map.get("path");
                            String loadPath = path == null ? "" : path.toString();
                            String msg = !TextUtils.isEmpty(loadPath) ?
                                    "数据保存成功。  文件地址: " + loadPath : "数据保存成功。";
                            mView.showSuccess(msg);
                        } else {
                            mView.showProgress((String) map.get("msg"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ?
                                "备份失败,请重试" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Progress is hidden only on completion; on error the view shows the error
                        // message instead.
                        mView.hideProgress();
                    }
                });
    }
}
