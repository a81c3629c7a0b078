/*
 * Describes what a sensor drives: one device, group or room, plus step levels, step times, colour
 * settings and an off duration. The target can be given in two ways. It can be set directly as an
 * IControl, or it can arrive as a numeric type together with the matching typed field.
 * getControlTarget derives the object from the type, and getControlTargetType derives the type
 * from the object, and each caches its result. getTargetDeviceType then asks the resolved target
 * for its device type and falls back to the stored deviceType.
 */
package com.calbenor.ble.mgsmart.entity.app.device.sensor;

import com.google.gson.annotations.SerializedName;
import com.calbenor.ble.mgsmart.entity.app.RoomBean;
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType;
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean;
import com.calbenor.ble.mgsmart.entity.app.device.IControl;
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean;

import java.io.Serializable;

public class SensorTargetSetBean implements Serializable, ISensorTarget {

    private static final long serialVersionUID = 6275894699776273475L;
    private int controlTargetType = 0;
    /**
     * This is the cached or directly set target. Only getControlTarget fills it from device, group
     * or room.
     */
    private IControl controlTarget;

    /**
     * This is the fallback returned by getTargetDeviceType when there is no resolved target, or
     * when the target is none of the three known classes.
     */
    private DeviceType deviceType = DeviceType.light;

    /**
     * Gson reads and writes this field under the key "deviceTemperature".
     */
    @SerializedName("deviceTemperature")
    private int stepCtl1;

    private GroupBean group;
    private MGDeviceBean device;
    private RoomBean room;
    private int hue;
    private int saturation;
    private int unitIndex;

    /**
     * If no target is set, it picks the typed field that matches controlTargetType and caches it,
     * so type 2 yields group. Type 0 or any unknown type leaves it null. A null pick is not
     * cached, so it is retried on every call.
     */
    public IControl getControlTarget() {
        if(controlTarget == null){
            // 1 = device, 2 = group, 4 = room
            switch (controlTargetType) {
                case 1:
                    controlTarget = device;
                    break;
                case 2:
                    controlTarget = group;
                    break;
                case 4:
                    controlTarget = room;
                    break;
                default:
                    break;
            }
        }
        return controlTarget;
    }

    public void setControlTarget(IControl controlTarget) {
        this.controlTarget = controlTarget;
    }

    public int getStepLevel1() {
        return stepLevel1;
    }

    public void setStepLevel1(int stepLevel1) {
        this.stepLevel1 = stepLevel1;
    }

    public int getStepLevel2() {
        return stepLevel2;
    }

    public void setStepLevel2(int stepLevel2) {
        this.stepLevel2 = stepLevel2;
    }

    public int getStepLevel3() {
        return stepLevel3;
    }

    public void setStepLevel3(int stepLevel3) {
        this.stepLevel3 = stepLevel3;
    }

    public int getStepCtl1() {
        return stepCtl1;
    }

    public void setStepCtl1(int stepCtl1) {
        this.stepCtl1 = stepCtl1;
    }

    public int getStepTime1() {
        return stepTime1;
    }

    public void setStepTime1(int stepTime1) {
        this.stepTime1 = stepTime1;
    }

    public int getStepTime2() {
        return stepTime2;
    }

    public void setStepTime2(int stepTime2) {
        this.stepTime2 = stepTime2;
    }

    public int getOffDuration() {
        return offDuration;
    }

    public void setOffDuration(int offDuration) {
        this.offDuration = offDuration;
    }

    public int getFunctionId() {
        return functionId;
    }

    public void setFunctionId(int functionId) {
        this.functionId = functionId;
    }

    /**
     * These are defaults used until a setter or deserialization replaces them. Their place after
     * the methods does not matter, because initializers run at construction in declaration order.
     */
    private int stepLevel1 = 65535;
    private int stepLevel2 = 32467;
    private int stepLevel3 = 0;
    private int stepTime1 = 60;
    private int stepTime2 = 60;
    private int offDuration = 2;
    private int functionId = 0x04;

    /**
     * Reads the controlTarget field directly instead of calling getControlTarget. A target held
     * only in device, group or room that has not been resolved yet therefore still yields the
     * fallback deviceType. Classes are tested in the order room, group, device, and the first
     * match wins.
     */
    public DeviceType getTargetDeviceType() {
        if(controlTarget  == null){
            return deviceType;
        }
        if (controlTarget instanceof RoomBean) {
            return  ((RoomBean) controlTarget).getControlDeviceType();
        } else if (controlTarget instanceof GroupBean) {
            return  ((GroupBean) controlTarget).getGroupType();
        } else if (controlTarget instanceof MGDeviceBean) {
            return ((MGDeviceBean) controlTarget).getProductAttr().getDeviceType();
        }
        return deviceType;
    }

    /**
     * Infers the type only while it is still 0 and a target exists: room gives 4, group gives 2
     * and device gives 1. The inferred value is stored, so later calls skip the checks. A non-zero
     * type is never changed here, even if it disagrees with the target's class.
     */
    public int getControlTargetType() {
        if(controlTargetType == 0 && controlTarget != null){
            if (controlTarget instanceof RoomBean) {
                controlTargetType = 4;
            } else if (controlTarget instanceof GroupBean) {
                controlTargetType = 2;
            } else if (controlTarget instanceof MGDeviceBean) {
                controlTargetType = 1;
            }
        }
        return controlTargetType;
    }

    public void setControlTargetType(int controlTargetType) {
        this.controlTargetType = controlTargetType;
    }

    public int getHue() {
        return hue;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    /**
     * unitIndex has no setter, so it only comes from deserialization or stays 0.
     */
    public int getUnitIndex() {
        return unitIndex;
    }
}
