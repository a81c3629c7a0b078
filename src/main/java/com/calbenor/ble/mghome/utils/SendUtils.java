/*
 * Turns brightness, colour-temperature, curtain and on/off requests into mesh commands. It chooses
 * between one home-wide group command, per-room group commands and paced per-device sends. The
 * public sentX methods and sceneAdjust first pass canSent. They then either call a home or room
 * helper directly, or hand the selected and unselected beans to parseData or parseDataOnOff, which
 * work out which rooms are fully selected. Devices that are left over go to the batchX methods,
 * which release one send every PERIOD milliseconds on the main thread. Each batch kind keeps its
 * own Disposable in the shared singleton, so a new batch cancels only the unfinished batch of the
 * same kind.
 */
package com.calbenor.ble.mghome.utils;

import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;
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

/**
 * desc   : 发送
 */
public class SendUtils {

    /**
     * Private, so the holder below creates the only instance.
     */
    private SendUtils() {
    }

    /**
     * The JVM initialises the nested holder class on the first getInstance call, so the single
     * instance is created lazily and only once, even when threads race.
     */
    private static class SendHolder {
        private static SendUtils instance = new SendUtils();
    }

    public static SendUtils getInstance() {
        return SendHolder.instance;
    }

    private static final String TAG = "SendUtils ==>>";

    /**
     * Delay in milliseconds between consecutive sends inside one batch; a batch of 20 beans takes
     * about 200 ms to drain.
     */
    private static final long PERIOD = 10L;

    /**
     * Subscription of the running light batch; batchLight disposes it before starting a new one,
     * so two brightness batches never interleave. The next three fields do the same for on/off,
     * temperature and curtain batches.
     */
    private Disposable lightDis;
    private Disposable onOffDis;
    private Disposable tempDis;
    private Disposable curtainDis;

    /**
     * Control type codes that sceneAdjust, parseData and parseDataOnOff switch on to pick the
     * command family.
     */
    public static final int LIGHT_TYPE = 1;
    public static final int TEMP_TYPE = 2;
    public static final int CURTAIN_TYPE = 3;
    public static final int ON_OFF_TYPE = 4;

    /**
     * Gate for every public send. The connection is checked before the selection, so with no
     * connection only the connect toast shows, even when nothing is selected. A null or empty
     * selection shows the select-devices toast. In both cases it returns false and the caller
     * sends nothing.
     */
    private boolean canSent(List<MyBleBean> mySelectBleBeans) {
        if (!MeshService.getInstance().API_get_connection_status()) {
            ToastUtils.showShort("请先连接网络");
            return false;
        } else if (null == mySelectBleBeans || mySelectBleBeans.size() == 0) {
            ToastUtils.showShort("请先勾选设备");
            return false;
        } else {
            return true;
        }
    }

    /**
     * @param canRobot                  是否状态回调
     * @param room                      房间
     * @param mySelectBleBeans          选中的设备
     * @param mySelectExcludeBleBeans   房间内设备 剔除选中的
     * @param lightValue                百分比
     */
    public void sentLight(boolean canRobot, RoomBean room, List<MyBleBean> mySelectBleBeans, List<MyBleBean> mySelectExcludeBleBeans, int lightValue) {
        if (!canSent(mySelectBleBeans)) return;
        // ack is 2 when canRobot is true and 0 otherwise. It only reaches the split and per-device
        // paths, because the home-wide and room-wide group sends below always pass 0.
        int ack = canRobot ? 2 : 0;
        // The percentage is converted once by MGDeviceUtils.getLightnessOrTemperature and every
        // send uses the converted value, while the status strings keep the raw percent.
        int lightness = MGDeviceUtils.getLightnessOrTemperature(lightValue);
        // A null room means the selection spans the whole home. A non-empty exclude list means
        // some devices stay unselected, so the selection is split into fully selected rooms and
        // single devices; otherwise one home-wide group command covers everything.
        if (null == room) {//select
            if (mySelectExcludeBleBeans != null && mySelectExcludeBleBeans.size() != 0) {//都不为空
                Log.e(TAG, "全屋灯 ，分情况发送");
                if (canRobot)  MeshMsgUtils.executeLightness(mySelectBleBeans, lightness);
                parseData(LIGHT_TYPE, mySelectBleBeans, mySelectExcludeBleBeans, lightness, (byte) ack);
            } else {
                Log.e(TAG, "全屋灯 ，群组发送");
                String lightHomeDeviceState = "全屋灯更改亮度 " + lightValue + "% 已执行。";
                if (canRobot)  MeshMsgUtils.onSaveMsg(lightHomeDeviceState);
                changeHomeLight(lightness, (byte) 0);
            }
        } else {
            // Inside a room, a partial selection is sent device by device with no room-group
            // lookup, while a full selection becomes one group command.
            if (mySelectExcludeBleBeans != null && mySelectExcludeBleBeans.size() != 0) {
                Log.e(TAG, "房间灯 ，单个发送");
                if (canRobot)  MeshMsgUtils.executeLightness(mySelectBleBeans, lightness);
                batchLight(mySelectBleBeans, lightness, (byte) ack);
            } else {
                Log.e(TAG, "房间灯 ，群组发送");
                String s = "房间： " + room.getRoomName() + " 的灯更改亮度 " + lightValue + "% 已执行。";
                if (canRobot)  MeshMsgUtils.onSaveMsg(s);
                // Light room groups are the room id plus 1, so room id 3 is sent to group 4.
                changRoomLight(room.getRoomId() + 1, lightness, (byte) 0);
            }
        }
    }

