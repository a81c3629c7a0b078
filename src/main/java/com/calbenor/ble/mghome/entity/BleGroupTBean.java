/*
 * Forms the level-2 row below BleGroupSBean, with BleGroupFourBean children, holding a device or a
 * scene plus a checked flag.
 */
package com.calbenor.ble.mghome.entity;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 主要用于开关灯群组
 */
public class BleGroupTBean extends AbstractExpandableItem<BleGroupFourBean> implements MultiItemEntity {


    //设备bean
    private MyBleBean mBle;
    //场景bean
    private SceneBean mScene;

    private boolean isCheck;

    @Override
    public int getItemType() {
        // A scene wins: the type is 5 whenever mScene is non-null, even if mBle is also set, and 3
        // otherwise, whether or not mBle is present.
        if (mScene != null){
            return 5;
        }else {
            return 3;
        }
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

    public SceneBean getmScene() {
        return mScene;
    }

    public void setmScene(SceneBean mScene) {
        this.mScene = mScene;
    }

    @Override
    public int getLevel() {
        return 2;
    }
}
