/*
 * Holds a sensor target made of two steps, each with a plain scene and an advanced scene, plus one
 * step time. It is a holder with no logic: Gson fills the first two scene fields from the JSON
 * keys "scene1" and "scene2", and the other fields carry no name annotation.
 */
package com.calbenor.ble.mgsmart.entity.app.device.sensor;

import com.google.gson.annotations.SerializedName;
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceSceneBean;
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean;

public class SensorSceneSetBean implements ISensorTarget{
    private int id;

    @SerializedName("scene1")
    private SceneBean stepScene1;
    @SerializedName("scene2")
    private SceneBean stepScene2;

    private AdvanceSceneBean stepAdvance1;
    private AdvanceSceneBean stepAdvance2;

    /**
     * -1 means no scene id has been filled in. These fields have no setters, so they change only
     * through reflection-based mapping such as Gson.
     */
    private int step1SceneId = -1;
    private int step2SceneId = -1;

    /**
     * Gson keeps this 60 when the JSON lacks the key, because the implicit no-argument constructor
     * runs the initializer.
     */
    private int stepTime = 60;

    public void setStepScene1(SceneBean stepScene1) {
        this.stepScene1 = stepScene1;
    }

    public void setStepScene2(SceneBean stepScene2){
        this.stepScene2 = stepScene2;
    }

    public SceneBean getStepScene1() {
        return stepScene1;
    }

    public SceneBean getStepScene2() {
        return stepScene2;
    }

    public int getId() {
        return id;
    }

    public void setId(int id){
        this.id = id;
    }

    public int getStepTime() {
        return stepTime;
    }

    public void setStepTime(int stepTime) {
        this.stepTime = stepTime;
    }

    public AdvanceSceneBean getStepAdvance1() {
        return stepAdvance1;
    }

    public AdvanceSceneBean getStepAdvance2() {
        return stepAdvance2;
    }

    public void setStepAdvance1(AdvanceSceneBean stepAdvance1) {
        this.stepAdvance1 = stepAdvance1;
    }

    public void setStepAdvance2(AdvanceSceneBean stepAdvance2) {
        this.stepAdvance2 = stepAdvance2;
    }

    public int getStep1SceneId() {
        return step1SceneId;
    }

    public int getStep2SceneId() {
        return step2SceneId;
    }
}
