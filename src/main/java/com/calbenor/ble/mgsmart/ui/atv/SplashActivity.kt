/*
 * A launch screen that starts MeshService and runs a short RxJava countdown, then decides where to
 * send the user. When the countdown ends, onSkipLogin checks the Bluetooth and permission state:
 * it opens Bluetooth, asks for permission or shows the protocol dialog, and each of these paths
 * can restart the timer. Once a token is present, the presenter's checkToken is called, and the
 * ISplash callbacks tokenValid or tokenInvalid open the next screen and finish this one. The
 * presenter's missing-network report arrives through onNotNet.
 */
package com.calbenor.ble.mgsmart.ui.atv

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.gyf.immersionbar.ImmersionBar
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISplash
import com.calbenor.ble.mgsmart.mvp.presenter.atv.SplashPresenter
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.ProtocolDialog
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.aiui.AIManager
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.ralrirex.connectedmesh.lib.MeshService
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

// TODO: ***************************报废******************************************
/**
 * 描述： 启动页面
 */
@Deprecated(message = "第一版本，已弃用")
class SplashActivity : BaseBleActivity<ISplash, SplashPresenter>(), ISplash {
    /**
     * MAX_TIME is the number of ticks the timer emits, not a length in seconds.
     */
    companion object {
        //最大计时
        private const val MAX_TIME = 2L
    }

    //定时器
    private lateinit var timer: Disposable

    override fun initPresenter(): SplashPresenter = SplashPresenter()

    /**
     * 初始化状态栏相关配置
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .init()
    }

    override fun setLayoutId(): Int = R.layout.atv_splash

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        //开启蓝牙服务
        val intent = Intent(this, MeshService::class.java)
        startService(intent)
        startTimer()
    }


    /**
     * 连接上次连接记录
     */
    private fun connectLast() {
        LogUtils.e("连接上次............")
        // A connection attempt is made only when the mesh is not connected and a saved record
        // exists; otherwise nothing happens and no progress is shown.
        if (!MeshUtil.getInstance().isConnect) {
            val record = MeshUtil.getInstance().connectRecord
            if (record != null) {
                showProgress("正在连接...")
                LogUtils.e("连接上次............")
                //设置连接超时时间
                startConnectTimeOut("正在连接...", 15)
                MeshUtil.getInstance().connectMesh(record)
                AIManager.getInstance().setUidParam()
            }
        }
    }

    private fun startTimer() {
        // A timer is built only when none exists or the previous one has finished. Later
        // calls, such as the one after the protocol dialog, do nothing while one is running.
        if (!::timer.isInitialized || timer.isDisposed) {
            // intervalRange(0, 2, 0, 1s) emits 0 at once and 1 one second later, then completes,
            // so onSkipLogin runs about one second after the timer starts, on the main thread.
            timer = Flowable.intervalRange(0, MAX_TIME, 0, 1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { }
                    .doOnComplete {
                        LogUtils.e("计时结束")
                        onSkipLogin()
                    }
                    .subscribe()
        }
    }


    /**
     * 跳转登录
     */
    private fun onSkipLogin() {
        //蓝牙已打开且有权限时校验token
        if (bluetoothIsOpen && hasPermission) {
            val token = AccountUtils.getInstance().getToken()
            // A blank token goes straight to login without calling the presenter, so checkToken
            // only ever sees a non-blank token.
            if (token.isBlank()) {
                tokenInvalid()
                return
            }
            mPresenter.checkToken()
        } else {
            // Both branches can run in one pass when Bluetooth is off and the permission is also
            // missing.
            if (!bluetoothIsOpen) {
                openBluetooth {
                    if (hasPermission) {
                        val token = AccountUtils.getInstance().getToken()
                        if (token.isBlank()) tokenInvalid() else mPresenter.checkToken()
                    }
                }
            }
            if (!hasPermission) {
                //请求蓝牙权限
                requestBlePermission(false) { granted ->
                    if (granted) {
                        // After permission is granted, the timer is restarted so that onSkipLogin
                        // runs again, now with the permission held. If the protocol has not been
                        // seen, the dialog's listener saves the flag and restarts the timer
                        // itself.
                        if (MySPUtils.isLookProtocol()) {
                            connectLast()
                            registerMeshCallBack()
                            startTimer()
                        } else {
                            onShowProtocolDialog()
                        }
                    } else {
                        // When permission is denied, the token check still runs, so the user can
                        // move on without Bluetooth access.
                        val token = AccountUtils.getInstance().getToken()
                        if (token.isBlank()) {
                            tokenInvalid()
                            return@requestBlePermission
                        }
                        mPresenter.checkToken()
                    }
                }
            }
        }
    }

    /**
     * 显示用户协议弹窗
     */
    private fun onShowProtocolDialog() {
        ProtocolDialog(this)
                .setProtocolListener {
                    //看过协议弹窗
                    MySPUtils.saveLookProtocol(true)
                    startTimer()
                }
                .show()
    }

    override fun onNotNet(hasOfflineData: Boolean) {
        // The left button switches the presenter to offline mode, and the right one opens the
        // system wireless settings.
        HintDialog(this)
                .setLeftBtnText("离线模式")
                .setRightBtnText("去设置")
                .setMessage("当前网络不可用，请检查！")
                .setCancelCallback {
                    //离线模式
                    mPresenter.startOffline()
                }
                .setSureCallback { NetworkUtils.openWirelessSettings() }
                .show()
    }

    override fun tokenValid() {
        val record = MeshUtil.getInstance().connectRecord
        // isEmpty covers both a null record and a null or empty id. In each of these cases the
        // user is sent to UserInfoAtv instead of HomeAtv.
        if (TextUtils.isEmpty(record?.id)) {
            ActivityUtils.startActivity(UserInfoAtv::class.java)
        } else {
            ActivityUtils.startActivity(HomeAtv::class.java)
        }

        // The splash is finished after the next screen starts, so pressing back does not return to
        // it.
        ActivityUtils.finishActivity(this, true)
    }

    override fun tokenInvalid() {
        ActivityUtils.startActivity(LoginAtv::class.java)
        ActivityUtils.finishActivity(this, true)
    }

    override fun getRecordMeshInfo(mesh: MeshBean) {
    }
}
