/*
 * Application entry point that sets up multidex, centres toasts and tracks when the app leaves the
 * foreground. Crash reporting and gateway binding start only when the stored protocol flag is set.
 * A counter of started activities calls AccountUtils.onDestroyUtil when the last one stops. The
 * companion object holds the static instance and shared flags.
 */
package com.calbenor.ble.mgsmart.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity

import androidx.multidex.MultiDex

import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.model.db.util.GreenDaoManager
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil
import com.tencent.bugly.crashreport.CrashReport

class BaseApplication : Application() {

    // Number of started activities; reaching zero means the app went to the background
    private var mFinalCount = 0

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed in attachBaseContext so secondary dex classes can load before onCreate or any
        // other app code runs.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first in onCreate, because reading the lateinit instance before this throws
        // UninitializedPropertyAccessException.
        instance  = this
        if (MySPUtils.isLookProtocol()) {
            //腾讯bugly
            CrashReport.initCrashReport(this,"YOUR_BUGLY_APP_ID",false)//注册id
            CrashReport.setDeviceModel(this,Build.BRAND + "&" + Build.MODEL) //品牌和型号
            val userId = AccountUtils.getInstance().getUserId()
            // A blank user id leaves the Bugly device id unset.
            if (userId.isNotBlank()) {
                CrashReport.setDeviceId(this, userId)//账号信息
            }
            GatewayUtil.INSTANCE.bind()
        }

        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)

        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {

            override fun onActivityStarted(activity: Activity) {
                mFinalCount++
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityResumed(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {
                // A new activity starts before the previous one stops, so switching screens goes 1
                // → 2 → 1 and never reaches zero. Only stopping the last visible activity drops
                // the count to zero.
                mFinalCount--
                if (mFinalCount == 0) {
                    AccountUtils.getInstance().onDestroyUtil()
                }
            }
        })
    }

    /**
     * 程序终止的时候执行
     */
    override fun onTerminate() {
        // Closes the database before releasing account state.
        GreenDaoManager.getInstance().closeDao()
        AccountUtils.getInstance().onDestroyUtil()
        Log.e("BaseApplication ==>> ", "onTerminate")
        super.onTerminate()
    }

    companion object {
        lateinit var instance: BaseApplication
            private set
        var isUpdateMeshName = false
        var needReJoin = false
        var isBindServer = false

        // The same values for the callers that use the accessor names.
        @JvmName("app")
        fun getInstance(): BaseApplication = instance

        @JvmName("putNeedReJoin")
        fun setNeedReJoin(need: Boolean) {
            needReJoin = need
        }

        @JvmName("bindServer")
        fun isBindServer(): Boolean = isBindServer
    }
}
