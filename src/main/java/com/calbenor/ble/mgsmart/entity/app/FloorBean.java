package com.calbenor.ble.mgsmart.entity.app;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A floor of a home with its rooms, shown as an expandable tree node. By default the tree shows
 * the rooms under the floor; a screen may set other child nodes (e.g. rooms plus an add entry).
 */
public class FloorBean extends BaseExpandNode implements Cloneable, Serializable {
    private static final long serialVersionUID = 2471308529937214506L;

    private long id;
    private String floorName;
    private int roomCount;
    private List<RoomBean> roomList;

    private transient List<BaseNode> childNode;
    public transient boolean check = false;

    public FloorBean() {
        super();
    }

    public FloorBean(String floorName) {
        super();
        this.floorName = floorName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    /**
     * Created on first access, so callers can add to it.
     */
    public List<RoomBean> getRoomList() {
        if (roomList == null) {
            roomList = new ArrayList<>();
        }
        return roomList;
    }

    public void setRoomList(List<RoomBean> roomList) {
        this.roomList = roomList;
    }

    /**
     * The number of rooms held here, or the count the server gave when the rooms were not sent.
     */
    public int getRoomCount() {
        if (roomList != null && !roomList.isEmpty()) {
            return roomList.size();
        }
        return roomCount;
    }

    public void setRoomCount(int roomCount) {
        this.roomCount = roomCount;
    }

    /**
     * The nodes set by setChildNode, else the room list itself (so tree edits reach the rooms).
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<BaseNode> getChildNode() {
        if (childNode != null) {
            return childNode;
        }
        return (List<BaseNode>) (List<? extends BaseNode>) getRoomList();
    }

    public void setChildNode(List<BaseNode> childNode) {
        this.childNode = childNode;
    }

    /**
     * A shallow copy: the copy shares the room list until it is replaced.
     */
    @Override
    public FloorBean clone() {
        FloorBean bean = null;
        try {
            bean = (FloorBean) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
}
