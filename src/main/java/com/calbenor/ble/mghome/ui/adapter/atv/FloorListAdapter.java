/*
 * Draggable floor list with a multi-select edit mode. The selection is held as floor ids turned
 * into strings in selId, not as row positions, so it stays correct after rows are dragged. selAll,
 * unSelAll and getSelFloorBean read or change it, and convert draws each checkbox from it. Rename
 * and checkbox visibility follow edit mode.
 */
package com.calbenor.ble.mghome.ui.adapter.atv;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.entity.FloorBean;

import java.util.ArrayList;
import java.util.List;

public class FloorListAdapter extends BaseItemDraggableAdapter<FloorBean, BaseViewHolder> {

    private boolean isEditMode = false;
    private List<String> selId = new ArrayList<>();

    public FloorListAdapter(List<FloorBean> data) {
        super(R.layout.item_floor, data);
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    /**
     * Unlike unSelAll, this does not refresh the rows, so visible ticks stay until the next
     * rebind.
     */
    public void clearSel() {
        selId.clear();
    }

    /**
     * Returns the live list rather than a copy, so adding or removing ids through it changes the
     * selection directly.
     */
    public List<String> getSelId() {
        return selId;
    }

    public void selAll() {
        List<FloorBean> data = getData();
        for (FloorBean floorBean : data) {
            int floorId = floorBean.getFloorId();
            // The contains check keeps each id once, so repeated selAll calls add no duplicates.
            if (!selId.contains(String.valueOf(floorId))) {
                selId.add(String.valueOf(floorId));
            }
        }
        notifyDataSetChanged();
    }

    public void unSelAll() {
        clearSel();
        notifyDataSetChanged();
    }

    /**
     * Results follow adapter order, not the order of selection, and ids with no matching floor are
     * skipped.
     */
    public List<FloorBean> getSelFloorBean() {
        List<FloorBean> list = new ArrayList<>();
        List<FloorBean> data = getData();
        for (FloorBean floorBean : data) {
            int floorId = floorBean.getFloorId();
            if (selId.contains(String.valueOf(floorId))) {
                list.add(floorBean);
            }
        }
        return list;
    }

    @Override
    protected void convert(BaseViewHolder helper, FloorBean item) {
        helper.setText(R.id.tvName, item.getFloorName());
        if (isEditMode) {
            helper.setVisible(R.id.checkbox, true);
            helper.setVisible(R.id.btnRename, true);
        } else {
            helper.setVisible(R.id.checkbox, false);
            helper.setVisible(R.id.btnRename, false);
        }
        helper.setText(R.id.tvCount, String.valueOf(item.getListRoom().size()));
        int floorId = item.getFloorId();
        if (selId.contains(String.valueOf(floorId))) {
            helper.setImageResource(R.id.checkbox, R.mipmap.ic_check_sel_img);
        } else {
            helper.setImageResource(R.id.checkbox, R.mipmap.ic_check_unsel_ico);
        }
        // Delete shows only on the row that is the sole selection. For example, with selId ["3"]
        // only floor 3 shows it, and with ["3","5"] no row does.
        if (selId.size() == 1 && selId.contains(String.valueOf(floorId))) {
            helper.setVisible(R.id.btnDel, true);
        } else {
            helper.setVisible(R.id.btnDel, false);
        }

        helper.addOnClickListener(R.id.checkbox, R.id.llFloor, R.id.btnRename, R.id.btnDel);
    }
}
