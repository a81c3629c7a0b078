/*
 * Lets the user reorder a scene's StaticSceneBean items by long-press drag and returns the new
 * order. initAfterViews wires the adapter into rvList and attaches an ItemTouchHelper driven by
 * ItemDragTouchCallback. Confirming writes each item's final position into sortIndex, hands the
 * adapter's list to the callback if one is set, and dismisses. setData uses mAdapter, so it needs
 * initAfterViews to have run first.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.widget.Button
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow
import com.calbenor.ble.mgsmart.entity.app.scene.StaticSceneBean
import com.calbenor.ble.mgsmart.ui.adapter.scene.SceneChildSortAdapter
import com.calbenor.ble.mgsmart.utils.view.ItemDragTouchCallback

class PopSceneChildSort(context: Context) : BasePopupWindow(context) {
    private lateinit var mAdapter: SceneChildSortAdapter
    override fun initLayout(): Int {
        return R.layout.pop_scene_child_sort
    }

    override fun initAfterViews() {
        mAdapter = SceneChildSortAdapter()
        val mRecycler = mView.findViewById<RecyclerView>(R.id.rvList)
        mRecycler.adapter = mAdapter
        val callback: ItemTouchHelper.Callback =
            object : ItemDragTouchCallback<StaticSceneBean, BaseViewHolder>(mAdapter) {
                // Dragging starts from a long press anywhere on a row rather than from a separate
                // handle.
                override fun isLongPressDragEnabled(): Boolean {
                    return true
                }

                override fun onTouchComplete(item: StaticSceneBean, replaceItem: StaticSceneBean) {

                }
            }
        ItemTouchHelper(callback).attachToRecyclerView(mView.findViewById(R.id.rvList))


        ClickUtils.applyGlobalDebouncing(mView.findViewById<Button>(R.id.btnConfirm)) {
            // Positions become the saved order. For example, dragging the third of three items to
            // the top gives it sortIndex 0 and shifts the other two to 1 and 2.
            mAdapter.data.forEachIndexed { index, item ->
                item.sortIndex = index
            }
            this@PopSceneChildSort.callback?.onCallback(mAdapter.data)
            dismiss()

        }
    }

    fun setData(data: List<StaticSceneBean>) {
        // toMutableList gives the adapter its own list, so drag moves reorder that list and not
        // the caller's.
        mAdapter.setNewInstance(data.toMutableList())
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Nullable, so confirming without a registered callback still just closes the popup.
     */
    private var callback: PopSceneChildSortCallback? = null
    fun setCallBack(callback: PopSceneChildSortCallback) {
        this.callback = callback
    }

    interface PopSceneChildSortCallback {
        fun onCallback(list: MutableList<StaticSceneBean>)
    }

    override fun getAnimId(): Int {
        return R.style.pop_and_dialog_anim_style
    }

}
