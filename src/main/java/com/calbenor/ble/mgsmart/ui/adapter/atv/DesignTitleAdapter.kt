/*
 * Draws the time labels of a design timeline, with each item a number of milliseconds. The row at
 * clickPosition is drawn red. For every time the callback given to createPassageData is asked for
 * a DesignSentBean. Scene and group sends get a prefixed transition or loop time, and other
 * results hide the line. If no callback was set, tvTransitionTime keeps whatever state the view
 * already had.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.graphics.Color

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.design.DesignSentBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignSentMode

class DesignTitleAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_desgin_title) {

    private var passageData: ((timeMs: Int) -> DesignSentBean?)? = null
    /**
     * -1 means no row is highlighted, because adapter positions start at 0.
     */
    private var clickPosition = -1

    fun createPassageData(passageData: (timeMs: Int) -> DesignSentBean?) {
        this.passageData = passageData
    }

    fun setClickPosition(position: Int) {
        clickPosition = position
        // A full refresh so the previously red row goes back to the normal color.
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: Any) {
        // Items must be Numbers; any other type throws ClassCastException.
        val time = (item as Number).toInt()
        if (holder.adapterPosition == clickPosition) {
            holder.setTextColor(R.id.tvTitle, Color.RED)
        } else {
            holder.setTextColor(R.id.tvTitle, ContextCompat.getColor(context, R.color.txt1))
        }
        holder.setText(R.id.tvTitle, "${time}ms")
        passageData?.let {
            it.invoke(time)?.apply {
                if (sentMode == DesignSentMode.SENT_SCENE || sentMode == DesignSentMode.SENT_GROUP) {
                    holder.setGone(R.id.tvTransitionTime, false)
                    // S marks a scene, L a looping group and G any other group. A looping group
                    // with loopTime 500 therefore shows "L:500ms".
                    var prefix = if (sentMode == DesignSentMode.SENT_SCENE) {
                        "S:"
                    } else if (isLoop) {
                        "L:"
                    } else {
                        "G:"
                    }
                    if (prefix == "L:") {
                        holder.setText(R.id.tvTransitionTime, "$prefix${loopTime}ms")
                    } else {
                        // A transitionTime of 0 shows the default label, e.g. "S:默认".
                        if (transitionTime == 0) {
                            holder.setText(R.id.tvTransitionTime, "${prefix}默认")
                        } else {
                            holder.setText(R.id.tvTransitionTime, "$prefix${transitionTime}ms")
                        }
                    }
                } else {
                    holder.setGone(R.id.tvTransitionTime, true)
                }
                // Returns from convert itself, skipping the hide below; that hide runs only when
                // the callback returns null.
                return
            }

            holder.setGone(R.id.tvTransitionTime, true)
        }
    }
}
