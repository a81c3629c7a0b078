/*
 * Shows floors as section headers with their rooms beneath, each with a checkbox, and keeps the
 * selection in selData, a map from floor id strings to lists of selected room id strings. A floor
 * header is drawn checked only when its list holds as many ids as that floor has rooms in mData.
 * Checking a header fills the list with every room of the floor, and unchecking it removes the
 * floor's entry. Room checkboxes add or remove their own id and redraw everything when the header
 * state may change. Both binders detach the checkbox listener before setting the checked state, so
 * rebinding does not alter selData.
 */
package com.calbenor.ble.mghome.ui.adapter.dialog;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.entity.MineMenuBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneRoomAdapter extends BaseSectionQuickAdapter<MineMenuBean, BaseViewHolder> {
    /**
     * Floor id strings map to room id strings; unchecking a floor, or its last selected room,
     * removes that floor's entry.
     */
    private Map<String, List<String>> selData;

    public SceneRoomAdapter(List<MineMenuBean> data) {
        super(R.layout.item_scene_room_content, R.layout.item_scene_room_head, data);
        selData = new HashMap<>();
    }

    /**
     * Returns the live map rather than a copy, so the caller sees later changes.
     */
    public Map<String, List<String>> getSelData() {
        return selData;
    }

    /**
     * Keeps the caller's map by reference, and the adapter then edits it and its lists in place,
     * so both must be mutable.
     */
    public void setSelData(Map<String, List<String>> map) {
        selData = map;
        notifyDataSetChanged();
    }

    @Override
    protected void convertHead(BaseViewHolder helper, MineMenuBean item) {
        helper.setText(R.id.tvFloorName, item.getFloor().getFloorName());
        CheckBox checkBox = helper.getView(R.id.cbFloor);
        // Cleared first because a recycled view keeps the listener from its earlier row, and
        // setChecked below would otherwise fire it and change selData.
        checkBox.setOnCheckedChangeListener(null);
        String floorId = String.valueOf(item.getFloor().getFloorId());
        // For example, a floor with 3 rooms in mData and 3 stored ids is drawn checked, while 2
        // stored ids leave it unchecked.
        if (selData.containsKey(floorId) && selData.get(floorId) != null && selData.get(floorId).size() > 0) {
            //  有被选中的房间
            int roomSize = 0;
            // Counts this floor's rooms by scanning every non-header entry in mData and comparing
            // floor ids as strings.
            for (MineMenuBean bean : mData) {
                if (bean.isHeader) {
                    continue;
                }
                if (floorId.equals(String.valueOf(bean.t.getFloorId()))) {
                    //  房间
                    roomSize++;
                }
            }
            if (selData.get(floorId).size() == roomSize) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

        } else {
            checkBox.setChecked(false);
        }
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                //  选中
                List<String> roomIds = selData.get(floorId);
                if (roomIds == null) {
                    roomIds = new ArrayList<>();
                }
                // An existing list is reused and cleared, so checking the floor again does not add
                // duplicate ids.
                roomIds.clear();
                //  查询该楼层下面有哪些房间
                for (MineMenuBean bean : mData) {
                    if (bean.isHeader) {
                        continue;
                    }
                    if (floorId.equals(String.valueOf(bean.t.getFloorId()))) {
                        roomIds.add(String.valueOf(bean.t.getRoomId()));
                    }
                }
                selData.put(floorId, roomIds);

            } else {
                //  取消选中
                selData.remove(floorId);
            }
            // A full redraw lets every room row of this floor show the new state.
            notifyDataSetChanged();
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, MineMenuBean item) {
        helper.setText(R.id.tvRoomName, item.t.getRoomName());
        CheckBox checkBox = helper.getView(R.id.cbRoom);
        // Detached before setChecked for the same reason as in the header.
        checkBox.setOnCheckedChangeListener(null);

        String floorId = String.valueOf(item.t.getFloorId());

        if(selData.containsKey(floorId) && selData.get(floorId) != null){
            //  当前楼层有被选中的房间
            List<String> listRoomId = selData.get(floorId);
            if(listRoomId != null && listRoomId.contains(String.valueOf(item.t.getRoomId()))){
                //  该房间被选中
                checkBox.setChecked(true);

            }else {
                //  该房间没有被选中
                checkBox.setChecked(false);
            }
        }else {
            //  当前楼层没有被选中的房间
            checkBox.setChecked(false);
        }

        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                //  选中
                List<String> listRoomId = selData.get(floorId);
                // A floor without an entry gets a new list, which the put below stores.
                if(listRoomId == null){
                    listRoomId = new ArrayList<>();
                }
                listRoomId.add(String.valueOf(item.t.getRoomId()));

                //  有没有全部选中
                boolean noSelAll = true;
                for (MineMenuBean bean : mData) {
                    if(bean.isHeader){
                        continue;
                    }
                    if(floorId.equals(String.valueOf(bean.t.getFloorId()))){
                        //房间
                        if(!listRoomId.contains(String.valueOf(item.t.getRoomId()))){
                            noSelAll = false;
                            break;
                        }
                    }
                }
                selData.put(floorId, listRoomId);
                // A redraw is needed only when the floor may now be fully selected and its header
                // must turn checked; otherwise the room's own checkbox already shows the change.
                if(noSelAll){
                    //  该楼层下面的房间全部选中
                    notifyDataSetChanged();
                }

            }else {
                //  取消选中
                List<String> listRoomId = selData.get(floorId);
                if(listRoomId == null){
                    return;
                }
                listRoomId.remove(String.valueOf(item.t.getRoomId()));
                // Unchecking the last selected room removes the floor's entry and redraws, so the
                // header is cleared as well.
                if(listRoomId.size() == 0){
                    selData.remove(String.valueOf(item.t.getFloorId()));
                    notifyDataSetChanged();
                    return;
                }
                //put 回去
                selData.put(floorId, listRoomId);
                //  取消前被选中的数据等于该楼层房间个数，需要取消上级选中
                int sizeAll = 0;
                for (MineMenuBean bean : mData) {
                    if(bean.isHeader){
                        continue;
                    }
                    if(floorId.equals(String.valueOf(bean.t.getFloorId()))){
                        sizeAll++;
                    }
                }

                // The header was drawn checked only if the list held sizeAll ids before this
                // removal, for example 4 rooms with 3 left after unchecking one, so only then is a
                // redraw needed to clear it.
                if((listRoomId.size() + 1) == sizeAll){
                    //  取消楼层选中，更新
                    notifyDataSetChanged();
                }

            }


        });
    }
}
