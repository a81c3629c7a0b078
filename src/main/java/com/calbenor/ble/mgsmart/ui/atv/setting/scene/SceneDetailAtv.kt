/*
 * Edits an existing scene or builds a new one. Groups and devices are shown in up to three nested
 * lists, and the checked ones can be driven live from one of several control panels. Name, type,
 * rooms, timing entries and third-party devices are then passed to the presenter for saving. The
 * presenter pushes list contents back through showList at levels 0 to 2, and whichever list is
 * visible decides what getCheckList reads. onCheckChange keeps the select-all buttons and the
 * panel readouts in step with that selection and empties controlList, so the next panel gesture
 * rebuilds its targets. Saving runs tvMenu, getAllFloorAndRoom, setFloorList, the room dialog,
 * saveScene, then saveSuccess or onSaveErrorList.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.scene

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.constant.ComfortConst
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.device.CurtainOpenDir
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.IControlDevice
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.TriadPanelStatusBean
import com.calbenor.ble.mgsmart.entity.app.device.readCCTPercent
import com.calbenor.ble.mgsmart.entity.app.device.readLevelPercent
import com.calbenor.ble.mgsmart.entity.app.device.readOnOff
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneCtlStatusBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISceneDetail
import com.calbenor.ble.mgsmart.mvp.presenter.atv.SceneDetailPresenter
import com.calbenor.ble.mgsmart.ui.adapter.fgm.HomeDevAdapter
import com.calbenor.ble.mgsmart.ui.custom.CurtainHorizontalBtn
import com.calbenor.ble.mgsmart.ui.custom.CurtainVerBtn
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.LayoutCurtainHor
import com.calbenor.ble.mgsmart.ui.custom.LayoutCurtainVer
import com.calbenor.ble.mgsmart.ui.custom.lightview.LayoutLight
import com.calbenor.ble.mgsmart.ui.custom.lightview.OnLightBtnChangerListener
import com.calbenor.ble.mgsmart.ui.custom.triadpanel.LayoutTriadPanel
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.ui.dialog.RoomMultiSelectDialog
import com.calbenor.ble.mgsmart.ui.pop.PopSpinner
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ColorUtil
import com.calbenor.ble.mgsmart.utils.MyAnimUtils
import com.calbenor.ble.mgsmart.utils.ResUtil
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.TempGroupUtil
import com.calbenor.ble.mgsmart.utils.ble.TriadPanelUtil

import java.io.Serializable
import java.util.ArrayList

/**
 * 场景详情和新增
 */
class SceneDetailAtv : BaseBleActivity<ISceneDetail, SceneDetailPresenter>(), ISceneDetail {

    /**
     * These values serve both as panel types and as positions in the spinner's label list in
     * showSpinner, so the order here must match that list. BTN_THIRD_DEV opens another screen
     * instead of a panel.
     */
    companion object {
        const val BTN_LIGHT = 0
        const val BTN_CURTAIN_VER = 1
        const val BTN_CURTAIN_HOR = 2
        const val BTN_COMFORT = 3
        const val BTN_THIRD_DEV = 4
    }

    /**
     * The panel views are inflated lazily from ViewStubs and stay null until their panel is first
     * shown, hence the safe calls on them throughout.
     */
    private var llLightBtn: LayoutLight? = null
    private var llCurtainBtnVer: LayoutCurtainVer? = null
    private var llCurtainBtnHor: LayoutCurtainHor? = null
    private var layoutComfort: LayoutTriadPanel? = null//温控面板
    /**
     * The level-0 list, holding groups and devices; mAdapter2 and mAdapter3 below back the level-1
     * and level-2 lists.
     */
    val adapter = HomeDevAdapter()
    private var sceneData: SceneBean? = null
    /**
     * Compared with the spinner index to skip re-selecting the current panel. It also picks the
     * device type used in resetControlList and the branch taken in onCheckChange.
     */
    private var mSpinnerType: Int = BTN_LIGHT//弹出框类型：0灯光，1卷帘，2开合帘，3温控面板
    /**
     * Filled from the loaded scene or from the static settings screen, and handed back to that
     * screen and to saveScene; empty for a new scene.
     */
    private var mTimeShaft: String = ""
    /**
     * One entry per group or device of the scene, holding delay and transition times. It is
     * rebuilt in setSceneData, replaced by the static settings result, and sent with saveScene and
     * updateSceneInMesh.
     */
    private var mCtlStatus: ArrayList<SceneCtlStatusBean> = ArrayList()
    private val mAdapter2 = HomeDevAdapter()
    private val mAdapter3 = HomeDevAdapter()
    /**
     * Stays empty until an existing scene is loaded or the user renames. While it is empty,
     * picking a scene type also writes the type's name into the name field.
     */
    private var mSceneName: String = ""
    private var mReNameDlg: InputNameDialog? = null
    /**
     * Id of the chosen scene type; 0 for a new scene until the type screen returns one.
     */
    private var mSceneType: Int = 0
    private var popSpinner: PopSpinner? = null
    /**
     * The three request codes let onActivityResult tell which screen returned.
     */
    private val REQUEST_CODE_SEL_TYPE = 1000//选择类型的requestCode
    private val REQUEST_CODE_STATIC_SET = 1001//场景静态设置的requestCode
    private val REQUEST_CODE_THIRD_DEVICE = 1002//场景第三方设备requestCode
    /**
     * Created on the first setFloorList call and reused afterwards; the isInitialized check guards
     * the lateinit.
     */
    lateinit var roomListDlg: RoomMultiSelectDialog
    /**
     * Built on the first delete tap and reused. Its sure callback is replaced on every tap, so it
     * always deletes the node from the latest tap.
     */
    lateinit var delDlg: HintDialog
    /**
     * Cache of the mesh targets built by DeviceUtil.resetControlListScene from the checked
     * devices. An empty list means the next panel gesture must rebuild it.
     */
    private val controlList: MutableList<IControl> = ArrayList()
    /**
     * Stays null until a loaded scene carries third-party devices or the third-device screen
     * returns some. While null, no "data" extra is sent to that screen.
     */
    private var mThirdDevList: ArrayList<ThirdDeviceBean>? = null//第三方设备


    override fun setLayoutId(): Int {
        return R.layout.atv_scene_detail
    }

    override fun initPresenter(): SceneDetailPresenter {
        return SceneDetailPresenter()
    }

    override fun needBus(): Boolean {
        return true
    }

