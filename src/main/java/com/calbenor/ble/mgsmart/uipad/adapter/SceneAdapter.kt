/*
 * Binds SceneBean items into item_scene rows, showing each scene name, and editState picks which
 * controls are visible. In state 0 the row hides the delete button and menu and shows the state
 * icon, whose selected flag follows item.check. In state 1 it shows the delete button and menu and
 * hides the state icon.
 */
package com.calbenor.ble.mgsmart.uipad.adapter

import android.widget.ImageView
import android.widget.RelativeLayout
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean

class SceneAdapter : BaseQuickAdapter<SceneBean, BaseViewHolder>(R.layout.item_scene) {

    /**
     * Any value other than 0 or 1 leaves the delete button, the menu and the state icon all
     * visible. Changing it affects only rows bound through convert afterwards.
     */
    var editState = 0

    override fun convert(helper: BaseViewHolder, item: SceneBean) {
        helper.setText(R.id.tvSceneName, item.sceneName)

        helper.setGone(com.calbenor.ble.mghome.R.id.btnDel, editState == 0)
        helper.setGone(R.id.llMenu, editState == 0)
        helper.setGone(R.id.ivState, editState == 1)

        helper.getView<ImageView>(R.id.ivState).isSelected = item.check

        // 缩放动画效果
        ClickUtils.applyPressedViewScale(helper.getView<RelativeLayout>(R.id.llScene), -0.05f)
    }
}
