/*
 * Binds each firmware update entry to a list row, showing its app id and version as the name, its
 * update notes, and a device icon. The icon comes from the first device in the mesh whose app id
 * matches the entry. That device's product attributes, looked up by product and company id, decide
 * the icon by device type. Entries with no matching device, or whose device type has no branch,
 * keep the ic_unable icon, and GlideUtils loads whichever icon was chosen.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.OtaUpdateBean
import com.calbenor.ble.mgsmart.entity.app.device.CurtainOpenDir
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.utils.GlideUtils
import com.calbenor.ble.mgsmart.utils.NumUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.ProductAttrUtil

class OtaUpdateAdapter : BaseQuickAdapter<OtaUpdateBean, BaseViewHolder>(R.layout.item_ota_update) {
    override fun convert(holder: BaseViewHolder, item: OtaUpdateBean) {
        // The name joins app id, major and minor version, so appId 5, major 1 and minor 2 show as
        // "5_1.2" after the label.
        holder.setText(
            R.id.tvName,
            String.format(
                "可升级固件:%s_%s.%s",
                item.appId, item.versionMajor, item.versionMinor
            )
        )
        holder.setText(R.id.tvDescribe, String.format("更新内容：%s", item.descriptions))

        // This default stays when no mesh device matches or the device type falls to the empty
        // else branch.
        var res = R.mipmap.ic_unable
        val devBean = MeshUtil.getInstance().allDevInMesh
            .firstOrNull { item.appId == NumUtils.shortToInt(it.appId) }
        if (devBean != null) {
            val attrBean = ProductAttrUtil
                .getInstance().getProductAttr(devBean.productId, devBean.companyId)
            when (attrBean.deviceType) {
                // Lights are split by product id: 45 and 63 get the pwm icon, 46 and 47 the
                // cabinet light icon, and any other id the generic light icon.
                DeviceType.light -> res = when (attrBean.productId) {
                    45, 63 -> {
                        //pwm
                        R.mipmap.ic_pwm5_on
                    }
                    46, 47 -> {
                        //cabinet light
                        R.mipmap.ic_cabinet_light_on
                    }
                    else -> R.mipmap.ic_light_on
                }
                DeviceType.curtain -> {
                    // A curtain whose open direction is vertical gets the vertical icon, and every
                    // other direction gets the horizontal one.
                    res = if (attrBean.openDirection == CurtainOpenDir.ver) {
                        R.mipmap.ic_curtain_ver0
                    } else {
                        R.mipmap.ic_curtain_hor0
                    }
                }
                DeviceType.sensor -> res = R.mipmap.ic_sensors
                DeviceType.panel -> res = R.mipmap.ic_panel_4
                DeviceType.gateway -> res = R.mipmap.ic_gateway
                else -> {
                }
            }
        }
        GlideUtils.loadImgRes(context, holder.getView(R.id.imgIcon), res)
    }
}
