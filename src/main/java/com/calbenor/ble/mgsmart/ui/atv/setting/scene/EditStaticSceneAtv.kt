/*
 * Edits the ordered entries of one static scene and returns them to the caller. The control list
 * and an optional entry list arrive as intent extras and are passed to the presenter. The entries
 * are shown as a tree in a node adapter. The per-entry delay buttons, the shared transition/delay
 * spinner and drag reordering all mutate mStaticSceneList in place. Each such change is followed
 * by a presenter resetAbsTime pass and an adapter refresh. onListResult replaces both the list
 * reference and the adapter data. The menu button sends back whatever mStaticSceneList holds at
 * that moment.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.scene

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.scene.StaticSceneBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IEditStaticScene
import com.calbenor.ble.mgsmart.mvp.presenter.atv.EditStaticScenePresenter
import com.calbenor.ble.mgsmart.ui.adapter.scene.SceneStaticAdapter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.pop.PopSceneChildSort
import com.calbenor.ble.mgsmart.ui.pop.PopSpinner
import com.calbenor.ble.mgsmart.ui.pop.PopTimePick
import com.calbenor.ble.mgsmart.utils.view.ItemDragTouchCallback

/**
 * Screen implementing IEditStaticScene, so the presenter can push a rebuilt entry list back
 * through onListResult.
 */
