package com.calbenor.ble.mgsmart.entity.adapter;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.calbenor.ble.mgsmart.entity.app.RoleBean;

import java.util.List;

/**
 * A role header in the member list; its child nodes are the role's members followed by the add
 * tile.
 */
public class RoleTypeBean extends BaseExpandNode {
    private RoleBean role;
    private List<BaseNode> childNode;

    public RoleTypeBean(RoleBean role, List<BaseNode> childNode) {
        this.role = role;
        this.childNode = childNode;
    }

    public RoleBean getRole() {
        return role;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return childNode;
    }
}
