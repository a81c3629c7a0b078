/*
 * Lists floors for a single choice: the row at clickPosition gets blue text, the selected floor
 * icon and a filled radio, and every other row gets the unselected versions.
 */
package com.calbenor.ble.mghome.ui.adapter.dialog;

import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.entity.FloorBean;

import java.util.List;

public class MoveToFloorAdapter extends BaseQuickAdapter<FloorBean, BaseViewHolder> {


    /**
     * -1 means no floor is chosen yet, because no layout position is negative.
     */
    private int clickPosition = -1;

    public MoveToFloorAdapter(List<FloorBean> list){
        super(R.layout.item_floor_name, list);
    }

    /**
     * Redraws the whole list so that both the newly chosen row and the previously chosen row
     * update their color and icons.
     */
    public void setClickPosition(int position){
        clickPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, FloorBean item) {

        helper.setText(R.id.tvName, item.getFloorName());

        if(helper.getLayoutPosition() == clickPosition){
            helper.setTextColor(R.id.tvName, ContextCompat.getColor(mContext, R.color.txtBlue));
            helper.setImageResource(R.id.ivFloor, R.mipmap.ic_sel_floor);
            helper.setImageResource(R.id.ivRadio, R.mipmap.ic_radio_in);
        }else {
            helper.setTextColor(R.id.tvName, ContextCompat.getColor(mContext, R.color.txt3));
            helper.setImageResource(R.id.ivFloor, R.mipmap.ic_sel_un_floor);
            helper.setImageResource(R.id.ivRadio, R.mipmap.ic_radio_off);
        }
    }
}
