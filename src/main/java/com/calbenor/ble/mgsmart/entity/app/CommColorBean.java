package com.calbenor.ble.mgsmart.entity.app;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * A saved colour (ARGB int) with its name, shown as a tile in the colour picker.
 */
public class CommColorBean extends BaseNode {
    private int color;
    private String name;

    public CommColorBean(int color, String name) {
        this.color = color;
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }
}
