/*
 * Bottom-sliding popup that lists rooms grouped by floor and returns the room the user taps.
 * setListFloor stores the floor list and flattens it into listData: one header row per floor,
 * followed by that floor's rooms. It then creates the adapter on first use or replaces the
 * adapter's data afterwards. Tapping a room row passes that room to the callback and dismisses the
 * popup. Header rows ignore taps.
 */
package com.calbenor.ble.mghome.ui.popup;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BasePopupWindow;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.entity.SelRoomBean;
import com.calbenor.ble.mghome.ui.adapter.pop.SelRoomAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示房间的PopWindow
 */
public class PopShowRoom extends BasePopupWindow {


    RecyclerView mRecycler;

    private SelRoomAdapter selAdapter;

    private OnPopSelRoomBack callBack;


    /**
     * Flattened rows shown by the adapter. Positions in the click listener index directly into
     * this list.
     */
    private List<SelRoomBean> listData = new ArrayList<>();
    private List<FloorBean> listFloor = new ArrayList<>();


    public PopShowRoom(Context context) {
        super(context);
        isChangeBack = false;
    }

    public void setCallBack(OnPopSelRoomBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected int getViewId() {
        return R.layout.pop_show_room;
    }

    @Override
    protected int getAnimId() {
        return R.style.pop_bottom_in_bottom_exit;
    }

    @Override
    protected void initAfterViews() {
        this.setOutsideTouchable(true);
    }

    /**
     * 填充数据
     *
     * @param listFloor 楼层信息
     */
    public void setListFloor(List<FloorBean> listFloor) {
        this.listFloor = listFloor;
        changeData();
        initRecycler();
    }

    /**
     * 转换成合并数据
     */
    private void changeData() {
        // A null floor list returns early and leaves the previous rows in place.
        if (listFloor == null) return;
        listData.clear();
        // For two floors with 2 and 0 rooms this produces four rows: header, room, room, header. A
        // floor whose room list is null still gets its header row.
        for (FloorBean floorBean : listFloor) {
            //每层楼先添加一个标题
            SelRoomBean bean = new SelRoomBean(true, floorBean.getFloorName());
            listData.add(bean);
            //遍历当前楼层下的所有房间
            List<RoomBean> listRoom = floorBean.getListRoom();
            if (listRoom != null) {
                for (RoomBean roomBean : listRoom) {
                    //加入房间信息
                    listData.add(new SelRoomBean(roomBean));
                }
            }
        }
    }

    /**
     * 为Recycler赋值
     */
    private void initRecycler() {
        // The adapter and its click listener are attached only on the first call. Later calls pass
        // the rebuilt rows to the existing adapter.
        if (selAdapter == null) {
            selAdapter = new SelRoomAdapter(listData);
            selAdapter.setOnItemClickListener(listener);
            mRecycler.setAdapter(selAdapter);
        } else {
            selAdapter.replaceData(listData);
        }
    }

    private BaseQuickAdapter.OnItemClickListener listener = (adapter, view, position) -> {
        // Header rows hold a floor name rather than a room, so tapping one does nothing and the
        // popup stays open.
        if (listData.get(position).isHeader) return;
        if (callBack != null) callBack.onPopSelRoom(listData.get(position).t);
        dismiss();
    };

    public interface OnPopSelRoomBack {
        /**
         * 选中房间回调
         *
         * @param roomBean 选中房间
         */
        void onPopSelRoom(RoomBean roomBean);
    }


}
