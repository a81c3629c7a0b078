/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x listener.OnItemDragListener (not served on Maven Central):
 * told when a BaseItemDraggableAdapter row starts, moves and ends a drag (data positions).
 */
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;

public interface OnItemDragListener {
    void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos);

    void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to);

    void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos);
}
