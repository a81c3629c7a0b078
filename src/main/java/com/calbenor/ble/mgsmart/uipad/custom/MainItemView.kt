/*
 * An item view whose icon switches between a selected and an unselected drawable, both read from
 * XML attributes. A second view, imgOhp, is shown only while the item is selected. initAttr reads
 * the two drawables when attributes are supplied, and setSelected keeps the icon and the marker in
 * step with the selected state.
 */
package com.calbenor.ble.mgsmart.uipad.custom

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout
import kotlinx.android.synthetic.main.item_main.view.*

class MainItemView : BaseRelativeLayout {
    // No attributes are passed here, so initAttr does nothing and both drawables stay null.
    constructor(context: Context) : super(context) {
        initAttr(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttr(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttr(attrs)
    }

    private var mSelImgRes: Drawable? = null
    private var mUnSelImgRes: Drawable? = null

    // This only runs when attributes exist. The TypedArray is recycled after both drawables are
    // read, and the unselected drawable is shown first.
    private fun initAttr(attrs: AttributeSet?) {
        attrs?.let {
            val typeArray: TypedArray =
                context.obtainStyledAttributes(it, R.styleable.MainItemView)
            mSelImgRes = typeArray.getDrawable(R.styleable.MainItemView_mainSelIcon)
            mUnSelImgRes = typeArray.getDrawable(R.styleable.MainItemView_mainUnselIcon)
            imgIcon.setImageDrawable(mUnSelImgRes)
            typeArray.recycle()
        }
    }

    override fun initAfter() {
        imgIcon.setImageDrawable(mUnSelImgRes)
    }

    override fun getLayoutId(): Int {
        return R.layout.item_main
    }

    // The icon and the marker change only when the state actually flips, so calling
    // setSelected(true) twice updates them once. super is always called so the view's own selected
    // state stays current.
    override fun setSelected(selected: Boolean) {
        if (selected != isSelected) {
            imgIcon.setImageDrawable(if (selected) mSelImgRes else mUnSelImgRes)
            imgOhp.visibility = if (selected) View.VISIBLE else View.GONE
        }
        super.setSelected(selected)
    }
}
