/*
 * Shows rooms as a sectioned list. The section header text and each room's name both go into a
 * tvName view, in two different row layouts.
 */
package com.calbenor.ble.mghome.ui.adapter.pop;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.entity.SelRoomBean;

import java.util.List;

public class SelRoomAdapter extends BaseSectionQuickAdapter<SelRoomBean, BaseViewHolder> {


    /**
     * Content rows use item_sel_room_content and header rows use item_sel_room_head.
     */
    public SelRoomAdapter(List<SelRoomBean> data) {
        super(R.layout.item_sel_room_content, R.layout.item_sel_room_head, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, SelRoomBean item) {
        helper.setText(R.id.tvName, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelRoomBean item) {
        helper.setText(R.id.tvName, item.t.getRoomName());
    }
}
