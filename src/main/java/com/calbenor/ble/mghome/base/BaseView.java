/*
 * Screen operations a presenter can call: toast, progress indicator, four message levels, its
 * Context and mesh connection state.
 */
package com.calbenor.ble.mghome.base;

import android.content.Context;

public interface BaseView {
    void showToast(String text);

    void showProgress(String tips);

    void hideProgress();

    Context getMyContext();

    boolean isConnectMesh();

    void showInfo(String msg);
    void showWrong(String msg);
    void showErr(String msg);
    void showSuccess(String msg);
}
