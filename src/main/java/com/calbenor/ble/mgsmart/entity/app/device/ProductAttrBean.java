/*
 * Holds a product's static description and answers what the app can do with it. Gson fills the
 * fields, with deviceType converted by DeviceTypeConverter and the optional attributes block read
 * into Attributes. The query methods read only functions, deviceType and attributes, so their
 * answers change only when those fields do. getUnitSize and isLowPower return 0 or false when
 * attributes is absent. getGatewayType, getOpenDirection, getSwitches and getConvertiblePIDs read
 * attributes directly, so they need it to be present.
 */
package com.calbenor.ble.mgsmart.entity.app.device;

import com.google.gson.annotations.JsonAdapter;
import com.calbenor.ble.mgsmart.entity.converter.DeviceTypeConverter;

import java.util.ArrayList;
import java.util.List;

public class ProductAttrBean {
    private int appId;
    //标准设备型号
    private int productId;
    private int companyId;

    //设备类型
    @JsonAdapter(DeviceTypeConverter.class)
    private DeviceType deviceType = DeviceType.unable;

    //功能类型id: 2=开关，3=可调整亮度，4=可调整色温，5=HSI，11=内置传感器
    private List<Integer> functions = new ArrayList<>();

    private Attributes attributes;

    private CurtainOpenDir openDirection = CurtainOpenDir.hor;

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getDeviceTypeStr() {
        return deviceType.toString();
    }

    public int getAppId() {
        return appId;
    }

    public int getProductId() {
        return productId;
    }

    public int getCompanyId() {
        return companyId;
    }



    @Deprecated
    public boolean isCanHSI() {
            return functions.contains(5);
    }

    @Deprecated
    public boolean isCanTemp() {
            return functions.contains(4);
    }

    @Deprecated
    public boolean isCanLevel() {
            return functions.contains(3);
    }

    public List<Integer> getFunctions() {
        return functions;
    }

    /**
     * True only when id 2 is present and none of 3, 4 or 5 is. For example, [2, 11] gives true,
     * [2, 3] gives false, and an empty list gives false. Other ids such as 11 do not affect the
     * result.
     */
    public boolean onlyOnOffFunction() {
        return functions.contains(2)
                && !functions.contains(3)
                && !functions.contains(4)
                && !functions.contains(5);
    }

    @Deprecated
    public boolean isCanSensor() {
        return functions.contains(11);
    }

    public boolean isLowPower() {
        return attributes != null && attributes.lowPower;
    }

    public String getDefName() {
        String name;
        // A light is checked by unit count first, so one with 3 or 6 units gets the cabinet-light
        // name even when productId is 45 or 63. Only lights with any other unit count are checked
        // for 45 or 63, and the rest get the generic light name.
        switch (getDeviceType()) {
            case light:
                name = getUnitSize() == 6 || getUnitSize() == 3 ? "橱柜灯" :
                        (getProductId() == 45 || getProductId() == 63 ? "灯带" : "灯光设备");
                break;
            case curtain:
                name = "窗帘设备";
                break;
            case panel:
                name = "面板设备";
                break;
            case sensor:
                name = "感应器";
                break;
            case gateway:
                name = "网关";
                break;
            case unable:
                name = "未知设备";
                break;
            default:
                name = "";
                break;
        }
        return name;
    }

    public int getUnitSize() {
        // Missing attributes count as 0 units, so every unit-count test here fails for such a
        // product. For example, a panel without attributes counts as single-unit.
        return attributes == null ? 0 : attributes.units;
    }

    /**
     * Builds a new list on every call, using anonymous ArrayList subclasses, so callers can change
     * it freely. A panel with 2 or more units gets [0, 255], a single-unit panel gets [0], and
     * gateway, unable and any other type get an empty list.
     */
    public List<Integer> getDefGroup() {
        List<Integer> defList;
        switch (getDeviceType()) {
            case light:
                defList = new ArrayList<Integer>() {
                    {
                        add(0);
                        add(255);
                    }
                };
                break;
            case curtain:
                defList = new ArrayList<Integer>() {
                    {
                        add(0);
                        add(254);
                    }
                };
                break;
            case panel:
                defList = getUnitSize() > 1 ? new ArrayList<Integer>() {
                    {
                        add(0);
                        add(255);
                    }
                } : new ArrayList<Integer>() {
                    {
                        add(0);
                    }
                };
                break;
            case sensor:
                defList = new ArrayList<Integer>() {
                    {
                        add(253);
                    }
                };
                break;
            default:
                defList = new ArrayList<>();
                break;
        }
        return defList;
    }

    public String getGatewayType() {
        return attributes.gatewayType; //网关类型
    }

    public CurtainOpenDir getOpenDirection() {
        // Derived from attributes.curtainType, not from the openDirection field. Only the exact
        // string "rollerShutter" gives ver, and any other value, including null, gives hor.
        return "rollerShutter".equals(attributes.curtainType) ? CurtainOpenDir.ver : CurtainOpenDir.hor;
    }

    public boolean isLightDev() {
        // A panel counts as a light device under the same unit-count test as canSplitLoop. A
        // multi-unit panel is therefore both a light device and splittable.
        return deviceType == DeviceType.light || (deviceType == DeviceType.panel && getUnitSize() > 1);
    }

    public int getSwitches(){
        return  attributes.switches;
    }

    public boolean canSplitLoop() {
        return deviceType == DeviceType.panel && getUnitSize() > 1;
    }

    public List<Integer> getConvertiblePIDs(){
        // When the list is present, the stored list itself is returned, so changes a caller makes
        // reach this bean. When it is absent, a new empty list is returned each time and changes
        // to it are lost.
        return attributes.convertible_product_ids == null ? new ArrayList<>() : attributes.convertible_product_ids;
    }

    /**
     * An inner, non-static class. Its package-private fields are read directly by the outer
     * getters above.
     */
    public class Attributes {
        boolean timeSet;            //时钟设定,是否可设置定时时间
        boolean lowPower;           //低power设置，低功率设备
        boolean backgroundBrightness;//背光亮度,是否可以设置背光亮度
        int     units;              //电器单位的数量
        int     switches;           //设备开关（回路）总数
        String  gatewayType;        //网关类型
        String  curtainType;        //窗帘形状
        List<Integer> convertible_product_ids;  //可以转化成的产品型号
    }
}
