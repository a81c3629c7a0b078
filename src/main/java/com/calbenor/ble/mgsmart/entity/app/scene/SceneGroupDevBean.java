/*
 * Names one unit of a device in a scene group. deviceId is a boxed Long, so it may be null.
 */
package com.calbenor.ble.mgsmart.entity.app.scene;

import java.io.Serializable;

public class SceneGroupDevBean implements Serializable {
    private static final long serialVersionUID = 830924313962769397L;
    public Long deviceId;
    public int unitIndex;
}
