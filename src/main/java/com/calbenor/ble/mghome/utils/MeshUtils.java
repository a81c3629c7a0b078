/*
 * Wraps the MeshService calls the app uses: joining a mesh, formatting ids, and sending on/off,
 * level and CTL temperature commands. A command can go to one unit, a whole device, a group byte
 * or the broadcast address. The device commands use the item's bleType to choose the target unit,
 * and every call that takes timing values passes APPConstant.TRANSITIONTIME and DELAY. Group ids
 * and levels are narrowed to byte and short before sending, so only their low bits are sent.
 */
package com.calbenor.ble.mghome.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.List;

public class MeshUtils {
    private final static String TAG = " $$$ MeshUtils ==>>>";

    /**
     * The stored mesh id is a decimal string. It is parsed to an int, turned into bytes by
     * BleUtil.int2byte and hex-encoded. With no stored id the result is an empty string, and a
     * non-numeric id makes Integer.parseInt throw NumberFormatException.
     */
    public static String getMeshId() {
        if (TextUtils.isEmpty(MySPUtils.getLastMeshId())) {
            return "";
        }
        int lastMeshIdInt = Integer.parseInt(MySPUtils.getLastMeshId());
        byte[] meshIdBytes = BleUtil.int2byte(lastMeshIdInt);
        return Util.byte2HexStr(meshIdBytes);
    }

    /**
     * Sets the mesh id and password first, then asks the service to join. meshIdStr must be
     * decimal, and the password is encoded with the platform default charset.
     */
    public static void connectMesh(String meshIdStr, String meshPsd) {
        byte[] meshId = BleUtil.int2byte(Integer.parseInt(meshIdStr));
        MeshService.getInstance().API_set_mesh_info(meshId, meshPsd.getBytes(), (byte) 0xA6);
        MeshService.getInstance().API_auto_join_mesh();
    }

