package com.calbenor.ble.mgsmart.entity.app;

import com.calbenor.ble.mgsmart.utils.ResUtil;

/**
 * A default room type from assets/room_icon.json: its id (a room's portraitType) and name.
 */
public class RoomDefType {

    private int id;
    private String imgName;

    public int getId() {
        return id;
    }

    public String getName() {
        return imgName;
    }

    /**
     * Looks up the icon by resource name, e.g. id 3 gives "room_icon_3".
     */
    public int getIconResId() {
        return ResUtil.INSTANCE.getMipmapId("room_icon_" + id);
    }
}
