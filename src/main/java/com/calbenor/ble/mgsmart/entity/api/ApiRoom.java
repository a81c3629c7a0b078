package com.calbenor.ble.mgsmart.entity.api;

/**
 * The room part of a move-to-room request: the room and its three mesh group ids (whole room,
 * lights, curtains), which the moved devices join.
 */
public class ApiRoom {
    private long id;
    private int roomGroupId;
    private int lightGroupId;
    private int curtainsGroupId;

    public ApiRoom(long id, int roomGroupId, int lightGroupId, int curtainsGroupId) {
        this.id = id;
        this.roomGroupId = roomGroupId;
        this.lightGroupId = lightGroupId;
        this.curtainsGroupId = curtainsGroupId;
    }
}