    /**
     * Writes b[start..end) from the last byte to the first as upper-case hex pairs joined by
     * colons. For example, {0x01, 0xAB, 0x0C} with start 0 and end 3 gives 0C:AB:01, and an empty
     * range gives an empty string.
     */
    public static String byte2HexStrInv(byte[] b, int start, int end) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        for (int i = end - 1; i >= start; i--) {
            // The byte written last (index start) gets no trailing colon, and each pair is
            // zero-padded to two digits.
            if (i == start) {
                stmp = Integer.toHexString(b[i] & 0xFF);
                if (stmp.length() == 1)
                    stmp = "0" + stmp;
                sb.append(stmp);
            } else {
                stmp = Integer.toHexString(b[i] & 0xFF) + ":";
                if (stmp.length() == 2)
                    stmp = "0" + stmp;
                sb.append(stmp);
            }
        }
        return sb.toString().toUpperCase().trim();
    }

    /**
     * Room ids are 1-based within each floor: an exact multiple of FLOOR_ROOM_MAX is moved down
     * one floor. With FLOOR_ROOM_MAX of 20, rooms 1 to 20 map to floor 0 and room 21 to floor 1.
     * Room id 0 gives floor 0.
     */
    public static int getFloorId(int tempRoomId) {
        int floorId = 0;
        if (tempRoomId == 0) {
            floorId = 0;
        } else {
            if ((tempRoomId % APPConstant.FLOOR_ROOM_MAX) == 0) {
                floorId = (tempRoomId / APPConstant.FLOOR_ROOM_MAX) - 1;
            } else {
                floorId = tempRoomId / APPConstant.FLOOR_ROOM_MAX;
            }
        }
        return floorId;
    }

    /**
     * Toggles rather than sets, sending the inverse of the cached onoff value. MAGE_LIGHT6 and
     * INSONA K7 loads target unit circuitIndex; every other app id targets unit 0 and ignores
     * circuitIndex.
     */
    public static void plBleOnOff(DeviceBean bleBean, int circuitIndex) {
        LogUtils.d(TAG, "名字：" + bleBean.deviceName, "地址：" + bleBean.btAddrStr, "回路数：" + circuitIndex);
        switch ((bleBean.appId & 0xFFFF)) {
            case APPConstant.MAGE_LIGHT6:
            case APPConstant.APP_ID_INSONA_K7_LOAD:
                MeshService.getInstance().onoffSet(bleBean.vAddr,
                        circuitIndex,
                        !bleBean.unitInfoList.get(circuitIndex).onoff,
                        APPConstant.TRANSITIONTIME,
                        APPConstant.DELAY, (byte) 2);
                break;
            default:
                MeshService.getInstance().onoffSet(bleBean.vAddr,
                        0,
                        !bleBean.unitInfoList.get(0).onoff,
                        APPConstant.TRANSITIONTIME,
                        APPConstant.DELAY, (byte) 2);
                break;
        }
    }

    public static void groupOnOff(int groupId, boolean isOn, byte opcode) {
        // groupId is cast to byte, so only its low 8 bits are sent; 240 becomes the byte 0xF0.
        MeshService.getInstance().onoffSetGroup(((byte) groupId), isOn, APPConstant.TRANSITIONTIME, APPConstant.DELAY, opcode);
    }

    // 群组调光
    public static void setLightnessFromGroup(int groupId, int level, byte opcode) {
        // level is narrowed to short, so the full-scale 65535 is sent as the bit pattern 0xFFFF,
        // which is short -1.
        MeshService.getInstance().levelSetGroup(((byte) groupId), (short) level, APPConstant.TRANSITIONTIME, APPConstant.DELAY, opcode);
    }

    // 单个调光
    public static void singleLightness(MyBleBean bean, int level, byte opcode, int loopIndex) {
        // BLE_DEV and BLE_DEV_LOOP address unit -2147418113 of the device. Types not listed,
        // groups included, send nothing.
        switch (bean.getBleType()) {
            case MyBleBean.BLE_DEV:
                MeshService.getInstance().levelSet(bean.getDevice().vAddr, -2147418113,
                        (short) level, APPConstant.TRANSITIONTIME, APPConstant.DELAY, opcode);
                break;
            case MyBleBean.BLE_DEV_LOOP:
                MeshService.getInstance().levelSet(bean.getDevice().vAddr, -2147418113,
                        (short) level, APPConstant.TRANSITIONTIME, APPConstant.DELAY, opcode);
                break;
            case MyBleBean.BLE_LOOP:
                // INSONA K7 loads get on/off instead of a level: 65500 and above switches the
                // item's loop on, 50 and below switches it off, and values in between send
                // nothing.
                if (MGDeviceUtils.getDevAppId(bean.getDevice()) == APPConstant.APP_ID_INSONA_K7_LOAD) {
                    if (level >= 65500) {
                        MeshService.getInstance().onoffSet(bean.getDevice().vAddr,
                                bean.getLoopIndex(),
                                true,
                                APPConstant.TRANSITIONTIME,
                                APPConstant.DELAY, opcode);
                    } else if (level <= 50) {
                        MeshService.getInstance().onoffSet(bean.getDevice().vAddr,
                                bean.getLoopIndex(),
                                false,
                                APPConstant.TRANSITIONTIME,
                                APPConstant.DELAY, opcode);
                    }
                } else {
                    // Other loop devices are sent the loopIndex argument, not the item's stored
                    // loop index.
                    MeshService.getInstance().levelSet(bean.getDevice().vAddr, loopIndex,
                            (short) level, APPConstant.TRANSITIONTIME, APPConstant.DELAY, opcode);
                }
                break;
        }
    }

    // 全部调光
    public static void allLightness(int level, byte opcode) {
        // Sends to MeshService.broadcast_addr with unit 0.
        MeshService.getInstance().levelSet(MeshService.broadcast_addr, 0,
                (short) level, APPConstant.TRANSITIONTIME, APPConstant.DELAY, opcode);
    }

    // 单个色温
    public static void singleCtlSet(MyBleBean bean, int level, byte opcode) {
        // BLE_DEV and BLE_LOOP use the item's own loop index, while BLE_DEV_LOOP uses -2147418113,
        // and other types send nothing. level is passed as an int here, unlike the group and
        // broadcast variants.
        switch (bean.getBleType()) {
            case MyBleBean.BLE_DEV:
            case MyBleBean.BLE_LOOP:
                MeshService.getInstance().ctlTemperatureSet(bean.getDevice().vAddr, bean.getLoopIndex(),
                        level, opcode);
                break;
            case MyBleBean.BLE_DEV_LOOP:
                MeshService.getInstance().ctlTemperatureSet(bean.getDevice().vAddr, -2147418113,
                        level, opcode);
                break;
        }
    }

    // 群组色温
    public static void groupCtlSet(int groupId, int level, byte opcode) {
        // groupId and level are narrowed to byte and short before sending.
        MeshService.getInstance().ctlTemperatureSetGroup(((byte) groupId), (short) level, opcode);
    }

    public static void allCtlSet(int light, int temperature, byte opcode) {
        // A broadcast CTL set: light and temperature are cast to short, and the remaining fields
        // are sent as zero.
        MeshService.getInstance().ctlSet(MeshService.broadcast_addr, -2147418113, (short) light, (short) temperature, (short) 0, (byte) 0, (byte) 0, opcode);
    }

    /**
     * Makes the same call as groupOnOff.
     */
    public static void onOffSetGroup(int groupId, boolean isOn, byte opcode) {
        MeshService.getInstance().onoffSetGroup(((byte) groupId), isOn, APPConstant.TRANSITIONTIME, APPConstant.DELAY, opcode);
    }

    public static void onOffSet(MyBleBean bean, boolean isOn, byte opcode) {
        // BLE_DEV and BLE_LOOP target the item's loop index, and BLE_DEV_LOOP targets unit
        // -2147418113. A group item recurses into each member of its bind list, returning early if
        // the list is null. A BLE_DEV_LOW item only logs its MAC and sends no mesh command.
        switch (bean.getBleType()) {
            case MyBleBean.BLE_DEV:
            case MyBleBean.BLE_LOOP:
                MeshService.getInstance().onoffSet(bean.getDevice().vAddr, bean.getLoopIndex(),
                        isOn, APPConstant.TRANSITIONTIME, APPConstant.DELAY, opcode);
                break;
            case MyBleBean.BLE_DEV_LOOP:
                MeshService.getInstance().onoffSet(bean.getDevice().vAddr, -2147418113,
                        isOn, APPConstant.TRANSITIONTIME, APPConstant.DELAY, opcode);
                break;
            case MyBleBean.BLE_GROUP:
                List<MyBleBean> bindGroups = bean.getBindDev().getListBle();
                if (bindGroups == null) {
                    return;
                }
                for (MyBleBean bleBean : bindGroups) {
                    MeshUtils.onOffSet(bleBean, isOn, opcode);
                }
                break;
            case MyBleBean.BLE_DEV_LOW:
                LogUtils.e("传感器地址 ==>> " + bean.getLowPower().getMac());
                bean.getLowPower().getMac();
                break;
        }
    }

    public static void onChangeDevName(DeviceBean dev, String name) {
        // The name is UTF-8 encoded by Util.toUtf8 and sent to the device's vAddr with the fixed
        // byte 2.
        byte[] byte_name = Util.toUtf8(name);
        MeshService.getInstance().deviceNameSet(dev.vAddr, byte_name, (byte) 2);
    }
}
