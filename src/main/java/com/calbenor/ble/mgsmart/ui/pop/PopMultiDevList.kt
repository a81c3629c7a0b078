/*
 * A popup that lists device and group nodes, keeps their selection state, and lets the caller read
 * that selection back. The check flag is stored on the bean objects themselves, so a toggle made
 * here is visible to anyone holding the same objects passed to showData. Taps toggle only device
 * items, while setAllCheckAble and both list getters handle groups as well. The callback is
 * optional, and every use checks isInitialized first.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.ui.adapter.fgm.HomeDevAdapter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.AppCommUtil

class PopMultiDevList(context: Context) : BasePopupWindow(context) {
    override fun getAnimId(): Int = R.style.pop_scale_xy_style

    override fun initLayout(): Int = R.layout.vs_multi_list_2

    private lateinit var mAdapter: HomeDevAdapter
    private lateinit var mCallback: PopListCallBack

    fun setCallback(callBack: PopListCallBack) {
        this.mCallback = callBack
    }

    interface PopListCallBack {
        fun onItemCheckChange(item: IControl)
        fun expandItem(item: BaseNode)
    }

    override fun initAfterViews() {
        //点击外部不关闭
        setOutsideTouchable(false)
        setFocusable(false)
        mAdapter = HomeDevAdapter()
        getMView().findViewById<RecyclerView>(R.id.mRecycler2).adapter = mAdapter
        // Only MGDeviceBean rows toggle on tap; taps on GroupBean or other nodes do nothing here.
        mAdapter.setOnItemClickListener { _, _, position ->
            val listItem = mAdapter.data[position]
            if (listItem is MGDeviceBean) {

                AppCommUtil.vibrate()
                listItem.check = !listItem.check

                // Only the tapped row is redrawn, instead of the whole list.
                mAdapter.notifyItemChanged(position)

                if (::mCallback.isInitialized) {
                    mCallback.onItemCheckChange(listItem)
                }

            }
        }

        // A long press works on any node type, and returning true consumes it so that no click is
        // also delivered.
        mAdapter.setOnItemLongClickListener { adapter, view, position ->
            val item = mAdapter.data[position]
            //震动
            AppCommUtil.vibrate()
            if (::mCallback.isInitialized) {
                mCallback.expandItem(item)
            }

            true
        }

        getMView().findViewById<GradientTextView>(R.id.tvBackList).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Collects checked groups and devices in adapter order; other node types are skipped, and the
     * result is empty when nothing is checked.
     */
    fun getCheckList(): MutableList<IControl> {
        val checkList: MutableList<IControl> = mutableListOf()
        mAdapter.data.forEach {
            if (it is GroupBean) {
                if (it.check) {
                    checkList.add(it)
                }
            } else if (it is MGDeviceBean) {
                if (it.check) {
                    checkList.add(it)
                }
            }
        }

        return checkList
    }


    /**
     * The complement of getCheckList over GroupBean and MGDeviceBean items, so a node of any other
     * type appears in neither list.
     */
    fun getUnCheckList(): MutableList<IControl> {
        val list: MutableList<IControl> = mutableListOf()
        mAdapter.data.forEach {
            if (it is GroupBean) {
                if (!it.check) {
                    list.add(it)
                }
            } else if (it is MGDeviceBean) {
                if (!it.check) {
                    list.add(it)
                }
            }
        }

        return list
    }

    override fun setWidth(width: Int) {
        super.setWidth(width)
    }

    fun showData(list: MutableList<BaseNode>, title: String) {
        // The title is shown on the back button, which also closes the popup.
        getMView().findViewById<GradientTextView>(R.id.tvBackList).text = title
        mAdapter.setNewInstance(list)
    }


    /**
     * Sets every group and device to the same state, then refreshes the whole list because many
     * rows may change.
     */
    fun setAllCheckAble(check: Boolean) {
        mAdapter.data.forEach { item ->
            if (item is GroupBean) {
                item.check = check
            } else if (item is MGDeviceBean) {
                item.check = check
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    fun notifyAdapter() {
        mAdapter.notifyDataSetChanged()
    }

}
