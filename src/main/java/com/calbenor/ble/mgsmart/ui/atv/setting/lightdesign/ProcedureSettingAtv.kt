/*
 * Drives a lighting-design timeline editor laid out as a grid: a horizontal time axis on top, a
 * left column of chosen devices ending in an add entry, and one horizontal row per device stacked
 * inside a NestedScrollView. The presenter pushes data in through the view callbacks (time list,
 * device list, status map, sent beans, design params), and user gestures on cells, column titles
 * and buttons are turned into presenter calls or edits of those same objects. Horizontal scrolling
 * is kept in step by one shared listener over every row in recyclerList, and vertical scrolling by
 * a flagged pair of listeners between the left list and the scroll view. Scene ids reported by the
 * BLE base class are gathered into haveSceneIds and later handed to the emitter the presenter
 * supplied.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.lightdesign

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignItemBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignParamsBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignSentBean
import com.calbenor.ble.mgsmart.entity.app.design.DeviceDesignBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IProcedureSetting
import com.calbenor.ble.mgsmart.mvp.presenter.atv.ProcedureSettingPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.DesignCellAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.DesignContentAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.DesignTitleAdapter
import com.calbenor.ble.mgsmart.ui.dialog.DesignFunctionDialog
import com.calbenor.ble.mgsmart.ui.dialog.DesignStatusDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.LoopSettingDialog
import com.calbenor.ble.mgsmart.ui.dialog.VirtualDataDialog
import com.calbenor.ble.mgsmart.ui.pop.PopDesignSplitTime
import com.calbenor.ble.mgsmart.utils.ItemDecorationPowerful

import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.atv_procedure_setting.*


/**
 * 灯光设计-流程设置
 */
