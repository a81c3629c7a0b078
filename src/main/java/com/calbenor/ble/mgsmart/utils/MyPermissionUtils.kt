/*
 * Wraps Android runtime permission requests for storage images, camera, Bluetooth and location,
 * with one callback each, using XXPermissions against whatever activity ActivityUtils reports on
 * top. Storage, camera and Bluetooth first answer true at once if already granted; otherwise they
 * show a HintDialog and launch the system request only from its confirm button. Location skips
 * both of those steps. Any denial reports false and then offers a second HintDialog whose confirm
 * opens the app settings page. The Bluetooth and location flows also persist a reject flag through
 * MySPUtils, and the companion holds two in-memory ask flags plus a list of RxJava disposables.
 */
package com.calbenor.ble.mgsmart.utils

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.PermissionUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.disposables.Disposable

class MyPermissionUtils {

    companion object {
        private const val TAG: String = "MyPermissionUtils"
        /**
         * Disposables cancelled together by disposeAll; it lives in the companion object, so one
         * list is shared by the whole process.
         */
        private val ableList: MutableList<Disposable> = mutableListOf()

        /**
         * Held in memory only, so it is false again after every process restart; read and written
         * through setUserInfoAsk and isUserInfoAsk.
         */
        private var isUserInfoAsk = false
        /**
         * Same lifetime as isUserInfoAsk; accessed through setHomeAsk and isHomeAsk.
         */
        private var isHomeAsk: Boolean = false

        /**
         * 存储权限申请
         */
        fun requestStoragePermissions(callback: (Boolean) -> Unit) {
            // Fast path: when READ_MEDIA_IMAGES is already granted, the callback fires
            // synchronously with true and no dialog is shown.
            if (XXPermissions.isGranted(ActivityUtils.getTopActivity(), Permission.READ_MEDIA_IMAGES)) {
                callback.invoke(true)
                return
            }
            // The system request waits for the dialog's confirm button; no cancel callback is set
            // here, so pressing the left button ends the flow without invoking callback.
            HintDialog(ActivityUtils.getTopActivity())
                .setMessage("\u6211\u4eec\u5c06\u8bf7\u6c42\u60a8\u7684\u591a\u5a92\u4f53\u76f8\u518c\u6743\u9650\uff0c\u7528\u4e8e\u4fee\u6539\u4e2a\u4eba\u5934\u50cf\u548c\u5206\u4eab\u4e8c\u7ef4\u7801\u7167\u7247\u9009\u53d6\u3002")
                .setLeftBtnText("\u53d6\u6d88")
                .setRightBtnText("\u597d\u7684")
                .setSureCallback {
                    // The top activity is fetched again at confirm time instead of reusing the
                    // dialog's, so the request binds to whichever activity is on top then.
                    XXPermissions.with(ActivityUtils.getTopActivity())
                        .permission(Permission.READ_MEDIA_IMAGES)
                        .request(object : OnPermissionCallback {
                            override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                                // allGranted passes through unchanged; with only one permission
                                // requested, it reflects that single permission.
                                callback.invoke(allGranted)
                            }

                            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                                super.onDenied(permissions, doNotAskAgain)
                                // The caller hears false before the settings dialog appears, so it
                                // can react without waiting on that dialog.
                                callback.invoke(false)
                                HintDialog(ActivityUtils.getTopActivity())
                                    .setMessage("\u8bfb\u5199\u6743\u9650\u88ab\u7981\u6b62\uff0c\u8bf7\u624b\u52a8\u6253\u5f00\u3002")
                                    .setLeftBtnText("\u53d6\u6d88")
                                    .setRightBtnText("\u597d\u7684")
                                    .setSureCallback { PermissionUtils.launchAppDetailsSettings() }
                                    .show()
                            }
                        })
                }
                .show()
        }

        /**
         * 相机权限申请
         */
        fun requestCameraPermissions(callback: (Boolean) -> Unit) {
            // Same flow as the storage request, but for CAMERA alone.
            if (XXPermissions.isGranted(ActivityUtils.getTopActivity(), Permission.CAMERA)) {
                callback.invoke(true)
                return
            }
            HintDialog(ActivityUtils.getTopActivity())
                .setMessage("\u6211\u4eec\u5c06\u8bf7\u6c42\u60a8\u7684\u76f8\u673a\u6743\u9650\uff0c\u7528\u4e8e\u62cd\u7167\u4fee\u6539\u4e2a\u4eba\u5934\u50cf\u548c\u626b\u63cf\u4e8c\u7ef4\u7801\u8fdb\u884c\u6743\u9650\u5206\u4eab\u3002")
                .setLeftBtnText("\u53d6\u6d88")
                .setRightBtnText("\u597d\u7684")
                .setSureCallback {
                    XXPermissions.with(ActivityUtils.getTopActivity())
                        .permission(Permission.CAMERA)
                        .request(object : OnPermissionCallback {
                            override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                                callback.invoke(allGranted)
                            }

                            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                                super.onDenied(permissions, doNotAskAgain)
                                callback.invoke(false)
                                HintDialog(ActivityUtils.getTopActivity())
                                    .setMessage("\u76f8\u673a\u6743\u9650\u88ab\u7981\u6b62\uff0c\u8bf7\u624b\u52a8\u6253\u5f00\u3002")
                                    .setLeftBtnText("\u53d6\u6d88")
                                    .setRightBtnText("\u597d\u7684")
                                    .setSureCallback { PermissionUtils.launchAppDetailsSettings() }
                                    .show()
                            }
                        })
                }
                .show()
        }

        /**
         * 蓝牙权限申请
         */
        fun requestBluetoothPermissions(callback: (Boolean) -> Unit) {
            // The fast path needs all three Bluetooth permissions; if SCAN and CONNECT are granted
            // but ADVERTISE is not, the dialog is shown and all three are requested again.
            if (XXPermissions.isGranted(ActivityUtils.getTopActivity(), Permission.BLUETOOTH_ADVERTISE, Permission.BLUETOOTH_CONNECT, Permission.BLUETOOTH_SCAN)) {
                callback.invoke(true)
                return
            }
            HintDialog(ActivityUtils.getTopActivity())
                .setMessage("\u6211\u4eec\u5c06\u8bf7\u6c42\u84dd\u7259(\u9644\u8fd1\u8bbe\u5907)\u6743\u9650\uff0c\u4ee5\u4fbf\u641c\u7d22\u8fde\u63a5\u9644\u8fd1\u7684\u793a\u4f8b\u667a\u80fd\u8bbe\u5907")
                .setLeftBtnText("\u5ffd\u7565")
                .setRightBtnText("\u597d\u7684")
                .setCancelCallback { callback.invoke(false) }
                .setSureCallback {
                    XXPermissions.with(ActivityUtils.getTopActivity())
                        .permission(Permission.BLUETOOTH_ADVERTISE, Permission.BLUETOOTH_CONNECT, Permission.BLUETOOTH_SCAN)
                        .request(object : OnPermissionCallback {
                            override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                                // Stores the inverse of allGranted: if two of the three
                                // permissions are granted, allGranted is false, so true is saved
                                // and false is reported.
                                MySPUtils.saveRejectPermission(!allGranted)
                                callback.invoke(allGranted)
                            }

                            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                                super.onDenied(permissions, doNotAskAgain)
                                // Denial records the reject flag as true before the caller is
                                // told.
                                MySPUtils.saveRejectPermission(true)
                                callback.invoke(false)
                                HintDialog(ActivityUtils.getTopActivity())
                                    .setMessage("\u8bf7\u5141\u8bb8\u84dd\u7259(\u9644\u8fd1\u8bbe\u5907)\u6743\u9650\uff0c\u624d\u80fd\u4f7f\u7528\u5b8c\u6574\u7684\u8bbe\u5907\u63a7\u5236\u529f\u80fd\u3002")
                                    .setLeftBtnText("\u53d6\u6d88")
                                    .setRightBtnText("\u597d\u7684")
                                    .setSureCallback { PermissionUtils.launchAppDetailsSettings() }
                                    .show()
                            }
                        })
                }
                .show()
        }

        /**
         * 判断是否有权限
         */
        fun hasPermissions(): Boolean {
            // True only when every permission in the Bluetooth group is granted and MeshUtil
            // reports Bluetooth available; if either check fails the result is false. It requests
            // nothing and shows no dialog.
            return XXPermissions.isGranted(ActivityUtils.getTopActivity(), Permission.Group.BLUETOOTH) && MeshUtil.getInstance().isBluetoothAvailable()
        }

        /**
         * 定位权限申请
         */
        fun requestLocationPermissions(callback: (Boolean) -> Unit) {
            // Goes straight to the system request, with no granted check and no dialog first;
            // allGranted is true only if both fine and coarse location are granted.
            XXPermissions.with(ActivityUtils.getTopActivity())
                .permission(Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                        // Writes the same reject flag as the Bluetooth flow, so whichever of the
                        // two requests finished last decides the stored value.
                        MySPUtils.saveRejectPermission(!allGranted)
                        callback.invoke(allGranted)
                    }

                    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                        super.onDenied(permissions, doNotAskAgain)
                        MySPUtils.saveRejectPermission(true)
                        callback.invoke(false)
                        HintDialog(ActivityUtils.getTopActivity())
                            .setMessage("\u6211\u4eec\u5c06\u83b7\u53d6\u60a8\u7684\u4f4d\u7f6e\u5168\u9009\u4ee5\u4e3a\u60a8\u5c55\u793a\u5929\u6c14\u4fe1\u606f\u60c5\u51b5\uff0c\u8bf7\u5141\u8bb8")
                            .setLeftBtnText("\u53d6\u6d88")
                            .setRightBtnText("\u597d\u7684")
                            .setSureCallback { PermissionUtils.launchAppDetailsSettings() }
                            .show()
                    }
                })
        }

        /**
         * 停止 [ableList] 中的所有异步任务
         */
        fun disposeAll() {
            // Entries that are already disposed are skipped; entries stay in the list after
            // disposal.
            for (disposable in ableList) {
                if (disposable.isDisposed.not()) {
                    disposable.dispose()
                }
            }
        }

        fun setUserInfoAsk(check: Boolean) {
            isUserInfoAsk = check
        }

        fun isUserInfoAsk(): Boolean {
            return isUserInfoAsk
        }

        fun setHomeAsk(check: Boolean) {
            isHomeAsk = check
        }

        fun isHomeAsk(): Boolean {
            return isHomeAsk
        }
    }

    /**
     * Two-method callback contract for a permission outcome, separate from the (Boolean) -> Unit
     * callbacks that the request methods take.
     */
    interface OnMyPermissionUtilsBack {
        fun onGrantedPermission()
        fun onCancelPermission()

    }

}
