/*
 * Runs the startup screen: it starts MeshService and asks for Bluetooth, and once Bluetooth is on
 * it either shows the agreement dialog or registers mesh callbacks and starts a short timer. When
 * the timer completes, onSkipLogin checks that Bluetooth and permission are both present and then
 * routes by the stored token. A blank token goes straight to login. Otherwise the presenter checks
 * the token and answers through tokenValid or tokenInvalid, which open the next screen and finish
 * this one. onNotNet offers either offline mode or the network settings.
 */
package com.calbenor.ble.mgsmart.uipad.atv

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
import com.calbenor.ble.mgsmart.uipad.HDMainActivity
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.ralrirex.connectedmesh.lib.MeshService
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 启动界面
 */
class SplashActivity : BaseBleActivity<ISplash, SplashPresenter>(), ISplash {

    override fun initPresenter() = SplashPresenter()
    /**
     * startTimer creates this only once, and both startTimer and onDestroy guard on isInitialized.
     */
    private lateinit var timer: Disposable
    override fun initImmersionBar() {
        ImmersionBar.with(this).init()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // 启动蓝牙服务
        startService(Intent(this, MeshService::class.java))
        // Bluetooth on (or the system's prompt to turn it on) leads to onBleOn, which shows the agreement.
        openBluetooth { }
    }

    override fun onBleOn() {
        super.onBleOn()
        // The agreement flag is stored through MySPUtils. On the first run the dialog shows
        // instead, and accepting it saves the flag and starts the timer.
        if(MySPUtils.isLookProtocol()) {
            registerMeshCallBack()
            // 启动计时器
            startTimer()
        }else{
            onShowProtocolDialog()
        }
    }

    override fun onRequestPermissionError() {
        super.onRequestPermissionError()
        // Even when the permission request fails, routing continues by token in the same way as in
        // onSkipLogin.
        if (AccountUtils.getInstance().token.isBlank()) {
            tokenInvalid()
        } else {
            mPresenter.checkToken()
        }
    }

    /**
     * 启动页停留计时器，结束后跳转
     */
    private fun startTimer() {
        if (!::timer.isInitialized) {
            // intervalRange(0, MAX_TIME = 2, 0, 1 s) emits 0 immediately and 1 one second later,
            // then completes. onSkipLogin therefore runs on the main thread about one second after
            // the timer starts.
            timer = Flowable.intervalRange(0, MAX_TIME, 0, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(object : Consumer<Long> {
                    override fun accept(t: Long?) {

                    }
                })
                .doOnComplete {
                    LogUtils.e("计时结束")
                    onSkipLogin()
                }
                .subscribe()
        }
    }

    private fun onSkipLogin(){
        // Navigation needs both Bluetooth on and permission granted. Otherwise each missing one is
        // requested; once the permissions are granted this runs again.
        if(bluetoothIsOpen&& hasPermission){
            //判断是否有token，如果有token表示登录过就直接登录，没有就跳登录界面
            if (AccountUtils.getInstance().token.isBlank()) {
                tokenInvalid()
            } else {
                mPresenter.checkToken()
            }
        }else{
            // Each missing requirement is requested on its own. Only a granted permission (it ==
            // true) re-enters onSkipLogin. Turning Bluetooth on later calls onBleOn, but
            // startTimer then finds the timer already created and does nothing.
            if(!bluetoothIsOpen) {
                openBluetooth {  }
            }

            if(!hasPermission){
                requestBlePermission(true) { if (it) onSkipLogin() }
            }
        }
    }

    private fun onShowProtocolDialog(){
        val dialog = ProtocolDialog(this)
        // Accepting the agreement saves the flag, so later launches skip the dialog, and starts
        // the timer.
        dialog.setProtocolListener {
            MySPUtils.saveLookProtocol(true)
            startTimer()
        }.show()
    }

    /**
     * The left button (离线模式) cancels into presenter offline mode, and the right button opens the
     * wireless settings.
     */
    override fun onNotNet(hasOfflineData: Boolean) {
        val dialog = HintDialog(this)
        dialog.setLeftBtnText("离线模式")
            .setRightBtnText("去设置")
            .setMessage("当前网络不可用，请检查！")
            .setCancelCallback {
                mPresenter.startOffline()
            }
            .setSureCallback {
                NetworkUtils.openWirelessSettings()
            }
            .show()
    }

    override fun tokenValid() {
        // 判断是否有记录的Mesh网络，有就跳转到主界面，否则跳转到用户信息界面
        val connectRecord = MeshUtil.getInstance().connectRecord
        // TextUtils.isEmpty is true both for a missing record and for a null id, so either case
        // leads to UserInfoAtv.
        if (TextUtils.isEmpty(connectRecord?.id)) {
            ActivityUtils.startActivity(UserInfoAtv::class.java)
        } else {
            ActivityUtils.startActivity(HDMainActivity::class.java)
        }
        // Finishing here removes the splash screen from the back stack once the next screen is
        // started.
        ActivityUtils.finishActivity(this, true)
    }

    override fun tokenInvalid() {
        ActivityUtils.startActivity(LoginAtv::class.java)
        ActivityUtils.finishActivity(this, true)
    }

    override fun getRecordMeshInfo(mesh: MeshBean) {
    }

    override fun onDestroy() {
        // Disposing stops a pending completion, so onSkipLogin cannot navigate after the activity
        // is destroyed.
        if (::timer.isInitialized) timer.dispose()
        super.onDestroy()
    }

    companion object {
        // 启动页停留计时，单位：秒
        private const val MAX_TIME: Long = 2
    }

    override fun setLayoutId() = R.layout.atv_splash
}
