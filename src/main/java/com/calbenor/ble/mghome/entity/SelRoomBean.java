/*
 * Wraps a RoomBean as one row of a sectioned list: either a header row with a title string, or an
 * item row holding the room.
 */
package com.calbenor.ble.mghome.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

public class SelRoomBean extends SectionEntity<RoomBean> {
    private static final long serialVersionUID = 7410926255961858471L;

    public SelRoomBean(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public SelRoomBean(RoomBean t) {
        super(t);
    }
}