    /**
     * @param canRobot                  是否状态回调
     * @param room                      房间
     * @param mySelectBleBeans          选中的设备
     * @param mySelectExcludeBleBeans   房间内设备 剔除选中的
     * @param tempValue                 百分比
     */
    public void sentTemp(boolean canRobot, RoomBean room, List<MyBleBean> mySelectBleBeans, List<MyBleBean> mySelectExcludeBleBeans, int tempValue) {
        if (!canSent(mySelectBleBeans)) return;
        int ack = canRobot ? 2 : 0;
        // Same routing as sentLight, but with colour-temperature commands; the status text shows
        // the Kelvin value from MGDeviceUtils.getTemperatureK instead of the percent.
        int temp = MGDeviceUtils.getLightnessOrTemperature(tempValue);
        if (null == room) {//select
            if (mySelectExcludeBleBeans != null && mySelectExcludeBleBeans.size() != 0) {//都不为空
                if (canRobot)  MeshMsgUtils.executeTemp(mySelectBleBeans, temp);
                parseData(TEMP_TYPE, mySelectBleBeans, mySelectExcludeBleBeans, temp, (byte) ack);
            } else {
                String lightHomeDeviceState = "全屋灯更改色温 " + MGDeviceUtils.getTemperatureK(tempValue) + "K 已执行。";
                if (canRobot)  MeshMsgUtils.onSaveMsg(lightHomeDeviceState);
                changeHomeTemp(temp, (byte) 0);
            }
        } else {
            if (mySelectExcludeBleBeans != null && mySelectExcludeBleBeans.size() != 0) {
                if (canRobot)  MeshMsgUtils.executeTemp(mySelectBleBeans, temp);
                batchTemp(mySelectBleBeans, temp, (byte) ack);
            } else {
                String s = "房间: " + room.getRoomName() + " 的灯更改色温 " + MGDeviceUtils.getTemperatureK(tempValue) + "K 已执行。";
                if (canRobot)  MeshMsgUtils.onSaveMsg(s);
                changRoomTemp(room.getRoomId() + 1, temp, (byte) 0);
            }
        }
    }

    /**
     * @param room                      房间
     * @param mySelectBleBeans          选中的设备
     * @param mySelectExcludeBleBeans   房间内设备 剔除选中的
     * @param onOff                     true 开灯  false 关灯
     */
    public void sentOnOff(RoomBean room, List<MyBleBean> mySelectBleBeans, List<MyBleBean> mySelectExcludeBleBeans, boolean onOff) {
        if (!canSent(mySelectBleBeans)) return;
        // There is no canRobot flag here: the MeshMsgUtils calls always run and every send uses
        // ack 0.
        String state = onOff ? "开启" : "关闭";
        if (null == room) {//select
            if (mySelectExcludeBleBeans != null && mySelectExcludeBleBeans.size() != 0) {//都不为空
                MeshMsgUtils.executeOnOff(mySelectBleBeans, onOff);
                parseDataOnOff(ON_OFF_TYPE, mySelectBleBeans, mySelectExcludeBleBeans, onOff, (byte) 0);
            } else {
                String lightHomeDeviceState = "全屋灯执行 " + state;
                MeshMsgUtils.onSaveMsg(lightHomeDeviceState);
                changeHomeOnOff(onOff, (byte) 0);
            }
        } else {
            if (mySelectExcludeBleBeans != null && mySelectExcludeBleBeans.size() != 0) {
                MeshMsgUtils.executeOnOff(mySelectBleBeans, onOff);
                batchOnOff(mySelectBleBeans, onOff, (byte) 0);
            } else {
                String roomState = "房间: " + room.getRoomName() + " 的灯执行 " + state;
                MeshMsgUtils.onSaveMsg(roomState);
                changRoomOnOff(room.getRoomId() + 1, onOff, (byte) 0);
            }
        }
    }

