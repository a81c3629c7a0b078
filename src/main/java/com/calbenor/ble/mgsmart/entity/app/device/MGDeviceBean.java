/*
 * Represents one mesh device by combining fields Gson fills from server JSON with the live
 * DeviceBean, which getDeviceBean looks up by address through MeshUtil and caches. Product,
 * company and app id, versions and rssi prefer the live object and fall back to stored fields;
 * address and name prefer the stored value. getProductAttr caches the product configuration
 * fetched by product and company id. getLoopList links each LoopBean unit back to this device, and
 * the group-id methods compare the server's comma-separated list with the mesh unit's group list.
 * reset clears both caches so the next getter resolves them again.
 */
package com.calbenor.ble.mgsmart.entity.app.device;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.google.gson.annotations.SerializedName;
import com.calbenor.ble.mgsmart.entity.app.RoomBean;
import com.calbenor.ble.mgsmart.utils.NumUtils;
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil;
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil;
import com.calbenor.ble.mgsmart.utils.ble.ProductAttrUtil;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MGDeviceBean extends BaseExpandNode implements IControlDevice, Serializable, Cloneable {
    private static final long serialVersionUID = -8539965247500622785L;
    public boolean isMergeLoop = false;
    /**
     * Gson accepts either "mac" or "deviceMac" for the address and writes "mac".
     */
    @SerializedName(alternate = {"deviceMac"}, value = "mac")
    protected String address;         //设备地址
    protected long id = -1L;          //设备ID
    protected String deviceName;      //设备名称
    protected int appId = -1;         //设备在服务器上的ID
    protected int productId = -1;     //产品ID
    protected int companyId = -1;     //厂商ID
    protected int devLevel = 0;

    /**
     * -1 until set. Gson reads "unit" or "unitIndex".
     */
    @SerializedName(alternate = {"unitIndex"}, value = "unit")
    protected int unitIndex = -1;

    protected long roomId = -1;
    protected String functionIds = "";
    protected int rssi;
    @Deprecated
    protected int sortId;
    protected int sortIndex;
    protected boolean unitMode = false;


    /**
     * Filled from the JSON key "deviceUnitList". getLoopList trims it to the live unit count and
     * sets each loop's parent.
     */
    @SerializedName("deviceUnitList")
    private List<LoopBean> loopList;

    protected transient RoomBean roomBean;

    /**
     * Cached by getProductAttr and refetched whenever the cached product id differs from
     * getProductId.
     */
    protected transient ProductAttrBean productAttr;//对应的配置表

    /**
     * setExpanded(false) is called here, but the other constructors do not call it.
     */
    public MGDeviceBean() {
        super();
        setExpanded(false);
    }

    public MGDeviceBean(String address, String deviceName, int productId, int companyId) {
        super();
        this.address = address;
        this.deviceName = deviceName;
        this.productId = productId;
        this.companyId = companyId;
    }

    /**
     * Converts the short ids through NumUtils.shortToInt and keeps the DeviceBean, so
     * getDeviceBean skips the address lookup.
     */
    public MGDeviceBean(DeviceBean deviceBean) {
        super();
        this.deviceBean = deviceBean;
        this.deviceName = deviceBean.deviceName;
        this.appId = NumUtils.shortToInt(deviceBean.appId);
        this.productId = NumUtils.shortToInt(deviceBean.productId);
        this.companyId = NumUtils.shortToInt(deviceBean.companyId);
        this.address = deviceBean.btAddrStr;
    }

    public MGDeviceBean(String btAddrStr, int rssi) {
        this.address = btAddrStr;
        this.rssi = rssi;
    }

    /**
     * Transient and lazily recreated by getGroupList, because Java serialization and Gson leave
     * transient fields null.
     */
    private transient List<GroupBean> groupList = new ArrayList<>();

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    //以下子属性为ble设配对象
    protected transient DeviceBean deviceBean;

    /**
     * A null result is not cached, so each call repeats the MeshUtil lookup until the address
     * resolves.
     */
    public DeviceBean getDeviceBean() {
        if (this.deviceBean == null) {
            this.deviceBean = MeshUtil.Companion.getInstance().findDevice(address);
        }
        return deviceBean;
    }

    public void setVersionMajor(int versionMajor) {
        this.versionMajor = versionMajor;
    }

    public void setVersionMinor(int versionMinor) {
        this.versionMinor = versionMinor;
    }

    public int getRssi() {
        if (getDeviceBean() == null) {
            return rssi;
        } else {
            return getDeviceBean().rssi;
        }
    }

    /**
     * A failed lookup leaves the field null and returns a fresh default ProductAttrBean, so
     * callers can chain on the result but each such call makes a new object.
     */
    public ProductAttrBean getProductAttr() {
        if (productAttr == null || productAttr.getProductId() != getProductId()) {
            productAttr = ProductAttrUtil.Companion.getInstance().getProductAttr(getProductId(), getCompanyId());
        }
        return productAttr == null ? new ProductAttrBean() : productAttr;
    }

    /**
     * Falls back to the mesh object's address only when the stored one is null or empty.
     */
    public String getAddress() {
        if (TextUtils.isEmpty(address) && getDeviceBean() != null) {
            return getDeviceBean().btAddrStr;
        }
        return address;
    }

    /**
     * The live app id wins. A negative stored value is narrowed to short and passed through
     * NumUtils.shortToInt.
     */
    public int getAppId() {
        if (getDeviceBean() != null) {
            return NumUtils.shortToInt(getDeviceBean().appId);
        }
        if (appId < 0) {
            return NumUtils.shortToInt((short) appId);
        }
        return appId;
    }

    /**
     * A device's server group ids come from its first loop. With no loops the result is "", which
     * getGroupIdsInService cannot parse.
     */
    public String getGroupId() {
        if (loopList != null && loopList.size() > 0) {
            return loopList.get(0).getGroupId();
        }
        return "";
    }

    protected int versionMajor;
    protected int versionMinor;
    protected int version;

    public int getVersionMajor() {
        if (getDeviceBean() != null) {
            return getDeviceBean().versionMajor;
        }
        return versionMajor;
    }

    public int getVersionMinor() {
        if (getDeviceBean() != null) {
            return getDeviceBean().versionMinor;
        }
        return versionMinor;
    }

    public int getDevLevel() {
        return devLevel;
    }

    public void setDevLevel(int devLevel) {
        this.devLevel = devLevel;
    }

    /**
     * Split-loop products keep their room on the device itself. Other products take the first
     * loop's room, and get -1 if they have no loops.
     */
    public long getRoomId() {
        if (getProductAttr().canSplitLoop()) {
            return roomId;
        }
        if (loopList != null && loopList.size() > 0) {
            return loopList.get(0).getRoomId();
        }
        return -1;
    }

    public int getProductId() {
        if (getDeviceBean() != null) {
            return NumUtils.shortToInt(getDeviceBean().productId);
        }
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getCompanyId() {
        if (getDeviceBean() != null) {
            return NumUtils.shortToInt(getDeviceBean().companyId);
        }
        return companyId;
    }

    private transient List<Integer> serviceGroupIds;

    /**
     * Parsed once and cached in a transient list, dropping duplicates: "3,5,3" gives [3, 5]. ""
     * splits into a single empty string, so parsing throws and the cached list stays empty. After
     * a later bad token, the list keeps whatever parsed before it.
     */
    public List<Integer> getGroupIdsInService() {
        if (serviceGroupIds == null) {
            serviceGroupIds = new ArrayList<>();
            try {
                String[] groupIds = getGroupId().split(",");
                for (String idStr : groupIds) {
                    int idInt = Integer.valueOf(idStr);
                    if (!serviceGroupIds.contains(idInt)) {
                        serviceGroupIds.add(idInt);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return serviceGroupIds;
    }

    /**
     * Multi-unit devices report a negative loop index, so they fall back to unit 0. A LoopBean
     * uses its own unitIndex when it is within range.
     */
    public List<Integer> getGroupIdsInMesh() {
        if (getDeviceBean() != null && getDeviceBean().unitInfoList.size() > 0) {
            int index = 0;
            if (getLoopIndex() >= 0 && getLoopIndex() < getDeviceBean().unitInfoList.size()) {
                index = getLoopIndex();
            }
            List<Integer> ids = new ArrayList<>();
            for (Integer id : getDeviceBean().unitInfoList.get(index).groupList) {
                //跳过241~249的组号
                if (id > 240 && id < 250) {
                    continue;
                }
                ids.add(id);
            }
            return ids;
        }
        return new ArrayList<>();
    }

    /**
     * With no live device there is nothing to compare, so the result is true.
     */
    public boolean isGroupIdsSame() {
        if (getDeviceBean() == null) {
            return true;
        }
        List<Integer> ids = new ArrayList<>();
        ids.addAll(getGroupIdsInService());
        Log.e("isGroupIdsSame", getDeviceName() + " serviceIds=" + GsonUtils.toJson(ids)
                + " meshIds=" + GsonUtils.toJson(getGroupIdsInMesh()));
        for (Integer id : getGroupIdsInMesh()) {
            if (!ids.contains(id)) {
                return false;
            }
            // id is an Integer, so this is remove(Object) and deletes by value; an int here would
            // remove by index. Each mesh id consumes one service id. For example, service [3, 5]
            // with mesh [5, 3] is true, and with mesh [3] is false because 5 is left over.
            ids.remove(id);
        }
        return ids.size() <= 0;
    }

    /**
     * 获取设备名称，优先获取具体设备的名称
     *
     * @return 具体设备的设备名称
     */
    public String getDeviceName() {
        // Name order: the stored name, then the live device's name, then the product's default
        // name.
        if (TextUtils.isEmpty(deviceName)) {
            if (getDeviceBean() == null || TextUtils.isEmpty(getDeviceBean().deviceName)) {
                return getProductAttr().getDefName();
            }
            return getDeviceBean().deviceName;
        }
        return deviceName;
    }

    @Override
    public String showName() {
        return getDeviceName();
    }

    /**
     * Low-power products take their address from the MAC through DeviceUtil. Others use the live
     * vAddr. Each fallback yields an empty array, not null.
     */
    @Override
    public byte[] getVAddr() {
        if (getProductAttr().isLowPower()) {
            byte[] vAddr = DeviceUtil.INSTANCE.mac2ByteAddr(address);
            if (vAddr == null) vAddr = new byte[0];
            return vAddr;
        } else {
            if (getDeviceBean() != null) {
                return getDeviceBean().vAddr;
            } else {
                return new byte[0];
            }
        }
    }

    @Override
    public int getLoopIndex() {
        // Multi-unit products return the fixed negative constant below instead of a real unit
        // index, while single-unit products return 0.
        if (getProductAttr().getUnitSize() > 1) {
            // 多回路设备使用的特殊回路索引
            return -2147418113;
        } else {
            return 0;
        }
    }


    /**
     * 用于发送服务器数据
     */
    public int getLoopIndex2Service() {
        // A unit-mode device with exactly one loop reports that loop's index to the server.
        // Otherwise it reports its own unitIndex.
        if (isUnitMode() && loopList != null && loopList.size() == 1) {
            return loopList.get(0).getLoopIndex();
        }
        return unitIndex;
    }

    public int getUnitIndex() {
        return unitIndex;
    }

    /**
     * "1,4" gives [1, 4]. An empty string, or any token that is not a number, falls back to the
     * product's function list, and the partly parsed list is discarded.
     */
    public List<Integer> getFunctionIds() {
        if (!TextUtils.isEmpty(functionIds)) {
            try {
                String[] ids = functionIds.split(",");
                List<Integer> functions = new ArrayList<>();
                for (String functionId : ids) {
                    functions.add(Integer.valueOf(functionId));
                }
                return functions;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return getProductAttr().getFunctions();
    }

    /**
     * unitIndex is used only when it is 1 or more and within the live unit list. Index 0, -1 and
     * out-of-range values all read unit 0, and a device with no units gives 0.
     */
    public int getFunctionId() {
        if (getDeviceBean() != null) {
            if (unitIndex > 0 && unitIndex < getDeviceBean().unitInfoList.size()) {
                return deviceBean.unitInfoList.get(unitIndex).functionId;
            }
        }
        if (getDeviceBean() != null && getDeviceBean().unitInfoList.size() > 0) {
            return getDeviceBean().unitInfoList.get(0).functionId;
        }
        return 0;
    }


    @Override
    public boolean hasFunction(int functionId) {
        return getFunctionIds().contains(functionId);
    }

    /**
     * 是否支持添加到场景中
     *
     * @return true：支持，false：否
     */
    public boolean isSupportScene() {
        // Panels that cannot split into loops, and sensors, are excluded; every other device type
        // qualifies.
        if (getProductAttr().getDeviceType() == DeviceType.panel && !getProductAttr().canSplitLoop()) {
            return false;
        } else if (getProductAttr().getDeviceType() == DeviceType.sensor) {
            return false;
        }
        return true;
    }

    /**
     * 是否支持添加到自动化
     *
     * @return true：支持，false：否
     */
    public boolean isSupportAutoAction() {
        // Same rule as isSupportScene.
        if (getProductAttr().getDeviceType() == DeviceType.panel && !getProductAttr().canSplitLoop()) {
            return false;
        } else if (getProductAttr().getDeviceType() == DeviceType.sensor) {
            return false;
        }
        return true;
    }

    private transient List<BaseNode> childNote;

    /**
     * Reuses one list, clearing it and copying the loops in, so earlier contents are replaced, not
     * appended.
     */
    public void setChildNote(List<LoopBean> loops) {
        if (childNote == null) {
            childNote = new ArrayList<>();
        }
        childNote.clear();
        childNote.addAll(loops);
    }

    @Override
    public List<BaseNode> getChildNode() {
        return childNote;
    }

    /** The loops set by setChildNote, typed as set (callers assign the property). */
    @SuppressWarnings("unchecked")
    public List<LoopBean> getChildNote() {
        // The cast holds because setChildNote adds only LoopBeans. It returns null before the
        // first setChildNote call.
        return (List<LoopBean>) (List<?>) childNote;
    }

    public List<LoopBean> getLoopList() {
        if (loopList == null) {
            loopList = new ArrayList<>();
        }
        // When the counts differ, only the first size entries are kept: 3 stored loops with 2 live
        // units keep 2. Loops are never added, so a shorter list stays as it is.
        if (getDeviceBean() != null && getDeviceBean().unitInfoList.size() != loopList.size()) {
            int size = getDeviceBean().unitInfoList.size();
            List<LoopBean> temps = new ArrayList<>();
            for (int index = 0; index < loopList.size(); index++) {
                if (index < size) {
                    temps.add(loopList.get(index));
                }
            }
            loopList.clear();
            loopList.addAll(temps);
        }
        // Runs on every call, so each returned loop holds this device as parent and carries its
        // copied identity fields.
        for (LoopBean loopBean : loopList) {
            loopBean.setDevice(this);
        }
        return loopList;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setRoomBean(RoomBean roomBean) {
        this.roomBean = roomBean;
    }

    public RoomBean getRoomBean() {
        return roomBean;
    }

    @Deprecated
    public int getSortId() {
        return sortId;
    }

    /**
     * Panels with more than one unit are in unit mode whatever the stored unitMode flag says.
     */
    public boolean isUnitMode() {
        if (getProductAttr().getDeviceType() == DeviceType.panel
                && getProductAttr().getUnitSize() > 1) {
            return true;
        }
        return unitMode;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Skips a group whose id is already in the list, so adding the same group twice keeps one
     * entry.
     */
    public void addGroup(GroupBean deviceGroupInfo) {
        boolean hasGroup = false;
        for (GroupBean info : getGroupList()) {
            if (info.getId() == deviceGroupInfo.getId()) {
                hasGroup = true;
                break;
            }
        }
        if (!hasGroup) {
            getGroupList().add(deviceGroupInfo);
        }
    }

    public List<GroupBean> getGroupList() {
        if (groupList == null) {
            groupList = new ArrayList<>();
        }
        return groupList;
    }

    /**
     * 越新添加，越靠前
     */
    public long sortKeyByNew() {
        // Ordering by ascending key puts higher ids first: id 10 gives -10 and comes before id 3
        // at -3. Devices with no live object get 2, and low-power devices get 1.
        if (getProductAttr().isLowPower()) {
            //低功耗的最后添加
            return 1;
        }
        if (getDeviceBean() == null) {
            return 2;
        }
        return -id;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    /**
     * True when the stored app id is unset (negative) but the resolved one is positive, or when
     * the stored versions differ from the live device's versions.
     */
    public Boolean checkNeedSync() {
        if (appId < 0 && getAppId() > 0) {
            return true;
        }
        if (getDeviceBean() != null) {
            return versionMajor != getDeviceBean().versionMajor
                    || versionMinor != getDeviceBean().versionMinor;
        }
        return false;
    }

    /**
     * A shallow copy: the clone shares loopList, groupList, childNote and the cached live objects
     * with this device.
     */
    @Override
    public MGDeviceBean clone() {
        MGDeviceBean bean = null;
        try {
            bean = (MGDeviceBean) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * 重置ble设备和平台上的属性
     */
    public void reset() {
        // getLoopList then calls getDeviceBean, which looks the device up again by address at
        // once. Each loop clears its own caches the same way.
        this.productAttr = null;
        this.deviceBean = null;
        if (getLoopList().size() > 0) {
            for (LoopBean loopBean : getLoopList()) {
                loopBean.reset();
            }
        }
    }

    public DeviceType getDeviceType() {
        return getProductAttr().getDeviceType();
    }

    public transient boolean check = false;

    @Override
    public boolean getCheck() {
        return check;
    }

    public transient int homeItemBgColor = 0;

    /**
     * The address is the list key. A LoopBean adds its unitIndex so that it differs from its
     * parent's key.
     */
    @Override
    public String getKey() {
        return getAddress();
    }

    public transient String roomNamePrefix = "";

    private TriadPanelStatusBean triadPanelConfig;

    public TriadPanelStatusBean getTriadPanelConfig() {
        return triadPanelConfig;
    }
}
