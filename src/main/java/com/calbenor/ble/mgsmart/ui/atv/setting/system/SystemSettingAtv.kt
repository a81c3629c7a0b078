/*
 * Runs the system settings screen, where each debounced tap opens another screen, shows a
 * confirmation dialog or calls the presenter. initLayoutAfter sets the experience-mode buttons and
 * the click routing once, while onStart recomputes the engineer section and the device-replace
 * entry each time the screen becomes visible. The enter, exit and reset experience actions go
 * through SystemPresenter, which reports back through the three onXxxExperience callbacks.
 * mMeshChangeNeedPing is shared between the one-click exit flow and meshChangeNeedPing, which
 * reports its current value.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISystem
import com.calbenor.ble.mgsmart.mvp.presenter.atv.SystemPresenter
import com.calbenor.ble.mgsmart.ui.atv.engineer.HandOverMeshAtv
import com.calbenor.ble.mgsmart.ui.atv.engineer.MeshLogAtv
import com.calbenor.ble.mgsmart.ui.atv.engineer.devreplace.ChoiceOldDeviceAtv
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.lightdesign.LightDesignAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.ota.OtaListAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.AddThirdDevAtv
import com.calbenor.ble.mgsmart.ui.atv.user.UpdatePwdAtv
import com.calbenor.ble.mgsmart.ui.custom.FloatLogView
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.LogPrintUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.yhao.floatwindow.FloatWindow
import kotlinx.android.synthetic.main.atv_system_setting.*

class SystemSettingAtv : BaseBleActivity<ISystem, SystemPresenter>(), ISystem {


    // Set to false only while the one-click exit of all devices runs, and set back to true in its
    // result callback. If that callback never fires, the flag stays false for the life of this
    // activity.
    private var mMeshChangeNeedPing = true // Mesh添加或者删除时 是否自动ping控制设备 默认true


    override fun initPresenter(): SystemPresenter {
        return SystemPresenter()
    }


    override fun setLayoutId(): Int {
        return R.layout.atv_system_setting
    }

    // Experience-button visibility is read only here and not in onStart, so a mode change takes
    // effect through the finish() calls in the experience callbacks.
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle.text = "设置"

        ClickUtils.applySingleDebouncing(tvBack) { onClickToolbarCallBack(it) }

        // Either the enter button alone is shown, or the exit and reset buttons are shown
        // together; the two sets are never visible at the same time.
        if (!AccountUtils.getInstance().isExperience) {
            tvOutExperience.visibility = View.GONE
            tvResetExperience.visibility = View.GONE
            tvEnterExperience.visibility = View.VISIBLE
        } else {
            tvOutExperience.visibility = View.VISIBLE
            tvResetExperience.visibility = View.VISIBLE
            tvEnterExperience.visibility = View.GONE
        }

        // All listed views share one debouncing group, so a fast second tap on any of them is
        // dropped. A view id handled in the when below but missing from this array never receives
        // a click.
        ClickUtils.applySingleDebouncing(arrayOf(llUserFile, llPrivacyFile, llFeedback, llExitLogout, llHelp, tvEnterExperience, tvResetExperience, tvOutExperience,
            llAbout, llHistory, llSystem, llUpdatePsw, llAuditMesh, llReplace, llHandOverMesh, llLightness, llLog, llOta, llMeshLog, addTPOS, llDestroyAccount, fourData,
            llExitAll, llScanNear)) {
            when (it.id) {
                R.id.addTPOS -> ActivityUtils.startActivity(AddThirdDevAtv::class.java)
                R.id.fourData -> {
                    // Without a selected mesh, the return leaves only this click lambda and not
                    // initLayoutAfter, so later taps are still handled.
                    if (MeshUtil.getInstance().getMesh() == null) {
                        ToastUtils.showShort("请先选择Mesh系统！")
                        return@applySingleDebouncing
                    }
                    ActivityUtils.startActivity(FourSetAtv::class.java)
                }
                R.id.llAbout -> ActivityUtils.startActivity(AboutAtv::class.java)
                R.id.llAuditMesh -> ActivityUtils.startActivity(AuditMeshAtv::class.java)
                R.id.llDestroyAccount -> {
                    // Confirming only opens DestroyAccountAtv; nothing is removed on this screen.
                    HintDialog(this@SystemSettingAtv)
                            .setMessage("所有数据移除，是否需要注销账号?")
                            .setLeftBtnText("取消")
                            .setRightBtnText("继续")
                            .setSureCallback {
                                ActivityUtils.startActivity(DestroyAccountAtv::class.java)
                            }.show()
                }
                R.id.llExitAll -> {
                    HintDialog(this@SystemSettingAtv)
                            .setMessage("你正在进行一键退网,该操作不可逆")
                            .setLeftBtnText("取消")
                            .setRightBtnText("继续")
                            .setSureCallback {
                                showProgress("正在一键退网...")
                                // Cleared before exitAllDevice starts, so meshChangeNeedPing
                                // returns false for the whole time the mesh is changing under this
                                // operation.
                                mMeshChangeNeedPing = false // 一键退网时剔除ping控制逻辑
                                MeshUtil.getInstance().exitAllDevice { result: String ->
                                    mMeshChangeNeedPing = true // 恢复ping控制逻辑

                                    // The callback both ends the progress dialog and shows the
                                    // returned text as a toast; no other success or failure path
                                    // exists here.
                                    hideProgress()
                                    ToastUtils.showShort(result)
                                }
                            }.show()
                }
                R.id.llExitLogout -> {
                    HintDialog(this@SystemSettingAtv).setIconState(HintDialog.State.Wrong)
                            .setMessage("确定退出登录？")
                            .setLeftBtnText("取消")
                            .setRightBtnText("确定")
                            .setSureCallback {
                                // Account data is cleared and the mesh exited before the login
                                // screen starts and the activity stack is finished.
                                AccountUtils.getInstance().clearUserInfo()
                                AppCommUtil.exitMesh()
                                ActivityUtils.startActivity(LoginAtv::class.java) // 注销登录
                                ActivityUtils.finishAllActivities()
                            }.show()
                }
                R.id.llFeedback -> ActivityUtils.startActivity(FeedbackAtv::class.java)
                R.id.llHandOverMesh -> ActivityUtils.startActivity(HandOverMeshAtv::class.java)
                R.id.llHelp -> WebAtv.openWebAtv(this@SystemSettingAtv, 3)
                R.id.llHistory -> ActivityUtils.startActivity(HistoryAtv::class.java)
                R.id.llLightness -> ActivityUtils.startActivity(LightDesignAtv::class.java)
                R.id.llLog -> {
                    // The floating log window is built only when none exists yet, so later taps
                    // reuse it. Its size is 0.8 and 0.6 of the screen, and it sits 0.1 down.
                    if (FloatWindow.get() == null) {
                        FloatWindow
                                .with(applicationContext)
                                .setView(FloatLogView(this@SystemSettingAtv))
                                .setWidth(0, 0.8f)
                                .setHeight(0, 0.6f)
                                .setX(0)
                                .setY(1, 0.1f)
                                .setDesktopShow(false)
                                .setMoveType(3)
                                .setMoveStyle(500, AccelerateInterpolator())
                                .build()
                    }
                    // The window is shown only if it is hidden, so repeated taps do not show it
                    // twice. LogPrintUtils.start still runs on every tap.
                    if (!FloatWindow.get().isShowing) {
                        FloatWindow.get().show()
                    }
                    LogPrintUtils.getInstance().start()
                }
                R.id.llMeshLog -> {
                    ActivityUtils.startActivity(MeshLogAtv::class.java)
                }
                R.id.llOta -> ActivityUtils.startActivity(OtaListAtv::class.java)
                R.id.llPrivacyFile -> WebAtv.openWebAtv(this@SystemSettingAtv, 2)
                R.id.llReplace -> ActivityUtils.startActivity(ChoiceOldDeviceAtv::class.java)
                R.id.llScanNear -> ActivityUtils.startActivity(ScanNearAtv::class.java)
                R.id.llSystem -> ActivityUtils.startActivity(FunctionSettingAtv::class.java)
                R.id.llUpdatePsw -> ActivityUtils.startActivity(UpdatePwdAtv::class.java)
                R.id.llUserFile -> {
                    WebAtv.openWebAtv(this@SystemSettingAtv, 1)
                }
                R.id.tvEnterExperience -> {
                    HintDialog(this@SystemSettingAtv).setIconState(HintDialog.State.Wrong)
                            .setMessage("即将切换到体验者模式，该模式下可建立虚拟的设备和系统，能够完整体验app操作流程，是否继续？")
                            .setLeftBtnText("取消")
                            .setRightBtnText("确定")
                            .setSureCallback {
                                mPresenter.enterExperience()
                            }.show()
                }
                R.id.tvOutExperience -> {
                    HintDialog(this@SystemSettingAtv).setIconState(HintDialog.State.Wrong)
                            .setMessage("即将退出体验者模式，是否继续？")
                            .setLeftBtnText("取消")
                            .setRightBtnText("退出")
                            .setSureCallback {
                                mPresenter.outExperience()
                            }.show()
                }
                R.id.tvResetExperience -> {
                    HintDialog(this@SystemSettingAtv).setIconState(HintDialog.State.Wrong)
                            .setMessage("即将还原体验模式下的所有数据，是否继续")
                            .setLeftBtnText("取消")
                            .setRightBtnText("还原 ")
                            .setSureCallback {
                                mPresenter.restExperience()
                            }.show()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every return to this screen, so the engineer and replace entries follow the
        // current account and connection each time.
        initEngineerFunction()
    }


    private fun initEngineerFunction() {
        val userInfo = AccountUtils.getInstance().userInfo
        // The engineer header and card are shown only when user info exists and permissions equals
        // 1. A null user or any other value hides both.
        val visibility = if (userInfo != null && userInfo.permissions == 1) View.VISIBLE else View.GONE
        tvEngineer.visibility = visibility
        cvEngineer.visibility = visibility


        val currentUserRoleBean = AccountUtils.getInstance().currentUserRoleInfo
        if (currentUserRoleBean != null) { // 服务器获取到当前用户信息
            // Only roleLogo 0 or 1 shows the replace entry; every other value hides it.
            if (currentUserRoleBean.roleLogo == 0 || currentUserRoleBean.roleLogo == 1) { // 系统管理员、主控具有设备替换功能
                llReplace.visibility = View.VISIBLE
            } else {
                llReplace.visibility = View.GONE
            }
        } else { // 无法从服务器中获取当前用户信息 默认使用当前连接Mesh的角色
            // This is the fallback used when no role info came from the server. If there is also
            // no connection record, llReplace keeps whatever visibility it already had, from the
            // layout or from an earlier onStart.
            val currentMeshBean = MeshUtil.getInstance().getConnectRecord()
            if (currentMeshBean != null) {
                // This is a string comparison, so any role other than "1", including an empty
                // string, shows the replace entry.
                if (currentMeshBean.role != "1") { // 当前连接的Mesh系统选择的角色：系统管理员、主控设备
                    llReplace.visibility = View.VISIBLE
                } else {
                    llReplace.visibility = View.GONE
                }
            }
        }
    }


    override fun onEnterExperience(isSuccess: Boolean) {
        // On failure nothing happens: the screen stays open and no message is shown.
        if (isSuccess) {
            showToast("您已进入体验者模式！")
            finish()
        }
    }

    // As with entering, only success shows a toast and closes the screen.
    override fun onOutExperience(isSuccess: Boolean) {
        if (isSuccess) {
            showToast("您已退出体验者模式！")
            finish()
        }
    }

    // Unlike enter and exit, the screen closes whether or not the reset succeeded, and no toast is
    // shown.
    override fun onRestExperience(isSuccess: Boolean) {
        finish()
    }

    /************************************************** 公用回调方法汇总区域 **********************************************************/
    override fun meshChangeNeedPing(): Boolean {
        // Returns false only between the confirmed one-click exit and its callback; true
        // otherwise.
        return mMeshChangeNeedPing
    }
}
