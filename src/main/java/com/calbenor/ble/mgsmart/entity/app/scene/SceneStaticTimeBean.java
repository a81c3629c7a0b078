/*
 * Collects the controls that act at one point of a scene timeline, with a selection flag. The time
 * is in milliseconds, and getTimeStr formats it as a Chinese label.
 */
package com.calbenor.ble.mgsmart.entity.app.scene;

import com.blankj.utilcode.util.NumberUtils;
import com.calbenor.ble.mgsmart.entity.app.device.IControl;

import java.util.ArrayList;
import java.util.List;

public class SceneStaticTimeBean {
    private int time;
    private List<IControl> controlList;
    public boolean check = false;

    public  SceneStaticTimeBean(int time){
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * Creates and stores the list on first use, so additions through the result persist.
     */
    public List<IControl> getControlList() {
        if (controlList == null) {
            controlList = new ArrayList<>();
        }
        return controlList;
    }

    public void setControlList(List<IControl> controlList) {
        this.controlList = controlList;
    }

    /**
     * Below 1000 the value shows as milliseconds, so 500 gives "500毫秒". A whole number of seconds
     * shows without decimals, so 2000 gives "2秒". Anything else shows seconds to one decimal, so
     * 1500 gives "1.5秒".
     */
    public String getTimeStr() {
        if (time < 1000) {
            return String.format("%s毫秒", time);
        }
        if (time % 1000 == 0){
            return String.format("%s秒", time / 1000);
        }
        return String.format("%s秒", NumberUtils.format(time / 1000F,1));
    }
}
