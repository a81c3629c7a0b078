/*
 * Describes one action a panel button can trigger: an address type, a function byte, a parameter
 * and a delay, with an optional device type and display name. The constructors set everything
 * except delayTime, which stays 3000 unless setDelayTime changes it.
 */
package com.calbenor.ble.mgsmart.entity.app.device.panel;

import com.calbenor.ble.mgsmart.entity.app.device.DeviceType;

public class PanelBtnFuncBean {
    private DeviceType deviceType;
    private String showName;
    private byte addr_type;
    private byte func;
    private int para;
    private int delayTime = 3000;

    public PanelBtnFuncBean() {
    }

    public PanelBtnFuncBean(DeviceType type, String showName, byte addr_type, byte func, int para) {
        this.deviceType = type;
        this.showName = showName;
        this.addr_type = addr_type;
        this.func = func;
        this.para = para;
    }


    /**
     * Leaves deviceType null, so getDevType returns null for beans built this way.
     */
    public PanelBtnFuncBean(String showName, byte addr_type, byte func, int para) {
        this.showName = showName;
        this.addr_type = addr_type;
        this.func = func;
        this.para = para;
    }

    public DeviceType getDevType() {
        return deviceType;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public byte getAddr_type() {
        return addr_type;
    }

    public void setAddr_type(byte addr_type) {
        this.addr_type = addr_type;
    }

    /**
     * The byte is widened with sign extension, so values above 127 come back negative: (byte) 0x90
     * returns -112.
     */
    public int getFunc() {
        return func;
    }

    public void setFunc(byte func) {
        this.func = func;
    }

    public int getPara() {
        return para;
    }

    public void setPara(int para) {
        this.para = para;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getDelayTime() {
        return delayTime;
    }
}