    /**
     * @param canRobot                  是否状态回调
     * @param room                      房间
     * @param mySelectBleBeans          选中的设备
     * @param mySelectExcludeBleBeans   房间内设备 剔除选中的
     * @param curtainValue              百分比
     */
    public void sentCurtain(boolean canRobot, RoomBean room, List<MyBleBean> mySelectBleBeans, List<MyBleBean> mySelectExcludeBleBeans, int curtainValue) {
        if (!canSent(mySelectBleBeans)) return;
        int ack = canRobot ? 2 : 0;
        // MeshMsgUtils.executeCurtain below receives the raw percentage, while the mesh sends use
        // this converted value.
        int curtain = MGDeviceUtils.getLightnessOrTemperature(curtainValue);
        if (null == room) {//select
            if (mySelectExcludeBleBeans != null && mySelectExcludeBleBeans.size() != 0) {//都不为空
                if (canRobot)  MeshMsgUtils.executeCurtain(mySelectBleBeans, curtainValue);
                parseData(CURTAIN_TYPE, mySelectBleBeans, mySelectExcludeBleBeans, curtain, (byte) ack);
            } else {
                // A value of 0 gives the closed message; any other value reports the percentage.
                String state = curtainValue == 0 ? "全屋窗帘已关闭" : "全屋窗帘开启 " + curtainValue + "% 已执行。";
                if (canRobot)  MeshMsgUtils.onSaveMsg(state);
                changeHomeCurtain(curtain, (byte) 0);
            }
        } else {
            if (mySelectExcludeBleBeans != null && mySelectExcludeBleBeans.size() != 0) {
                if (canRobot)  MeshMsgUtils.executeCurtain(mySelectBleBeans, curtainValue);
                batchCurtain(mySelectBleBeans, curtain, (byte) ack);
            } else {
                String s = "房间： " + room.getRoomName() + " 的窗帘开启 " + curtainValue + "% 已执行。";
                if (canRobot)  MeshMsgUtils.onSaveMsg(s);
                // Curtain room groups are the room id plus 2, so room id 3 goes to group 5, unlike
                // the plus 1 used for lights.
                changRoomCurtain(room.getRoomId() + 2, curtain, (byte) 0);
            }
        }
    }

