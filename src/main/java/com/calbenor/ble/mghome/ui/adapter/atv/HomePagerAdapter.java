/*
 * ViewPager adapter whose pages are fragments looked up by tag name in the map passed to
 * setLisData, and whose page ids are the tag names' hash codes. getItemPosition returns
 * POSITION_NONE, so every data change makes the pager rebuild its pages. The empty destroyItem
 * means this adapter does not detach pages that are removed.
 */
package com.calbenor.ble.mghome.ui.adapter.atv;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.calbenor.ble.mghome.base.BaseFragment;
import com.calbenor.ble.mghome.entity.HomeTagBean;

import java.util.List;
import java.util.Map;

public class HomePagerAdapter extends FragmentPagerAdapter {
    private List<HomeTagBean> listTag;
    private Map<String, BaseFragment> mapFgm;
    private FragmentTransaction mCurTransaction = null;
    private FragmentManager fm;

    public void setLisData(Map<String, BaseFragment> mapFgm, List<HomeTagBean> listTag) {
        this.listTag = listTag;
        this.mapFgm = mapFgm;
        notifyDataSetChanged();
    }

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
    }

    @Override
    public BaseFragment getItem(int position) {
        // Returns null when the map has no fragment stored under this tag name.
        return mapFgm.get(listTag.get(position).getTagName());
    }

    @Override
    public int getCount() {
        return listTag == null ? 0 : listTag.size();
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter uses this id to find an existing fragment, so a tag keeps its
        // fragment when its position moves.
        return listTag.get(position).getTagName().hashCode();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
