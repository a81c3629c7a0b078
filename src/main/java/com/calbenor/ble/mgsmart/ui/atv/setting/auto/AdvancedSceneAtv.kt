/*
 * Edits an automation scene made of a timeline of times, where each time holds a list of device
 * actions shown in a list filtered by device type. The presenter owns the scene, which it loads
 * from the intent's "data" extra. It pushes timeline and list contents back through the
 * IAdvancedScene callbacks such as refreshTimeShift, showControlList and updateTimeCount. The
 * activity forwards timeline edits, device-type switches and control input to the presenter, and
 * the controls act on the checked rows of mAdapter. mSpinnerType decides which control rows are
 * visible and how list clicks behave, and onCheckChange re-syncs the controls from a checked
 * device whenever the selection changes. New devices arrive either through a bus event or, for
 * third-party devices, through an activity result.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.auto

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.SeekBar
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.constant.ComfortConst
import com.calbenor.ble.mgsmart.constant.expand.cctProgress2CCK
import com.calbenor.ble.mgsmart.constant.expand.getCheck
import com.calbenor.ble.mgsmart.constant.expand.level2CCTProgress
import com.calbenor.ble.mgsmart.constant.expand.level2Percent
import com.calbenor.ble.mgsmart.constant.expand.setCheck
import com.calbenor.ble.mgsmart.constant.expand.showTransitionTimer
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceActionBean
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceSceneBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.getReadOnOff
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IAdvancedScene
import com.calbenor.ble.mgsmart.mvp.presenter.atv.AdvancedScenePresenter
import com.calbenor.ble.mgsmart.ui.adapter.fgm.HomeDevAdapter
import com.calbenor.ble.mgsmart.ui.custom.PickColorsView
import com.calbenor.ble.mgsmart.ui.custom.TimerShaftView
import com.calbenor.ble.mgsmart.ui.dialog.ColorReplaceDialog
import com.calbenor.ble.mgsmart.ui.dialog.CycleSetDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.ThirdCtlDialog
import com.calbenor.ble.mgsmart.ui.pop.PopSpinner
import com.calbenor.ble.mgsmart.ui.pop.PopSpinnerWheel
import com.calbenor.ble.mgsmart.ui.pop.PopTimePick
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import kotlinx.android.synthetic.main.activity_advanced_scene.*

/**
 * 自动化高级场景
 */
