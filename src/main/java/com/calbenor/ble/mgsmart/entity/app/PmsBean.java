package com.calbenor.ble.mgsmart.entity.app;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * One permission of a role: type 1 grants the settings menu menuId, type 2 grants the room roomId.
 */
public class PmsBean extends BaseNode {
    private int permissionsType;
    private Long menuId;
    private long roomId;

    public PmsBean() {
    }

    public PmsBean(Long menuId) {
        this.menuId = menuId;
    }

    public int getPermissionsType() {
        return permissionsType;
    }

    public Long getMenuId() {
        return menuId;
    }

    public long getRoomId() {
        return roomId;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }
}
