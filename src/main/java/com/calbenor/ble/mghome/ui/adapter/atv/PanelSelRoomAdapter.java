/*
 * Shows rooms grouped under floor header rows as a single-choice picker, where only the row whose
 * layout position equals clickPosition has its radio checked. Headers show the floor name, and
 * setClickPosition redraws every row so the previous choice is cleared.
 */
package com.calbenor.ble.mghome.ui.adapter.atv;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.entity.MineMenuBean;

import java.util.List;

public class PanelSelRoomAdapter extends BaseSectionQuickAdapter<MineMenuBean,BaseViewHolder> {

    /**
     * A layout position, which counts header rows too; -1 matches no row, so nothing is checked
     * until a choice is made.
     */
    private int clickPosition = -1;


    public PanelSelRoomAdapter(List<MineMenuBean> data) {
        super(R.layout.item_panel_group,R.layout.item_sel_room_head,data);
    }

    public int getClickPosition() {
        return clickPosition;
    }

    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
        notifyDataSetChanged();
    }

    @Override
    protected void convertHead(BaseViewHolder baseViewHolder, MineMenuBean item) {
        baseViewHolder.setText(R.id.tvName,item.getFloor().getFloorName());
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MineMenuBean item) {
        baseViewHolder.setText(R.id.tvRoomName,item.t.getRoomName());
        baseViewHolder.setChecked(R.id.mBleRadio,clickPosition == baseViewHolder.getLayoutPosition());
    }
}
