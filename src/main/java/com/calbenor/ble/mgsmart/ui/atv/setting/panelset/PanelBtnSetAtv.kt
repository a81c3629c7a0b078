/*
 * Lets the user bind one panel button to a target: a device or group, a whole-room group, a scene,
 * an automation task or a third-party device. The switch config, panel device and panel id come
 * from the intent. The presenter's floor list fills the left tree, and picking a room fills the
 * right list according to the current spinnerType. Tapping a right-hand checkbox stores selItem,
 * writes the target fields into switchConfig and opens a dialog. Confirming that dialog fills in
 * the function fields and calls the presenter's save, and onSaveSuccess then closes the screen.
 * The presenter reads state back through the getters at the end, and getSelItem throws if nothing
 * is selected.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.panelset

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.constant.expand.setCheck
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceSceneBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelBtnFuncBean
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelSwitchConfigBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IPanelBtnSet
import com.calbenor.ble.mgsmart.mvp.presenter.atv.PanelBtnSetPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.PanelSelDevLeftAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.PanelSelDevRightAdapter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.ui.dialog.PanelBtnFuncDlg
import com.calbenor.ble.mgsmart.ui.dialog.ThirdCtlDialog
import com.calbenor.ble.mgsmart.ui.pop.PopSpinner
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil
import com.brivirix.device.mg.serialport.utils.toHexString

class PanelBtnSetAtv : BaseBleActivity<IPanelBtnSet, PanelBtnSetPresenter>(), IPanelBtnSet {
    companion object {
        /**
         * These values are the indexes of the five labels that showPop adds, in the same order,
         * because the popup's callback index is stored directly as spinnerType.
         */
        const val SPINNER_TYPE_DEVICE = 0
        const val SPINNER_TYPE_ROOM = 1
        const val SPINNER_TYPE_SCENE = 2
        const val SPINNER_TYPE_ADVANCED = 3
        const val SPINNER_TYPE_THIRD_DEVICE = 4
    }

    /**
     * Has SOURCE retention only, so it just marks spinnerType and nothing is checked at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class PanelSpinnerType

    override fun setLayoutId(): Int {
        return R.layout.atv_panel_btn_set
    }

    override fun initPresenter(): PanelBtnSetPresenter {
        return PanelBtnSetPresenter()
    }

    private val leftAdapter = PanelSelDevLeftAdapter()
    private val rightAdapter = PanelSelDevRightAdapter()

    /**
     * Both lists are cleared and refilled in place and then handed back to their adapters, so each
     * adapter keeps working on the same list object.
     */
    private val dataList = mutableListOf<BaseNode>()
    private val rightList = mutableListOf<BaseNode>()

    internal var inputNameDlg: InputNameDialog? = null

    /**
     * Assigned from the intent in initLayoutAfter. Every selection and dialog result is written
     * onto this one object, which the presenter reads through getPanelSwitchConfig.
     */
    private lateinit var switchConfig: PanelSwitchConfigBean
    private lateinit var panelDevice: MGDeviceBean

    /**
     * Stays at -1 when the intent has no "panelId" extra.
     */
    private var panelId = 0L
    /**
     * The single right-list item chosen as the target. Most checkbox handlers call removeSelected
     * first, so the earlier item is unchecked before a new one is set.
     */
    private var selItem: BaseNode? = null

    internal var funcDlg: PanelBtnFuncDlg? = null
    private lateinit var funData: PanelBtnFuncBean

    private var thirdCtlDlg: ThirdCtlDialog? = null

    /**
     * Decides both how rightListChange fills the list and which btnType setSwitchConfig writes for
     * a GroupBean.
     */
    @PanelSpinnerType
    private var spinnerType = SPINNER_TYPE_DEVICE

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text = "按钮设置"
        findViewById<TextView>(R.id.tvMenu).text = "清除"

        // Both casts throw if the extras are missing or have another type, so the caller must pass
        // "swConfig" and "panelDev".
        switchConfig =
                intent.getSerializableExtra("swConfig") as PanelSwitchConfigBean
        panelDevice = intent.getSerializableExtra("panelDev") as MGDeviceBean
        panelId = intent.getLongExtra("panelId", -1L)

        findViewById<TextView>(R.id.tvName).text = switchConfig.btnName
        // Debouncing applies to all four views, so fast repeated taps don't open the popup or
        // dialogs twice.
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(
                findViewById<TextView>(R.id.btType),
                findViewById<TextView>(R.id.tvMenu),
                findViewById<TextView>(R.id.tvName),
                findViewById<ImageView>(R.id.tvBack)
            )
        ) { view ->
            when (view.id) {
                R.id.btType -> showPop()
                R.id.tvBack -> finish()
                R.id.tvMenu -> {
                    // The config is cleared only when the user confirms; "返回" just closes the
                    // dialog.
                    HintDialog(this)
                        .setMessage("清空后按钮将无配置，请确认")
                        .setIconState(HintDialog.State.Wrong)
                        .setLeftBtnText("返回")
                        .setRightBtnText("确定")
                        .setSureCallback { mPresenter.clearPanelConfig() }.show()
                }
                R.id.tvName -> showReNameDlg()
            }
        }
        initRecyclerView()

        // The floors arrive back through setDataList, which also selects the first room.
        mPresenter.getDataList()
    }


    private fun initRecyclerView() {
        findViewById<SwipeRefreshLayout>(R.id.mSwipe).isEnabled = false
        findViewById<RecyclerView>(R.id.mRecyclerLeft).adapter = leftAdapter
        leftAdapter.setNewInstance(dataList)
        // Room rows become the selected room and rebuild the right list. Any other row is a floor
        // node and just expands or collapses.
        leftAdapter.setOnItemClickListener { _, _, position ->
            val data = leftAdapter.data[position]
            if (data is RoomBean) {
                leftAdapter.selectRoom = data
                leftAdapter.notifyDataSetChanged()
                rightListChange()
            } else {
                leftAdapter.expandOrCollapse(position)
            }

        }
        findViewById<RecyclerView>(R.id.mRecyclerRight).adapter = rightAdapter
        rightAdapter.setNewInstance(rightList)
        // mTCheckBox comes from another module's R class, so it has to be fully qualified here and
        // in the when branch below.
        rightAdapter.addChildClickViewIds(
            R.id.mGroupCheckbox,
            com.calbenor.ble.mghome.R.id.mTCheckBox,
            R.id.mSceneCheckBox,
            R.id.ivSceneSwitch,
            R.id.mAdvancedCheckBox,
            R.id.cbThirdDev
        )
        rightAdapter.setOnItemChildClickListener { _, view, position ->
            val data = rightAdapter.data[position]
            when (view.id) {
                // In room mode this GroupBean is one of the synthetic room groups built in
                // rightListChange, so the dialog title shows the room's name.
                R.id.mGroupCheckbox -> {
                    removeSelected()
                    (data as GroupBean).check = true
                    if (spinnerType == SPINNER_TYPE_ROOM) {
                        selItem = data
                        setSwitchConfig()
                        showFuncDlg("房间：${leftAdapter.selectRoom?.roomName}")
                        rightAdapter.notifyDataSetChanged()
                    } else {
                        selItem = data
                        setSwitchConfig()
                        showFuncDlg("群组")
                        rightAdapter.notifyDataSetChanged()
                    }
                }
                // removeSelected runs before the offline check, so tapping an offline device also
                // clears the previous selection and leaves selItem null.
                com.calbenor.ble.mghome.R.id.mTCheckBox -> {
                    removeSelected()
                    var title: String = ""
                    if (data is MGDeviceBean) {
                        if (data.isOffline()){
                            showToast("设备已离线")
                            return@setOnItemChildClickListener
                        }
                        data.check = true
                        title = "设备：${data.deviceName}"
                    }
                    selItem = data
                    setSwitchConfig()
                    showFuncDlg(title)
                    rightAdapter.notifyDataSetChanged()
                }
                // Scenes take no function parameters, so the user only confirms and save runs
                // straight away, with btnType 3 already set.
                R.id.mSceneCheckBox -> {
                    removeSelected()
                    var name: String = ""
                    if (data is SceneBean) {
                        data.check = true
                        name = data.sceneName
                    }
                    selItem = data
                    setSwitchConfig()
                    rightAdapter.notifyDataSetChanged()
                    showSureScene(name)
                }
                // Fires the scene over the mesh at once as a test. The selection and switchConfig
                // stay unchanged.
                R.id.ivSceneSwitch -> {
                    if (data is SceneBean) {
                        AppCommUtil.vibrate()
                        MeshUtil.getInstance().sendScene(data.sceneId)
                    }
                }
                R.id.mAdvancedCheckBox -> {
                    removeSelected()
                    var title: String = ""
                    if (data is AdvanceSceneBean) {
                        data.check = true
                        title = data.name
                    }
                    selItem = data
                    setSwitchConfig()
                    rightAdapter.notifyDataSetChanged()
                    showFuncDlg(title)
                }
                // Unlike the other branches, this one neither calls removeSelected nor sets a
                // check flag; selItem is simply replaced.
                R.id.cbThirdDev -> {
                    selItem = data
                    setSwitchConfig()
                    showThirdCtlDlg(data as ThirdDeviceBean)
                }
            }
        }
    }

    /**
     * Rebuilds rightList for the selected room and does nothing when no room is selected.
     */
    private fun rightListChange() {
        leftAdapter.selectRoom?.let { room ->
            rightList.clear()
            when (spinnerType) {
                SPINNER_TYPE_DEVICE -> {
                    rightList.addAll(room.groupList)
                    rightList.addAll(room.deviceList)
                }
                // Builds three synthetic groups that use the room's own group ids. For example,
                // with devices L (light) and C (curtain) plus a light group holding L2, the groups
                // are all=[L,C,L2], light=[L,L2] and curtain=[C].
                SPINNER_TYPE_ROOM -> {
                    val allGroup = GroupBean(
                        room.id,
                        room.roomGroupId,
                        "房间内的所有设备",
                        DeviceType.unable
                    )
                    val lightGroup = GroupBean(
                        room.id,
                        room.lightGroupId,
                        "房间内的灯光设备",
                        DeviceType.light
                    )
                    val curtainGroup = GroupBean(
                        room.id,
                        room.curtainsGroupId,
                        "房间内的窗帘设备",
                        DeviceType.curtain
                    )
                    room.deviceList.forEach {
                        allGroup.deviceList.add(it)
                        // The isLightDev check comes first, so a device that passes it never
                        // reaches the curtain check.
                        if (it.productAttr.isLightDev) {
                            lightGroup.deviceList.add(it)
                        } else if (it.productAttr.deviceType == DeviceType.curtain) {
                            curtainGroup.deviceList.add(it)
                        }
                    }

                    // Group members are appended as they are, and a group only adds to lightGroup
                    // or curtainGroup when its groupType is light or curtain.
                    room.groupList.forEach { group ->
                        allGroup.deviceList.addAll(group.deviceList)
                        if (group.groupType == DeviceType.light) {
                            lightGroup.deviceList.addAll(group.deviceList)
                        } else if (group.groupType == DeviceType.curtain) {
                            curtainGroup.deviceList.addAll(group.deviceList)
                        }
                    }
                    rightList.add(allGroup)
                    rightList.add(lightGroup)
                    rightList.add(curtainGroup)
                }
                SPINNER_TYPE_SCENE -> rightList.addAll(room.sceneList)
                SPINNER_TYPE_ADVANCED -> {
                    // Only a request is made here. rightList is already cleared, so the list shows
                    // empty until the presenter's result comes in through showRightList.
                    mPresenter.getAdvancedList()
                }
                SPINNER_TYPE_THIRD_DEVICE -> {
                    // A null thirdDeviceList is treated as an empty list.
                    rightList.addAll(room.thirdDeviceList ?: mutableListOf())
                }
            }

            rightAdapter.setNewInstance(rightList)
        }
    }

    /**
     * Clears the check flag through the setCheck extension and forgets the selection. Callers must
     * refresh the right adapter themselves.
     */
    private fun removeSelected() {
        selItem?.let {
            it.setCheck(false)
            selItem = null
        }
    }

    private fun showSureScene(name: String) {
        HintDialog(this)
            .setMessage("确定按键执行场景:${name}")
            .setIconState(HintDialog.State.Wrong)
            .setLeftBtnText("返回")
            .setRightBtnText("确定")
            .setSureCallback {
                mPresenter.save()
            }.show()
    }

    /**
     * The dialog is created once and reused. Its callbacks are registered again on every call, so
     * they always act on the current selItem and switchConfig. typeStart captures spinnerType at
     * the moment the dialog opens.
     */
    private fun showFuncDlg(dlgTitle: String) {
        if (funcDlg == null) {
            funcDlg = PanelBtnFuncDlg(this)
        }
        funcDlg?.apply {
            val typeStart = spinnerType
            selItem?.let {
                setData(typeStart, it)
                setTitle(dlgTitle)
                setSureCallback { result ->
                    funData = result
                    // deviceType is overwritten only when the result carries a devType; otherwise
                    // the value set by setSwitchConfig stays.
                    funData.devType?.let { type ->
                        switchConfig.deviceType = type.key
                    }
                    switchConfig.funType = funData.func
                    switchConfig.para = funData.para
                    switchConfig.delayTime = funData.delayTime
                    mPresenter.save()
                }
                // Cancelling drops the selection so that no unconfirmed target stays checked.
                setCancelCallback {
                    removeSelected()
                    rightAdapter.notifyDataSetChanged()
                }
                show()
            }
        }
    }

    /**
     * The dialog is created once and reused. setThirdCtlCallback sends live control commands
     * through the gateway while the dialog is open. setSureCallback snapshots the device's
     * resulting status into switchConfig and saves it.
     */
    private fun showThirdCtlDlg(deviceBean: ThirdDeviceBean) {
        if (thirdCtlDlg == null) {
            thirdCtlDlg = ThirdCtlDialog(this)
        }

        thirdCtlDlg?.apply {
            show()
            setData(deviceBean)
            setThirdCtlCallback { dev, data ->
                GatewayUtil.INSTANCE.sendControl(dev, data)
            }
            setSureCallback {
                // Each status entry is turned into bytes and then into a hex string, and the
                // strings are joined with commas, so two entries become "hex1,hex2". With no
                // status, parameters becomes an empty string.
                switchConfig.parameters = GatewayUtil.INSTANCE.getDeviceStatus(deviceBean)?.statusCommons?.map { it.toByteArray().toHexString(false) }?.joinToString(separator = ",") ?: ""
                mPresenter.save()
            }
        }
    }

    /**
     * Maps the selected item's type to btnType: device 1, group 2, scene 3, room 4, automation 5,
     * third-party 6. unitIndex is -1 for everything except devices, which use loopIndex2Service.
     */
    private fun setSwitchConfig() {
        selItem?.let {
            if (it is AdvanceSceneBean) {
                switchConfig.deviceType = ""
                switchConfig.allId = it.id.toLong()
                switchConfig.btnType = 5
                switchConfig.deviceType = ""
                switchConfig.unitIndex = -1
            } else if (it is SceneBean) {
                switchConfig.deviceType = ""
                switchConfig.allId = it.id
                switchConfig.btnType = 3
                switchConfig.deviceType = ""
                switchConfig.unitIndex = -1
            } else if (it is GroupBean) {
                if (spinnerType == SPINNER_TYPE_ROOM) {
                    // A room binding stores the room id rather than the synthetic group's id, or
                    // -1 when no room is selected. The group's type then tells all, light or
                    // curtain apart.
                    switchConfig.allId = leftAdapter.selectRoom?.id ?: -1
                    switchConfig.btnType = 4
                    switchConfig.deviceType = it.groupType.key
                    switchConfig.unitIndex = -1
                } else {
                    switchConfig.allId = it.id
                    switchConfig.btnType = 2
                    switchConfig.deviceType = it.groupType.key
                    switchConfig.unitIndex = -1
                }
            } else if (it is MGDeviceBean) {
                switchConfig.allId = it.id
                switchConfig.btnType = 1
                switchConfig.deviceType = it.productAttr.deviceType.key
                switchConfig.unitIndex = it.loopIndex2Service
            } else if (it is ThirdDeviceBean) {
                switchConfig.deviceType = ""
                switchConfig.allId = it.id
                switchConfig.btnType = 6
                // Third-party devices get funType 5 here because their dialog returns no function
                // result.
                switchConfig.funType = 5
                switchConfig.unitIndex = -1

            }
        }
    }

    /**
     * Created once; the callback updates the label, switchConfig and the stored name together.
     * Each time it opens, it is prefilled with the current label.
     */
    internal fun showReNameDlg() {
        if (inputNameDlg == null) {
            inputNameDlg = InputNameDialog(this).setDialogTitle("面板按键名字")
                .setHint("请输入面板按键名字")
                .setCallBackName {
                    findViewById<TextView>(R.id.tvName).text = it
                    switchConfig.btnName = it
                    mPresenter.updateSwitchName(it)
                }
        }
        inputNameDlg!!.setContent(findViewById<TextView>(R.id.tvName).text.toString()).show()
    }

    /**
     * Built lazily with five labels whose order must match the SPINNER_TYPE constants.
     */
    private var popSpinner: PopSpinner? = null
    internal fun showPop() {
        if (popSpinner == null) {
            popSpinner = PopSpinner(this)
            val data = arrayListOf<String>().apply {
                add("设备/群组")
                add("房间")
                add("场景模式")
                add("自动化任务")
                add("第三方设备")
            }
            popSpinner?.setData(data)
        }
        // The callback is set again on every call, but it depends only on activity state.
        popSpinner?.setCallback {
            spinnerType = it
            when (it) {
                SPINNER_TYPE_DEVICE -> {
                    findViewById<TextView>(R.id.btType).text = "设备"
                }
                SPINNER_TYPE_ROOM -> {
                    findViewById<TextView>(R.id.btType).text = "房间"
                }
                SPINNER_TYPE_SCENE -> {
                    findViewById<TextView>(R.id.btType).text = "场景模式"
                }
                SPINNER_TYPE_ADVANCED -> {
                    findViewById<TextView>(R.id.btType).text = "自动化任务"
                }
                SPINNER_TYPE_THIRD_DEVICE -> {
                    findViewById<TextView>(R.id.btType).text = "第三方设备"
                }
            }
            // leftAdapter gets the new mode, the old selection is dropped, and the right list is
            // rebuilt for the same room in the new mode.
            leftAdapter.spinnerType = spinnerType
            leftAdapter.notifyDataSetChanged()
            removeSelected()
            rightListChange()
        }

        popSpinner?.showAsDropDown(findViewById<TextView>(R.id.btType))
    }

    /**
     * When an on/off status report arrives, the presenter refreshes device states, and
     * onRefreshStatusNotify then repaints the right list.
     */
    override fun onOnoffStatus(
        srcType: Byte,
        addr: ByteArray?,
        unitIndex: Byte,
        onoff: Byte,
        groupList: List<Int>?
    ) {
        super.onOnoffStatus(srcType, addr, unitIndex, onoff, groupList)
        mPresenter.refreshDevsStatus()
    }


    /**
     * Replaces the floors, expands the first floor that has rooms, and selects its first room to
     * fill the right list. If no floor has rooms, no room is selected and the right list is left
     * as it was.
     */
    override fun setDataList(list: List<FloorBean>) {
        dataList.clear()
        dataList.addAll(list)
        list.firstOrNull { it.roomList.isNotEmpty() }?.let {
            it.isExpanded = true

            rightList.clear()
            if (it.roomList.size > 0) {
                leftAdapter.selectRoom = it.roomList[0]
                rightListChange()
            }
        }

        leftAdapter.setNewInstance(dataList)
    }

    override fun getPanelId(): Long {
        return panelId
    }

    /**
     * Throws if called before any item has been selected.
     */
    override fun getSelItem(): BaseNode {
        return selItem!!
    }

    override fun getPanelDev(): MGDeviceBean {
        return panelDevice
    }

    override fun getPanelSwitchConfig(): PanelSwitchConfigBean {
        return switchConfig
    }

    /**
     * Closes the screen once the button config has been stored.
     */
    override fun onSaveSuccess() {
        finish()
    }

    override fun onRefreshStatusNotify() {
        super.onRefreshStatusNotify()
        rightAdapter.notifyDataSetChanged()
    }

    /**
     * Used for the automation list that rightListChange requests from the presenter.
     */
    override fun showRightList(list: List<BaseNode>) {
        rightList.clear()
        rightList.addAll(list)
        rightAdapter.setNewInstance(rightList)
    }
}
