package com.calbenor.ble.mgsmart.entity.app;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * A tree node that holds no device: an empty cell that fills a grid row, or a section header
 * showing its name.
 */
public class PlaceholderNode extends BaseNode {
    private String name;
    public transient int homeItemBgColor = 0;

    public PlaceholderNode() {
    }

    public PlaceholderNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }
}
