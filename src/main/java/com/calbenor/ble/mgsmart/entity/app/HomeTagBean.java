package com.calbenor.ble.mgsmart.entity.app;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * A tab of the home screen: type 0 scenes, 1 lights, 2 curtains, 3 comfort, 4 life; its title and
 * its menu icon.
 */
public class HomeTagBean extends BaseNode {
    private int type;
    private String tagName;
    private int icon;

    public HomeTagBean(int type, String tagName, int icon) {
        this.type = type;
        this.tagName = tagName;
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public String getTagName() {
        return tagName;
    }

    public int getIcon() {
        return icon;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }
}
