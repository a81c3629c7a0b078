/*
 * Renders a floor → room → item tree in which a panel button can be bound to a device, group or
 * scene, using the node adapter's per-type providers. getItemType maps each node's class to a view
 * type, and the provider registered under that same number inflates its layout and binds the bean,
 * casting the node to the class it expects. The adapter-level btnType is the only shared state:
 * room rows read it to choose their count text and whether they show a selection radio or an
 * expand arrow. Floor, room, device and group rows toggle expansion on click; scene rows don't
 * override onClick.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.ProductAttrBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil

class PanelBtnDevAdapter : BaseNodeAdapter() {
    /**
     * Read by room rows at bind time, so a change shows only after the rows are rebound. Value 1
     * makes rooms selectable and hides their expander; 0, 2 and any other value keep the expander
     * and hide the radio.
     */
    var btnType = 0

    /**
     * Each provider's number must match what getItemType returns for its bean class; full span
     * makes every row take the whole width under a grid layout manager.
     */
    init {
        addFullSpanNodeProvider(NoteFloorProvider(0))
        addFullSpanNodeProvider(NoteRoomProvider(1))
        addFullSpanNodeProvider(NoteDeviceProvider(2))
        addFullSpanNodeProvider(NoteGroupProvider(3))
        addFullSpanNodeProvider(NoteSceneProvider(4))
    }

    /**
     * Any node that is not a floor, room, group or scene, devices included, gets type 2 and is
     * bound by the device provider as an MGDeviceBean.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        return when (node) {
            is FloorBean -> 0
            is RoomBean -> 1
            is GroupBean -> 3
            is SceneBean -> 4
            else -> 2
        }
    }

    private class NoteFloorProvider(override val itemViewType: Int) :
        BaseNodeProvider() {

        override val layoutId: Int
            get() = R.layout.item_ble_group1

        /**
         * The floor checkbox is always gone; the arrow's selected state mirrors isExpanded, so it
         * flips when expandOrCollapse rebinds the row.
         */
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val bean = item as FloorBean
            helper.setText(R.id.tvFName, bean.floorName)
            helper.setText(R.id.tvHint, "房间数量:(${bean.roomCount})")
            val ivEc = helper.getView<ImageView>(R.id.ivEc)
            ivEc.isSelected = bean.isExpanded
            helper.setGone(R.id.mFCheckBox, true)
        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            getAdapter()?.expandOrCollapse(position)
        }
    }

    private class NoteRoomProvider(override val itemViewType: Int) :
        BaseNodeProvider() {

        override val layoutId: Int
            get() = R.layout.item_ble_group2

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            helper.setImageResource(R.id.mSCheckBox,R.drawable.selector_radio)
            val bean = item as RoomBean
            helper.getView<ImageView>(R.id.mSCheckBox).isSelected = bean.check
            helper.setText(R.id.tvSName, bean.roomName)
            val tvHint = helper.getView<TextView>(R.id.tvSHint)
            // The provider is a nested class with no reference to the outer instance, so it
            // reaches btnType by casting its adapter to PanelBtnDevAdapter.
            val adapter = getAdapter() as PanelBtnDevAdapter
            // Modes 0, 2 and the fallback count the loaded child nodes, so a room whose child list
            // is null prints null in the hint; mode 1 uses the stored deviceCount instead, and
            // mode 2 labels the number as a scene count.
            tvHint.text = when (adapter.btnType) {
                0 -> {
                    "设备数量:(${bean.childNode?.size})"
                }

                1 -> {
                    "设备数量:(${bean.deviceCount})"
                }

                2 -> {
                    "情景数量:(${bean.childNode?.size})"
                }

                else -> {
                    "设备数量:(${bean.childNode?.size})"
                }
            }

            // Example: btnType 1 shows the radio and hides the arrow; btnType 0 hides the radio
            // and shows the arrow.
            helper.setGone(R.id.mSCheckBox,adapter.btnType!=1)
            helper.setGone(R.id.ivEc, adapter.btnType==1)
            val ivEc = helper.getView<ImageView>(R.id.ivEc)
            ivEc.isSelected = bean.isExpanded
        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            getAdapter()?.expandOrCollapse(position)
        }
    }

    private class NoteDeviceProvider(override val itemViewType: Int) :
        BaseNodeProvider() {

        override val layoutId: Int
            get() = R.layout.item_ble_group3

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // Setting isSelected from check lets the radio drawable show the bean's checked state.
            helper.setImageResource(R.id.mTCheckBox,R.drawable.selector_radio)
            val bean = item as MGDeviceBean
            helper.getView<ImageView>(R.id.mTCheckBox).isSelected = bean.check
            val tvName = helper.getView<TextView>(R.id.tvName)
            tvName.text = bean.showName()
            // The colour is set on both branches every bind, so a reused holder never keeps the
            // previous row's gray or blue.
            if (bean.isOffline()){
                tvName.setTextColor(ContextCompat.getColor(tvName.context, R.color.txtGray))
            }else{
                tvName.setTextColor(ContextCompat.getColor(tvName.context, R.color.txtBlue))
            }

            helper.setText(R.id.tvMac, bean.address)
            val productAttr: ProductAttrBean = bean.productAttr
            // The product's unit size is shown as the number of loops.
            helper.setText(R.id.tvTHint, "回路个数(${productAttr.unitSize})")
            val ivEc = helper.getView<ImageView>(R.id.ivEc)
            // INVISIBLE hides the arrow but keeps its space in the layout, unlike gone.
            ivEc.visibility = View.INVISIBLE
            helper.getView<TextView>(R.id.tvRssi).text = DeviceUtil.getShowRssi(bean)
            helper.setGone(R.id.btnDel, true)
            helper.setVisible(R.id.btnRename, false)
            helper.getView<DeviceSwitch>(R.id.ivSwitch).setDevice(item)
        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            getAdapter()?.expandOrCollapse(position)
        }
    }

    private class NoteGroupProvider(override val itemViewType: Int) :
        BaseNodeProvider() {

        override val layoutId: Int
            get() = R.layout.item_ble_group3

        /**
         * Groups share the device layout, so the MAC, loop hint, arrow and RSSI views are hidden;
         * group and device rows have different view types, so their holders are not reused across
         * the two.
         */
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            helper.setImageResource(R.id.mTCheckBox,R.drawable.selector_radio)

            val bean = item as GroupBean
            val tvName = helper.getView<TextView>(R.id.tvName)
            tvName.text = bean.groupName
            helper.getView<ImageView>(R.id.mTCheckBox).isSelected = bean.check
            helper.setVisible(R.id.tvMac, false)
            helper.setVisible(R.id.tvTHint, false)
            helper.setVisible(R.id.ivEc, false)
            helper.setVisible(R.id.tvRssi, false)
            helper.setGone(R.id.btnDel, true)
            helper.setVisible(R.id.btnRename, false)
            helper.getView<DeviceSwitch>(R.id.ivSwitch).setDevice(item)
        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            getAdapter()?.expandOrCollapse(position)
        }
    }

    private class NoteSceneProvider(override val itemViewType: Int) :
        BaseNodeProvider() {

        override val layoutId: Int
            get() = R.layout.item_ble_group5

        /**
         * Scene rows show only the radio and the name, and with no onClick override here, tapping
         * one does not call expandOrCollapse.
         */
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            helper.setImageResource(R.id.mSceneCheckBox,R.drawable.selector_radio)
            val bean = item as SceneBean
            helper.getView<ImageView>(R.id.mSceneCheckBox).isSelected = bean.check
            helper.setText(R.id.tvName, bean.sceneName)
        }
    }
}
