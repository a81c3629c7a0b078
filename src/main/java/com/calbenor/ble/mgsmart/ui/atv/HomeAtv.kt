/*
 * Runs the home screen: a ViewPager2 of category pages built from a tag list, a room picker, a
 * sliding message banner and a voice-assistant overlay. The presenter pushes data in through the
 * IHome callbacks such as initTagRecycler, setFloorList and setMsg. The activity passes changes on
 * over RxBus, or calls the scene, light, curtain and comfort fragments directly according to the
 * current pager index. Mesh connection callbacks inherited from BaseBleActivity drive the spinner
 * and edit button through onPmsChange, and they finish the connect-mode switch dialog. Back
 * presses send the task to the launcher instead of finishing, and onDestroy leaves the mesh with
 * rejoin turned off.
 */
package com.calbenor.ble.mgsmart.ui.atv

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseApplication
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.base.BaseFragment
import com.calbenor.ble.mgsmart.constant.ConnectMode
import com.calbenor.ble.mgsmart.constant.IPConstant
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import com.calbenor.ble.mgsmart.entity.app.HomeTagBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.VersionInfoBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.TriadPanelStatusBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.mvp.iv.atv.IHome
import com.calbenor.ble.mgsmart.mvp.presenter.atv.HomePresenter
import com.calbenor.ble.mgsmart.ui.atv.setting.SettingMainAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.system.AboutAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.system.HistoryAtv
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv
import com.calbenor.ble.mgsmart.ui.custom.ai.AIUILayout
import com.calbenor.ble.mgsmart.ui.dialog.ConnectModeChangeDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.fgm.ComfortFgm
import com.calbenor.ble.mgsmart.ui.fgm.CurtainFgm
import com.calbenor.ble.mgsmart.ui.fgm.DeviceFgm
import com.calbenor.ble.mgsmart.ui.fgm.LifeFgm
import com.calbenor.ble.mgsmart.ui.fgm.LightFgm
import com.calbenor.ble.mgsmart.ui.fgm.SceneFgm
import com.calbenor.ble.mgsmart.ui.pop.PopMain
import com.calbenor.ble.mgsmart.ui.pop.PopRoomList
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.GPSUtil
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.aiui.AIManager
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.TempGroupUtil
import com.calbenor.ble.mgsmart.utils.mqtt.MqttClientUtils
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil
import com.ralrirex.ble.lib.Util
import com.ralrirex.connectedmesh.lib.MeshService
import kotlinx.android.synthetic.main.atv_home.*

class HomeAtv : BaseBleActivity<IHome, HomePresenter>(), IHome {

    // Created on the first edit tap in network mode and then reused. onConnectComplete and
    // onConnectFailure report an outcome to it only while it is showing.
    private var mDlgChangeConnectMode: ConnectModeChangeDialog? = null

    /*标签点击弹窗*/
    private lateinit var popMain: PopMain

    // Built once, on the first initPagerFgm call; later tag lists only call notifyDataSetChanged
    // on it.
    private lateinit var fragmentStateAdapter: FragmentStateAdapter
    // Index i here is page i in the pager, so chooseTag and PopMain rely on this list matching
    // listFgm in size and order.
    private val menuDataList: MutableList<HomeTagBean> = mutableListOf()
    // Pages backing the adapter, cleared and refilled from menuDataList on every initPagerFgm
    // call.
    private val listFgm: MutableList<BaseFragment<*, *>> = mutableListOf()

    // One instance per tag type, reused across rebuilds so the fragment keeps the same
    // identity-hash item id. The first reference, from the pager, onKeyDown or
    // onDeviceStatusChange, creates the instance.
    private val sceneFgm by lazy { SceneFgm() }
    private val lightFgm by lazy { LightFgm() }
    private val curtainFgm by lazy { CurtainFgm() }
    private val comfortFgm by lazy { ComfortFgm() }
    private val lifeFgm by lazy { LifeFgm() }

    // Set by the presenter through initMasterName and read back through getMasterName.
    private var masterName = ""

    /*全屋原始数据*/
    private val allDataList: MutableList<FloorBean> = mutableListOf()

