/*
 * One loop row of the group tree, holding the loop's MyBleBean and a checked flag. It has no
 * children or level.
 */
package com.calbenor.ble.mghome.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 开关灯群组的第四级：多回路设备的单个回路
 */
public class BleGroupFourBean implements MultiItemEntity {

    //回路bean
    private MyBleBean mBle;

    /**
     * Selection state of this loop; starts false.
     */
    private boolean isCheck;

    /**
     * Loop rows are type 4.
     */
    @Override
    public int getItemType() {
        return 4;
    }

    public MyBleBean getmBle() {
        return mBle;
    }

    public void setmBle(MyBleBean mBle) {
        this.mBle = mBle;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
