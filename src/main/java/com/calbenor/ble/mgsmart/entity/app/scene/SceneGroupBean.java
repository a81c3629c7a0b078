/*
 * Represents one group entry inside a scene: the group, its status, delay and transition times,
 * and the units of its member devices. getDevList never returns null.
 */
package com.calbenor.ble.mgsmart.entity.app.scene;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SceneGroupBean implements Serializable {
    private static final long serialVersionUID = 1897430489887071977L;
    public long sceneId;
    public long groupId;

    public int status;

    private int delayTime = 0;
    private int transientTime = 0;


    private List<SceneGroupDevBean> sceneGroupDeviceList;

    /**
     * On null it returns a new empty list that is not stored, so items added to the result are
     * discarded.
     */
    public List<SceneGroupDevBean> getDevList(){
        return sceneGroupDeviceList == null ? new ArrayList<>() : sceneGroupDeviceList;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getTransientTime() {
        return transientTime;
    }

    public void setTransientTime(int transientTime) {
        this.transientTime = transientTime;
    }


}
