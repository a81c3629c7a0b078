/*
 * Presenter bound to the ILowPowerSensorSetting view through BasePresenter, with wakeSensor and
 * discardSensor for that screen to call.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.mvp.ivew.atv.ILowPowerSensorSetting;

public class LowPowerSensorSettingPresenter extends BasePresenter<ILowPowerSensorSetting> {


    public void wakeSensor() {
    }

    public void discardSensor() {
    }
}
