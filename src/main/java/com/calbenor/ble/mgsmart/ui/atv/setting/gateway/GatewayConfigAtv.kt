/*
 * Shows one mesh gateway's state and settings and sends the user's changes back through the
 * presenter and MeshUtil. On start and on each pull-to-refresh the presenter is asked for the
 * gateway device; onGatewayDevice stores it and requests its IP data over the mesh. onIpCurrentGet
 * turns the returned bytes into mConfigBean and, once a real address is known, asks the presenter
 * for the version and the stored gateway config. mConfigBean and otaBean are shared by the click
 * handlers, the dialog and these callbacks, so each later action uses whatever the latest callback
 * wrote.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.gateway

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.OtaUpdateBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.readOnOff
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.app.device.gateway.GatewayConfigBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IGatewayConfig
import com.calbenor.ble.mgsmart.mvp.presenter.atv.GatewayConfigPresenter
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.WifiSetDialog
import com.calbenor.ble.mgsmart.utils.NumUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import kotlinx.android.synthetic.main.activity_gateway_config.*

class GatewayConfigAtv : BaseBleActivity<IGatewayConfig, GatewayConfigPresenter>(),
    IGatewayConfig {
    override fun initPresenter(): GatewayConfigPresenter {
        return GatewayConfigPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_gateway_config
    }

    // Created on first use and reused, so every opening of the settings dialog shows the same
    // instance.
    private val mWifiSetDialog by lazy {
        WifiSetDialog(this)
    }

    // Indexed by the mode value, so mode must be 0 (wired) or 1 (WiFi).
    private val mModeList by lazy { arrayListOf("网线", "WIFI") }
    // Stays null until onGatewayDevice runs; until then the switch, dialog and HomeKit actions
    // send nothing to the mesh.
    private var mGatewayDevice: MGDeviceBean? = null
    // Replaced wholesale by onGatewayConfig and by the dialog's confirm result, and edited in
    // place by onIpCurrentGet.
    private lateinit var mConfigBean: GatewayConfigBean
    // Starts from the device's version in onGatewayDevice and may be overwritten by
    // showGatewayVersion; checkNeedUpgrade compares against whichever came last.
    private lateinit var otaBean: OtaUpdateBean

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle.text = "网关设置"
        ClickUtils.applySingleDebouncing(
            arrayOf(
                llWifi,
                tvBack,
                llModel,
                swSwitch,
                llSync,
                llUpdate,
                llTcpSync,
                llIpModel,
                llIPAddressSet,
                llSyncHomeKit
            )
        ) {
            when (it.id) {
                R.id.tvBack -> {
                    finish()
                }
                // All three rows open the same dialog, seeded with the current mConfigBean.
                R.id.llWifi, R.id.llModel, R.id.llIPAddressSet -> {
                    showWifiSet()
                }
                R.id.llSyncHomeKit -> {
                    // The gateway is switched to offline mode before the sync screen opens, and
                    // the screen gets the last known IP address.
                    mGatewayDevice?.apply {
                        MeshUtil.getInstance().setGatewayOfflineMode(this)
                    }
                    var intent = Intent(this, SyncHomeKitAtv::class.java)
                    intent.putExtra("ipAddress", mConfigBean.ipAddress)
                    ActivityUtils.startActivity(intent)
                }
                R.id.llTcpSync -> {
                    mPresenter.syncTcpDeviceList()
                }
                R.id.llSync -> {
                    mPresenter.syncGatewayConfig(mConfigBean)
                }
                R.id.llUpdate -> {
                    if (TextUtils.isEmpty(mConfigBean.ipAddress) || mConfigBean.ipAddress == "0.0.0.0") {
                        showToast("升级网关，需要先将网关连上网络！")
                    } else {
                        mPresenter.checkNeedUpgrade(otaBean)
                    }
                }
                R.id.swSwitch -> {
                    mGatewayDevice?.let { device ->
                        MeshUtil.getInstance()
                            .onOffSet(device, swSwitch.isChecked, 2)
                    }
                }
            }
        }
        // Both beans are created here, after the click handlers are registered but before any
        // click can be handled.
        otaBean = OtaUpdateBean()
        mConfigBean = GatewayConfigBean()
        mPresenter.getGatewayDevice()
        refreshLayout.setOnRefreshListener {
            mPresenter.getGatewayDevice()
        }
    }

    override fun hideProgress() {
        super.hideProgress()
        // Stops the swipe-refresh spinner whenever the progress indicator is hidden.
        refreshLayout.isRefreshing = false
    }

    private fun showWifiSet() {
        mWifiSetDialog.showDialog()
            .setGatewayConfig(mConfigBean)
            .addConfirmEvent {
                // The dialog's result becomes the current config before anything is sent, so a
                // later failure still leaves these values shown.
                mConfigBean = it
                // Mode 0 sends only IP settings; any other mode also sends router name and
                // password, with null replaced by an empty string.
                if (mConfigBean.mode == 0) {
                    mGatewayDevice?.apply {
                        mPresenter.setWiredMode(
                            this, mConfigBean.ipModel, mConfigBean.ipAddress,
                            mConfigBean.routerAddress, mConfigBean.subnetMask
                        )
                    }
                } else {
                    mGatewayDevice?.apply {
                        mPresenter.setRouterInfo(
                            this,
                            mConfigBean.routerName ?: "",
                            mConfigBean.routerPwd ?: "",
                            mConfigBean.ipModel, mConfigBean.ipAddress,
                            mConfigBean.routerAddress, mConfigBean.subnetMask
                        )
                    }
                }
            }
    }

    private fun modelChange(model: Int) {

        mConfigBean.mode = model
        // This default text is always overwritten by one of the branches below; the list lookup
        // still throws for a mode other than 0 or 1.
        tvModel.text = mModeList[model]
        // An unset address wins over mode; WiFi mode shows the router name when there is one.
        if (mConfigBean.ipAddress == "0.0.0.0") {
            tvModel.text = "未连接"
        } else if (model == 0) {
            tvModel.text = "网线直连"
        } else {
            if (TextUtils.isEmpty(mConfigBean.routerName)) {
                tvModel.text = "Wifi连接"
            } else {
                tvModel.text = mConfigBean.routerName
            }
        }
    }

    override fun onGatewayConfig(configBean: GatewayConfigBean) {
        mConfigBean = configBean
        tvWifi.text = configBean.routerName
        modelChange(configBean.mode)
    }

    override fun showGatewayVersion(majorVersion: Int, minorVersion: Int) {
        otaBean.versionMajor = majorVersion
        otaBean.versionMinor = minorVersion
        tvGatewayVersion.text = String.format("V%s.%s", majorVersion, minorVersion)
    }

    // Only the exact string "ready" counts as idle; any other status shows the updating text and
    // progress bar.
    override fun onGatewayStatus(status: String) {
        if (status == "ready") {
            tvVersion.text =
                String.format("V%s.%s", mGatewayDevice?.versionMajor, mGatewayDevice?.versionMinor)
            progressUpdate.visibility = View.GONE
        } else {
            tvVersion.text = "正在更新..."
            progressUpdate.visibility = View.VISIBLE
        }
    }

    override fun needUpdate(otaBean: OtaUpdateBean) {
        HintDialog(this).setMessage("发现新的网关系统:V${otaBean.versionMajor}.${otaBean.versionMinor},是否马上更新？")
            .setLeftBtnText("取消")
            .setRightBtnText("更新")
            .setSureCallback {
                // The upgrade uses mConfigBean as it is when the user confirms, not as it was when
                // the dialog opened.
                mPresenter.gatewayUpgrade(mConfigBean)
            }.show()
    }

    override fun onGatewayDevice(device: MGDeviceBean) {
        otaBean.appId = 61850
        otaBean.versionMinor = device.versionMinor
        otaBean.versionMajor = device.versionMajor
        mGatewayDevice = device
        tvMac.visibility = View.VISIBLE
        tvName.text = device.deviceName
        tvMac.text = device.address
        // Offline gateways keep their last on/off state but the switch cannot be toggled, and the
        // name and MAC turn gray.
        swSwitch.isChecked = device.readOnOff
        swSwitch.isEnabled = !device.isOffline
        val color =
            ContextCompat.getColor(this, if (device.isOffline) R.color.txtGray else R.color.txtBlue)
        tvName.setTextColor(color)
        tvMac.setTextColor(color)
        tvName.setNeedGradient(!device.isOffline)

        // Both requests go out on every device refresh, so the IP info is reloaded each time.
        MeshUtil.getInstance()
            .gatewayGetIpInfo(device)

        MeshUtil.getInstance()
            .gatewayGetIpSetting(device)
    }

    override fun onIpSetStatus(srcType: Byte, addr: ByteArray?, status: Byte) {
        super.onIpSetStatus(srcType, addr, status)
        LogUtils.e("onIpSetStatus:srcType=$srcType,status:$status")
    }

    override fun onIpSettingGet(srcType: Byte, addr: ByteArray?, ip: ByteArray?) {
        super.onIpSettingGet(srcType, addr, ip)
        LogUtils.e("onIpSettingGet:srcType=$srcType,addr:${ConvertUtils.bytes2HexString(addr)} ip=${ConvertUtils.bytes2HexString(ip)}")
    }

    override fun onIpCurrentGet(srcType: Byte, addr: ByteArray?, ip: ByteArray?) {
        super.onIpCurrentGet(srcType, addr, ip)
        LogUtils.e("onIpCurrentGet size=${ip?.size}")
        var mIp: String? = null
        var mRouter: String? = null
        var port: Int? = null
        var mMask: String? = null

        // Bytes 0-3 ip, 4-7 router, 8-11 subnet mask, 12-13 port (high byte first), 14 mode
        if (ip != null && ip.size >= 14) {
            mIp = ip.slice(0..3).map {
                NumUtils.byteTo255(it)
            }.joinToString(".")
            mRouter = ip.slice(4..7).map {
                NumUtils.byteTo255(it)
            }.joinToString(".")
            mMask = ip.slice(8..11).map {
                NumUtils.byteTo255(it)
            }.joinToString(".")
            val portHighHex = NumUtils.byteTo255(ip[12]).toString(16)
            val portLowHex = NumUtils.byteTo255(ip[13]).toString(16).padStart(2, '0')
            port = ConvertUtils.hexString2Int(portHighHex + portLowHex)
        }
        var mode = 0
        // Only a 15th byte carries the mode; without it the mode stays 0.
        if (ip != null && ip.size >= 15) {
            mode = NumUtils.byteTo255(ip[14])
        }

        // UI fields are changed on the main thread, since this callback may arrive on another one.
        runOnUiThread {
            // Compared before ipAddress is overwritten, so it is true only when a parsed address
            // differs from the one held before.
            val needSetConfig = mIp != null && mIp != mConfigBean.ipAddress
            mConfigBean.ipAddress = mIp ?: ""
            mConfigBean.subnetMask = mMask ?: ""
            mConfigBean.routerAddress = mRouter ?: ""
            mConfigBean.port = port ?: 0
            mConfigBean.mode = mode
            // Exactly 14 bytes means the gateway has no mode byte and only supports wired connection
            if (ip?.size ?: 0 == 14) {
                modelChange(0)
                tvModel.text = "只支持网线连接"
                // Disabling the row keeps the user from choosing WiFi on a gateway that reports no
                // mode.
                llModel.isEnabled = false
            } else {
                llModel.isEnabled = true
                modelChange(mConfigBean.mode)
            }
            LogUtils.e(mConfigBean.toString())
            // Version and config are fetched only for a real address, and only once the gateway
            // device is known.
            if (!TextUtils.isEmpty(mConfigBean.ipAddress) && (mConfigBean.ipAddress
                        != "0.0.0.0")
            ) {
                tvIP.text = String.format("%s", mConfigBean.ipAddress)
                mGatewayDevice?.apply {
                    mPresenter.onSetNetSuccess(this, mConfigBean, needSetConfig)
                    mPresenter.getGatewayVersion(mConfigBean)
                    mPresenter.getConfigFromGateway(mConfigBean)
                }
            } else {
                tvIP.text = ""
            }
        }
    }

    override fun onConnectComplete() {
        super.onConnectComplete()
        // Reloads the gateway after each completed connection, which repeats the whole IP request
        // chain.
        mPresenter.getGatewayDevice()

    }

    override fun onOnoffStatus(
        srcType: Byte,
        addr: ByteArray?,
        unitIndex: Byte,
        onoff: Byte,
        groupList: List<Int>?
    ) {
        super.onOnoffStatus(srcType, addr, unitIndex, onoff, groupList)
        MeshUtil.getInstance().apply {
            addr?.apply {
                getDeviceBean(srcType, this)?.apply {
                    // Matches the reporting node's Bluetooth address against the gateway's
                    // address. The switch is then set from the stored device's state, not from the
                    // onoff argument.
                    if (this.btAddrStr == mGatewayDevice?.address) {
                        runOnUiThread {
                            swSwitch.isChecked = mGatewayDevice?.readOnOff ?: false
                        }
                    }
                }
            }
        }
    }
}
