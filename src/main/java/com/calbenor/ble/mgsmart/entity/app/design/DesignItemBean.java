/*
 * Describes the light state at one time node of a design: brightness and color temperature as
 * percentages, a color int, a transition time and loop settings. Percentages are turned into
 * device levels by DeviceUtil each time they are read. identicalDesign decides whether two states
 * count as the same, and the timeline code uses it to merge neighbouring nodes.
 */
package com.calbenor.ble.mgsmart.entity.app.design;

import android.util.Log;

import com.calbenor.ble.mgsmart.utils.ColorUtil;
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil;

public class DesignItemBean {
    //不初始化，是无效参数，不生效
    private int time = -1;
    private int lightnessPercent;
    private int tempPercent;
    private int color;
    private int transitionTime;
    private int loopTime;
    private int loopStartStop;
    private int loopModel;
    private boolean isLoop;

    public DesignItemBean(int lightnessPercent, int tempPercent, int color) {
        this.lightnessPercent = lightnessPercent;
        this.tempPercent = tempPercent;
        this.color = color;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getLightnessPercent() {
        return lightnessPercent;
    }

    public void setLightnessPercent(int lightnessPercent) {
        this.lightnessPercent = lightnessPercent;
    }

    public int getTempPercent() {
        return tempPercent;
    }

    public void setTempPercent(int tempPercent) {
        this.tempPercent = tempPercent;
    }

    public int getLightness() {
        return DeviceUtil.INSTANCE.percent2Level(lightnessPercent);
    }

    public int getTemp() {
        return DeviceUtil.INSTANCE.percent2Level(tempPercent);
    }

    public String getTempFromK() {
        return DeviceUtil.INSTANCE.ctlPercent2K(getTempPercent()) + "K";
    }

    /**
     * Derives a switch state from the brightness level: a level above 65500 gives 1, below 50
     * gives 0, and anything in between gives -1.
     */
    public int getOnOff() {
        if (getLightness() > 65500)
            return 1;
        else if (getLightness() < 50)
            return 0;
        else return -1;
    }

    public int getTransitionTime() {
        return transitionTime;
    }

    public void setTransitionTime(int transitionTime) {
        this.transitionTime = transitionTime;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public short[] getColorHue() {
        return ColorUtil.INSTANCE.color2HSV(color);
    }

    public boolean isLoop() {
        return isLoop;
    }

    public void setLoop(boolean loop) {
        isLoop = loop;
    }

    public int getLoopStartStop() {
        return loopStartStop;
    }

    public void setLoopStartStop(int loopStartStop) {
        this.loopStartStop = loopStartStop;
    }

    public int getLoopModel() {
        return loopModel;
    }

    public void setLoopModel(int loopModel) {
        this.loopModel = loopModel;
    }

    public int getLoopTime() {
        return loopTime;
    }

    public void setLoopTime(int loopTime) {
        this.loopTime = loopTime;
    }

    /**
     * Copies only lightness, temperature and color. Time returns to -1 and transition and loop
     * fields return to their defaults, so the copy must be timed and configured again.
     */
    public DesignItemBean cloneSelf() {
        return new DesignItemBean(lightnessPercent, tempPercent, color);
    }

    public boolean identicalDesign(DesignItemBean designItemBean) {
        if (designItemBean == null) {
            return false;
        }
        if (this == designItemBean) {
            return true;
        }
        // The loop flags must match before anything else is compared.
        if (designItemBean.isLoop() != isLoop) {
            return false;
        }
        // For two looping states only loop model and loop time decide; loopStartStop and the light
        // values are ignored.
        if (designItemBean.isLoop) {
            return designItemBean.getLoopModel() == loopModel && designItemBean.getLoopTime() == loopTime;
        }
        // Two states at zero lightness count as the same whatever their temperature or color, so
        // (0, 30, red) equals (0, 80, blue).
        if (designItemBean.getLightnessPercent() == lightnessPercent && lightnessPercent == 0) {
            return true;
        }
        // Otherwise all three light values must match; time and transition time never take part.
        if (designItemBean.getLightnessPercent() == lightnessPercent && designItemBean.getTempPercent() == tempPercent && designItemBean.getColor() == color) {
            return true;
        }
        return false;
    }

    public void printSelf(String TAG) {
        Log.e(TAG, "时间节点:" + time + "  亮度:" + getLightness() + "(" + lightnessPercent+"%)  色温:" + getTemp() + "(" + getTempFromK()+")  颜色:" + color + "  渐变:" + transitionTime + "ms");
    }

}
