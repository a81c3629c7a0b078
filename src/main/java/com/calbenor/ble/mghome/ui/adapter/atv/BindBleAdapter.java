/*
 * Shows one row per bound group: its name, type, child-device count and an on/off icon. Edit mode
 * swaps the more icon for rename and delete buttons. Clicks on the switch, row, rename, delete and
 * more views go to the library's child-click listener, which the hosting screen must handle.
 */
package com.calbenor.ble.mghome.ui.adapter.atv;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.BindBleBean;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;

import java.util.List;

public class BindBleAdapter extends BaseQuickAdapter<BindBleBean, BaseViewHolder> {
    public BindBleAdapter(List<BindBleBean> data) {
        super(R.layout.item_bind_ble, data);
    }

    private boolean editModel = false;

    public void setEditModel(boolean editModel) {
        this.editModel = editModel;
        // Rebinds every row so the edit buttons show or hide at once for the new mode.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, BindBleBean item) {
        helper.setText(R.id.tvName, item.getBindName());
        helper.setText(R.id.tvType, item.getTypeName());
        helper.setText(R.id.tvCount, String.format("设备数：%s", item.getListChild().size()));
        // res stays 0 for any type name that matches neither of the first two BLE_TYPE entries;
        // both matching branches currently choose between the same two icons.
        int res=0;
        if(APPConstant.BLE_TYPE[0].equals(item.getTypeName())){
            res=MGDeviceUtils.getBindInfoOnOff(item)?R.mipmap.ic_light_on:R.mipmap.ic_light_off;
        }

        if(APPConstant.BLE_TYPE[1].equals(item.getTypeName())){
            res=MGDeviceUtils.getBindInfoOnOff(item)? R.mipmap.ic_light_on :R.mipmap.ic_light_off;
        }
        helper.setImageResource(R.id.ivSwitch,res);

        if (editModel) {
            helper.setVisible(R.id.btnDel, true);
            helper.setVisible(R.id.btnRename, true);
            helper.setVisible(R.id.ivMore, false);
        } else {
            helper.setVisible(R.id.btnDel, false);
            helper.setVisible(R.id.btnRename, false);
            helper.setVisible(R.id.ivMore, true);
        }
        helper.addOnClickListener(R.id.ivSwitch, R.id.llBind,R.id.btnRename,R.id.btnDel,R.id.ivMore);
    }
}
