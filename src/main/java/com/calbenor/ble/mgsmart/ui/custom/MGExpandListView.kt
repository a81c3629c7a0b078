package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout
import com.calbenor.ble.mgsmart.constant.EditStateEnum
import com.calbenor.ble.mgsmart.entity.app.PlaceholderNode
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.ui.adapter.fgm.HomeDevAdapter
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import java.util.Collections

/**
 * The devices and groups of one room, by tabs (light, curtain, ...), for editing. Level 0 is the list of the tab;
 * holding a group (or a device with several loops) opens its members as level 1 (childView1), and one level deeper
 * as level 2 (childView2). What a tap does follows the edit state: Move and GroupManagement check items, Remove
 * shows delete buttons on devices, GroupManagement shows them on the devices of an opened group, Sort lets items be
 * dragged to a new place, Edit lets the title of an opened item be renamed. Taps on the switch icon are switching
 * while setOnOffAble(true), else the same as a tap on the item.
 */
class MGExpandListView : BaseRelativeLayout {

    private lateinit var mTabLayout: MGTabLayout
    private lateinit var mRecycler: RecyclerView
    private lateinit var childView1: ExpandDevChildListView
    private lateinit var childView2: ExpandDevChildListView
    private lateinit var mAdapter: HomeDevAdapter

    private var mListener: IExpandListListener? = null
    private var mData: MutableList<BaseNode> = arrayListOf()
    private var mLevel = 0
    private var mLevel1Item: BaseNode? = null
    private var mLevel2Item: BaseNode? = null
    private var mEditState = EditStateEnum.Edit
    private var mCheckStyle = 0
    private var mOnOffAble = true
    private var mSwitchLongAble = false
    /** Extra rows: 0 ends the level-0 list, 1 ends the device list of an opened group. */
    private var mFootNote0: BaseNode? = null
    private var mFootNote1: BaseNode? = null
    private var mDragHelper: ItemTouchHelper? = null
    private var mDragStart = -1
    private var mDragOrder: List<BaseNode> = emptyList()

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getLayoutId(): Int {
        return R.layout.layout_mg_expand_list
    }