    /**
     * 场景控制
     *
     * @param controlType      场景类型（灯光控制1、色温控制2、窗帘控制3、开关控制4）
     * @param withAck          是否需要ack
     * @param mySelectBleBeans 勾选Bean
     * @param progress         百分比值
     */
    public void sceneAdjust(int controlType, boolean withAck, List<MyBleBean> mySelectBleBeans, int progress, boolean onOff) {
        // Scene path: it does not take an exclude list from the caller, but rebuilds the eligible
        // beans from the mesh device list and works out the unselected ones itself.
        if (!canSent(mySelectBleBeans)) return;
        List<DeviceBean> devices = MeshService.getInstance().API_get_list();

        // A null or empty mesh device list shows a retry toast and sends nothing.
        if (null == devices || devices.size() == 0) {
            ToastUtils.showShort("设备获取失败，请重试");
        } else {
            List<MyBleBean> tempMyBles = new ArrayList<>();
            for (DeviceBean deviceBo : devices) {
                //判断当前模式是否支持该设备控制
                int appId = MGDeviceUtils.getDevAppId(deviceBo);
                // Devices with the APP_ID_INSONA_K7 app id never take part in a scene send.
                if (appId == APPConstant.APP_ID_INSONA_K7) continue;
                if (controlType == CURTAIN_TYPE) {//窗帘
                    // CURTAIN_TYPE keeps only appIds 61700 and 61718; every other type excludes
                    // them.
                    if (appId != APPConstant.INSONA_CURTAIN && appId != APPConstant.INSONA_CURTAIN2) continue;
                } else {//灯/色温/开关
                    if (appId == APPConstant.INSONA_CURTAIN || appId == APPConstant.INSONA_CURTAIN2) continue;
                }
                // MAGE_LIGHT6 devices expand into beans through createLoopMyBle; every other
                // device goes through createBleBeanByRoom with 0.
                if (appId == APPConstant.MAGE_LIGHT6) {
                    tempMyBles.addAll(MGDeviceUtils.createLoopMyBle(deviceBo));
                } else {
                    tempMyBles.addAll(MGDeviceUtils.createBleBeanByRoom(deviceBo, 0));
                }
            }

            //必须要遍历容器内所有设备都在mySelectBleBeans中存在
            List<MyBleBean> mySelectProBles = new ArrayList<>();
            // Beans are matched to the selection by getId equality, and each eligible bean with no
            // matching selected id lands in mySelectProBles. For example, 5 eligible beans with 3
            // of them selected leave 2 here. The nested loop costs mesh size times selection size.
            for (MyBleBean tempMyBle : tempMyBles) {//所有的设备
                boolean isSelect = false;
                for (MyBleBean selectBle : mySelectBleBeans) {//选中的设备
                    if (tempMyBle.getId().equals(selectBle.getId())) {//接触当前选中
                        isSelect = true;
                        break;
                    }
                }
                if (!isSelect) mySelectProBles.add(tempMyBle);//增加没选中的，准备剔除选中的
            }

            // No unselected bean means every eligible device is selected, so one home-wide command
            // replaces any per-room or per-device traffic.
            if (mySelectProBles.size() == 0) {//手机所有设备都选中
                switch (controlType) {
                    case LIGHT_TYPE:
                        Log.e(TAG, "场景 == >> 全屋控制灯 明亮度");
                        changeHomeLight(MGDeviceUtils.getLightnessOrTemperature(progress), (byte) 0);
                        break;
                    case TEMP_TYPE:
                        Log.e(TAG, "场景 == >> 全屋控制灯 色温");
                        changeHomeTemp(MGDeviceUtils.getLightnessOrTemperature(progress), (byte) 0);
                        break;
                    case CURTAIN_TYPE:
                        Log.e(TAG, "场景 == >> 全屋控制 窗帘");
                        changeHomeCurtain(MGDeviceUtils.getLightnessOrTemperature(progress), (byte) 0);
                        break;

                    case ON_OFF_TYPE:
                        Log.e(TAG, "场景 == >> 全屋控制灯 开关");
                        changeHomeOnOff(onOff, (byte) 0);
                        break;
                    // Unknown control types send nothing.
                    default:
                        break;
                }
            } else {//分情况 发送
                // ON_OFF_TYPE needs the boolean variant; the other types send the progress
                // converted through getLightnessOrTemperature.
                if (controlType == ON_OFF_TYPE) {
                    parseDataOnOff(controlType, mySelectBleBeans, mySelectProBles, onOff, (byte) 0);
                } else {
                    parseData(controlType, mySelectBleBeans, mySelectProBles, MGDeviceUtils.getLightnessOrTemperature(progress), (byte) 0);
                }
            }
        }
    }

