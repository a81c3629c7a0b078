/*
 * Runs the launch screen: it waits until a three-second timer and four results (protocol
 * acceptance, token check, connection choice and Bluetooth permission) have each reported, then
 * opens the login, user info or home screen. The four results reach a zip through observer fields
 * that are captured when the zip subscribes. Protocol acceptance starts the crash reporter, the
 * permission request, the token check and gateway binding. The token and mesh callbacks then
 * choose between MQTT over the network and a Bluetooth mesh connection. Ring animations run until
 * the activity is destroyed.
 */
package com.calbenor.ble.mgsmart.ui.atv

import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.CycleInterpolator
import android.view.animation.LinearInterpolator

import androidx.core.app.NotificationCompat

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.gyf.immersionbar.ImmersionBar
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseApplication
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.constant.ConnectMode
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISplash
import com.calbenor.ble.mgsmart.mvp.presenter.atv.SplashPresenter
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.ProtocolDialog
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.aiui.AIManager
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.mqtt.MqttClientUtils
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil
import com.tencent.bugly.CrashModule
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function5

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.atv_splash2.*

class Splash2Activity : BaseBleActivity<ISplash, SplashPresenter>(), ISplash {


    // Starts as None and becomes NetWord or BleMesh once a mesh is chosen; enterApp only opens the
    // home screen when it is not None, so resetting it to None sends the user to user info
    // instead.
    private var mConnectMode = ConnectMode.None
    private val animList: MutableList<ObjectAnimator> = ArrayList()
    // Each of these four fields stays null until the zip in initLayoutAfter subscribes, so every
    // call goes through ?.; zip combines only the first value each one sends.
    private var mPermissionObserver: Observer<in Boolean>? = null
    private var mProtocolObserver: Observer<in Boolean>? = null
    private var mTokenObserver: Observer<in Boolean>? = null
    private var mConnectObserver: Observer<in Boolean>? = null

    // Mesh kept when remote info arrives without Bluetooth permission; onBleOn and the permission
    // callback connect it later.
    private var mLastMesh: MeshBean? = null


    override fun initPresenter(): SplashPresenter {
        return SplashPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_splash2
    }

