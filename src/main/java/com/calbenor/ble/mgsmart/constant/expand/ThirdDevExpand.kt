/*
 * Maps a third-party product's devTypeId to the mipmap icon shown for it, and adds getter-style
 * function forms.
 */
package com.calbenor.ble.mgsmart.constant.expand

import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.constant.ThirdDevConst
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductBean

/**
 * The setter is empty, so assignments are discarded and the icon always follows devTypeId.
 */
var ThirdProductBean.ProductBean.iconResId: Int
    get() {
        // Any devTypeId not listed falls back to R.mipmap.ic_curtain_ver50.
        return when(this.devTypeId){
            ThirdDevConst.ID_JC_TRANSLATION_DESK -> R.mipmap.ic_translation_desk
            ThirdDevConst.ID_JC_TATAMI_LIFTER -> R.mipmap.ic_lift_drawer
            ThirdDevConst.ID_JC_LIFT_CABINET -> R.mipmap.ic_lift_cabinet
            ThirdDevConst.ID_OPK_BUS_DOOR -> R.mipmap.ic_busdoor
            ThirdDevConst.ID_FLK_PANEL_3IN1 -> R.mipmap.ic_triadpanel
            ThirdDevConst.ID_LML_CURTAIN_HOR -> R.mipmap.ic_curtain_hor50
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

/**
 * JvmName avoids a clash with the property getter, which compiles to the same static
 * getIconResId(ProductBean).
 */
@JvmName("iconResIdOfThis")
fun ThirdProductBean.ProductBean.getIconResId(): Int = iconResId
