/*
 * Models a device group as an expandable list node. Gson fills the persisted fields, while the
 * transient fields hold room and view state that is neither serialized to JSON nor written by Java
 * serialization. The group's send type is worked out from its member devices by checkSentType and
 * cached in childSentType. hasFunction and hasOnOffFunctionDevice answer by asking each member in
 * deviceList. getGroupId returns deviceGroupId, while getId and getKey use the separate id field,
 * so the two ids are set independently.
 */
package com.calbenor.ble.mgsmart.entity.app.device;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.calbenor.ble.mgsmart.entity.app.RoomBean;
import com.calbenor.ble.mgsmart.entity.converter.DeviceTypeConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupBean extends BaseExpandNode implements IControlGroup, Cloneable, Serializable {
    private static final long serialVersionUID = 4751092336541971668L;

    /**
     * Gson reads either a JSON "id" or "groupId" key into this field and writes it back as "id".
     */
    @SerializedName(alternate = {"groupId"}, value = "id")
    private long id;
    private int deviceGroupId;
    private long roomId;
    private String createTime;
    private String createUser;
    private int status;
    private String groupName;
    private int deviceNumber;
    private ArrayList<MGDeviceBean> deviceList;
    protected transient MGDeviceBean stateDev;
    //子设备控制类型
    private int childSentType = -1;
    private int meshId;
    // 所属房间
    protected transient RoomBean roomBean;
    @Deprecated
    private int sortId;
    private int sortIndex;
    /**
     * Gson reads and writes this field through DeviceTypeConverter instead of its default enum
     * handling.
     */
    @JsonAdapter(DeviceTypeConverter.class)
    private DeviceType groupType;

    /**
     * Public and transient, so selection state and the list background colour are runtime-only and
     * are lost when the group is serialized.
     */
    public transient boolean check = false;
    public transient int homeItemBgColor = 0;

    public DeviceType getGroupType() {
        return groupType;
    }

    public GroupBean() {
        super();
    }

    /**
     * Builds a group that knows only its deviceGroupId. id stays 0, so getKey gives "group_0"
     * until setId is called.
     */
    public GroupBean(int deviceGroupId) {
        super();
        this.deviceGroupId = deviceGroupId;
    }

    public GroupBean(long roomId, int deviceGroupId, String groupName, DeviceType groupType) {
        this.roomId = roomId;
        this.deviceGroupId = deviceGroupId;
        this.groupName = groupName;
        this.groupType = groupType;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDeviceGroupId(int deviceGroupId) {
        this.deviceGroupId = deviceGroupId;
    }

    public int getDeviceGroupId() {
        return deviceGroupId;
    }

    public int getMeshId() {
        return meshId;
    }

    public void setMeshId(int meshId) {
        this.meshId = meshId;
    }

    public long getRoomId() {
        return roomId;
    }

    /**
     * Accepts an int that widens into the long roomId field.
     */
    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(int deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    /**
     * The interface's group id is deviceGroupId, not the id field that getId and getKey use.
     */
    @Override
    public int getGroupId() {
        return deviceGroupId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDeviceList(ArrayList<MGDeviceBean> deviceList) {
        this.deviceList = deviceList;
    }

    /**
     * Lazily replaces a null list with an empty one and stores it, so callers can add to the
     * returned list and see those changes afterwards.
     */
    public ArrayList<MGDeviceBean> getDeviceList() {
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
        return deviceList;
    }

    public void setRoomBean(RoomBean roomBean) {
        this.roomBean = roomBean;
    }

    public RoomBean getRoomBean() {
        return roomBean;
    }

    /**
     * Computes the type only while childSentType is -1. An empty or null list yields -1 again, so
     * the next call retries. Once a type of 0 to 2 is stored, setDeviceList does not clear it.
     */
    public int getGroupSentType() {
        if (childSentType == -1) {
            childSentType = checkSentType(deviceList);
        }
        return childSentType;
    }

    /**
     * Reads deviceList directly rather than through getDeviceList, so a null list gives false
     * without creating one. It relies on getProductAttr returning a default bean instead of null.
     */
    public boolean hasOnOffFunctionDevice() {
        if (deviceList == null || deviceList.size() == 0) {
            return false;
        }
        for (MGDeviceBean dev : deviceList) {
            if (dev.getProductAttr().onlyOnOffFunction()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param list 设备列表
     * @return -1：列表为空，0：bleSent，1：templateSent，2：brightnessSent（取优先级最高的一种）
     */
    public static int checkSentType(List<MGDeviceBean> list) {
        // Each device falls into exactly one bucket, and function 5 is tested before function 4.
        // For example, one device with function 5 and one with neither gives brightness 1 and ble
        // 1.
        int type = -1;
        if (list == null || list.size() == 0) {
            return type;
        }
        int bleSentCount = 0;
        int templateSentCount = 0;
        int brightnessSentCount = 0;
        for (MGDeviceBean deviceBean : list) {
            if (deviceBean.hasFunction(5)) {
                brightnessSentCount++;
            } else if (deviceBean.hasFunction(4)) {
                templateSentCount++;
            } else {
                bleSentCount++;
            }
        }
        // The three ifs run in ascending priority, so the last matching one wins. In the example
        // above the type becomes 0 and then 2.
        if (bleSentCount > 0) {
            type = 0;
        }
        if (templateSentCount > 0) {
            type = 1;
        }
        if (brightnessSentCount > 0) {
            type = 2;
        }
        return type;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares deviceList, roomBean and stateDev
     * with this group. The class implements Cloneable, so super.clone does not throw here.
     */
    @Override
    public GroupBean clone() throws CloneNotSupportedException {
        GroupBean bean = null;
        try {
            bean = (GroupBean) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    public String showName() {
        return groupName;
    }

    @Override
    public DeviceType getDeviceType() {
        return groupType;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    @Override
    public boolean getCheck() {
        return check;
    }

    /**
     * Returns null, so the group is a leaf in the node tree even though it extends BaseExpandNode.
     */
    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }

    /**
     * Goes through getDeviceList, so a group with no members returns false and leaves an empty
     * list stored.
     */
    @Override
    public boolean hasFunction(int functionId) {
        for (MGDeviceBean bean : getDeviceList()) {
            if (bean.hasFunction(functionId)) {
                return true;
            }
        }
        return false;
    }

    @Deprecated
    public int getSortId() {
        return sortId;
    }

    /**
     * For example, id 12 gives the key "group_12".
     */
    @Override
    public String getKey() {
        return String.format("group_%s", id);
    }
}
