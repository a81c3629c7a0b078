/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x entity.MultiItemEntity (not served on Maven Central):
 * an item that tells BaseMultiItemQuickAdapter which of its layouts to use.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
