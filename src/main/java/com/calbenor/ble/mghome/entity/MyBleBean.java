/*
 * Wraps one controllable item, which can be a whole device, one of its loops, a bound group or a
 * low-power device, and derives its id and device breed from bleType. In getId, bleType decides
 * which reference must be set: the three device kinds read device, BLE_GROUP reads bindDev and
 * BLE_DEV_LOW reads lowPower. Loops of one device are told apart only by loopIndex.
 */
package com.calbenor.ble.mghome.entity;

import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import java.util.List;

/**
 * 单灯所需要的数据信息bean
 */

public class MyBleBean {
    /**
     * Nothing in this class reads it; bleType carries the loop-or-device distinction.
     */
    @Deprecated
    private boolean isLoop;
    /**
     * Starts at 0, so a bean built without a loop index gets an id ending in _0.
     */
    private int loopIndex = 0;
    private String loopName;
    //设备的bean 多回路灯光同属一个device
    private DeviceBean device;
    private int order;
    private int bleType;//用于类型标识回路or设备
    private BindBleBean bindDev;//绑定的多设备母设备
    private List<String> roomInfoList;//设备所存在的房间信息
    private LowPowerBleBean lowPower;

    //灯回路类型
    public static final int BLE_DEV = 0;
    public static final int BLE_LOOP = 1;
    public static final int BLE_GROUP = 2;
    public static final int BLE_DEV_LOOP = 3;
    public static final int BLE_DEV_LOW = 4;

    public MyBleBean() {
    }

    /**
     * Leaves loopName null; use the four-argument form when a loop label is needed.
     */
    public MyBleBean(DeviceBean device, int bleType, int loopIndex) {
        this.device = device;
        this.loopIndex = loopIndex;
        this.bleType = bleType;
    }

    public MyBleBean(DeviceBean device, int bleType, String loopName, int loopIndex) {
        this.device = device;
        this.loopName = loopName;
        this.loopIndex = loopIndex;
        this.bleType = bleType;
    }

    /**
     * Sets bleType to BLE_DEV_LOW and leaves device null; getId then reads only lowPower.
     */
    public MyBleBean(LowPowerBleBean lowPower) {
        this.bleType = BLE_DEV_LOW;
        this.lowPower = lowPower;
    }

    /**
     * Builds a string key from bleType. For the three device kinds it joins the device address, a
     * kind tag and loopIndex: address AA:BB with loopIndex 2 gives "AA:BB_0_2" for BLE_DEV,
     * "AA:BB_1_2" for BLE_LOOP and "AA:BB_2_2" for BLE_DEV_LOOP. Unknown types give an empty
     * string.
     */
    public String getId() {
        switch (bleType) {
            case BLE_DEV:
                return device.btAddrStr + "_0_" + loopIndex;
            case BLE_LOOP:
                return device.btAddrStr + "_1_" + loopIndex;
            case BLE_DEV_LOOP:
                return device.btAddrStr + "_2_" + loopIndex;
            // Group ids come from the bound parent, so bindDev must be set for BLE_GROUP.
            case BLE_GROUP:
                return bindDev.getBindId();
            // Uses the low-power record's id, so lowPower and its id must be non-null.
            case BLE_DEV_LOW:
                return lowPower.getId().toString();
            default:
                return "";
        }
    }

    /**
     * Maps the bean to a breed code from APPConstant. For the three device kinds it switches on
     * the device's app id; for example, 0xF104 gives BLE_CURTAIN (2). An app id that is not listed
     * leaves the result at 0.
     */
    public int getDevBreed() {
        int devBreed = 0;
        switch (getBleType()){
            case MyBleBean.BLE_DEV_LOOP :
            case MyBleBean.BLE_DEV :
            case MyBleBean.BLE_LOOP :
                switch (MGDeviceUtils.getDevAppId(device)){
                    case APPConstant.HSL :
                    case APPConstant.LIGHT0_10V2 :
                    case APPConstant.APP_ID_INSONA_K7_LOAD :
                    case APPConstant.CTL :
                    case APPConstant.CTL2 :
                    case APPConstant.CTL1 :
                    case APPConstant.HSL1 :
                    case APPConstant.LIGHT0_10V_LIGHTNESS :
                    case APPConstant.LIGHT0_10V :
                    case APPConstant.MAGE_LIGHT6 :
                        devBreed = APPConstant.BLE_LIGHT;
                        break;
                    case APPConstant.INSONA_CURTAIN :
                    case APPConstant.INSONA_CURTAIN2 :
                        devBreed = APPConstant.BLE_CURTAIN;
                        break;
                    case APPConstant.BUTTON_SETTING :
                    case APPConstant.APP_ID_INSONA_K7 :
                        devBreed = APPConstant.BLE_PANEL;
                        break;
                }
                break;
            // BLE_GROUP, BLE_DEV_LOW and any unknown type take the bound parent's type code, so
            // bindDev must be set for them.
            default:
                devBreed = bindDev.getTypeCode();
                break;
        }
        return devBreed;
    }

    public DeviceBean getDevice() {
        return device;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public void setLoop(boolean loop) {
        isLoop = loop;
    }

    public int getLoopIndex() {
        return loopIndex;
    }

    public void setLoopIndex(int loopIndex) {
        this.loopIndex = loopIndex;
    }

    public String getLoopName() {
        return loopName;
    }

    public void setLoopName(String loopName) {
        this.loopName = loopName;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getBleType() {
        return bleType;
    }

    public void setBleType(int bleType) {
        this.bleType = bleType;
    }

    public BindBleBean getBindDev() {
        return bindDev;
    }

    public void setBindDev(BindBleBean bindDev) {
        this.bindDev = bindDev;
    }

    public List<String> getRoomInfoList() {
        return roomInfoList;
    }

    public void setRoomInfoList(List<String> roomInfoList) {
        this.roomInfoList = roomInfoList;
    }

    public LowPowerBleBean getLowPower() {
        return lowPower;
    }

    public void setLowPower(LowPowerBleBean lowPower) {
        this.lowPower = lowPower;
    }
}
