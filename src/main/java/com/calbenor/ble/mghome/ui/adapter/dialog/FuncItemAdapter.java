/*
 * Renders switch function choices as text chips and highlights the row whose layout position
 * equals clickPosition with the selected background and blue text.
 */
package com.calbenor.ble.mghome.ui.adapter.dialog;

import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.entity.SwitchFunctionBean;

import java.util.List;

public class FuncItemAdapter extends BaseQuickAdapter<SwitchFunctionBean, BaseViewHolder> {

    /**
     * -1 matches no layout position, so no chip is highlighted until setClickPosition is called.
     */
    private int clickPosition = -1;

    public FuncItemAdapter(List<SwitchFunctionBean> list){
        super(R.layout.item_create_bind_type, list);
    }

    /**
     * Only stores the position, with no notify call; the highlight moves when rows are next bound.
     */
    public void setClickPosition(int position){
        clickPosition = position;
    }

    @Override
    protected void convert(BaseViewHolder helper, SwitchFunctionBean item) {

        if(helper.getLayoutPosition() == clickPosition){
            helper.setBackgroundRes(R.id.tvType, R.drawable.shape_sel_txt);
            helper.setTextColor(R.id.tvType, ContextCompat.getColor(mContext, R.color.txtBlue));
        }else {
            helper.setBackgroundRes(R.id.tvType, R.drawable.shape_unsel_txt);
            helper.setTextColor(R.id.tvType, ContextCompat.getColor(mContext, R.color.white));        }

        helper.setText(R.id.tvType, item.getShowName());
    }
}
