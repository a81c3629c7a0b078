/*
 * Shows a list of rooms, groups and devices in a recycler, and lets the user drill down two levels
 * by sliding child views (childView1, then childView2) over the list. It also offers a
 * horizontal/vertical open-direction toggle. The active level is held in mLevel, and selection
 * queries, bulk checking and refreshes all go to whichever level is showing. setData swaps in a
 * new list, then finds the expanded parents again inside it so the open child views stay in sync.
 * Pull-to-refresh resets every device in the held list and rebinds it after a short delay. Level
 * changes, direction changes and check changes are reported through MultiDevListListener.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout
import com.calbenor.ble.mgsmart.entity.app.PlaceholderNode
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.CurtainOpenDir
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.ui.adapter.fgm.HomeDevAdapter
import com.calbenor.ble.mgsmart.ui.custom.ExpandDevChildListView.ExpandChildViewCallback
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_multi_cur_list.view.*
import java.util.concurrent.TimeUnit

class ExpandCurListView : BaseRelativeLayout {
    /**
     * The list last passed to setData. The adapter is given this same reference, and refreshList
     * and notifyAdapter reset the devices inside it.
     */
    private var mData: MutableList<BaseNode> = mutableListOf()
    private lateinit var mAdapter: HomeDevAdapter
    private lateinit var emptyView: EmptyView
    /**
     * Starts as vertical. It changes through the two toggle rows or setInitOpenDir, and getOpenDir
     * reads it.
     */
    private var mOpenDir = CurtainOpenDir.ver

    // 0: top-level list, 1: childView1 shown, 2: childView2 shown
    private var mLevel = 0
    /**
     * The parent whose children childView1 shows. showLevel2 sets it and setData looks it up
     * again. The onHide callbacks never clear it, so it keeps its last value after going back to
     * level 0.
     */
    private var mLevel1Item: BaseNode? = null
    /**
     * The parent whose children childView2 shows. It is set in showLevel3 and looked up again in
     * setData only when level 2 is open.
     */
    private var mLevel2Item: BaseNode? = null

    private var mListener: MultiDevListListener? = null

    /**
     * Kept so that a new refresh can dispose the pending one; otherwise two delayed emissions
     * could each rebind the adapter and stop the spinner.
     */
    private var mRefreshDisposable: Disposable? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun initAfter() {

        initRecycler()

        // mLevel is 1 while childView1 is visible, so expanding from here always goes through
        // expandNextLevel's level-1 branch into showLevel3.
        childView1.setCallback(object : ExpandChildViewCallback {

            override fun onItemClick(item: BaseNode) {
                mListener?.onItemCheckChange(item)
            }

            override fun onIconClick(item: BaseNode) {
                // Only devices have their check flipped here; a group icon tap is reported to the
                // listener with its check left unchanged.
                if (item is MGDeviceBean) {
                    AppCommUtil.vibrate()
                    item.check = !item.check
                    childView1.notifyItem(item)
                }

                mListener?.onItemCheckChange(item)
            }

            override fun onIconLongClick(item: BaseNode) {
                expandNextLevel(item)
            }

            override fun expandItem(item: BaseNode) {
                expandNextLevel(item)
            }

            // Fades the top list back in and drops to level 0. mLevel1Item is kept and only
            // replaced on the next expansion.
            override fun onHide() {
                llLevel1.animate().alpha(1f).setDuration(300)
                mLevel = 0
                mListener?.onLevelChange(mLevel)
            }

            // Deletes and renames coming from the child view are ignored by this layout.
            override fun onItemDel(delItem: IControl, parent: IControl?) {

            }

            override fun onNameChange(data: IControl, newName: String) {

            }
        })

        childView2.setCallback(object : ExpandChildViewCallback {
            override fun onItemClick(item: BaseNode) {
                mListener?.onItemCheckChange(item)
            }

            override fun onIconClick(item: BaseNode) {
                if (item is MGDeviceBean) {
                    AppCommUtil.vibrate()
                    item.check = !item.check
                    childView2.notifyItem(item)
                }

                mListener?.onItemCheckChange(item)
            }

            // While childView2 is showing, mLevel is 2 and the when in expandNextLevel has no
            // branch for it, so only the vibration happens.
            override fun onIconLongClick(item: BaseNode) {
                expandNextLevel(item)
            }

            override fun expandItem(item: BaseNode) {
                expandNextLevel(item)
            }

            // Going back from level 2 brings childView1 back to full opacity and sets level 1.
            override fun onHide() {
                childView1.animate().alpha(1f).setDuration(300)
                mLevel = 1
                mListener?.onLevelChange(mLevel)
            }

            override fun onItemDel(delItem: IControl, parent: IControl?) {

            }

            override fun onNameChange(data: IControl, newName: String) {

            }
        })

        // The listener is told even when the row that was already selected is tapped again.
        llHor.setOnClickListener {
            mOpenDir = CurtainOpenDir.hor
            openDirChange()
            mListener?.onOpenDirChange(mOpenDir)
        }

        llVer.setOnClickListener {
            mOpenDir = CurtainOpenDir.ver
            openDirChange()
            mListener?.onOpenDirChange(mOpenDir)
        }

        mSwipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refreshList()
            }
        })
    }


    /**
     * Resets the state of every device under mData: devices held directly in a room, devices
     * inside a room's groups, top-level devices, and devices of top-level groups. Once the delayed
     * emission arrives back on the main thread, it stops the spinner and rebinds the adapter. Any
     * earlier refresh still waiting is disposed first.
     */
    private fun refreshList() {
        mRefreshDisposable?.dispose()
        mRefreshDisposable = Observable.just(mData)
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(object : io.reactivex.functions.Function<List<BaseNode>, Observable<List<BaseNode>>> {
                    override fun apply(t: List<BaseNode>): Observable<List<BaseNode>> {
                        t.forEach {
                            if (it is RoomBean) {
                                it.deviceList.forEach {
                                    it.reset()
                                }
                                it.groupList.forEach {
                                    it.deviceList.forEach {
                                        it.reset()
                                    }
                                }
                            }
                            if (it is MGDeviceBean) {
                                it.reset()
                            } else if (it is GroupBean) {
                                it.deviceList.forEach {
                                    it.reset()
                                }
                            }
                        }
                        // The reset runs first on the main thread; the list is then emitted 500 ms
                        // later, so the spinner stays up at least that long.
                        return Observable.just(t).delay(500, TimeUnit.MILLISECONDS)
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : io.reactivex.functions.Consumer<List<BaseNode>> {
                    override fun accept(t: List<BaseNode>) {
                        mSwipe.isRefreshing = false
                        // The cast holds because mData is always a MutableList, so this rebinds
                        // the adapter to the same list object.
                        mAdapter.setNewInstance(t as MutableList<BaseNode>)
                    }

                })
    }

    /**
     * Marks the chosen direction with the background image, text gradient and selected icon, and
     * clears the other side. It also sets the empty-list hint that matches the direction.
     */
    private fun openDirChange() {
        when (mOpenDir) {
            CurtainOpenDir.ver -> {
                emptyView.setHint(context.getString(R.string.empty_list_curtain_ver))
                llVer.setBackgroundResource(R.mipmap.ic_tv_bg)
                llHor.setBackgroundResource(R.drawable.bg_transparent)
                tvHor.setNeedGradient(false)
                tvVer.setNeedGradient(true)
                imgHor.isSelected = false
                imgVer.isSelected = true

            }
            CurtainOpenDir.hor -> {
                emptyView.setHint(context.getString(R.string.empty_list_curtain_hor))
                tvHor.setNeedGradient(true)
                tvVer.setNeedGradient(false)
                llHor.setBackgroundResource(R.mipmap.ic_tv_bg)
                llVer.setBackgroundResource(R.drawable.bg_transparent)
                imgHor.isSelected = true
                imgVer.isSelected = false
            }
        }
    }

    private fun initRecycler() {
        mAdapter = HomeDevAdapter()
        // The light hint set here stays only until openDirChange sets a direction-specific hint on
        // the same EmptyView.
        emptyView = EmptyView(context).setHint(context.getString(R.string.empty_list_light)).setHeight(resources.getDimensionPixelOffset(R.dimen.px_150))
        mRecycler.adapter = mAdapter
        mAdapter.setEmptyView(emptyView)
        // Allows header views to show alongside the empty view instead of being hidden by it.
        mAdapter.headerWithEmptyEnable = true
        // Placeholder rows take no part in checking. For other rows the change notice is only
        // queued, so the rebind on the next layout pass already sees the check toggled by
        // onItemClick.
        mAdapter.setOnItemClickListener { adapter, v, position ->
            if (mAdapter.data[position] is PlaceholderNode) {
                return@setOnItemClickListener
            }

            mAdapter.notifyItemChanged(position)
            onItemClick(mAdapter.data[position])
        }

        mAdapter.setOnItemLongClickListener(object : OnItemLongClickListener {
            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
                // Only IControl rows can expand; other rows do nothing. The long press is always
                // consumed.
                var item = mAdapter.data[position]
                if (item is IControl) {
                    expandNextLevel(item)
                }
                return true
            }
        })
    }

    /**
     * Only a group, or a device with more than one loop, can open a deeper level. For example, a
     * device whose loopList has one entry gets the toast instead. Level 0 opens childView1, level
     * 1 opens childView2, and at level 2 nothing opens.
     */
    private fun expandNextLevel(item: BaseNode) {
        AppCommUtil.vibrate()
        if (item is GroupBean || (item is MGDeviceBean && item.loopList.size > 1)) {
            when (mLevel) {
                0 -> {
                    showLevel2(item)
                }
                1 -> {
                    showLevel3(item)
                }
            }
        } else {
            ToastUtils.showShort("不能再展开")
        }
    }

    /**
     * mLevel1Item is assigned after onLevelChange fires, so getLevelParentData called from inside that
     * callback still returns the previously expanded item.
     */
    private fun showLevel2(item: BaseNode) {
        // The fade and the child view's entrance start together; the top list is only faded out,
        // not removed.
        llLevel1.animate().alpha(0f).setDuration(300)
        mLevel = 1
        childView1.showData(getChildList(item), getLevel2Name(item))
        childView1.showView()
        mListener?.onLevelChange(mLevel)
        this.mLevel1Item = item
    }

    /**
     * Same ordering as showLevel2: mLevel2Item is set only after the listener hears of level 2.
     */
    private fun showLevel3(item: BaseNode) {
        // Same steps as showLevel2, one level deeper: childView1 fades while childView2 comes in.
        childView1.animate().alpha(0f).setDuration(300)
        mLevel = 2
        childView2.showData(getChildList(item), getLevel3Name(item))
        childView2.showView()
        mListener?.onLevelChange(mLevel)
        this.mLevel2Item = item

    }

    /**
     * Flips the check on groups and devices; other node types are reported unchanged. Items come
     * from the adapter's BaseNode data, so the cast holds.
     */
    private fun onItemClick(item: Any) {
        AppCommUtil.vibrate()
        if (item is GroupBean) {
            item.check = !item.check
        } else if (item is MGDeviceBean) {
            item.check = !item.check
        }
        mListener?.onItemCheckChange(item as BaseNode)
    }

    /**
     * Returns a new list, so changes made by the child view do not alter the parent's own
     * deviceList or loopList. Other node types give an empty list.
     */
    private fun getChildList(item: Any): MutableList<BaseNode> {
        val list = mutableListOf<BaseNode>()
        if (item is GroupBean) {
            list.addAll(item.deviceList)
        } else if (item is MGDeviceBean) {
            list.addAll(item.loopList)
        }
        return list
    }


    /**
     * For developer accounts a group title carries its deviceGroupId, for example "Hall(3)".
     * Devices show only their name, and any other node gives an empty title.
     */
    private fun getLevel2Name(item: Any): String {
        return when (item) {
            is GroupBean -> {
                if (AccountUtils.getInstance().isDeveloper()) {
                    "${item.groupName}(${item.deviceGroupId})"
                } else {
                    item.groupName
                }
            }
            is MGDeviceBean -> {
                item.deviceName
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Builds "parent/child" from mLevel1Item and item, e.g. "Hall/Lamp"; empty when mLevel1Item is null. No
     * developer id is added here.
     */
    fun getLevel3Name(item: BaseNode): String {
        // Built from mLevel1Item at call time, so showLevel3 and setData must have set the level-1
        // parent before asking for the title.
        var buffer = StringBuffer()
        if (mLevel1Item != null) {
            buffer.append(
                when (mLevel1Item) {
                    is GroupBean -> {
                        (mLevel1Item as GroupBean).groupName
                    }
                    is MGDeviceBean -> {
                        (mLevel1Item as MGDeviceBean).deviceName
                    }
                    else -> ""
                }
            )
            buffer.append("/")
            buffer.append(
                when (item) {
                    is GroupBean -> {
                        item.groupName
                    }
                    is MGDeviceBean -> {
                        item.deviceName
                    }
                    else -> ""
                }
            )
        }

        return buffer.toString()
    }

    fun setListener(listener: MultiDevListListener) {
        this.mListener = listener
    }

    /**
     * Binds the new list at once, then starts a refresh that resets its devices and rebinds it
     * again about 500 ms later.
     */
    fun setData(list: MutableList<BaseNode>) {
        this.mData = list
        mAdapter.setNewInstance(list)
        refreshList()

        // At level 1, a parent not found in the new list leaves mLevel1Item null and childView1
        // unchanged.
        if (mLevel == 1) {
            mLevel1Item?.let {
                mLevel1Item = AppCommUtil.findSameNote(it, list);
                if (mLevel1Item != null) {
                    findViewById<ExpandDevChildListView>(R.id.childView1)?.showData(getChildList(mLevel1Item!!), getLevel2Name(mLevel1Item!!))
                }
            }
        } else if (mLevel == 2) {
            mLevel1Item?.let {
                mLevel1Item = AppCommUtil.findSameNote(it, list);
                if (mLevel1Item != null) {
                    findViewById<ExpandDevChildListView>(R.id.childView1)?.showData(getChildList(mLevel1Item!!), getLevel2Name(mLevel1Item!!))
                }
            }

            // If the level-1 parent is gone, the level-2 parent is left as it was and childView2
            // keeps its old contents.
            if (mLevel1Item == null) {
                return
            }

            mLevel2Item?.let {
                mLevel2Item = AppCommUtil.findSameNote(it, list);
                if (mLevel2Item != null) {
                    // The title uses the level-1 parent that was just looked up again, so both
                    // parts of "parent/child" come from the new list.
                    findViewById<ExpandDevChildListView>(R.id.childView2)?.showData(getChildList(mLevel2Item!!), getLevel3Name(mLevel2Item!!))
                }
            }

        }

    }

    /**
     * Hides the deeper view first and then childView1. mLevel is not changed here.
     */
    fun resetToLevel1() {
        findViewById<ExpandDevChildListView>(R.id.childView2)?.hideView()
        findViewById<ExpandDevChildListView>(R.id.childView1)?.hideView()
    }

    fun setInitOpenDir(openDir: CurtainOpenDir) {
        mOpenDir = openDir
        openDirChange()
        mListener?.onOpenDirChange(mOpenDir)
    }

    /**
     * At level 0 only the top-level groups and devices are scanned; rooms, placeholders and the
     * devices nested inside them are skipped. At deeper levels the visible child view answers.
     */
    fun getCheckData(): List<IControl> {
        val checkList: MutableList<IControl> = mutableListOf()
        when (mLevel) {
            0 -> {
                mAdapter.data.forEach { item ->
                    if (item is GroupBean) {
                        if (item.check) {
                            checkList.add(item)
                        }
                    } else if (item is MGDeviceBean) {
                        if (item.check) {
                            checkList.add(item)
                        }
                    }
                }
            }
            1 -> {
                checkList.addAll(childView1.getCheckList())
            }
            2 -> {
                checkList.addAll(childView2.getCheckList())
            }
        }
        return checkList
    }

    /**
     * The mirror of getCheckData: the same items and levels, but taking those whose check is
     * false.
     */
    fun getUnCheckList(): List<IControl> {
        val unCheckList: MutableList<IControl> = mutableListOf()
        when (mLevel) {
            0 -> {
                mAdapter.data.forEach { item ->
                    if (item is GroupBean) {
                        if (!item.check) {
                            unCheckList.add(item)
                        }
                    } else if (item is MGDeviceBean) {
                        if (!item.check) {
                            unCheckList.add(item)
                        }
                    }
                }
            }
            1 -> {
                unCheckList.addAll(childView1.getUnCheckList())
            }
            2 -> {
                unCheckList.addAll(childView2.getUnCheckList())
            }
        }
        return unCheckList
    }

    fun getLevel(): Int {
        return mLevel
    }

    fun getOpenDir(): CurtainOpenDir {
        return mOpenDir
    }

    /**
     * Gives null at level 0, and also when the stored parent for the current level is null. Only
     * groups or devices get past expandNextLevel's check, and those are what these fields hold.
     */
    fun getLevelParentData(): IControl? {
        var item: IControl? = null

        if (mLevel == 1 && mLevel1Item != null) {
            item = mLevel1Item as IControl
        }
        if (mLevel == 2 && mLevel2Item != null) {
            item = mLevel2Item as IControl
        }
        return item
    }

    /**
     * At level 0 it sets the flag on top-level groups and devices and redraws the whole list.
     * Deeper levels leave the flag to the visible child view.
     */
    fun setAllCheckAble(check: Boolean) {
        when (mLevel) {
            0 -> {
                mAdapter.data.forEach { item ->
                    if (item is GroupBean) {
                        item.check = check
                    } else if (item is MGDeviceBean) {
                        item.check = check
                    }
                }
                mAdapter.notifyDataSetChanged()
            }
            1 -> {
                childView1.setAllCheckAble(check)
            }
            2 -> {
                childView2.setAllCheckAble(check)
            }
        }
    }

    /**
     * The same device reset as refreshList, but done right away, with no delay and no new list
     * bound. Only the adapter for the visible level is redrawn.
     */
    fun notifyAdapter() {
        mData.forEach {
            if (it is RoomBean) {
                it.deviceList.forEach {
                    it.reset()
                }
                it.groupList.forEach {
                    it.deviceList.forEach {
                        it.reset()
                    }
                }
            }
            if (it is MGDeviceBean) {
                it.reset()
            } else if (it is GroupBean) {
                it.deviceList.forEach {
                    it.reset()
                }
            }
        }

        when (mLevel) {
            0 -> {
                mAdapter.notifyDataSetChanged()
            }
            1 -> {
                childView1.notifyAdapter()
            }
            2 -> {
                childView2.notifyAdapter()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_multi_cur_list
    }

    /**
     * onLevelChange receives 0, 1 or 2. onItemCheckChange fires after a check is toggled, and also
     * for taps that change nothing, such as a group icon tap.
     */
    interface MultiDevListListener {
        fun onLevelChange(level: Int)
        fun onOpenDirChange(openDir: CurtainOpenDir)
        fun onItemCheckChange(item: BaseNode)
    }

}
