/*
 * Shows the app's name and version, links to the agreement pages and handles version details and
 * update downloads. On start it asks the presenter for version info with auto set to true, so the
 * result is only cached. Tapping the version row shows the cached info or requests it again with
 * auto set to false. The presenter's results come back through loadVersionInfo and needUpdateAPK.
 * downloadPath is shared state: it is set from the launch intent or from needUpdateAPK, and it is
 * exposed through getAPKDownloadPath before downloadApk runs.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.os.Bundle
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.SpanUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.constant.IPConstant
import com.calbenor.ble.mgsmart.entity.app.VersionInfoBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IAbout
import com.calbenor.ble.mgsmart.mvp.presenter.atv.AboutPresenter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.VersionDetailsDialog

/**
 * 关于我们页面
 */
class AboutAtv : BaseBleActivity<IAbout, AboutPresenter>(), IAbout {

    /**
     * Stays null until loadVersionInfo stores a result, and openVersionInfoDialog treats null as
     * "not loaded yet".
     */
    private var verInfo: VersionInfoBean? = null
    /**
     * Created on the first tap and reused after that.
     */
    private var versionDialog: VersionDetailsDialog? = null
    /**
     * An empty string means no path has been set yet.
     */
    private var downloadPath = ""

    /**
     * The first version request passes true, so a successful load fills verInfo without opening
     * the dialog.
     */
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text = "关于我们"
        ClickUtils.applySingleDebouncing(findViewById<ImageView>(R.id.tvBack), this::onClickToolbarCallBack)
        //请求版本信息
        mPresenter.getVersionInfo(true)
        // The 500 ms debounce stops rapid taps from firing repeated reloads while info is missing.
        ClickUtils.applySingleDebouncing(findViewById<TextView>(R.id.llVersion), 500) {
            openVersionInfoDialog()
        }
        //检测新版本
        ClickUtils.applySingleDebouncing(findViewById<TextView>(R.id.llCheck)) {
            mPresenter.checkVersion()
        }
        findViewById<TextView>(R.id.tvName).text = AppUtils.getAppName()
        findViewById<TextView>(R.id.tvOldVersion).text = "Version　" + getVersionName()
        initPolicy()
        // When the page is opened with a downloadPath extra, the download starts at once without
        // any version check. A null extra becomes an empty path.
        if (intent.hasExtra("downloadPath")) {
            downloadPath = intent.getStringExtra("downloadPath") ?: ""
            updateAPK()
        }
    }

    /**
     * 打开版本信息弹窗
     */
    private fun openVersionInfoDialog() {
        if (versionDialog == null) versionDialog = VersionDetailsDialog(this)
        // If nothing is cached, it requests again with auto set to false. loadVersionInfo then
        // calls this method again, which shows the dialog once info exists.
        if (verInfo == null || versionDialog!!.isShowing) {
            //若版本信息在app打开的时候加载失败 此处尝试重新加载
            mPresenter.getVersionInfo(false)
            return
        }
        versionDialog!!.show(verInfo!!.versionContent)
    }

    /**
     * 初始化隐私条约文本
     */
    private fun initPolicy() {
        SpanUtils.with(findViewById<TextView>(R.id.tvInfo))
            .append("《用户协议》")
            .setForegroundColor(ContextCompat.getColor(this, R.color.txtBlue))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebAtv.openWebAtv(this@AboutAtv, 1)
                }
            })
            .appendLine()
            .appendLine()
            .append("《隐私政策》")
            .setForegroundColor(ContextCompat.getColor(this, R.color.txtBlue))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebAtv.openWebAtv(this@AboutAtv, 2)
                }
            })
            .appendLine()
            .appendLine()
            .append("ICP备案号:粤ICP备00000000号-0A >>")
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebAtv.openWebAtv(this@AboutAtv, 4)
                }
            })
            .setForegroundColor(ContextCompat.getColor(this, R.color.white))
            .appendLine()
            .appendLine()
            .append("示例企业甲;示例企业乙 版权所有")
            .create()
    }

    override fun getVersionCode(): Int {
        return AppUtils.getAppVersionCode()
    }

    override fun getVersionName(): String {
        return AppUtils.getAppVersionName()
    }

    /**
     * Uses "PAD" for tablets and "PHONE" for everything else.
     */
    override fun getDevType(): String {
        return if (DeviceUtils.isTablet()) "PAD" else "PHONE"
    }

    override fun getAPKDownloadPath(): String {
        return downloadPath;
    }

    /**
     * auto set to true comes from the silent start-up load, so the info is only cached. auto set
     * to false means the user tapped, so the dialog opens.
     */
    override fun loadVersionInfo(info: VersionInfoBean, auto: Boolean) {
        verInfo = info
        if (!auto) {
            openVersionInfoDialog()
        }
    }

    /**
     * The path is resolved from the server's download address before either branch runs, so
     * getAPKDownloadPath is filled before downloadApk. A versionUpdate of 1 downloads with no
     * prompt. Any other value asks first, and declining leaves the path set but starts nothing.
     */
    override fun needUpdateAPK(info: VersionInfoBean) {
        downloadPath = IPConstant.instance.getFilePath(info.downloadAddress)
        if (info.versionUpdate == 1) {
            updateAPK()
        } else {
            HintDialog(this).setMessage("有版本更新!\n是否马上体验?")
                .setLeftBtnText("暂不体验")
                .setRightBtnText("马上体验")
                .setSureCallback {
                    updateAPK()
                }.show()
        }
    }

    private fun updateAPK() {
        mPresenter.downloadApk()
    }

    override fun initPresenter(): AboutPresenter {
        return AboutPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_about
    }
}