    override fun initAfter() {
        mTabLayout = findViewById(R.id.mTabLayout)
        mRecycler = findViewById(R.id.mRecycler)
        childView1 = findViewById(R.id.childView1)
        childView2 = findViewById(R.id.childView2)

        mTabLayout.setListener(object : MGTabLayout.MGTabChangeListener {
            override fun onTabChange(tabIndex: Int) {
                resetToLevel1()
                mListener?.onTabChange(tabIndex)
            }
        })

        mAdapter = HomeDevAdapter()
        mRecycler.adapter = mAdapter
        mAdapter.addChildClickViewIds(R.id.btnDel, R.id.ivSwitch)
        mAdapter.addChildLongClickViewIds(R.id.ivSwitch)
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.data[position]
            if (item is PlaceholderNode) return@setOnItemClickListener
            onItemTap(item)
            mAdapter.notifyItemChanged(position)
        }
        mAdapter.setOnItemLongClickListener { _, _, position ->
            onItemHold(mAdapter.data[position])
            true
        }
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter.data[position]
            when (view.id) {
                R.id.btnDel -> {
                    if (item is IControl) mListener?.onItemDel(item, null)
                }
                R.id.ivSwitch -> {
                    if (mOnOffAble) mListener?.onIconClick(item) else onItemTap(item)
                }
                else -> {
                }
            }
        }
        mAdapter.setOnItemChildLongClickListener { _, _, position ->
            if (mSwitchLongAble) onItemHold(mAdapter.data[position])
            mSwitchLongAble
        }

        childView1.setCallback(ChildCallback(1))
        childView2.setCallback(ChildCallback(2))
    }

    /** Callbacks of the child list that shows the given level. */
    private inner class ChildCallback(private val level: Int) : ExpandDevChildListView.ExpandChildViewCallback {
        override fun expandItem(item: BaseNode) {
            onItemHold(item)
        }

        override fun onIconClick(item: BaseNode) {
            if (mOnOffAble) mListener?.onIconClick(item) else mListener?.onItemCheckChange(item)
        }

        override fun onIconLongClick(item: BaseNode) {
            if (mSwitchLongAble) onItemHold(item)
        }

        override fun onItemClick(item: BaseNode) {
            mListener?.onItemCheckChange(item)
        }

        override fun onItemDel(delItem: IControl, parent: IControl?) {
            mListener?.onItemDel(delItem, parent)
        }

        // The level under this one comes back.
        override fun onHide() {
            if (level == 1) {
                mRecycler.animate().alpha(1f).setDuration(300)
                mLevel1Item = null
            } else {
                childView1.animate().alpha(1f).setDuration(300)
                mLevel2Item = null
            }
            mLevel = level - 1
            mListener?.onLevelChange(mLevel)
        }

        override fun onNameChange(data: IControl, newName: String) {
            mListener?.onNameChange(data, newName)
        }
    }

    private fun checkable(): Boolean {
        return mEditState == EditStateEnum.Move || mEditState == EditStateEnum.GroupManagement
    }

    private fun onItemTap(item: BaseNode) {
        if (checkable()) {
            if (item is GroupBean) {
                AppCommUtil.vibrate()
                item.check = !item.check
            } else if (item is MGDeviceBean) {
                AppCommUtil.vibrate()
                item.check = !item.check
            }
        }
        mListener?.onItemCheckChange(item)
    }

    /** Holding an item opens its members; a plain device shows its details. In Sort, holding starts a drag instead. */
    private fun onItemHold(item: BaseNode) {
        if (mEditState == EditStateEnum.Sort) return
        if (item is GroupBean || (item is MGDeviceBean && item.loopList.size > 1)) {
            AppCommUtil.vibrate()
            expandNextLevel(item)
        } else if (item is MGDeviceBean) {
            AppCommUtil.vibrate()
            mListener?.showDevDetail(item)
        }
    }

    private fun expandNextLevel(item: BaseNode) {
        when (mLevel) {
            0 -> {
                mLevel1Item = item
                fillChild(childView1, item, null)
                mRecycler.animate().alpha(0f).setDuration(300)
                childView1.showView()
                mLevel = 1
                mListener?.onLevelChange(mLevel)
            }
            1 -> {
                mLevel2Item = item
                fillChild(childView2, item, mLevel1Item as? IControl)
                childView1.animate().alpha(0f).setDuration(300)
                childView2.showView()
                mLevel = 2
                mListener?.onLevelChange(mLevel)
            }
        }
    }

    private fun fillChild(view: ExpandDevChildListView, item: BaseNode, parent: IControl?) {
        val foot = mFootNote1
        if (view === childView1 && item is GroupBean && foot != null) view.setFootNote(foot) else view.clearFootNote()
        view.setCheckStyle(mCheckStyle)
        view.setNeedDelBtn(mEditState == EditStateEnum.GroupManagement && item is GroupBean)
        view.setEditTitleAble(mEditState == EditStateEnum.Edit)
        view.setData(item as IControl, parent)
    }

    private fun childList(item: BaseNode): List<BaseNode> {
        return when (item) {
            is GroupBean -> item.deviceList
            is MGDeviceBean -> item.loopList
            else -> emptyList()
        }
    }

    /** The item of list that stands for the same device or group as old. */
    private fun findSame(list: List<BaseNode>, old: BaseNode?): BaseNode? {
        val key = (old as? IControl)?.getKey() ?: return null
        return list.firstOrNull { it is IControl && it.getKey() == key }
    }

    // ---- called by the screen ----

    fun addTab(text: String, resId: Int?): MGExpandListView {
        mTabLayout.addTab(text, resId)
        return this
    }

    /** Call after addTab and setListener: selects the tab and reports it through onTabChange. */
    fun setInitTab(index: Int) {
        mTabLayout.initIndex(index)
    }

    fun setListener(listener: IExpandListListener) {
        mListener = listener
    }

    /** 1: checks show as a check box; otherwise as the item's selected background. */
    fun setCheckStyle(style: Int) {
        mCheckStyle = style
        mAdapter.checkStyle = style
        applyEditState()
    }

    /** Whether a tap on the switch icon switches the item (else it counts as a tap on the item). */
    fun setOnOffAble(able: Boolean) {
        mOnOffAble = able
    }

    /** Whether holding the switch icon acts like holding the item. */
    fun setSwitchLongAble(able: Boolean) {
        mSwitchLongAble = able
    }

    fun setEditState(state: EditStateEnum) {
        mEditState = state
        applyEditState()
    }

    private fun applyEditState() {
        mAdapter.needDelBtn = mEditState == EditStateEnum.Remove
        mAdapter.needCheckBox = mCheckStyle == 1 && checkable()
        mAdapter.notifyDataSetChanged()
    }

    /** Lets the level-0 items be dragged to a new place while the state is Sort; onDragChange tells the move. */
    fun openDrag() {
        if (mDragHelper == null) {
            mDragHelper = ItemTouchHelper(DragCallback()).also { it.attachToRecyclerView(mRecycler) }
        }
    }

    private inner class DragCallback : ItemTouchHelper.Callback() {
        override fun isLongPressDragEnabled(): Boolean {
            return mEditState == EditStateEnum.Sort && mLevel == 0
        }

        override fun isItemViewSwipeEnabled(): Boolean = false

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val item = mAdapter.data.getOrNull(viewHolder.bindingAdapterPosition)
            if (mEditState != EditStateEnum.Sort || item !is IControl) return 0
            val dirs = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            return makeMovementFlags(dirs, 0)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            if (from < 0 || to < 0 || mAdapter.data.getOrNull(to) !is IControl) return false
            Collections.swap(mAdapter.data, from, to)
            mAdapter.notifyItemMoved(from, to)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                AppCommUtil.vibrate()
                mDragStart = viewHolder.bindingAdapterPosition
                mDragOrder = ArrayList(mAdapter.data)
            }
        }

        // On drop: the dragged item and the one whose place it took.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            val start = mDragStart
            val end = viewHolder.bindingAdapterPosition
            mDragStart = -1
            if (start < 0 || end < 0 || start == end) return
            val fromItem = mDragOrder.getOrNull(start) as? IControl ?: return
            val replaceItem = mDragOrder.getOrNull(end) as? IControl ?: return
            mListener?.onDragChange(fromItem, replaceItem)
        }
    }

    /** Shows list at level 0; open levels are filled again from the new items, or closed when their item is gone. */
    fun setData(list: MutableList<BaseNode>) {
        mData = list
        val shown = ArrayList<BaseNode>(list)
        mFootNote0?.let { shown.add(it) }
        mAdapter.setNewInstance(shown)
        if (mLevel >= 1) {
            val parent = findSame(list, mLevel1Item)
            if (parent == null) {
                resetToLevel1()
                return
            }
            mLevel1Item = parent
            fillChild(childView1, parent, null)
            if (mLevel >= 2) {
                val item = findSame(childList(parent), mLevel2Item)
                if (item == null) {
                    childView2.hideView()
                } else {
                    mLevel2Item = item
                    fillChild(childView2, item, parent as? IControl)
                }
            }
        }
    }

    fun addFootNote(note: BaseNode, index: Int) {
        if (index == 0) mFootNote0 = note else mFootNote1 = note
    }

    fun clearFootNote(index: Int) {
        if (index == 0) mFootNote0 = null else mFootNote1 = null
    }

    fun resetToLevel1() {
        if (mLevel >= 2) childView2.hideView()
        if (mLevel >= 1) childView1.hideView()
    }

    /** One level up; false when already at level 0. */
    fun backLevel(): Boolean {
        return when (mLevel) {
            1 -> {
                childView1.back()
                true
            }
            2 -> {
                childView2.back()
                true
            }
            else -> false
        }
    }

    /** The item whose members are shown, or null at level 0. */
    val levelParentData: IControl?
        get() = when (mLevel) {
            1 -> mLevel1Item as? IControl
            2 -> mLevel2Item as? IControl
            else -> null
        }

    /** The checked groups and devices of the level shown. */
    val checkData: List<IControl>
        get() = when (mLevel) {
            1 -> childView1.getCheckList()
            2 -> childView2.getCheckList()
            else -> mAdapter.data.filter {
                (it is GroupBean && it.check) || (it is MGDeviceBean && it.check)
            }.map { it as IControl }
        }

    fun removeItem(item: MGDeviceBean) {
        when (mLevel) {
            1 -> childView1.removeItem(item)
            2 -> childView2.removeItem(item)
            else -> {
                mData.remove(item)
                if (mAdapter.data.contains(item)) mAdapter.remove(item)
            }
        }
    }

    /** Redraws the level shown with fresh device states. */
    fun notifyAdapter() {
        mData.forEach {
            if (it is MGDeviceBean) {
                it.reset()
            } else if (it is GroupBean) {
                it.deviceList.forEach { dev -> dev.reset() }
            }
        }
        when (mLevel) {
            1 -> childView1.notifyAdapter()
            2 -> childView2.notifyAdapter()
            else -> mAdapter.notifyDataSetChanged()
        }
    }

    interface IExpandListListener {
        /** The switch icon of an item was tapped (while setOnOffAble(true)). */
        fun onIconClick(item: BaseNode)

        /** In Sort, fromItem was dropped on the place of replaceItem. */
        fun onDragChange(fromItem: IControl, replaceItem: IControl)

        fun onTabChange(index: Int)

        /** An item was tapped (its check already turned in Move and GroupManagement). */
        fun onItemCheckChange(item: BaseNode)

        /** The delete button of delItem was tapped; parent is the opened item it belongs to, null at level 0. */
        fun onItemDel(delItem: IControl, parent: IControl?)

        fun showDevDetail(dev: MGDeviceBean)

        fun onNameChange(control: IControl, newName: String)

        fun onLevelChange(level: Int)
    }
}
