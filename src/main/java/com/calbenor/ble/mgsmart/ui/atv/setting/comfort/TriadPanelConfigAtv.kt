/*
 * Drives the settings screen for a single panel device, taken from the launching intent. The
 * screen shows the device's cached configuration and lets the user change panel mode, relay mode,
 * key and background brightness, backlight duration and temperature compensation through popup
 * pickers. Each pick is mapped to a numeric value, shown on screen and passed to the presenter
 * along with mDevice. Status reports for the same address redraw every field and, while the
 * presenter's changing counter is zero, resend any mode that differs from the cache. Both
 * brightness values are always sent together, so the two fields keep the last known value of each.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.comfort

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.constant.ComfortConst
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.TriadPanelStatusBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.ITriadPanelConfig
import com.calbenor.ble.mgsmart.mvp.presenter.atv.TriadPanelConfigPresenter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.pop.PopSpinner
import com.calbenor.ble.mgsmart.ui.pop.PopSpinnerWheel
import com.calbenor.ble.mgsmart.utils.ble.TriadPanelUtil

class TriadPanelConfigAtv :
    BaseBleActivity<ITriadPanelConfig, TriadPanelConfigPresenter>(),
    ITriadPanelConfig {

    override fun initPresenter(): TriadPanelConfigPresenter {
        return TriadPanelConfigPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_triad_panel_config
    }

    /**
     * Assigned first thing in initLayoutAfter; the non-nullable cast throws if the "device" extra
     * is missing or of another type, so everything below assumes it succeeded.
     */
    private lateinit var mDevice: MGDeviceBean

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        mDevice = intent.getSerializableExtra("device") as MGDeviceBean

        // Mode labels are drawn here only for an edited config; the statusChange call at the end
        // of this method redraws them again from any non-null config.
        if (mDevice.triadPanelConfig != null && mDevice.triadPanelConfig!!.isEdited) {
            changePanelMode(mDevice.triadPanelConfig?.panelMode ?: 0)
            changeRelayMode(mDevice.triadPanelConfig?.relayMode ?: 0)
        }



        findViewById<TextView>(R.id.tvTitle).text = "温控面板设置"
        findViewById<GradientTextView>(R.id.tvName).text =
            mDevice.deviceName
        findViewById<TextView>(R.id.tvMac).text = mDevice.address

        // Passes TriadPanelUtil a list holding just this device; onDestroy calls stopNotifies on
        // the same singleton.
        TriadPanelUtil.INSTANCE.updatePanelList(arrayListOf(mDevice))

        // One debounced listener serves all seven views and dispatches on the view id, so quick
        // repeated taps do not open a picker twice.
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(
                findViewById<ImageView>(R.id.tvBack),
                findViewById<LinearLayout>(R.id.llPanelModel),
                findViewById<LinearLayout>(R.id.llRelayMode),
                findViewById<LinearLayout>(R.id.llKeyLightness),
                findViewById<LinearLayout>(R.id.llDuration),
                findViewById<LinearLayout>(R.id.llBgLightness),
                findViewById<LinearLayout>(R.id.llCompTemp),
            ),
            View.OnClickListener { v ->
                    when (v.id) {
                        R.id.tvBack -> {
                            finish()
                        }

                        R.id.llPanelModel -> {
                            // mSpinner is shared with the relay picker, so its data and callback
                            // are reset on every open. Index 0 maps to AC, 1 to FH and 2 to FA,
                            // with any other index falling back to AC.
                            mSpinner.setData(arrayListOf("空调","地暖","新风"))
                            mSpinner.setCallback {
                                val mode = when (it) {
                                    1 -> {
                                        ComfortConst.PANEL_MODE_FH
                                    }

                                    2 -> {
                                        ComfortConst.PANEL_MODE_FA
                                    }

                                    else -> {
                                        ComfortConst.PANEL_MODE_AC
                                    }
                                }
                                mPresenter.setPanelModel(mode, mDevice)
                            }
                            mSpinner.showDown(findViewById(R.id.tvPanelMode))
                        }

                        R.id.llRelayMode -> {
                            // Floor heating offers only two relay choices and the other modes
                            // offer three. In every case, list position n maps to relay code n+1,
                            // so picking the second entry sends 2, which changeRelayMode shows as
                            // that same label.
                            if (mDevice.triadPanelConfig != null && mDevice.triadPanelConfig!!.panelMode == ComfortConst.PANEL_MODE_FH) {
                                mSpinner.setData(mRelayTxtFH)
                            } else {
                                mSpinner.setData(mRelayTxtAC)
                            }
                            mSpinner.setCallback {
                                val mode = when (it) {
                                    1 -> {
                                        2
                                    }

                                    2 -> {
                                        3
                                    }

                                    else -> {
                                        1
                                    }
                                }
                                mPresenter.setRelayModel(mode, mDevice)
                            }
                            mSpinner.showDown(findViewById(R.id.tvRelayMode))
                        }

                        R.id.llKeyLightness -> {
                            // Six steps of 10 percent; index i becomes 35 + 10·i, so index 3 gives
                            // 65 and any index above 4 gives 85.
                            val data =
                                arrayListOf("35%", "45%", "55%", "65%", "75%", "85%")

                            mKeyLightnessSpinner.setData(data)
                            mKeyLightnessSpinner.setSelListener {
                                mKeyLightness = when (it) {
                                    0 -> 35
                                    1 -> 45
                                    2 -> 55
                                    3 -> 65
                                    4 -> 75
                                    else -> 85
                                }
                                findViewById<TextView>(R.id.tvKeyLightness).text =
                                    "${mKeyLightness}%"
                                // The current background value goes out together with the new key
                                // value, which stays 85 until a status report or a background pick
                                // changes it.
                                mPresenter.changeBgLightness(
                                    mDevice,
                                    mKeyLightness,
                                    mBgLightness
                                )
                            }

                            mKeyLightnessSpinner.showAtLocation(v, Gravity.CENTER, 0, 0)
                        }

                        R.id.llDuration -> {
                            // The raw wheel index is what reaches the presenter. Index 0 means 30
                            // seconds, index 6 means always on, and indexes 1 to 5 are that many
                            // minutes. statusChange decodes bgDuration with the same rule.
                            val data = arrayListOf(
                                "30秒", "1分钟",
                                "2分钟", "3分钟", "4分钟", "5分钟", "常亮"
                            )
                            mDurationSpinner.setData(data)
                            mDurationSpinner.setSelListener {
                                findViewById<TextView>(R.id.tvDuration).text = when (it) {
                                    0 -> {
                                        "30秒"
                                    }

                                    6 -> {
                                        "常亮"
                                    }

                                    else -> {
                                        "${it}分钟"
                                    }
                                }

                                mPresenter.changeDuration(it, mDevice)

                            }
                            mDurationSpinner.showAtLocation(v, Gravity.CENTER, 0, 0)
                        }

                        R.id.llBgLightness -> {
                            val data =
                                arrayListOf("35%", "45%", "55%", "65%", "75%", "85%")

                            mBgLightnessSpinner.setData(data)
                            mBgLightnessSpinner.setSelListener {
                                mBgLightness = when (it) {
                                    0 -> 35
                                    1 -> 45
                                    2 -> 55
                                    3 -> 65
                                    4 -> 75
                                    else -> 85
                                }
                                findViewById<TextView>(R.id.tvBgLightness).text =
                                    "${mBgLightness}%"
                                mPresenter.changeBgLightness(
                                    mDevice,
                                    mKeyLightness,
                                    mBgLightness
                                )
                            }

                            mBgLightnessSpinner.showAtLocation(v, Gravity.CENTER, 0, 0)
                        }

                        R.id.llCompTemp -> {
                            val data = arrayListOf<String>()
                            // Nineteen entries from -9 to 9 °C, so wheel index 12 sends 3.
                            for (i in -9..9) {
                                data.add("$i°C")
                            }

                            mCompTempSpinner.setData(data)
                            mCompTempSpinner.setSelListener {
                                // wheel index 0 corresponds to -9°C
                                val value = it - 9
                                findViewById<TextView>(R.id.tvCompTemp).text =
                                    "$value°C"
                                mPresenter.changeCompTemp(
                                    mDevice,
                                    value
                                )
                            }

                            mCompTempSpinner.showAtLocation(v, Gravity.CENTER, 0, 0)
                        }

                    }

            })

        // Draws every field from the cached config, if any, before the first status report
        // arrives.
        mDevice.triadPanelConfig?.let { statusChange(it) }
    }

    /**
     * Pickers are created on first use. Each wheel keeps its own instance, while panel and relay
     * mode share one dropdown.
     */
    private val mSpinner by lazy {
        PopSpinner(this)
    }
    private val mDurationSpinner by lazy {
        PopSpinnerWheel(this)
    }
    private val mBgLightnessSpinner by lazy {
        PopSpinnerWheel(this)
    }
    private val mKeyLightnessSpinner by lazy {
        PopSpinnerWheel(this)
    }
    private val mCompTempSpinner by lazy {
        PopSpinnerWheel(this)
    }
    /**
     * Position order matches relay codes 1 to 3, as decoded by changeRelayMode.
     */
    private val mRelayTxtAC by lazy {
        arrayListOf("一路双线阀获一路三线阀", "一路三线阀", "两路双线阀或一路三线阀")
    }
    private val mRelayTxtFH by lazy {
        arrayListOf("一路双线阀获一路三线阀", "一路三线阀")
    }

    /**
     * Both start at 85 and are overwritten by statusChange. They are kept as fields because every
     * brightness change must send both.
     */
    private var mBgLightness = 85
    private var mKeyLightness = 85

    /**
     * Redraws all six fields from a status or config object. It also refreshes the stored
     * brightness values, so a later single-value change sends the device's current other value.
     */
    private fun statusChange(statusBean: TriadPanelStatusBean) {
        changePanelMode(statusBean.panelMode)
        changeRelayMode(statusBean.relayMode)

        mKeyLightness = statusBean.keyLightness
        mBgLightness = statusBean.bgLightness
        findViewById<TextView>(R.id.tvKeyLightness).text =
            mKeyLightness.toString() + "%"
        findViewById<TextView>(R.id.tvBgLightness).text =
            mBgLightness.toString() + "%"

        findViewById<TextView>(R.id.tvCompTemp).text =
            statusBean.compTemp.toString() + "°C"

        findViewById<TextView>(R.id.tvDuration).text = when (statusBean.bgDuration) {
            0 -> "30秒"
            6 -> "常亮"
            else -> "${statusBean.bgDuration}分钟"
        }
    }

    /**
     * Any value other than AC or FH is labelled as fresh air. The relay row is hidden only for FA,
     * so an unknown mode still shows it.
     */
    private fun changePanelMode(panelModel: Int) {
        findViewById<TextView>(R.id.tvPanelMode).text = when (panelModel) {
            ComfortConst.PANEL_MODE_AC -> "空调模式"
            ComfortConst.PANEL_MODE_FH -> "地暖模式"
            else -> "新风模式"
        }

        findViewById<LinearLayout>(R.id.llRelayMode).visibility =
            if (panelModel == ComfortConst.PANEL_MODE_FA) View.GONE else View.VISIBLE
    }

    /**
     * Only codes 1 and 2 have their own labels; 3, and also the 0 fallback used in
     * initLayoutAfter, show the third label.
     */
    private fun changeRelayMode(relayMode: Int) {
        findViewById<TextView>(R.id.tvRelayMode).text = when (relayMode) {
            1 -> "一路双线阀获一路三线阀"
            2 -> "一路三线阀"
            else -> {
                "两路双线阀或一路三线阀"
            }
        }
    }

    /**
     * Reports for other devices are ignored by comparing addresses. The work is posted with
     * runOnUiThread because it touches views and calls the presenter.
     */
    override fun onPanelStatusChange(device: MGDeviceBean, statusBean: TriadPanelStatusBean) {
        super.onPanelStatusChange(device, statusBean)
        if (device.address == mDevice.address) {
            runOnUiThread {
                // Pushes the mode only when nothing is cached or the reported value differs. This
                // avoids resending an unchanged mode on every status update. While a change of this
                // screen runs, the panel's answers to its frames are not pushed back (the cache
                // still holds the old values, so each answer would start the change again).
                if (mPresenter.changing == 0 && (mDevice.triadPanelConfig == null ||
                    mDevice.triadPanelConfig!!.panelMode != statusBean.panelMode)
                ) {
                    // Sending the reported mode through the presenter brings the cache into line
                    // with the device, so the next report with the same value no longer triggers a
                    // send.
                    mPresenter.setPanelModel(statusBean.panelMode, mDevice)
                }

                if (mPresenter.changing == 0 && (mDevice.triadPanelConfig == null ||
                    mDevice.triadPanelConfig!!.relayMode != statusBean.relayMode)
                ) {
                    mPresenter.setRelayModel(statusBean.relayMode, mDevice)
                }

                // Runs for every matching report, whether or not anything was sent, so brightness,
                // duration and compensation always reflect the latest report.
                statusChange(statusBean)


            }
        }
    }

    override fun onDestroy() {
        // Notifications are stopped before the base class is destroyed.
        TriadPanelUtil.INSTANCE.stopNotifies()
        super.onDestroy()
    }

    /**
     * The presenter's config callback redraws only the panel mode label, the relay row's
     * visibility and the relay label; the brightness, duration and compensation fields are left
     * unchanged.
     */
    override fun updateConfig(config: TriadPanelStatusBean) {
        changePanelMode(config.panelMode)
        changeRelayMode(config.relayMode)
    }
}
