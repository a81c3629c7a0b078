/*
 * Binds SceneBean items into scene tiles: each bind sets the name and type icon, shows or hides
 * the edit controls from editState and, only when isHomePage is set, restyles the tile for a
 * two-column home grid. Both flags are read on every bind, so rows change only once they are bound
 * again.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.graphics.Color
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.utils.GlideUtils

class SceneAdapter : BaseQuickAdapter<SceneBean, BaseViewHolder>(R.layout.item_scene) {
    /**
     * Zero hides the delete button and the menu; any other value shows them.
     */
    var editState = 0
    var isHomePage = false//是否是首页
    override fun convert(holder: BaseViewHolder, item: SceneBean) {
        holder.setText(R.id.tvSceneName, item.sceneName)
        holder.setGone(com.calbenor.ble.mghome.R.id.btnDel, editState == 0)
        holder.setGone(R.id.llMenu, editState == 0)

        GlideUtils.loadImgRes(context,holder.getView(R.id.ivState),item.sceneType.iconResId)

        if (isHomePage) {//首页部分
            val rlScenePart = holder.getView<RelativeLayout>(R.id.rlScenePart)
            val spMarginLeft = rlScenePart.context.resources.getDimensionPixelOffset(R.dimen.px_30)
            val spPaddingLeft = rlScenePart.context.resources.getDimensionPixelOffset(R.dimen.px_14)
            rlScenePart.setBackgroundColor(Color.parseColor("#1AFFFFFF"))
            // The cast requires the tile root to sit in a list laid out by GridLayoutManager.
            val layoutParams = rlScenePart.layoutParams as GridLayoutManager.LayoutParams
            // Positions 0, 1, 3 and other odd ones get left margin and padding; 2, 4, 6 get them
            // on the right.
            if (holder.layoutPosition % 2 == 0 && holder.layoutPosition != 0) {
                layoutParams.setMargins(0, 0, spMarginLeft, 0)
                rlScenePart.setPadding(0, 0, spPaddingLeft, 0)
            } else {
                layoutParams.setMargins(spMarginLeft, 0, 0, 0)
                rlScenePart.setPadding(spPaddingLeft, 0, 0, 0)
            }
            rlScenePart.layoutParams = layoutParams
            holder.setVisible(R.id.llScene, item.id != -1L)
        }
        ClickUtils.applyPressedViewScale(holder.getView(R.id.llScene),-0.05f)
    }
}