class ProcedureSettingAtv : BaseBleActivity<IProcedureSetting, ProcedureSettingPresenter>(),
    IProcedureSetting {
    // Gives the base activity the presenter it binds to this view.
    override fun initPresenter(): ProcedureSettingPresenter {
        return ProcedureSettingPresenter()
    }

    // Set only through setDesignParams; openSingleDesignDialog and getDesignParams read it, so
    // either one running before the presenter calls setDesignParams throws
    // UninitializedPropertyAccessException.
    private lateinit var designParams: DesignParamsBean
    // Holds the send started by the presenter through initSentDisposable; every use checks
    // isInitialized first, because no send may have started yet.
    private lateinit var sentDisposable: Disposable

    companion object {
        /**
         * 测试使用，测试虚拟测试数据
         */
        var teShuId: MutableList<String> = mutableListOf()
            get() {
                // Preferences are read only while the in-memory list is empty, so a list that is
                // still empty gets read again on the next access.
                if (field.isEmpty()) {
                    val json = SPUtils.getInstance().getString("teShuId", "[]")
                    // The stored value is a JSON array of strings; when the key is absent the "[]"
                    // default parses to an empty list, so the field stays empty and the read
                    // repeats on each access.
                    field = GsonUtils.fromJson(json, GsonUtils.getListType(String::class.java))
                }
                return field
            }

        /**
         * Appends, then writes the whole list back; nothing checks for duplicates, so saving the
         * same id twice stores it twice.
         */
        fun onSaveTeShu(id: String) {
            teShuId.add(id)
            SPUtils.getInstance().put("teShuId", GsonUtils.toJson(teShuId))
        }
    }

    /**
     * 当前编辑中的方案id
     */
    private var designId: String = ""

    /**
     * 当前所选设备信息
     */
    private var selDevInfo: List<RoomBean> = mutableListOf()

    /**
     * 各个设备在各个时间点的状态
     */
    private val statusMap = mutableMapOf<String, Map<Int, DesignItemBean>>()

    /**
     * 所有设备的时间列表（选择设备列表时先由presenter生成传递过来）
     */
    private val timeList = mutableListOf<Int>()

    /**
     * 流程设置界面左侧创建规则所需设备列表与加号按钮
     */
    private val listDev = mutableListOf<DeviceDesignBean>()
    private val titleAdapter: DesignTitleAdapter by lazy { DesignTitleAdapter() }
    private val leftAdapter: DesignCellAdapter by lazy { DesignCellAdapter() }

    private val recyclerList = mutableListOf<RecyclerView>()
    private var nestedScrollViewIsUser = true

    override fun setLayoutId(): Int {
        return R.layout.atv_procedure_setting
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // A missing extra becomes the empty string, which the blank check below rejects.
        designId = intent.getStringExtra("designId") ?: ""
        // A blank id stops setup here, so no recycler, click handler or getInitData call is ever
        // set up on this screen.
        if (designId.isBlank()) {
            showErr("服务id异常")
            return
        }
        //初始化顶部时间轴RecyclerView
        initTitleRecycler()

        //初始化左侧名称与加号按钮RecyclerView
        initLeftRecycler()

        //nestedScrollView与recyclerView联动设置
        nestedScrollViewLinkageRecyclerView()

        // Debouncing turns a burst of taps into one startCreateDesign call.
        ClickUtils.applySingleDebouncing(btnCreate) {
            mPresenter.startCreateDesign()
        }

        ClickUtils.applySingleDebouncing(btnStart) {
            // Any send still running is disposed before checkSent, so a new start never runs
            // beside an older one held here.
            if (::sentDisposable.isInitialized && !sentDisposable.isDisposed) {
                sentDisposable.dispose()
            }
            mPresenter.checkSent()
        }
        // A long press only stops the running send and starts nothing; the toast shows only when
        // something was actually running.
        btnStart.setOnLongClickListener {
            if (::sentDisposable.isInitialized && !sentDisposable.isDisposed) {
                sentDisposable.dispose()
                showSuccess("已停止运行")
            }
            true
        }

        btnCreate.setOnLongClickListener {

            // The long press branches on whether the current designId is in the teShuId list.
            if (teShuId.contains(designId)) {
                HintDialog(this)
                    .setMessage("是否生成临时文件?")
                    .setLeftBtnText("否")
                    .setRightBtnText("是")
                    .setSureCallback {
                        mPresenter.createVirtualData()
                    }.show()
            } else {
                HintDialog(this)
                    .setMessage("是否匹配虚拟数据")
                    .setLeftBtnText("否")
                    .setRightBtnText("是")
                    .setSureCallback {
                        // Otherwise the user picks an entry from
                        // DesignCreateUtils.getVirtualFileList(), and the pick goes straight to
                        // matchVirtualData.
                        VirtualDataDialog(this)
                            .showDialog()
                            .setFileList(DesignCreateUtils.getVirtualFileList())
                            .setClickResultBack {
                                //直接调用导入
                                mPresenter.matchVirtualData(it)
                            }
                    }
                    .show()
            }

            // Returning true consumes the long press, so the debounced click does not also fire on
            // release.
            true
        }

        // Runs last, so data the presenter pushes back finds adapters and scroll listeners already
        // in place.
        mPresenter.getInitData()
    }

    private fun initTitleRecycler() {
        mTitleRecycler.addItemDecoration(ItemDecorationPowerful(0))
        mTitleRecycler.adapter = titleAdapter
        // Adds the time axis to the shared horizontal sync; initContentRecycler puts it first in
        // recyclerList.
        mTitleRecycler.addOnScrollListener(listener)
        titleAdapter.setList(timeList)
        titleAdapter.setFooterView(mPresenter.getFooterView(0), 0, 0)

        // A tvTitle tap opens the split popup and a tvTransitionTime tap opens the loop or
        // transition dialog; a long press on tvTitle deletes that time column.
        titleAdapter.addChildClickViewIds(
            com.calbenor.ble.mghome.R.id.tvTitle,
            com.calbenor.ble.mghome.R.id.tvTransitionTime
        )
        titleAdapter.addChildLongClickViewIds(com.calbenor.ble.mghome.R.id.tvTitle)
        titleAdapter.setOnItemChildClickListener(recyclerItemChildClickListener)
        titleAdapter.setOnItemChildLongClickListener(recyclerItemChildLongClickListener)

        // Maps a column's time value to the first DesignSentBean with that time, or null. The
        // lambda reads sentBeanList each call, so after initSentBeanList swaps the list, lookups
        // see the new one.
        titleAdapter.createPassageData {
            return@createPassageData sentBeanList.find { bean -> bean.time == it }
        }
    }

    private fun initLeftRecycler() {
        mLeftRecycler.addItemDecoration(ItemDecorationPowerful(1))
        mLeftRecycler.adapter = leftAdapter
        leftAdapter.setList(listDev)
        leftAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Only the trailing add entry opens the device picker with the current selection;
                // clicks on device rows are ignored.
                if (listDev[position].isAddModel) {
                    val intent = Intent(this@ProcedureSettingAtv, DesignPickDevAtv::class.java)
                    intent.putExtra("selectList", mPresenter.getSelData())
                    ActivityUtils.startActivity(intent)
                }
            }
        })
    }

    // Resets recyclerList to the time axis alone; each device row is then appended as it is
    // rebuilt.
    private fun initContentRecycler() {
        recyclerList.clear()
        recyclerList.add(mTitleRecycler)
        // Detaching the old rows first lets RecyclerViews kept on each DeviceDesignBean be added
        // again, since Android refuses to add a view that still has a parent.
        mContentLayout.removeAllViews()
        listDev.forEach {
            // Must run before addView, because it creates the row's RecyclerView when the bean has
            // none.
            createSingleContentRecycler(it)
            mContentLayout.addView(it.recyclerView)
            mContentLayout.addView(mPresenter.getFooterView(3))
        }
        // Every device row is placed at the time axis's current scroll position, so freshly added
        // and reused rows line up with it.
        val titleManager = mTitleRecycler.layoutManager as? LinearLayoutManager ?: return
        // Before the axis is laid out no view is found for the position, so the method returns and
        // rows keep their own scroll.
        val first = titleManager.findFirstVisibleItemPosition()
        val firstView = titleManager.findViewByPosition(first) ?: return
        // Example: if item 2 is the first visible one and its decorated left edge is at -30 with
        // zero padding, the offset is -30 and every row shows item 2 shifted 30 px left.
        val offset = titleManager.getDecoratedLeft(firstView) - mTitleRecycler.paddingLeft
        recyclerList.filter { it != mTitleRecycler }.forEach {
            (it.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(first, offset)
        }
    }

    // Reuses the row view and adapter kept on the bean, so rebuilding keeps each row's state; only
    // missing pieces are created.
    private fun createSingleContentRecycler(item: DeviceDesignBean) {
        if (item.recyclerView != null) {
            recyclerList.add(item.recyclerView)
        } else {
            // New rows get the same horizontal layout, decoration and shared scroll listener as
            // the time axis, so their columns line up with it.
            RecyclerView(this).apply {
                layoutManager = LinearLayoutManager(this@ProcedureSettingAtv, RecyclerView.HORIZONTAL, false)
                addItemDecoration(ItemDecorationPowerful(0))
                addOnScrollListener(listener)
                item.recyclerView = this
                recyclerList.add(this)
            }
        }

        if (item.adapter != null) {
            // Reassigned because the click listeners find the device through adapter.fatherBean.
            item.adapter.fatherBean = item
        } else {
            val contentAdapter = DesignContentAdapter()
            contentAdapter.setFooterView(mPresenter.getFooterView(2), 0, 0)
            contentAdapter.setOnItemClickListener(recyclerItemClickListener)
            contentAdapter.setOnItemLongClickListener(recyclerItemLongClickListener)
            item.adapter = contentAdapter
            // item.recyclerView is non-null here, since the block above assigned it when it was
            // missing.
            item.recyclerView.adapter = contentAdapter
            contentAdapter.fatherBean = item
        }
    }

    /**
     * 各个时间列表RecyclerView滚动联动监听
     */
    private val listener = object : RecyclerView.OnScrollListener() {
        // Each scroll of one list moves every other list in recyclerList by the same dx and dy. A
        // linked list's listeners are removed during its scrollBy so its own onScrolled does not
        // echo back, and then only this listener is added again.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            for (i in 0 until recyclerList.size) {
                val linked = recyclerList[i]
                if (recyclerView != linked) {
                    linked.clearOnScrollListeners()
                    linked.scrollBy(dx, dy)
                    linked.addOnScrollListener(this)
                }
            }
        }
    }

    /**
     * nestedScrollView与recyclerView联动
     */
    private fun nestedScrollViewLinkageRecyclerView() {
        // The flag is false only while the scroll view is moved from code, so its change listener
        // ignores that movement.
        val leftListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                nestedScrollViewIsUser = false
                mNestedScrollView.scrollBy(dx, dy)
                nestedScrollViewIsUser = true
            }
        }
        mLeftRecycler.addOnScrollListener(leftListener)
        val listener =
            NestedScrollView.OnScrollChangeListener { _, scrollX, scrollY, oldScrollX, oldScrollY ->
                if (nestedScrollViewIsUser) {
                    mLeftRecycler.clearOnScrollListeners()
                    mLeftRecycler.scrollBy(scrollX - oldScrollX, scrollY - oldScrollY)
                    mLeftRecycler.addOnScrollListener(leftListener)
                }
            }
        mNestedScrollView.setOnScrollChangeListener(listener)
    }

    /**
     * 打开设置单个设备某种状态参数dialog
     * @design 表示某个设备的统计对象
     * @key 某个设备的某个时间点
     */
    private val singleDesignDialog: DesignStatusDialog by lazy { DesignStatusDialog(this@ProcedureSettingAtv) }
    // The single lazily created dialog is reused and is only shown when it is not already showing.
    private fun openSingleDesignDialog(design: DeviceDesignBean, key: Int) {
        if (!singleDesignDialog.isShowing) {
            singleDesignDialog.show()
        }
        // A cell with existing state at this time prefills the dialog; an empty cell sets it up
        // from the device's control and designParams instead.
        val currentItem = design.getNowTimeDesign(key)
        if (currentItem != null) {
            singleDesignDialog.setRecordData(
                design.control, currentItem.lightnessPercent, currentItem.tempPercent, currentItem.color,
                currentItem.transitionTime, currentItem.isLoop, currentItem.loopStartStop, currentItem.loopModel, currentItem.loopTime
            )
        } else {
            singleDesignDialog.setControl(design.control, designParams)
        }

        // The result is stored under the time value key, not the column position. Loop fields are
        // copied only when loop is true; otherwise they keep DesignItemBean's defaults. Any
        // exception while storing shows a toast instead of crashing.
        singleDesignDialog.addCallBack { light, colorTem, color, transition, loop, startStop, model, time ->
            val item = DesignItemBean(light, colorTem, color)
            item.transitionTime = transition
            LogUtils.e("选择的transitionTime：${item.transitionTime}")
            if (loop) {
                item.isLoop = loop
                item.loopStartStop = startStop
                item.loopModel = model
                item.loopTime = time
            }
            try {
                design.adapter.fatherBean.updateDesignFromTime(key, item)
                design.adapter.notifyDataSetChanged()
            } catch (e: Exception) {
                ToastUtils.showShort("请重新设置")
            }
        }
    }

    private val splitTimePop: PopDesignSplitTime by lazy { PopDesignSplitTime(this@ProcedureSettingAtv) }
    internal fun openSplitTimePop(view: View, position: Int) {
        // The presenter decides whether the column can be split. The clicked column stays
        // highlighted until the popup closes, when -1 clears it, and the split result goes to
        // addTime with the clicked position.
        if (mPresenter.canSplitTime(timeList, position)) {
            titleAdapter.setClickPosition(position)
            splitTimePop.showDownSplitTime(view)
            splitTimePop.setInitData(timeList, position)
            splitTimePop.setOnDismissListener { titleAdapter.setClickPosition(-1) }
            splitTimePop.addSplitBack { list, clickPosition ->
                mPresenter.addTime(list, clickPosition)
            }
        } else {
            showToast("当前时间已是最小节点")
        }
    }

    private val recyclerItemClickListener = object : OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // Each cell, title and long-press interaction calls onPauseSave(true) first; onPause
            // passes false.
            mPresenter.onPauseSave(true)
            when (adapter) {
                is DesignContentAdapter -> {
                    if (!adapter.fatherBean.isAddModel) {
                        // The row position is turned into its time through timeList, so row items
                        // must line up with timeList; the add-model row never opens the dialog.
                        openSingleDesignDialog(adapter.fatherBean, timeList[position])
                    }
                }
            }
        }
    }

    private val recyclerItemLongClickListener = object : OnItemLongClickListener {
        override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
            when (adapter) {
                is DesignContentAdapter -> {
                    val time = timeList[position]
                    // Deletion is offered only when the cell has state at that time; confirming
                    // removes that time key from the device's mapDesign.
                    if (adapter.fatherBean.getNowTimeDesign(time) != null) {
                        mPresenter.onPauseSave(true)
                        HintDialog(this@ProcedureSettingAtv)
                            .setMessage("是否删除当前状态信息?")
                            .setLeftBtnText("否")
                            .setRightBtnText("是")
                            .setSureCallback {
                                adapter.fatherBean.mapDesign.remove(time)
                                adapter.notifyDataSetChanged()
                            }.show()
                    }
                }
            }
            return true
        }
    }

    private val recyclerItemChildClickListener = object : OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            when (adapter) {
                is DesignTitleAdapter -> {
                    mPresenter.onPauseSave(true)
                    when (view.id) {
                        com.calbenor.ble.mghome.R.id.tvTitle -> {
                            openSplitTimePop(view, position)
                        }

                        com.calbenor.ble.mghome.R.id.tvTransitionTime -> {
                            // The label's column is matched to a DesignSentBean by time; nothing
                            // opens when none matches. isLoop picks which dialog opens, and the
                            // edits write straight into that bean in sentBeanList, then redraw
                            // just that column.
                            val result = sentBeanList.find { it.time == timeList[position] }
                            if (result != null) {
                                if (result.isLoop) {
                                    LoopSettingDialog(this@ProcedureSettingAtv)
                                        .showDialog()
                                        .setInitData(result.groupId, result.loopStartStop, result.loopModel, result.loopTime)
                                        .addResultBack { startStop, model, time ->

                                            result.loopStartStop = startStop
                                            result.loopModel = model
                                            result.loopTime = time

                                            titleAdapter.notifyItemChanged(position)
                                        }
                                } else {
                                    DesignFunctionDialog(this@ProcedureSettingAtv)
                                        .showDialog()
                                        .addResultCallBack(result.transitionTime) {
                                            result.transitionTime = it
                                            titleAdapter.notifyItemChanged(position)
                                        }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private val recyclerItemChildLongClickListener = object : OnItemChildLongClickListener {
        override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
            when (view.id) {
                com.calbenor.ble.mghome.R.id.tvTitle -> {
                    mPresenter.onPauseSave(true)
                    // Deletes the tapped time column through the presenter, by position rather
                    // than time value.
                    mPresenter.deleteTime(position)
                }
            }
            return true
        }
    }

    override fun onPause() {
        super.onPause()
        mPresenter.onPauseSave(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes a send still running so its subscription does not outlive the activity.
        if (::sentDisposable.isInitialized && !sentDisposable.isDisposed) {
            sentDisposable.dispose()
        }
    }

    override fun needBus(): Boolean {
        // Subscribes this screen to bus events, which onBusEvent filters for select_dev_list.
        return true
    }

    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        when (bus.busId) {
            R.id.select_dev_list -> {

                //通知presetner处理选择设备数据
                mPresenter.transformData(bus.obj, timeList)
            }
        }
    }

    override fun getDesignId(): String {
        return designId
    }

    override fun getDesignName(): String {
        return intent.getStringExtra("designName") ?: ""
    }

    override fun setSelDevList(data: List<DeviceDesignBean>, originalData: List<RoomBean>) {
        selDevInfo = originalData
        listDev.clear()
        listDev.addAll(data)
        // The add entry is always appended last, so it closes the left column and also gets its
        // own content row.
        listDev.add(DeviceDesignBean(true, mPresenter.createDesignItemBeanList(timeList)))
        leftAdapter.setList(listDev)
        // Rows are rebuilt only after listDev holds the new devices.
        initContentRecycler()
    }

    override fun getSelDevList(): List<RoomBean> {
        return selDevInfo
    }

    override fun setDesignParams(params: DesignParamsBean) {
        designParams = params
    }

    override fun getDesignParams(): DesignParamsBean {
        return designParams
    }

    override fun setTimeList(list: MutableList<Int>) {
        // Clears and refills the same list instance rather than replacing it, so the adapters and
        // getTimeList callers keep a valid reference.
        timeList.clear()
        timeList.addAll(list)
        titleAdapter.setList(timeList)
    }

    override fun getTimeList(): MutableList<Int> {
        return timeList
    }

    override fun setStatusInTime(map: MutableMap<String, MutableMap<Int, DesignItemBean>>) {
        statusMap.clear()
        statusMap.putAll(map)
    }

    override fun getStatusInTime(): MutableMap<String, Map<Int, DesignItemBean>> {
        return statusMap
    }

    override fun getContentList(): MutableList<DeviceDesignBean> {
        // Leaves out the add entry and returns a new list; the beans inside are the same objects
        // listDev holds.
        return listDev.filter {
            !it.isAddModel
        }.toMutableList()
    }

    override fun refreshTimeRecycler() {
        titleAdapter.setList(timeList)
    }

    override fun setSceneEmitter(emitter: ObservableEmitter<MutableList<Int>>) {
        // Stores the emitter before openTimer. finishSceneIdGet needs it set, or the lateinit
        // access throws.
        sceneEmitter = emitter
        mPresenter.openTimer()
    }

    private lateinit var sceneEmitter: ObservableEmitter<MutableList<Int>>
    override fun finishSceneIdGet() {
        // Emits the live haveSceneIds list itself, so later reports still change what the receiver
        // holds.
        sceneEmitter.onNext(haveSceneIds)
    }

    override fun initSentDisposable(sentDisposable: Disposable) {
        this.sentDisposable = sentDisposable
    }

    private val haveSceneIds = mutableListOf<Int>()
    private var sentBeanList: List<DesignSentBean> = mutableListOf()
    override fun getSentBeanList(): List<DesignSentBean> {
        return sentBeanList
    }

    override fun initSentBeanList(list: List<DesignSentBean>) {
        // Redraws every title column, because their transition labels read sentBeanList through
        // the createPassageData lookup.
        sentBeanList = list
        titleAdapter.notifyDataSetChanged()
    }

    override fun onSceneRegStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneList: List<Int>?) {
        super.onSceneRegStatus(srcType, addr, unitIndex, status, sceneList)
        // A null scene list is ignored. Otherwise openTimer runs on each report, and only ids not
        // already held are added: holding [1, 2], a report of [2, 3] adds 3 and gives [1, 2, 3].
        sceneList?.apply {
            val list = this.filterNotNull().toMutableList()
            mPresenter.openTimer()
            list.removeAll(haveSceneIds)
            haveSceneIds.addAll(list)
        }
    }

}
