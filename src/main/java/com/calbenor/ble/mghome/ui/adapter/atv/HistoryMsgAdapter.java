/*
 * Lists mesh history messages, one text row each, marking every row's text view selected before
 * setting its message.
 */
package com.calbenor.ble.mghome.ui.adapter.atv;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.entity.MeshMsgBean;

import java.util.List;

public class HistoryMsgAdapter extends BaseQuickAdapter<MeshMsgBean, BaseViewHolder> {


    public HistoryMsgAdapter(List<MeshMsgBean> data) {
        super(R.layout.item_history_msg, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MeshMsgBean item) {
        TextView tvMsg = helper.getView(R.id.tvMsg);
        // A marquee-ellipsized TextView scrolls only while it is selected, so it is selected here
        // on every bind.
        tvMsg.setSelected(true);
        helper.setText(R.id.tvMsg, item.getMsg());
    }
}
