/*
 * Shows a tree of role headers, their member users and an add row, and switches every row between
 * a view layout and an edit layout. getItemType maps each node class to view type 0, 1 or 2, and
 * the three inner providers registered in init render those types. All providers read the shared
 * editModel flag while binding. Change it through setEditModel, which redraws the whole list.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.adapter.AddTypeBean
import com.calbenor.ble.mgsmart.entity.adapter.RoleTypeBean
import com.calbenor.ble.mgsmart.entity.adapter.UserTypeBean
import com.calbenor.ble.mgsmart.utils.GlideUtils
import com.calbenor.ble.mgsmart.utils.MyBaseNodeAdapter

class RoleUserAdapter : MyBaseNodeAdapter() {

    private var editModel: Boolean = false

    /**
     * Stores the flag and redraws all rows, because each provider reads editModel only while
     * binding.
     */
    fun setEditModel(isEdit: Boolean) {
        this.editModel = isEdit
        notifyDataSetChanged()
    }

    /**
     * These numbers must equal the itemViewType of the providers below. Any other node class gets
     * -1, and no provider is registered for it.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return when (data[position]) {
            is RoleTypeBean -> 0
            is UserTypeBean -> 1
            is AddTypeBean -> 2
            else -> -1
        }
    }

    init {
        // The role header is added as a full-span provider, so in a grid it takes a whole row
        // while users sit side by side.
        addFullSpanNodeProvider(RoleTypeHolder())
        addNodeProvider(UserTypeHolder())
        addNodeProvider(AddTypeHolder())
    }

    /**
     * Inner, so it can read editModel from the adapter.
     */
    inner class RoleTypeHolder : BaseNodeProvider() {
        override val itemViewType: Int
            get() = 0

        override val layoutId: Int
            get() = R.layout.item_role_type

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            item as RoleTypeBean
            val role = item.role
            // Delete appears only in edit mode, and only for roles whose roleLogo is 10.
            helper.setVisible(R.id.btnDel, editModel && role.roleLogo == 10)
            helper.setVisible(R.id.ivEdit, editModel)
            val ivEc = helper.getView(R.id.ivEc) as ImageView
            // The expand icon's selected state follows whether the node is expanded.
            ivEc.isSelected = item.isExpanded
            val llName = helper.getView(R.id.llRoleName) as LinearLayout
            // The name row accepts clicks only while editing.
            llName.isClickable = editModel
            if (role.roleName.isNullOrBlank()) {
                helper.setText(R.id.tvRoleName, "角色--")
            } else {
                helper.setText(R.id.tvRoleName, role.roleName)
            }
            // The child count excludes one node
            helper.setText(
                R.id.tvCount,
                if (item.childNode == null) "暂无成员" else "成员(${item.childNode?.size?.minus(1)}人)"
            )
            helper.setText(
                R.id.tvManager, when (role.roleLogo) {
                    10 -> {

                        "权限范围"
                    }
                    3 -> {

                        "权限范围"
                    }
                    else -> {

                        "权限范围"
                    }
                }
            )
        }
    }

    inner class UserTypeHolder : BaseNodeProvider() {
        override val itemViewType: Int
            get() = 1

        override val layoutId: Int
            get() = R.layout.item_user_type

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            item as UserTypeBean
            // User rows show a delete button in edit mode, the reverse of the add row.
            helper.setVisible(R.id.btnUseDel, editModel)
            helper.setText(R.id.tvName, item.userBean.userName)
            GlideUtils.loadImageCornersFromName(
                context,
                helper.getView(R.id.ivHead),
                item.userBean.headPortrait,
                R.drawable.icon_def_img_max
            )
            // Press feedback on the content row: scaled by -0.1 and dimmed.
            ClickUtils.applyPressedViewScale(helper.getView(R.id.llContent), -0.1f)
            ClickUtils.applyPressedViewAlpha(helper.getView(R.id.llContent))
        }
    }

    inner class AddTypeHolder : BaseNodeProvider() {
        override val itemViewType: Int
            get() = 2

        override val layoutId: Int
            get() = R.layout.item_add_type

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // The add row shows only outside edit mode, so it never appears together with the
            // delete buttons.
            helper.setVisible(R.id.llAdd, !editModel)
            ClickUtils.applyPressedViewScale(helper.getView(R.id.llAdd), -0.1f)
            ClickUtils.applyPressedViewAlpha(helper.getView(R.id.llAdd))
        }
    }
}