    /**
     * Branches on whether a "sceneData" extra exists: with it the screen edits that scene, without
     * it a new scene is created. Setup order matters. The three recyclers get their adapters
     * before the presenter can push lists through showList, and the starting panel is chosen
     * before any preloaded "devList" selection is parsed.
     */
    @SuppressLint("SetTextI18n")
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        if (intent.hasExtra("sceneData")) {
            sceneData = intent.getSerializableExtra("sceneData") as SceneBean
            mTimeShaft = sceneData?.timerShaft ?: ""
            // Sends the opened scene's id to the mesh as soon as an existing scene is opened.
            MeshUtil.getInstance().sendScene(sceneData?.sceneId ?: return, 1)
            // Two detail modes come from the dialog: the sure callback asks the presenter for mode
            // 1 and the cancel callback for mode 2. An unchanged scene loads with mode 0 below.
            // The reply arrives later through setSceneData.
            if (sceneData?.status == 2) {//存在变化
                HintDialog(this)
                        .setMessage("该场景下的群组存在变动，是否保留原配置？")
                        .setRightBtnText("保留原配置")
                        .setLeftBtnText("使用新配置")
                        .setSureCallback {
                            sceneData?.let {
                                mPresenter.getSceneDetail(it.id, 1)
                            }
                        }
                        .setCancelCallback {
                            sceneData?.let {
                                mPresenter.getSceneDetail(it.id, 2)
                            }
                        }
                        .show()
            } else {
                mPresenter.getSceneDetail(sceneData?.id ?: return, 0)
            }
            // Fills the header, name field and type icon from the passed scene. mSceneName is set
            // here, so later type changes leave the name alone.
            sceneData?.let {
                findViewById<GradientTextView>(R.id.tvTitle).text = "编辑场景"
                findViewById<TextView>(R.id.tvMenu).text = "保存"
                findViewById<TextView>(R.id.tvName).text = it.sceneName
                mSceneType = it.sceneType.id//场景类型
                mSceneName = it.sceneName//场景名称
                findViewById<ImageView>(R.id.imgIcon).setImageResource(ResUtil.getSceneType(mSceneType).iconResId)
            }
        } else {//新增
            // A new scene only gets its titles. The name field and type icon keep their layout
            // defaults and mSceneType stays 0.
            findViewById<GradientTextView>(R.id.tvTitle).text = "新增场景"
            findViewById<TextView>(R.id.tvMenu).text = "保存"
        }
        // Each list level gets its own adapter and click handling; see the three init methods
        // below.
        initRecycler1()
        initRecycler2()
        initRecycler3()
        // One handler serves all listed views, and blankj's global debouncing drops rapid repeat
        // taps across them, so a double tap on save cannot start two saves.
        ClickUtils.applyGlobalDebouncing(arrayOf<View>(
                findViewById(R.id.tvBack),
                findViewById(R.id.tvMenu),
                findViewById(R.id.tvName),
                findViewById(R.id.imgIcon),//选择类型
                findViewById(R.id.btnAdd),//新增设备
                findViewById(R.id.btAllSel),//全选
                findViewById(R.id.btAllUnSel),//全不选
                findViewById(R.id.btType),//切换弹出框
                findViewById(R.id.tvBackList),//返回
                findViewById(R.id.btnAdvanced)//高级设置
        )) { view ->
            when (view.id) {
                R.id.tvBack -> {
                    onBackPressed()
                }
                // Saving starts by loading floors and rooms. The scene is actually written only
                // after the user confirms rooms in the dialog opened from setFloorList.
                R.id.tvMenu -> {//保存
                    mPresenter.getAllFloorAndRoom()
                }
                R.id.tvName -> {
                    showReNameDlg()
                }
                R.id.tvBackList -> {
                    // Moves up one list level; the presenter answers through showList with the
                    // parent level.
                    mPresenter.backLevel()
                }
                R.id.imgIcon -> {//选择类型
                    val intent = Intent(this, SelSceneTypeAtv::class.java)
                    intent.putExtra("sceneType", mSceneType)
                    ActivityUtils.startActivityForResult(this, intent, REQUEST_CODE_SEL_TYPE)
                }
                // Started without a request code, so nothing comes back through onActivityResult.
                // The select_dev_list branch of onBusEvent is the path that feeds a device list to
                // parseSelList.
                R.id.btnAdd -> {//绑定新设备
                    val intent = Intent(this, ChoiceDeviceAtv::class.java)
                    intent.putExtra("selectList", mPresenter.list as Serializable)
                    ActivityUtils.startActivity(intent)
                }
                R.id.btAllSel -> {//全选
                    // Only the level-0 adapter is changed here, even when a deeper list is
                    // showing. onCheckChange then reads whichever list is visible.
                    this.adapter.data.forEach { t ->
                        if (t is GroupBean) {
                            t.check = true
                        } else if (t is MGDeviceBean) {
                            t.check = true
                        }
                    }
                    // Runs before the repaint so the select-all buttons and panel readout match
                    // the new checks; it also empties controlList.
                    onCheckChange()
                    adapter.notifyDataSetChanged()
                }
                R.id.btAllUnSel -> {//全不选
                    this.adapter.data.forEach { t ->
                        if (t is GroupBean) {
                            t.check = false
                        } else if (t is MGDeviceBean) {
                            t.check = false
                        }
                    }
                    onCheckChange()
                    adapter.notifyDataSetChanged()
                }
                R.id.btType -> {//切换弹出框
                    showSpinner(view)
                }
                // Passes the current name, timer shaft, timing entries and the presenter's control
                // list. The edited shaft and entries return under REQUEST_CODE_STATIC_SET.
                R.id.btnAdvanced -> {//编辑静态设置
                    val intent = Intent(this, SceneStaticTimeAtv::class.java)
                    intent.putExtra("sceneName", findViewById<TextView>(R.id.tvName).text)
                    intent.putExtra("timerShaft", mTimeShaft)
                    intent.putExtra("ctlStatusList", mCtlStatus as Serializable)
                    intent.putExtra("controlList", mPresenter.controlList as Serializable)
                    ActivityUtils.startActivityForResult(this, intent, REQUEST_CODE_STATIC_SET)
                }
            }
        }

        // The optional "deviceType" extra picks the starting panel, with light as the default. A
        // curtain type also requires an "openDir" extra, which is cast without a null check.
        var deviceType: DeviceType = DeviceType.light
        if (intent.hasExtra("deviceType")) {
            deviceType = intent.getSerializableExtra("deviceType") as DeviceType
        }

        // mSpinnerType needs no assignment for light because it already starts as BTN_LIGHT. For
        // any type other than light or curtain, no panel is set up until the user picks one.
        if (deviceType == DeviceType.light) {
            mPresenter.setBtnViewType(BTN_LIGHT)
            changeBtnType(BTN_LIGHT)
        } else if (deviceType == DeviceType.curtain) {
            val dir = intent.getSerializableExtra("openDir") as CurtainOpenDir
            if (dir == CurtainOpenDir.ver) {
                mSpinnerType = BTN_CURTAIN_VER
                mPresenter.setBtnViewType(BTN_CURTAIN_VER)
                changeBtnType(BTN_CURTAIN_VER)
            } else {
                mSpinnerType = BTN_CURTAIN_HOR
                mPresenter.setBtnViewType(BTN_CURTAIN_HOR)
                changeBtnType(BTN_CURTAIN_HOR)
            }
        }

