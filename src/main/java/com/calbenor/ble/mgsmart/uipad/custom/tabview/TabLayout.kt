/*
 * A bar of six tabs whose selection is marked by a separate view, tabSel, that slides horizontally
 * under the chosen tab. initAfter labels the tabs and routes their clicks to onClick. onClick
 * forwards indexes 0 to 2 through the callback given to setCallback and shows a toast for every
 * other tab. setSelTab loads the matching selected icon into imgSel and moves the indicator,
 * waiting for a layout pass so the width is known.
 */
package com.calbenor.ble.mgsmart.uipad.custom.tabview

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout
import kotlinx.android.synthetic.main.tab_layout.view.*

class TabLayout : BaseRelativeLayout, View.OnClickListener {
    override fun getLayoutId() = R.layout.tab_layout

    // The bar width is split into this many equal slots to place the indicator.
    private val TAB_ITEM_SIZE = 6 // item总个数
    private val DURATION = 1L// 动画时长
    private var mIsInit = false
    // Index of the selected slot, read by startSelAnimation to compute the target position.
    private var mCurrentIndex = 0 // 当前tab
    private var animator: ObjectAnimator? = null
    private var mSelStartX = 0f

    override fun initAfter() {
        tabScene.setData(R.mipmap.tab_scene_unsel, "场景")
        tabLight.setData(R.mipmap.tab_light_unsel, "灯光")
        tabCurtain.setData(R.mipmap.tab_curtain_unsel, "窗帘")
        tabAir.setData(R.mipmap.tab_air_unsel, "空调")
        tabWarm.setData(R.mipmap.tab_warm_unsel, "地暖")
        tabFan.setData(R.mipmap.tab_fan_unsel, "新风")
        tabScene.setOnClickListener(this)
        tabLight.setOnClickListener(this)
        tabCurtain.setOnClickListener(this)
        tabAir.setOnClickListener(this)
        tabWarm.setOnClickListener(this)
        tabFan.setOnClickListener(this)
    }

    // onClick does not call setSelTab itself, so the owner of the callback must call it to move
    // the indicator.
    override fun onClick(view: View) {
        when (view.id) {
            com.calbenor.ble.mghome.R.id.tabScene -> callback(0)
            com.calbenor.ble.mghome.R.id.tabLight -> callback(1)
            com.calbenor.ble.mghome.R.id.tabCurtain -> callback(2)
            else -> ToastUtils.showShort("功能暂未开放，敬请期待下一个版本！")
        }
    }

    // Any position other than 1 or 2 shows the scene icon.
    fun setSelTab(position: Int) {
        mCurrentIndex = position
        when (mCurrentIndex) {
            1 -> Glide.with(imgSel).load(R.mipmap.tab_light_sel).into(imgSel)
            2 -> Glide.with(imgSel).load(R.mipmap.tab_curain_sel).into(imgSel)
            else -> Glide.with(imgSel).load(R.mipmap.tab_scene_sel).into(imgSel)
        }
        if (mIsInit) {
            startSelAnimation()
        } else {
            // Width is zero before layout, so the animation waits for a global layout. The
            // listener removes itself first so it fires only once.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    startSelAnimation()
                }
            })
        }
    }

    // Defaults to a no-op, so clicks made before setCallback is called are ignored.
    private var callback: (Int) -> Unit = {}
    fun setCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun startSelAnimation() {
        // The integer division happens first. A width of 1000 gives 166 per slot, so index 2
        // targets 332.
        val stopX = (width / TAB_ITEM_SIZE * mCurrentIndex).toFloat()
        // Cancelling a running animation stops two animators from driving translationX at the same
        // time.
        if (animator != null) {
            animator?.cancel()
        }
        // translationX is measured from the view's laid-out left edge, so subtracting left lands
        // the indicator at stopX. For example, left 10 and stopX 332 gives a translation of 322.
        animator = ObjectAnimator.ofFloat(tabSel, "translationX", stopX - tabSel.left)
        animator?.duration = DURATION
        animator?.start()
    }

}
