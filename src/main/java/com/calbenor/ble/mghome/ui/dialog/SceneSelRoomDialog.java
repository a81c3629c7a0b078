/*
 * Shows a dialog that lists rooms in a RecyclerView and lets the user tick them. The rows are
 * MineMenuBean entries, and header rows are skipped. On confirm, the RoomBean of each ticked room
 * goes to a callback. setListMenu must run before setSelRoom can pre-tick anything, because
 * setListMenu builds the adapter on its first call. The tick map is emptied after each confirm.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseDialog;
import com.calbenor.ble.mghome.entity.MineMenuBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.ui.adapter.dialog.SceneRoomAdapter;
import com.calbenor.ble.mghome.ui.custom.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneSelRoomDialog extends BaseDialog {
    RecyclerView mRecycler;

    private List<MineMenuBean> listMenu;
    private SceneRoomAdapter adapter;
    private OnSceneSelRoomDialogCallBack listener;

    public SceneSelRoomDialog(Context context) {
        super(context, R.style.BaseDialogNoBgStyle);
        listMenu = new ArrayList<>();
    }

    @Override
    protected void initAfter() {
    }

    @Override
    protected int initLayout() {
        return R.layout.dialog_scene_sel_room;
    }

    public void setListener(OnSceneSelRoomDialogCallBack listener) {
        this.listener = listener;
    }

    /**
     * Copies the rows into the dialog's own list, so later changes to the caller's list do not
     * reach the adapter.
     */
    public void setListMenu(List<MineMenuBean> list) {
        listMenu.clear();
        listMenu.addAll(list);
        initRecycler();
    }

    /**
     * Ignored until setListMenu has created the adapter.
     */
    public void setSelRoom(Map<String, List<String>> selData) {
        if (adapter != null)
            adapter.setSelData(selData);
    }

    /**
     * The first call creates the adapter and gives it an empty view whose hint asks the user to
     * create a room first. Later calls only swap in the new rows.
     */
    private void initRecycler() {
        if (adapter == null) {
            adapter = new SceneRoomAdapter(listMenu);
            EmptyView view = new EmptyView(getContext());
            view.setHint("暂无房间信息，请先创建房间");
            adapter.setEmptyView(view);
            mRecycler.setAdapter(adapter);
        } else {
            adapter.replaceData(listMenu);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    void onClickCancel(View view) {
        dismiss();
    }

    /**
     * A room is returned if its id, as a string, appears in any value list of the map. The break
     * keeps each room at most once, and the result keeps listMenu's order. For example, with
     * {a=[3], b=[3,5]} and rooms 3, 5 and 7, the callback gets rooms 3 and 5.
     */
    void onClickSure(View view) {
        dismiss();
        if (listener != null) {
            List<RoomBean> list = new ArrayList<>();
            Map<String, List<String>> roomMap = adapter.getSelData();
            for (MineMenuBean bean : listMenu) {
                if (!bean.isHeader) {
                    for (Map.Entry<String, List<String>> entry : roomMap.entrySet()) {
                        if (entry.getValue().contains(String.valueOf(bean.t.getRoomId()))) {
                            list.add(bean.t);
                            break;
                        }
                    }
                }
            }

            listener.onSceneSelRoomDialogSelBack(list);
        }
        // Empties the ticks so the next opening starts blank unless setSelRoom is called again.
        if (adapter != null)
            adapter.setSelData(new HashMap<>());
    }

    public interface OnSceneSelRoomDialogCallBack {
        void onSceneSelRoomDialogSelBack(List<RoomBean> list);
    }
}
