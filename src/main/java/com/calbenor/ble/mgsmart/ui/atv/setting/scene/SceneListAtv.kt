/*
 * Shows the scene list screen: a left tree of floors and rooms with an "all scenes" node at the
 * top, and a right list of the scenes for the selected node. The presenter's loads come back
 * through the ISceneList callbacks. setLeftList rebuilds the tree and calls refresh, which asks
 * for scenes, and setSceneList fills sceneList and redraws. Tapping a scene sends it over the
 * mesh. The menu button toggles edit mode, which enables renaming and drag sorting and hides the
 * footer. tempList saves the order at the start of a drag so that sortError can restore it.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.scene

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.adapter.NoteAllBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISceneList
import com.calbenor.ble.mgsmart.mvp.presenter.atv.SceneListPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.SceneFullAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.SceneLeftAdapter
import com.calbenor.ble.mgsmart.ui.custom.BottomAddView
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.MGRefreshLayout
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.view.ItemDragTouchCallback
import android.content.Intent

class SceneListAtv : BaseBleActivity<ISceneList, SceneListPresenter>(), ISceneList {
    lateinit var reNameDlg: InputNameDialog

    /**
     * Right-hand scene adapter. The tvMenu handler copies editState into it so that rows can draw
     * their edit controls.
     */
    var adapter = SceneFullAdapter()
    /**
     * Data list given to the adapter at setup. It is refilled by setSceneList and rolled back by
     * sortError.
     */
    private var sceneList: MutableList<SceneBean> = mutableListOf()
    /**
     * Copy of the adapter data taken when a drag starts, so a failed sort can put the previous
     * order back.
     */
    private var tempList:MutableList<SceneBean> = mutableListOf()
    //0：普通状态，1：编辑状态
    var editState = 0
    /**
     * Left tree contents: mNoteAll first, then the floors passed to setLeftList.
     */
    private val floorList = mutableListOf<BaseNode>()
    private val leftAdapter = SceneLeftAdapter()
    /**
     * "All scenes" node and the default selection. Its count is updated only while no room is
     * selected.
     */
    private var mNoteAll = NoteAllBean("全部场景")
    private var isDrag = false

    /**
     * Its hint switches to the loading text in refresh and to the empty text in setSceneList.
     */
    private var emptyView: EmptyView? = null

    override fun initPresenter(): SceneListPresenter = SceneListPresenter()

    /**
     * Wires up the views, then starts loading mesh data. The lists are filled later by the
     * ISceneList callbacks.
     */
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvMenu).text = "编辑"
        findViewById<GradientTextView>(R.id.tvTitle).text = "场景列表"
        findViewById<BottomAddView>(R.id.btnAdd).bindRecyclerView(findViewById(R.id.mRecyclerRight))

        initRecycler()
        // Debounces the three buttons so that rapid taps do not fire twice.
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(
                findViewById<ImageView>(R.id.tvBack),
                findViewById<BottomAddView>(R.id.btnAdd),
                findViewById<TextView>(R.id.tvMenu)
            )
        ) {
            when (it.id) {
                com.calbenor.ble.mghome.R.id.tvBack -> finish()
                com.calbenor.ble.mghome.R.id.tvMenu -> {
                    // Flips between 0 and 1. From 0 it becomes 1: the add button enters edit
                    // state, the menu reads 完成, the rows redraw with edit controls and the footer
                    // is removed. Going back to 0 reverses each of these steps.
                    editState = if (editState == 0)
                        1 else 0
                    findViewById<BottomAddView>(R.id.btnAdd)
                        .setEditState(editState == 1)
                    val temp = editState == 0
                    findViewById<TextView>(R.id.tvMenu).text = if (temp) "编辑" else "完成"
                    adapter.apply {
                        this.editState = this@SceneListAtv.editState
                        notifyDataSetChanged()
                    }
                    if (temp) addFooter() else removeFooter()
                }
                com.calbenor.ble.mghome.R.id.btnAdd -> {
                    ActivityUtils.startActivity(SceneDetailAtv::class.java)
                }
            }
        }
        mPresenter.getMeshDataInService()
    }


    private fun initRecycler() {
        // The spinner stays on until the first hideProgress call after loading.
        findViewById<MGRefreshLayout>(R.id.mSwipe).isRefreshing = true
        // Pull-to-refresh re-queries for whichever left node is currently selected.
        findViewById<MGRefreshLayout>(R.id.mSwipe).setOnRefreshListener { refresh() }

        findViewById<RecyclerView>(R.id.mRecyclerLeft).apply {
            adapter = leftAdapter
            //设置默认选中
            leftAdapter.selNote = mNoteAll

            //适配器插入数据
            leftAdapter.setNewInstance(floorList)
            leftAdapter.addChildClickViewIds(R.id.llMenu)
            // The all node queries with null, meaning every scene. A RoomBean queries that room.
            // Any other node, such as a floor, only expands or collapses.
            leftAdapter.setOnItemClickListener { adapter, _, position ->
                //获取选中项
                when (val note = adapter.data[position] as BaseNode) {
                    is NoteAllBean -> {
                        leftAdapter.selNote = note
                        //获取全部场景
                        mPresenter.getSceneList(null)
                    }
                    is RoomBean -> {
                        leftAdapter.selNote = note
                        leftAdapter.notifyDataSetChanged()
                        mPresenter.getSceneList(note)
                    }
                    else -> {
                        //展开或收起列表
                        leftAdapter.expandOrCollapse(position)
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.mRecyclerRight).apply {
            adapter = this@SceneListAtv.adapter
            // sceneList is the data behind the right list.
            this@SceneListAtv.adapter.setNewInstance(sceneList)

            // The screen opens in normal state, so the footer starts attached.
            addFooter()
            // Shown while the list is empty, with the loading hint until setSceneList arrives.
            emptyView = EmptyView(this@SceneListAtv)
                .setHint("正在获取场景数据..")
            emptyView?.let {
                this@SceneListAtv.adapter.setEmptyView(it)
            }

            // Works in either state. The selection is stored by scene id, not by position, then
            // the row redraws, the scene's sceneId is sent through MeshUtil and the device
            // vibrates.
            this@SceneListAtv.adapter.setOnItemClickListener { adapter, _, position ->
                val sceneBean = adapter.data[position] as SceneBean
                this@SceneListAtv.adapter.selSceneId = sceneBean.id
                this@SceneListAtv.adapter.notifyDataSetChanged()
                MeshUtil.getInstance().sendScene(sceneBean.sceneId) //发送场景
                AppCommUtil.vibrate() //振动
            }

            this@SceneListAtv.adapter.apply {
                addChildClickViewIds(
                    com.calbenor.ble.mghome.R.id.btnDel,
                    R.id.llName,
                    R.id.tvDetails,
                    com.calbenor.ble.mghome.R.id.ivError
                )
                // Rename is honoured only in edit state. Details opens SceneDetailAtv with the
                // scene as the "sceneData" extra.
                setOnItemChildClickListener { adapter, view, position ->
                    val item = adapter.data[position] as SceneBean
                    when (view.id) {
                        com.calbenor.ble.mghome.R.id.btnDel -> {
                            HintDialog(this@SceneListAtv)
                                .setIconState(HintDialog.State.Wrong)
                                .setMessage("是否删除该情景")
                                .setLeftBtnText("取消")
                                .setRightBtnText("删除")
                                .setSureCallback { mPresenter.delScene(item) }
                                .show()
                        }
                        R.id.llName -> {
                            if (this@SceneListAtv.editState == 1) {
                                showReNameDlg(item)
                            }
                        }
                        R.id.tvDetails -> {
                            //去场景详情
                            val intent = Intent(this@SceneListAtv, SceneDetailAtv::class.java)
                            intent.putExtra("sceneData", item)
                            ActivityUtils.startActivity(intent)
                        }
                        com.calbenor.ble.mghome.R.id.ivError -> showWrong("该场景下包含的群组存在变动，请进入场景详情重新编辑该场景")
                    }
                }
            }
            // Drag sorting. Pull-to-refresh is disabled while an item is held so the two gestures
            // do not fight. onTouchComplete enables it again and passes the moved item and the
            // item it replaced to the presenter.
            ItemTouchHelper(object : ItemDragTouchCallback<SceneBean, BaseViewHolder>(this@SceneListAtv.adapter) {
                override fun onTouchComplete(sItem: SceneBean, replaceItem: SceneBean) {
                    this@SceneListAtv.findViewById<MGRefreshLayout>(R.id.mSwipe).isEnabled = true
                    mPresenter.dragToSort(sItem, replaceItem)
                }
                override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                    super.onSelectedChanged(viewHolder, actionState)
                    this@SceneListAtv.findViewById<MGRefreshLayout>(R.id.mSwipe).isEnabled = false
                    // Snapshots only when a drag begins. The idle callback at release leaves the
                    // saved order untouched.
                    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                        tempList.clear()
                        tempList.addAll(adapter.data)
                    }
                }
                // Long-press drag works only in edit state and with at least two scenes, since a
                // single scene has nothing to swap with.
                override fun isLongPressDragEnabled() = editState == 1 && sceneList.size > 1

            }).attachToRecyclerView(this)
        }

    }



    /**
     * Called at setup and on leaving edit state. removeFooter drops every footer, so toggling does
     * not stack margins.
     */
    private fun addFooter() {
        adapter.addFooterView(
            LayoutInflater.from(this).inflate(R.layout.layout_footer_margin, null)
        )
        adapter.notifyDataSetChanged()
    }

    private fun removeFooter() {
        adapter.removeAllFooterView()
        adapter.notifyDataSetChanged()
    }


    /**
     * The dialog is built once and reused. Each call resets the text to this scene's name and
     * replaces the callback, so the rename goes to the tapped item.
     */
    fun showReNameDlg(item: SceneBean) {
        if (!this::reNameDlg.isInitialized) {
            reNameDlg = InputNameDialog(this)
                .setDialogTitle("情景名字")
                .setHint("请输入情景名字")
        }
        reNameDlg.setContent(item.sceneName).setCallBackName {
            mPresenter.updateSceneName(item,it)
        }.show()
    }

    /**
     * Also stops the refresh spinner that initRecycler turned on.
     */
    override fun hideProgress() {
        super.hideProgress()
        findViewById<MGRefreshLayout>(R.id.mSwipe).isRefreshing = false
    }

    /**
     * A selected RoomBean queries that room. The all node fails the as? cast, which gives null, so
     * every scene is requested.
     */
    fun refresh(){
        emptyView?.setHint("正在获取场景数据..")
        mPresenter.getSceneList(leftAdapter.selNote as? RoomBean)
    }

    //接收到场景通知 需要重新刷新
    override fun needRefreshOnSceneRecall() = true


    override fun onResume() {
        super.onResume()
        // Refreshes only once setLeftList has filled the tree. Before that, the first load started
        // in initLayoutAfter is still pending. This also picks up edits made in SceneDetailAtv.
        if (leftAdapter.data.size > 0) refresh()
    }

    /**
     * The tree is rebuilt from scratch. For example, two floors give three top-level nodes: the
     * all node plus both floors. The scenes are then re-queried for the current selection.
     */
    override fun setLeftList(list: List<FloorBean>) {
        floorList.clear()
        floorList.add(mNoteAll)
        floorList.addAll(list)
        leftAdapter.setNewInstance(floorList)
        leftAdapter.notifyDataSetChanged()
        refresh()
    }

    override fun setSceneList(list: List<SceneBean>) {
        sceneList.clear()
        sceneList.addAll(list)
        // Only a full list gives the all node's total. A room's list would give the wrong count.
        if (leftAdapter.selNote !is RoomBean) {
            mNoteAll.count = list.size
            leftAdapter.notifyDataSetChanged()
        }
        adapter.notifyDataSetChanged()
        // Once data has arrived, the empty view can only mean there are no scenes.
        emptyView?.setHint("暂无场景")
    }

    override fun delSuccess(sceneBean: SceneBean) {
        // Looks the scene up by equality. If it is not found (-1), nothing is removed, but the
        // success message still shows.
        val index = adapter.data.indexOf(sceneBean)
        if (index != -1) adapter.removeAt(index)
        showSuccess("删除成功！")
    }

    //排序失败
    override fun sortError() {
        // Restores the order saved when the drag started and redraws.
        sceneList.clear()
        sceneList.addAll(tempList)
        adapter.notifyDataSetChanged()
    }

    override fun updateSuccess(sceneBean: SceneBean) {
        // Redraws only the renamed row. The index is found by equality, as in delSuccess.
        val index = adapter.data.indexOf(sceneBean)
        if(index != -1) adapter.notifyItemChanged(index)
    }

    override fun setLayoutId() = R.layout.atv_scene_list


}
