/*
 * Lists sensor devices with a fixed sensor icon and their name, reusing the light row layout. Each
 * bind gives llLight a touch listener that shows the selected background while the row is pressed.
 * The listener restores the normal background when the touch ends or is cancelled.
 */
package com.calbenor.ble.mghome.ui.adapter.fgm;

import android.view.MotionEvent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;

import java.util.List;

public class SafetyListAdapter extends BaseQuickAdapter<MyBleBean,BaseViewHolder> {

    public SafetyListAdapter(List<MyBleBean> data) {
        super(R.layout.item_fgm_device_light, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyBleBean item) {

        helper.setText(R.id.tvName, MGDeviceUtils.getMyBleName(item));

        helper.setImageResource(R.id.ivLight, R.mipmap.ic_sensors);
        // Set again on every bind, so a recycled view always updates its current holder; returning
        // false leaves the touch unconsumed, so click handling still runs.
        helper.getView(R.id.llLight).setOnTouchListener((v, event) -> {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    helper.setBackgroundRes(R.id.llLight, R.mipmap.ic_item_bg_sel);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    helper.setBackgroundRes(R.id.llLight, R.mipmap.ic_item_bg);
                    break;
            }
            return false;
        });
    }
}
