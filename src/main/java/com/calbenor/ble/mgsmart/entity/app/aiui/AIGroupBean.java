/*
 * Presents a group named in a voice-control result through the IControlGroup interface. Its device
 * type comes from the groupType string and its key from the group id, while target and functions
 * carry the requested state.
 */
package com.calbenor.ble.mgsmart.entity.app.aiui;

import com.calbenor.ble.mgsmart.entity.app.device.DeviceType;
import com.calbenor.ble.mgsmart.entity.app.device.IControlGroup;

import java.util.ArrayList;
import java.util.List;

public class AIGroupBean implements IControlGroup {

    private static final long serialVersionUID = 1184991772922936001L;
    private int groupId;

    private String groupName;

    private String groupType;
    // 这个字段表示 重组 的group 所拥有的设备类型
    private DeviceType childType;


    private AITarget target;

    public List<String> getFunctions() {
        return functions;
    }

    private List<String> functions = new ArrayList<>();

    public AITarget getTarget() {
        return target;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public String showName() {
        return groupName;
    }

    /**
     * Scans DeviceType.values() for the first constant whose key equals groupType. A null or
     * unmatched groupType falls back to light.
     */
    @Override
    public DeviceType getDeviceType() {
        DeviceType[] types = DeviceType.values();
        for (DeviceType type : types) {
            if (type.getKey().equals(groupType)) {
                return type;
            }
        }
        return DeviceType.light;
    }

    @Override
    public String getKey() {
        // The key is formatted from the id, e.g. id 3 gives "group_3".
        return String.format("group_%s", getGroupId());
    }

    @Override
    @Deprecated
    public boolean getCheck() {
        // Always returns false, whatever the group holds.
        return false;
    }

    @Override
    @Deprecated
    public boolean hasFunction(int functionId) {
        return false;
    }
}