    /**
     * @param controlType                 类型(灯光控制1、色温控制2、窗帘控制3)
     * @param mySelectBleBeans            选中的设备
     * @param mySelectRemoveBleBeans      房间内设备 剔除选中的
     * @param lightOrTemp                 目标值
     * @param ack                         是否需要ack
     */
    private void parseData(int controlType, List<MyBleBean> mySelectBleBeans, List<MyBleBean> mySelectRemoveBleBeans, int lightOrTemp, byte ack) {
        // Splits the selection into room-group sends and single sends in three passes. Example: A
        // and B are selected in room 3, C is selected in room 5, and D is unselected in room 5.
        // Pass one collects [3, 5]. Pass two removes 5 because D belongs to it, leaving [3]. Pass
        // three drops A and B, whose unit is in room 3, and keeps C. Room 3 then gets one group
        // command and C a paced single send.
        Log.e(TAG, "目标值:" + lightOrTemp);
        //mySelectBles 中是否有房间群组
        List<Integer> selectRoomIds = new ArrayList<>();
        // Pass one: for each selected bean, take the first group in its unit's groupList that
        // MGDeviceUtils.groupIsRoom accepts and that is not collected yet. The group list is
        // copied before use, so the device's own list is not changed.
        for (MyBleBean bean : mySelectBleBeans) {
            // A BLE_GROUP bean is represented by the first bean of its bound device's listBle. A
            // null or empty listBle skips the bean here and again in pass three, so that bean is
            // not sent at all.
            if (bean.getBleType() == MyBleBean.BLE_GROUP) {//循环灯当做单一设备
                List<MyBleBean> listBle = bean.getBindDev().getListBle();
                if (null == listBle || listBle.size() <= 0) continue;
                MyBleBean myBleBean = listBle.get(0);
                DeviceBean deviceBo = myBleBean.getDevice();
                // unitInfoList is indexed by the bean's loop index, so each loop index of a device
                // has its own groupList.
                ArrayList<Integer> groups = new ArrayList<>(deviceBo.unitInfoList.get(myBleBean.getLoopIndex()).groupList);
                for (Integer group : groups) {
                    if (MGDeviceUtils.groupIsRoom(group) && !selectRoomIds.contains(group)) {
                        selectRoomIds.add(group);
                        break;
                    }
                }
            } else {
                DeviceBean deviceBo = bean.getDevice();
                ArrayList<Integer> groups = new ArrayList<>(deviceBo.unitInfoList.get(bean.getLoopIndex()).groupList);
                for (Integer group : groups) {
                    if (MGDeviceUtils.groupIsRoom(group) && !selectRoomIds.contains(group)) {
                        //由于可能存在 单通道 双通道 不同时含有房间群组
                        //确保只会添加一个房间群组
                        selectRoomIds.add(group);
                        break;
                    }
                }
            }
        }

        //必须是远程删除 房间群组 否则同房间内 另外的群组会在下面的遍历中被删除
        for (MyBleBean bean : mySelectRemoveBleBeans) {
            // Pass two: every group of every unselected bean is removed from the collected rooms,
            // so a room survives only if none of its members was left unselected.
            if (bean.getBleType() == MyBleBean.BLE_GROUP) {//循环灯当做单一设备
                List<MyBleBean> listBle = bean.getBindDev().getListBle();
                if (null == listBle || listBle.size() <= 0) continue;
                MyBleBean myBleBean = listBle.get(0);
                DeviceBean deviceBo = myBleBean.getDevice();
                ArrayList<Integer> groups = new ArrayList<>(deviceBo.unitInfoList.get(myBleBean.getLoopIndex()).groupList);
                selectRoomIds.removeAll(groups);
            } else {//单灯 双灯
                DeviceBean deviceBo = bean.getDevice();
                ArrayList<Integer> groups = new ArrayList<>(deviceBo.unitInfoList.get(bean.getLoopIndex()).groupList);
                selectRoomIds.removeAll(groups);
            }
        }

        // Pass three: a selected bean is kept for single sending only when its unit belongs to
        // none of the surviving rooms, so beans already covered by a room command are not sent
        // again.
        List<MyBleBean> realSendBleBeans = new ArrayList<>();//存在别的群组
        for (MyBleBean bean : mySelectBleBeans) {
            if (bean.getBleType() == MyBleBean.BLE_GROUP) {//循环灯当做单一设备
                List<MyBleBean> listBle = bean.getBindDev().getListBle();
                if (null == listBle || listBle.size() <= 0) continue;
                MyBleBean myBleBean = listBle.get(0);
                DeviceBean deviceBo = myBleBean.getDevice();
                ArrayList<Integer> unitGroups = new ArrayList<>(deviceBo.unitInfoList.get(myBleBean.getLoopIndex()).groupList);
                // retainAll leaves the intersection with the surviving rooms; an empty result
                // means no room command covers this bean.
                unitGroups.retainAll(selectRoomIds);

                if (unitGroups.size() == 0) {
                    realSendBleBeans.add(bean);
                }
            } else {
                DeviceBean deviceBo = bean.getDevice();
                ArrayList<Integer> unitGroups = new ArrayList<>(deviceBo.unitInfoList.get(bean.getLoopIndex()).groupList);
                //取交集 最终getGroups里存在的是未被选中的房间群组
                unitGroups.retainAll(selectRoomIds);

                if (unitGroups.size() == 0) {
                    realSendBleBeans.add(bean);
                }
            }
        }

        // Room commands go out at once, then the leftover beans start a paced batch. Light and
        // temperature rooms use the room id plus 1, curtain rooms the room id plus 2.
        switch (controlType) {
            case LIGHT_TYPE:
                //房间群组发送控制房间灯
                for (Integer selectRoomId : selectRoomIds) {
                    changRoomLight(selectRoomId + 1, lightOrTemp, ack);
                    if (lightOrTemp >= 65500) {
                        MeshUtils.onOffSetGroup(selectRoomId + 1, true, ack);
                    }
                    if (lightOrTemp < 500) {
                        MeshUtils.onOffSetGroup(selectRoomId + 1, false, ack);
                    }
                }
                batchLight(realSendBleBeans, lightOrTemp, ack);
                break;
            case TEMP_TYPE:
                //房间群组发送控制房间色温
                for (Integer selectRoomId : selectRoomIds) {
                    changRoomTemp(selectRoomId + 1, lightOrTemp, ack);
                }
                batchTemp(realSendBleBeans, lightOrTemp, ack);
                break;
            case CURTAIN_TYPE:
                //房间群组发送控制房间窗帘
                for (Integer selectRoomId : selectRoomIds) {
                    changRoomCurtain(selectRoomId + 2, lightOrTemp, ack);
                }
                batchCurtain(realSendBleBeans, lightOrTemp, ack);
                break;
            // Any other control type, including ON_OFF_TYPE, sends nothing from here.
            default:
                break;
        }
    }