@Deprecated(message = "弃用该方式")
class EditStaticSceneAtv : BaseBleActivity<IEditStaticScene, EditStaticScenePresenter>(),
    IEditStaticScene {

    /**
     * Filled only from the required "controlList" extra; if that extra is absent, the cast fails
     * before any view is set up.
     */
    private lateinit var mControlList: List<IControl>

    /**
     * One adapter instance for the whole screen; its data is a copy of mStaticSceneList, rebuilt
     * via setNewInstance.
     */
    private val mAdapter = SceneStaticAdapter()

    /**
     * Working copy that is saved on exit; the reference itself is swapped by onListResult, so code
     * should not hold an older reference.
     */
    private var mStaticSceneList: ArrayList<StaticSceneBean> = ArrayList()

    private var mSceneId = 0L

    /**
     * The three popups are created on first use and reused afterwards, keeping their wheel data
     * and callbacks between showings.
     */
    private var popSpinner: PopSpinner? = null

    private var popTimePick: PopTimePick? = null

    private var popChildSort: PopSceneChildSort? = null

    override fun initPresenter(): EditStaticScenePresenter {
        return EditStaticScenePresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        mControlList = intent.getSerializableExtra("controlList") as ArrayList<IControl>

        // The entry list is optional, so a new scene starts with an empty list.
        if (intent.hasExtra("staticSceneList")) {
            this.mStaticSceneList.addAll(
                intent.getSerializableExtra("staticSceneList") as ArrayList<StaticSceneBean>
            )
        }

        val mTvTitle = findViewById<GradientTextView>(R.id.tvTitle)
        mTvTitle.text = intent.getStringExtra("sceneName")

        val mTvMenu = findViewById<TextView>(R.id.tvMenu)
        mTvMenu.text = "保存"

        initRecyclerView()

        initClickEvent()

        // Runs last, so the views and the click and drag listeners already exist when the
        // presenter delivers data.
        mPresenter.initData(mControlList, mStaticSceneList)
    }

    private fun initClickEvent() {
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(
                findViewById<ImageView>(R.id.tvBack),
                findViewById<TextView>(R.id.tvMenu),
                findViewById<TextView>(R.id.btnSet)
            )
        ) {
            when (it.id) {
                R.id.tvBack -> {
                    onBackPressed()
                }
                R.id.tvMenu -> {
                    // Saving is just returning the current list as a serializable extra; nothing
                    // is persisted here.
                    val intent = Intent()
                    intent.putExtra("staticSceneList", mStaticSceneList)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                R.id.btnSet -> {
                    //弹窗设置
                    showSpinner()
                }
            }
        }
    }

    //region RecyclerView
    private fun initRecyclerView() {
        val mRvData = findViewById<RecyclerView>(R.id.rvData)
        mRvData.adapter = mAdapter

        mAdapter.addChildClickViewIds(
            R.id.ivEc,
            R.id.tvTime,
            R.id.ivClose,
            R.id.imgAdd,
        )
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.ivEc -> {
                    // Toggles a group's children in the tree; expanded groups later block
                    // top-level dragging.
                    mAdapter.expandOrCollapse(position)
                }
                R.id.tvTime, R.id.imgAdd -> {
                    val bean = mAdapter.data[position] as StaticSceneBean
                    // The entry is marked active as soon as the picker opens, even if the user
                    // never confirms a value.
                    bean.isActivate = true

                    var s = 0
                    var ms = 0
                    // A stored delay is split into wheel values, e.g. 2500 gives s=2 and ms=500; a
                    // zero delay opens the picker at 0/0.
                    if (bean.relativeDelayTime != 0) {
                        s = bean.relativeDelayTime / 1000
                        ms = bean.relativeDelayTime % 1000
                        popTimePick?.setInitData(s, ms)
                    }

                    showPickTime(view, s, ms, object : PopTimePick.OnPopWheelListener {
                        override fun onPick(
                            first: Int,
                            second: Int,
                            third: Int,
                            isCheck: Boolean
                        ) {
                            // The first wheel is seconds and the second is milliseconds in steps
                            // of 100, e.g. 3 and 400 store 3400; the third value and the check
                            // flag are ignored.
                            bean.relativeDelayTime = first * 1000 + second
                            mPresenter.resetAbsTime(mStaticSceneList)
                            mAdapter.notifyDataSetChanged()
                        }
                    })
                }
                // Clearing an entry both zeroes its delay and deactivates it, then recomputes
                // absolute times like a pick does.
                R.id.ivClose -> {
                    val bean = mAdapter.data[position] as StaticSceneBean
                    bean.relativeDelayTime = 0
                    bean.isActivate = false
                    mPresenter.resetAbsTime(mStaticSceneList)
                    mAdapter.notifyDataSetChanged()
                }
            }
        }

        val mItemDragTouchCallback =
            object : ItemDragTouchCallback<BaseNode, BaseViewHolder>(mAdapter) {

                override fun onSelectedChanged(
                    viewHolder: RecyclerView.ViewHolder?,
                    actionState: Int,
                ) {
                    // Any non-idle state means a drag (or swipe) is starting on the held row.
                    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                        // A null holder falls back to position 0.
                        val node = mAdapter.getItem(viewHolder?.adapterPosition ?: 0)
                        // Child rows are never dragged directly; their order is edited in the sort
                        // popup instead, and returning skips the base drag handling.
                        if (node is StaticSceneBean && node.level != 0) {
                            mAdapter.notifyDataSetChanged()
                            viewHolder?.itemView?.let { itemView ->
                                showChildSort(itemView, node)
                            }
                            return
                        } else {
                            // Top-level drags are allowed only when no group with children is
                            // expanded, because positions are later used as sort indices.
                            var isExpand = false
                            mStaticSceneList.forEach {
                                val total = it.childNode
                                if (total != null && total.isNotEmpty() && it.isExpanded) {
                                    isExpand = true
                                    return@forEach
                                }
                            }
                            if (isExpand) {
                                adapter.notifyDataSetChanged()
                                HintDialog(mContext())
                                    .setMessage("移动前需要收起所有展开的组内数据，是否收起？")
                                    .setRightBtnText("收起")
                                    .setLeftBtnText("取消")
                                    .setIconState(HintDialog.State.Wrong)
                                    .setSureCallback {
                                        // Confirming collapses every group and rebuilds the
                                        // adapter from the top-level list, so the user must then
                                        // start the drag again.
                                        mStaticSceneList.forEach { it.isExpanded = false }
                                        val list: MutableList<BaseNode> = ArrayList()
                                        list.addAll(mStaticSceneList)
                                        mAdapter.setNewInstance(list)
                                    }.show()
                                return
                            }
                        }
                    }
                    super.onSelectedChanged(viewHolder, actionState)
                }

                override fun onTouchComplete(item: BaseNode, replaceItem: BaseNode) {
                    // With all groups collapsed, adapter positions equal top-level order, e.g.
                    // moving the third row to the top yields sortIndex 0,1,2 in the new visual
                    // order.
                    mAdapter.data.forEachIndexed { index, node ->
                        if (node is StaticSceneBean) {
                            node.sortIndex = index
                        }
                    }
                    // Sorting the backing list by those indices makes it match what the user sees.
                    if (mStaticSceneList.size > 1) {
                        mStaticSceneList.sortBy {
                            it.sortIndex
                        }
                    }

                    // Routing through onListResult recomputes absolute times and rebuilds the
                    // adapter from the reordered list.
                    onListResult(mStaticSceneList)
                }

                override fun isLongPressDragEnabled(): Boolean {
                    return true
                }
            }
        ItemTouchHelper(mItemDragTouchCallback).attachToRecyclerView(
            findViewById<RecyclerView>(R.id.rvData)
        )

        // The long click is reported as consumed only for level-1 rows.
        mAdapter.setOnItemLongClickListener { adapter, _, position ->
            val item = adapter.getItem(position)
            item is StaticSceneBean && item.level == 1
        }
    }

    //弹出窗口，修改对应子项的Sort排序
    private fun showChildSort(view: View, clickChild: StaticSceneBean) {
        if (popChildSort == null) {
            popChildSort = PopSceneChildSort(this)
        }
        // The parent is found by scanning every group's children for an equal item; if several
        // match, the last one wins.
        var parent: StaticSceneBean? = null
        mStaticSceneList.forEach { bean ->
            bean.childs?.let {
                if (it.any { child -> child == clickChild }) {
                    parent = bean
                }
            }
        }
        // An orphan child gets no popup.
        if (parent == null) {
            return
        }
        popChildSort?.setData(parent?.childs ?: ArrayList())
        popChildSort?.setCallBack(object : PopSceneChildSort.PopSceneChildSortCallback {
            override fun onCallback(list: MutableList<StaticSceneBean>) {
                parent?.childs?.let {
                    // The popup's result is applied by sorting the parent's own children on their
                    // sortIndex values.
                    if (it.size > 1) {
                        //排序所有元素
                        it.sortBy {
                            it.sortIndex
                        }
                    }
                    val list: MutableList<BaseNode> = ArrayList()
                    list.addAll(it)
                    // The sorted children are set back as the parent's nodes before the full list
                    // is rebuilt.
                    parent?.setNodes(list)
                    onListResult(mStaticSceneList)
                }
            }
        })
        popChildSort?.showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    //endregion

    //region 渐变时长（时间选择器）
    //options 0表示渐变时长，1表示延迟时长
    private fun showSpinner() {
        // Options are fixed at first creation; index 0 is transition time and 1 is delay time,
        // matching the when below.
        if (popSpinner == null) {
            popSpinner = PopSpinner(this@EditStaticSceneAtv)
            val arr: MutableList<String> = ArrayList()
            arr.add("渐变时长")
            arr.add("延迟时长")
            popSpinner?.setData(arr)
            popSpinner?.setCallback { i ->
                val view = this@EditStaticSceneAtv.findViewById<TextView>(R.id.btnSet)
                showPickTime(view, 0, 0, object : PopTimePick.OnPopWheelListener {
                    override fun onPick(first: Int, second: Int, third: Int, isCheck: Boolean) {
                        val sum = first * 1000 + second
                        // The picked time, in milliseconds, is applied to every entry through the
                        // presenter.
                        when (i) {
                            0 -> {
                                mPresenter.updateTransitionTime(mStaticSceneList, sum)
                            }

                            1 -> {
                                mPresenter.updateDelayTime(mStaticSceneList, sum)
                                // Only a delay change shifts the absolute times, so only this
                                // branch recomputes them and refreshes the list.
                                mPresenter.resetAbsTime(mStaticSceneList)
                                mAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                })
            }
        }
        popSpinner?.showAsDropDown(findViewById<TextView>(R.id.btnSet))
    }

    internal fun showPickTime(
        view: View,
        initSecond: Int,
        initMillisecond: Int,
        listener: PopTimePick.OnPopWheelListener,
    ) {
        // The wheels are filled once: seconds 0..60 (61 values) and milliseconds 0..900 in steps
        // of 100 (10 values).
        if (popTimePick == null) {
            popTimePick = PopTimePick(this)

            val s: MutableList<Int> = ArrayList()
            var i = 0
            while (i <= 60) {
                s.add(i)
                i++
            }
            popTimePick?.setFirstWheelData(s, "s")

            val ms: MutableList<Int> = ArrayList()
            i = 0
            while (i <= 9) {
                ms.add(i * 100)
                i++
            }

            popTimePick?.setSecondWheelData(ms, "ms")
        }
        // The listener is replaced on every call, so only the latest caller receives the pick.
        popTimePick?.setListener(listener)
        // The initial position is set on every call, so a shared picker does not keep a previous
        // entry's values.
        popTimePick?.setInitData(initSecond, initMillisecond)
        popTimePick?.showAtLocation(view, Gravity.CENTER, 0, 0)
    }
    //endregion

    override fun onListResult(list: ArrayList<StaticSceneBean>) {
        // After this, saving returns this new list instance.
        this.mStaticSceneList = list
        mPresenter.resetAbsTime(mStaticSceneList)
        val nodes: MutableList<BaseNode> = ArrayList()
        nodes.addAll(list)
        // The adapter gets its own list holding the same beans, so edits to beans show up, but
        // changes to list membership need another onListResult.
        mAdapter.setNewInstance(nodes)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Back always asks for confirmation; leaving this way finishes without setResult, so the
     * caller receives the default cancelled result and no list.
     */
    override fun onBackPressed() {
        //弹窗提醒尚未保存，确认后退出本页面
        HintDialog(this)
            .setMessage("您还没有保存当前的设置，是否继续退出")
            .setRightBtnText("退出")
            .setLeftBtnText("取消")
            .setSureCallback {
                finish()
            }.show()
    }

    /**
     * A device status change makes the presenter refresh its device statuses in addition to the
     * base handling.
     */
    override fun onDevStatusChange(srcType: Byte, addr: ByteArray?, unitIndex: Byte) {
        super.onDevStatusChange(srcType, addr, unitIndex)
        mPresenter.refreshDevsStatus()
    }

    override fun onRefreshStatusNotify() {
        super.onRefreshStatusNotify()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_edit_static_scene
    }
}
