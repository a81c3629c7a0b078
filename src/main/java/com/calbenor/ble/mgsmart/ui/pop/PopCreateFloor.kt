/*
 * Lets the user pick a home type and, for multi-level types, a floor count, then hands a list of
 * FloorBean entries back to the caller. Two RadioBtnAdapter lists drive the shared state. Tapping
 * a home type resets mFloorList, shows or hides the floor-count row and reloads its options.
 * Tapping a floor count rebuilds mFloorList with one entry per floor. The confirm button passes
 * mFloorList to the callback from setCallback, so setCallback must be called before confirm is
 * pressed.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.ui.adapter.pop.RadioBtnAdapter

class PopCreateFloor(context: Context) : BasePopupWindow(context) {
    private var mHomeTypeAdapter: RadioBtnAdapter? = null
    /**
     * Floors returned on confirm. It stays empty until a home type is tapped, so confirm is
     * refused with a toast until then.
     */
    private var mFloorList = mutableListOf<FloorBean>()
    override fun getAnimId(): Int {
        return R.style.pop_and_dialog_anim_style
    }

    override fun initLayout(): Int {
        return R.layout.pop_create_floor
    }

    override fun initAfterViews() {
        mHomeTypeAdapter = RadioBtnAdapter()
        val rvHomeType: RecyclerView = mView.findViewById(R.id.rvHomeType)
        rvHomeType.adapter = mHomeTypeAdapter
        // The home type options are fixed at three, so positions 0 to 2 in the click listener
        // below map to them in order.
        mHomeTypeAdapter?.setNewInstance(homeTypeList)

        val mFloorCountAdapter = RadioBtnAdapter()
        val rvFloorCount: RecyclerView = mView.findViewById(R.id.rvFloorCount)
        rvFloorCount.adapter = mFloorCountAdapter

        mHomeTypeAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when(position) {
                    // The first type yields one floor with a fixed name and hides the floor-count
                    // row; INVISIBLE keeps the row's space in the layout.
                    0 -> {
                        mFloorList.clear()
                        mFloorList.add(FloorBean("我的家"))
                        mView.findViewById<LinearLayout>(R.id.llFloors).visibility =View.INVISIBLE
                    }
                    1 -> {
                        mFloorList.clear()
                        mView.findViewById<LinearLayout>(R.id.llFloors).visibility =View.VISIBLE
                        // The second type offers only 1 or 2 floors. The first option is
                        // preselected and mFloorList is rebuilt to match it, giving a single
                        // entry.
                        mFloorCountAdapter.setNewInstance(getFloorCountList(2))
                        mFloorCountAdapter.selectIndex = 0
                        onFloorCountSelect(mFloorCountAdapter.selectIndex + 1)
                    }
                    // The third type offers 1 to 9 floors and is handled the same way as the
                    // second.
                    2 -> {
                        mFloorList.clear()
                        mView.findViewById<LinearLayout>(R.id.llFloors).visibility =View.VISIBLE
                        mFloorCountAdapter.setNewInstance(getFloorCountList(9))
                        mFloorCountAdapter.selectIndex = 0
                        onFloorCountSelect(mFloorCountAdapter.selectIndex + 1)
                    }
                    else -> {}
                }
                // The selection is stored after the branch so the tapped row is highlighted for
                // any position. notifyDataSetChanged redraws every row because the previously
                // selected row changes too.
                mHomeTypeAdapter?.selectIndex = position
                mHomeTypeAdapter?.notifyDataSetChanged()
            }
        })

        // These are the initial floor-count options before any home type is chosen. Index 0 is
        // marked below, but mFloorList is not filled until a row or a home type is tapped.
        mFloorCountAdapter.setNewInstance(getFloorCountList(9))
        mFloorCountAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                mFloorCountAdapter.selectIndex = position
                mFloorCountAdapter.notifyDataSetChanged()
                // Positions are zero-based, so position 2 means 3 floors.
                onFloorCountSelect(position + 1)
            }
        })
        mFloorCountAdapter.selectIndex = 0
        mFloorCountAdapter.notifyDataSetChanged()

        mView.findViewById<Button>(R.id.btnConfirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (mFloorList.isEmpty()) {
                    ToastUtils.showShort("请先选择你家的建筑类型")
                    return
                }
                mCallback(mFloorList)
                dismiss()
            }
        })
    }

    /**
     * Replaces mFloorList with size entries numbered from 1 upward; for example, size 3 gives
     * names for floors 1, 2 and 3.
     */
    private fun onFloorCountSelect(size: Int) {
        mFloorList.clear()
        for (i in 0 until size) {
            mFloorList.add(FloorBean(String.format("%s楼", i + 1)))
        }
    }

    /**
     * Assigned only through setCallback; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCallback: (floorList: List<FloorBean>) -> Unit
    fun setCallback(callback: (floorList: List<FloorBean>) -> Unit) {
        mCallback = callback
    }

    /**
     * A new list is built on every read.
     */
    private val homeTypeList: ArrayList<String>
        private get() {
            val list: ArrayList<String> = ArrayList<String>()
            list.add("单层住宅")
            list.add("复试住宅")
            list.add("别墅")
            return list
        }

    /**
     * Labels run from 1 through maxSize inclusive, so maxSize 9 yields nine options.
     */
    private fun getFloorCountList(maxSize: Int): ArrayList<String> {
        val list = ArrayList<String>()
        for (i in 1..maxSize) {
            list.add(String.format("%s层", i))
        }
        return list
    }
}
