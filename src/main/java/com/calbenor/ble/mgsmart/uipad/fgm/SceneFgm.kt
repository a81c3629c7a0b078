/*
 * Shows the scene list for the selected room in a RecyclerView with an empty view, and lets the
 * user trigger a scene by tapping it. A tap stores the tapped view and passes the scene to
 * SceneFgmPresenter.clickItem. When the presenter calls doItemClickBg, that stored view is
 * highlighted and a 600 ms RxJava timer restores its normal look. Room changes and data-change bus
 * events reload the list, and onListChange refills the shared sceneList.
 */
package com.calbenor.ble.mgsmart.uipad.fgm

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseFragment
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.TriadPanelStatusBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.mvp.iv.fgm.ISceneFgm
import com.calbenor.ble.mgsmart.mvp.presenter.fgm.SceneFgmPresenter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.uipad.adapter.SceneAdapter
import com.calbenor.ble.mgsmart.utils.MySPUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fgm_scene.*
import java.util.concurrent.TimeUnit

class SceneFgm : BaseFragment<
        ISceneFgm,
        SceneFgmPresenter>(), ISceneFgm {

    override fun initPresenter(): SceneFgmPresenter {
        return SceneFgmPresenter();
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        initRecycler()
        refreshData()
    }

    /**
     * adapter keeps a reference to sceneList through setNewInstance, so later updates refill this
     * same list.
     */
    private val adapter: SceneAdapter = SceneAdapter()
    private lateinit var emptyView: EmptyView
    private val sceneList = mutableListOf<SceneBean>()

    /**
     * The item view tapped most recently. It is read when doItemClickBg runs and stays set after
     * that.
     */
    private var mClickView: View? = null
    private fun initRecycler() {
        emptyView = EmptyView(context)
            .setHint(getString(R.string.empty_list_scene))
            .setHeight(resources.getDimensionPixelOffset(R.dimen.px_150))
        mRecycler.adapter = adapter
        adapter.setEmptyView(emptyView)
        adapter.headerWithEmptyEnable = true
        adapter.setNewInstance(sceneList)
        adapter.addChildClickViewIds(R.id.llScene)
        // Items whose id is -1 ignore taps, so neither the view nor the presenter is touched.
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.data[position]
            if (item.id == -1L)
                return@setOnItemChildClickListener
            mClickView = view;
            mPresenter.clickItem(item)
        }
    }

    /**
     * Any pending restore timer is disposed before a new one starts, so quick taps leave one
     * restore and an older timer cannot reset the look early. The timer waits on the io scheduler
     * and delivers on the main thread, because it changes views.
     */
    override fun doItemClickBg() {
        mClickView?.setBackgroundResource(R.drawable.ic_scene_sel)
        mClickView?.findViewById<ImageView>(R.id.ivState)?.setImageResource(
            R.mipmap.ic_scene_on
        )
        if (animDisposable != null && !animDisposable!!.isDisposed) {
            animDisposable!!.dispose();
        }
        // restore the normal item look after a short highlight
        Observable.timer(600, TimeUnit.MILLISECONDS, Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable: Disposable? ->
                animDisposable = disposable
            }
            .doOnNext {
                mClickView?.setBackgroundResource(R.drawable.ll_scene_click_bg)
                mClickView?.findViewById<ImageView>(R.id.ivState)?.setImageResource(
                    R.drawable.selector_scene
                )
            }
            .subscribe();
    }

    private var mSelRoom: RoomBean? = null

    /**
     * The right-hand panel gets the master name and room first, then the presenter loads scenes
     * for the same room. A null room is passed through as is.
     */
    private fun refreshData() {
        rightLayout.updateRoomInfo(MySPUtils.getMasterName(), mSelRoom)
        mPresenter.refreshData(mSelRoom)
    }

    /**
     * Subscription of the current restore timer, set in doOnSubscribe. It is disposed on a new tap
     * and in onDestroyView.
     */
    private var animDisposable: Disposable? = null

    override fun needBus(): Boolean {
        return true
    }

    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        when (bus.busId) {
            R.id.main_on_data_change -> {
                refreshData()
            }
            R.id.sel_room_change -> {
                mSelRoom = bus.obj as? RoomBean;
                expandList.resetToLevel1()
                refreshData()
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.fgm_scene
    }

    /**
     * The timer is disposed before super.onDestroyView so its main-thread callback does not run on
     * the views being torn down.
     */
    override fun onDestroyView() {
        if (animDisposable != null && !animDisposable!!.isDisposed) {
            animDisposable!!.dispose()
        }
        rightLayout.onDestroyView();
        super.onDestroyView()
    }

    /**
     * Clears and refills the same sceneList rather than swapping in the presenter's list, then
     * tells the adapter to redraw everything.
     */
    override fun onListChange(list: List<SceneBean>) {
        sceneList.clear()
        sceneList.addAll(list)
        adapter.setNewInstance(sceneList)
        adapter.notifyDataSetChanged()
    }

    override fun onEnvStatus(status: TriadPanelStatusBean) {

    }
}
