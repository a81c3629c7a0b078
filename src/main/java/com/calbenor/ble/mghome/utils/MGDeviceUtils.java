/*
 * Turns mesh DeviceBean records, bind records and low-power sensors into MyBleBean list items, and
 * reads names, on/off state, lightness and temperature back out of those items. The low 16 bits of
 * a device's appId decide how the device is split: multi-loop types give one item per unit, and
 * other types give one item for the whole device. Each item gets its sort order from the
 * device-sort DAO, keyed by MAC and unit index. The state readers dispatch on the item's bleType,
 * and they resolve group items through the first member of the bind list. The last two methods
 * sort mesh group ids into a room range and a bind range.
 */
package com.calbenor.ble.mghome.utils;

import android.text.TextUtils;

import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.BindBleBean;
import com.calbenor.ble.mghome.entity.BindChildBean;
import com.calbenor.ble.mghome.entity.LowPowerBleBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.model.db.daoutils.DaoUtils;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MGDeviceUtils {

    /**
     * Only the low 16 bits of appId are kept, so an appId of 0x00120005 yields 5. Every app-id
     * switch in this class compares against this masked value.
     */
    public static int getDevAppId(DeviceBean bean) {
        int appId = bean.appId;
        return appId & 0xFFFF;
    }

    /**
     * Loop apps (BUTTON_SETTING and the INSONA K7 load) expand into one BLE_LOOP item per unit
     * through createLoopMyBle. MAGE_LIGHT6 becomes a single BLE_DEV_LOOP item and every other app
     * id a single BLE_DEV item, both at loop index 0, with the sort order read for unit 0.
     */
    public static List<MyBleBean> createBleBean(DeviceBean bean) {
        int devAppId = getDevAppId(bean);
        List<MyBleBean> data = new ArrayList<>();
        switch (devAppId) {
            case APPConstant.BUTTON_SETTING:
            case APPConstant.APP_ID_INSONA_K7_LOAD:
                data.addAll(createLoopMyBle(bean));
                break;
            case APPConstant.MAGE_LIGHT6: {
                MyBleBean myBleBean = new MyBleBean(bean, MyBleBean.BLE_DEV_LOOP, 0);
                myBleBean.setOrder(DaoUtils.getInstance().creteDevSortDaoUtils().getOrderFromMac(bean.btAddrStr, 0));
                data.add(myBleBean);
                break;
            }
            default: {
                MyBleBean myBleBean = new MyBleBean(bean, MyBleBean.BLE_DEV, 0);
                myBleBean.setOrder(DaoUtils.getInstance().creteDevSortDaoUtils().getOrderFromMac(bean.btAddrStr, 0));
                data.add(myBleBean);
                break;
            }
        }
        return data;
    }

    /**
     * Uses the same dispatch as createBleBean, but stores the given index on the item, and loop
     * apps yield only the one unit at that index, named deviceName#index. In the non-loop branches
     * the sort order is still looked up for unit 0, not for index.
     */
    public static List<MyBleBean> createBleBeanByRoom(DeviceBean bean, int index) {
        List<MyBleBean> data = new ArrayList<>();
        switch (getDevAppId(bean)) {
            case APPConstant.BUTTON_SETTING:
            case APPConstant.APP_ID_INSONA_K7_LOAD:
                data.add(createLoopMyBle(bean, index));
                break;
            case APPConstant.MAGE_LIGHT6: {
                MyBleBean myBleBean = new MyBleBean(bean, MyBleBean.BLE_DEV_LOOP, index);
                myBleBean.setOrder(DaoUtils.getInstance().creteDevSortDaoUtils().getOrderFromMac(bean.btAddrStr, 0));
                data.add(myBleBean);
                break;
            }
            default: {
                MyBleBean myBleBean = new MyBleBean(bean, MyBleBean.BLE_DEV, index);
                myBleBean.setOrder(DaoUtils.getInstance().creteDevSortDaoUtils().getOrderFromMac(bean.btAddrStr, 0));
                data.add(myBleBean);
                break;
            }
        }
        return data;
    }

    /**
     * Always builds a whole-device BLE_DEV item at index 0, whatever the app id, with the sort
     * order looked up by MAC for unit 0.
     */
    public static MyBleBean createMyBle(DeviceBean bean) {
        MyBleBean myBleBean = new MyBleBean(bean, MyBleBean.BLE_DEV, 0);
        myBleBean.setOrder(DaoUtils.getInstance().creteDevSortDaoUtils().getOrderFromMac(bean.btAddrStr, 0));
        return myBleBean;
    }

    /**
     * A low-power sensor takes its sort order from its own MAC, unit 0.
     */
    public static MyBleBean createLowPowerBle(LowPowerBleBean bean) {
        MyBleBean myBleBean = new MyBleBean(bean);
        myBleBean.setOrder(DaoUtils.getInstance().creteDevSortDaoUtils().getOrderFromMac(bean.getMac(), 0));
        return myBleBean;
    }
    /**
     * Returns an empty list when the device has no units. Each unit i becomes a BLE_LOOP item with
     * index i and its own per-unit sort order. A unit with no name is labelled
     * deviceName#UNIT_NAME_LIST[i], so unit 2 of a device named Hall takes the third entry of that
     * array.
     */
    public static List<MyBleBean> createLoopMyBle(DeviceBean bean) {
        List<MyBleBean> myDev = new ArrayList<>();
        //多回路设备
        if (bean.unitInfoList == null || bean.unitInfoList.size() == 0) return myDev;
        for (int i = 0; i < bean.unitInfoList.size(); i++) {
            DeviceBean.UnitInfo info = bean.unitInfoList.get(i);
            MyBleBean bleBean = new MyBleBean(bean,
                    MyBleBean.BLE_LOOP,
                    !TextUtils.isEmpty(info.name) ? info.name : String.format("%s#%s", bean.deviceName, APPConstant.UNIT_NAME_LIST[i]),
                    i);
            bleBean.setOrder(DaoUtils.getInstance().creteDevSortDaoUtils().getOrderFromMac(bean.btAddrStr, i));
            myDev.add(bleBean);
        }
        return myDev;
    }

    /**
     * Unlike the list version, this always names the item deviceName#index using the number
     * itself, e.g. Hall#2, and never reads the unit's own name.
     */
    public static MyBleBean createLoopMyBle(DeviceBean bean, int index) {
        MyBleBean bleBean = new MyBleBean(bean, MyBleBean.BLE_LOOP, String.format("%s#%s", bean.deviceName, index), index);
        bleBean.setOrder(DaoUtils.getInstance().creteDevSortDaoUtils().getOrderFromMac(bean.btAddrStr, index));
        return bleBean;
    }

    /**
     * No device is set on the item here, so readers must resolve a group item through its bind
     * list, as getDeviceFromMyBleBean does.
     */
    public static MyBleBean createBleBeanFromBindBle(BindBleBean bean) {
        MyBleBean bindBle = new MyBleBean();
        bindBle.setBleType(MyBleBean.BLE_GROUP);
        bindBle.setBindDev(bean);
        return bindBle;
    }

    /**
     * Rebuilds a member item from a stored bind child. The caller supplies the live DeviceBean,
     * while the bleType and loop index come from the child record.
     */
    public static MyBleBean createBleBeanFromBindChild(BindChildBean bean, DeviceBean deviceBean) {
        MyBleBean myChildBle = new MyBleBean();
        myChildBle.setDevice(deviceBean);
        myChildBle.setBleType(bean.getBleType());
        myChildBle.setLoopIndex(bean.getUnitIndex());
        return myChildBle;
    }

    /**
     * A null item gives an empty string, as does any bleType not listed. BLE_DEV and BLE_DEV_LOOP
     * use the device name. A BLE_LOOP item with no stored loop name falls back to
     * deviceName#loopIndex, e.g. Hall#1.
     */
    public static String getMyBleName(MyBleBean bean) {
        if (bean == null) {
            return "";
        }
        switch (bean.getBleType()) {
            case MyBleBean.BLE_DEV:
            case MyBleBean.BLE_DEV_LOOP:
                return bean.getDevice().deviceName;
            case MyBleBean.BLE_LOOP:
                if (TextUtils.isEmpty(bean.getLoopName())) {
                    return bean.getDevice().deviceName + "#" + bean.getLoopIndex();
                }
                return bean.getLoopName();
            case MyBleBean.BLE_GROUP:
                return bean.getBindDev().getBindName();
            case MyBleBean.BLE_DEV_LOW:
                return bean.getLowPower().getName();
        }
        return "";
    }
    /**
     * Reads the cached state held in the DeviceBean units rather than querying the mesh. A null
     * item and any unlisted type, including BLE_DEV_LOW, give false.
     */
    public static boolean getMyBleOnOff(MyBleBean bean) {
        if (bean == null) {
            return false;
        }
        switch (bean.getBleType()) {
            case MyBleBean.BLE_DEV:
            case MyBleBean.BLE_LOOP:
                int loopId = 0;
                // A loop index of -2147418113 is read as unit 0. Any other index is used directly
                // and must lie within unitInfoList.
                if (bean.getLoopIndex() != -2147418113) {
                    loopId = bean.getLoopIndex();
                }
                return bean.getDevice().unitInfoList.get(loopId).onoff;
            case MyBleBean.BLE_GROUP:
                return getBindInfoOnOff(bean.getBindDev());
            case MyBleBean.BLE_DEV_LOOP:
                // A BLE_DEV_LOOP item counts as on only when every unit is on, and an empty unit
                // list gives true.
                for (DeviceBean.UnitInfo uInfo : bean.getDevice().unitInfoList) {
                    if (!uInfo.onoff) {
                        return false;
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * Returns true as soon as any item reads on; null or empty input gives false.
     */
    public static boolean getBleOnOff(List<MyBleBean> bleBeans) {
        if (bleBeans == null || bleBeans.size() == 0) {
            return false;
        }
        for (MyBleBean bleBean : bleBeans) {
            if (getMyBleOnOff(bleBean)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first member of the bind list decides the group's state, and a null or empty list
     * gives false. bindBeb itself must be non-null.
     */
    public static boolean getBindInfoOnOff(BindBleBean bindBeb) {
        boolean isOpen = false;
        List<MyBleBean> bindList = bindBeb.getListBle();
        if (bindList != null && bindList.size() > 0) {
            MyBleBean myBle = bindList.get(0);
            isOpen = getMyBleOnOff(myBle);
        }
        return isOpen;
    }

    /**
     * Integer division truncates: 50 gives 50*65535/100 = 32767, 100 gives 65535 and 0 gives 0.
     */
    public static int getLightnessOrTemperature(int value) {
        //百分比转 0-65535 的 level
        return value * 65535 / 100;
    }

    /**
     * A linear map of 36 K per step from 2700: 0 gives 2700, 50 gives 4500 and 100 gives 6300,
     * before NumUtils.tempToInteger is applied.
     */
    public static int getTemperatureK(int value) {
        // k取整
        return NumUtils.tempToInteger((value * 36) + 2700);
    }

    /**
     * Returns 0 for a null item, for a device that can't be resolved, or for an app id with no
     * case below. Otherwise the raw level of unit loopIndex is passed through
     * Util.plLevel2Percent. Group items are read from their first bound device.
     */
    public static int getDeviceLightness(MyBleBean myBleBean, int loopIndex) {
        if (myBleBean == null) {
            return 0;
        }
        DeviceBean device = getDeviceFromMyBleBean(myBleBean);
        if (device == null) {
            return 0;
        }
        int level = -1;
        switch (getDevAppId(device)) {
            case APPConstant.HSL:
            case APPConstant.HSL1:
                // functionId 4 selects the CTL lightness field; any other value selects the HSL
                // one.
                if (device.unitInfoList.get(loopIndex).functionId == 4) {
                    level = device.unitInfoList.get(loopIndex).ctl.lightness;
                    break;
                } else {
                    level = device.unitInfoList.get(loopIndex).hsl.lightness;
                    break;
                }
            case APPConstant.INSONA_CURTAIN:
            case APPConstant.INSONA_CURTAIN2:
                level = device.unitInfoList.get(loopIndex).level;
                break;
            case APPConstant.CTL:
            case APPConstant.CTL2:
            case APPConstant.CTL1:
            case APPConstant.LIGHT0_10V2:
            case APPConstant.LIGHT0_10V_LIGHTNESS:
            case APPConstant.LIGHT0_10V:
                level = device.unitInfoList.get(loopIndex).ctl.lightness;
                break;
            case APPConstant.MAGE_LIGHT6:
                // For MAGE_LIGHT6 the low 16 bits of productId pick the field. A product id that
                // matches none of the three leaves level at -1, so the method returns 0.
                int pId = device.productId & 0xFFFF;
                // Only this branch maps loop index -2147418113 to unit 0; the other branches index
                // unitInfoList with loopIndex as given.
                if (loopIndex == -2147418113) {
                    loopIndex = 0;
                }
                if (pId == APPConstant.PID_LEVEL) {
                    level = device.unitInfoList.get(loopIndex).level;
                } else if (pId == APPConstant.PID_CTL) {
                    level = device.unitInfoList.get(loopIndex).ctl.lightness;
                } else if (pId == APPConstant.PID_HSL) {
                    level = device.unitInfoList.get(loopIndex).hsl.lightness;
                }
                break;
            case APPConstant.APP_ID_INSONA_K7_LOAD:
                // Switch-only loads report the full level 0xFFFF when on and 0 when off.
                if (device.unitInfoList.get(loopIndex).onoff){
                    level = 0xFFFF;
                } else{
                    level = 0;
                }
                break;
        }
        if (level == -1) {
            return 0;
        } else {
            return Util.plLevel2Percent(level);
        }
    }

    /**
     * Follows getDeviceLightness, but an unmatched case returns -1 unchanged rather than 0. A null
     * item or an unresolved device still gives 0.
     */
    public static int getDeviceTemperature(MyBleBean myBleBean, int loopIndex) {
        if (myBleBean == null) {
            return 0;
        }
        DeviceBean device = getDeviceFromMyBleBean(myBleBean);
        if (device == null) {
            return 0;
        }
        int temperature = -1;
        switch (getDevAppId(device)) {
            case APPConstant.HSL:
            case APPConstant.HSL1:
                // Only functionId 4 reads the CTL temperature; for any other value temperature
                // stays -1.
                if (device.unitInfoList.get(loopIndex).functionId == 4) {
                    temperature = device.unitInfoList.get(loopIndex).ctl.temperature;
                }
                break;
            case APPConstant.CTL:
            case APPConstant.CTL2:
            case APPConstant.CTL1:
            case APPConstant.LIGHT0_10V2:
            case APPConstant.LIGHT0_10V_LIGHTNESS:
            case APPConstant.LIGHT0_10V:
                temperature = device.unitInfoList.get(loopIndex).ctl.temperature;
                break;
            case APPConstant.MAGE_LIGHT6:
                // MAGE_LIGHT6 always reports 0, which is still passed through
                // Util.plLevel2Percent.
                temperature = 0;
                break;
        }
        if (temperature == -1) {
            return temperature;
        } else {
            return Util.plLevel2Percent(temperature);
        }
    }

    /**
     * myBleBean must be non-null. Types 0, 1 and 3 hold the device directly. Every other type is
     * resolved through the bind record's first member, giving null when there is no bind record
     * or that list is null or empty.
     */
    public static DeviceBean getDeviceFromMyBleBean(MyBleBean myBleBean) {
        DeviceBean device;
        switch (myBleBean.getBleType()) {
            case MyBleBean.BLE_LOOP:
            case MyBleBean.BLE_DEV:
            case MyBleBean.BLE_DEV_LOOP:
                device = myBleBean.getDevice();
                break;
            default:
                List<MyBleBean> bindList = myBleBean.getBindDev() == null ? null : myBleBean.getBindDev().getListBle();
                if (bindList != null && bindList.size() > 0) {
                    device = bindList.get(0).getDevice();
                } else {
                    device = null;
                }
                break;
        }
        return device;
    }



    //group 1-240为群组；前 MAX_ROOM * 4 个为房间组，之后为绑定组
    //room 有4个组
    public static boolean groupIsRoom(int groupId) {
        // Only the first id of each block of four counts as a room, so 1, 5 and 9 give true while
        // 2, 3 and 4 give false. Ids of zero or below, and ids of MAX_ROOM * 4 and above, give
        // false.
        if (groupId > 0 && groupId < APPConstant.MAX_ROOM * 4) {
            //房间的组
            if ((groupId - 1) % 4 == 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Bind groups are the ids strictly above MAX_ROOM * 4, up to 240. MAX_ROOM * 4 itself is
     * neither a room group nor a bind group.
     */
    public static boolean groupIsBind(int groupId) {
        if (APPConstant.MAX_ROOM * 4 < groupId && groupId < 241) {
            return true;
        }
        return false;
    }
}
