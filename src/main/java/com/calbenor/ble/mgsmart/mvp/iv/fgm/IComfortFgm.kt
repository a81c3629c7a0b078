/*
 * View contract whose only callback receives the BaseNode list to display.
 */
package com.calbenor.ble.mgsmart.mvp.iv.fgm

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BaseView

interface IComfortFgm:BaseView {
    fun showNotes(data: List<BaseNode>)
}
