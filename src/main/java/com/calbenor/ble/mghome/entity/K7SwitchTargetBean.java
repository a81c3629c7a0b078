/*
 * Describes one control target of a K7 action in a multi-type list, holding either a scene or a
 * device.
 */
package com.calbenor.ble.mghome.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * K7动作控制对象类型
 */

public class K7SwitchTargetBean implements MultiItemEntity {

    private int btnType;
    private SceneBean scene;
    private MyBleBean ble;

    /**
     * btnType doubles as the list item type, so setBtnType also changes how the row is classed; it
     * is 0 until set.
     */
    @Override
    public int getItemType() {
        return btnType;
    }

    public int getBtnType() {
        return btnType;
    }

    public void setBtnType(int btnType) {
        this.btnType = btnType;
    }

    public MyBleBean getBle() {
        return ble;
    }

    public void setBle(MyBleBean ble) {
        this.ble = ble;
    }

    public SceneBean getScene() {
        return scene;
    }

    public void setScene(SceneBean scene) {
        this.scene = scene;
    }
}
