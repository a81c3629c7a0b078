/*
 * Shows each room as one line joining its name and id, such as "Kitchen ==>> id: 3", with the same
 * layout for every row.
 */
package com.calbenor.ble.mghome.ui.adapter.dialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.entity.RoomBean;

import java.util.List;

public class BleRoomAdapter extends BaseQuickAdapter<RoomBean, BaseViewHolder> {
    public BleRoomAdapter( List<RoomBean> data) {
        super(R.layout.item_ble_room, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RoomBean item) {
        helper.setText(R.id.tvName, item.getRoomName() + " ==>> " + "id: " + item.getRoomId());
    }
}