    /**
     * Same three-pass split as parseData, with on/off commands. Room groups are the room id plus 1
     * for ON_OFF_TYPE and plus 2 for CURTAIN_TYPE, and any other type sends no room command. The
     * remaining single beans go through batchOnOff whatever the type.
     */
    private void parseDataOnOff(int controlType, List<MyBleBean> mySelectBleBeans, List<MyBleBean> mySelectRemoveBleBeans, boolean onOff, byte ack) {
        //mySelectBles 中是否有房间群组
        List<Integer> selectRoomIds = new ArrayList<>();
        for (MyBleBean bean : mySelectBleBeans) {
            if (bean.getBleType() == MyBleBean.BLE_GROUP) {//循环灯当做单一设备
                List<MyBleBean> listBle = bean.getBindDev().getListBle();
                if (null == listBle || listBle.size() <= 0) continue;
                MyBleBean myBleBean = listBle.get(0);
                DeviceBean deviceBo = myBleBean.getDevice();
                ArrayList<Integer> groups = new ArrayList<>(deviceBo.unitInfoList.get(myBleBean.getLoopIndex()).groupList);
                for (Integer group : groups) {
                    if (MGDeviceUtils.groupIsRoom(group) && !selectRoomIds.contains(group)) {
                        selectRoomIds.add(group);
                        break;
                    }
                }
            } else {
                DeviceBean deviceBo = bean.getDevice();
                ArrayList<Integer> groups = new ArrayList<>(deviceBo.unitInfoList.get(bean.getLoopIndex()).groupList);
                for (Integer group : groups) {
                    if (MGDeviceUtils.groupIsRoom(group) && !selectRoomIds.contains(group)) {
                        //由于可能存在 单通道 双通道 不同时含有房间群组
                        //确保只会添加一个房间群组
                        selectRoomIds.add(group);
                        break;
                    }
                }
            }
        }

        //必须是远程删除 房间群组 否则同房间内 另外的群组会在下面的遍历中被删除
        for (MyBleBean bean : mySelectRemoveBleBeans) {
            // Pass two as in parseData: an unselected member removes its rooms from the collected
            // list.
            if (bean.getBleType() == MyBleBean.BLE_GROUP) {//循环灯当做单一设备
                List<MyBleBean> listBle = bean.getBindDev().getListBle();
                if (null == listBle || listBle.size() <= 0) continue;
                MyBleBean myBleBean = listBle.get(0);
                DeviceBean deviceBo = myBleBean.getDevice();
                ArrayList<Integer> groups = new ArrayList<>(deviceBo.unitInfoList.get(myBleBean.getLoopIndex()).groupList);
                selectRoomIds.removeAll(groups);
            } else {
                DeviceBean deviceBo = bean.getDevice();
                ArrayList<Integer> groups = new ArrayList<>(deviceBo.unitInfoList.get(bean.getLoopIndex()).groupList);
                selectRoomIds.removeAll(groups);
            }
        }

        List<MyBleBean> realSendBleBeans = new ArrayList<>();
        for (MyBleBean bean : mySelectBleBeans) {
            if (bean.getBleType() == MyBleBean.BLE_GROUP) {//循环灯当做单一设备
                List<MyBleBean> listBle = bean.getBindDev().getListBle();
                if (null == listBle || listBle.size() <= 0) continue;
                MyBleBean myBleBean = listBle.get(0);
                DeviceBean deviceBo = myBleBean.getDevice();
                ArrayList<Integer> unitGroups = new ArrayList<>(deviceBo.unitInfoList.get(myBleBean.getLoopIndex()).groupList);
                unitGroups.retainAll(selectRoomIds);

                if (unitGroups.size() == 0) {
                    realSendBleBeans.add(bean);
                }
            } else {
                DeviceBean deviceBo = bean.getDevice();
                ArrayList<Integer> unitGroups = new ArrayList<>(deviceBo.unitInfoList.get(bean.getLoopIndex()).groupList);
                //取交集 最终getGroups里存在的是未被选中的房间群组
                unitGroups.retainAll(selectRoomIds);

                if (unitGroups.size() == 0) {
                    realSendBleBeans.add(bean);
                }
            }
        }

        switch (controlType) {
            case ON_OFF_TYPE:
                //房间群组发送控制全屋开关
                for (Integer selectRoomId : selectRoomIds) {
                    changRoomOnOff(selectRoomId + 1, onOff, ack);
                }
                break;
            case CURTAIN_TYPE:
                //房间群组发送控制全屋窗帘开关
                for (Integer selectRoomId : selectRoomIds) {
                    changRoomOnOff(selectRoomId + 2, onOff, ack);
                }
                break;
        }
        batchOnOff(realSendBleBeans, onOff, ack);
    }

