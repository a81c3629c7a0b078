/*
 * Lists one row per device loop, showing its name, loop number, address and group list as JSON.
 * Each row has an init button whose clicks go to the child-click listener.
 */
package com.calbenor.ble.mghome.ui.adapter.atv;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import java.util.List;

public class InitDevItemAdapter extends BaseQuickAdapter<MyBleBean, BaseViewHolder> {
    public InitDevItemAdapter(List<MyBleBean> data) {
        super(R.layout.item_init_dev_info, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyBleBean item) {
        helper.setText(R.id.tvName, item.getDevice().getDeviceName());
        helper.setText(R.id.tvLoop, "设备回路:" + item.getLoopIndex());
        helper.setText(R.id.tvMac, item.getDevice().getBtAddrStr());
        // The loop index is also the index into unitInfoList, so it must be below that list's size
        // or get throws IndexOutOfBoundsException.
        DeviceBean.UnitInfo unitInfo = item.getDevice().unitInfoList.get(item.getLoopIndex());
        if (unitInfo.groupList != null) {
            helper.setText(R.id.tvGroup, GsonUtils.toJson(unitInfo.groupList));
        } else {
            // A null group list shows "[]", the same text Gson writes for an empty list.
            helper.setText(R.id.tvGroup, "[]");
        }

        helper.addOnClickListener(R.id.btnInit);
    }
}
