/*
 * Binds each mesh network row: role icon, name (with the id added for developer accounts), gateway
 * and Bluetooth icons, a status line with its colors and spinner, and owner-only edit controls.
 * Connection state is read at bind time from MeshUtil's meshId, isConnect and connectMode, so rows
 * change only when the list is rebound. setEditState does not refresh the rows itself.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.constant.ConnectMode
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

class MeshAdapter : BaseQuickAdapter<MeshBean, BaseViewHolder>(R.layout.item_mesh) {

    /**
     * Only the value 1 is tested; any other value behaves as not editing.
     */
    private var editState = 0

    fun setEditState(state: Int) {
        editState = state
    }

    override fun convert(holder: BaseViewHolder, item: MeshBean) {
        // Role "0" marks the owner; it selects this icon and also gates the manager tag and the
        // rename and delete controls below.
        holder.setImageResource(
            R.id.ivRole,
            if (item.role == "0") R.mipmap.mesh_role_own else R.mipmap.mesh_role_join
        )

        holder.getView<TextView>(com.calbenor.ble.mghome.R.id.tvName).text =
            if (AccountUtils.getInstance().isDeveloper()) {
                "${item.meshName}(${item.id})"
            } else {
                item.meshName
            }
        holder.getView<LinearLayout>(R.id.llName).isClickable = editState == 1
        val tvStatus = holder.getView<TextView>(com.calbenor.ble.mghome.R.id.tvStatus)
        val progress = holder.getView<ProgressBar>(R.id.progress)
        val tvName = holder.getView<GradientTextView>(com.calbenor.ble.mghome.R.id.tvName)
        holder.getView<TextView>(R.id.tvManager).visibility =
            if (item.role == "0") View.VISIBLE else View.GONE

        //网络状态
        val imgNet = holder.getView<ImageView>(R.id.imgNet)
        // A null gatewayStatus hides the network icon. Otherwise offline wins; the connected icon
        // needs this row to be MeshUtil's current mesh, isConnect to be true and connectMode to be
        // NetWord; every other case shows online.
        if (item.gatewayStatus == null) {
            imgNet.visibility = View.GONE
        } else {
            imgNet.visibility = View.VISIBLE
            imgNet.setImageResource(
                if (item.gatewayStatus?.isOnline() == false) {
                    R.mipmap.ic_net_offline
                } else if (MeshUtil.getInstance()
                        .isConnect() && item.id == MeshUtil.getInstance().meshId && MeshUtil.connectMode == ConnectMode.NetWord
                ) {
                    R.mipmap.ic_net_connected
                } else {
                    R.mipmap.ic_net_online
                }
            )
        }

        //蓝牙状态
        val imgBle = holder.getView<ImageView>(R.id.imgBle)
        // Connected needs this row to be the current connected mesh in BleMesh mode. Experience
        // accounts, meshes with no devices, and signalStatus 1 show online; everything else shows
        // offline.
        imgBle.setImageResource(
            if (MeshUtil.getInstance()
                    .isConnect() && item.id == MeshUtil.getInstance().meshId && MeshUtil.connectMode == ConnectMode.BleMesh
            ) {
                R.mipmap.ic_ble_connected
            } else if (AccountUtils.getInstance().isExperience() || ((item.deviceCount < 1 || item.signalStatus == 1))) {
                R.mipmap.ic_ble_online
            } else {
                R.mipmap.ic_ble_offline
            }
        )

        // Branches are checked in order, so the current mesh shows connected or connecting even
        // when its gateway is offline. A mesh with deviceCount 0 and an offline gateway shows the
        // add-device prompt rather than the gateway-offline text. Only the last two branches gray
        // out the name and status.
        if (item.id == MeshUtil.getInstance().meshId) {
            //当前正在连接或已连接
            if (MeshUtil.getInstance().isConnect()) {
                tvStatus.text = "已连接"
                progress.visibility = View.GONE
            } else {
                tvStatus.text = "连接中"
                progress.visibility = View.VISIBLE
            }
            tvName.setNeedGradient(true)
            tvName.setTextColor(Color.WHITE)
            tvStatus.setTextColor(Color.WHITE)
        } else if (item.gatewayStatus?.isOnline() == true) {
            //网关在线
            progress.visibility = View.GONE
            tvStatus.text = "网关在线，点击进行连接"
            tvName.setNeedGradient(false)
            tvName.setTextColor(Color.WHITE)
            tvStatus.setTextColor(Color.WHITE)
        } else if (item.signalStatus == 1 || item.deviceCount == 0 || AccountUtils.getInstance().isExperience()) {
            //蓝牙连接
            progress.visibility = View.GONE
            tvStatus.text = if (item.deviceCount == 0) "请先添加设备" else "蓝牙连接范围内，点击进行连接"
            tvName.setNeedGradient(false)
            tvName.setTextColor(Color.WHITE)
            tvStatus.setTextColor(Color.WHITE)
        } else if (item.gatewayStatus?.isOnline() == false) {
            //网关离线
            progress.visibility = View.GONE
            tvStatus.text = "网关已离线"
            tvName.setNeedGradient(false)
            tvName.setTextColor(ContextCompat.getColor(context, R.color.txtGray))
            tvStatus.setTextColor(ContextCompat.getColor(context, R.color.txtGray))
        } else {
            progress.visibility = View.GONE
            tvStatus.text = "不在连接范围内"
            tvName.setNeedGradient(false)
            tvName.setTextColor(ContextCompat.getColor(context, R.color.txtGray))
            tvStatus.setTextColor(ContextCompat.getColor(context, R.color.txtGray))
        }

        // The rename icon uses setVisible, which keeps its space when hidden, while the delete
        // icon uses setGone; both appear only on owner rows while editState is 1.
        holder.setVisible(com.calbenor.ble.mghome.R.id.ivEditName, editState == 1 && item.role == "0")
        holder.setEnabled(com.calbenor.ble.mghome.R.id.tvName, editState == 1 && item.role == "0")
        holder.setGone(R.id.ivDelete, editState != 1 || item.role != "0")
    }
}