    //房间群组发送控制全屋灯
    private void changeHomeLight(int lightness, byte ack) {
        // The home-wide helpers for light, temperature and on/off address group 255; the curtain
        // helper addresses 254.
        MeshUtils.setLightnessFromGroup(255, lightness, ack);//发送终极灯
        // After the level, a value of 65500 or more also switches the group on and a value below
        // 500 switches it off. For example, 100 sends the level then off, while 30000 sends the
        // level only.
        if (lightness >= 65500) {
            MeshUtils.onOffSetGroup(255, true, ack);
        }
        if (lightness < 500) {
            MeshUtils.onOffSetGroup(255, false, ack);
        }
    }//房间群组发送控制全屋色温

    private void changeHomeTemp(int temp, byte ack) {
        MeshUtils.groupCtlSet(255, temp, ack);//发送最终色温
    }//房间群组发送控制全屋窗帘

    private void changeHomeCurtain(int lightnessOrTemperature, byte ack) {
        MeshUtils.setLightnessFromGroup(254, lightnessOrTemperature, ack);//发送终极窗帘
    }//房间群组发送控制全屋开关

    private void changeHomeOnOff(boolean onOff, byte ack) {
        MeshUtils.groupOnOff(255, onOff, ack);
    }//房间群组发送控制房间灯

    private void changRoomLight(int groupId, int lightness, byte ack) {
        MeshUtils.setLightnessFromGroup(groupId, lightness, ack);
        // Applies the same 65500 and 500 thresholds as changeHomeLight, to one room group.
        if (lightness >= 65500) {
            MeshUtils.onOffSetGroup(groupId, true, ack);
        }
        if (lightness < 500) {
            MeshUtils.onOffSetGroup(groupId, false, ack);
        }
    }//房间群组发送控制房间色温

    private void changRoomTemp(int groupId, int temp, byte ack) {
        MeshUtils.groupCtlSet(groupId, temp, ack);
    }//房间群组发送控制房间窗帘

    private void changRoomCurtain(int groupId, int lightness, byte ack) {
        MeshUtils.setLightnessFromGroup(groupId, lightness, ack);
    }//房间群组发送控制房间开关

    /**
     * Public, unlike the other group helpers, and it expects a group id that already carries the
     * room offset.
     */
    public void changRoomOnOff(int groupId, boolean onOff, byte ack) {
        MeshUtils.groupOnOff(groupId, onOff, ack);
    }//批量操作灯  按固定时间间隔

    private void batchLight(List<MyBleBean> bleBeans, int lightness, byte ack) {
        // An empty list returns before lightDis is touched, so a light batch that is still running
        // keeps going.
        if (bleBeans.size() == 0) return;
        // Cancels the previous light batch, so only the newest target value keeps being sent.
        if (lightDis != null && !lightDis.isDisposed()) lightDis.dispose();
        // zip pairs each bean with one interval tick, so beans are released one per PERIOD ms and
        // the stream ends after the last bean. The first tick also comes PERIOD ms after
        // subscription, so even the first send waits.
        Observable.zip(
                Observable.fromIterable(bleBeans),
                Observable.interval(PERIOD, TimeUnit.MILLISECONDS),
                (myBleBean, time) -> myBleBean)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MyBleBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so that the next batchLight call can dispose this batch.
                        lightDis = d;
                    }

