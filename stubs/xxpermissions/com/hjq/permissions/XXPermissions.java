/*
 * Stand-in for the XXPermissions library (com.hjq.permissions), which Maven Central does not
 * serve: checks and requests runtime permissions through Android's own permission API.
 * Written for this project from the app's calls (isGranted, with, permission, request).
 */
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    private static int nextRequestCode = 0x5000;

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    /** Adds permissions to ask for. */
    public XXPermissions permission(String... permissions) {
        for (String p : permissions) {
            if (p != null && !this.permissions.contains(p)) this.permissions.add(p);
        }
        return this;
    }

    /** True when every one of the permissions is granted. */
    public static boolean isGranted(Context context, String... permissions) {
        for (String p : permissions) {
            if (!isGranted(context, p)) return false;
        }
        return true;
    }

    /** True when every permission of every group is granted. */
    public static boolean isGranted(Context context, String[]... groups) {
        for (String[] group : groups) {
            if (!isGranted(context, group)) return false;
        }
        return true;
    }

    private static boolean isGranted(Context context, String permission) {
        String asked = platformPermission(permission);
        if (asked == null) return true;
        return context.checkSelfPermission(asked) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The permission that stands for [permission] on the running Android version, or null when
     * that version has no runtime permission for it: the Bluetooth permissions came with
     * Android 12 (before, Bluetooth needs no runtime grant), READ_MEDIA_IMAGES with Android 13
     * (before, READ_EXTERNAL_STORAGE).
     */
    private static String platformPermission(String permission) {
        int sdk = Build.VERSION.SDK_INT;
        if (Arrays.asList(Permission.Group.BLUETOOTH).contains(permission)) {
            return sdk >= Build.VERSION_CODES.S ? permission : null;
        }
        if (Permission.READ_MEDIA_IMAGES.equals(permission) && sdk < Build.VERSION_CODES.TIRAMISU) {
            return "android.permission.READ_EXTERNAL_STORAGE";
        }
        return permission;
    }

    /**
     * Asks the user for the permissions not granted yet and reports the outcome to callback;
     * when all are granted already it reports at once. Needs an Activity context.
     */
    public void request(OnPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (!isGranted(context, p)) missing.add(p);
        }
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing()) {
            callback.onDenied(missing, false);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.asked = new ArrayList<>(permissions);
        fragment.missing = missing;
        fragment.callback = callback;
        fragment.requestCode = nextRequestCode++;
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(fragment, "XXPermissions" + fragment.requestCode).commitAllowingStateLoss();
    }

    private static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) return (Activity) context;
            if (!(context instanceof ContextWrapper)) return null;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Headless fragment that owns one system permission dialog and removes itself after it. */
    public static final class RequestFragment extends Fragment {
        List<String> asked;
        List<String> missing;
        OnPermissionCallback callback;
        int requestCode;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (missing == null) {
                // recreated by the system without its request: nothing to report to
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            List<String> platform = new ArrayList<>();
            for (String p : missing) {
                String asked = platformPermission(p);
                if (asked != null && !platform.contains(asked)) platform.add(asked);
            }
            requestPermissions(platform.toArray(new String[0]), requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
            if (code != requestCode || callback == null) return;
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String p : asked) {
                if (isGranted(getActivity(), p)) granted.add(p);
                else denied.add(p);
            }
            boolean doNotAskAgain = false;
            for (String p : denied) {
                String platform = platformPermission(p);
                if (platform != null && !getActivity().shouldShowRequestPermissionRationale(platform)) {
                    doNotAskAgain = true;
                }
            }
            OnPermissionCallback cb = callback;
            callback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!granted.isEmpty()) cb.onGranted(granted, denied.isEmpty());
            if (!denied.isEmpty()) cb.onDenied(denied, doNotAskAgain);
        }
    }
}
