package com.calbenor.ble.mghome.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请
 */
public class MyPermissionUtils {

    /**
     * Told once every permission the app needs has been granted.
     */
    public interface OnPermissionGranted {
        void onGranted();
    }

    private MyPermissionUtils() {
    }

    /**
     * 申请APP运行所需的权限：BLE scanning needs location (and, from Android 12, the Bluetooth
     * scan/connect/advertise permissions); backups and logs are written to external storage up to
     * Android 9. The callback runs at once when all are already granted, else after the user grants
     * them; a refusal shows a hint and leaves the callback uncalled.
     */
    public static void requestAPPPermission(Activity activity, OnPermissionGranted callback) {
        List<String> list = new ArrayList<>();
        list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            list.add(Manifest.permission.BLUETOOTH_SCAN);
            list.add(Manifest.permission.BLUETOOTH_CONNECT);
            list.add(Manifest.permission.BLUETOOTH_ADVERTISE);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        String[] permissions = list.toArray(new String[0]);
        if (PermissionUtils.isGranted(permissions)) {
            callback.onGranted();
            return;
        }
        PermissionUtils.permission(permissions)
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        callback.onGranted();
                    }

                    @Override
                    public void onDenied() {
                        ToastUtils.showLong("需要定位和蓝牙权限才能连接设备，请在设置中打开");
                    }
                })
                .request();
    }
}
