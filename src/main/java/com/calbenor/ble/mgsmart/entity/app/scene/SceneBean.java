/*
 * Models a scene as a node in an expandable list. A scene holds a name, attached rooms, per-device
 * and per-group entries, third-party devices and a raw type code. Gson maps several fields to JSON
 * keys that differ from the field names. The list getters differ in how they treat null: some
 * return a throwaway empty list, while others store the new list.
 */
package com.calbenor.ble.mgsmart.entity.app.scene;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.google.gson.annotations.SerializedName;
import com.calbenor.ble.mgsmart.entity.app.RoomBean;
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean;
import com.calbenor.ble.mgsmart.utils.ResUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SceneBean extends BaseExpandNode implements Serializable {
    private static final long serialVersionUID = -8252917683966859323L;
    private long id;

    /**
     * Gson writes this field as "scenarioId". When reading, it also accepts "sceneId".
     */
    @SerializedName(value = "scenarioId", alternate = "sceneId")
    private int sceneId;

    /**
     * 名称
     */
    private String sceneName;
    /**
     * Gson maps this field to the JSON key "roomSceneList".
     */
    @SerializedName("roomSceneList")
    private List<RoomBean> attachRoomList;

    private List<SceneDevBean> sceneDeviceList;

    private List<SceneGroupBean> sceneGroupList;

    private List<RoomBean> noteList;

    /**
     * This raw code is only exposed through getSceneType, which turns it into a SceneDefType via
     * ResUtil.
     */
    private int sceneType = 0;

    private int meshId;

    private int version = 0;

    private int sortIndex;

    @SerializedName("sceneThirdDeviceList")
    private List<ThirdDeviceBean> thirdDeviceList;

    private int status = 1;

    private String timerShaft;

    public SceneBean() {
    }

    public SceneBean(long id) {
        this.id = id;
    }

    public int getSceneId() {
        return sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    /**
     * transient keeps this UI selection flag out of Java serialization and out of Gson's default
     * mapping.
     */
    public transient boolean check = false;

    public long getId() {
        return id;
    }

    public List<RoomBean> getAttachRoomList() {
        return attachRoomList;
    }

    public void setAttachRoomList(List<RoomBean> attachRoomList) {
        this.attachRoomList = attachRoomList;
    }

    public List<SceneDevBean> getSceneDeviceList() {
        // On null it returns a new empty list that is not stored, so items added to that result
        // are lost. getSceneGroupList behaves the same way.
        return sceneDeviceList == null ? new ArrayList<>() :sceneDeviceList;
    }

    public List<SceneGroupBean> getSceneGroupList() {
        return sceneGroupList == null ? new ArrayList<>() :sceneGroupList;
    }

    public List<RoomBean> getNoteList() {
        // Unlike the device and group lists, this stores the new list, so items added through the
        // returned list stay in the scene.
        if (noteList == null) {
            noteList = new ArrayList<>();
        }
        return noteList;
    }

    public void setThirdDeviceList(List<ThirdDeviceBean> thirdDeviceList) {
        this.thirdDeviceList = thirdDeviceList;
    }

    public List<ThirdDeviceBean> getThirdDeviceList() {
        return thirdDeviceList;
    }

    public void setId(long id) {
        this.id = id;
    }


    public int getStatus() {
        return status;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public SceneDefType getSceneType() {
        return ResUtil.INSTANCE.getSceneType(sceneType);
    }

    public String getTimerShaft() {
        // Returns an empty string instead of null, so callers can use the value without a null
        // check.
        return timerShaft == null ? "" : timerShaft;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }
}
