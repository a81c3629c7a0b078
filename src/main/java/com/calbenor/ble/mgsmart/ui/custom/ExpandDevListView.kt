/*
 * Shows a device list that drills down three levels: the top list lives in mSwipe/mRecycler
 * through HomeDevAdapter, and childView1 and childView2 show the second and third levels.
 * Long-pressing or expanding a group, or a device with more than one loop, opens the next level
 * and sets mLevel (0, 1 or 2). Each child view's onHide callback steps mLevel back and fades the
 * level beneath it in again. Check toggles are made on the beans and reported through
 * MultiDevListListener, and the check queries act on whichever level is showing. setData re-finds
 * the open items by id in the new list, and redraws are held back while a finger is down, then
 * replayed when the touch ends.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout
import com.calbenor.ble.mgsmart.entity.app.PlaceholderNode
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.ui.adapter.fgm.HomeDevAdapter
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_multi_dev_list.view.*
import java.util.concurrent.TimeUnit

class ExpandDevListView : BaseRelativeLayout {
    /**
     * Top-level nodes last given to setData; refreshList and notifyAdapter walk this list to reset
     * beans.
     */
    private var mData: MutableList<BaseNode> = arrayListOf()
    /**
     * Depth now shown: 0 is the main list, 1 is childView1, 2 is childView2. It is raised in
     * showLevel2/showLevel3 and lowered in the child views' onHide callbacks.
     */
    private var mLevel = 0
    private var mListener: MultiDevListListener? = null
    /**
     * Node whose children childView1 shows; onHide does not clear it.
     */
    private var mLevel1Item: BaseNode? = null
    private var mLevel2Item: BaseNode? = null
    /**
     * Handle of the pending refresh, so that a newer refreshList can dispose it.
     */
    private var mRefreshDisposable: Disposable? = null

    private lateinit var mAdapter: HomeDevAdapter
    private lateinit var emptyView: EmptyView

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    /**
     * The layout supplies mSwipe, mRecycler, childView1 and childView2, which the synthetic view
     * accessors below use.
     */
    override fun getLayoutId(): Int {
        return R.layout.layout_multi_dev_list
    }

    /**
     * Needs the views of layout_multi_dev_list to exist, because it wires the recycler, both child
     * callbacks and pull-to-refresh on them.
     */
    override fun initAfter() {

        initRecycler()

        childView1.setCallback(object : ExpandDevChildListView.ExpandChildViewCallback {
            override fun onItemClick(item: BaseNode) {
                mListener?.onItemCheckChange(item)
            }

            // Only a device bean has its check flipped here; other nodes are passed to the
            // listener unchanged.
            override fun onIconClick(item: BaseNode) {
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

            // Closing level 1 fades the main list back in over 300 ms and returns mLevel to 0.
            override fun onHide() {
                mSwipe.animate().apply {
                    alpha(1f)
                    duration = 300
                }
                mLevel = 0
                mListener?.onLevelChange(mLevel)
            }

            // At level 1, renames and deletions are ignored.
            override fun onNameChange(data: IControl, newName: String) {

            }

            override fun onItemDel(delItem: IControl, parent: IControl?) {
            }
        })


        childView2.setCallback(object : ExpandDevChildListView.ExpandChildViewCallback {
            override fun onNameChange(data: IControl, newName: String) {
                TODO("Not yet implemented")
            }

            override fun onItemDel(delItem: IControl, parent: IControl?) {
            }
            override fun onItemClick(item: BaseNode) {
                mListener?.onItemCheckChange(item)
            }

            // Closing level 2 fades childView1 back in and returns mLevel to 1, not 0.
            override fun onHide() {
                childView1.animate().apply {
                    alpha(1f)
                    duration = 300
                }
                mLevel = 1
                mListener?.onLevelChange(mLevel)
            }

            override fun onIconClick(item: BaseNode) {
                if (item is MGDeviceBean) {
                    AppCommUtil.vibrate()
                    item.check = !item.check
                    childView2.notifyItem(item)
                }

                mListener?.onItemCheckChange(item)
            }

            override fun onIconLongClick(item: BaseNode) {
                expandNextLevel(item)
            }

            override fun expandItem(item: BaseNode) {
                expandNextLevel(item)
            }
        })

        // A pull-to-refresh resets the beans and redraws, and the spinner stops when the delayed
        // emission arrives.
        mSwipe.setOnRefreshListener { refreshList() }
    }

    /**
     * Any earlier refresh is disposed first, so only the latest one reaches the main thread. Beans
     * are reset on the main thread, and after a 500 ms delay the spinner is stopped and notifyAdapter
     * runs on the main thread.
     */
    fun refreshList() {
        mRefreshDisposable?.dispose()
        mRefreshDisposable = Observable.just(mData)
            .subscribeOn(AndroidSchedulers.mainThread())
            .flatMap {dataList ->
                dataList.forEach {
                    // A room resets its own devices and the devices inside each of its groups; the
                    // group beans themselves are not reset.
                    if (it is RoomBean){
                        it.deviceList.forEach {bean->
                            bean.reset()
                        }

                        it.groupList.forEach { bean ->
                            bean.deviceList.forEach { devBean ->
                                devBean.reset()
                            }
                        }
                    }

                    // A top-level device is reset directly, while a top-level group resets only
                    // its member devices.
                    if (it is MGDeviceBean) {
                        it.reset()
                    } else if (it is GroupBean) {
                        it.deviceList.forEach { mgDeviceBean ->
                            mgDeviceBean.reset()
                        }
                    }
                }

                // RxJava's delay emits on the computation scheduler by default, which is why
                // observeOn switches back to the main thread before touching views.
                Observable.just(dataList)
                    .delay(500, TimeUnit.MILLISECONDS)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<List<BaseNode>> {
                // The emitted list is not used; notifyAdapter works from mData and mLevel.
                override fun accept(it: List<BaseNode>?) {
                    mSwipe.isRefreshing = false
                    notifyAdapter()
                }
            })
    }

    private fun initRecycler() {
        mAdapter = HomeDevAdapter()
        emptyView = EmptyView(context)
            .setHint(context.getString(R.string.empty_list_light))
            .setHeight(resources.getDimensionPixelOffset(R.dimen.px_150))
        mRecycler.adapter = mAdapter
        mAdapter.setEmptyView(emptyView)
        // Lets any header stay visible together with the empty view when the list has no rows.
        mAdapter.headerWithEmptyEnable = true
        mAdapter.setOnItemClickListener { _, view, position ->

            if (mAdapter.data[position] is PlaceholderNode) return@setOnItemClickListener
            // The rebind is deferred to the next layout pass, so it shows the check toggled in
            // onItemClick just after.
            mAdapter.notifyItemChanged(position)
            onItemClick(mAdapter.data[position])
        }

        mAdapter.setOnItemLongClickListener { adapter, view, position ->
            val item = mAdapter.data[position]
            // Only IControl rows can expand. Returning true consumes every long press, so no click
            // follows it.
            if (item is IControl)
                expandNextLevel(item)
            true
        }
    }

    /**
     * Vibrates on every call. A group, or a device with loopList size 2 or more, opens a level. A
     * device with a single loop only shows its name as a toast. At mLevel 2 the when has no
     * branch, so nothing opens.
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
        } else if (item is IControl) {
            ToastUtils.showShort(item.showName());
        }
    }


    /**
     * The main list fades out over 300 ms. mLevel is set before the listener is told, and mLevel1Item
     * is kept for setData and getLevelParentData.
     */
    private fun showLevel2(item: BaseNode) {
        mSwipe.animate().apply {
            alpha(0f)
            duration = 300
        }

        mLevel = 1
        // showData gets a fresh copy from getChildList, not the bean's own list.
        childView1.showData(getChildList(item), getLevel2Name(item))
        childView1.showView()
        mListener?.onLevelChange(mLevel)

        mLevel1Item = item
    }

    /**
     * Same as showLevel2, one level deeper: the first child view fades out and mLevel2Item is
     * remembered.
     */
    private fun showLevel3(item: BaseNode) {
        childView1.animate().apply {
            alpha(0f)
            duration = 300
        }

        mLevel = 2
        childView2.showData(getChildList(item), getLevel3Name(item))
        childView2.showView()
        mListener?.onLevelChange(mLevel)

        mLevel2Item = item
    }

    /**
     * Only groups and devices flip their check flag; the listener hears about every clicked node
     * either way.
     */
    private fun onItemClick(item: BaseNode) {
        AppCommUtil.vibrate()
        if (item is GroupBean) {
            item.check = !item.check
        } else if (item is MGDeviceBean) {
            item.check = !item.check
        }

        mListener?.onItemCheckChange(item)
    }

    /**
     * A group yields its devices, a multi-loop device its loops, and any other node an empty list.
     */
    private fun getChildList(item: BaseNode): MutableList<BaseNode> {
        val list = mutableListOf<BaseNode>()
        if (item is GroupBean) {
            list.addAll(item.deviceList)
        } else if (item is MGDeviceBean) {
            list.addAll(item.loopList)
        }
        return list
    }

    private fun getLevel2Name(item: BaseNode): String {
        // Any other node type gets an empty title.
        return if (item is GroupBean) item.groupName else if (item is MGDeviceBean) item.deviceName else ""
    }

    /**
     * Builds a breadcrumb from the level-1 item and the given item, e.g. group "Kitchen" then
     * device "Lamp" gives "Kitchen/Lamp". With no level-1 item it returns an empty string.
     */
    fun getLevel3Name(item: BaseNode): String {
        val buffer = StringBuffer()
        mLevel1Item?.let {
            buffer.append(if (it is GroupBean) it.groupName else if (it is MGDeviceBean) it.deviceName else "")
            buffer.append("/")
            buffer.append(if (item is GroupBean) item.groupName else if (item is MGDeviceBean) item.deviceName else "")

        }
        return buffer.toString()
    }

    fun setListener(listener: MultiDevListListener) {
        mListener = listener
    }

    /**
     * childView2 is hidden before childView1, so the deeper level closes first.
     */
    fun resetToLevel1() {
        childView2?.hideView()
        childView1?.hideView()
    }

    /**
     * The adapter takes the new list, and refreshList schedules a reset and redraw. Open levels
     * may still point at beans from the old list, so they are looked up again by id.
     */
    fun setData(list: MutableList<BaseNode>) {
        mAdapter.setNewInstance(list)
        mData = list
        refreshList()

        // Level 1 open: swap mLevel1Item for the new bean with the same type and id, then reload
        // childView1. If none matches, mLevel1Item becomes null and childView1 keeps its old rows.
        if (mLevel ==1 && mLevel1Item != null) {
            //开启二级列表
            if (mLevel1Item is GroupBean) {
                mLevel1Item = list.firstOrNull { item ->
                    item is GroupBean && item.id == (mLevel1Item as GroupBean).id
                }
            } else if (mLevel1Item is MGDeviceBean) {
                mLevel1Item = list.firstOrNull { item ->
                    item is MGDeviceBean && item.id == (mLevel1Item as MGDeviceBean).id
                }
            }

            if (mLevel1Item != null) {
                childView1?.showData(getChildList(mLevel1Item!!), getLevel2Name(mLevel1Item!!))
            }
        }else if (mLevel ==2 && mLevel1Item != null) {
            //开启二级列表
            if (mLevel1Item is GroupBean) {
                mLevel1Item = list.firstOrNull { item ->
                    item is GroupBean && item.id == (mLevel1Item as GroupBean).id
                }
            } else if (mLevel1Item is MGDeviceBean) {
                mLevel1Item = list.firstOrNull { item ->
                    item is MGDeviceBean && item.id == (mLevel1Item as MGDeviceBean).id
                }
            }

            // Level 2 open: reload childView1 first, as for level 1.
            if (mLevel1Item != null) {
                childView1?.showData(getChildList(mLevel1Item!!), getLevel2Name(mLevel1Item!!))
            }

            // The level-2 item is searched only among the refreshed level-1 item's children, e.g.
            // a device whose id matches inside the new group's deviceList; then childView2 and its
            // breadcrumb are reloaded.
            if (mLevel1Item != null && mLevel2Item != null) {
                if (mLevel2Item is GroupBean) {
                    mLevel2Item = getChildList(mLevel1Item!!).firstOrNull { item ->
                        item is GroupBean && item.id == (mLevel2Item as GroupBean).id
                    }
                } else if (mLevel2Item is MGDeviceBean) {
                    mLevel2Item = getChildList(mLevel1Item!!).firstOrNull { item ->
                        item is MGDeviceBean && item.id == (mLevel2Item as MGDeviceBean).id
                    }
                }

                if (mLevel2Item != null) {
                    childView2?.showData(getChildList(mLevel2Item!!), getLevel3Name(mLevel2Item!!))
                }
            }
        }
    }

    /**
     * At level 0, only checked groups and standalone devices count; deeper levels ask the open
     * child view.
     */
    fun getCheckData(): MutableList<IControl> {
        val list = arrayListOf<IControl>()
        when (mLevel) {
            0 -> {
                mAdapter.data.forEach { node ->
                    //顶级列表只能选分组，或者独立设备
                    if (node is GroupBean && node.check) {
                        list.add(node)
                    } else if (node is MGDeviceBean && node.check) {
                        list.add(node)
                    }
                }
            }
            1 -> {
                list.addAll(childView1.getCheckList())
            }
            2 -> {
                list.addAll(childView2.getCheckList())
            }
        }

        return list
    }

    /**
     * Mirror of getCheckData for unchecked groups and devices at level 0, or the open child view's
     * list.
     */
    fun getUnCheckList(): List<IControl> {
        val list = mutableListOf<IControl>()
        when (mLevel) {
            0 -> {
                //顶级列表只能选分组，或者独立设备
                mAdapter.data.forEach {
                    if (it is GroupBean && it.check.not()) {
                        list.add(it)
                    } else if (it is MGDeviceBean && it.check.not()) {
                        list.add(it)
                    }
                }
            }
            1 -> {
                list.addAll(childView1.getUnCheckList())
            }
            2 -> {
                list.addAll(childView2.getUnCheckList())
            }
        }

        return list
    }

    /**
     * Returns true when a child view was told to go back, so the caller can consume a back press;
     * mLevel itself changes later in that view's onHide callback.
     */
    fun backLevel(): Boolean {
        var isHide = false
        when (mLevel) {
            0 -> isHide = false
            1 -> {
                isHide = true
                childView1.back()
            }
            2 -> {
                isHide = true
                childView2.back()
            }
        }

        return isHide
    }

    fun getLevel(): Int {
        return mLevel
    }

    /**
     * Gives the node whose children are on screen, or null on the main list; the cast is needed
     * because the fields are typed BaseNode.
     */
    fun getLevelParentData(): IControl? {
        when (mLevel) {
            0 -> {
                return null
            }
            1 -> {
                return mLevel1Item as IControl?
            }
            2 -> {
                return mLevel2Item as IControl?
            }
        }
        return null
    }


    /**
     * At level 0, sets every group and device to the same check value and redraws the whole list;
     * deeper levels delegate to the open child view.
     */
    fun setAllCheckAble(check: Boolean) {
        when (mLevel) {
            0 -> {
                mAdapter.data.forEach {
                    if (it is GroupBean) {
                        it.check = check
                    } else if (it is MGDeviceBean) {
                        it.check = check
                    }
                }
                mAdapter.notifyDataSetChanged()
            }

            1 -> childView1.setAllCheckAble(check)
            2 -> childView2.setAllCheckAble(check)
        }
    }

    /**
     * 是否触摸中
     */
    private var mTouchEvent = false

    /**
     * 结束触摸之后，是否更新数据
     */
    private var mRefreshOnCancelTouch = false

    /**
     * While a finger is down the redraw is skipped and remembered; dispatchTouchEvent calls this
     * again when the touch ends.
     */
    fun notifyAdapter() {
        if (mTouchEvent) {
            Log.e("notifyAdapter", "正在触摸，稍后刷新")
            mRefreshOnCancelTouch = true
            return
        } else {
            mRefreshOnCancelTouch = false
        }

        // Same bean reset as in refreshList, here run straight away on the caller's thread.
        mData.forEach {
            if (it is RoomBean){
                it.deviceList.forEach {bean->
                    bean.reset()
                }

                it.groupList.forEach { bean ->
                    bean.deviceList.forEach { devBean ->
                        devBean.reset()
                    }
                }
            }

            if (it is MGDeviceBean) {
                it.reset()
            } else if (it is GroupBean) {
                it.deviceList.forEach { mgDeviceBean ->
                    mgDeviceBean.reset()
                }
            }
        }

        // Only the level now shown is redrawn.
        when (mLevel) {
            0 -> mAdapter.notifyDataSetChanged()
            1 -> childView1.notifyAdapter()
            2 -> childView2.notifyAdapter()
        }

    }


    /**
     * onLevelChange gets the new depth (0 to 2); onItemCheckChange gets the node after any check
     * toggle.
     */
    interface MultiDevListListener {
        fun onLevelChange(level: Int)

        fun onItemCheckChange(item: BaseNode)
    }

    /**
     * DOWN marks a touch as active, and UP or CANCEL ends it and runs a deferred redraw. Other
     * actions such as MOVE leave the flag as it is, and every event still goes on to super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        Log.e("dispatchTouchEvent","MotionEvent${ev?.action}")
        when(ev?.action) {

            MotionEvent.ACTION_DOWN -> mTouchEvent = true

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                mTouchEvent = false
                // Replays the redraw that notifyAdapter skipped during the touch.
                if (mRefreshOnCancelTouch) notifyAdapter()
            }
        }

        return super.dispatchTouchEvent(ev)
    }
}
