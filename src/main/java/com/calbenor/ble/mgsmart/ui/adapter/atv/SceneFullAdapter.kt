/*
 * Binds SceneBean items into full-list scene rows showing the name with its sceneId, the type
 * icon, an error marker and edit controls governed by editState.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.utils.GlideUtils

class SceneFullAdapter : BaseQuickAdapter<SceneBean, BaseViewHolder>(R.layout.item_scene_full) {
    var editState = 0
    var selSceneId: Long? = null
    override fun convert(holder: BaseViewHolder, item: SceneBean) {
        // The name area accepts clicks only when editState is exactly 1, while the edit controls
        // below show for any non-zero value.
        holder.getView<LinearLayout>(R.id.llName).isClickable = editState == 1
        // Example: a scene named Home with sceneId 3 reads "Home(3)".
        holder.setText(R.id.tvSceneName, "${item.sceneName}(${item.sceneId})")
        holder.setGone(com.calbenor.ble.mghome.R.id.btnDel, editState == 0)
        holder.setGone(R.id.tvRename, editState == 0)
        holder.setGone(R.id.tvRename, editState == 0)
        holder.setGone(R.id.tvDetails, editState == 0)
        // The error icon appears only for status 2.
        holder.setGone(com.calbenor.ble.mghome.R.id.ivError, item.status != 2)

        GlideUtils.loadImgRes(context,holder.getView(R.id.ivState),item.sceneType.iconResId)

        val rlScenePart = holder.getView<RelativeLayout>(R.id.rlScenePart)
        val spMarginLeft = rlScenePart.context.resources.getDimensionPixelOffset(R.dimen.px_30)
        val spPaddingLeft = rlScenePart.context.resources.getDimensionPixelOffset(R.dimen.px_14)
        // Rows with id -1 keep their space but hide their content.
        holder.setVisible(R.id.llScene, item.id != -1L)
    }
}
