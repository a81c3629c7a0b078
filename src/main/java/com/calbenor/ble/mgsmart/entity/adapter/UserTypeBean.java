/*
 * Wraps one UserBean as a leaf node of the member-list tree, shown under its role header with no
 * rows of its own.
 */
package com.calbenor.ble.mgsmart.entity.adapter;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.calbenor.ble.mgsmart.entity.app.UserBean;

import java.util.List;

/**
 * A member of a role in the member list.
 */
public class UserTypeBean extends BaseNode {
    private UserBean userBean;

    public UserTypeBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    @Override
    public List<BaseNode> getChildNode() {
        // Null means a member has no child nodes.
        return null;
    }
}
