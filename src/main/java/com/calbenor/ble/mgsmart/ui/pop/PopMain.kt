/*
 * A popup menu that lists home tags in a RecyclerView, spans the full screen width, and reports
 * the tapped item's position to a listener before closing. The adapter is a lateinit created in
 * initAfterViews, so setMenuDatas called before that throws UninitializedPropertyAccessException.
 * When shown as a drop-down on Android N or later, the popup's height is first set to fill the
 * space from the anchor's bottom edge to the bottom of the display.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow
import com.calbenor.ble.mgsmart.entity.app.HomeTagBean
import com.calbenor.ble.mgsmart.ui.adapter.pop.MainMenuAdapter

/**
 * 主界面功能列表
 */
class PopMain(context: Context) : BasePopupWindow(context) {

    private var listener: OnPopMainChooseListener? = null

    fun setListener(listener: OnPopMainChooseListener?) {
        this.listener = listener
    }

    interface OnPopMainChooseListener {
        fun onPopMainChoose(index: Int): Unit
    }

    override fun getAnimId(): Int {
        return R.style.pop_top_in_top_exit
    }

    override fun initLayout(): Int {
        return R.layout.pop_main
    }

    private lateinit var mAdapter: MainMenuAdapter

    override fun initAfterViews() {
        mAdapter = MainMenuAdapter()
        getMView().findViewById<RecyclerView>(R.id.rvMenu).adapter = mAdapter
        width = ScreenUtils.getScreenWidth()

        // Any tap on the root layout closes the popup; global debouncing drops further taps that
        // arrive within the debounce window.
        ClickUtils.applyGlobalDebouncing(getMView().findViewById<LinearLayout>(R.id.layout)) {
            dismiss()
        }
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The listener is force-unwrapped, so setListener must have been given a non-null
                // listener before any item is tapped. The index passed on is the adapter position,
                // matching the order of the list given to setMenuDatas.
                listener!!.onPopMainChoose(position)
                dismiss()
            }
        })
    }

    fun setMenuDatas(data: List<HomeTagBean>) {
        mAdapter.setNewInstance(data.toMutableList())
    }


    override fun showAsDropDown(anchor: View?) {
        // The height is only recalculated on API 24 and up; older versions keep whatever height
        // the base class set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val rect = Rect()
            anchor!!.getGlobalVisibleRect(rect)
            // For example, a 2000 px display with the anchor's visible bottom at 300 px gives a
            // popup height of 1700 px.
            height = anchor.resources.displayMetrics.heightPixels - rect.bottom
        }
        super.showAsDropDown(anchor)
    }
}
