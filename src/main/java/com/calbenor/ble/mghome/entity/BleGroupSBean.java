/*
 * Serves as a level-1 row in an expandable multi-type list, with BleGroupTBean rows as its
 * children. It carries either a device or a room. The isBle flag picks which one the row stands
 * for, and isCheck keeps its selection state.
 */
package com.calbenor.ble.mghome.entity;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 主要用于开关灯群组房间
 */
public class BleGroupSBean extends AbstractExpandableItem<BleGroupTBean> implements MultiItemEntity {

    //设备bean
    private MyBleBean mBle;
    //房间信息
    private RoomBean room;
    //判断是否是设备
    private boolean isBle;
    private boolean isCheck;

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    @Override
    public int getLevel() {
        return 1;
    }

    @Override
    public int getItemType() {
        // Device rows return 3, the same value BleGroupTBean gives its device rows; room rows
        // return 2.
        if (isBle){
            return 3;
        }else {
            return 2;
        }
    }

    public boolean isBle() {
        return isBle;
    }

    public void setBle(boolean ble) {
        isBle = ble;
    }


    public MyBleBean getmBle() {
        return mBle;
    }

    public void setmBle(MyBleBean mBle) {
        this.mBle = mBle;
    }

    public RoomBean getRoom() {
        return room;
    }

    public void setRoom(RoomBean room) {
        this.room = room;
    }
}
