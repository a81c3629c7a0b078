/*
 * Shows the child rows of one IControl in a HomeDevAdapter list (the devices of a GroupBean or the
 * loops of an MGDeviceBean), with an optional foot node added after them. Callers set adapter
 * flags, title editing and an ExpandChildViewCallback, then call setData, which builds the rows
 * and the title and passes them to showData. Taps, long presses and presses on child views become
 * callback calls, and tapping a device flips its check flag, which getCheckList, getUnCheckList
 * and setAllCheckAble read or set. mAdapter is lateinit and is assigned only in initAfter, so
 * every method that uses the adapter needs initAfter to have run first.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mghome.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.ui.adapter.fgm.HomeDevAdapter
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.MyAnimUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

class ExpandDevChildListView : BaseRelativeLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * The layout and view ids looked up with findViewById come from the mgsmart R class, while the
     * adapter's child click ids come from the mghome R class imported above.
     */
    override fun getLayoutId(): Int {
        return com.calbenor.ble.mgsmart.R.layout.vs_multi_list_2
    }


    private var mNeedDelBtn: Boolean = false
    private var mCallback: ExpandChildViewCallback? = null
    private var mParentData: IControl? = null
    private var mNeedEditTitle: Boolean = false
    /**
     * mData is the control whose children are listed, and it is the parent passed to onItemDel;
     * mParentData is used only as a prefix of the title.
     */
    private var mData: IControl? = null
    /**
     * The foot node is added only when showData runs, so setting or clearing it changes nothing
     * until the next setData or showData.
     */
    private var mFootNote: BaseNode? = null
    /**
     * Assigning mCheckStyle directly does not change the adapter; setCheckStyle updates both.
     */
    var mCheckStyle = 0
    private lateinit var mAdapter: HomeDevAdapter

    /**
     * showData clears and refills this same list each time and passes it to setNewInstance.
     */
    private val showList = ArrayList<BaseNode>()


    override fun initAfter() {
        mAdapter = HomeDevAdapter()
        findViewById<RecyclerView>(com.calbenor.ble.mgsmart.R.id.mRecycler2).adapter = mAdapter
        // Only these three child ids trigger the child click listener below.
        mAdapter.addChildClickViewIds(R.id.btnDel, R.id.ivError, R.id.ivSwitch)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)
            // Rows that are not IControl, such as a foot node, are ignored.
            if (item !is IControl) {
                return@setOnItemChildClickListener
            }
            when (view.id) {
                R.id.btnDel -> {
                    // The delete only reports the row and mData to the callback and does nothing
                    // if setData has not run; the view does not remove the row itself, and the
                    // caller can use removeItem.
                    val control = mData
                    if (control != null) {
                        mCallback?.onItemDel(item, control)
                    }
                }
                R.id.ivSwitch -> {
                    mCallback?.onIconClick(item)
                }
                R.id.ivError -> {
                    // Only MGDeviceBean has groupIdsInService, so the error icon does nothing on
                    // group rows.
                    if (item !is MGDeviceBean) {
                        return@setOnItemChildClickListener
                    }
                    // Offer to push the server-side group ids to the device
                    context?.let {
                        HintDialog(it).setMessage("数据不同步，是否需要进行同步处理？")
                            .setIconState(HintDialog.State.Wrong)
                            .setLeftBtnText("不处理").setRightBtnText("同步")
                            .setSureCallback {
                                MeshUtil.getInstance().setGroup(item, item.groupIdsInService)
                                mAdapter.notifyItemChanged(position)
                            }
                            .show()
                    }

                }
            }
        }

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.data[position]
            // Only device rows flip their check flag, but every row, groups and the foot node
            // included, still reaches onItemClick.
            if (item is MGDeviceBean) {
                AppCommUtil.vibrate()
                item.check = !item.check
                mAdapter.notifyItemChanged(position)
            }
            mCallback?.onItemClick(item)
        }

        mAdapter.setOnItemLongClickListener { adapter, view, position ->
            val item = mAdapter.data[position]
            AppCommUtil.vibrate()
            // Returning true consumes the long press, so no normal click follows it.
            mCallback?.expandItem(item)
            true
        }
        // ivSwitch is the only child view registered for long presses.
        mAdapter.addChildLongClickViewIds(R.id.ivSwitch)
        mAdapter.setOnItemChildLongClickListener { adapter, view, position ->
            val item = mAdapter.data[position]
            mCallback?.onIconLongClick(item)
            true
        }


        // The title text also works as the back button.
        findViewById<GradientTextView>(com.calbenor.ble.mgsmart.R.id.tvBackList).setOnClickListener {
            hideView()
        }
        findViewById<ImageView>(com.calbenor.ble.mgsmart.R.id.ivEditName).setOnClickListener {
            // The tap is ignored when title editing is off; setData also hides this icon in that
            // case.
            if (!mNeedEditTitle) return@setOnClickListener
            AppCommUtil.vibrate()
            val data = mData
            // A null or offline mData shows the offline toast instead of the dialog.
            if (data != null && !data.isOffline()) {
                showEditTitleDlg()
                return@setOnClickListener
            }
            ToastUtils.showShort("设备已离线")
        }
    }



    fun back() {
        hideView()
    }



    private fun showEditTitleDlg() {
        // The dialog title depends only on whether mData is a GroupBean.
        var title = "修改设备名称"
        if (mData is GroupBean) {
            title = "修改群组名称"
        }
        context?.let {
            InputNameDialog(it)
                .setDialogTitle(title)
                .setHint("请输名称")
                .setContent(mData?.showName())
                .setCallBackName {
                    mData?.showName()
                    // The new title follows the format used in setData: a parent named "Home" and
                    // the input "Lamp" give "Home/Lamp". The data itself is not renamed here;
                    // onNameChange receives the raw input.
                    val name = if (mParentData != null) {
                        String.format("%s/%s", mParentData?.showName(), it)
                    } else {
                        it
                    }
                    findViewById<GradientTextView>(com.calbenor.ble.mgsmart.R.id.tvBackList).text = name
                    mData?.let { data -> mCallback?.onNameChange(data, it) }
                }
                .show()
        }
    }


    /**
     * The view becomes VISIBLE when the animation starts, so it can be seen while it slides in.
     */
    fun showView() {
        MyAnimUtils.showChildListAnim(this).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animator: Animator) {

                }
                override fun onAnimationEnd(animator: Animator) {
                }
                override fun onAnimationRepeat(animator: Animator) {

                }
            })
            start()
        }
    }


    fun hideView() {
        MyAnimUtils.hintChildListAnim(this).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {

                }

                override fun onAnimationCancel(animator: Animator) {

                }
                // GONE is set only when the animation ends, so the view stays visible while it
                // slides out.
                override fun onAnimationEnd(animator: Animator) {
                    visibility = View.GONE
                }
                override fun onAnimationRepeat(animator: Animator) {

                }
            })
            start()
        }
        // onHide fires as soon as the hide animation starts, not when it ends.
        mCallback?.onHide()
    }

    fun setCallback(callBack: ExpandChildViewCallback) {
        mCallback = callBack
    }


    interface ExpandChildViewCallback {
        fun expandItem(item: BaseNode)
        fun onIconClick(item: BaseNode)
        fun onIconLongClick(item: BaseNode)
        fun onItemClick(item: BaseNode)
        /**
         * parent receives mData, the control whose children are on show.
         */
        fun onItemDel(delItem: IControl, parent: IControl?)
        fun onHide()
        fun onNameChange(data: IControl, newName: String)
    }


    /**
     * Only checked GroupBean and MGDeviceBean rows are collected; other row types, such as the
     * foot node, never show up in either list.
     */
    fun getCheckList(): List<IControl> {
        val list = ArrayList<IControl>()
        for (item in mAdapter.data) {
            if (item is GroupBean) {
                if (item.check) {
                    list.add(item)
                }
            } else if (item is MGDeviceBean) {
                if (item.check) {
                    list.add(item)
                }
            }
        }
        return list
    }

    /**
     * Mirror of getCheckList, collecting unchecked GroupBean and MGDeviceBean rows.
     */
    fun getUnCheckList(): List<IControl> {
        val list = ArrayList<IControl>()
        for (item in mAdapter.data) {
            if (item is GroupBean) {
                if (!item.check) {
                    list.add(item)
                }
            } else if (item is MGDeviceBean) {
                if (!item.check) {
                    list.add(item)
                }
            }
        }
        return list
    }

    /**
     * Other IControl types give an empty row list. The title is "parent/name" when a parent is
     * given; otherwise developer accounts see groups as "groupName(deviceGroupId)", for example
     * "Kitchen(3)", and everything else shows showName().
     */
    fun setData(data: IControl, parentData: IControl?) {
        mData = data
        mParentData = parentData
        val allList = ArrayList<BaseNode>()
        if (data is GroupBean) {
            allList.addAll(data.deviceList)
        } else if (data is MGDeviceBean) {
            allList.addAll(data.loopList)
        }
        val title: String = if (AccountUtils.getInstance().isDeveloper && data is GroupBean) {
            data.groupName + "(" + data.deviceGroupId + ")"
        } else {
            data.showName()
        }
        showData(allList, if (parentData != null) {
            String.format("%s/%s", parentData.showName(), data.showName())
        } else {
            title
        })
        // The icon's visibility follows mNeedEditTitle at the time of this call, so
        // setEditTitleAble must come before setData to show or hide the icon.
        findViewById<ImageView>(com.calbenor.ble.mgsmart.R.id.ivEditName).visibility =
            if (!mNeedEditTitle) View.GONE else View.VISIBLE
    }


    /**
     * Replaces all rows with the given list plus the foot node, if one is set, as the last row.
     */
    fun showData(list: MutableList<BaseNode>, title: String) {
        findViewById<GradientTextView>(com.calbenor.ble.mgsmart.R.id.tvBackList).text = title
        showList.clear()
        showList.addAll(list)
        if (mFootNote != null) {
            showList.add(mFootNote!!)
        }
        mAdapter.setNewInstance(showList)
    }

    fun setFootNote(lastNote: BaseNode) {
        this.mFootNote = lastNote
    }

    fun clearFootNote() {
        mFootNote = null
    }

    /**
     * removeItem finds the row with indexOf, so equals decides the match; a missing item or one
     * that is not a BaseNode leaves the list unchanged.
     */
    fun removeItem(item: IControl) {
        if (item is BaseNode) {
            val index = mAdapter.data.indexOf(item)
            if (index != -1) {
                if (mAdapter.data.size > index) {
                    mAdapter.remove(item)
                }
            }
        }
    }

    fun setCheckStyle(style: Int) {
        this.mCheckStyle = style
        mAdapter.checkStyle = style
    }

    /**
     * The adapter reads these flags when it binds rows, so call notifyAdapter to apply them to
     * rows already on screen.
     */
    fun iconClickAble(isAble: Boolean) {
        mAdapter.iconClickAble = isAble
    }

    fun iconLongClickAble(isAble: Boolean) {
        mAdapter.iconLongClickAble = isAble
    }

    fun needErrorIcon(isNeed: Boolean) {
        mAdapter.needErrorIcon = isNeed
    }

    /**
     * Sets the same check value on every group and device row, then redraws the whole list.
     */
    fun setAllCheckAble(check: Boolean) {
        for (item in mAdapter.data) {
            if (item is GroupBean) {
                item.check = check
            } else if (item is MGDeviceBean) {
                item.check = check
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * The flag guards edit taps at once, but the icon's visibility changes only on the next
     * setData.
     */
    fun setEditTitleAble(isAble: Boolean) {
        mNeedEditTitle = isAble
    }

    fun notifyAdapter() {
        mAdapter.notifyDataSetChanged()
    }

    /**
     * The row is looked up with equals, and an item that is not in the list is ignored.
     */
    fun notifyItem(item: BaseNode) {
        val index = mAdapter.data.indexOf(item)
        if (index != -1) {
            mAdapter.notifyItemChanged(index)
        }
    }

    /**
     * The flag is stored both here and in the adapter, which draws the delete button.
     */
    fun setNeedDelBtn(isNeed: Boolean) {
        this.mNeedDelBtn = isNeed
        mAdapter.needDelBtn = mNeedDelBtn
    }

}
