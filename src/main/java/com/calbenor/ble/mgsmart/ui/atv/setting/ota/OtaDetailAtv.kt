/*
 * Runs a firmware-update screen in one of four modes read from the "type" extra: the common and
 * low-power modes take update data from the intent and start with a download, while the two forced
 * modes wait for the user to pick a file. A start click is routed by mType to the presenter. For
 * the download modes, onDownloadSuccess then passes the downloaded path to otaUpdate or
 * lowPowerUpdate. The presenter reports back through the IOtaDetail callbacks, and setStatus
 * records mStatus, which both gates the back button and locks the buttons. In the low-power modes
 * a shared BLEConnectUtil wake-up runs from set-up until start or destroy.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.ota

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.IntDef
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.UriUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.OtaDeviceBean
import com.calbenor.ble.mgsmart.entity.app.OtaUpdateBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IOtaDetail
import com.calbenor.ble.mgsmart.mvp.presenter.atv.OtaDetailPresenter
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.dialog.FindDeviceDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.OtaFileSelectorDialog
import com.calbenor.ble.mgsmart.utils.ble.BLEConnectUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import java.io.File

class OtaDetailAtv : BaseBleActivity<IOtaDetail, OtaDetailPresenter>(), IOtaDetail {

    /**
     * The type values 0 to 3 are matched against mType. The status values are stored by setStatus:
     * 1 and 2 count as in progress, and 0, 3 and 4 re-enable the buttons and allow leaving.
     */
    companion object {
        const val OTA_TYPE_COMMON = 0
        const val OTA_TYPE_COMMON_FORCED = 1
        const val OTA_TYPE_LOW_POWER = 2
        const val OTA_TYPE_LOW_POWER_FORCED = 3

        //开始ota升级的状态
        const val STATUS_NONE = 0
        const val STATUS_DOWNLOAD = 1
        const val STATUS_OTA_BEING = 2//空中升级中
        const val STATUS_SUCCESS = 3
        const val STATUS_Failure = 4
    }

    /**
     * Set once from the intent. A value outside 0 to 3 shows no panel, and a start click matches
     * no branch, so nothing happens.
     */
    @OTAType
    private var mType = OTA_TYPE_COMMON
    /**
     * Filled only in common mode and handed to downloadFile on start.
     */
    private var mData: OtaUpdateBean? = null
    /**
     * Filled in both low-power modes. Its address targets lowPowerUpdate, and its updateBean is
     * what OTA_TYPE_LOW_POWER downloads.
     */
    private var mLowPowerDev: OtaDeviceBean? = null
    private var mIsLowPower = false
    /**
     * Set by either the system picker result or the OtaFileSelectorDialog callback, so whichever
     * pick came last is the one used.
     */
    private var mFile: File? = null
    private var mFindDlg: FindDeviceDialog? = null
    /**
     * Registered in initLayoutAfter because activity-result launchers must be registered before
     * the activity is started.
     */
    private lateinit var fileSelectActLauncher: ActivityResultLauncher<Intent>//系统文件选择
    /**
     * Changed only by setStatus and read by the back-button handler.
     */
    @OTABeingStatus
    private var mStatus = STATUS_NONE//ota升级的状态
    override fun initPresenter() = OtaDetailPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text = "固件升级"

        mType = intent.getIntExtra("type", OTA_TYPE_COMMON)
        if (mType == OTA_TYPE_COMMON) {//常规方式升级
            // The non-null cast throws if the extra is missing, so callers choosing common mode
            // must pass otaData.
            mData = intent.getSerializableExtra("otaData") as OtaUpdateBean
            mIsLowPower = intent.getBooleanExtra("isLowerPower", false)
            findViewById<LinearLayout>(R.id.llOtaInfo).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvOtaVersion).text =
                String.format("可升级固件版本：%s", mData?.fileName)
            findViewById<TextView>(R.id.tvOtaDescribe).text =
                String.format("更新内容：%s", mData?.descriptions)
            // Start is enabled at once because the update data is already known; the forced modes
            // enable it only after a file is chosen.
            findViewById<Button>(R.id.btnStart).isEnabled = true
        } else if (mType == OTA_TYPE_LOW_POWER) {//低功耗直接升级
            mLowPowerDev = intent.getSerializableExtra("lowDev") as OtaDeviceBean
            mLowPowerDev?:return
            // Wake-up begins as soon as the screen opens and ends at the start click or in
            // onDestroy.
            startBleWake(mLowPowerDev as MGDeviceBean)
            findViewById<LinearLayout>(R.id.llOtaInfo).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvOtaVersion).text = String.format(
                "可升级固件版本：%s",
                mLowPowerDev?.updateBean?.fileName
            )
            findViewById<TextView>(R.id.tvOtaDescribe).text = String.format(
                "更新内容：%s",
                mLowPowerDev?.updateBean?.descriptions
            )
            findViewById<Button>(R.id.btnStart).isEnabled = true
        } else if (mType == OTA_TYPE_LOW_POWER_FORCED) {//低功耗强制升级
            mLowPowerDev = intent.getSerializableExtra("lowDev") as OtaDeviceBean
            mLowPowerDev?:return
            startBleWake(mLowPowerDev as MGDeviceBean)
            // Forced modes show the file-selection row instead of the version and description
            // panel.
            findViewById<RelativeLayout>(R.id.rlFile).visibility = View.VISIBLE
        } else if (mType == OTA_TYPE_COMMON_FORCED) {//常规方式强制升级
            findViewById<RelativeLayout>(R.id.rlFile).visibility = View.VISIBLE
        }

        // A cancelled pick gives null data and is ignored. A URI that uri2File cannot turn into a
        // File also leaves the previous mFile and the path text unchanged.
        fileSelectActLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            result.data?.data?.let {
                val file = UriUtils.uri2File(it)
                if (file != null) {
                    mFile = file
                    findViewById<TextView>(R.id.tvPath).text = mFile?.path.toString()
                    findViewById<Button>(R.id.btnStart).isEnabled = true
                }
            }
        }

        // One debounced handler serves all three views and switches on the view id.
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(
                findViewById<ImageView>(R.id.tvBack),
                findViewById<Button>(R.id.btnStart),
                findViewById<Button>(R.id.btnSelFile)
            )
        ) { v ->
            when (v.id) {
                R.id.tvBack -> {
                    // Leaving is allowed in the none, success and failure states; during download
                    // or update, a toast is shown instead.
                    if (mStatus != STATUS_DOWNLOAD && mStatus != STATUS_OTA_BEING) {
                        finish()
                    }else{
                        showToast("正在升级中,请勿退出！")
                    }
                }
                R.id.btnSelFile -> {//文件选择ota
                    showFileDialog()
                }
                R.id.btnStart -> {//开始ota升级
                    when (mType) {
                        OTA_TYPE_COMMON -> {
                            if (mData != null) {
                                // The null check before !! keeps this from throwing. The flow
                                // continues in onDownloadSuccess.
                                mPresenter.downloadFile(mData!!)
                            }
                        }
                        OTA_TYPE_COMMON_FORCED -> {
                            if (mFile != null) {
                                // Forced common mode skips the download and hands the picked
                                // file's absolute path straight to otaUpdate.
                                mFile?.absolutePath?.let { path -> mPresenter.otaUpdate(path) }
                            }
                        }
                        OTA_TYPE_LOW_POWER -> {//低功耗直接升级
                            // The wake-up started at set-up is stopped before any update call,
                            // even when mLowPowerDev is null.
                            stopBleWake()
                            if (mLowPowerDev != null) {
                                mLowPowerDev?.updateBean?.let { mPresenter.downloadFile(it) }
                            }
                        }
                        OTA_TYPE_LOW_POWER_FORCED -> {//低功耗强制升级
                            stopBleWake()
                            if (mFile != null) {
                                // Both a device address and a file are needed; if the address is
                                // null the click does nothing.
                                mLowPowerDev?.address?.let { address ->
                                    mFile?.absolutePath?.let { path ->
                                        mPresenter.lowPowerUpdate(
                                            address,
                                            path,
                                            this@OtaDetailAtv
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }

    }

    /**
     * Replaces the listener on the shared singleton. A timeout opens the wake-up dialog, and a
     * connection dismisses it, which through its dismiss listener stops pinging.
     */
    private fun startBleWake(dev: MGDeviceBean) {
        BLEConnectUtil.getInstance().setListener(
            object : BLEConnectUtil.BLEConnectListener {
                override fun onTimerOut() {
                    showFindDlg()
                }

                override fun onConnected() {
                    mFindDlg?.dismiss()
                }
            })
        BLEConnectUtil.getInstance().start(dev)
    }

    private fun stopBleWake() {
        BLEConnectUtil.getInstance().stop()
    }

    /**
     * The mesh status is logged and then forwarded to BLEConnectUtil after the base class has
     * handled it.
     */
    override fun onClientControlTargetStatus(
        srcType: Byte?,
        addr: ByteArray?,
        status: Byte?,
        controlType: Byte?,
        controlTarget: ByteArray?
    ) {
        super.onClientControlTargetStatus(srcType, addr, status, controlType, controlTarget)
        LogUtils.e(
            "onClientControlTargetStatus>>status=" + status
                    + "  controlType=" + controlType + " addr=" + addr
                    + " srcType=" + srcType + " controlTarget=" + controlTarget
        )
        BLEConnectUtil.getInstance().onClientControlTargetStatus(srcType, addr, status, controlType, controlTarget)
    }

    /**
     * Request code 255, passed to requestPermissions in showFileDialog.
     */
    val REQUEST_STORAGE_CODE = 0xff
    private val PermissionString = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * 系统选择
     */
    private fun selectFile() {
        // Asks for any openable content of any type; the chosen URI arrives in the launcher
        // callback registered in initLayoutAfter.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        fileSelectActLauncher.launch(intent)
    }

    private fun showFindDlg() {
        // The dialog is built once and reused. Each show restarts pinging of all low-power
        // devices, and each dismiss stops it.
        if (mFindDlg == null) {
            mFindDlg = FindDeviceDialog(this)
            mFindDlg?.setMessage(getString(R.string.wake_up_lower_panel_device))
            mFindDlg?.setConfirmTxt("取消")
            mFindDlg?.setOnDismissListener {
                MeshUtil.getInstance().stopPingLowerPowerAll()
            }
        }
        mFindDlg?.show()
        MeshUtil.getInstance().startPingLowPowerAll()
    }

    private fun showFileDialog() {
        // The runtime check applies only on API 23 and above. If either storage permission is
        // missing, the method requests both and returns, so the user must tap select again after
        // granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    PermissionString[0]
                ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    this,
                    PermissionString[1]
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                showToast("请先授权文件权限！")
                ActivityCompat.requestPermissions(this, PermissionString, REQUEST_STORAGE_CODE)
                return
            }
        }
        // Picking a file here sets mFile and enables start; the system-select callback opens the
        // platform picker instead. findFiles runs after show.
        val dialog = OtaFileSelectorDialog(this)
        dialog.setCallback {
            findViewById<TextView>(R.id.tvPath).text = it.name
            mFile = it
            findViewById<Button>(R.id.btnStart).isEnabled = true
        }
        dialog.show()
        dialog.setSystemSelCallback{
            selectFile()
        }
        dialog.findFiles()
    }

    /**
     * Only the two download modes act on this; the forced modes never download, so their calls are
     * ignored.
     */
    override fun onDownloadSuccess(path: String) {
        if (mType == OTA_TYPE_COMMON) {
            mPresenter.otaUpdate(path)
        } else if (mType == OTA_TYPE_LOW_POWER) {
            if (mLowPowerDev != null) {
                mLowPowerDev?.address?.let {
                    mPresenter.lowPowerUpdate(it, path, this)
                }
            }
        }

    }

    /**
     * Wrapped in runOnUiThread so it can be called from any thread; a progress of 42 shows as
     * "42%".
     */
    override fun onProgress(progress: Int) {
        runOnUiThread {
            findViewById<ProgressBar>(R.id.progressBar).progress = progress
            findViewById<TextView>(R.id.tvProgress).text = String.format("%s%%", progress)
        }
    }

    /**
     * Start is re-enabled so the user can retry after the error is shown.
     */
    override fun onFailure(msg: String) {
        runOnUiThread {
            findViewById<Button>(R.id.btnStart).isEnabled = true
            showErr(msg)
        }
    }

    /**
     * Confirming starts UserInfoAtv with FLAG_ACTIVITY_CLEAR_TOP, which removes activities above
     * an existing instance in the task, and then this screen finishes.
     */
    override fun onOtaSuccess() {
        runOnUiThread {
            HintDialog(this@OtaDetailAtv)
                .setMessage("升级完成，请退出并重新连接系统")
                .setRightBtnText("退出")
                .setSureCallback() {
                    val intent = Intent(this@OtaDetailAtv, UserInfoAtv::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    ActivityUtils.startActivity(intent)
                    finish()
                }
                .show()

        }
    }


    override fun setMessage(string: String) {
        runOnUiThread {
            findViewById<TextView>(R.id.tvMsg).text = string
        }
    }

    override fun setStatus(status: Int) {
        // Assigned on the calling thread before the UI post, so the back-button check sees the new
        // state at once. The progress panel is shown on the first in-progress status and is never
        // hidden here.
        mStatus = status
        runOnUiThread {
            if (mStatus == STATUS_DOWNLOAD || mStatus == STATUS_OTA_BEING) {
                if (findViewById<RelativeLayout>(R.id.rlProgress).visibility != View.VISIBLE) {
                    findViewById<RelativeLayout>(R.id.rlProgress).visibility = View.VISIBLE
                }
                findViewById<Button>(R.id.btnSelFile).isEnabled = false
                findViewById<Button>(R.id.btnStart).isEnabled = false
            } else {
                findViewById<Button>(R.id.btnSelFile).isEnabled = true
                findViewById<Button>(R.id.btnStart).isEnabled = true
            }
        }
    }

    /**
     * The base class handles the event first, then the presenter gets the same arguments.
     */
    override fun onDeviceExited(srcType: Byte, addr: ByteArray?, status: Byte) {
        super.onDeviceExited(srcType, addr, status)
        mPresenter.onDeviceExited(srcType, addr, status)
    }

    override fun onDiscoverableDeviceFound(
        dev: BluetoothDevice?, rssi: Int, cidPid: Int, level: Int, apperance: Int, extendData: ByteArray?
    ) {
        super.onDiscoverableDeviceFound(dev, rssi, cidPid, level, apperance, extendData)
        // Forwarded to the presenter without extendData.
        mPresenter.onDiscoverableDeviceFound(dev, rssi, cidPid, level, apperance)
    }

    override fun onMeshStatusChanged(status: Int, addr: String?) {
        super.onMeshStatusChanged(status, addr)
        mPresenter.onMeshStatusChanged(status, addr)
    }

    /**
     * Wake-up is stopped and the presenter is torn down before the base class is destroyed.
     */
    override fun onDestroy() {
        stopBleWake()
        mPresenter.onDestroy()
        super.onDestroy()
    }


    override fun setLayoutId(): Int = R.layout.activity_ota_detail

    /**
     * Both markers have source retention and list no values, so they only tag mType and mStatus in
     * the source.
     */
    @IntDef
    @Retention(AnnotationRetention.SOURCE)
    annotation class OTAType

    @IntDef
    @Retention(AnnotationRetention.SOURCE)
    annotation class OTABeingStatus
}
