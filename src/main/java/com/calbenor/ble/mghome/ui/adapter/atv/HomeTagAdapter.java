/*
 * Draggable list of home tags. Each row shows the tag name and forwards row clicks. A checked tag
 * gets an accent-coloured indicator and name, while the others get a transparent indicator and the
 * normal text colour.
 */
package com.calbenor.ble.mghome.ui.adapter.atv;

import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.entity.HomeTagBean;

import java.util.List;

public class HomeTagAdapter extends BaseItemDraggableAdapter<HomeTagBean, BaseViewHolder> {

    public HomeTagAdapter(List<HomeTagBean> data) {
        super(R.layout.item_home_tag, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeTagBean item) {
        helper.setText(R.id.tvName, item.getTagName()).addOnClickListener(R.id.llTag);
        // Both branches set both colours because rows are recycled. Dropping the else would leave
        // a stale highlight on a reused row.
        if (item.isCheck()) {
            helper.setBackgroundColor(R.id.vIndicator, ContextCompat.getColor(mContext, R.color.colorAccent));
            helper.setTextColor(R.id.tvName, ContextCompat.getColor(mContext, R.color.colorAccent));
        } else {
            helper.setBackgroundColor(R.id.vIndicator, ContextCompat.getColor(mContext, R.color.transparent));
            helper.setTextColor(R.id.tvName, ContextCompat.getColor(mContext, R.color.txt1));
        }
    }
}
