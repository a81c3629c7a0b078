/*
 * Holds one parsed voice-control instruction: the device, group or scene it addresses, plus a
 * command target string naming the property to change. The device has a getter but no setter here,
 * unlike the group and the scene.
 */
package com.calbenor.ble.mgsmart.entity.app.aiui;

import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean;

public class AIControlBean {

    // 控制的灯的总目标
    private AIDeviceBean device;
    // 控制的组
    private AIGroupBean group;

    private SceneBean scene;

    // 控制的总目标（开关、亮度、色调、饱和度........）
    private String commandTarget;


    public AIDeviceBean getDevice() {
        return device;
    }

    /**
     * A plain string; this class does not check it against any fixed set of values.
     */
    public String getCommandTarget() {
        return commandTarget;
    }

    public void setCommandTarget(String commandTarget) {
        this.commandTarget = commandTarget;
    }

    public AIGroupBean getGroup() {
        return group;
    }

    public void setGroup(AIGroupBean group) {
        this.group = group;
    }

    public SceneBean getScene() {
        return scene;
    }

    public void setScene(SceneBean scene) {
        this.scene = scene;
    }



}