    /*当前选择的房间*/
    private var selRoom: RoomBean? = null

    //所有可用的全局场景
    private val fullySceneList = mutableListOf<SceneBean>()

    //消息历史管理
    private lateinit var msgShowAnim: Animation
    // Both animations are loaded in initLayoutAfter, and isShowMsgLayout plays them, so a message
    // must not be shown before that runs.
    private lateinit var msgHiddenAnim: Animation

    public override fun initPresenter(): HomePresenter {
        return HomePresenter()
    }

    override fun needBus(): Boolean = true

    override fun setLayoutId(): Int = R.layout.atv_home

    override fun onBleOn() {
        super.onBleOn()
    }

    // onPmsChange runs here so the spinner and edit button match the connection state on first
    // layout; onResume runs it again on every return to the screen.
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        mPresenter.checkVersion()
        LogUtils.e("---------------版本号----", MeshService.API_get_ver())
        onPmsChange()
        msgShowAnim = AnimationUtils.loadAnimation(this, R.anim.home_msg_in)
        msgHiddenAnim = AnimationUtils.loadAnimation(this, R.anim.home_msg_out)

        mPresenter.initTagList()

        // Every listed view is debounced, and its click goes through clickEvent, which dispatches
        // on view id; a view missing from this array never reaches clickEvent.
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(
                tvMain,
                ivLogo,
                llSel,
                ivEdit,
                ivLast,
                ivNext,
                ivCloseMsg,
                tv_msg,
                pbLoad
            )
        ) { clickEvent(it) }

        aiuiLayout.setListener(object : AIUILayout.TalkToolsListener {

            override fun onExecuteTalkCommand(intentJson: String?, isHit: Boolean) {
                // intentJson is asserted non-null, so a null payload from the voice layout throws
                // here.
                mPresenter.aiVoiceToServer(intentJson!!, isHit)
            }
        })

        // A long press vibrates for 100 ms and opens the voice layout; returning true consumes the
        // press, so no ordinary click follows.
        imgMic.setOnLongClickListener {
            AppCommUtil.vibrate(100L)
            aiuiLayout.startTalk()
            return@setOnLongClickListener true
        }

        // Only a prompt: the confirm button opens the location settings, and cancelling leaves the
        // screen usable without location.
        if (!GPSUtil.isOPen(this)) {
            HintDialog(this)
                .setMessage("使用蓝牙连接系统需要先开启定位功能，请先打开定位服务")
                .setLeftBtnText("取消")
                .setRightBtnText("打开")
                .setSureCallback { GPSUtil.openGPS(this) }
                .show()
        }

        // The gateway is set up here only when a mesh id is stored; onConnectComplete sets it up
        // again after each successful connection.
        if (!MeshUtil.getInstance().getMeshId().isNullOrEmpty()) {
            GatewayUtil.INSTANCE.initGateway()
        }
    }

    override fun onResume() {
        super.onResume()
        // The inherited dialog is copied to a local so the null check allows a smart cast. The
        // dialog is dismissed only if the mesh is connected by the time the screen resumes.
        val dialog: HintDialog? = connectErrorDialog
        if (dialog != null && MeshUtil.getInstance().isConnect) {
            if (dialog.isShowing) dialog.dismiss()
        }
        AccountUtils.getInstance().onResumeUtil()
        // Cached room, floor data and voice entities are reloaded on every resume, so returning
        // from settings or other screens shows current data.
        mPresenter.getCacheRoom()
        mPresenter.getDataList()
        mPresenter.updateAIEntity()
        onPmsChange()
    }

    override fun onPause() {
        super.onPause()
        // Clears the temporary group state and closes the voice overlay whenever the screen leaves
        // the foreground.
        TempGroupUtil.getInstance().clear()
        aiuiLayout.exitView()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }

    // A null room means the whole-house view. The button shows the fixed label, and null is still
    // posted on sel_room_change, so subscribers receive it like any room.
    override fun onRoomChange(room: RoomBean?) {
        selRoom = room
        if (room != null) {
            btnSelRoom.text = selRoom?.roomName
        } else {
            btnSelRoom.text = "全屋所有区域"
        }
        RxBus.get().post(BusBean(R.id.sel_room_change).setObj(room))
    }

    override fun setMsg(msg: String) {
        tv_msg.text = msg
    }

    override fun isShowMsgLayout(isShow: Boolean) {
        // With the history preference off this returns before anything, so it does not hide the
        // banner either. Showing is guarded by GONE, so a new message while the banner is visible
        // does not replay the slide-in. Hiding always sets GONE and plays the exit animation.
        if (!MySPUtils.showHistory()) return
        if (isShow && llMsg.visibility == View.GONE) {
            llMsg.visibility = View.VISIBLE
            llMsg.startAnimation(msgShowAnim)
        }
        if (!isShow) {
            llMsg.visibility = View.GONE
            llMsg.startAnimation(msgHiddenAnim)
        }
    }

    // Returns the live list rather than a copy; pmsLose and setFloorList clear and refill it in
    // place, so callers holding it see those changes.
    override fun getAllDataList(): MutableList<FloorBean> {
        return allDataList
    }

    // Each partial result replaces the spoken text; the layout is marked finished only when isEnd
    // is true.
    override fun onAiControlResult(voiceText: String, isEnd: Boolean) {
        aiuiLayout.setTTS(voiceText)
        if (isEnd) {
            aiuiLayout.setEnd(true)
        }
    }

    override fun initMasterName(masterName: String) {
        this.masterName = masterName
    }

    override fun getMasterName(): String = masterName

    // Three outcomes. An experience account, or a connected mesh with PMS chosen, shows the edit
    // button and hides the spinner. No connection shows only the spinner. Connected without PMS
    // hides both. Example: isExperience false, isConnect true and hasSettingPMS false fall through
    // to the last branch, so neither view is visible.
    override fun onPmsChange() {
        LogUtils.e("isExperience:" + AccountUtils.getInstance().isExperience + "  isConnect:" + MeshUtil.getInstance().isConnect + "  hasSettingPMS:" + AccountUtils.getInstance().hasSettingPMS())
        if (AccountUtils.getInstance().isExperience) {
            pbLoad.visibility = View.INVISIBLE
            ivEdit.visibility = View.VISIBLE
        } else {
            if (MeshUtil.getInstance().isConnect && AccountUtils.getInstance().hasSettingPMS()) {
                //如果PMS选择过了，只要是连接成功过
                pbLoad.visibility = View.INVISIBLE
                ivEdit.visibility = View.VISIBLE
            } else if (!MeshUtil.getInstance().isConnect) {

                pbLoad.visibility = View.VISIBLE
                ivEdit.visibility = View.INVISIBLE
            } else if (MeshUtil.getInstance().isConnect && !AccountUtils.getInstance()
                    .hasSettingPMS()
            ) {
                //连接成功，但是PMS没有选择
                pbLoad.visibility = View.INVISIBLE
                ivEdit.visibility = View.INVISIBLE
            }
        }
    }


    // Posts the data-change event with 0 and drops the cached floors, so the room picker has
    // nothing to list until setFloorList fills it again.
    override fun pmsLose() {
        RxBus.get().post(BusBean(R.id.main_on_data_change).setObj(0))
        allDataList.clear()
    }

    // The confirm button opens the about screen with the resolved download path as the
    // downloadPath extra.
    override fun findNewVersion(versionInfo: VersionInfoBean) {
        HintDialog(this)
            .setMessage("有版本更新! 是否马上体验?")
            .setLeftBtnText("暂不体验")
            .setRightBtnText("前往更新")
            .setCancelCallback {
                // Declining stores this versionCode under ignore_version in the default
                // SharedPreferences.
                SPUtils.getInstance().put("ignore_version", versionInfo.versionCode)
            }
            .setSureCallback {
                val intent = Intent(this@HomeAtv, AboutAtv::class.java)
                intent.putExtra(
                    "downloadPath",
                    IPConstant.getInstance().getFilePath(versionInfo.downloadAddress)
                )
                ActivityUtils.startActivity(intent)
            }.show()
    }


    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        when (bus.busId) {
            R.id.home_msg_event -> {
                // The payload is cast without a check, so any object other than a HistoryMsgBean
                // on this id throws ClassCastException.
                val msgBean: HistoryMsgBean = bus.obj as HistoryMsgBean
                setMsg(msgBean.content)
                isShowMsgLayout(true)
                // The presenter's message timer is started on each message; tapping ivCloseMsg
                // stops it and hides the banner.
                mPresenter.onMsgTimer()
            }
            R.id.mesh_connect_success -> {
                if (ActivityUtils.getTopActivity() is HomeAtv) return
                //不在本页面的时候，需要正常的处理初始化流程
                onConnectComplete()
            }
            else -> {}
        }
    }

    private fun clickEvent(view: View) {
        when (view.id) {
            R.id.ivLogo ->
                ActivityUtils.startActivity(UserInfoAtv::class.java)
            R.id.tvMain ->
                initPopMain()
            // There is no bounds check here. chooseTag hides ivLast on the first page and ivNext
            // on the last, and ViewPager2 clamps the requested item to the adapter range.
            R.id.ivLast ->
                mPager.currentItem = mPager.currentItem - 1
            R.id.ivNext ->
                mPager.currentItem = mPager.currentItem + 1
            R.id.llSel ->
                showRoomList()
            R.id.ivCloseMsg -> {
                mPresenter.stopMsgTimer()
                isShowMsgLayout(false)
            }
            R.id.ivEdit -> {
                // In network mode without a mesh, the user is offered the user-info screen. With a
                // mesh, confirming disconnects MQTT and reconnects over Bluetooth, and
                // onConnectComplete then opens settings from this dialog.
                if (MeshUtil.connectMode == ConnectMode.NetWord) {
                    //处于局域网连接时
                    if (MeshUtil.getInstance().mesh == null) {
                        HintDialog(this)
                            .setMessage("请先连接Mesh网络!")
                            .setIconState(HintDialog.State.Wrong)
                            .setLeftBtnText("取消")
                            .setRightBtnText("前往")
                            .setSureCallback {
                                ActivityUtils.startActivity(UserInfoAtv::class.java)
                            }
                            .setCancelCallback {

                            }.show()
                        return
                    }
                    // One dialog is kept in the field so the connect callbacks can reach it; its
                    // texts and callbacks are set again on every tap.
                    if (mDlgChangeConnectMode == null)
                        mDlgChangeConnectMode = ConnectModeChangeDialog(this)
                    mDlgChangeConnectMode?.setIconState(ConnectModeChangeDialog.State.Wrong)
                    mDlgChangeConnectMode?.setMessage("系统设置功能需要开启蓝牙并切换到本地蓝牙连接方式，是否切换？")
                    mDlgChangeConnectMode?.setCancelBtnText("取消")
                    mDlgChangeConnectMode?.setConfirmBtnText("切换")
                    mDlgChangeConnectMode?.setSureCallback {
                        MqttClientUtils.getInstance().disconnect()
                        MeshUtil.getInstance().mesh?.let {
                            MeshUtil.getInstance().connectMesh(it)
                        }
                    }
                    mDlgChangeConnectMode?.setCancelCallback {
                    }
                    mDlgChangeConnectMode?.show()
                } else {
                    // In local mode, settings open only when a mesh exists and is connected;
                    // otherwise the same go-to-user-info prompt appears.
                    if (MeshUtil.getInstance().mesh == null || !MeshUtil.getInstance().isConnect) {
                        HintDialog(this).setMessage("请先连接Mesh网络!")
                            .setIconState(HintDialog.State.Wrong).setLeftBtnText("取消")
                            .setRightBtnText("前往").setSureCallback {
                                ActivityUtils.startActivity(UserInfoAtv::class.java)
                            }.setCancelCallback {}.show()
                        return
                    }
                    ActivityUtils.startActivity(SettingMainAtv::class.java)
                }
            }
            R.id.pbLoad -> {
                // The spinner works as a button too: developer accounts go straight to settings
                // while connecting, and everyone else gets a toast.
                if (AccountUtils.getInstance().isDeveloper) {
                    ActivityUtils.startActivity(SettingMainAtv::class.java)
                } else {
                    showToast("正在连接系统，请稍候...")
                }

            }
            R.id.tv_msg -> {
                ActivityUtils.startActivity(HistoryAtv::class.java)
            }

        }

    }

    // PopMain is built once and reused. The menu data is set on each show so it matches the
    // current tags. Choosing an index moves the pager, and its page callback then updates the
    // title.
    private fun initPopMain() {
        if (!this::popMain.isInitialized) {
            popMain = PopMain(this)
            popMain.setListener(object : PopMain.OnPopMainChooseListener {
                override fun onPopMainChoose(index: Int) {
                    mPager.currentItem = index
                }
            })
        }
        if (!popMain.isShowing) {
            popMain.showAsDropDown(layout_bar)
            popMain.setMenuDatas(menuDataList)
        }

    }

    // A new popup is built on each tap and filled with the current floors. An id of -1 marks the
    // whole-house entry, which becomes a null room both on screen and in the saved choice.
    private fun showRoomList() {
        val popRoomList = PopRoomList(this)
        popRoomList.setCallBack { room: RoomBean ->
            if (room.id == -1L) {
                onRoomChange(null)
                mPresenter.saveUseRoom(null)
            } else {
                onRoomChange(room)
                mPresenter.saveUseRoom(room)
            }
        }
        // addAll into a BaseNode list compiles because FloorBean is a BaseNode, so the popup
        // receives the floors as nodes of its tree.
        val list: MutableList<BaseNode> = mutableListOf()
        list.addAll(allDataList)
        popRoomList.setData(list)
        popRoomList.setInitRoom(selRoom)
        popRoomList.showAbove(btnSelRoom)
    }

    // Types 0 to 4 map to the shared lazy fragments, and every other type gets a new DeviceFgm.
    // Example: tag types [0, 1, 7] give pages scene, light and a fresh device fragment, in that
    // order.
    private fun initPagerFgm() {
        listFgm.clear()
        for (homeTagBean in menuDataList) {
            when (homeTagBean.type) {
                0 -> {
                    //场景
                    sceneFgm.setFgmName(homeTagBean.tagName)
                    listFgm.add(sceneFgm)
                }
                1 -> {
                    //灯光
                    lightFgm.setFgmName(homeTagBean.tagName)
                    listFgm.add(lightFgm)
                }
                2 -> {
                    //窗帘
                    curtainFgm.setFgmName(homeTagBean.tagName)
                    listFgm.add(curtainFgm)
                }
                3 -> {
                    //舒适
                    comfortFgm.setFgmName(homeTagBean.tagName)
                    listFgm.add(comfortFgm)
                }
                4 -> {
                    //生活
                    lifeFgm.setFgmName(homeTagBean.tagName)
                    listFgm.add(lifeFgm)
                }
                else -> {
                    val deviceFgm = DeviceFgm()
                    deviceFgm.setFgmName(homeTagBean.tagName)
                    listFgm.add(deviceFgm)
                }
            }
        }

        if (!this::fragmentStateAdapter.isInitialized) {
            // Item ids are identity hashes of the fragment objects, and containsItem scans
            // listFgm. After notifyDataSetChanged the adapter keeps reused fragments and drops
            // ones no longer listed, such as earlier DeviceFgm instances.
            fragmentStateAdapter = object : FragmentStateAdapter(this) {
                override fun getItemCount(): Int {
                    return listFgm.size
                }

                override fun createFragment(position: Int): Fragment {
                    return listFgm[position]
                }

                override fun getItemId(position: Int): Long {
                    return System.identityHashCode(listFgm[position]).toLong()
                }

                override fun containsItem(itemId: Long): Boolean {
                    return listFgm.indices.any { getItemId(it) == itemId }
                }
            }

            // On page selection the title and arrows are updated, and the light or curtain page is
            // refreshed if it became the current page.
            mPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    chooseTag(position)
                    onDeviceStatusChange()
                }
            })
            mPager.setAdapter(fragmentStateAdapter)
            // Keeps up to three pages on each side of the current one attached.
            mPager.setOffscreenPageLimit(3)
        }
        fragmentStateAdapter.notifyDataSetChanged()
        // Every rebuild returns to the first page without animation.
        mPager.setCurrentItem(0, false)
    }

    // Sets the title from the tag name and toggles the arrows. Example: with 5 tags, position 0
    // hides ivLast, position 4 hides ivNext, and position 2 shows both.
    fun chooseTag(position: Int) {
        val name = menuDataList[position].tagName
        tvMain.text = name
        if (position == 0) {
            ivLast.visibility = View.INVISIBLE
            ivNext.visibility = View.VISIBLE
        } else if (position == menuDataList.size - 1) {
            ivLast.visibility = View.VISIBLE
            ivNext.visibility = View.INVISIBLE
        } else {
            ivLast.visibility = View.VISIBLE
            ivNext.visibility = View.VISIBLE
        }
    }

    private val pageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                chooseTag(position)
                onDeviceStatusChange()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        }

    // Starts the launcher's home intent instead of calling super, so this activity stays alive in
    // the background.
    override fun onBackPressed() {
        val i = Intent(Intent.ACTION_MAIN)
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        i.addCategory(Intent.CATEGORY_HOME)
        startActivity(i)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        //下面对按下返回键做页面处理操作...
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            var needFinish = true


            // The fragment is picked by page index alone: page 1 is taken as lightFgm and page 2
            // as curtainFgm, whatever tag types the list holds.
            val currentItem = mPager.currentItem
            var fragment: BaseFragment<*, *>? = null
            when (currentItem) {
                1 -> {
                    fragment = lightFgm
                }
                2 -> {
                    fragment = curtainFgm
                }

            }

            // The voice overlay closes first, then the fragment's own back handling gets a turn,
            // and only when neither consumes the key does the app go to the launcher. Returning
            // true keeps the system from handling back as well.
            if (aiuiLayout.visibility == View.VISIBLE) {
                aiuiLayout.exitView()
                needFinish = false
            } else if (fragment != null && (fragment.onBackPress())) {
                needFinish = false
            }


            if (needFinish) {
                val i = Intent(Intent.ACTION_MAIN)
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                i.addCategory(Intent.CATEGORY_HOME)
                startActivity(i)
            }


            return true
        } else { //去调用系统的方法
            return super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        // Reconnect is turned off before exitMesh, so the disconnect it causes is not followed by
        // a rejoin. The 500 ms sleep blocks the main thread before super.onDestroy runs.
        AccountUtils.getInstance().onDestroyUtil()

        //不需要重连，禁止断开连接时重连
        BaseApplication.setNeedReJoin(false)
        AppCommUtil.exitMesh()
        Util.sleep(500)
        super.onDestroy()
    }

    override fun initTagRecycler(tagList: MutableList<HomeTagBean>) {
        // Replaces the tags and rebuilds the pages from them, which resets the pager to page 0.
        menuDataList.clear()
        menuDataList.addAll(tagList)
        initPagerFgm()
    }

    // Example: with no room selected, whole-house display off and floors [no rooms, rooms A and
    // B], room A is shown, posted and saved. If no floor has rooms, nothing is selected and no
    // event is posted.
    override fun setFloorList(list: List<FloorBean>) {
        allDataList.clear()
        allDataList.addAll(list)
        //没有选择过房间，也不是展示全部房间的情况下，
        //默认设置第一个房间为展示的数据
        if (selRoom != null || MySPUtils.isShowHouseArea()) {
            //发送更新消息
            RxBus.get().post(BusBean(R.id.main_on_data_change).setObj(0))
        } else {
            var firstRoom: RoomBean? = null
            for (bean in list) {
                if (bean.roomList.isNotEmpty()) {
                    firstRoom = bean.roomList[0]
                    break
                }
            }
            if (firstRoom != null) {
                onRoomChange(firstRoom)
                mPresenter.saveUseRoom(firstRoom)
            }
        }
    }


    override fun onFullySceneListReceive(sceneList: List<SceneBean>) {
        fullySceneList.clear()
        fullySceneList.addAll(sceneList)
    }

    // Returns the current room, where null means the whole-house view set by onRoomChange.
    fun getRoomBean(): RoomBean? {
        return selRoom
    }


    // Refreshes the spinner and edit button as soon as a connect attempt starts its timeout.
    override fun startConnectTimeOut(msg: String, timer: Long) {
        super.startConnectTimeOut(msg, timer)
        onPmsChange()
    }

    // After data, voice and gateway are refreshed, a showing switch dialog gets the success state.
    // Its callback dismisses it and opens settings, finishing the flow begun from ivEdit.
    override fun onConnectComplete() {
        super.onConnectComplete()
        mPresenter.refreshCacheData()
        AIManager.getInstance().setUidParam()
        GatewayUtil.INSTANCE.initGateway()
        onPmsChange()
        if (mDlgChangeConnectMode != null && mDlgChangeConnectMode!!.isShowing) {
            mDlgChangeConnectMode!!.setConnectComplete(true) {
                if (mDlgChangeConnectMode != null) mDlgChangeConnectMode!!.dismiss()
                ActivityUtils.startActivity(SettingMainAtv::class.java)
            }
        }

    }

    override fun onConnectFailure() {
        super.onConnectFailure()
        // Only in network mode does a failure refresh the indicators and the visible device page.
        // A showing switch dialog is told of the failure and only dismissed.
        if (MeshUtil.connectMode == ConnectMode.NetWord) {
            onPmsChange()
            onDeviceStatusChange()
        }
        if (mDlgChangeConnectMode != null && mDlgChangeConnectMode!!.isShowing) {
            mDlgChangeConnectMode!!.setConnectComplete(false) {
                if (mDlgChangeConnectMode != null) mDlgChangeConnectMode!!.dismiss()
            }
        }
    }

    override fun onLevelStatus(srcType: Byte, addr: ByteArray?, pir: Byte, level: Short) {
        // Each mesh status callback below passes to onDeviceStatusChange after the base handling,
        // so the visible light or curtain page redraws.
        super.onLevelStatus(srcType, addr, pir, level)
        onDeviceStatusChange()
    }

    override fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unit: Byte, onoff: Byte, groupList: List<Int>?) {
        super.onOnoffStatus(srcType, addr, unit, onoff, groupList)
        onDeviceStatusChange()
    }

    override fun onCTLStatus(
        srcType: Byte,
        addr: ByteArray?,
        unitIndex: Byte,
        lightness: Short,
        temperature: Short,
        deltaUv: Short
    ) {
        super.onCTLStatus(srcType, addr, unitIndex, lightness, temperature, deltaUv)
        onDeviceStatusChange()
    }

    override fun onHSLStatus(
        srcType: Byte,
        addr: ByteArray?,
        unitIndex: Byte,
        lightness: Short,
        hue: Short,
        saturation: Short
    ) {
        super.onHSLStatus(srcType, addr, unitIndex, lightness, hue, saturation)
        onDeviceStatusChange()
    }

    override fun onRefreshStatusNotify() {
        super.onRefreshStatusNotify()
        onDeviceStatusChange()
    }


    //设备状态变化时刷新当前的灯光或窗帘页面
    private fun onDeviceStatusChange() {
        // Skipped while finishing. Only pages 1 and 2 are refreshed, chosen by index as in
        // onKeyDown.
        if (isFinishing) return
        when (mPager.currentItem) {
            1 -> lightFgm.onDeviceStatusChange()
            2 -> curtainFgm.onDeviceStatusChange()
        }
    }

    /*场景面板更新*/
    override fun onPanelStatusChange(device: MGDeviceBean, statusBean: TriadPanelStatusBean) {
        super.onPanelStatusChange(device, statusBean)
        val currentItem = mPager.currentItem
        // Position 0 forwards panel status to sceneFgm and position 3 to comfortFgm.
        if (currentItem == 0) {
            sceneFgm.triadPanelStatusListener.onPanelStatusChange(device, statusBean)
        }
        if (currentItem == 3) {
            comfortFgm.onPanelStatusChange(device, statusBean)
        }
    }
}
