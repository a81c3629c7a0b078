/*
 * Turns the control/status pairs of one time node into a send plan. The list constructor runs
 * analysisSentMode, which picks none, single device, group or scene and copies only the fields
 * that mode needs. getGroupSentType reduces the controls to one cached group send type.
 * hasOnOffFunctionDev reports whether any target has only on/off function.
 */
package com.calbenor.ble.mgsmart.entity.app.design;

import com.calbenor.ble.mgsmart.entity.app.device.GroupBean;
import com.calbenor.ble.mgsmart.entity.app.device.IControl;
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean;

import java.util.List;

public class DesignSentBean {

    /**
     * Marks group id, scene id and group send type as not yet set or computed.
     */
    public static final int NOT_INIT = -1;
    private int groupId = NOT_INIT;
    private int sceneId = NOT_INIT;
    //灯具或组合
    private int sentMode;
    private List<DesignControlStatusBean> listControl;
    private MGDeviceBean dev;
    private int transitionTime = 0;
    private int delayTime;
    private int loopTime;
    private int loopStartStop;
    private int loopModel;
    private boolean isLoop;
    private int time;
    private DesignItemBean sentStatus;
    private int groupSentType = NOT_INIT;


    public DesignSentBean() {
    }

    /**
     * Classification runs here, so an entry of an unknown control type makes construction throw.
     */
    public DesignSentBean(int time, List<DesignControlStatusBean> listControl) throws Exception {
        this.time = time;
        this.listControl = listControl;
        analysisSentMode();
    }

    public int getSentMode() {
        return sentMode;
    }

