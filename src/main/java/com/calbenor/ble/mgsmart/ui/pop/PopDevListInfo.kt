/*
 * Shows device details in a pager, one page per MGDeviceBean, with left and right arrow buttons.
 * initAfterViews builds the first adapter from mDevList, or from an empty list if none was
 * assigned, and wires the arrows. Each setData overload then replaces the adapter with a new one
 * over the given data. The class is marked deprecated.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.ui.adapter.pop.DevInfoPagerAdapter

@Deprecated("旧版本")
class PopDevListInfo(context: Context) : BasePopupWindow(context) {

    override fun getAnimId(): Int {
        return R.style.pop_and_dialog_anim_style
    }

    override fun initLayout(): Int {
        return R.layout.pop_dev_info
    }


    lateinit var mDevList: List<MGDeviceBean>

    private var mAdapter: DevInfoPagerAdapter? = null

    override fun initAfterViews() {
        // Ensures mDevList is set, so the right arrow's size check cannot read an uninitialized
        // lateinit property.
        if (!this::mDevList.isInitialized) {
            mDevList = ArrayList()
        }

        mAdapter = DevInfoPagerAdapter(mContext)
        mAdapter?.setNewData(mDevList)
        contentView.findViewById<ViewPager>(R.id.viewPager).adapter = mAdapter


        // Keeps up to three pages on each side of the current one alive, so nearby device pages
        // are not rebuilt while paging.
        contentView?.findViewById<ViewPager>(R.id.viewPager)?.offscreenPageLimit = 3
        contentView.findViewById<ViewPager>(R.id.viewPager).currentItem = 0

        contentView.findViewById<ImageView>(R.id.ivLeft).setOnClickListener(object  : View.OnClickListener{
            override fun onClick(view: View?) {
                var currentPosition = contentView.findViewById<ViewPager>(R.id.viewPager).currentItem
                if (currentPosition > 0){
                    contentView.findViewById<ViewPager>(R.id.viewPager).currentItem = currentPosition -1
                }
            }
        })
        contentView.findViewById<ImageView>(R.id.ivRight).setOnClickListener(
            object  :View.OnClickListener{
                override fun onClick(view: View?) {
                    var currentPosition = contentView.findViewById<ViewPager>(R.id.viewPager).currentItem
                    if (currentPosition < mDevList.size ){
                        contentView.findViewById<ViewPager>(R.id.viewPager).currentItem = currentPosition + 1
                    }

                }

            }

        )






    }


    /**
     * Builds a fresh adapter instead of updating the old one, then opens the page at index.
     */
    fun setData(list: List<MGDeviceBean>, index: Int) {
        mDevList = list
        mAdapter = DevInfoPagerAdapter(mContext)
        mAdapter?.setNewData(mDevList)
        contentView.findViewById<ViewPager>(R.id.viewPager).adapter = mAdapter
        contentView.findViewById<ViewPager>(R.id.viewPager).currentItem = index

    }

    fun setData(dev:MGDeviceBean){
        val list = arrayListOf<MGDeviceBean>()
        // The list is assigned before the add but is the same object, so the adapter still gets
        // one item. Both arrows are hidden because there is nothing to page to.
        mDevList = list
        list.add(dev)
        mAdapter = DevInfoPagerAdapter(mContext)
        mAdapter?.setNewData(mDevList)
        contentView.findViewById<ViewPager>(R.id.viewPager).adapter = mAdapter
        contentView.findViewById<ViewPager>(R.id.viewPager).currentItem = 0

        contentView.findViewById<ImageView>(R.id.ivLeft).visibility = View.GONE
        contentView.findViewById<ImageView>(R.id.ivRight).visibility = View.GONE



    }
}
