/*
 * Pages over a fragment list that setListFgm replaces. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
 * only the page on screen is resumed.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.calbenor.ble.mgsmart.base.BaseFragment

@Deprecated("废弃")
class HomePagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val listFgm = mutableListOf<BaseFragment<*, *>>()

    /**
     * Copies the entries, so later changes to the passed list do not reach the pager.
     */
    fun setListFgm(list: List<BaseFragment<*, *>>) {
        listFgm.clear()
        listFgm.addAll(list)
    }

    override fun getItem(position: Int): Fragment {
        // position must lie in 0 until getCount().
        return listFgm[position]
    }

    override fun getCount(): Int {
        return listFgm.size
    }

}
