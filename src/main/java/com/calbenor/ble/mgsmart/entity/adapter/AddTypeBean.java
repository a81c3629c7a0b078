package com.calbenor.ble.mgsmart.entity.adapter;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * The "add member" tile after a role's members.
 */
public class AddTypeBean extends BaseNode {
    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }
}
