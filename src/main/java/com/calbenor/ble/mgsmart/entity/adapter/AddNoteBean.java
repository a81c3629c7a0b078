package com.calbenor.ble.mgsmart.entity.adapter;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * The "add …" tile at the end of a device list, labelled with its name.
 */
public class AddNoteBean extends BaseNode {
    private String name;
    public transient int homeItemBgColor = 0;

    public AddNoteBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }
}
