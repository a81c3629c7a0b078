/*
 * Multi-select list of rooms keyed by room id. Every row shows a checkbox, while delete and rename
 * stay hidden. The selection is held as room ids turned into strings in selId: selAll adds every
 * loaded room, unSelAll clears it and redraws, and getSelFloorBean returns the selected rooms in
 * adapter order. Row and checkbox clicks go to the child-click listener, where the caller toggles
 * ids through getSelId and then refreshes.
 */
package com.calbenor.ble.mghome.ui.adapter.atv;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.entity.RoomBean;

import java.util.ArrayList;
import java.util.List;

public class NotFloorRoomAdapter extends BaseQuickAdapter<RoomBean, BaseViewHolder> {

    private List<String> selId = new ArrayList<>();

    public NotFloorRoomAdapter(List<RoomBean> data) {
        super(R.layout.item_room, data);
    }

    public List<String> getSelId() {
        // Returns the live list, so edits through it change the selection directly.
        return selId;
    }

    public void selAll() {
        List<RoomBean> data = getData();
        for (RoomBean roomBean : data) {
            int roomId = roomBean.getRoomId();
            if (!selId.contains(String.valueOf(roomId))) {
                selId.add(String.valueOf(roomId));
            }
        }
        notifyDataSetChanged();
    }

    public void unSelAll() {
        clearSel();
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the rows, so visible ticks stay until the next rebind.
     */
    public void clearSel() {
        selId.clear();
    }

    public List<RoomBean> getSelFloorBean() {
        List<RoomBean> list = new ArrayList<>();
        List<RoomBean> data = getData();
        for (RoomBean roomBean : data) {
            int roomId = roomBean.getRoomId();
            if (selId.contains(String.valueOf(roomId))) {
                list.add(roomBean);
            }
        }
        return list;
    }

    @Override
    protected void convert(BaseViewHolder helper, RoomBean item) {
        // A room with no name shows its numeric id instead, for example room 7 shows "7".
        helper.setText(R.id.tvName, TextUtils.isEmpty(item.getRoomName()) ? "" + item.getRoomId() : item.getRoomName());
        helper.setVisible(R.id.checkbox, true);
        helper.setVisible(R.id.btnDel, false);
        helper.setVisible(R.id.btnRename, false);
        int roomId = item.getRoomId();
        if (selId.contains(String.valueOf(roomId))) {
            helper.setImageResource(R.id.checkbox, R.mipmap.ic_check_sel_img);
        } else {
            helper.setImageResource(R.id.checkbox, R.mipmap.ic_check_unsel_ico);
        }
        helper.addOnClickListener(R.id.checkbox, R.id.llRoom);
    }
}
