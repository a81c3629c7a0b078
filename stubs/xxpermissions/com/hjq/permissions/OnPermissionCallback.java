/*
 * Stand-in for the XXPermissions library (com.hjq.permissions), which Maven Central does not
 * serve: the result of a permission request. Written for this project from the app's calls.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * Called when at least one of the asked permissions is granted.
     * @param permissions the granted ones
     * @param allGranted true when every asked permission is granted
     */
    void onGranted(List<String> permissions, boolean allGranted);

    /**
     * Called when at least one of the asked permissions is denied.
     * @param permissions the denied ones
     * @param doNotAskAgain true when one of them was denied for good ("don't ask again"), so only
     *                      the app's system settings page can grant it now
     */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
