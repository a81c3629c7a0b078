/*
 * Runs the pad home screen: a presenter supplies the tab tags, floor and room data and history
 * messages, and this activity turns them into a tabbed ViewPager of fragments. The tag list must
 * arrive through initTagRecycler before the pager exists, and it is requested 100 ms after layout
 * setup. Floor data and the selected room are held here and broadcast to the fragments as RxBus
 * events, never passed to them directly. Mesh status callbacks from the BLE base class go to the
 * light or curtain fragment when that page is showing. The back key sends the user to the launcher
 * instead of finishing the activity.
 */
package com.calbenor.ble.mgsmart.uipad.atv

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.base.BaseFragment
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import com.calbenor.ble.mgsmart.entity.app.HomeTagBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.VersionInfoBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.mvp.iv.atv.IHome
import com.calbenor.ble.mgsmart.mvp.presenter.atv.HomePresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.HomePagerAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.system.AboutAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.system.HistoryAtv
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.fgm.ComfortFgm
import com.calbenor.ble.mgsmart.ui.fgm.CurtainFgm
import com.calbenor.ble.mgsmart.ui.fgm.DeviceFgm
import com.calbenor.ble.mgsmart.ui.pop.PopRoomList
import com.calbenor.ble.mgsmart.uipad.custom.TitleBar
import com.calbenor.ble.mgsmart.uipad.custom.tabview.TabLayout
import com.calbenor.ble.mgsmart.uipad.fgm.LightFgm
import com.calbenor.ble.mgsmart.uipad.fgm.SceneFgm
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.TempGroupUtil
import com.ralrirex.connectedmesh.lib.MeshService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.atv_home_pad.*
import java.util.concurrent.TimeUnit

class HomeAtv : BaseBleActivity<IHome, HomePresenter>(), IHome {

    override fun setLayoutId(): Int = R.layout.atv_home_pad
    override fun needBus(): Boolean = true

    override fun initPresenter(): HomePresenter = HomePresenter()

    /**
     * Whether this is initialized marks whether the pager has been wired up, so initPagerFgm can
     * choose between first setup and a refresh.
     */
    private lateinit var pagerAdapter: HomePagerAdapter
    private val listTag = mutableListOf<HomeTagBean>()
    /**
     * One entry per tag, in tag order, and the same list object is handed to the adapter, so the
     * pager positions match the listTag indices.
     */
    private val listFgm = mutableListOf<BaseFragment<*, *>>()

    /**
     * These four hold the latest fragment made for their tag and are set only when that tag
     * exists, which is why readers check isInitialized first.
     */
    private lateinit var sceneFgm: SceneFgm
    private lateinit var lightFgm: LightFgm
    private lateinit var comfortFgm: ComfortFgm
    private lateinit var curtainFgm: CurtainFgm

    /**
     * The presenter reads this live list through getAllDataList; other code sees changes only
     * through the main_on_data_change event.
     */
    private val allDataList = mutableListOf<FloorBean>()
    private val fullySceneList = mutableListOf<SceneBean>()

    /**
     * Null means no single room is chosen, and the title shows the whole-house label.
     */
    private var selRoom: RoomBean? = null
    private lateinit var popRoomList: PopRoomList

    private lateinit var msgShowAnim: Animation
    private lateinit var msgHiddenAnim: Animation

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        titleBar.onRightIconChange()
        titleBar.setTitleOnClick {
            showRoomList()
        }

        msgShowAnim = AnimationUtils.loadAnimation(this, R.anim.home_msg_in)
        msgHiddenAnim = AnimationUtils.loadAnimation(this, R.anim.home_msg_out)

        ClickUtils.applyGlobalDebouncing(arrayOf<View>(ivCloseMsg, tv_msg)) {
            clickEvent(it)
        }

