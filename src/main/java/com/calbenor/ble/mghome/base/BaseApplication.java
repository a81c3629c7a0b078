/*
 * Application entry point: keeps a static reference to itself, starts crash reporting and the
 * weather SDK, centres toasts, and closes the database on terminate. It also holds app-wide mesh
 * flags, and reads or writes the user id and a per-mesh scene-sync flag in shared preferences.
 */
package com.calbenor.ble.mghome.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.calbenor.ble.mghome.model.db.GreenDaoManager;
import com.calbenor.ble.mghome.utils.MySPUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.tencent.bugly.crashreport.CrashReport;

import interfaces.heweather.com.interfacesmodule.view.HeConfig;

public class BaseApplication extends Application {

    /**
     * Process-wide flags and mesh name, read and written from anywhere without synchronization.
     */
    public static boolean isAddDeviceMode = false;
    public static boolean isUpdateMeshName = false;
    public static boolean needReJoin = false;
    public static String MESH_NAME = "";

    private static BaseApplication instance;
    /* 返回全局上下文 */
    public static BaseApplication getInstance() {
        // Null until onCreate has run.
        return instance;
    }
    public void onCreate() {
        super.onCreate();
        instance = this;
        /** 腾讯Bugly注册 */
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        /** 和风天气 SDK */
        HeConfig.init("YOUR_HEWEATHER_PUBLIC_ID","YOUR_HEWEATHER_KEY");
        HeConfig.switchToFreeServerNode();
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER,0,0);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes; on devices the process is killed
        // without it.
        GreenDaoManager.getInstance().closeDao();
    }

    /*开启MeshService*/
    private void onStartServer() {
        Intent _intent = new Intent(BaseApplication.this, MeshService.class);
        startService(_intent);
    }



    public String getUserId_2() {
        // Returns an empty string when no user id has been saved.
        return SPUtils.getInstance().getString("user_id", "");
    }

    public void saveUserId(String userId) {
        SPUtils.getInstance().put("user_id", userId);
    }

    public boolean isSyncScene() {
        // The key carries the last mesh id, so each mesh has its own flag: mesh id 7 reads
        // "scene_sync7", defaulting to false.
        return SPUtils.getInstance().getBoolean("scene_sync" + MySPUtils.getLastMeshId(), false);
    }

    public void saveSyncScene(boolean isSyncScene) {
        SPUtils.getInstance().put("scene_sync" + MySPUtils.getLastMeshId(), isSyncScene);
    }

}
