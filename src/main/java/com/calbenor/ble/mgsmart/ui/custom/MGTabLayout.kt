/*
 * Builds a row of equal-width tabs, each inflated from item_tab_view with a text and an optional
 * icon. Each tab keeps its TabHolder in the view tag, and mTabViews keeps the tabs in order. A tap
 * turns the tab's position into the current index, restyles every tab and notifies
 * MGTabChangeListener. initIndex does the same from code and should run after all tabs are added,
 * because the restyling covers only tabs that already exist.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.calbenor.ble.mgsmart.R

class MGTabLayout : LinearLayout {

    constructor(context: Context) :super(context){
        initLayout(context,null)
    }
    constructor(context: Context , attrs : AttributeSet?) : super(context,attrs){
        initLayout(context,attrs)
    }
    constructor(context: Context, attrs: AttributeSet?,defStyleAttr: Int) : super(context,attrs,defStyleAttr){
        initLayout(context,attrs)
    }

    private var mListener : MGTabChangeListener? = null


    private fun initLayout(context: Context,attrs : AttributeSet?){

    }


    //tabView
    private var mTabViews : MutableList<View> = ArrayList()
    /**
     * An index into mTabViews with no bounds check, so an index with no matching tab leaves every
     * tab unselected but is still reported.
     */
    private var mCurrentTab = 0

    public fun addTab(text : String,resId: Int?) : MGTabLayout{

        val tabView = LayoutInflater.from(context).inflate(R.layout.item_tab_view,null)
        addView(tabView)
        mTabViews.add(tabView)
        // Zero width with weight 1 splits the row evenly, so three tabs get a third each.
        val layoutParams = LayoutParams(0,LayoutParams.MATCH_PARENT)
        layoutParams.weight = 1f
        tabView.layoutParams = layoutParams
        val tabHolder = TabHolder(tabView)
        tabHolder.tvName.text = text
        if (resId != null){
            tabHolder.imgIcon.setImageResource(resId)
        }else{
            // A null resId hides the icon instead of leaving an empty slot.
            tabHolder.imgIcon.visibility = GONE
        }
        tabView.tag = tabHolder
        tabView.setOnClickListener(object : OnClickListener{
            override fun onClick(p0: View?) {
                // Looked up at click time, so the index follows the tab's current position in the
                // list.
                mCurrentTab = mTabViews.indexOf(tabView)
                onTabSelect(mCurrentTab)
                mListener?.onTabChange(mCurrentTab)
            }
        })

        return this
    }


    /**
     * 设置：调用所有数据添加完成后触发
     */
    public fun initIndex(tab: Int) {
        mCurrentTab = tab
        onTabSelect(mCurrentTab)
        // The listener is notified even when the index is unchanged.
        mListener?.onTabChange(mCurrentTab)
    }

    /**
     * 外部设置监听
     */
    public fun setListener(listener: MGTabChangeListener) {
        this.mListener = listener
    }

    /**
     * 选中控制
     */
    private fun onTabSelect(selIndex: Int) {
        for ((index, tabView) in mTabViews.withIndex()) {
            // Relies on addTab having stored a TabHolder as every tab's tag.
            val viewHolder: TabHolder = tabView.getTag() as TabHolder
            if (index == selIndex) {
                tabView.setBackgroundResource(R.mipmap.ic_tv_bg)
                viewHolder.tvName.setNeedGradient(true)
                viewHolder.imgIcon.isSelected = true
            } else {
                // Color 0 is fully transparent, which clears the highlight background on
                // unselected tabs.
                tabView.setBackgroundColor(0)
                viewHolder.tvName.setNeedGradient(false)
                viewHolder.imgIcon.isSelected = false
            }
        }
    }

    public interface MGTabChangeListener {

        /**
         * 外部切换显示不同逻辑
         */
        fun onTabChange(tabIndex: Int)

    }

    /**
     * Caches the name and icon views so that onTabSelect does not search each tab again.
     */
    inner class TabHolder(tabLayout: View) {
        var tvName: GradientTextView = tabLayout.findViewById(com.calbenor.ble.mghome.R.id.tvName)
        var imgIcon: ImageView = tabLayout.findViewById(com.calbenor.ble.mghome.R.id.imgIcon)
    }

}
