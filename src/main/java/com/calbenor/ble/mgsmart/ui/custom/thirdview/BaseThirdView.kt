/*
 * Base for device-control panels that hold a product entry and a listener, both supplied from
 * outside and read by subclasses through protected fields; each setter simply replaces any earlier
 * value.
 */
package com.calbenor.ble.mgsmart.ui.custom.thirdview

import android.content.Context
import android.util.AttributeSet

import com.calbenor.ble.mgsmart.base.BaseRelativeLayout
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductBean

abstract class BaseThirdView : BaseRelativeLayout {

    protected var mProduct: ThirdProductBean.ProductBean?=null

    /**
     * Stays null until setListener is called, and LiftCabinetView reads it with safe calls, so its
     * commands are silently dropped until then.
     */
    protected var mListener: IThirdViewListener?=null
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun setProduct(productBean: ThirdProductBean.ProductBean) {
        mProduct = productBean
    }

    fun setListener(listener: IThirdViewListener){
        mListener = listener
    }
}
