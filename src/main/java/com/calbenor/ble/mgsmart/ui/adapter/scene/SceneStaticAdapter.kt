/*
 * Renders a scene's controlled devices as a two-level expandable tree of StaticSceneBean nodes.
 * getItemType sends level-1 beans to NoteLevel2Provider and every other node to
 * NoteLevel1Provider. Each provider fills the name, address, icon and delay texts from the bean
 * and its control. Top rows also show an expand arrow when they have children. Child rows show
 * delay controls only after the first position in the sort order.
 */
package com.calbenor.ble.mgsmart.ui.adapter.scene

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.scene.StaticSceneBean
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch

class SceneStaticAdapter : BaseNodeAdapter() {
    init {
        addFullSpanNodeProvider(NoteLevel1Provider(0))
        addFullSpanNodeProvider(NoteLevel2Provider(1))
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val bean: BaseNode = data.get(position)
        // Type 1 is only for a StaticSceneBean at level 1, and all other nodes get type 0.
        // NoteLevel1Provider casts to StaticSceneBean, so every node in the list must be one.
        return if (bean is StaticSceneBean && bean.level == 1) 1 else 0
    }

    var selNote: BaseNode? = null

    //子设备
    private inner class NoteLevel2Provider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId: Int = R.layout.item_scene_static_level2

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val bean = item as StaticSceneBean
            helper.setText(R.id.tvAbsTime, "延迟：${bean.absoluteDelayTime}ms")
            // A bean at sortIndex 0 has its delay row hidden. Any later index shows either the
            // close icon and delay text when isActivate is true, or only the add icon when it is
            // false. For example, a relativeDelayTime of 200 shows as 200ms.
            if (bean.sortIndex > 0) {
                //非首控
                helper.setGone(R.id.rlTime, false)
                //延迟
                helper.setVisible(R.id.ivClose, bean.isActivate)
                helper.setVisible(R.id.imgAdd, !bean.isActivate)
                helper.setVisible(R.id.tvTime, bean.isActivate)
                helper.setText(R.id.tvTime, "${bean.relativeDelayTime}ms")
            } else {
                helper.setGone(R.id.rlTime, true)
            }

            val device: IControl? = bean.control
            //设备信息同步
            helper.setText(R.id.tvName, device?.showName())
            helper.setText(R.id.tvMac, (device as? MGDeviceBean)?.address ?: "")
            val ivIcon = helper.getView<DeviceSwitch>(R.id.ivIcon)
            device?.let(ivIcon::setDevice)
        }
    }

    //主设备
    private inner class NoteLevel1Provider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId: Int = R.layout.item_scene_static_level1

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val bean = item as StaticSceneBean
            bean.also {
                //延迟
                helper.setVisible(R.id.ivClose, it.isActivate)
                helper.setVisible(R.id.imgAdd, it.isActivate.not())
                helper.setVisible(R.id.tvTime, it.isActivate)
                // Top-level rows have no sortIndex check, so their delay controls follow
                // isActivate at every position.
                helper.setText(R.id.tvTime, "${it.relativeDelayTime}ms")

                helper.setText(R.id.tvAbsTime, "延迟：${it.absoluteDelayTime}ms")
                val device: IControl? = it.control
                //设备信息同步
                helper.setText(R.id.tvName, device?.showName())
                helper.setText(R.id.tvMac, (device as? MGDeviceBean)?.address ?: "")
                //控件状态
                val ivEc: ImageView = helper.getView(R.id.ivEc)
                // The arrow is hidden when childs is null or empty. Otherwise its selected state
                // follows isExpanded, so the drawable can show the open or closed state.
                if (it.childs.isNullOrEmpty())
                    ivEc.visibility = View.GONE
                else {
                    ivEc.visibility = View.VISIBLE
                    ivEc.isSelected = it.isExpanded
                }
                val ivIcon = helper.getView<DeviceSwitch>(R.id.ivIcon)
                device?.let(ivIcon::setDevice)
            }
        }
    }
}
