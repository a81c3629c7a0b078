/*
 * Carries a display name together with an address type byte, a function code, a parameter and an
 * optional device type, all as mutable fields set through a constructor or through setters.
 */
package com.calbenor.ble.mghome.entity;

/**
 * 开关面板的功能
 */
public class SwitchFunctionBean {
    private String showName;
    /**
     * Stored as a byte, so callers holding an int must cast it, and any value outside -128 to 127
     * wraps.
     */
    private byte addr_type;
    private int func;
    private int para;
    private int devType;

    public SwitchFunctionBean() {
    }

    /**
     * devType is not taken here and stays 0 unless setDevType is called later.
     */
    public SwitchFunctionBean(String showName, byte addr_type, int func, int para) {
        this.showName = showName;
        this.addr_type = addr_type;
        this.func = func;
        this.para = para;
    }

    /**
     * Same as the four-argument form, but with the device type passed first.
     */
    public SwitchFunctionBean(int devType, String showName, byte addr_type, int func, int para) {
        this.devType = devType;
        this.showName = showName;
        this.addr_type = addr_type;
        this.func = func;
        this.para = para;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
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

    public int getFunc() {
        return func;
    }

    public void setFunc(int func) {
        this.func = func;
    }

    public int getPara() {
        return para;
    }

    public void setPara(int para) {
        this.para = para;
    }
}
