/*
 * Binds a list of MyBleBean panels to item_panel rows showing the device name, room labels and, in
 * edit mode, rename and setting buttons. convert picks one of two layouts from the device's app
 * id. APP_ID_INSONA_K7 panels show one room line and hide both loop rows. Any other id hides that
 * room line and shows two loop rows, each labelled from its own slot in getRoomInfoList. setEdit
 * changes a flag that convert reads on every bind and then redraws all rows, and taps on the panel
 * body and both buttons are passed on through the base adapter's child click listener.
 */
package com.calbenor.ble.mghome.ui.adapter.atv;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;

import java.util.List;

public class PanelListAdapter extends BaseQuickAdapter<MyBleBean,BaseViewHolder> {

    /**
     * Read by convert on every bind and changed only through setEdit, so each change is followed
     * by a full redraw.
     */
    private boolean isEdit = false;

    public PanelListAdapter(List<MyBleBean> data) {
        super(R.layout.item_panel, data);
    }

    /**
     * notifyDataSetChanged makes rows already on screen show or hide the edit buttons at once,
     * instead of waiting for them to be rebound.
     */
    public void setEdit(boolean mode) {
        isEdit = mode;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, MyBleBean item) {
        if (isEdit) {
            helper.setVisible(R.id.tvRename,true);
            helper.setVisible(R.id.tvSetting,true);
        } else {
            helper.setVisible(R.id.tvRename,false);
            helper.setVisible(R.id.tvSetting,false);
        }

        helper.setText(R.id.tvPanelName,item.getDevice().deviceName);
        // For K7 panels only slot 0 of the room list is used; a null or empty list, or an empty
        // first entry, shows "--" as the room.
        if (MGDeviceUtils.getDevAppId(item.getDevice()) == APPConstant.APP_ID_INSONA_K7){//开关面板
            helper.setVisible(R.id.tvRoomName,true);
            // setGone with false hides both loop rows, since this panel type has no per-loop room
            // labels.
            helper.setGone(R.id.llLoop1,false);
            helper.setGone(R.id.llLoop2,false);
            List<String> ids = item.getRoomInfoList();
            if (ids != null && ids.size() > 0) {
                if (TextUtils.isEmpty(ids.get(0))) {
                    helper.setText(R.id.tvRoomName, String.format("房间:%s", "--"));
                } else {
                    helper.setText(R.id.tvRoomName, String.format("房间:%s", ids.get(0)));
                }
            } else {
                helper.setText(R.id.tvRoomName, String.format("房间:%s", "--"));
            }
        }
        else {
            helper.setVisible(R.id.tvRoomName,false);
            helper.setGone(R.id.llLoop1,true);
            helper.setGone(R.id.llLoop2,true);
            helper.setText(R.id.tvLoop1Name,item.getDevice().deviceName);
            helper.setText(R.id.tvLoop2Name,item.getDevice().deviceName);
            // Room slots map by position: index 0 to tvRoomName (hidden here but still filled),
            // index 1 to loop 1 and index 2 to loop 2. For example, a list of "Hall", "", "Bed"
            // gives Hall, -- and Bed, while a list of only "Hall" leaves both loops at "--".
            List<String> ids = item.getRoomInfoList();
            if (ids != null && ids.size() > 0) {
                if (TextUtils.isEmpty(ids.get(0))) {
                    helper.setText(R.id.tvRoomName, String.format("房间:%s", "--"));
                } else {
                    helper.setText(R.id.tvRoomName, String.format("房间:%s", ids.get(0)));
                }
                if (ids.size() > 1) {
                    if (TextUtils.isEmpty(ids.get(1))) {
                        helper.setText(R.id.tvLoop1RoomName, String.format("房间:%s", "--"));
                    } else {
                        helper.setText(R.id.tvLoop1RoomName, String.format("房间:%s", ids.get(1)));
                    }
                } else {
                    helper.setText(R.id.tvLoop1RoomName, String.format("房间:%s", "--"));
                }
                if (ids.size() > 2) {
                    if (TextUtils.isEmpty(ids.get(2))) {
                        helper.setText(R.id.tvLoop2RoomName, String.format("房间:%s", "--"));
                    } else {
                        helper.setText(R.id.tvLoop2RoomName, String.format("房间:%s", ids.get(2)));
                    }
                } else {
                    helper.setText(R.id.tvLoop2RoomName, String.format("房间:%s", "--"));
                }
            } else {
                helper.setText(R.id.tvLoop1RoomName, String.format("房间:%s", "--"));
                helper.setText(R.id.tvLoop2RoomName, String.format("房间:%s", "--"));
            }
        }

        // Registered on every bind so reused views always carry the three clickable children for
        // the listener.
        helper.addOnClickListener(R.id.llPanel,R.id.tvRename,R.id.tvSetting);
    }
}