    override fun needRequestPermission() = false

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .init()
    }

    // zip subscribes to its sources in order during subscribe, so every observer field is filled
    // before the protocol branch below runs; moving that branch above the subscription would send
    // its results to null observers and the zip would never fire. Because the timer source emits
    // only once, zip emits at most once.
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // The enter button calls the same enterApp as the zip, so the user can leave before every
        // result is in.
        ClickUtils.applyGlobalDebouncing(
            btnEnter
        ) { enterApp() }
        // 启动页最短停留时间，与协议、token、连接、权限四个结果一起汇总后进入
        Observable.zip(
            ObservableSource<Boolean> { observer ->
                Observable.timer(TIME, TimeUnit.SECONDS)
                    .doOnSubscribe(SplashTimerDisposableAdder(this))
                    .subscribe { observer.onNext(true) }
            },
            ObservableSource<Boolean> { mProtocolObserver = it },
            ObservableSource<Boolean> { mTokenObserver = it },
            ObservableSource<Boolean> { mConnectObserver = it },
            ObservableSource<Boolean> { mPermissionObserver = it },
            Function5<Boolean, Boolean, Boolean, Boolean, Boolean, Boolean> { _, _, _, _, _ -> true }
        )
            .subscribe(object : Observer<Boolean> {

                // Reached once all five sources have emitted; the combined value is always true
                // and is ignored, because enterApp reads the activity's own state.
                override fun onNext(t: Boolean) {
                    LogUtils.e("onNext>>>>" + t)
                    enterApp()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onComplete() {
                }

            })
        // Protocol already accepted: start at once; otherwise the dialog's listener runs the same
        // steps after saving acceptance.
        if (MySPUtils.isLookProtocol()) {
            onProtocolComplete()
            startAnima()
        } else {
            onShowProtocolDialog()
        }
    }

    private fun startAnima() {
        entryAnim()
        startOutAnima()
        startCenterAnima()

        startInnerAnima()
        startStarAnima()
    }


    /**
     * 同意协议
     */
    private fun onProtocolComplete() {
        mProtocolObserver?.onNext(true)
        // Crash reporting starts only after the protocol is accepted, and only if the module is
        // not yet initialized.
        if (!CrashModule.getInstance().hasInitialized()) {
            CrashReport.initCrashReport(
                this,
                "YOUR_BUGLY_APP_ID",
                false
            ) // 初始化Bugly
        }
        // With a saved connection record the permission answer is reported. A mesh already held
        // from getRecordMeshInfo connects once permission is granted, and a pending Bluetooth mesh
        // choice reports not connected when permission is refused and isBindServer is true.
        if (MeshUtil.getInstance().connectRecord != null) {
            requestBlePermission(false) { hasPermission ->
                if (hasPermission) {
                    if (mLastMesh != null) {
                        if (mConnectMode == ConnectMode.BleMesh) {
                            bleConnect(mLastMesh!!)
                        }
                    }
                } else {
                    if (BaseApplication.isBindServer()) {
                        if (mConnectMode == ConnectMode.BleMesh) {
                            mConnectObserver?.onNext(false)
                        }
                    }
                }
                mPermissionObserver?.onNext(hasPermission)
            }
        } else {
            // No record means nothing to connect, so permission and connection both report false
            // at once.
            mPermissionObserver?.onNext(false)
            mConnectObserver?.onNext(false)
        }


        //token 失败才有的跳转登录页面
        if (AccountUtils.getInstance().token.isBlank()) {
            // A blank token skips the server check and goes straight to the login path.
            tokenInvalid()
        } else {
            mPresenter.checkToken()
        }
        if (!GatewayUtil.INSTANCE.isBind) {
            GatewayUtil.INSTANCE.bind()
        }
        if (!AccountUtils.getInstance().isStart) {
            AccountUtils.getInstance().onResumeUtil()
        }
    }


    /**
     * 获取推送
     */
    private fun getNotification(): Notification {
        // Channels exist only from API 26; older versions get an empty channel id, which
        // NotificationCompat does not use there.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(
                "MG_MeshService",
                "示例智能服务"
            )
        } else {
            ""
        }
        // Ongoing, minimum priority and service category, posted on a channel of importance none.
        return NotificationCompat.Builder(this, channelId)
            .setOngoing(true)
            .setSmallIcon(R.mipmap.ic_app_logo)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setContentText("示例智能家居服务通知")
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()
    }


    @TargetApi(26)
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val chan =
            NotificationChannel(
                channelId, channelName,
                NotificationManager.IMPORTANCE_NONE
            )
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(chan)
        return channelId
    }

    private val meshServiceCreateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val serviceAction =
                intent?.getStringExtra("com.example.bluetooth.le.MESH_SERVICE_CREATE")
            if (serviceAction != null && Build.VERSION.SDK_INT >= 18) {
            }
        }
    }

    /**
     * 注册广播
     */
    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        // Same action string as the extra key read in onReceive.
        intentFilter.addAction("com.example.bluetooth.le.MESH_SERVICE_CREATE")
        registerReceiver(meshServiceCreateReceiver, intentFilter)
    }

    /**
     * 取消广播注册
     */
    private fun unRegisterReceiver() {
        unregisterReceiver(meshServiceCreateReceiver)
    }

    override fun onBleOn() {
        super.onBleOn()
        LogUtils.e("--onBleOn--")

        //蓝牙打开时 服务启动
        if (MySPUtils.isLookProtocol()) {
            bindMeshService()
        }


        if (mLastMesh != null) {
            if (mConnectMode == ConnectMode.BleMesh) {
                bleConnect(mLastMesh!!)
            }
        }
        // Bluetooth switching on counts as permission granted for the zip.
        mPermissionObserver?.onNext(true)
        LogUtils.e("进度>mPermissionObserver")
    }

    override fun onBleOpenRefuse() {
        super.onBleOpenRefuse()
        if (MySPUtils.isLookProtocol()) {
            // Refusing to turn Bluetooth on still reports true to the zip so the launch can
            // finish; hasPermission false keeps getRecordMeshInfo off the Bluetooth path.
            hasPermission = false
        } else {
            onShowProtocolDialog()
        }
        mPermissionObserver?.onNext(true)

        // A pending Bluetooth mesh choice falls back to None, so enterApp opens user info instead
        // of home.
        if (mConnectMode == ConnectMode.BleMesh) {
            //蓝牙未打开之前前走
            mConnectMode = ConnectMode.None
            mConnectObserver?.onNext(false)
        }
    }


    override fun onRequestPermissionError() {
        super.onRequestPermissionError()
        mPermissionObserver?.onNext(false)
    }

    private fun entryAnim() {
        // All three fades start together but end at 300, 600 and 900 ms, so logo, centre and
        // bottom logo finish in that order.
        ivLogo.animate()
            .alpha(1f)
            .setDuration(300)
            .start()
        rlCenter.animate()
            .alpha(1f)
            .setDuration(600)
            .start()
        ivLogoBottom.animate()
            .alpha(1f)
            .setDuration(900)
            .start()
    }

    /**
     * 同意弹框
     */
    private fun onShowProtocolDialog() {
        // On agreement: start the animations, save acceptance so later launches skip this dialog,
        // then run onProtocolComplete.
        ProtocolDialog(this)
            .setProtocolListener {
                startAnima()
                MySPUtils.saveLookProtocol(true)
                onProtocolComplete()
            }
            .show()
    }


    override fun onNotNet(hasOfflineData: Boolean) {
        // The left button switches the presenter to offline mode and the right button opens
        // wireless settings.
        HintDialog(this)
            .setLeftBtnText("离线模式")
            .setRightBtnText("去设置")
            .setMessage("当前网络不可用，请检查！")
            .setCancelCallback { mPresenter.startOffline() }
            .setSureCallback { NetworkUtils.openWirelessSettings() }
            .show()
    }

    // Read by enterApp: true only after tokenValid, and it picks home or user info over login.
    private var mTokenValidState = false


    override fun tokenValid() {
        // The flag is set first: when the token is the last result, zip calls enterApp at once.
        mTokenValidState = true
        mTokenObserver?.onNext(true)
        //token 成功 先判断本地连接信息
        val record = MeshUtil.getInstance().connectRecord
        // A record that is not yet connected triggers a fetch of the latest remote mesh info, and
        // getRecordMeshInfo reports the connection later; otherwise the connection reports false
        // at once.
        if (record != null && !MeshUtil.getInstance().isConnect()) {
            startConnectTimeOut("正在连接...", 20)

            //获取远程的最新数据
            mPresenter.getLastMeshInfo(record)
        } else {
            showEnterBtn()
            mConnectObserver?.onNext(false)
            LogUtils.e("进度>mTokenObserver")
        }


    }

    override fun tokenInvalid() {
        showEnterBtn()
        mTokenObserver?.onNext(false)
        // No connection is attempted without a token, so connection reports true at once rather
        // than holding the zip open.
        mConnectObserver?.onNext(true)
        mTokenValidState = false
        LogUtils.e("进度>mTokenObserver")
    }

    override fun getRecordMeshInfo(mesh: MeshBean) {
        showEnterBtn()
        LogUtils.e("getRecordMeshInfo", "hasPermission=" + hasPermission)
        // The network path needs the app not offline and the gateway online. Otherwise Bluetooth
        // is used if permission is held; failing both, the mesh is kept and no connection result
        // is sent until Bluetooth turns on or permission is granted.
        if (!AppCommUtil.isOffline
            && mesh.gatewayStatus?.isOnline() == true
        ) {
            LogUtils.e("getRecordMeshInfo", "远程连接")
            mConnectMode = ConnectMode.NetWord
            mConnectObserver?.onNext(true)

            MeshUtil.getInstance().setNetWordMesh(mesh)
            MqttClientUtils.getInstance().connectMQTT(
                this,
                mesh
            )
            AIManager.getInstance().setUidParam()

        } else if (hasPermission) {
            LogUtils.e("getRecordMeshInfo", "本地连接")
            mConnectMode = ConnectMode.BleMesh
            mConnectObserver?.onNext(true)
            bleConnect(mesh)

        } else {
            LogUtils.e("getRecordMeshInfo", "无权限，不连接")
            mConnectMode = ConnectMode.BleMesh
            mLastMesh = mesh
        }
    }

    private fun bleConnect(mesh: MeshBean) {
        LogUtils.e("------bleConnect--------")
        // Reports connected as soon as the connect call is issued, without waiting for the link.
        MeshUtil.getInstance().connectMesh(mesh)
        AIManager.getInstance().setUidParam()

        mConnectMode = ConnectMode.BleMesh
        mConnectObserver?.onNext(true)
    }

    private fun enterApp() {
        // A valid token with a record id and mode BleMesh opens HomeAtv; a valid token with mode
        // None opens UserInfoAtv; an invalid token opens LoginAtv; this screen is finished in
        // every case.
        if (mTokenValidState) {
            val meshBean = MeshUtil.getInstance().connectRecord
            if (!TextUtils.isEmpty(meshBean?.id)
                && mConnectMode != ConnectMode.None
            ) {
                ActivityUtils.startActivity(
                    HomeAtv::class.java,
                    R.anim.act_alpha_enter,
                    R.anim.act_alpha_out
                )
            } else {
                ActivityUtils.startActivity(
                    UserInfoAtv::class.java,
                    R.anim.act_alpha_enter,
                    R.anim.act_alpha_out
                )
            }
            ActivityUtils.finishActivity(this, R.anim.act_alpha_enter, R.anim.act_alpha_out)
        } else {
            ActivityUtils.startActivity(
                LoginAtv::class.java,
                R.anim.act_alpha_enter,
                R.anim.act_alpha_out
            )
            ActivityUtils.finishActivity(this, R.anim.act_alpha_enter, R.anim.act_alpha_out)
        }
    }

    private fun showEnterBtn() {
        val animation =
            AnimationUtils.loadAnimation(this, R.anim.btn_alpha_enter)

        btnEnter.startAnimation(animation)
        btnEnter.visibility = View.VISIBLE
    }

    private fun startOutAnima() {
        // Outer ring turns clockwise once per 10 s; center once per 8 s; star counter-clockwise
        // once per 12 s; all repeat forever.
        val anim = ObjectAnimator.ofFloat(imgRingOuter, "rotation", 0f, 360f)
        anim.duration = (10 * 1000).toLong()
        anim.interpolator = LinearInterpolator()
        anim.repeatCount = Animation.INFINITE
        anim.start()
        animList.add(anim)
    }

    private fun startCenterAnima() {
        val anim = ObjectAnimator.ofFloat(imgRingCenter, "rotation", 0f, 360f)
        anim.duration = (8 * 1000).toLong()
        anim.interpolator = LinearInterpolator()
        anim.repeatCount = Animation.INFINITE
        anim.start()
        animList.add(anim)
    }

    private fun startStarAnima() {
        val anim = ObjectAnimator.ofFloat(imgRingStar, "rotation", 0f, -360f)
        anim.duration = (12 * 1000).toLong()
        anim.interpolator = LinearInterpolator()
        anim.repeatCount = Animation.INFINITE
        anim.start()
        animList.add(anim)
    }

    private fun startInnerAnima() {
        val anim = ObjectAnimator.ofFloat(imgRingInner, "rotation", 0f, -360f)
        anim.duration = (10 * 1000).toLong()
        // CycleInterpolator(0.5f) maps progress t to sin(πt), so the ring reaches -360° at 5 s and
        // swings back to 0 at 10 s instead of turning steadily.
        anim.interpolator = CycleInterpolator(0.5f)
        anim.repeatCount = Animation.INFINITE
        anim.start()
        animList.add(anim)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The infinite animators would keep running after destroy; end stops each one that was
        // started.
        for (animator in animList) {
            if (animator.isStarted) {
                animator.end()
            }
        }
    }

    companion object {
        /**
         * Minimum time on screen, in seconds; the timer source emits once after it.
         */
        private const val TIME = 3L
    }

}
