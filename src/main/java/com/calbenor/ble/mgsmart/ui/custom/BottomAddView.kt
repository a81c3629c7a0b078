/*
 * Shows or hides an add button as a linked RecyclerView scrolls: scrolling toward the top shows it
 * and scrolling down hides it, and it stays hidden while edit state is on. Every change goes
 * through changeAddIconState, which keeps the current state and hands it with this view to
 * HideAnimationUtils.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.calbenor.ble.mgsmart.utils.view.HideAnimationUtils

class BottomAddView : AppCompatImageView {
    private var isShow: Boolean = true
    private var isEdit: Boolean = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun bindRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A negative dy means the list moved back toward the top, and a dy of zero changes
                // nothing.
                if (dy < 0) {
                    if (!isShow) {
                        changeAddIconState(true)
                    }
                } else if (dy > 0) {
                    if (isShow) {
                        changeAddIconState(false)
                    }
                }
            }
        })

    }

    fun setEditState(isEdit: Boolean) {
        this.isEdit = isEdit
        changeAddIconState(!isEdit)
    }

    fun changeAddIconState(isShow: Boolean) {
        // While editing, requests to show are dropped but hides still pass; a request for the
        // current state returns before the click flag or the animation is touched.
        if (isEdit && isShow) return
        if (this.isShow == isShow) return
        this.isShow = isShow
        isClickable = isShow
        HideAnimationUtils(isShow, this)
    }
}