                    @Override
                    public void onNext(MyBleBean myBleBean) {
                        if (null != myBleBean) {
                            // BLE_GROUP beans are addressed through their bound device's group id;
                            // any other bean gets a single-device command at its loop index.
                            if (myBleBean.getBleType() == MyBleBean.BLE_GROUP) {//循环灯当做单一设备
                                MeshUtils.setLightnessFromGroup(myBleBean.getBindDev().getGroupId(), lightness, ack);
                            } else {
                                MeshUtils.singleLightness(myBleBean, lightness, ack, myBleBean.getLoopIndex());
                            }
                        }
                    }

                    // Errors and completion are not handled; lightDis keeps this disposable until
                    // the next batch replaces it.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    //批量操作灯的开关  按固定时间间隔
    private void batchOnOff(List<MyBleBean> bleBeans, boolean onOff, byte ack) {
        // An empty list returns early and leaves a running on/off batch alone.
        if (bleBeans.size() == 0) return;
        // onOffDis is separate, so an on/off batch never cancels an unfinished lightness batch,
        // and the reverse.
        if (onOffDis != null && !onOffDis.isDisposed()) onOffDis.dispose();
        Observable.zip(
                Observable.fromIterable(bleBeans),
                Observable.interval(PERIOD, TimeUnit.MILLISECONDS),
                (myBleBean, time) -> myBleBean)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MyBleBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        onOffDis = d;
                    }

                    @Override
                    public void onNext(MyBleBean myBleBean) {
                        if (null != myBleBean) {
                            // BLE_GROUP beans switch their bound group; other beans are switched
                            // one by one with MeshUtils.onOffSet.
                            if (myBleBean.getBleType() == MyBleBean.BLE_GROUP) {//循环灯当做单一设备
                                MeshUtils.groupOnOff(myBleBean.getBindDev().getGroupId(), onOff, ack);
                            } else {
                                MeshUtils.onOffSet(myBleBean, onOff, ack);
                            }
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

    //批量操作灯的色温  按固定时间间隔
    //需要根据具体值做单播或者组播
    private void batchTemp(List<MyBleBean> bleBeans, int temp, byte ack) {
        // Unlike the light batch, no on or off command follows the temperature value.
        if (bleBeans.size() == 0) return;
        if (tempDis != null && !tempDis.isDisposed()) tempDis.dispose();
        Observable.zip(
                Observable.fromIterable(bleBeans),
                Observable.interval(PERIOD, TimeUnit.MILLISECONDS),
                (myBleBean, time) -> myBleBean)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MyBleBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        tempDis = d;
                    }

                    @Override
                    public void onNext(MyBleBean myBleBean) {
                        if (null != myBleBean) {
                            // BLE_GROUP beans get a group CTL set; other beans get a single CTL
                            // set.
                            if (myBleBean.getBleType() == MyBleBean.BLE_GROUP) {//循环灯当做单一设备
                                MeshUtils.groupCtlSet(myBleBean.getBindDev().getGroupId(), temp, ack);
                            } else {
                                MeshUtils.singleCtlSet(myBleBean, temp, ack);
                            }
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

    //窗帘批量操作  按固定时间间隔
    private void batchCurtain(List<MyBleBean> bleBeans, int curtainLightness, byte ack) {
        // Curtains reuse the lightness commands, so the curtain value travels as a lightness
        // value. They keep their own disposable, so a curtain batch never cancels a light batch.
        if (bleBeans.size() == 0) return;
        if (curtainDis != null && !curtainDis.isDisposed()) curtainDis.dispose();
        Observable.zip(
                Observable.fromIterable(bleBeans),
                Observable.interval(PERIOD, TimeUnit.MILLISECONDS),
                (myBleBean, time) -> myBleBean)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MyBleBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        curtainDis = d;
                    }

                    @Override
                    public void onNext(MyBleBean myBleBean) {
                        if (null != myBleBean) {
                            if (myBleBean.getBleType() == MyBleBean.BLE_GROUP) {//循环灯当做单一设备
                                MeshUtils.setLightnessFromGroup(myBleBean.getBindDev().getGroupId(),curtainLightness, ack);
                            } else {
                                MeshUtils.singleLightness(myBleBean, curtainLightness, ack, myBleBean.getLoopIndex());
                            }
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
}
