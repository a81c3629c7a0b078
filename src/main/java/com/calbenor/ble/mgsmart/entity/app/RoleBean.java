package com.calbenor.ble.mgsmart.entity.app;

import java.util.List;

/**
 * The current user's role in a home: roleLogo 0 owner, 1 to 3 fixed levels, 10 a custom role whose
 * rights are listed in rolePermissionsList. masterName is the name of the home's owner. In a home's
 * role list (id set) userList holds the role's members.
 */
public class RoleBean {
    private Long id;
    private int roleLogo;
    private String roleName;
    private String masterName;
    private List<PmsBean> rolePermissionsList;
    private List<UserBean> userList;

    public Long getId() {
        return id;
    }

    public int getRoleLogo() {
        return roleLogo;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getMasterName() {
        return masterName;
    }

    public List<PmsBean> getRolePermissionsList() {
        return rolePermissionsList;
    }

    public List<UserBean> getUserList() {
        return userList;
    }
}
