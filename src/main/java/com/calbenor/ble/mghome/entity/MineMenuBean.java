/*
 * Builds a sectioned list where each entry is either a header with a text label or a RoomBean
 * item, with an optional floor and background resource attached.
 */
package com.calbenor.ble.mghome.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

public class MineMenuBean extends SectionEntity<RoomBean> {

    private static final long serialVersionUID = -4051176570794406036L;
    private FloorBean floor;
    private int bgRes;

    /**
     * Header entries carry only the label; floor and bgRes stay null and 0 until set.
     */
    public MineMenuBean(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public MineMenuBean(RoomBean bean) {
        super(bean);
    }

    public FloorBean getFloor() {
        return floor;
    }

    public void setFloor(FloorBean floor) {
        this.floor = floor;
    }

    public int getBgRes() {
        return bgRes;
    }

    public void setBgRes(int bgRes) {
        this.bgRes = bgRes;
    }
}
