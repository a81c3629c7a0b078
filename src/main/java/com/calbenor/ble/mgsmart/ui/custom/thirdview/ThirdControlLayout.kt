/*
 * Hosts the control panel for one third-party device at a time. The matching ViewStub is inflated
 * the first time a device type is shown, and the resulting view is cached by product id and by
 * device type. setProductType shows the selected view, hides the others and passes on the product
 * and the listener. setListener may be called before or after and hands the listener to every
 * cached view. Every dispatched touch asks the parent not to intercept, and touches left unhandled
 * by children are consumed here.
 */
package com.calbenor.ble.mgsmart.ui.custom.thirdview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub

import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout
import com.calbenor.ble.mgsmart.constant.ThirdDevConst
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductBean

import java.util.LinkedHashMap

/**
 * 第三方设备控制布局
 */
class ThirdControlLayout : BaseRelativeLayout {

    /**
     * Views cached by product id; these are the entries that setListener and the hiding loop walk
     * through.
     */
    private lateinit var mProductViews: MutableMap<Long, BaseThirdView>

    /**
     * Views cached by device type, so a second product of a known type reuses the view instead of
     * inflating its stub again.
     */
    private lateinit var mTypeViews: MutableMap<String?, BaseThirdView>

    private var mListener: IThirdViewListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun initAfter() {
        // Both maps must exist before setProductType or setListener, which use them without null
        // checks.
        mProductViews = LinkedHashMap()
        mTypeViews = LinkedHashMap()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_third_control
    }

    fun setListener(listener: IThirdViewListener) {
        mListener = listener
        for (entry in mProductViews.entries) {
            entry.value.setListener(listener)
        }
    }

    fun setProductType(product: ThirdProductBean.ProductBean) {
        // The product id is tried first, then the device type; only when both miss is a stub
        // inflated.
        var view = mProductViews[product.id] ?: mTypeViews[product.devTypeId]
        if (view == null) {
            view = initViewStub(product)
        }
        if (view != null) {
            for (entry in mProductViews.entries) {
                if (entry.key != product.id) {
                    entry.value.visibility = View.GONE
                }
            }
            // Visibility is set after the hiding loop because a view reused by type is stored
            // under another product id and would just have been hidden.
            view.visibility = View.VISIBLE
            view.setProduct(product)
            mListener?.let { view.setListener(it) }
        }
    }

    private fun initViewStub(product: ThirdProductBean.ProductBean): BaseThirdView? {
        var view: BaseThirdView? = null
        // An unknown device type inflates nothing and returns null, so setProductType leaves the
        // current views unchanged.
        when (product.devTypeId) {
            // 升降桌
            ThirdDevConst.ID_JC_TRANSLATION_DESK -> view =
                findViewById<ViewStub>(R.id.vsTransitionDesk).inflate() as TranslationDeskView

            // 榻榻米升降板
            ThirdDevConst.ID_JC_TATAMI_LIFTER -> view =
                findViewById<ViewStub>(R.id.vsLiftTatami).inflate() as TatamiLifterView

            // 升降柜
            ThirdDevConst.ID_JC_LIFT_CABINET -> view =
                findViewById<ViewStub>(R.id.vsLiftCabinet).inflate() as LiftCabinetView

            // 巴士门
            ThirdDevConst.ID_OPK_BUS_DOOR -> view =
                findViewById<ViewStub>(R.id.vsBusDoor).inflate() as BusDoorView

            // 簾幕纵向
            ThirdDevConst.ID_LML_CURTAIN_VER -> view =
                findViewById<ViewStub>(R.id.vsCurtainVer).inflate() as ThirdCurtainVerView

            // 簾幕横向
            ThirdDevConst.ID_LML_CURTAIN_HOR -> view =
                findViewById<ViewStub>(R.id.vsCurtainHor).inflate() as ThirdCurtainHorView

            else -> {}
        }

        // 保存
        if (view != null) {
            // Caching under both keys matters because a ViewStub can be inflated only once; it is
            // replaced in its parent.
            mProductViews[product.id] = view
            mTypeViews[product.devTypeId] = view
            if (mListener != null) {
                view.setListener(mListener!!)
            }
        }
        return view
    }

    /**
     * 阻止父布局拦截触摸事件，避免在控件上滑动时父布局跟着滑动
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // This is requested on every event, so a scrolling parent never takes a drag that starts
        // over a control.
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
      // Consuming events that no child handled keeps the gesture here instead of passing it up to
      // the parent.
      return true
    }
}
