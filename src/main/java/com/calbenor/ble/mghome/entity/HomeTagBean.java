/*
 * Holds one home-page tag: a label that is fixed once constructed and a selection flag that
 * setCheck can flip later.
 */
package com.calbenor.ble.mghome.entity;

/**
 * 首页的标签：its name and whether it is the chosen one.
 */
public class HomeTagBean {
    private String tagName;
    private boolean isCheck;

    public HomeTagBean(String tagName, boolean isCheck) {
        this.tagName = tagName;
        this.isCheck = isCheck;
    }

    public String getTagName() {
        return tagName;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
