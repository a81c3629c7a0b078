/*
 * Lists scanned BLE devices as numbered rows showing address and signal strength, and forwards
 * taps on each row's container to the adapter's child-click listener.
 */
package com.calbenor.ble.mghome.ui.adapter.dialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.entity.AddBleBean;

import java.util.List;

public class AddDeviceAdapter extends BaseQuickAdapter<AddBleBean, BaseViewHolder> {
    public AddDeviceAdapter( List<AddBleBean> data) {
        super(R.layout.item_add_device, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddBleBean item) {

        // Numbering starts at 1 from the layout position, so the third row reads "3、".
        helper.setText(R.id.tvNumber, String.format("%s、", helper.getLayoutPosition() + 1));
        helper.setText(R.id.tvMac, item.getBleDev().getAddress());
        helper.setText(R.id.tvRssi, String.valueOf(item.getRssi()));

        helper.addOnClickListener(R.id.llDev);


    }
}
