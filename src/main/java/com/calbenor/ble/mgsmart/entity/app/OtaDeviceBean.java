package com.calbenor.ble.mgsmart.entity.app;

import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean;

/**
 * A low-power device in the firmware-update list, with the newest firmware known for its appId
 * (updateBean) and its state: 1 up to date, 2 a newer firmware exists, other values not checked.
 */
public class OtaDeviceBean extends MGDeviceBean {
    private static final long serialVersionUID = 5226004310894537812L;

    private int otaState;
    private OtaUpdateBean updateBean;

    public int getOtaState() {
        return otaState;
    }

    public void setOtaState(int otaState) {
        this.otaState = otaState;
    }

    public OtaUpdateBean getUpdateBean() {
        return updateBean;
    }

    public void setUpdateBean(OtaUpdateBean updateBean) {
        this.updateBean = updateBean;
    }
}
