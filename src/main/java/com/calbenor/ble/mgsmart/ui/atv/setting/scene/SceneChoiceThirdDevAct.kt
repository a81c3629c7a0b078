/*
 * Lets the user pick third-party devices for a scene from a two-pane list, with areas on the left
 * and devices on the right. The presenter loads data through getData, then calls back setLeftList,
 * which asks for the devices of the selected area; setDevList then fills the right list. Checked
 * device ids collect in mSelList, which is passed to the presenter on load, refresh and save.
 * After a save, onSaveSuccess returns the saved beans to the caller and closes the screen.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.scene

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.constant.EditStateEnum
import com.calbenor.ble.mgsmart.entity.adapter.NoteAllBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISceneChoiceThirdDev
import com.calbenor.ble.mgsmart.mvp.presenter.atv.SceneChoiceThirdDevPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.LifeDevAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.PanelLeftAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.MGRefreshLayout

class SceneChoiceThirdDevAct : BaseBleActivity<ISceneChoiceThirdDev, SceneChoiceThirdDevPresenter>(),
    ISceneChoiceThirdDev {

    private val mAdapter = LifeDevAdapter()
    private val leftAdapter = PanelLeftAdapter()

    override fun setLayoutId(): Int = R.layout.atv_panel_list
    override fun initPresenter(): SceneChoiceThirdDevPresenter = SceneChoiceThirdDevPresenter()

    /**
     * Holds the ids of checked devices; this same list object goes to the presenter for loading
     * and saving, so checkbox toggles are exactly what save receives.
     */
    private var mSelList = mutableListOf<Long>()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvMenu).text = "保存"
        findViewById<GradientTextView>(R.id.tvTitle).text = "选择第三方设备"

        mAdapter.editState = EditStateEnum.MultiChoice

        // Debouncing drops rapid repeat taps on these views; back closes without setting a result,
        // and the menu button saves the current selection.
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(
                findViewById(R.id.tvBack) as ImageView,
                findViewById(R.id.tvMenu) as TextView,
                findViewById(R.id.rlBtn) as RelativeLayout
            )
        ) { v ->
            when (v.id) {
                com.calbenor.ble.mghome.R.id.tvBack -> finish()
                com.calbenor.ble.mghome.R.id.tvMenu -> mPresenter.save(mSelList)
            }
        }

        initListView()

        // The first load happens here, after the adapters and listeners exist, so the presenter's
        // callbacks find the lists ready.
        mPresenter.getData(mSelList)
    }

    private fun initListView() {

        findViewById<RecyclerView>(R.id.mRecyclerLeft).run {
            adapter = leftAdapter
            leftAdapter.addChildClickViewIds(R.id.llMenu)
            // Only NoteAllBean and RoomBean nodes become the selection and load their devices; any
            // other node type just expands or collapses at that position.
            leftAdapter.setOnItemClickListener { adapter, view, position ->
                val node = leftAdapter.data[position]
                when (node) {
                    is NoteAllBean -> {
                        leftAdapter.selNote = node
                        // A full refresh redraws both the old and the new selected row.
                        leftAdapter.notifyDataSetChanged()

                        mPresenter.getLiftDevList(node)
                    }
                    is RoomBean -> {
                        leftAdapter.selNote = node
                        leftAdapter.notifyDataSetChanged()
                        mPresenter.getLiftDevList(node)
                    }
                    else -> {
                        leftAdapter.expandOrCollapse(position)
                    }
                }
            }

        }
        findViewById<RecyclerView>(R.id.mRecycler).run {
            adapter = mAdapter

            // The empty view starts with a loading hint, which setDevList swaps for a "no devices"
            // hint once results arrive.
            mEmptyView = EmptyView(this@SceneChoiceThirdDevAct)
                .setHint("正在加载安全设备...")

            mEmptyView?.let { mAdapter.setEmptyView(it) }
        }

        // A pull to refresh reloads everything with the current selection and restores the loading
        // hint.
        findViewById<MGRefreshLayout>(R.id.mSwipe).setOnRefreshListener {
            mEmptyView?.setHint("正在加载安全设备...")
            mPresenter.getData(mSelList)
        }


        mAdapter.addChildClickViewIds(R.id.llDevName, R.id.cbThirdDev, com.calbenor.ble.mghome.R.id.btnDel)
        // Of the registered child views, only the checkbox is handled here.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = mAdapter.data[position]
            when (view.id) {
                R.id.cbThirdDev -> {
                    // For example, tapping an unchecked bean with id 7 sets check to true and adds
                    // 7; tapping it again clears check and removes 7.
                    bean.check = !bean.check
                    if (bean.check) {
                        mSelList.add(bean.id)
                    } else {
                        mSelList.remove(bean.id)
                    }
                    mAdapter.notifyItemChanged(position)
                }
            }
        }

        // Show the spinner for the first load. hideProgress clears it.
        findViewById<MGRefreshLayout>(R.id.mSwipe).isRefreshing = true
    }


    /**
     * After the left list is replaced, devices are requested for whatever node the adapter holds
     * as selected.
     */
    override fun setLeftList(list: MutableList<BaseNode>) {
        leftAdapter.setNewInstance(list)
        leftAdapter.notifyDataSetChanged()

        mPresenter.getLiftDevList(leftAdapter.selNote)
    }

    /**
     * This is set in initListView; it stays null until then, and the safe calls allow for that.
     */
    private var mEmptyView: EmptyView? = null

    override fun setDevList(list: List<ThirdDeviceBean>) {

        mEmptyView?.setHint("该区域内还没有第三方设备")

        mAdapter.setNewInstance(list.toMutableList())
        mAdapter.notifyDataSetChanged()
    }

    /**
     * The saved beans go back under the "data" extra with RESULT_OK.
     */
    override fun onSaveSuccess(list: ArrayList<ThirdDeviceBean>) {
        val intent = Intent()
        intent.putExtra("data", list)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * This clears the spinner turned on in initListView or by a pull to refresh.
     */
    override fun hideProgress() {
        super.hideProgress()
        findViewById<MGRefreshLayout>(R.id.mSwipe).isRefreshing = false
    }
}
