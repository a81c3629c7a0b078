/*
 * Dialog showing a sectioned menu of rooms and reporting the tapped room to a listener. setSelData
 * must come after the binding has filled mRecycler: the first call creates and attaches the
 * adapter, later calls only swap its data. Header rows ignore taps; any other row passes its room
 * and closes the dialog.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseDialog;
import com.calbenor.ble.mghome.entity.MineMenuBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.ui.adapter.fgm.MineDevMenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动到房间
 */
public class MoveToRoomDialog extends BaseDialog {
    RecyclerView mRecycler;
    private List<MineMenuBean> listMenu = new ArrayList<>();
    private MineDevMenuAdapter menuAdapter;

    private OnMoveToRoomDialogSelListener listener;

    public void setListener(OnMoveToRoomDialogSelListener listener) {
        this.listener = listener;
    }

    public MoveToRoomDialog(Context context) {
        super(context, R.style.BaseDialogNoBgStyle);
    }

    @Override
    protected int initLayout() {
        return R.layout.dialog_move_to_room;
    }

    @Override
    protected void initAfter() {

    }

    public void setSelData(List<MineMenuBean> listMenu){
        // The field is replaced too, so menuListener indexes the same list the adapter shows.
        this.listMenu = listMenu;
        initMenuRecycler();
    }

    private void initMenuRecycler() {
        if (menuAdapter == null) {
            menuAdapter = new MineDevMenuAdapter(listMenu);
            menuAdapter.setOnItemClickListener(menuListener);
            mRecycler.setAdapter(menuAdapter);
        } else {
            menuAdapter.setNewData(listMenu);
        }
    }

    private BaseQuickAdapter.OnItemClickListener menuListener = (adapter, view, position) -> {
        MineMenuBean menuBean = listMenu.get(position);
        if (!menuBean.isHeader) {
            // With no listener set, a room tap does nothing, not even dismiss.
            if (listener != null) {
                listener.onSelRoom(menuBean.t);
                dismiss();
            }
        }
    };

    public interface OnMoveToRoomDialogSelListener {
        void onSelRoom(RoomBean room);
    }

}
