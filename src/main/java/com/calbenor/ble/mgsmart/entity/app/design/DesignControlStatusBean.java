/*
 * Pairs one controllable target with the design status it should take; the send logic classifies
 * lists of these pairs.
 */
package com.calbenor.ble.mgsmart.entity.app.design;

import com.google.gson.annotations.JsonAdapter;
import com.calbenor.ble.mgsmart.entity.app.device.IControl;
import com.calbenor.ble.mgsmart.entity.converter.IControlConverter;

public class DesignControlStatusBean {

    /**
     * Gson cannot build an interface-typed field by itself, so the converter reads and writes the
     * control.
     */
    @JsonAdapter(IControlConverter.class)
    private IControl control;
    private DesignItemBean status;

    public DesignControlStatusBean() {
    }

    public DesignControlStatusBean(IControl control, DesignItemBean status) {
        this.control = control;
        this.status = status;
    }

    public IControl getControl() {
        return control;
    }

    public void setControl(IControl control) {
        this.control = control;
    }

    public DesignItemBean getStatus() {
        return status;
    }

    public void setStatus(DesignItemBean status) {
        this.status = status;
    }
}
