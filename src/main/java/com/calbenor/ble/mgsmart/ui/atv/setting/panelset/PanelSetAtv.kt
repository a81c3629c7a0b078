/*
 * Runs the settings screen for a multi-key wall panel reached over a mesh network, and for
 * low-power panels over a direct BLE link. After setup it pings the device and inflates the key
 * layout that matches the product's key count. It then loads panel data through the presenter, at
 * once or after a low-power panel connects. Slider drags send brightness levels and the wake-up
 * timer straight to the device, and the values are saved through the presenter when the drag ends.
 * Vendor replies from the device fill in the panel levels and report the result of a key-count
 * conversion, and key taps open a per-key editor.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.panelset

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelDataBean
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelSwitchConfigBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IPanelSet
import com.calbenor.ble.mgsmart.mvp.presenter.atv.PanelSetPresenter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.PanelSwitchView
import com.calbenor.ble.mgsmart.ui.dialog.FindDeviceDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.pop.PopConverterBtns
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.BLEConnectUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.ProductAttrUtil
import com.calbenor.ble.mgsmart.utils.vendor.VendorInsona
import com.ralrirex.connectedmesh.lib.util.DeviceBean
import com.ralrirex.connectedmesh.lib.util.Util
import kotlin.experimental.and

/**
 * Acts as the IPanelSet view for PanelSetPresenter; the presenter reads device and panel state
 * back through getDevice and getPanelData and pushes results in through setServicePanelData,
 * setSwitchConfig and updateBtnViews.
 */
class PanelSetAtv : BaseBleActivity<IPanelSet, PanelSetPresenter>(), IPanelSet {

    /**
     * Cached result of inflating the four-key ViewStub; a ViewStub can be inflated only once, so
     * later layout switches reuse this view instead of inflating again.
     */
    private var mBtn4View: View? = null

    private var mBtn6View: View? = null

    private var mBtn8View: View? = null

    /**
     * The key layout currently shown; initBtns hides it before showing the layout for the new key
     * count.
     */
    private var mCurrentBtnView: View? = null

    /**
     * tvSw1..tvSw8 hold the key views for indices 0..7 of the current layout; slots the layout
     * lacks stay null or keep earlier values, which is why every use goes through ?.
     */
    private var tvSw1: PanelSwitchView? = null

    private var tvSw2: PanelSwitchView? = null

    private var tvSw3: PanelSwitchView? = null

    private var tvSw4: PanelSwitchView? = null

    private var tvSw5: PanelSwitchView? = null

    private var tvSw6: PanelSwitchView? = null

    private var tvSw7: PanelSwitchView? = null

    private var tvSw8: PanelSwitchView? = null

    private lateinit var device: MGDeviceBean

    /**
     * Saved per-key configurations from the presenter, matched to key views by btnIndex (0-based).
     */
    private val switchConfigList: MutableList<PanelSwitchConfigBean> = mutableListOf()

    /**
     * Panel brightness levels and wake-up timer; null until the device reports them or the
     * presenter supplies them.
     */
    private var paneData: PanelDataBean? = null

    /**
     * Set once the first BLE connection to a low-power panel succeeds, so panel data is loaded
     * only on that first connect.
     */
    private var mIsBleConnect = false
    private var mFindDlg: FindDeviceDialog? = null
    /**
     * Shared by every key view; maps the clicked view id to a 0-based key index and opens
     * PanelBtnSetAtv for that key.
     */
    private val onBtnClickListener = object : View.OnClickListener {

        override fun onClick(view: View?) {
            AppCommUtil.vibrate()
            val tag = when (view?.id) {
                R.id.tvSw1 -> 0
                R.id.tvSw2 -> 1
                R.id.tvSw3 -> 2
                R.id.tvSw4 -> 3
                R.id.tvSw5 -> 4
                R.id.tvSw6 -> 5
                R.id.tvSw7 -> 6
                R.id.tvSw8 -> 7
                else -> 0
            }
            device?.apply {
                // A low-power panel must have a live BLE link before it can be edited: without
                // one, the click only shows the wake-up dialog and starts connecting, and the user
                // has to tap again once connected. Other panels are checked only for being
                // offline.
                if (productAttr.isLowPower) {
                    if (!mIsBleConnect) {
                        showFindDlg()
                        initBLEConnect()
                        return
                    }
                } else {
                    if (isOffline()) {
                        showErr("设备已离线！")
                        return
                    }
                }
            }
            val intent = Intent(this@PanelSetAtv, PanelBtnSetAtv::class.java)
            // Uses the saved configuration for this key if there is one, otherwise a new bean
            // holding only the index; for example, tapping tvSw3 with no saved entry for index 2
            // sends PanelSwitchConfigBean(2).
            val switch = switchConfigList.firstOrNull { it.btnIndex == tag } ?: PanelSwitchConfigBean(tag)
            intent.putExtra("swConfig", switch)
            intent.putExtra("panelId", paneData?.id)
            intent.putExtra("panelDev", device)
            ActivityUtils.startActivity(intent)
        }
    }

