/*
 * Drag-to-reorder support for a BaseQuickAdapter list, with swiping disabled. Drag start records
 * the start index, vibrates and enlarges the view. Each move swaps entries in adapter.data and
 * notifies the adapter. On release, the scale is restored and subclasses get the dropped item and
 * the neighbour it landed beside through onTouchComplete.
 */
package com.calbenor.ble.mgsmart.utils.view

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import java.util.Collections

abstract class ItemDragTouchCallback<T, VH : BaseViewHolder>(var adapter: BaseQuickAdapter<T, VH>) :
    ItemTouchHelper.Callback() {

    private var fromIndex = -1
    private var toIndex = -1
    private var dragItem: View? = null

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
    ): Int {
        // Grids may drag in all four directions, other layouts only vertically; swipe flags are 0.
        return if (recyclerView.layoutManager is GridLayoutManager) {
            makeMovementFlags(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                0
            )
        } else {
            makeMovementFlags(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                0
            )
        }
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean {
        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition
        Log.e("hsjkkk", "onMove() $fromPosition $toPosition")
        // Adjacent swaps shift every item in between by one: moving 1 to 3 swaps (1,2) then (2,3),
        // matching notifyItemMoved.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(adapter.data, i, i + 1)
            }
        } else {
            if (fromPosition >= toPosition + 1) {
                // Moving 3 to 1 swaps (3,2) then (2,1); equal positions skip the loop.
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(adapter.data, i, i - 1)
                }
            }
        }
        adapter.notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        Log.e("hsjkkk", "拖拽完成 方向$direction")
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        Log.e("hsjkkk", "onSelectedChanged()")
        // Values are recorded only when a drag starts, so the later idle call leaves fromIndex and
        // dragItem for clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            fromIndex = viewHolder?.adapterPosition ?: -1
            dragItem = viewHolder?.itemView

            AppCommUtil.vibrate(50L)
            dragItem?.scaleX = 1.04f
            dragItem?.scaleY = 1.04f
        }
    }

    /**
     * 拖拽结束后，把落下的 item 与其相邻的 item 一起回调
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        dragItem?.scaleX = 1.0f
        dragItem?.scaleY = 1.0f
        toIndex = viewHolder.adapterPosition
        if (toIndex >= 0 && adapter.data.size > toIndex) {
            val fromItem: T = adapter.data[toIndex]
            // Moving up (from > to) reports the item now below the drop, moving down the item
            // above. Example: from 5 to 2 reports items 2 and 3. Equal indexes, or an upward drop
            // on the last item, give null.
            val replaceItem =
                if (fromIndex > toIndex && adapter.data.size > toIndex + 1) {
                    adapter.data[toIndex + 1]
                } else if (fromIndex < toIndex && adapter.data.size > toIndex - 1) {
                    adapter.data[toIndex - 1]
                } else {
                    null
                }

            // The callback fires only when both items exist.
            if (fromItem != null && replaceItem != null) {
                onTouchComplete(fromItem, replaceItem as T)
            }
        }
    }

    abstract fun onTouchComplete(fromItem: T, replaceItem: T)

}
