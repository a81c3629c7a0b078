/*
 * One top row of the switch-group tree. It is either a floor (floor set, isFloor true) or a row
 * showing title instead. Its rooms hang below it as expandable children through
 * AbstractExpandableItem.
 */
package com.calbenor.ble.mghome.entity;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 开关灯群组的第一级：楼层，子项为房间 BleGroupSBean
 */
public class BleGroupFBean extends AbstractExpandableItem<BleGroupSBean> implements MultiItemEntity {

    //楼层信息
    private FloorBean floor;
    //是否是楼层
    private boolean isFloor;
    //不是楼层时显示的标题
    private String title;

    /**
     * The top of the tree; its rooms are level 1.
     */
    @Override
    public int getLevel() {
        return 0;
    }

    /**
     * Floor rows are type 1.
     */
    @Override
    public int getItemType() {
        return 1;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public FloorBean getFloor() {
        return floor;
    }

    public void setFloor(FloorBean floor) {
        this.floor = floor;
    }

    public boolean isFloor() {
        return isFloor;
    }

    /**
     * Nothing here ties this flag to whether floor is set; callers set both.
     */
    public void setIsFloor(boolean isFloor) {
        this.isFloor = isFloor;
    }
}
