/*
 * Extends the mesh device bean with the function names a voice command may use and an AITarget
 * holding the requested state values.
 */
package com.calbenor.ble.mgsmart.entity.app.aiui;

import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean;

import java.util.ArrayList;
import java.util.List;

public class AIDeviceBean extends MGDeviceBean {

    private static final long serialVersionUID = 695949308414661273L;
    // 支持的功能类型
    private List<String> functions = new ArrayList<>();

    private AITarget target;


    /**
     * Returns the list itself, so changes made by callers change this bean.
     */
    public List<String> getFunctions() {
        return functions;
    }

    public AITarget getTarget() {
        return target;
    }

    public void setTarget(AITarget target) {
        this.target = target;
    }
}