    private var mTargetConvertPid: Int = -1

    /**
     * A long press asks for confirmation and then has the presenter clear one key's settings,
     * using the same 0..7 index as the click listener.
     */
    private val onLongClickListener = object : View.OnLongClickListener {
        override fun onLongClick(view: View?): Boolean {
            val msg: String
            val tag = when (view?.id) {
                R.id.tvSw1 -> {
                    msg = "是否清除1号按键设置?"
                    0
                }
                R.id.tvSw2 -> {
                    msg = "是否清除2号按键设置?"
                    1
                }
                R.id.tvSw3 -> {
                    msg = "是否清除3号按键设置?"
                    2
                }
                R.id.tvSw4 -> {
                    msg = "是否清除4号按键设置?"
                    3
                }
                R.id.tvSw5 -> {
                    msg = "是否清除5号按键设置?"
                    4
                }
                R.id.tvSw6 -> {
                    msg = "是否清除6号按键设置?"
                    5
                }
                R.id.tvSw7 -> {
                    msg = "是否清除7号按键设置?"
                    6
                }
                R.id.tvSw8 -> {
                    msg = "是否清除8号按键设置?"
                    7
                }
                // The settings label yields -1 instead of a key index, and that value is passed to
                // clearPanelBtnInfo as it is.
                R.id.tvBtnSetting -> {
                    msg = "是否清除所有按键设置?"
                    -1
                }
                else -> {
                    msg = "是否要清除按键设置?"
                    0
                }
            }
            HintDialog(this@PanelSetAtv)
                .setMessage(msg)
                .setLeftBtnText("取消")
                .setRightBtnText("清除")
                .setSureCallback {
                    mPresenter.clearPanelBtnInfo(tag)
                }.show()

            // Returning true consumes the long press, so the normal click that would open the key
            // editor does not also fire.
            return true
        }

    }

    override fun setLayoutId(): Int {
        return R.layout.atv_panel_setting
    }

    override fun initPresenter(): PanelSetPresenter {
        return PanelSetPresenter()
    }

    /**
     * One listener serves all three sliders. sbNormal drives the sleep level, sbMovement drives
     * the wake-up level and sbMovementTime drives the wake-up timer in seconds.
     */
    private val seekBarListener: SeekBar.OnSeekBarChangeListener =
        object : SeekBar.OnSeekBarChangeListener {
            // Time of the last send during a drag; reset to 0 when a drag starts, so the first
            // move always sends.
            private var lastTimer = 0L

            // Snapshot of the level the current drag does not change, so the final send on release
            // restores it.
            private var tempSleepLevel = 0
            private var tempWakeUpLevel = 0

            init {
                tempSleepLevel = paneData?.sleepLevel ?: 0
                tempWakeUpLevel = paneData?.wakeUpLevel ?: 0
            }

            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Progress set from code, for example in initData, neither updates the label nor
                // sends anything.
                if (!fromUser) return
                // Sends while dragging are throttled to one per 50 ms
                when (seekBar.id) {
                    R.id.sbMovement -> {
                        val textV = findViewById<TextView>(R.id.tvMPercent)
                        textV.text = String.format("%s%%", progress)
                        if (System.currentTimeMillis() - lastTimer < 50) return
                        // While dragging, both levels are sent with the same value, so the panel
                        // previews the level being adjusted.
                        MeshUtil.getInstance()
                            .sendPanelLevel(
                                device,
                                percentToLevel(progress),
                                percentToLevel(progress)
                            )
                    }
                    R.id.sbNormal -> {
                        val textV = findViewById<TextView>(R.id.tvNPercent)
                        textV.text = String.format("%s%%", progress)
                        if (System.currentTimeMillis() - lastTimer < 50) return
                        MeshUtil.getInstance()
                            .sendPanelLevel(
                                device,
                                percentToLevel(progress),
                                percentToLevel(progress)
                            )
                    }
                    R.id.sbMovementTime -> {
                        val textV = findViewById<TextView>(R.id.tvTime)
                        textV.text = String.format("%s秒", progress)
                        if (System.currentTimeMillis() - lastTimer < 50) return
                        MeshUtil.getInstance()
                            .sendPanelTimer(device, progress)
                    }
                }

