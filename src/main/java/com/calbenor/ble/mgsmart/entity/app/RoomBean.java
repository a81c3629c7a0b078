package com.calbenor.ble.mgsmart.entity.app;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType;
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean;
import com.calbenor.ble.mgsmart.entity.app.device.IControlGroup;
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean;
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean;
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean;
import com.calbenor.ble.mgsmart.utils.ResUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A room of a floor, shown as a tree node and controlled as one target. Its devices and groups come
 * from the server; the three mesh group ids address the whole room, its lights and its curtains.
 * controlDeviceType narrows which devices the room stands for (unable = all of them), and so which
 * of the three groups a command to the room goes to.
 */
public class RoomBean extends BaseExpandNode implements IControlGroup, Cloneable, Serializable {
    private static final long serialVersionUID = -3184472516380427513L;

    private long id;
    private String roomName;
    private String headPortrait;
    private int portraitType;
    private int roomGroupId;
    private int lightGroupId;
    private int curtainsGroupId;
    private int deviceCount;
    private List<MGDeviceBean> deviceList;
    private List<GroupBean> groupList;
    private List<SceneBean> sceneList;
    private List<ThirdDeviceBean> thirdDeviceList;

    private DeviceType controlDeviceType = DeviceType.unable;
    /**
     * The nodes shown under this room in a tree; set by the screen that builds the tree.
     */
    private transient List<BaseNode> childNoteList;

    public transient boolean check = false;
    public transient int homeItemBgColor = 0;

    public RoomBean() {
        super();
    }

    /**
     * A new room of the given default type, e.g. one picked while creating a home.
     */
    public RoomBean(String roomName, int portraitType) {
        super();
        this.roomName = roomName;
        this.portraitType = portraitType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public int getPortraitType() {
        return portraitType;
    }

    public void setPortraitType(int portraitType) {
        this.portraitType = portraitType;
    }

    /**
     * The default room type (name and icon) that portraitType names.
     */
    public RoomDefType getRoomDefType() {
        return ResUtil.INSTANCE.getRoomType(portraitType);
    }

    public int getRoomGroupId() {
        return roomGroupId;
    }

    public void setRoomGroupId(int roomGroupId) {
        this.roomGroupId = roomGroupId;
    }

    public int getLightGroupId() {
        return lightGroupId;
    }

    public void setLightGroupId(int lightGroupId) {
        this.lightGroupId = lightGroupId;
    }

    public int getCurtainsGroupId() {
        return curtainsGroupId;
    }

    public void setCurtainsGroupId(int curtainsGroupId) {
        this.curtainsGroupId = curtainsGroupId;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    /**
     * Created on first access, so callers can add to it.
     */
    public List<MGDeviceBean> getDeviceList() {
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
        return deviceList;
    }

    public void setDeviceList(List<MGDeviceBean> deviceList) {
        this.deviceList = deviceList;
    }

    /**
     * Created on first access, so callers can add to it.
     */
    public List<GroupBean> getGroupList() {
        if (groupList == null) {
            groupList = new ArrayList<>();
        }
        return groupList;
    }

    public void setGroupList(List<GroupBean> groupList) {
        this.groupList = groupList;
    }

    public List<SceneBean> getSceneList() {
        if (sceneList == null) {
            sceneList = new ArrayList<>();
        }
        return sceneList;
    }

    public void setSceneList(List<SceneBean> sceneList) {
        this.sceneList = sceneList;
    }

    /**
     * Null when the server sent none.
     */
    public List<ThirdDeviceBean> getThirdDeviceList() {
        return thirdDeviceList;
    }

    public void setThirdDeviceList(List<ThirdDeviceBean> thirdDeviceList) {
        this.thirdDeviceList = thirdDeviceList;
    }

    public DeviceType getControlDeviceType() {
        if (controlDeviceType == null) {
            controlDeviceType = DeviceType.unable;
        }
        return controlDeviceType;
    }

    public void setControlDeviceType(DeviceType controlDeviceType) {
        this.controlDeviceType = controlDeviceType;
    }

    public List<BaseNode> getChildNoteList() {
        return childNoteList;
    }

    public void setChildNoteList(List<BaseNode> childNoteList) {
        this.childNoteList = childNoteList;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return childNoteList;
    }

    @Override
    public DeviceType getDeviceType() {
        return getControlDeviceType();
    }

    /**
     * The mesh group that reaches the devices the room stands for: its lights, its curtains, or
     * (any other type) the whole room.
     */
    @Override
    public int getGroupId() {
        switch (getControlDeviceType()) {
            case light:
                return lightGroupId;
            case curtain:
                return curtainsGroupId;
            default:
                return roomGroupId;
        }
    }

    @Override
    public String getKey() {
        return String.format("room_%s", id);
    }

    @Override
    public String showName() {
        return roomName;
    }

    @Override
    public boolean getCheck() {
        return check;
    }

    /**
     * True when any device of the room, directly or through one of its groups, has the function.
     */
    @Override
    public boolean hasFunction(int functionId) {
        for (MGDeviceBean bean : getDeviceList()) {
            if (bean.hasFunction(functionId)) {
                return true;
            }
        }
        for (GroupBean group : getGroupList()) {
            if (group.hasFunction(functionId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A shallow copy: the copy shares the device, group and scene lists until they are replaced.
     */
    @Override
    public RoomBean clone() {
        RoomBean bean = null;
        try {
            bean = (RoomBean) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
}
