/*
 * Groups the timing settings used when a design is played: transition times for single lights,
 * groups and scenes, the loop interval, the all-off time, and how many data sets go out per batch
 * and how far apart. All values are plain ints with no range checks.
 */
package com.calbenor.ble.mgsmart.entity.app.design;

import com.calbenor.ble.mgsmart.ui.atv.setting.lightdesign.DesignManager;

public class DesignParamsBean {
    //灯具执行渐变的时间
    private int deviceTransitionTime;
    //灯具分组执行渐变的时间
    private int groupTransitionTime;
    //单灯循环，场景灯执行循环的时间间隔
    private int repeatTime;
    //场景的名字执行渐变的时间
    private int sceneTransitionTime;
    //灯具设计的关灯时间
    private int offAllTime;
    //每次发送的数据组数
    private int sentNum;
    //每次发送数据的时间间隔
    private int sentTimeStep;

    /**
     * Builds defaults: the send step and batch size come from DesignManager's companion, and the
     * three transition times and the repeat time are set to 1000. offAllTime keeps its field
     * default of 0. Each call returns a new instance, so changing one leaves the others alone.
     */
    public static DesignParamsBean getNewDefaultParamsBean() {
        DesignParamsBean designParamsBean = new DesignParamsBean();
        designParamsBean.setSentTimeStep(DesignManager.Companion.getTimeStep());
        designParamsBean.setSentNum(DesignManager.Companion.getTimeStepNum());
        designParamsBean.setDeviceTransitionTime(1000);
        designParamsBean.setGroupTransitionTime(1000);
        designParamsBean.setSceneTransitionTime(1000);
        designParamsBean.setRepeatTime(1000);
        return designParamsBean;
    }

    public int getSentTimeStep() {
        return sentTimeStep;
    }

    public void setSentTimeStep(int sentTimeStep) {
        this.sentTimeStep = sentTimeStep;
    }

    public int getDeviceTransitionTime() {
        return deviceTransitionTime;
    }

    public void setDeviceTransitionTime(int deviceTransitionTime) {
        this.deviceTransitionTime = deviceTransitionTime;
    }

    public int getGroupTransitionTime() {
        return groupTransitionTime;
    }

    public void setGroupTransitionTime(int groupTransitionTime) {
        this.groupTransitionTime = groupTransitionTime;
    }

    public int getSceneTransitionTime() {
        return sceneTransitionTime;
    }

    public void setSceneTransitionTime(int sceneTransitionTime) {
        this.sceneTransitionTime = sceneTransitionTime;
    }

    public int getRepeatTime() {
        return repeatTime;
    }

    public void setRepeatTime(int repeatTime) {
        this.repeatTime = repeatTime;
    }

    public int getSentNum() {
        return sentNum;
    }

    public void setSentNum(int sentNum) {
        this.sentNum = sentNum;
    }

    public int getOffAllTime() {
        return offAllTime;
    }

    public void setOffAllTime(int offAllTime) {
        this.offAllTime = offAllTime;
    }
}