        // Tag loading is posted 100 ms later on the main thread, and the subscription is
        // registered through addDisposable.
        addDisposable(
            Observable.just(0).delay(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                mPresenter.initTagList()
            }
        )
    }

    private fun connectLast() {
        // Release the mesh data channels 32..49 while no mesh is connected
        if (!MeshUtil.getInstance().isConnect()) {
            // i runs from 0 to 17, so the offset by 32 unregisters channels 32 through 49.
            for (i in 0 until 18) {
                MeshService.getInstance().API_unregister_mesh_data_channel((i + 32).toByte())
            }
        }
        // With no stored connection record, nothing is connected and no timeout starts.
        val connectRecord = MeshUtil.getInstance().getConnectRecord()
        if (connectRecord != null) {
            // The override below also refreshes the title bar's right icon right after the timeout
            // starts.
            startConnectTimeOut("正在连接...", 10L)
            MeshUtil.getInstance().connectMesh(connectRecord)
        }
    }

    override fun onResume() {
        super.onResume()
        // A connection error dialog left open from before is dismissed once the mesh reports that
        // it is connected again.
        connectErrorDialog?.let {
            if (MeshUtil.getInstance().isConnect() && it.isShowing) {
                it.dismiss()
            }
        }
        // Every resume, after a 200 ms delay, refreshes account state, reloads the floor data and
        // restores the cached room selection.
        addDisposable(
            Observable.just(0).delay(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                AccountUtils.getInstance().onResumeUtil()
                mPresenter.getDataList()
                mPresenter.getCacheRoom()
            })
    }

    override fun onRoomChange(room: RoomBean?) {
        // Presenter callbacks can arrive after finish() was called, so the title and the broadcast
        // are skipped then.
        if (isFinishing) {
            return
        }
        selRoom = room
        val roomName = selRoom?.roomName ?: "全屋所有区域"
        titleBar.setTitle(roomName)
        //房间改变，通知子fgm
        RxBus.get().post(BusBean(R.id.sel_room_change).setObj(room))
    }

    override fun setMsg(msg: String) {
        tv_msg.text = msg
    }

    override fun isShowMsgLayout(isShow: Boolean) {
        // With history display turned off in preferences, the banner is never shown or hidden
        // here.
        if (!MySPUtils.showHistory()) {
            return
        }
        // Showing animates only when the banner is currently GONE, so a new message on a visible
        // banner changes just the text. Hiding always sets GONE and plays the out animation.
        if (isShow && llMsg.visibility == View.GONE) {
            llMsg.visibility = View.VISIBLE
            llMsg.startAnimation(msgShowAnim)
        } else if (!isShow) {
            llMsg.visibility = View.GONE
            llMsg.startAnimation(msgHiddenAnim)
        }
    }

    override fun getAllDataList(): MutableList<FloorBean> = allDataList

    override fun initMasterName(masterName: String) {
        MySPUtils.saveMasterName(masterName)
    }

    override fun getMasterName(): String = MySPUtils.getMasterName()

    override fun onPmsChange() {
        titleBar.onRightIconChange()
    }

    /**
     * Subscribers are notified first, and then the floor list is emptied.
     */
    override fun pmsLose() {
        RxBus.get().post(BusBean(R.id.main_on_data_change).setObj(0))
        allDataList.clear()
    }

    override fun findNewVersion(versionInfo: VersionInfoBean) {
        HintDialog(this).setMessage("有版本更新!\n是否马上体验?").setLeftBtnText("暂不体验").setRightBtnText("前往更新")
            .setSureCallback { ActivityUtils.startActivity(AboutAtv::class.java) }.show()
    }

    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        when (bus.busId) {
            R.id.home_msg_event -> {
                // The event object must be a HistoryMsgBean; any other type throws
                // ClassCastException on this cast.
                val bean = bus.obj as HistoryMsgBean
                setMsg(bean.getContent())
                isShowMsgLayout(true)
                // Each new message restarts the presenter's message timer.
                mPresenter.onMsgTimer()
            }
            R.id.mesh_connect_success -> {
                // This handles the event only while another activity is on top of HomeAtv; in that
                // case it updates the icon and reloads the data.
                if (ActivityUtils.getTopActivity() !is HomeAtv) {
                    onConnectComplete()
                }
            }
            else -> {}
        }
    }

    private fun clickEvent(v: View) {
        when (v.id) {
            com.calbenor.ble.mghome.R.id.ivCloseMsg -> {
                // The timer is stopped before hiding so that it does not act on a banner the user
                // already closed.
                mPresenter.stopMsgTimer()
                isShowMsgLayout(false)
            }
            com.calbenor.ble.mghome.R.id.tv_msg -> {
                ActivityUtils.startActivity(HistoryAtv::class.java)
            }
            else -> {}
        }
    }

    private fun showRoomList() {
        // The popup is created once, but its callback is replaced on each call.
        if (!::popRoomList.isInitialized) {
            popRoomList = PopRoomList(this)
        }
        popRoomList.setCallBack {
            // Id -1 is the whole-house entry; it becomes a null room both on screen and when
            // saved.
            if (it.id == -1L) {
                onRoomChange(null)
                mPresenter.saveUseRoom(null)
            } else {
                onRoomChange(it)
                mPresenter.saveUseRoom(it)
            }
        }
        // The popup gets its own BaseNode copy of the floors, so it does not hold allDataList
        // itself.
        val list = mutableListOf<BaseNode>().apply {
            addAll(allDataList)
        }
        popRoomList.setData(list)
        popRoomList.setInitRoom(selRoom)
        popRoomList.animationStyle = R.style.pop_top_scale
        popRoomList.showDown(titleBar.getTitleView())
    }

    /**
     * Builds a new fragment for every tag on each call. For example, tags in the order scene,
     * light, curtain give pages 0, 1 and 2, and any unrecognised tag gets a DeviceFgm.
     */
    private fun initPagerFgm() {
        listFgm.clear()
        listTag.forEach {
            when (it.tagName) {
                "场景" -> {
                    sceneFgm = SceneFgm().apply { setFgmName(it.tagName) }
                    listFgm.add(sceneFgm)
                }
                "灯光" -> {
                    lightFgm = LightFgm().apply { setFgmName(it.tagName) }
                    listFgm.add(lightFgm)
                }
                "窗帘" -> {
                    curtainFgm = CurtainFgm().apply { setFgmName(it.tagName) }
                    listFgm.add(curtainFgm)
                }
                "舒适" -> {
                    comfortFgm = ComfortFgm().apply { setFgmName(it.tagName) }
                    listFgm.add(comfortFgm)
                }
                else -> {
                    DeviceFgm().apply { setFgmName(it.tagName) }.let {
                        listFgm.add(it)
                    }
                }
            }
        }

        if (!::pagerAdapter.isInitialized) {
            // Tab clicks move the pager, and pageChangeListener moves the tab back in step on
            // swipes, so the two stay in sync both ways.
            tabLayout.setCallback {
                mPager.currentItem = it
            }
            pagerAdapter = HomePagerAdapter(supportFragmentManager).apply { setListFgm(listFgm) }
            mPager.adapter = pagerAdapter
            // With a limit of 8, pages within eight positions of the current one stay alive
            // instead of being recreated.
            mPager.offscreenPageLimit = 8
            mPager.addOnPageChangeListener(pageChangeListener)
            // The caller can pick the starting page with the initIndex extra; it defaults to page
            // 0.
            val initIndex = intent.getIntExtra("initIndex", 0)
            mPager.currentItem = initIndex
            chooseTag(initIndex)
        } else {
            // Later tag lists reuse the adapter and swap in the rebuilt fragment list.
            pagerAdapter.setListFgm(listFgm)
            pagerAdapter.notifyDataSetChanged()
        }
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            chooseTag(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
        }

    }

    fun chooseTag(position: Int) {
        tabLayout.setSelTab(position)
    }

    override fun onBackPressed() {
        val home = Intent(Intent.ACTION_MAIN)
        // Starting the launcher's home intent puts the app in the background and leaves this
        // activity alive, so the home screen is never finished by back.
        home.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        home.addCategory(Intent.CATEGORY_HOME)
        startActivity(home)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed here and sends the user home the same way as onBackPressed.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            val home = Intent(Intent.ACTION_MAIN).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                addCategory(Intent.CATEGORY_HOME)
            }
            startActivity(home)
            true
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * The tag list is replaced, not merged, before the pages are rebuilt.
     */
    override fun initTagRecycler(tagList: MutableList<HomeTagBean>) {
        listTag.clear()
        listTag.addAll(tagList)
        initPagerFgm()
    }

    override fun onAiControlResult(msg: String, allSuccess: Boolean) {
    }

    /**
     * After the list is replaced, fragments are told to reread the floor data through the bus.
     */
    override fun setFloorList(list: List<FloorBean>) {
        allDataList.clear()
        allDataList.addAll(list)
        RxBus.get().post(BusBean(R.id.main_on_data_change).setObj(0))
    }

    override fun onFullySceneListReceive(sceneList: List<SceneBean>) {
        fullySceneList.clear()
        fullySceneList.addAll(sceneList)
    }

    override fun onPause() {
        super.onPause()
        // Temporary group state is cleared whenever the screen leaves the foreground.
        TempGroupUtil.getInstance().clear()
    }

    override fun startConnectTimeOut(msg: String, timer: Long) {
        super.startConnectTimeOut(msg, timer)
        titleBar.onRightIconChange()
    }

    override fun onConnectComplete() {
        super.onConnectComplete()
        titleBar.onRightIconChange()
        // After a successful connection the data is reloaded and the connection icon is refreshed.
        mPresenter.getDataList()
    }

    /**
     * The level, on/off and CTL status callbacks all run the base handling first and then notify
     * the visible page.
     */
    override fun onLevelStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, level: Short) {
        super.onLevelStatus(srcType, addr, unitIndex, level)
        onDeviceStatusChange()
    }

    override fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte, groupList: List<Int>?) {
        super.onOnoffStatus(srcType, addr, unitIndex, onoff, groupList)
        onDeviceStatusChange()
    }

    override fun onCTLStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, lightness: Short, temperature: Short, deltaUv: Short) {
        super.onCTLStatus(srcType, addr, unitIndex, lightness, temperature, deltaUv)
        onDeviceStatusChange()
    }

    /**
     * Uses fixed pager positions: page 1 notifies the light fragment and page 2 the curtain
     * fragment. Other pages get nothing, and a fragment that was never created is skipped.
     */
    private fun onDeviceStatusChange() {
        if (isFinishing) {
            return
        }
        when (mPager.currentItem) {
            1 -> {
                if (::lightFgm.isInitialized) {
                    lightFgm.onDeviceStatusChange()
                }
            }
            2 -> {
                if (::curtainFgm.isInitialized) {
                    curtainFgm.onDeviceStatusChange()
                }
            }
        }
    }

    override fun onDestroy() {
        LogUtils.e("执行首页的onDestroy")
        super.onDestroy()
    }
}
