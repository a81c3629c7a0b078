/*
 * Shows a room menu grouped under floor headers, with one entry marked by its layout position.
 * Header rows show the floor name, and content rows show the room name and its device count.
 * setClickPosition stores the chosen position and redraws the rows. The highlight colours are
 * applied only when the adapter was built with the two-argument constructor and isBind set to
 * true.
 */
package com.calbenor.ble.mghome.ui.adapter.fgm;

import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.entity.MineMenuBean;

import java.util.List;

public class MineDevMenuAdapter extends BaseSectionQuickAdapter<MineMenuBean, BaseViewHolder> {

    private boolean isBind = false;
    private boolean isShowCount = true;
    /**
     * Only stores the flag; since nothing is notified, it shows on rows bound after the next
     * redraw.
     */
    public void setShowCount(boolean showCount) {
        isShowCount = showCount;
    }

    /**
     * Uses the plain menu layout; isBind stays false, so convert never applies the highlight.
     */
    public MineDevMenuAdapter(List<MineMenuBean> data) {
        super(R.layout.item_menu, R.layout.item_menu_head, data);
    }

    public MineDevMenuAdapter(List<MineMenuBean> data, boolean isBind) {
        super(R.layout.item_bind_menu, R.layout.item_menu_head, data);
        this.isBind = isBind;
    }

    /**
     * Compared with getLayoutPosition, which counts header rows too, so the value must be a
     * position in the combined list of headers and rooms; the default 0 marks the first row.
     */
    private int clickPosition = 0;
    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
        notifyDataSetChanged();
    }

    @Override
    protected void convertHead(BaseViewHolder helper, MineMenuBean item) {
        helper.setText(R.id.tvHeadMenu, item.getFloor().getFloorName());
        if (helper.getLayoutPosition()==clickPosition){
        }else{
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, MineMenuBean item) {
        helper.setText(R.id.tvSecondMenu, item.t.getRoomName());
        helper.setVisible(R.id.tvBleCount,isShowCount);
        // For a room with three devices the count reads 设备数量(3); the text is set even while the
        // count view is hidden.
        helper.setText(R.id.tvBleCount, String.format("设备数量(%s)",String.valueOf(item.t.getBleCount())));

        if (helper.getLayoutPosition()==clickPosition){
        }else{
        }

        if (isBind) {
            if (helper.getLayoutPosition() == clickPosition) {
                helper.setBackgroundRes(R.id.llMenu, R.mipmap.ic_dev_item_bg);
                helper.setTextColor(R.id.tvSecondMenu, ContextCompat.getColor(mContext, R.color.txtBlue));
                helper.setTextColor(R.id.tvBleCount, ContextCompat.getColor(mContext, R.color.txtBlue));
            } else {
                helper.setBackgroundRes(R.id.llMenu, R.mipmap.ic_room_item_bg);
                helper.setTextColor(R.id.tvSecondMenu, ContextCompat.getColor(mContext, R.color.txt3));
                helper.setTextColor(R.id.tvBleCount, ContextCompat.getColor(mContext, R.color.txt3));
            }
        }
    }
}
