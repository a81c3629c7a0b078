/*
 * A header for the floor list that shows how many rooms are on no floor and what they are called.
 * initAfter looks up the two text views in mView and makes the llNotFloor row the tap target.
 * setListRoom writes through those fields, so it works only after initAfter has run and filled
 * them.
 */
package com.calbenor.ble.mghome.ui.custom;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseLinearLayout;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.ui.atv.edit.NotFloorRoomAtv;

import java.util.List;

/**
 * 楼层列表的头部：the rooms that are on no floor, by count and name; a tap opens NotFloorRoomAtv to
 * move them onto a floor.
 */
public class FloorTopView extends BaseLinearLayout {

    private TextView tvNotFloorTitle;
    private TextView tvNotFloorRooms;

    public FloorTopView(Context context) {
        super(context);
    }

    public FloorTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloorTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_floor_top_view;
    }

    @Override
    protected void initAfter() {
        tvNotFloorTitle = mView.findViewById(R.id.tvNotFloorTitle);
        tvNotFloorRooms = mView.findViewById(R.id.tvNotFloorRooms);
        // The whole llNotFloor row takes the tap, and the tap opens NotFloorRoomAtv through
        // mContext.
        mView.findViewById(R.id.llNotFloor).setOnClickListener(v ->
                mContext.startActivity(new Intent(mContext, NotFloorRoomAtv.class)));
    }

    /**
     * 显示未分配楼层的房间
     */
    public void setListRoom(List<RoomBean> listRoom) {
        // A null list is shown like an empty one, with a count of 0 in the title and an empty name
        // line.
        int count = listRoom == null ? 0 : listRoom.size();
        tvNotFloorTitle.setText(String.format("未分配楼层房间(%s)", count));
        StringBuilder names = new StringBuilder();
        if (listRoom != null) {
            for (RoomBean room : listRoom) {
                // The separator goes only between names, so rooms A, B and C give "A、B、C", with
                // nothing before the first or after the last.
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(room.getRoomName());
            }
        }
        tvNotFloorRooms.setText(names.toString());
    }
}