    public void setSentMode(int sentMode) {
        this.sentMode = sentMode;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public List<DesignControlStatusBean> getListControl() {
        return listControl;
    }

    public void setListControl(List<DesignControlStatusBean> listControl) {
        this.listControl = listControl;
    }

    public MGDeviceBean getDev() {
        return dev;
    }

    public void setDev(MGDeviceBean dev) {
        this.dev = dev;
    }

    public DesignItemBean getSentStatus() {
        return sentStatus;
    }

    /**
     * Reads the first entry's status, as getGroupSentStatus also does, so the list must be
     * non-empty.
     */
    public DesignItemBean getSentStatusFromGroup() {
        return listControl.get(0).getStatus();
    }


    public void setSentStatus(DesignItemBean sentStatus) {
        this.sentStatus = sentStatus;
    }

    public DesignItemBean getGroupSentStatus() {
        return getListControl().get(0).getStatus();
    }

    public int getTransitionTime() {
        return transitionTime;
    }

    public void setTransitionTime(int transitionTime) {
        this.transitionTime = transitionTime;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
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

    public int getGroupSentType() {
        // Once computed, the result is cached in the field; a null list returns NOT_INIT without
        // caching.
        if (groupSentType != NOT_INIT)
            return groupSentType;
        if (listControl == null)
            return groupSentType;
        int groupSentTypeCtl = 0;
        int groupSentTypeCtl3 = 0;
        int groupSentTypeCtl5 = 0;
        // Each control raises one counter. Devices with function 5 and groups of type 2 go to
        // groupSentTypeCtl5, and function 5 is checked before 4. Devices with function 4 and
        // groups of type 1 go to groupSentTypeCtl3. Other devices and groups go to
        // groupSentTypeCtl. Controls of any other class are skipped.
        for (DesignControlStatusBean designControlStatusBean : listControl) {
            if (designControlStatusBean.getControl() instanceof MGDeviceBean) {
                if (((MGDeviceBean) designControlStatusBean.getControl()).hasFunction(5)) {
                    groupSentTypeCtl5++;
                    continue;
                } else if (((MGDeviceBean) designControlStatusBean.getControl()).hasFunction(4)) {
                    groupSentTypeCtl3++;
                    continue;
                }
            } else if (designControlStatusBean.getControl() instanceof GroupBean) {
                int groupSentType = ((GroupBean) designControlStatusBean.getControl()).getGroupSentType();
                if (groupSentType == 2) {
                    groupSentTypeCtl5++;
                    continue;
                } else if (groupSentType == 1) {
                    groupSentTypeCtl3++;
                    continue;
                }
            } else {
                continue;
            }
            groupSentTypeCtl++;
        }
        // The lowest type present wins. For example, a function-5 device plus a type-1 group
        // yields 1. If every control was skipped, the field stays NOT_INIT and is counted again on
        // the next call.
        if (groupSentTypeCtl > 0)
            groupSentType = 0;
        else if (groupSentTypeCtl3 > 0)
            groupSentType = 1;
        else if (groupSentTypeCtl5 > 0)
            groupSentType = 2;

        return groupSentType;
    }

    /**
     * Stops at the first device with only on/off function, or the first group holding such a
     * device; listControl must not be null.
     */
    public boolean hasOnOffFunctionDev() {
        for (DesignControlStatusBean designControlStatusBean : listControl) {
            if (designControlStatusBean.getControl() instanceof MGDeviceBean) {
                if (((MGDeviceBean) designControlStatusBean.getControl()).getProductAttr().onlyOnOffFunction())
                    return true;
            } else if (designControlStatusBean.getControl() instanceof GroupBean) {
                if (((GroupBean) designControlStatusBean.getControl()).hasOnOffFunctionDevice())
                    return true;
            }
        }
        return false;
    }

    private void analysisSentMode() throws Exception {
        if (listControl == null || listControl.size() == 0) {
            sentMode = DesignSentMode.SENT_NONE;
        } else if (listControl.size() == 1) {
            IControl control = listControl.get(0).getControl();
            // A single device is sent as itself with its full status, and isLoop is copied so
            // callers need not read the status.
            if (control instanceof MGDeviceBean) {
                dev = (MGDeviceBean) control;
                setSentStatus(listControl.get(0).getStatus());
                isLoop = listControl.get(0).getStatus().isLoop();
                sentMode = DesignSentMode.SENT_SINGLE;
            } else if (control instanceof GroupBean) {
                groupId = ((GroupBean) control).getGroupId();
                transitionTime = listControl.get(0).getStatus().getTransitionTime();
                isLoop = listControl.get(0).getStatus().isLoop();
                loopStartStop = listControl.get(0).getStatus().getLoopStartStop();
                loopModel = listControl.get(0).getStatus().getLoopModel();
                loopTime = listControl.get(0).getStatus().getLoopTime();
                sentMode = DesignSentMode.SENT_GROUP;
            } else {
                throw new Exception("设备类型异常");
            }
        } else {
            // This local shadows the field, which is set only in the looping branch. The first
            // looping entry supplies loop start/stop, model and time.
            boolean isLoop = false;
            for (DesignControlStatusBean designControlStatusBean : listControl) {
                if (designControlStatusBean.getStatus().isLoop()) {
                    loopStartStop = designControlStatusBean.getStatus().getLoopStartStop();
                    loopModel = designControlStatusBean.getStatus().getLoopModel();
                    loopTime = designControlStatusBean.getStatus().getLoopTime();
                    isLoop = true;
                    break;
                }
            }
            if (!isLoop) {
                DesignItemBean sentStatus = listControl.get(0).getStatus();
                // Every later status is compared with the first. The first mismatch makes a scene,
                // and if all match, the last index sets group. For example, (50, 20, red) twice
                // gives SENT_GROUP, while (50, 20, red) and (60, 20, red) give SENT_SCENE.
                for (int index = 1; index < listControl.size(); index++) {
                    DesignItemBean status = listControl.get(index).getStatus();
                    if (!sentStatus.identicalDesign(status)) {
                        sentMode = DesignSentMode.SENT_SCENE;
                        return;
                    }
                    if (index == listControl.size() - 1)
                        sentMode = DesignSentMode.SENT_GROUP;
                }
            } else {
                // Any loop makes the whole list a group send even when the light values differ;
                // transitionTime and groupId keep their defaults here.
                this.isLoop = true;
                sentMode = DesignSentMode.SENT_GROUP;
            }
        }

    }

}
