package com.calbenor.ble.mgsmart.constant.expand

import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductBean

var ThirdProductBean.ProductBean.iconResId: Int
    get() {
        // Derived only from devTypeId, and the setter discards values. Any unlisted id gets the
        // vertical curtain icon.
        return when(this.devTypeId){
            "1001_0001" -> R.mipmap.ic_translation_desk
            "1001_0002" -> R.mipmap.ic_lift_drawer
            "1001_0003" -> R.mipmap.ic_lift_cabinet
            "1002_0001" -> R.mipmap.ic_busdoor
            "1003_0001" -> R.mipmap.ic_triadpanel
            "1004_0002" -> R.mipmap.ic_curtain_hor50
            else -> R.mipmap.ic_curtain_ver50
        }
    }
    set(value) {

    }

/*
 * Function forms of ProductBean.iconResId, for callers that use its getter name.
 */
@JvmName("iconResIdOf")
fun getIconResId(product: ThirdProductBean.ProductBean): Int = product.iconResId

@JvmName("iconResIdOfThis")
fun ThirdProductBean.ProductBean.getIconResId(): Int = iconResId
