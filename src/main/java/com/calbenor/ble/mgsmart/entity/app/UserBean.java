/*
 * Holds one user's account fields for reading; only the user name and head portrait have setters,
 * so those are the two that can be changed on an existing object.
 */
package com.calbenor.ble.mgsmart.entity.app;

import java.io.Serializable;

/**
 * The logged-in user, or a user found by phone number. permissions 1 marks a developer and 99 a
 * demo ("experience") account.
 */
public class UserBean implements Serializable {
    private static final long serialVersionUID = 7950218632904751160L;

    private long id;
    private String userName;
    private String phone;
    private String password;
    /**
     * Starts as an empty string rather than null, so the portrait is non-null until a setter
     * stores null.
     */
    private String headPortrait = "";
    private int permissions;

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public int getPermissions() {
        return permissions;
    }
}