                // Reached only after a send, because throttled moves return early; the 50 ms
                // window therefore counts from the last actual send.
                lastTimer = System.currentTimeMillis()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                lastTimer = 0L
                tempSleepLevel = paneData?.sleepLevel ?: 0
                tempWakeUpLevel = paneData?.wakeUpLevel ?: 0
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                when (seekBar?.id) {
                    // On release, the two levels are sent again: the dragged one from its slider
                    // and the other from the snapshot taken at drag start. The changed level is
                    // also written back into paneData.
                    R.id.sbMovement -> {
                        MeshUtil.getInstance()
                            .sendPanelLevel(
                                device,
                                tempSleepLevel,
                                percentToLevel(seekBar!!.progress)
                            )
                        paneData?.let {
                            it.wakeUpLevel = percentToLevel(findViewById<SeekBar>(R.id.sbMovement).progress)
                        }

                    }
                    R.id.sbNormal -> {
                        MeshUtil.getInstance()
                            .sendPanelLevel(
                                device,
                                percentToLevel(seekBar!!.progress),
                                tempWakeUpLevel
                            )
                        paneData?.let {
                            it.sleepLevel = percentToLevel(findViewById<SeekBar>(R.id.sbNormal).progress)
                        }

                    }
                    R.id.sbMovementTime -> {
                        MeshUtil.getInstance()
                            .sendPanelTimer(device, seekBar!!.progress)
                    }
                }
                // Always saves the full option set read from all three sliders, whichever one
                // moved. The timer is saved as is and keyLevel is carried over from paneData.
                mPresenter.updatePanelOption(
                    paneData?.id ?: 0,
                    percentToLevel(findViewById<SeekBar>(R.id.sbNormal).progress),
                    percentToLevel(findViewById<SeekBar>(R.id.sbMovement).progress),
                    findViewById<SeekBar>(R.id.sbMovementTime).progress,
                    paneData?.keyLevel ?: 0
                )
            }
        }

    /**
     * Setup runs in order: read the device from the intent, wire the sliders and buttons, ping the
     * device, build the key layout, clear the key names and fill in whatever panel data is already
     * present. After that, either BLE connection or the presenter load is started.
     */
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        device = intent.getSerializableExtra("device") as MGDeviceBean
        findViewById<SeekBar>(R.id.sbNormal).setOnSeekBarChangeListener(seekBarListener)
        findViewById<SeekBar>(R.id.sbMovement).setOnSeekBarChangeListener(seekBarListener)
        findViewById<SeekBar>(R.id.sbMovementTime).setOnSeekBarChangeListener(seekBarListener)

        // Debounced so that repeated quick taps cannot finish twice or open the converter popup
        // twice.
        ClickUtils.applyGlobalDebouncing(
            arrayOf(
                findViewById<ImageView>(R.id.tvBack),
                findViewById<TextView>(R.id.tvBtnConverter)
            )
        ) { view ->
            when (view.id) {
                R.id.tvBack -> finish()
                R.id.tvBtnConverter -> showConverterPop(view)
            }
        }
        MeshUtil.getInstance().pingDev(device.vAddr)
        initBtns()
        initBtnName()
        initData()


        // Low-power panels connect over BLE first and load data once connected, and they show the
        // cabinet entry instead of the customize section. Other panels load panel data right away.
        if (device!!.productAttr.isLowPower) {
            initBLEConnect()
            findViewById<LinearLayout>(R.id.llCustomize).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llCabinetSet).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.llCabinetSet).visibility = View.GONE
            mPresenter.loadPanelData()
        }
        findViewById<LinearLayout>(R.id.llCabinetSet).setOnClickListener {
            val intent = Intent(this@PanelSetAtv, PanelCabinetSetAtv::class.java)
            intent.putExtra("device", device)
            ActivityUtils.startActivity(intent)
        }

    }

    /**
     * After a connection completes, the key layout is rebuilt, because the device's key count may
     * have changed, for example after a conversion.
     */
    override fun onConnectComplete() {
        super.onConnectComplete()
        updateBtnViews()
    }

    /**
     * Shows the layout for the current key count. A value of 4 or 6 selects that layout, and any
     * other count falls back to the eight-key layout. It then attaches the click and long-click
     * listeners and decides whether the converter button is shown.
     */
    private fun initBtns() {
        mCurrentBtnView?.visibility = View.GONE
        when (device.productAttr.switches) {
            4 -> {
                if (mBtn4View == null)
                    mBtn4View = findViewById<ViewStub>(R.id.vsBtn4).inflate()
                mCurrentBtnView = mBtn4View
                tvSw1 = mBtn4View?.findViewById<PanelSwitchView>(R.id.tvSw1)
                tvSw2 = mCurrentBtnView?.findViewById<PanelSwitchView>(R.id.tvSw2)
                tvSw3 = mCurrentBtnView?.findViewById<PanelSwitchView>(R.id.tvSw3)
                tvSw4 = mCurrentBtnView?.findViewById<PanelSwitchView>(R.id.tvSw4)
                // Only the four-key layout gets the low-power background.
                if (device!!.productAttr.isLowPower) {

                    val llBg =
                        mCurrentBtnView?.findViewById<LinearLayout>(R.id.llBg)
                    llBg?.setBackgroundResource(R.mipmap.bg_panel_low)
                }
                findViewById<TextView>(R.id.tvBtnConverter).text = "四键"
            }
            6 -> {
                if (mBtn6View == null)
                    mBtn6View = findViewById<ViewStub>(R.id.vsBtn6).inflate()
                mCurrentBtnView = mBtn6View
                tvSw1 = mBtn6View?.findViewById<PanelSwitchView>(R.id.tvSw1)
                tvSw2 = mCurrentBtnView?.findViewById<PanelSwitchView>(R.id.tvSw2)
                tvSw3 = mCurrentBtnView?.findViewById<PanelSwitchView>(R.id.tvSw3)
                tvSw4 = mCurrentBtnView?.findViewById<PanelSwitchView>(R.id.tvSw4)
                tvSw5 = mCurrentBtnView?.findViewById<PanelSwitchView>(R.id.tvSw5)
                tvSw6 = mCurrentBtnView?.findViewById<PanelSwitchView>(R.id.tvSw6)
                tvSw1?.setNeedBrCTxt(true)
                tvSw2?.setNeedBrCTxt(true)
                tvSw3?.setNeedBrCTxt(true)
                tvSw4?.setNeedBrCTxt(true)
                tvSw5?.setNeedBrCTxt(true)
                tvSw6?.setNeedBrCTxt(true)
                findViewById<TextView>(R.id.tvBtnConverter).text = "六键"
            }
            else -> {
                if (mBtn8View == null)
                    mBtn8View = findViewById<ViewStub>(R.id.vsBtn8).inflate()
                mCurrentBtnView = mBtn8View
                tvSw1 = mBtn8View?.findViewById<PanelSwitchView>(R.id.tvSw1)
                tvSw2 = mCurrentBtnView?.findViewById<PanelSwitchView>(R.id.tvSw2)
                tvSw3 = mCurrentBtnView?.findViewById<PanelSwitchView>(R.id.tvSw3)
                tvSw4 = mCurrentBtnView?.findViewById<PanelSwitchView>(R.id.tvSw4)
                tvSw5 = mCurrentBtnView?.findViewById<PanelSwitchView>(R.id.tvSw5)
                tvSw6 = mCurrentBtnView?.findViewById<PanelSwitchView>(R.id.tvSw6)
                tvSw7 = mCurrentBtnView?.findViewById<PanelSwitchView>(R.id.tvSw7)
                tvSw8 = mCurrentBtnView?.findViewById<PanelSwitchView>(R.id.tvSw8)
                findViewById<TextView>(R.id.tvBtnConverter).text = "八键"
            }
        }
        mCurrentBtnView?.visibility = View.VISIBLE
        tvSw1?.setOnClickListener(onBtnClickListener)
        tvSw2?.setOnClickListener(onBtnClickListener)
        tvSw3?.setOnClickListener(onBtnClickListener)
        tvSw4?.setOnClickListener(onBtnClickListener)
        tvSw5?.setOnClickListener(onBtnClickListener)
        tvSw6?.setOnClickListener(onBtnClickListener)
        tvSw7?.setOnClickListener(onBtnClickListener)
        tvSw8?.setOnClickListener(onBtnClickListener)

        tvSw1?.setOnLongClickListener(onLongClickListener)
        tvSw2?.setOnLongClickListener(onLongClickListener)
        tvSw3?.setOnLongClickListener(onLongClickListener)
        tvSw4?.setOnLongClickListener(onLongClickListener)
        tvSw5?.setOnLongClickListener(onLongClickListener)
        tvSw6?.setOnLongClickListener(onLongClickListener)
        tvSw7?.setOnLongClickListener(onLongClickListener)
        tvSw8?.setOnLongClickListener(onLongClickListener)

        findViewById<TextView>(R.id.tvBtnSetting).setOnLongClickListener(onLongClickListener)
        // The converter button stays hidden unless a conversion target with a different key count
        // is found below.
        findViewById<TextView>(R.id.tvBtnConverter).visibility = View.GONE
        if (device.productAttr.convertiblePIDs.isEmpty())
            return
        // The first convertible product with a different key count is the conversion target
        var currentSwitches = device.productAttr.switches
        var targetPid: Int? = null
        // Example: with 4 keys and convertible PIDs whose products have 4 and 6 keys, the 6-key
        // PID becomes the target. If every listed PID has 4 keys, the button stays hidden and
        // mTargetConvertPid keeps its last value.
        for (pid in device.productAttr.convertiblePIDs) {
            if (ProductAttrUtil.getInstance()
                    .getProductAttr(pid, device.companyId).switches != currentSwitches
            ) {
                targetPid = pid
                break
            }
        }
        if (targetPid != null) {
            mTargetConvertPid = targetPid
            findViewById<TextView>(R.id.tvBtnConverter).visibility = View.VISIBLE
        }
    }

    /**
     * Registers the listener before starting the connection. A timeout shows the wake-up dialog
     * again, and each successful connect closes it.
     */
    private fun initBLEConnect() {
        BLEConnectUtil.getInstance().setListener(object : BLEConnectUtil.BLEConnectListener {
            override fun onTimerOut() {
                showFindDlg()
            }

            override fun onConnected() {
                mFindDlg?.dismiss()
                if (!mIsBleConnect) {
                    mIsBleConnect = true
                    mPresenter.loadPanelData()
                }

            }

        })
        BLEConnectUtil.getInstance().start(device)
    }

    /**
     * The dialog is created once and reused. Its confirm button stops the BLE connection attempt.
     */
    private fun showFindDlg() {
        if (mFindDlg == null) {
            mFindDlg = FindDeviceDialog(this).apply {
                setMessage(getString(R.string.wake_up_lower_panel_device))
                setConfirmTxt("取消")
                setCallback {
                    BLEConnectUtil.getInstance().stop()

                }
            }
        }
        mFindDlg?.show()
    }

    /**
     * The conversion goes to mTargetConvertPid, which initBtns chose. Its result arrives later as
     * a vendor reply, handled in onVendorDataReceived.
     */
    private fun showConverterPop(view: View?) {
        if (device.isOffline()) {
            showErr("设备已离线！")
            return
        }
        val btns = PopConverterBtns(mContext()).apply {
            setConverterCallback {
                mPresenter.converterPID(device!!, mTargetConvertPid)
            }
        }
        btns.showAtLocation(view, Gravity.CENTER, 0, 0)
        btns.setData(device, mTargetConvertPid)
    }


    override fun onPingStatusVendorHandler(
        deviceBean: DeviceBean?,
        type: Byte,
        dataOffset: Short,
        data: ByteArray?,
        len: Int
    ) {
        super.onPingStatusVendorHandler(deviceBean, type, dataOffset, data, len)
    }

    /**
     * Reloads the key configuration on every resume, including the return from PanelBtnSetAtv
     * after editing a key.
     */
    override fun onResume() {
        super.onResume()
        mPresenter.getPanelConfig()

    }

    /**
     * Resets each key view to its 1-based number, while switchConfigList and the click tags use
     * 0-based indices.
     */
    override fun initBtnName() {
        tvSw1?.clearInfo(1)
        tvSw2?.clearInfo(2)
        tvSw3?.clearInfo(3)
        tvSw4?.clearInfo(4)
        tvSw5?.clearInfo(5)
        tvSw6?.clearInfo(6)
        tvSw7?.clearInfo(7)
        tvSw8?.clearInfo(8)
    }

    /**
     * Rebuilds the key views and then applies the saved names. initBtns must run first, because it
     * may replace the tvSw references that initSwitchName writes to.
     */
    override fun updateBtnViews() {
        device.reset()
        initBtns()
        initSwitchName()

    }

    /**
     * Shows stored percentages on the sliders without sending anything, because onProgressChanged
     * ignores changes that do not come from the user. With no panel data, only the title is set.
     */
    private fun initData() {
        findViewById<GradientTextView>(R.id.tvTitle).text = device?.deviceName
        paneData?.let {
            findViewById<SeekBar>(R.id.sbNormal).progress = it.sleepPercent
            findViewById<SeekBar>(R.id.sbMovement).progress = it.wakeUpPercent
            findViewById<SeekBar>(R.id.sbMovementTime).progress = it.wakeUpTimer
            findViewById<TextView>(R.id.tvNPercent).text =
                String.format("%s%%", it.sleepPercent)
            findViewById<TextView>(R.id.tvMPercent).text =
                String.format("%s%%", it.wakeUpPercent)
            findViewById<TextView>(R.id.tvTime).text =
                String.format("%s秒", it.wakeUpTimer)
        }
    }

    /**
     * Entries whose btnIndex has no view in the current layout are skipped, because the matching
     * tvSw slot is null.
     */
    private fun initSwitchName() {
        switchConfigList.forEach {
            when (it.btnIndex) {
                0 -> tvSw1?.setData(it)
                1 -> tvSw2?.setData(it)
                2 -> tvSw3?.setData(it)
                3 -> tvSw4?.setData(it)
                4 -> tvSw5?.setData(it)
                5 -> tvSw6?.setData(it)
                6 -> tvSw7?.setData(it)
                7 -> tvSw8?.setData(it)
            }
        }

    }

    /**
     * Handles vendor replies with a single opcode and dispatches on the first payload byte.
     * Replies with any other opcode return after the base handling.
     */
    override fun onVendorDataReceived(
        srcType: Byte,
        addr: ByteArray?,
        opcode: Short,
        data: ByteArray?,
        groupList: List<Int>?
    ) {
        super.onVendorDataReceived(srcType, addr, opcode, data, groupList)
        if (opcode != (-32763).toShort())
            return
        // 0x1F: result of a key-count conversion
        if (data!![0] == 0x1f.toByte()) {
            // A zero status byte counts as success: the device is pinged again so its new state is
            // fetched, and the presenter is told the conversion worked. Any other value reports
            // failure.
            if (data[1] and 0xff.toByte() == 0x00.toByte()) {
                MeshUtil.getInstance().pingDev(device.vAddr)
                mPresenter.converterResult(true)
            } else
                mPresenter.converterResult(false)
            return
        }
        var index = 0
        // 0x0B: panel levels and wake-up timer
        if (data[index] == VendorInsona.SUB_GET_SWITCH_SETTING) {
            index = 1
            // The four values are read as two-byte fields at offsets 1, 3, 5 and 7, each masked
            // with 0xFFFF so that values above 32767 do not come out negative.
            val sleepLevel = Util.byte2short(data, index).toInt().and(0xFFFF)
            index = 3
            val wakeUpLevel = Util.byte2short(data, index).toInt().and(0xFFFF)
            index = 5
            val keyLevel = Util.byte2short(data, index).toInt().and(0xFFFF)
            index = 7
            val wakeUpTimer = Util.byte2short(data, index).toInt().and(0xFFFF)
            // The first report creates the panel data and refreshes the screen on the UI thread,
            // because the views are touched there, and then asks the presenter to sync. Later
            // reports only update the stored fields.
            if (paneData == null) {
                paneData = PanelDataBean().apply {
                    setKeyLevel(keyLevel)
                    setSleepLevel(sleepLevel)
                    setWakeUpLevel(wakeUpLevel)
                    setWakeUpTimer(wakeUpTimer)
                }
                runOnUiThread {
                    initData()
                    mPresenter.syncPanelData()
                }
            } else {
                paneData!!.apply {
                    setKeyLevel(keyLevel)
                    setSleepLevel(sleepLevel)
                    setWakeUpLevel(wakeUpLevel)
                    setWakeUpTimer(wakeUpTimer)
                }
            }

            index++
        }

        // 0x02: button configuration, 16 bytes per button
        if (data[0] == 0x02.toByte()) {
            index++
            val buttonCnt = data[index]
            // Skips the sub-command byte and the count byte (index becomes 2) and requires the
            // rest to be whole 16-byte records. For example, a 34-byte payload gives 32 bytes,
            // which is 2 records.
            val cfgLen = (data.size - ++index) % 16

            if (cfgLen == 0) {
                val btnCnt = (data.size - index) / 16
                var currBtnCnt = 0
                // Each record is 1 byte key index, 1 byte, 1 byte function, 7 address bytes, a
                // 2-byte region id and a 4-byte unit index, for 16 bytes in total.
                while (currBtnCnt < btnCnt) {
                    val btnIndex = data[index++]
                    val index1 = data[index++]
                    val swFun = data[index++]
                    val addr = ByteArray(7)
                    System.arraycopy(data, index, addr, 0, addr.size)
                    index += addr.size
                    val regionId = Util.byte2short(data, index)
                    index += 2
                    val unitIndex = Util.byte2int(data, index)
                    index += 4
                    if (swFun == 0.toByte() && Util.byte2HexStr(addr) == "00000000000000")
                        PanelSwitchConfigBean(currBtnCnt)
                    ++currBtnCnt
                }
            }
        }
    }

    private fun comparisonSwitchConfig(
        index: Int,
        swTarget: Int,
        mac: String?,
        unitIndex: Int?,
        swFun: Int?,
        sceneId: Int?,
        roomId: Int?
    ) {
    }

    /**
     * Maps 0..100 percent linearly onto 0..65535 with integer division. For example, 50 gives 50 *
     * 65535 / 100 = 32767, and 100 gives 65535. The largest product, 6553500, fits in an Int.
     */
    private fun percentToLevel(percent: Int): Int {
        return percent * (Math.pow(
            2.0,
            16.0
        ) - 1).toInt() / 100
    }

    override fun getDevice(): MGDeviceBean {
        return device
    }

    /**
     * When no panel data is held, the presenter receives a new empty bean that is not stored here,
     * so changes made to it are not kept.
     */
    override fun getPanelData(): PanelDataBean {
        return paneData ?: PanelDataBean()
    }

    /**
     * Takes the presenter's stored panel data. If any of sleep level, wake-up level or timer is
     * non-zero, it pushes them to the device and refreshes the sliders. If all three are zero,
     * nothing is sent and the screen is left as it is.
     */
    override fun setServicePanelData(panelData: PanelDataBean) {
        paneData = panelData
        if (paneData!!.getSleepLevel() != 0
            || paneData!!.getWakeUpLevel() != 0
            || paneData!!.getWakeUpTimer() != 0
        ) {
            MeshUtil.getInstance()
                .sendPanelLevel(
                    device,
                    paneData!!.getSleepLevel(),
                    paneData!!.getWakeUpLevel()
                )
            MeshUtil.getInstance()
                .sendPanelTimer(device, paneData!!.getWakeUpTimer())
            initData()
        }

    }

    override fun setSwitchConfig(configs: List<PanelSwitchConfigBean>) {
        switchConfigList.clear()
        switchConfigList.addAll(configs)
        initSwitchName()
    }

    /**
     * Stops the BLE link that only low-power panels open, before the base teardown runs.
     */
    override fun onDestroy() {
        if (device?.productAttr?.isLowPower == true) {
            BLEConnectUtil.getInstance().stop()
        }
        super.onDestroy()
    }

    /**
     * Logs the control status and forwards it to BLEConnectUtil, which needs these status
     * callbacks for its connection handling.
     */
    override fun onClientControlTargetStatus(
        srcType: Byte?,
        addr: ByteArray?,
        status: Byte?,
        controlType: Byte?,
        controlTarget: ByteArray?
    ) {
        super.onClientControlTargetStatus(
            srcType,
            addr,
            status,
            controlType,
            controlTarget
        )
        LogUtils.e("onClientControlTargetStatus>>" + "status=" + status + "  " + "controlType=" + controlType + " addr=" + addr + " srcType=" + srcType + " controlTarget=" + controlTarget)
        BLEConnectUtil.getInstance()
            .onClientControlTargetStatus(
                srcType,
                addr,
                status,
                controlType,
                controlTarget
            )
    }
}
