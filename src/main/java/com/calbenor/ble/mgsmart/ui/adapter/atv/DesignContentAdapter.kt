/*
 * Renders one row per entry of a DeviceDesignBean's listDesign as a timeline cell. Assigning
 * fatherBean stores the bean and loads its list. convert then picks one of four looks for each
 * row: blank cells in add mode, a detailed cell when mapDesign has an entry at the row's time, a
 * golden cell tinted with the color of the entry getDesignFromAboveTime returns, or a plain white
 * cell. fatherBean must be assigned before any row is bound, because its getter throws until then.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.design.DesignItemBean
import com.calbenor.ble.mgsmart.entity.app.design.DeviceDesignBean
import com.calbenor.ble.mgsmart.entity.app.design.EmptyBean

class DesignContentAdapter : BaseQuickAdapter<EmptyBean, BaseViewHolder>(R.layout.item_desgin_content) {

    private var designBean: DeviceDesignBean? = null

    /**
     * The getter throws UninitializedPropertyAccessException until the first assignment. Assign
     * through this setter rather than designBean, so the adapter's rows are replaced as well.
     */
    var fatherBean: DeviceDesignBean
        get() = designBean
            ?: throw UninitializedPropertyAccessException("lateinit property fatherBean has not been initialized")
        set(value) {
            designBean = value
            // setList swaps the adapter data for listDesign, so row positions follow that list's
            // order.
            setList(value.listDesign)
        }

    /**
     * Looks up the entry keyed exactly by this row's time and returns null when there is none.
     */
    private fun getDesignItemBean(position: Int): DesignItemBean? {
        val item = getItem(position)
        return fatherBean.mapDesign[item.time]
    }

    private fun getDesignItemAbove(position: Int): DesignItemBean? {
        val item = getItem(position)
        return fatherBean.getDesignFromAboveTime(item.time)
    }

    override fun convert(holder: BaseViewHolder, item: EmptyBean) {
        // In add mode every row is cleared, shown in the line color and has no swatch; no design
        // lookup is made.
        if (fatherBean.isAddModel()) {
            holder.setText(R.id.tvLightness, "")
            holder.setText(R.id.tvTemp, "")
            holder.setText(R.id.tvTransitionTime, "")
            holder.setGone(R.id.viewColor, true)
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.line))
            return
        }


        // An entry at exactly this row's time wins over anything carried from above.
        val designItemBean = getDesignItemBean(holder.adapterPosition)
        if (designItemBean != null) {
            onStatus(holder, designItemBean)
            return
        }

        //说明这条记录上方有设计数据
        val designFromAbove = getDesignItemAbove(holder.adapterPosition)
        // A loop entry keeps tinting the rows below it even when its onOff is 0; only a non-loop
        // off entry turns them white.
        designFromAbove?.let {
            //这里以关灯为界限，关灯后不显示
            if (it.onOff == 0 && !it.isLoop) {
                offStatus(holder)
            } else {
                onStatusFromAbove(holder, it)
            }
            return
        }

        // The row has neither an own entry nor one from above.
        offStatus(holder)
    }

    private fun offStatus(holder: BaseViewHolder) {
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        holder.setVisible(R.id.tvLightness, false)
        holder.setVisible(R.id.tvTemp, false)
        holder.setVisible(R.id.tvTransitionTime, false)
        holder.setGone(R.id.viewColor, true)
    }

    /**
     * Rows covered by an earlier entry get the golden background and its swatch but no texts.
     * setVisible(false) keeps the text space so the rows stay aligned with detailed ones.
     */
    private fun onStatusFromAbove(holder: BaseViewHolder, item: DesignItemBean) {
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.golden_light))
        holder.setVisible(R.id.tvLightness, false)
        holder.setVisible(R.id.tvTemp, false)
        holder.setVisible(R.id.tvTransitionTime, false)
        setBackgroundColor(holder, R.id.viewColor, item.color)
    }

    private fun onStatus(holder: BaseViewHolder, item: DesignItemBean) {
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.golden_light))
        holder.setVisible(R.id.tvLightness, true)
        holder.setVisible(R.id.tvTemp, true)
        holder.setVisible(R.id.tvTransitionTime, true)
        setBackgroundColor(holder, R.id.viewColor, item.color)
        // Loop entries show the mode (loopModel 0 is CTL, any other value RGB), the start/stop
        // state and loopTime. Other entries show lightness, color temperature and transition time.
        if (item.isLoop) {
            holder.setText(R.id.tvLightness, "模式:" + (if (item.loopModel == 0) "CTL" else "RGB"))
            holder.setText(R.id.tvTemp, "状态:" + if (item.loopStartStop == 0) "关闭" else "开启")
            holder.setText(R.id.tvTransitionTime, item.loopTime.toString() + "ms")
        } else {
            holder.setText(R.id.tvLightness, "亮度:" + item.lightnessPercent + "%")
            holder.setText(R.id.tvTemp, "色温:" + item.tempFromK)
            // A transitionTime of 0 shows the default label; for example 300 shows "300ms".
            if (item.transitionTime == 0) {
                holder.setText(R.id.tvTransitionTime, "默认")
            } else {
                holder.setText(R.id.tvTransitionTime, item.transitionTime.toString() + "ms")
            }
        }
    }

    /**
     * 颜色为0时隐藏色块，否则显示并设置颜色
     */
    private fun setBackgroundColor(holder: BaseViewHolder, viewId: Int, color: Int) {
        // A color of 0 is treated as no color, so the swatch is removed instead of being painted.
        if (color == 0) {
            holder.setGone(viewId, true)
            return
        }
        // This un-hides R.id.viewColor rather than viewId; every call in this class passes that
        // same id.
        holder.setGone(R.id.viewColor, false)
        holder.setBackgroundColor(viewId, color)
    }
}
