/*
 * Keeps the view from attachView until detachView nulls it, so subclasses must null-check mView,
 * and builds new request parameter maps.
 */
package com.calbenor.ble.mghome.base;

import java.util.HashMap;

public abstract class BasePresenter<V extends BaseView> {
    protected V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        if (mView != null) {
            mView = null;
        }
    }

    public HashMap<String, Object> getBaseParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_id", "YOUR_APP_ID");
        return params;
    }

    public HashMap<String, Object> getDeviceInfoParams() {
        // Starts from a new map on each call, so these added keys never leak into later base maps.
        HashMap<String, Object> params = getBaseParams();
        params.put("appVersionCode", 0);
        params.put("appVersionName", 0);
        return params;
    }
}