        // A device list handed in by the caller is preselected through the presenter, which then
        // pushes the resulting list via showList.
        if (intent.hasExtra("devList")) {
            mPresenter.parseSelList(intent.getSerializableExtra("devList") as ArrayList<IControl>)
        }
    }

    /**
     * Sets up the level-0 list. Only this level shows delete buttons, and both tap and long press
     * are handled here.
     */
    private fun initRecycler1() {
        val mRecycler = findViewById<RecyclerView>(R.id.mRecycler)
        mRecycler.adapter = adapter
        adapter.needDelBtn = true
        adapter.addChildClickViewIds(R.id.btnDel, R.id.ivError)
        // A tap toggles the check of a group or device. Unchecking a device also drops it from
        // TempGroupUtil's temporary group, while groups are not removed from it.
        adapter.setOnItemClickListener { _, _, position ->
            val node = adapter.data[position]
            if (node is GroupBean) {
                AppCommUtil.vibrate()
                node.check = !node.check
                adapter.notifyItemChanged(position)
                onCheckChange()
            } else if (node is MGDeviceBean) {
                AppCommUtil.vibrate()
                node.check = !node.check
                adapter.notifyItemChanged(position)
                onCheckChange()
                if (!node.check) {
                    TempGroupUtil.getInstance().delDev(node)
                }
            }
        }
        // Child views react only for nodes that are IControlDevice. Other nodes, such as plain
        // groups, ignore taps on btnDel and ivError.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val node = this@SceneDetailAtv.adapter.data[position]
            if (node is IControlDevice) {
                when (view.id) {
                    R.id.btnDel -> {
                        if (!::delDlg.isInitialized) {
                            delDlg = HintDialog(this)
                        }
                        delDlg.setMessage("是否将设备“${node.showName()}”删除？")
                        delDlg.show()
                        delDlg.setSureCallback {
                            // After removal, backLevel makes the presenter re-push the list, and a
                            // device is also taken out of the temporary group.
                            mPresenter.removeDev(node)
                            mPresenter.backLevel()
                            if (node is MGDeviceBean) TempGroupUtil.getInstance().delDev(node)
                        }
                    }
                    R.id.ivError -> {
                        // Both dialog branches call the same l2DefaultSet for this node; only the
                        // single payload byte differs, 0 from cancel and 1 from sure.
                        HintDialog(this)
                                .setMessage("恢复默认值后，当前设备的摄像头矫正参数将被初始化，如果需要再次使用，需要对该设备进行矫正操作。")
                                .setCancelCallback {//恢复默认值
                                    MeshUtil.getInstance().l2DefaultSet(node, byteArrayOf(0))
                                }
                                .setSureCallback {//重新矫正
                                    MeshUtil.getInstance().l2DefaultSet(node, byteArrayOf(1))
                                }
                                .show()
                    }
                }
            }
        }
        // A long press asks the presenter to open the node's children as the next level. Returning
        // true consumes the press, so no tap toggle follows.
        adapter.setOnItemLongClickListener { _, _, position ->
            val data = adapter.data[position]
            AppCommUtil.vibrate()
            if (data is IControl) {
                mPresenter.expandData(data)
            }
            true
        }
    }

    /**
     * Level-1 list. Only MGDeviceBean rows toggle, and a long press can still drill down to level
     * 2.
     */
    private fun initRecycler2() {
        val mRecycler = findViewById<RecyclerView>(R.id.mRecycler2)
        mRecycler.adapter = mAdapter2
        mAdapter2.setOnItemClickListener { _, _, position ->
            val node = mAdapter2.data[position]
            if (node is MGDeviceBean) {
                AppCommUtil.vibrate()
                node.check = !node.check
                mAdapter2.notifyItemChanged(position)
                onCheckChange()
                if (!node.check) {
                    TempGroupUtil.getInstance().delDev(node)
                }
            }
        }

        mAdapter2.setOnItemLongClickListener { _, _, position ->
            val data = mAdapter2.data[position]
            AppCommUtil.vibrate()
            if (data is IControl) {
                mPresenter.expandData(data)
            }
            true
        }
    }

    /**
     * Level-2 list, the deepest one. Rows only toggle their check and there is no long-press
     * handler.
     */
    private fun initRecycler3() {
        val mRecycler = findViewById<RecyclerView>(R.id.mRecycler3)
        mRecycler.adapter = mAdapter3
        mAdapter3.setOnItemClickListener { _, _, position ->
            val node = mAdapter3.data[position]
            if (node is MGDeviceBean) {
                AppCommUtil.vibrate()
                node.check = !node.check
                mAdapter3.notifyItemChanged(position)
                onCheckChange()
                if (!node.check) {
                    TempGroupUtil.getInstance().delDev(node)
                }
            }
        }
    }

    /**
     * The popup is built once and reused. The chosen index maps straight onto the BTN_ constants,
     * so "开合帘" at position 2 becomes BTN_CURTAIN_HOR.
     */
    private fun showSpinner(view: View) {
        if (popSpinner == null) {
            popSpinner = PopSpinner(this)
            val list = arrayListOf("灯光", "卷帘", "开合帘", "温控面板", "第三方设备")
            popSpinner?.setData(list)
            popSpinner?.setCallback { index ->
                if (index == BTN_THIRD_DEV) {
                    val intent = Intent(this, SceneThirdDevAtv::class.java)
                    if (mThirdDevList != null) {
                        intent.putExtra("data", mThirdDevList as Serializable)
                    }
                    ActivityUtils.startActivityForResult(this, intent, REQUEST_CODE_THIRD_DEVICE)
                } else {
                    // Re-picking the current panel does nothing. A real switch clears the
                    // temporary group and cached targets, swaps the panel, and reloads the level-0
                    // list for the new type through getShowListLv1.
                    if (mSpinnerType != index) {
                        TempGroupUtil.getInstance().clear()
                        clearControlList()
                        mSpinnerType = index
                        mPresenter.setBtnViewType(mSpinnerType)
                        changeBtnType(mSpinnerType)
                        mPresenter.getShowListLv1()
                    }
                }
            }
        }
        popSpinner?.showAsDropDown(view)
    }

    /**
     * Updates the type label and shows the matching panel. BTN_THIRD_DEV has no branch, so it
     * never changes the panel.
     */
    private fun changeBtnType(index: Int) {
        when (index) {
            BTN_LIGHT -> {
                initLightBtn()
                findViewById<TextView>(R.id.btType).text = "灯光"
            }
            BTN_CURTAIN_VER -> {
                findViewById<TextView>(R.id.btType).text = "卷帘"
                initCurtainVerBtn()
            }
            BTN_CURTAIN_HOR -> {
                findViewById<TextView>(R.id.btType).text = "开合帘"
                initCurtainHorBtn()
            }
            BTN_COMFORT -> {
                findViewById<TextView>(R.id.btType).text = "温控面板"
                initComfortBtn()
            }
        }
    }

    /**
     * Syncs the select-all buttons with the visible list. For example, with three rows: none
     * checked lights only btAllUnSel, all three checked lights only btAllSel, and one checked
     * lights neither. It then loads the panel readout from the first switched-on checked device.
     */
    private fun onCheckChange() {
        val allList = getCheckList()
        if (allList.isEmpty()) {
            findViewById<TextView>(R.id.btAllSel).isSelected = false
            findViewById<TextView>(R.id.btAllUnSel).isSelected = true
        } else {
            if (getUnCheckList().isEmpty()) {
                findViewById<TextView>(R.id.btAllSel).isSelected = true
                findViewById<TextView>(R.id.btAllUnSel).isSelected = false
            } else {
                findViewById<TextView>(R.id.btAllSel).isSelected = false
                findViewById<TextView>(R.id.btAllUnSel).isSelected = false
            }
        }

        // May be null when nothing is checked or the checked groups hold no devices. Each branch
        // below falls back to a neutral readout in that case.
        val firstOpen = getFirstOpenDev(allList)
        when (mSpinnerType) {
            BTN_LIGHT -> {
                // Readouts are copied only from a device that is on; otherwise lightness shows 0
                // and the colour-temperature slider keeps its last value.
                if (firstOpen != null && firstOpen.readOnOff) {
                    llLightBtn?.setTemperature(firstOpen.readCCTPercent)
                    llLightBtn?.setLightness(firstOpen.readLevelPercent)
                } else {
                    llLightBtn?.setLightness(0)
                }
                //功能4：色温，功能5：彩光
                var hasCct = false
                var hasColor = false
                // Function 5 enables the colour control and function 4 the colour-temperature
                // control if any checked node has it. The loop stops once both are found.
                for (it in allList) {
                    if ((it is MGDeviceBean && it.hasFunction(5)) || (it is GroupBean && it.hasFunction(5))) {
                        hasColor = true
                    }
                    if ((it is MGDeviceBean && it.hasFunction(4)) || (it is GroupBean && it.hasFunction(4))) {
                        hasCct = true
                    }
                    if (hasCct && hasColor) break
                }
                llLightBtn?.setFunctionEnable(5, hasColor)
                llLightBtn?.setFunctionEnable(4, hasCct)
            }
            BTN_CURTAIN_VER -> {
                // Shows the first device's level as the open percentage, or 0 when no device is
                // found.
                llCurtainBtnVer?.setOpenPercent(firstOpen?.readLevelPercent ?: 0)
            }
            BTN_CURTAIN_HOR -> {
                llCurtainBtnHor?.setOpenPercent(firstOpen?.readLevelPercent ?: 0)
            }
            BTN_COMFORT -> {
                // Without a device, the panel falls back to AC mode switched off.
                if (firstOpen != null) {
                    refreshComfortView(firstOpen)
                } else {
                    layoutComfort?.setPanelModel(ComfortConst.PANEL_MODE_AC)
                    layoutComfort?.setOnOff(false)
                }
            }
        }
        // Any selection change invalidates the cached targets, so the next panel gesture rebuilds
        // them from the new selection.
        clearControlList()
    }

    private fun refreshComfortView(device: MGDeviceBean) {
        // Reads the status kept by TriadPanelUtil for this address. Which fields are shown depends
        // on the panel mode: AC mode shows all four, FH mode only on/off and set temperature, and
        // any other mode adds fan speed but not AC mode.
        val statusBean = TriadPanelUtil.INSTANCE.getDeviceStatus(device.address)
        layoutComfort?.setPanelModel(statusBean.panelMode)
        when (statusBean.panelMode) {
            ComfortConst.PANEL_MODE_AC -> {
                layoutComfort?.setOnOff(statusBean.isOnOff)
                layoutComfort?.setACModel(statusBean.acMode)
                layoutComfort?.setTempSet(statusBean.setTemp)
                layoutComfort?.setSpeed(statusBean.speedMode)
            }
            ComfortConst.PANEL_MODE_FH -> {
                layoutComfort?.setOnOff(statusBean.isOnOff)
                layoutComfort?.setTempSet(statusBean.setTemp)
            }
            else -> {
                layoutComfort?.setOnOff(statusBean.isOnOff)
                layoutComfort?.setTempSet(statusBean.setTemp)
                layoutComfort?.setSpeed(statusBean.speedMode)
            }
        }
    }

    private fun clearControlList() {
        controlList.clear()
    }

    /**
     * Copies the input before clearing controlList, so a caller may pass a list derived from it.
     * Every panel other than light maps to the curtain device type.
     */
    private fun resetControlList(list: List<MGDeviceBean>) {
        val tempList: MutableList<MGDeviceBean> = ArrayList()
        tempList.addAll(list)
        controlList.clear()
        controlList.addAll(
                DeviceUtil.resetControlListScene(
                        tempList, if (mSpinnerType == BTN_LIGHT) DeviceType.light else DeviceType.curtain)
        )
    }

    /********** LIGHT BTN *********/
    private fun initLightBtn() {
        // On non-HD builds the main background is switched to the light image.
        if (!AppCommUtil.isHDVersions) {
            findViewById<LinearLayout>(R.id.llMain).setBackgroundResource(R.mipmap.ic_light_bg)
        }
        val vsLight = findViewById<ViewStub>(R.id.vsLight)
        // A ViewStub removes itself from its parent when inflated, so a null stub or parent means
        // the panel already exists and only needs showing again.
        if (vsLight != null && vsLight.parent != null) {
            llLightBtn = vsLight.inflate().findViewById(R.id.llLight)
            llLightBtn?.setListener(object : OnLightBtnChangerListener {
                // Acts as a toggle: a slider at 0 sends "on", any other level sends "off". For
                // example, at 0 it turns the targets on and shows the first switched-on device's
                // level, or 100 when none is found; at 60 it turns them off and shows 0.
                override fun onLightBtnClick() {//开关灯
                    val allList = getCheckList()
                    if (allList.isEmpty()) {
                        llLightBtn?.setLightness(0)
                        showToast("请先选择设备")
                        return
                    }
                    val firstOpen = getFirstOpenDev(allList)
                    // Targets are rebuilt only when the cache is empty, which happens after
                    // onCheckChange or a panel switch, so a stream of gestures reuses one computed
                    // list.
                    if (controlList.isEmpty()) {
                        resetControlList(getSendList())
                    }
                    // Loops over a snapshot, so controlList can be cleared or rebuilt without
                    // disturbing the loop.
                    val tempControlList: MutableList<IControl> = ArrayList(controlList)
                    val onOff = llLightBtn?.getLevelPercent() == 0
                    for (control in tempControlList) {
                        // The shared temporary group is prepared through startReplaceTempList
                        // before each command addressed to it.
                        if (control == TempGroupUtil.getInstance().tempGroup) {
                            TempGroupUtil.getInstance().startReplaceTempList()
                        }
                        MeshUtil.getInstance().onOffSet(control, onOff, 0.toByte())
                    }
                    if (onOff) {
                        llLightBtn?.setLightness(if (firstOpen != null) firstOpen.readLevelPercent else 100)
                        llLightBtn?.setTemperature(if (firstOpen != null) firstOpen.readCCTPercent else 0)
                    } else {
                        llLightBtn?.setLightness(0)
                    }
                }

                // Only user drags send commands. With nothing selected, the reset and toast wait
                // for the end of the gesture so a drag does not toast repeatedly. The last
                // sendLevel argument is 2 only at the end of a gesture and only for single
                // devices; groups always get 0.
                override fun onLightBtnLightnessChanger(change: Int, isUserChanger: Boolean, isEnd: Boolean) {
                    if (isUserChanger) {
                        val level = DeviceUtil.percent2Level(change)
                        val allList = getCheckList()
                        if (allList.isEmpty()) {
                            if (isEnd) {
                                llLightBtn?.setLightness(0)
                                showToast("请先选择设备")
                            }
                            return
                        }
                        if (controlList.isEmpty()) {
                            resetControlList(getSendList())
                        }
                        val tempControlList: MutableList<IControl> = ArrayList(controlList)
                        for (control in tempControlList) {
                            if (control == TempGroupUtil.getInstance().tempGroup) {
                                TempGroupUtil.getInstance().startReplaceTempList()
                            }
                            MeshUtil.getInstance().sendLevel(control, level, if (isEnd && control is IControlDevice) 2.toByte() else 0.toByte())
                        }
                    }
                }

                override fun onLightBtnTemperatureChanger(change: Int, isUserChanger: Boolean, isEnd: Boolean) {
                    if (isUserChanger) {
                        // Reuses percent2Level for the colour-temperature value, the same
                        // conversion used for lightness.
                        val temperature = DeviceUtil.percent2Level(change)
                        val allList = getCheckList()
                        if (allList.isEmpty()) {
                            if (isEnd) {
                                llLightBtn?.setLightness(0)
                                showToast("请先选择设备")
                            }
                            return
                        }
                        //是否有支持色温的设备
                        var isLight = false
                        // isLight ends true if at least one checked node is an IControl with
                        // function 4; nodes without it are skipped.
                        allList.forEach {
                            if (!(it is IControl && it.hasFunction(4))) {
                                return@forEach
                            }
                            isLight = true
                        }
                        if (!isLight) {
                            if (isEnd) {
                                llLightBtn?.setTemperature(0)
                                showToast("当前选中设备暂不支持色温调节")
                            }
                            return
                        }
                        //不支持色温的灯筛除
                        val list: MutableList<MGDeviceBean> = ArrayList()
                        list.addAll(getSendList())
                        // Drops devices whose product attributes list function 4 while
                        // hasFunction(4) is false; devices whose attributes lack 4 entirely stay.
                        // For example, with checked A, B and C where only B matches, commands go
                        // to A and C, and the cache is cleared at gesture end so later controls
                        // include B again.
                        val notCtl = list.filter { !it.hasFunction(4) && it.productAttr.functions.contains(4) }
                        if (notCtl.isNotEmpty()) {
                            list.removeAll(notCtl)
                            resetControlList(list)
                        } else if (controlList.isEmpty()) {
                            resetControlList(list)
                        }

                        val tempControlList: MutableList<IControl> = ArrayList(controlList)
                        for (control in tempControlList) {
                            if (control == TempGroupUtil.getInstance().tempGroup) {
                                TempGroupUtil.getInstance().startReplaceTempList()
                            }
                            // Unlike the lightness path, the end-of-gesture flag 2 goes to groups
                            // as well as devices.
                            MeshUtil.getInstance().sendTemperature(control, temperature, if (isEnd) 2.toByte() else 0.toByte())
                        }
                        if (isEnd && notCtl.isNotEmpty()) {
                            clearControlList()
                        }
                    }
                }

                // Mirrors the colour-temperature path with function 5. There is no user-change
                // flag, so every colour callback sends. Brightness is taken from the current
                // lightness slider, and the first two components of ColorUtil.color2HSV's result
                // go with it.
                override fun onColorChanger(color: Int, isEnd: Boolean) {
                    val allList = getCheckList()
                    if (allList.isEmpty()) {
                        if (isEnd) {
                            llLightBtn?.setLightness(0)
                            showToast("请先选择设备")
                        }
                        return
                    }
                    //筛除不支持彩光的设备
                    val list: MutableList<MGDeviceBean> = ArrayList()
                    list.addAll(getSendList())
                    val notCtl = list.filter { !it.hasFunction(5) && it.productAttr.functions.contains(5) }
                    if (notCtl.isNotEmpty()) {
                        list.removeAll(notCtl)
                        resetControlList(list)
                    } else if (controlList.isEmpty()) {
                        resetControlList(list)
                    }

                    val hsv = ColorUtil.color2HSV(color)
                    val level = DeviceUtil.percent2Level(llLightBtn?.getLevelPercent() ?: 0)
                    val tempControlList: MutableList<IControl> = ArrayList(controlList)
                    for (control in tempControlList) {
                        if (control == TempGroupUtil.getInstance().tempGroup) {
                            TempGroupUtil.getInstance().startReplaceTempList()
                        }
                        MeshUtil.getInstance().sendColor(control, level.toShort(), hsv[0], hsv[1], if (isEnd) 2.toByte() else 0.toByte())
                    }
                    if (isEnd && notCtl.isNotEmpty()) {
                        clearControlList()
                    }
                }


                override fun onPickerColorPopEvent(event: Int) {

                }

                // Returns the checked nodes that are IControl, in list order.
                override fun getSelCtlList(): MutableList<IControl> {
                    val selectedDevices = getCheckList()
                    val deviceList = ArrayList<IControl>()
                    selectedDevices.forEach {
                        if (it !is IControl) return@forEach
                        deviceList.add(it)
                    }
                    return deviceList
                }

                // Starts the colour picker from the first checked colour-capable device that has a
                // deviceBean, looking inside checked groups too. Without one it falls back to
                // opaque red in Android's ARGB packing.
                override fun getInitColor(): Int {
                    var device: MGDeviceBean? = null
                    val selectedDevices = getCheckList()
                    outer@ for (node in selectedDevices) {
                        if (node is MGDeviceBean && node.deviceBean != null) {
                            if (node.hasFunction(5)) {
                                device = node
                                break
                            }
                        } else if (node is GroupBean) {
                            for (groupDevice in node.deviceList) {
                                if (groupDevice.deviceBean != null && groupDevice.hasFunction(5)) {
                                    device = groupDevice
                                    break@outer
                                }
                            }
                        }
                    }
                    return if (device != null) DeviceUtil.getDevColor(device, device.loopIndex) else 0xffff0000.toInt()
                }
            })
        } else {
            // Reached when the stub was already inflated.
            llLightBtn?.visibility = View.VISIBLE
        }

        // Only one panel is visible at a time; the other inflated panels are hidden.
        llCurtainBtnHor?.visibility = View.GONE
        llCurtainBtnVer?.visibility = View.GONE
        layoutComfort?.visibility = View.GONE
    }

    /********** CURTAIN HOR BTN *********/
    private fun initCurtainHorBtn() {
        // Horizontal curtain panel. Unlike the lightness slider, an empty selection snaps back to
        // 50 and toasts on every user callback, not just at gesture end.
        if (!AppCommUtil.isHDVersions) {
            findViewById<LinearLayout>(R.id.llMain).setBackgroundResource(R.mipmap.ic_curtain_hor_bg)
        }
        val vsCurtainHor = findViewById<ViewStub>(R.id.vsCurtainHor)
        if (vsCurtainHor != null && vsCurtainHor.parent != null) {
            llCurtainBtnHor = vsCurtainHor.inflate().findViewById(R.id.llCurtainHor)
            llCurtainBtnHor?.setCurtainHorListener(
                    object : CurtainHorizontalBtn.OnCurtainHorizontalBtnChangerListener {
                        override fun onCurtainHorizontalBtnChanger(openPercent: Int, isUserChanger: Boolean, isEnd: Boolean) {
                            if (isUserChanger) {
                                val allList = getCheckList()
                                if (allList.isEmpty()) {
                                    llCurtainBtnHor?.setOpenPercent(50)
                                    showToast("请先选择设备")
                                    return
                                }
                                if (controlList.isEmpty()) {
                                    resetControlList(getSendList())
                                }
                                val level = DeviceUtil.percent2Level(openPercent)
                                val tempControlList: MutableList<IControl> = ArrayList(controlList)
                                for (control in tempControlList) {
                                    if (control == TempGroupUtil.getInstance().tempGroup) {
                                        TempGroupUtil.getInstance().startReplaceTempList()
                                    }
                                    // This sendLevel overload takes an extra false argument
                                    // compared with the light panel's call. The end flag rule is
                                    // the same: 2 only for single devices at gesture end.
                                    MeshUtil.getInstance().sendLevel(control, level, false, if (isEnd && control is IControlDevice) 2.toByte() else 0.toByte())
                                }
                            }
                        }

                        // Always reports a count of 1 to the button.
                        override fun getSelBleCount(): Int {//选中蓝牙数
                            return 1
                        }
                    })
        } else {
            llCurtainBtnHor?.visibility = View.VISIBLE
        }

        llLightBtn?.visibility = View.GONE
        llCurtainBtnVer?.visibility = View.GONE
        layoutComfort?.visibility = View.GONE
    }

    /********** CURTAIN VER BTN *********/
    private fun initCurtainVerBtn() {
        // Vertical curtain panel. It works like the horizontal one except for callback parameter
        // order.
        if (!AppCommUtil.isHDVersions) {
            findViewById<LinearLayout>(R.id.llMain).setBackgroundResource(R.mipmap.ic_curtain_hor_bg)
        }
        val vsCurtainVer = findViewById<ViewStub>(R.id.vsCurtainVer)
        if (vsCurtainVer != null && vsCurtainVer.parent != null) {
            llCurtainBtnVer = vsCurtainVer.inflate().findViewById(R.id.llCurtainBtnVer)
            llCurtainBtnVer?.setListener(object : CurtainVerBtn.OnCurtainBtnChangerListener {
                // Parameters arrive as percent, isEnd, isUserChanger, which differs from the
                // horizontal listener's order.
                override fun onCurtainBtnChange(openPercent: Int, isEnd: Boolean, isUserChanger: Boolean) {
                    if (isUserChanger) {
                        val allList = getCheckList()
                        if (allList.isEmpty()) {
                            llCurtainBtnVer?.setOpenPercent(50)
                            showToast("请先选择设备")
                            return
                        }
                        if (controlList.isEmpty()) {
                            resetControlList(getSendList())
                        }
                        val tempControlList: MutableList<IControl> = ArrayList(controlList)
                        val level = DeviceUtil.percent2Level(openPercent)
                        for (control in tempControlList) {
                            if (control == TempGroupUtil.getInstance().tempGroup) {
                                TempGroupUtil.getInstance().startReplaceTempList()
                            }
                            MeshUtil.getInstance().sendLevel(control, level, false, if (isEnd && control is IControlDevice) 2.toByte() else 0.toByte())
                        }
                    }
                }
            })
        } else {
            llCurtainBtnVer?.visibility = View.VISIBLE
        }

        llLightBtn?.visibility = View.GONE
        llCurtainBtnHor?.visibility = View.GONE
        layoutComfort?.visibility = View.GONE

    }

    //初始化温控面板-----------------------------------------
    private fun initComfortBtn() {
        // Comfort panel commands bypass controlList and TempGroupUtil: each goes straight to every
        // checked MGDeviceBean through TriadPanelUtil, and checked groups are skipped. No
        // background change is made here.
        val vsComfort = findViewById<ViewStub>(R.id.vsComfort)
        if (vsComfort != null && vsComfort.parent != null) {
            layoutComfort = vsComfort.inflate().findViewById(R.id.layoutComfort)
            layoutComfort?.setListener(object : LayoutTriadPanel.IComfortBtnListener {
                override fun onOffChange(onoff: Boolean) {
                    val selectedDevices = getCheckList()
                    for (node in selectedDevices) {
                        if (node !is MGDeviceBean) {
                            continue
                        }
                        // If the panel view is gone, the elvis return ends the whole handler, not
                        // just this iteration.
                        TriadPanelUtil.INSTANCE.sendOnOff(onoff, layoutComfort?.getPanelModel()
                                ?: return, node)
                    }
                }

                override fun onTempChange(temp: Int) {//温度改变
                    val selectedDevices = getCheckList()
                    for (node in selectedDevices) {
                        if (node !is MGDeviceBean) {
                            continue
                        }
                        TriadPanelUtil.INSTANCE.sendTemp(temp, layoutComfort?.getPanelModel()
                                ?: return, node)
                    }
                }

                override fun onACModelChange(acModel: Int) {//模式改变
                    val selectedDevices = getCheckList()
                    for (node in selectedDevices) {
                        if (node is MGDeviceBean) {
                            // AC mode is sent without the panel model, so this handler has no
                            // early exit.
                            TriadPanelUtil.INSTANCE.sendACMode(acModel, node)
                        }
                    }
                }

                override fun onSpeedChange(speed: Int) {
                    val selectedDevices = getCheckList()
                    for (node in selectedDevices) {
                        if (node !is MGDeviceBean) {
                            continue
                        }
                        TriadPanelUtil.INSTANCE.sendSpeed(speed, layoutComfort?.getPanelModel()
                                ?: return, node)
                    }
                }

            })
        } else {
            layoutComfort?.visibility = View.VISIBLE
        }

        llLightBtn?.visibility = View.GONE
        llCurtainBtnHor?.visibility = View.GONE
        llCurtainBtnVer?.visibility = View.GONE

    }

    /**
     * The deepest visible list decides the source: level 2, then level 1, then level 0. Only level
     * 0 counts checked groups; deeper levels count checked devices only.
     */
    private fun getCheckList(): List<BaseNode> {
        val list: List<BaseNode>
        if (findViewById<RelativeLayout>(R.id.rvList3).visibility == View.VISIBLE) {//3级列表
            list = mAdapter3.data.filter { t -> t is MGDeviceBean && t.check }
        } else if (findViewById<RelativeLayout>(R.id.rvList2).visibility == View.VISIBLE) {//2级列表
            list = mAdapter2.data.filter { t -> t is MGDeviceBean && t.check }
        } else {
            list = adapter.data.filter { t -> (t is GroupBean && t.check) || (t is MGDeviceBean && t.check) }
        }
        return list
    }

    /**
     * Mirror of getCheckList with unchecked rows; onCheckChange uses it to decide whether
     * everything is checked.
     */
    private fun getUnCheckList(): List<BaseNode> {
        val list: List<BaseNode>
        if (findViewById<RelativeLayout>(R.id.rvList3).visibility == View.VISIBLE) {//3级列表
            list = mAdapter3.data.filter { t -> t is MGDeviceBean && !t.check }
        } else if (findViewById<RelativeLayout>(R.id.rvList2).visibility == View.VISIBLE) {//2级列表
            list = mAdapter2.data.filter { t -> t is MGDeviceBean && !t.check }
        } else {
            list = adapter.data.filter { t -> (t is GroupBean && !t.check) || (t is MGDeviceBean && !t.check) }
        }
        return list
    }

    /**
     * Flattens checked groups into their member devices. A device checked on its own and also
     * inside a checked group is added once per appearance.
     */
    private fun getSendList(): List<MGDeviceBean> {
        val sendList: MutableList<MGDeviceBean> = ArrayList()
        getCheckList().forEach {
            if (it is GroupBean) {
                it.deviceList.forEach { s ->
                    sendList.add(s)
                }
            } else if (it is MGDeviceBean) {
                sendList.add(it)
            }
        }
        return sendList
    }

    /**
     * Prefers the first device that is on. Otherwise it returns the first device seen, or null.
     * For example, [group{d1 off, d2 on}, d3 on] yields d2, and [d1 off, d4 off] yields d1.
     */
    private fun getFirstOpenDev(checkList: List<BaseNode>): MGDeviceBean? {
        var device: MGDeviceBean? = null
        outer@ for (node in checkList) {
            if (node is MGDeviceBean) {
                if (device == null) {
                    device = node
                }
                if (node.readOnOff) {
                    device = node
                    break
                }
            } else if (node is GroupBean) {
                for (groupDevice in node.deviceList) {
                    if (device == null) {
                        device = groupDevice
                    }
                    if (groupDevice.readOnOff) {
                        device = groupDevice
                        break@outer
                    }
                }
            }
        }
        return device
    }

    /*******  触发事件  ********/

    override fun showList(list: MutableList<BaseNode>, level: Int) {
        // Level 0 fades list 1 in and hides both child lists. When list 2 is showing, new data and
        // onCheckChange wait for its hide animation to end, because getCheckList reads visibility
        // and would otherwise still see list 2.
        if (level == 0) {
            //列表1显示
            if (findViewById<LinearLayout>(R.id.rvList1).alpha < 1) {
                findViewById<LinearLayout>(R.id.rvList1).animate().alpha(1f).duration = 300
            }
            if (findViewById<RelativeLayout>(R.id.rvList3).visibility == View.VISIBLE) {
                val animSet = MyAnimUtils.hintChildListAnim(findViewById(R.id.rvList3))
                animSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<RelativeLayout>(R.id.rvList3).visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
                animSet.start()
            }
            if (findViewById<RelativeLayout>(R.id.rvList2).visibility == View.VISIBLE) {
                val animSet = MyAnimUtils.hintChildListAnim(findViewById(R.id.rvList2))
                animSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<RelativeLayout>(R.id.rvList2).visibility = View.GONE
                        adapter.setNewInstance(list)
                        onCheckChange()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
                animSet.start()
            } else {
                adapter.setNewInstance(list)
                onCheckChange()
            }
        } else if (level == 1) {
            //列表1隐藏
            if (findViewById<LinearLayout>(R.id.rvList1).alpha > 0) {
                findViewById<LinearLayout>(R.id.rvList1).animate().alpha(0f).duration = 300
            }
            //列表2显示
            if (findViewById<RelativeLayout>(R.id.rvList2).alpha < 1) {
                findViewById<RelativeLayout>(R.id.rvList2).animate().alpha(1f).duration = 300
            }
            //列表3隐藏
            if (findViewById<RelativeLayout>(R.id.rvList3).visibility == View.VISIBLE) {
                val animSet = MyAnimUtils.hintChildListAnim(findViewById(R.id.rvList3))
                animSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<RelativeLayout>(R.id.rvList3).visibility = View.GONE
                        onCheckChange()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }

                })
                animSet.start()
            }
            if (findViewById<RelativeLayout>(R.id.rvList2).visibility != View.VISIBLE) {
                // When list 2 appears, it is made visible and filled at animation start, before
                // onCheckChange, so the selection is read from its new rows.
                val animSet = MyAnimUtils.showChildListAnim(findViewById(R.id.rvList2))
                animSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                        findViewById<RelativeLayout>(R.id.rvList2).visibility = View.VISIBLE
                        mAdapter2.setNewInstance(list)
                        onCheckChange()
                    }
                })
                animSet.start()
            } else {
                mAdapter2.setNewInstance(list)
                // With list 3 still up, onCheckChange is left to list 3's hide-end callback above.
                if (findViewById<RelativeLayout>(R.id.rvList3).visibility != View.VISIBLE) {
                    onCheckChange()
                }
            }
        } else {//列表1和2都隐藏
            //列表2隐藏
            if (findViewById<RelativeLayout>(R.id.rvList2).alpha > 0) {
                findViewById<RelativeLayout>(R.id.rvList2).animate().alpha(0f).duration = 300
            }
            //列表3显示
            if (findViewById<RelativeLayout>(R.id.rvList3).alpha < 1) {
                findViewById<RelativeLayout>(R.id.rvList3).animate().alpha(1f).duration = 300
            }
            if (findViewById<RelativeLayout>(R.id.rvList3).visibility != View.VISIBLE) {
                val animSet = MyAnimUtils.showChildListAnim(findViewById(R.id.rvList3))
                animSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                        findViewById<RelativeLayout>(R.id.rvList3).visibility = View.VISIBLE
                        mAdapter3.setNewInstance(list)
                        onCheckChange()
                    }
                })
                animSet.start()
            } else {
                mAdapter3.setNewInstance(list)
                onCheckChange()
            }
        }
    }

    override fun showList2Title(title: String, level: Int) {
        // For level 2 the breadcrumb joins the level-1 title and the new one, so "Living room" and
        // "Lamps" show as "Living room/Lamps".
        if (level == 2) {
            findViewById<GradientTextView>(R.id.tvBackList3).text = String.format("%s/%s", findViewById<GradientTextView>(R.id.tvBackList).text.toString(), title)
        } else {
            findViewById<GradientTextView>(R.id.tvBackList).text = title
        }
    }

    override fun onDevStatusChange(srcType: Byte, addr: ByteArray?, unitIndex: Byte) {
        // Any status report, whatever its source, address or unit, makes the presenter refresh
        // device states.
        mPresenter.refreshDevsStatus()
    }

    override fun onRefreshStatusNotify() {
        super.onRefreshStatusNotify()
        // Only the visible list is repainted.
        if (findViewById<RelativeLayout>(R.id.rvList3).visibility == View.VISIBLE) {//3级列表
            mAdapter3.notifyDataSetChanged()
        } else if (findViewById<RelativeLayout>(R.id.rvList2).visibility == View.VISIBLE) {
            mAdapter2.notifyDataSetChanged()
        } else {
            adapter.notifyDataSetChanged()
        }
    }


    /**
     * 重命名dialog
     */
    private fun showReNameDlg() {
        // The dialog is built once and prefilled each time with the current name. For an existing
        // scene the new name is saved immediately through updateNameType; a new scene only keeps
        // it for saveScene.
        if (mReNameDlg == null) {
            mReNameDlg = InputNameDialog(this)
                    .setDialogTitle("情景名字")
                    .setHint("请输入情景名字")
        }
        mReNameDlg?.setContent(findViewById<TextView>(R.id.tvName).text.toString())
                ?.setCallBackName { content ->
                    findViewById<TextView>(R.id.tvName).text = content
                    mSceneName = content
                    //保存更新
                    sceneData?.let {
                        mPresenter.updateNameType(it, mSceneName, mSceneType)
                    }
                }?.show()
    }

    /**
     * 选择类型、静态设置、第三方设备页面返回
     */
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are handled only with RESULT_OK, so cancelled screens change nothing.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SEL_TYPE) {
            val type = data?.getIntExtra("sceneType", 0) ?: 0
            findViewById<ImageView>(R.id.imgIcon).setImageResource(ResUtil.getSceneType(type).iconResId)
            mSceneType = type
            // While the user has not named the scene, each type pick overwrites the name field
            // with the type's name. mSceneName stays empty, so later picks keep doing this.
            if (mSceneName.isEmpty()) {
                findViewById<TextView>(R.id.tvName).text = ResUtil.getSceneType(type).name
            }
            sceneData?.let {
                mPresenter.updateNameType(it, findViewById<TextView>(R.id.tvName).text.toString(), mSceneType)
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_STATIC_SET) {
            // A missing extra resets the timer shaft to empty, and the timing entries are cleared
            // before the returned list is added.
            mTimeShaft = data?.getStringExtra("timerShaft") ?: ""
            mCtlStatus.clear()
            if (data != null) {
                val ctlStatusList = data.getSerializableExtra("ctlStatusList")
                if (ctlStatusList != null) {
                    mCtlStatus.addAll(ctlStatusList as ArrayList<SceneCtlStatusBean>)
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_THIRD_DEVICE) {
            mThirdDevList = data?.getSerializableExtra("data") as ArrayList<ThirdDeviceBean>
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // TempGroupUtil is a shared instance, so its temporary group is emptied when this screen
        // is destroyed.
        TempGroupUtil.getInstance().clear()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Back on level 1 or level 2 climbs one level and is consumed there. List 2 stays VISIBLE
        // on level 2, so both levels are caught. Level 0 falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById<RelativeLayout>(R.id.rvList2).visibility == View.VISIBLE) {
                mPresenter.backLevel()
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        // Device lists posted under select_dev_list are parsed by the presenter, which then pushes
        // the resulting list through showList.
        if (bus.busId == R.id.select_dev_list) {
            val list = bus.obj as ArrayList<IControl>
            mPresenter.parseSelList(list)
        }
    }

    override fun onSceneRegStoreStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneId: Byte) {
        super.onSceneRegStoreStatus(srcType, addr, unitIndex, status, sceneId)
        // Returns early when the address is null or maps to no known device; otherwise the
        // presenter gets the scene id with the device's Bluetooth address.
        val deviceBean = MeshUtil.getInstance().getDeviceBean(srcType, addr ?: return)
        deviceBean?.let {
            mPresenter.onSceneRegStoreStatus(sceneId.toInt(), deviceBean.btAddrStr)
        }
    }

    //回调楼层列表
    override fun setFloorList(list: List<FloorBean>) {
        // The room dialog's callback starts the save with the rooms the user selected. It reads
        // the name field as shown at that moment, along with the current type, timer shaft, timing
        // entries and third-party list.
        if (!::roomListDlg.isInitialized) {
            roomListDlg = RoomMultiSelectDialog(this)
                    .setCallBack {
                        mPresenter.saveScene(
                                findViewById<TextView>(R.id.tvName).text.toString(),
                                mSceneType,
                                it,
                                mTimeShaft,
                                mCtlStatus,
                                mThirdDevList
                        )
                    }
        }
        roomListDlg.setList(list)
        // An existing scene pre-checks its attached rooms, using an empty list when it has none.
        sceneData?.let {
            roomListDlg.setInitCheck(it.attachRoomList ?: ArrayList())
        }
        roomListDlg.show()
    }

    //回调场景详情数据
    override fun setSceneData(sceneBean: SceneBean) {
        // Turns the loaded detail into timing entries. Groups become "group" entries. Devices
        // become "loop" entries when loopIndex2Service is not -1 and "device" entries otherwise,
        // so a loop index of 2 makes a "loop" entry with unit index 2.
        mTimeShaft = sceneBean.timerShaft
        mCtlStatus.clear()
        sceneBean.sceneGroupList.forEach {
            val ctlStatus = SceneCtlStatusBean()
            ctlStatus.setCtlType("group")
            ctlStatus.setGroupId(it.groupId)
            ctlStatus.setDelayTime(it.delayTime)
            ctlStatus.setTransientTime(it.transientTime)
            mCtlStatus.add(ctlStatus)
        }
        sceneBean.sceneDeviceList.forEach {
            val ctlStatus = SceneCtlStatusBean()
            ctlStatus.setDelayTime(it.delayTime)
            ctlStatus.setTransientTime(it.transientTime)
            ctlStatus.setMac(it.address)
            ctlStatus.setUnitIndex(it.loopIndex2Service)
            if (it.loopIndex2Service != -1) {
                ctlStatus.setCtlType("loop")
            } else {
                ctlStatus.setCtlType("device")
            }
            mCtlStatus.add(ctlStatus)
        }
        val thirdDeviceList = sceneBean.thirdDeviceList
        // A missing third-party list leaves any earlier mThirdDevList as it was.
        if (thirdDeviceList != null) {
            mThirdDevList = ArrayList()
            mThirdDevList!!.addAll(thirdDeviceList)
        }
        // Stored on sceneData so setFloorList can pre-check these rooms.
        sceneData?.attachRoomList = sceneBean.attachRoomList
    }

    override fun onBackPressed() {
        // Back always asks for confirmation; only the sure callback finishes, and the default back
        // behaviour is never run.
        HintDialog(this)
                .setMessage("您还没有保存当前的场景，是否继续退出")
                .setRightBtnText("退出")
                .setLeftBtnText("取消")
                .setSureCallback {
                    finish()
                }
                .show()
    }

    override fun saveSuccess() {
        // Skipped once the screen is finishing. The UI work is posted to the main thread, and the
        // home screen is told to refresh before closing.
        if (isFinishing) return
        runOnUiThread {
            hideProgress()
            RxBus.get().post(BusBean(R.id.home_data_refresh).setObj(0))
            showToast("情景保存成功")
            finish()
        }
    }

    override fun getSceneBean(): SceneBean? {
        // Null for a new scene.
        return sceneData
    }

    override fun onSaveErrorList(sceneId: Int) {
        if (isFinishing) return
        hideProgress()
        // The home screen is told to refresh even though the write check failed. Retrying resends
        // the current timing entries for this scene id, and ignoring closes the screen.
        RxBus.get().post(BusBean(R.id.home_data_refresh).setObj(0))
        HintDialog(this)
                .setMessage("场景保存检查无响应，可能存在写入异常，是否再次写入？")
                .setRightBtnText("继续")
                .setSureCallback {
                    mPresenter.updateSceneInMesh(sceneId, mCtlStatus)
                }
                .setLeftBtnText("忽略")
                .setCancelCallback {
                    finish()
                }
                .show()
    }

    override fun onPanelStatusChange(device: MGDeviceBean, statusBean: TriadPanelStatusBean) {
        super.onPanelStatusChange(device, statusBean)
        val selectedDevices = getCheckList()
        //刷新面板
        if (selectedDevices.any { t -> t is MGDeviceBean && t.address == device.address }) {
            runOnUiThread {
                mPresenter.refreshDevsStatus()
                refreshComfortView(device)
            }
        }

    }

    override fun onConnectComplete() {
        super.onConnectComplete()
        // After a reconnect the presenter is notified so it can resume its mesh work.
        mPresenter.onReconnectConnect()
    }
}
