/*
 * Shows the home page's scene list for the selected room, with a header that shows the master
 * name, the room and the room's environment status. After the view is built, the fragment reads
 * the cached room from the presenter and asks it for data. The presenter answers through
 * onListChange, onEnvStatus and doItemClickBg. Bus events for data changes and room changes,
 * resuming the page, and panel status reports for the current room all trigger a new load using
 * the room held in mSelRoom.
 */
package com.calbenor.ble.mgsmart.ui.fgm

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseFragment
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.TriadPanelStatusBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.mvp.iv.fgm.ISceneFgm
import com.calbenor.ble.mgsmart.mvp.presenter.fgm.SceneFgmPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.SceneAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.SceneTopLayout
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.TriadPanelUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class SceneFgm : BaseFragment<ISceneFgm, SceneFgmPresenter>(), ISceneFgm {

    private lateinit var emptyView: EmptyView
    private lateinit var topLayout: SceneTopLayout

    /**
     * The adapter is created with the fragment rather than the view, so it can already hold a
     * header when the view is rebuilt; the hasHeaderLayout check keeps a second header from being
     * added.
     */
    private val adapter = SceneAdapter()
    /**
     * This list is handed to the adapter by setNewInstance, so the adapter shows this same list
     * and onListChange refills it in place.
     */
    private val sceneList = mutableListOf<SceneBean>()
    private var mSelRoom: RoomBean? = null
    private var animDisposable: Disposable? = null
    /**
     * The llScene view tapped most recently; doItemClickBg changes its background after a delay,
     * so the reference is kept until then.
     */
    private var mClickView: View? = null

    // Reloads the environment temperature when a panel in the selected room reports a change;
    // HomeAtv hands it the panel status while this page is shown
    val triadPanelStatusListener = object : TriadPanelUtil.ITriadPanelStatusListener {
        override fun onPanelStatusChange(device: MGDeviceBean, statusBean: TriadPanelStatusBean) {
            if (mSelRoom?.id == device.roomId) {
                mPresenter.getRoomEnvTemp(mSelRoom)
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.fgm_scene
    }

    override fun needBus(): Boolean {
        return true
    }

    override fun initPresenter(): SceneFgmPresenter {
        return SceneFgmPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        initRecycler()
        // The room must be set before refreshData, because both the header and the presenter query
        // read it; a null room is passed on as is.
        mSelRoom = mPresenter.getCacheRoom()
        refreshData()
    }

    private fun initRecycler() {
        emptyView = EmptyView(context).setHint(getString(R.string.empty_list_scene))
            .setHeight(getResources().getDimensionPixelOffset(R.dimen.px_150))
        topLayout = SceneTopLayout(context)
        adapter.isHomePage = true
        val recycler: RecyclerView = requireView().findViewById(R.id.mRecycler)
        recycler.adapter = adapter
        adapter.setEmptyView(emptyView)
        if (!adapter.hasHeaderLayout()) {
            adapter.addHeaderView(topLayout)
        }
        // Keeps the room header visible while the empty view is shown.
        adapter.headerWithEmptyEnable = true
        adapter.setNewInstance(sceneList)
        adapter.addChildClickViewIds(R.id.llScene)
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                clickView: View,
                position: Int
            ) {
                val bean = this@SceneFgm.adapter.data[position]
                // Placeholder item added to even out the grid
                if (bean.id == -1L) return
                mClickView = clickView
                mPresenter.clickItem(bean)
            }
        })
    }

    /**
     * A pending timer is disposed first so that only the latest request takes effect. For example,
     * with two calls 300 ms apart, the background changes once, 600 ms after the second call, on
     * the main thread.
     */
    override fun doItemClickBg() {
        if (animDisposable != null && !animDisposable!!.isDisposed) {
            animDisposable!!.dispose()
        }
        Observable.timer(600, TimeUnit.MILLISECONDS, Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { animDisposable = it }
            .doOnNext { mClickView?.setBackgroundResource(R.drawable.ll_scene_click_bg) }
            .subscribe()
    }

    override fun onEnvStatus(status: TriadPanelStatusBean) {
        topLayout.updateEnvStatus(status)
    }

    override fun onResume() {
        super.onResume()
        // Reloads the temperature every time the page comes back to the front, even when mSelRoom
        // is null.
        mPresenter.getRoomEnvTemp(mSelRoom)
    }

    private fun refreshData() {
        topLayout.updateRoomInfo(MySPUtils.getMasterName(), mSelRoom)
        mPresenter.refreshData(mSelRoom)
    }

    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        when (bus.busId) {
            R.id.main_on_data_change -> {
                refreshData()
            }
            R.id.sel_room_change -> {
                // If the bus object is not a RoomBean, the cast gives null and the page reloads
                // with no room.
                mSelRoom = bus.obj as? RoomBean
                refreshData()
                mPresenter.getRoomEnvTemp(mSelRoom)
            }
        }
    }

    override fun onDestroyView() {
        // Disposing here stops a pending timer from touching mClickView after the view is gone.
        if (animDisposable != null && !animDisposable!!.isDisposed) {
            animDisposable?.dispose()
        }
        topLayout.onDestroyView()
        super.onDestroyView()
    }

    override fun onListChange(list: List<SceneBean>) {
        sceneList.clear()
        sceneList.addAll(list)
        // An odd, non-empty list is padded to an even count. For example, 3 scenes become 4 items,
        // and the last one has id -1, which the click handler ignores. An empty list stays empty,
        // so the empty view appears.
        if (sceneList.size > 0 && sceneList.size % 2 != 0) {
            sceneList.add(SceneBean(-1L))
        }
        adapter.setNewInstance(sceneList)
        adapter.notifyDataSetChanged()
    }

}
