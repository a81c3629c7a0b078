/*
 * Draggable list of RoomBean rows with a multi-select edit mode. Selection is kept as the string
 * form of each room's getId in selId, which convert reads to pick the checkbox image and to show
 * the delete button only when exactly one room is selected and it is this row. selAll and
 * getSelRoomBean walk getData against that list. clearSel empties it without redrawing, so it
 * needs a following refresh, which unSelAll supplies.
 */
package com.calbenor.ble.mghome.ui.adapter.atv;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.entity.RoomBean;

import java.util.ArrayList;
import java.util.List;

public class RoomListAdapter extends BaseItemDraggableAdapter<RoomBean,BaseViewHolder> {

    //编辑模式
    private boolean isEditMode = false;

    //选中的房间
    private List<String> selId = new ArrayList<>();

    public RoomListAdapter(List<RoomBean> data) {
        super(R.layout.item_room, data);
    }

    public void setEditMode(boolean mode){
        this.isEditMode = mode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void clearSel(){
        selId.clear();
    }

    public List<String> getSelId() {
        return selId;
    }

    public void selAll(){
        for (RoomBean bean:getData()){
            // The contains check keeps each id once when some rooms were already selected before
            // select-all.
            if (!selId.contains(String.valueOf(bean.getId()))){
                selId.add(String.valueOf(bean.getId()));
            }
        }
        notifyDataSetChanged();
    }

    public void unSelAll(){
        clearSel();
        notifyDataSetChanged();
    }

    /**
     * The result follows getData order, not the order rooms were selected; ids with no matching
     * room are skipped.
     */
    public List<RoomBean> getSelRoomBean() {
        List<RoomBean> list = new ArrayList<>();
        for (RoomBean bean:getData()){
            if (selId.contains(String.valueOf(bean.getId()))){
                list.add(bean);
            }
        }
        return list;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, RoomBean roomBean) {
        // An empty room name falls back to getRoomId shown as text, so a room with id 3 and no
        // name shows "3".
        baseViewHolder.setText(R.id.tvName,TextUtils.isEmpty(roomBean.getRoomName())? ""+roomBean.getRoomId():roomBean.getRoomName() );
        if (isEditMode) {
            baseViewHolder.setVisible(R.id.checkbox,true);
            baseViewHolder.setVisible(R.id.btnRename,true);
        }else {
            baseViewHolder.setVisible(R.id.checkbox,false);
            baseViewHolder.setVisible(R.id.btnRename,false);
        }
        long id = roomBean.getId();
        if (selId.contains(String.valueOf(id))){
            baseViewHolder.setImageResource(R.id.checkbox,R.mipmap.ic_check_sel_img);
        } else {
            baseViewHolder.setImageResource(R.id.checkbox,R.mipmap.ic_check_unsel_ico);
        }
        // With two or more rooms selected no row shows delete; with exactly one selected, only
        // that room's row does.
        if (selId.size() == 1 && selId.contains(String.valueOf(id))){
            baseViewHolder.setVisible(R.id.btnDel,true);
        }else {
            baseViewHolder.setVisible(R.id.btnDel,false);
        }
        baseViewHolder.setText(R.id.tvCount,  String.format("设备数量:(%s)", roomBean.getBleCount()));
        baseViewHolder.addOnClickListener(R.id.checkbox,R.id.llRoom,R.id.btnRename,R.id.btnDel);
    }
}
