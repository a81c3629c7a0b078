package com.calbenor.ble.mgsmart.entity.adapter;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * A filter row above the floors of a list ("all", "no room"), with the number of items it shows.
 */
public class NoteAllBean extends BaseNode {
    private String name;
    private int count;

    public NoteAllBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }
}
