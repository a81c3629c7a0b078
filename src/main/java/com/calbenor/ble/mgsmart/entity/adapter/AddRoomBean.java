package com.calbenor.ble.mgsmart.entity.adapter;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * The "add room" tile after a floor's rooms.
 */
public class AddRoomBean extends BaseNode {
    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }
}
