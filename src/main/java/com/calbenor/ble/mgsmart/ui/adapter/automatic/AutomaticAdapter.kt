/*
 * Binds automation scene entries to rows showing name, intro, cycle time and an enable switch.
 * Each row is either in normal mode, with play and stop icons, or in edit mode, with a delete
 * button and an edit icon on the name. The mode comes from the shared isEdit flag, which is read
 * again on every bind.
 */
package com.calbenor.ble.mgsmart.ui.adapter.automatic

import android.text.TextUtils
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceSceneBean
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.AccountUtils

class AutomaticAdapter : BaseQuickAdapter<AdvanceSceneBean, BaseViewHolder>(R.layout.item_automatic) {
    /**
     * A plain field with no setter, so after changing it the caller must refresh the list before
     * bound rows switch mode.
     */
    var isEdit = false

    override fun convert(holder: BaseViewHolder, item: AdvanceSceneBean) {
        if (AccountUtils.getInstance().isDeveloper()) {
            holder.setText(R.id.tvName, item.name + "(" + item.gatewayId + ")")
        } else {
            holder.setText(R.id.tvName, item.name)
        }
        holder.setText(R.id.tvIntro, item.intro)
        holder.getView<Switch>(R.id.swSwitch).isChecked = item.isEnable
        holder.getView<TextView>(R.id.tvTime).text = item.showCycleTime()
        // A scene with an empty or null dateType gets a switch that shows its state but cannot be
        // toggled.
        if (TextUtils.isEmpty(item.dateType)) {
            holder.getView<Switch>(R.id.swSwitch).isEnabled = false
        } else {
            holder.getView<Switch>(R.id.swSwitch).isEnabled = true
        }
        holder.setGone(R.id.btnDel, !this.isEdit)
        holder.setGone(R.id.ivPlayer, this.isEdit)
        holder.setGone(R.id.ivStop, this.isEdit)
        val tvName = holder.getView<GradientTextView>(R.id.tvName)
        if (this.isEdit) {
            tvName.addEditIcon()
        } else {
            tvName.removeEditIcon()
        }
    }

    override fun createBaseViewHolder(view: View): BaseViewHolder {
        ClickUtils.applyPressedViewScale(view)
        return super.createBaseViewHolder(view)
    }
}
