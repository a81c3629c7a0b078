package com.calbenor.ble.mgsmart.mvp.iv.atv;

import com.calbenor.ble.mgsmart.base.BaseView;
import com.calbenor.ble.mgsmart.entity.app.VersionInfoBean;

/**
 * View of the about screen: the app's version for the version check, and its results.
 */
public interface IAbout extends BaseView {

    int getVersionCode();

    String getVersionName();

    /**
     * "PHONE" or "PAD", the terminal type the server keeps versions for.
     */
    String getDevType();

    String getAPKDownloadPath();

    /**
     * auto is true when the check ran by itself rather than at the user's request.
     */
    void loadVersionInfo(VersionInfoBean info, boolean auto);

    void needUpdateAPK(VersionInfoBean info);
}
