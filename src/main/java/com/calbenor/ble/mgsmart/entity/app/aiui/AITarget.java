/*
 * Requested state for one device or group: an on/off flag plus optional parameters for level, hue,
 * colour temperature, temperature, mode and fan speed.
 */
package com.calbenor.ble.mgsmart.entity.app.aiui;

public class AITarget {

    // 打开
    private boolean onOff;

    // 亮度
    private AIParams level;


    //色调
    private AIParams hsl;

    // 色温
    private AIParams cct;


    // 温度
    private AIParams temperature;

    // 模式
    private AIParams model;

    // 风速
    private AIParams speed;

    public boolean isOnOff() {
        return onOff;
    }

    public AIParams getCct() {
        return cct;
    }

    public AIParams getLevel() {
        return level;
    }

    public AIParams getHsl() {
        return hsl;
    }

    public AIParams getTemperature() {
        return temperature;
    }

    public AIParams getModel() {
        return model;
    }

    public AIParams getSpeed() {
        return speed;
    }
}
