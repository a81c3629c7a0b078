/*
 * Single-choice list of switch targets, with device rows (type 0) and scene rows (type 2) sharing
 * one layout. The chosen row is held as a position in clickPosition. Checking a radio button
 * stores its position and refreshes every row so only that one stays checked. getClickBean returns
 * the chosen item, or null when none is chosen.
 */
package com.calbenor.ble.mghome.ui.adapter.atv;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.entity.K7SwitchTargetBean;

import java.util.List;

public class K7SwitchTargetAdapter extends BaseMultiItemQuickAdapter<K7SwitchTargetBean, BaseViewHolder> {

    public K7SwitchTargetAdapter(List<K7SwitchTargetBean> data) {
        super(data);

        addItemType(0, R.layout.item_k7_target_ble);

        addItemType(2, R.layout.item_k7_target_ble);
    }

    /**
     * -1 means nothing is chosen. The value is a layout position, not an item id.
     */
    private int clickPosition = -1;

    public K7SwitchTargetBean getClickBean() {
        if (clickPosition == -1) {
            return null;
        }
        return getData().get(clickPosition);
    }

    @Override
    protected void convert(BaseViewHolder helper, K7SwitchTargetBean item) {
        if (item.getBtnType() == 0) {
            onBindDevice(helper, item);
        } else if (item.getBtnType() == 2) {
            onBindScene(helper, item);
        }

        // Clearing the listener before setChecked stops the check on a recycled row from firing
        // the earlier binding's listener and overwriting clickPosition.
        helper.setOnCheckedChangeListener(R.id.mBleRadio, null);
        helper.setChecked(R.id.mBleRadio, clickPosition == helper.getLayoutPosition());
        helper.setOnCheckedChangeListener(R.id.mBleRadio, (buttonView, isChecked) -> {
            if (isChecked) {
                clickPosition = helper.getLayoutPosition();
                notifyDataSetChanged();
            }
        });
    }

    private void onBindDevice(BaseViewHolder helper, K7SwitchTargetBean item) {
        // Device rows always show the off icon, and scene rows always show the default scene icon.
        helper.setText(R.id.tvName, item.getBle().getDevice().deviceName);
        helper.setImageResource(R.id.ivSwitch, R.mipmap.ic_light_off);
    }

    private void onBindScene(BaseViewHolder helper, K7SwitchTargetBean item) {
        helper.setText(R.id.tvName, item.getScene().getSceneName());
        helper.setImageResource(R.id.ivSwitch, R.mipmap.ic_def_scene);
    }
}
