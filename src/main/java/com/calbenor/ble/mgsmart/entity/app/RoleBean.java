package com.calbenor.ble.mgsmart.entity.app;

import java.util.List;

/**
 * The current user's role in a home: roleLogo 0 owner, 1 to 3 fixed levels, 10 a custom role whose
 * rights are listed in rolePermissionsList. masterName is the name of the home's owner.
 */
public class RoleBean {
    private int roleLogo;
    private String roleName;
    private String masterName;
    private List<PmsBean> rolePermissionsList;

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
}