class AdvancedSceneAtv : BaseBleActivity<IAdvancedScene, AdvancedScenePresenter>(), IAdvancedScene,
    TimerShaftView.TimeShaftListener {

    // Spinner positions. Each value equals the index of its label in the list built by
    // showDevTypeSpinner, so the chosen position can be stored directly as mSpinnerType.
    companion object {
        //灯光
        const val SPINNER_TYPE_LIGHT = 0

        //窗帘
        const val SPINNER_TYPE_CURTAIN = 1

        //温控
        const val SPINNER_TYPE_COMFORT = 2

        //第三方设备
        const val SPINNER_TYPE_THIRD_DEV = 3

        //安全
        const val SPINNER_TYPE_SAFETY = 4
    }

    // Current device-type filter, one of the SPINNER_TYPE_* values. It is passed to every
    // presenter list refresh and changes item-click behaviour and the level bar's display.
    var mSpinnerType = SPINNER_TYPE_LIGHT

    // Time of the last throttled level send from sbLevel. The CCT bar keeps its own separate copy,
    // so the two bars throttle independently.
    private var lastTime = 0L

    // Assigned in initLayoutAfter and used to receive the third-party device list picked on
    // another screen.
    lateinit var startActivityLauncher: ActivityResultLauncher<Intent>

    var mAdapter: HomeDevAdapter = HomeDevAdapter()

    val delDlg by lazy {
        HintDialog(this)
    }

    private val mThirdCtlDlg by lazy {
        ThirdCtlDialog(this)
    }
    private val mPopSpinner by lazy {
        PopSpinner(this)
    }

    private val mPopDelayTime by lazy {
        PopTimePick(this)
    }
    val mSpeedSpinner by lazy {
        PopSpinnerWheel(this)
    }
    val mTempSpinner by lazy {
        PopSpinnerWheel(this)
    }
    val mACModelSpinner by lazy {
        PopSpinnerWheel(this)
    }
    val mDlgReplaceColor by lazy {
        ColorReplaceDialog(this)
    }
    // Display texts built in the same order as ComfortConst.listACModel, so an index in this list
    // maps back to the same index in the constant list.
    val mAcModelList by lazy {
        val list = arrayListOf<String>()
        ComfortConst.listACModel.forEach {
            list.add(ComfortConst.getACModelText(it))
        }
        list
    }
    // Display texts in the same order as ComfortConst.listSpeed, so indexes line up in the same
    // way.
    val mSpeedList by lazy {
        val list = arrayListOf<String>()
        ComfortConst.listSpeed.forEach {
            list.add(ComfortConst.getSpeedText(it))
        }
        list
    }


    override fun initPresenter(): AdvancedScenePresenter {
        return AdvancedScenePresenter()
    }

    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        when (bus.busId) {
            // The selected devices are added at the time currently checked on the timeline and
            // under the current type filter. The cast assumes the sender posted an ArrayList of
            // IControl.
            R.id.select_dev_list -> {
                mPresenter.onSelectDevResult(
                    viewTimeShaft.getCheckTime(),
                    mSpinnerType,
                    bus.obj as ArrayList<IControl>
                )
            }
        }
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle.text = "自动化高级场景"
        tvMenu.text = "保存"
        // Registration happens during setup, as the activity result API requires it before the
        // activity starts. A result without a "data" extra is ignored.
        startActivityLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                it?.data?.getSerializableExtra("data")?.let { bean ->
                    mPresenter.onSelectThirdDevResult(
                        viewTimeShaft.getCheckTime(),
                        bean as ArrayList<ThirdDeviceBean>
                    )
                }
            }
        // The scene must be passed in as "data". If it is missing, the cast of null to the
        // non-null type throws and setup stops here.
        mPresenter.initData(intent.getSerializableExtra("data") as AdvanceSceneBean)
        viewTimeShaft.setListener(this)
        rvControl.adapter = mAdapter
        mAdapter.needDelBtn = true
        mAdapter.needErrorIcon = false
        // Each listed view ignores repeated taps inside the debounce window before its click
        // reaches the shared listener.
        ClickUtils.applySingleDebouncing(
            arrayOf<View>(
                btnAdd,
                tvBack,
                btAllSel,
                btAllUnSel,
                btDevType,
                btCycle,
                tvMenu,
                rlTransitionTime,
                tvAcModel,
                tvTemp,
                tvSpeed
            ), AdvancedSceneAtvClickListener(this@AdvancedSceneAtv)
        )
        // In third-party mode a tap opens the control dialog for that action. In every other mode
        // it toggles the row's check, redraws only that row and re-syncs the controls.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (mSpinnerType == SPINNER_TYPE_THIRD_DEV) {
                showThirdCtlDlg(mAdapter.data[position] as AdvanceActionBean)
            } else {
                val node = adapter.data[position] as BaseNode
                node.setCheck(!node.getCheck())
                mAdapter.notifyItemChanged(position)
                onCheckChange()
            }
        }
        mAdapter.addChildClickViewIds(com.calbenor.ble.mghome.R.id.btnDel)
        mAdapter.setOnItemChildClickListener(ItemChildClickListener(this))
        mAdapter.addChildLongClickViewIds(R.id.tvRGB, com.calbenor.ble.mghome.R.id.tvInfo)
        mAdapter.setOnItemChildLongClickListener(ItemChildLongClickListener(this))
        // onClick fires after the switch has toggled, so isChecked already holds the new state
        // that is sent.
        swSwitch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mPresenter.setOnOff(swSwitch.isChecked)
            }
        })
        sbLevel.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // A curtain shows its opening as the inverse of the bar, so progress 30 is shown
                // as 70%.
                val value = if (mSpinnerType == SPINNER_TYPE_CURTAIN) 100 - progress else progress
                tvProgressLevel.text = String.format("%s%%", value)
                // Programmatic updates, such as those from initControlViewStatus, only refresh the
                // label and are not sent.
                if (!fromUser) {
                    return
                }
                // While the user drags, a live (non-final) level is sent at most once per 100 ms.
                // Any intermediate values are dropped.
                if (System.currentTimeMillis() - lastTime > 100) {
                    lastTime = System.currentTimeMillis()
                    mPresenter.setLevel(progress, false)
                }
            }

            // When no row is checked this only shows a warning. The drag itself still goes ahead.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                val selList = mAdapter.data.filter{
                    it.getCheck()
                }
                if (mAdapter.data.isEmpty() || selList.isEmpty()) {
                    showToast("请先选择设备")
                }
            }

            // On release the final value is sent with the final flag true, whatever the throttle
            // dropped during the drag.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val level = DeviceUtil.percent2Level(seekBar?.progress ?: 0)
                LogUtils.e("progress=${seekBar?.progress}")
                if (level == 0) {
                    mPresenter.setLevel(seekBar?.progress ?: 0, true)
                } else {
                    mPresenter.setLevel(seekBar?.progress ?: 0, true)
                }
            }
        })
        sbCtl.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            private var lastTime = 0L
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // The label follows the bar on every change, including programmatic ones, while
                // sending below is limited to user drags and throttled to 100 ms.
                val cctK = cctProgress2CCK(progress)
                tvProgressCtl.text = String.format("%sk", cctK)
                if (!fromUser) {
                    return
                }
                if (System.currentTimeMillis() - lastTime > 100) {
                    lastTime = System.currentTimeMillis()
                    mPresenter.setCCT(seekBar?.progress ?: 0, false)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                val selList = mAdapter.data.filter{
                    it.getCheck()
                }
                if (mAdapter.data.isEmpty() || selList.isEmpty()) {
                    showToast("请先选择设备")
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Choosing a colour temperature clears the colour swatch, so only one of CCT and
                // colour appears as the active setting.
                tvColor.text = " "
                // Progress maps to Kelvin in 100 K steps starting at 2700 K. For example, progress
                // 0 gives 2700 K and progress 38 gives (38 + 27) × 100 = 6500 K.
                val cctK = ((seekBar?.progress ?: 0) + 27) * 100
                val cct = DeviceUtil.cctK2Level(cctK)
                tvProgressCtl.text = String.format("%sk", cctK)
                tvColor.setBackgroundColor(Color.TRANSPARENT)
                LogUtils.e("cct=$cct progress=${seekBar?.progress} cctK=$cctK")
                mPresenter.setCCT(seekBar?.progress ?: 0, true)
            }
        })
        colorPickerView.setListener(object : PickColorsView.PickColorListener {
            // The picked colour is sent together with the current brightness, which is converted
            // from sbLevel's percent to a device level. Nothing is sent when no row is checked.
            override fun onColorSel(c: Int) {
                val selList = mAdapter.data.filter{
                    it.getCheck()
                }
                if (mAdapter.data.isEmpty() || selList.isEmpty()) {
                    showToast("请先选择设备")
                    return
                }
                LogUtils.e("color=${Color.red(c)}, ${Color.green(c)} ,${Color.blue(c)}")
                tvColor.text = ""
                tvColor.setBackgroundColor(c)
                mPresenter.setColor(c, DeviceUtil.percent2Level(sbLevel.progress))
            }

            // Gives the picker the controls of the checked action rows. Rows without a control are
            // skipped.
            override fun onControlList(): java.util.ArrayList<IControl> {
                val list = arrayListOf<IControl>()
                mAdapter.data.filter {
                    it.getCheck()
                }.forEach {
                    if (it is AdvanceActionBean) {
                        it.control?.let { control -> list.add(control) }
                    }
                }
                return list
            }

        })
    }

    /**
     * 根据执行设备的状态初始化界面
     */
    private fun initControlViewStatus(actionDev: AdvanceActionBean) {
        // Sets the switch and transition time for any device type. The sliders and comfort fields
        // are only touched for lights, curtains and triad panels, so other types leave them as
        // they were.
        actionDev.let { action ->
            action.control?.let { device ->
                swSwitch.isChecked = action.onOff()
                tvTransitionTime.text = action.transitionTime.showTransitionTimer()
                when (device.deviceType) {
                    DeviceType.light -> {
                        sbLevel.progress = level2Percent(action.actionLevel)
                        sbCtl.progress = level2CCTProgress(action.actionCCT)
                    }
                    DeviceType.curtain -> {
                        sbLevel.progress = level2Percent(action.actionLevel)
                    }
                    // Comfort fields are only filled when the control is an MGDeviceBean with a
                    // panel config. The panel mode decides which fields are editable, and fields
                    // that do not apply show "--".
                    DeviceType.triadPanel -> {
                        if (action.control is MGDeviceBean) {
                            val control = (action.control as MGDeviceBean).triadPanelConfig
                            control?.let {
                                when (it.panelMode) {
                                    ComfortConst.PANEL_MODE_AC -> {
                                        tvAcModel.isEnabled = true
                                        tvTemp.isEnabled = true
                                        tvSpeed.isEnabled = true
                                        tvAcModel.text =
                                            ComfortConst.getACModelText(action.actionACModel)
                                        tvSpeed.text =
                                            ComfortConst.getSpeedText(action.actionSpeed)
                                        swSwitch.isChecked = action.onOff()
                                        tvTemp.text = String.format("%s°C", action.actionTemp)
                                    }
                                    ComfortConst.PANEL_MODE_FH -> {
                                        tvAcModel.isEnabled = false
                                        tvTemp.isEnabled = true
                                        tvSpeed.isEnabled = false
                                        tvAcModel.text = "--"
                                        tvSpeed.text = "--"
                                        swSwitch.isChecked = action.onOff()
                                        tvTemp.text = String.format("%s°C", action.actionTemp)
                                    }
                                    ComfortConst.PANEL_MODE_FA -> {
                                        tvAcModel.isEnabled = false
                                        tvTemp.isEnabled = false
                                        tvSpeed.isEnabled = false
                                        tvAcModel.text = "--"
                                        tvSpeed.text =
                                            ComfortConst.getSpeedText(action.actionSpeed)
                                        swSwitch.isChecked = action.onOff()
                                        tvTemp.text = "--"
                                    }
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * 设置循环次数和时间
     */
    fun showCycleSetting() {
        // The stored round end time is divided by 1000 for the dialog, so 5000 is shown as 5. The
        // confirmed values go back to the presenter as the dialog returns them.
        CycleSetDialog(this).showDialog().setInitData(
            mPresenter.getData().actionLoopCounter,
            mPresenter.getData().actionRoundEndTime / 1000
        ).addConfirmEvent { count, time ->
            mPresenter.updateCycleSetting(count, time)
        }
    }

    /**
     * 显示设备类型
     */
    fun showDevTypeSpinner() {
        // The callback runs on each pick. It updates the visible control rows, the button label
        // and the slider skin, then reloads the list for the currently checked time.
        mPopSpinner.setCallback { pos: Int ->
            mSpinnerType = pos
            // The bar's drawable bounds are saved before the drawable is swapped, because a new
            // drawable has no bounds until the next layout. Copying them keeps the bar drawn at
            // the right size at once.
            val pro = sbLevel.progressDrawable
            val bounds = pro.bounds
            btDevType.text = when (pos) {
                SPINNER_TYPE_CURTAIN -> {
                    layoutDefCtl.visibility = View.VISIBLE
                    layoutComfort.visibility = View.GONE
                    rlTransitionTime.visibility = View.VISIBLE
                    rlLevel.visibility = View.VISIBLE
                    rlCtl.visibility = View.GONE
                    rlColor.visibility = View.GONE
                    sbLevel.progressDrawable = ContextCompat.getDrawable(this, R.drawable.bg_seek_bar_curtain)
                    sbLevel.progressDrawable.bounds = bounds
                    tvLabelLevel.text = "开合度调整"
                    "窗帘"
                }
                // Comfort and third-party modes hide the whole default control block, so its inner
                // rows can keep their previous visibility.
                SPINNER_TYPE_COMFORT -> {
                    layoutDefCtl.visibility = View.GONE
                    layoutComfort.visibility = View.VISIBLE
                    rlTransitionTime.visibility = View.VISIBLE
                    "温控设备"
                }
                SPINNER_TYPE_THIRD_DEV -> {
                    layoutDefCtl.visibility = View.GONE
                    layoutComfort.visibility = View.GONE
                    rlTransitionTime.visibility = View.GONE
                    "第三方设备"
                }
                // Safety devices keep only the on/off switch from the default block.
                SPINNER_TYPE_SAFETY -> {
                    layoutDefCtl.visibility = View.VISIBLE
                    layoutComfort.visibility = View.GONE
                    rlTransitionTime.visibility = View.GONE
                    rlLevel.visibility = View.GONE
                    rlCtl.visibility = View.GONE
                    rlColor.visibility = View.GONE
                    "安全"
                }
                else -> {
                    layoutDefCtl.visibility = View.VISIBLE
                    layoutComfort.visibility = View.GONE
                    rlTransitionTime.visibility = View.VISIBLE
                    rlLevel.visibility = View.VISIBLE
                    rlCtl.visibility = View.VISIBLE
                    rlColor.visibility = View.VISIBLE
                    sbLevel.progressDrawable = ContextCompat.getDrawable(this, R.drawable.bg_seek_bar_light)
                    sbLevel.progressDrawable.bounds = bounds
                    tvLabelLevel.text = "亮度调整"
                    "灯光"
                }
            }
            mPresenter.refreshList(viewTimeShaft.getCheckTime(), mSpinnerType)
        }
        val list = arrayListOf<String>()
        list.add("灯光")
        list.add("窗帘")
        list.add("温控设备")
        list.add("第三方设备")
        list.add("安全")
        mPopSpinner.setData(list)
        mPopSpinner.showAsDropDown(btDevType)
    }

    /**
     * 选择渐变时间
     */
    fun showTransitionTimeDlg() {
        // A transition time needs at least one checked row to apply to.
        if (mAdapter.data.filter{
                it.getCheck()
            }.isEmpty()) {
            showToast("请先选择设备")
            return
        }
        mPopDelayTime.setListener(object : PopTimePick.OnPopWheelListener {
            override fun onPick(
                first: Int,
                seconds: Int,
                millis: Int,
                isCheck: Boolean
            ) {
                // 秒 * 1000 + 毫秒
                val transitionTime = seconds * 1000 + millis
                mAdapter.data.filter{
                    it.getCheck()
                }.forEach {
                    if (it is AdvanceActionBean) {
                        it.transitionTime = transitionTime
                    }
                }
                mPresenter.refreshDevsStatus()
            }

        })
        // The seconds wheel offers 0–59 and the millisecond wheel offers 0–900 in steps of 100.
        // The first wheel is disabled, so the longest choice is 59 900 ms.
        var secondValues = arrayListOf<Int>()
        for (i in 0..59)
            secondValues.add(i)
        var millisValues = arrayListOf<Int>()
        for (i in 0..9)
            millisValues.add(i * 100)
        mPopDelayTime.setSecondWheelData(secondValues, "秒")
        mPopDelayTime.setThirdWheelData(millisValues, "毫秒")
        mPopDelayTime.setWheelEnable(false, true, true)

        mPopDelayTime.showAtLocation(tvTime, Gravity.CENTER, 0, 0)
    }

    /**
     * 显示第三方设备控制对话框
     */
    private fun showThirdCtlDlg(action: AdvanceActionBean) {
        // The dialog is shown even when the action has no third-party device. Its data and
        // callbacks are bound only when that device exists, and the confirm callback is tied to
        // this specific action.
        mThirdCtlDlg.show()
        action.thirdDeviceBean?.let {
            mThirdCtlDlg.setData(it)
            mThirdCtlDlg.setThirdCtlCallback(ThirdCtlSender)
            mThirdCtlDlg.setSureCallback(ThirdStatusUpdate(action))
        }
    }

    override fun onAddTime(time: Int) {
    }

    override fun onChangeTime(oldTime: Int, newTime: Int) {
        mPresenter.changeTime(oldTime, newTime)
    }

    override fun onChangeTimeShaft(timeShaftList: Map<Int, Int>) {
        mPresenter.changeTimeShaft(timeShaftList)
    }

    override fun onDelTime(time: Int) {
        mPresenter.delTime(time)
    }

    // Selecting a time on the timeline reloads the list for that time under the current type
    // filter.
    override fun onTimeSelect(time: Int) {
        mPresenter.refreshList(time, mSpinnerType)
    }

    // Reads the check through the bean's own check property and keeps only AdvanceActionBean rows.
    override fun getCheckList(): MutableList<AdvanceActionBean> {
        return mAdapter.data
            .filter{ it is AdvanceActionBean && it.check }
            .map{ it as AdvanceActionBean }
            .toMutableList()
    }

    // After the timeline is rebuilt, the first time is selected and its list is loaded. With an
    // empty time list, both the selection and the current list stay as they were.
    override fun refreshTimeShift(list: IntArray, counts: MutableMap<Int, Int>) {
        viewTimeShaft.initTimeList(list)
        viewTimeShaft.updateCounts(counts)
        if (list.isNotEmpty()) {
            viewTimeShaft.initSelect(list[0])
            onTimeSelect(list[0])
        }
    }

    // Replaces the adapter data with a new list. Check marks come from the beans, so previously
    // checked rows stay checked only if their beans say so.
    override fun showControlList(list: MutableList<AdvanceActionBean>) {
        mAdapter.setNewInstance(list.map { it as BaseNode }.toMutableList())
    }

    override fun updateTimeCount(time: Int, count: Int) {
        viewTimeShaft.updateCount(time, count)
    }

    // Tells the caller the scene was saved and closes the editor.
    override fun onSaveSuccess() {
        setResult(RESULT_OK)
        finish()
    }

    // Redraws every row so that status changes made on the beans appear in the list.
    override fun onRefreshStatusNotify() {
        super.onRefreshStatusNotify()
        mAdapter.notifyDataSetChanged()
    }


    /**
     * 根据所选设备的状态切换界面显示
     */
    fun onCheckChange() {
        var list = mAdapter.data.filter{
            it.getCheck()
        }
        // Updates the select-all buttons from the selection: no rows checked marks "unselect all",
        // all rows checked marks "select all", and a partial selection marks neither.
        if (list.isEmpty()) {
            btAllSel.setSelected(false)
            btAllUnSel.setSelected(true)
        } else {
            if (list.size == mAdapter.data.size) {
                btAllSel.setSelected(true)
                btAllUnSel.setSelected(false)
            } else {
                btAllSel.setSelected(false)
                btAllUnSel.setSelected(false)
            }
        }
        when (mSpinnerType) {
            // Controls are loaded from the first checked row whose device reads as on. If none is
            // on, the first checked row is used instead, because the return inside the inline
            // forEach leaves onCheckChange after one item. With nothing checked, the controls are
            // left unchanged.
            SPINNER_TYPE_LIGHT, SPINNER_TYPE_CURTAIN -> {
                val firstOn = list.find {
                    it is AdvanceActionBean && it.control?.getReadOnOff() == true
                }
                firstOn?.let {
                    initControlViewStatus(it as AdvanceActionBean)
                } ?: run {
                    list.forEach {
                        initControlViewStatus(it as AdvanceActionBean)
                        return
                    }
                }
            }
            SPINNER_TYPE_COMFORT -> {
                val firstOn = list.find {
                    it is AdvanceActionBean && it.control?.getReadOnOff() == true
                }
                firstOn?.let {
                    initControlViewStatus(it as AdvanceActionBean)
                } ?: run {
                    list.forEach {
                        initControlViewStatus(it as AdvanceActionBean)
                        return
                    }
                }
            }
            // Third-party and safety rows do not change the controls when the selection changes.
            SPINNER_TYPE_THIRD_DEV -> {

            }
            SPINNER_TYPE_SAFETY -> {

            }
        }
    }

    override fun needBus(): Boolean {
        return true
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_advanced_scene
    }
}
