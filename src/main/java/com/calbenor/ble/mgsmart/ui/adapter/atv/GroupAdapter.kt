/*
 * Binds group rows with the group name, type nickname, group id and device count, and passes each
 * group to a DeviceSwitch. editState controls the rename and delete buttons and whether the name
 * area is clickable.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch

class GroupAdapter : BaseQuickAdapter<GroupBean, BaseViewHolder>(R.layout.item_group_setting) {

    // 编辑状态，1：编辑
    var editState = 0

    override fun convert(holder: BaseViewHolder, item: GroupBean) {
        val tvName = holder.getView<TextView>(R.id.tvName)
        tvName.text = item.groupName

        val tvType = DeviceType.unable

        // Example text: the type nickname followed by the group id in brackets.
        holder.setText(R.id.tvType, "${item.groupType.nickname}(${item.groupId})")
        holder.setText(R.id.tvCount, "设备数：${item.deviceNumber}")

        val llName = holder.getView<LinearLayout>(R.id.llName)
        llName.isClickable = editState == 1

        // Delete shows for any nonzero editState, but rename only for 1, so a value like 2 shows
        // delete alone.
        holder.setGone(R.id.btnDel, editState == 0)

        holder.setGone(R.id.btnRename, editState != 1)


        val deviceSwitch = holder.getView<DeviceSwitch>(R.id.ivSwitch)
        // The switch receives the whole group bean rather than a single device.
        deviceSwitch.setDevice(item)
    }


}
