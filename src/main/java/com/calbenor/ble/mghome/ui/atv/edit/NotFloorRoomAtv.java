/*
 * Lists rooms that have no floor and lets the user multi-select them and move them to a floor.
 * initLayoutAfter builds the adapter with an empty-state view and asks the presenter for the
 * rooms, which arrive in loadNotFloorSuccess. The adapter holds the selection as room ids in
 * string form, and the btnCancel label doubles as the select-all or clear state. A move reuses the
 * cached floor list or first fetches it through the presenter, then opens MoveToFloorDialog, whose
 * callback passes the chosen floor to mPresenter.moveToFloor.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.mvp.ivew.atv.INotFloorRoom;
import com.calbenor.ble.mghome.mvp.presenter.atv.NotFloorRoomPresenter;
import com.calbenor.ble.mghome.ui.adapter.atv.NotFloorRoomAdapter;
import com.calbenor.ble.mghome.ui.custom.EmptyView;
import com.calbenor.ble.mghome.ui.dialog.MoveToFloorDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 未分配楼层的房间
 */
public class NotFloorRoomAtv
        extends BaseBleActivity<INotFloorRoom, NotFloorRoomPresenter>
        implements INotFloorRoom
{
    /**
     * Filled by NotFloorRoomAtv_ViewBinding; btnCancel and btnMove also get their click listeners
     * there.
     */
    Button btnCancel;
    Button btnMove;
    LinearLayout llBtn;
    RecyclerView mRecycler;
    TextView     tvBack;
    TextView     tvTitle;
    TextView     tvMenu;

    /*====================================其他================================*/
    private EmptyView emptyView;
    /**
     * Starts empty so the adapter has a list before data loads; loadNotFloorSuccess replaces the
     * reference, so the click handler reads the latest list.
     */
    private List<RoomBean> listRoom = new ArrayList<>();
    private NotFloorRoomAdapter notAdapter;
    /**
     * Null until the first floor fetch succeeds, then kept, so later moves skip the fetch.
     */
    private List<FloorBean> listFloor;
    private MoveToFloorDialog moveDialog;

    @Override protected NotFloorRoomPresenter initPresenter()
    {
        return new NotFloorRoomPresenter();
    }

    @Override protected int setLayoutId()
    { return R.layout.atv_not_floor_room; }

    @Override protected void initLayoutAfter(Bundle savedInstanceState)
    {
        tvTitle.setText("未分配楼层房间");
        ClickUtils.applyGlobalDebouncing(tvBack, view -> onClickToolbarCallBack(view));

        notAdapter = new NotFloorRoomAdapter(listRoom);
        emptyView = new EmptyView(this);
        emptyView.setHint("暂无未分配楼层的房间");
        notAdapter.setEmptyView(emptyView);
        mRecycler.setAdapter(notAdapter);
        // Toggles the tapped room in the adapter's selection, then syncs the select-all label and
        // redraws every row.
        notAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Ids are stored as strings, so roomId 12 is kept and matched as "12".
            int roomId = listRoom.get(position).getRoomId();
            if (notAdapter.getSelId().contains(String.valueOf(roomId)))
            {
                notAdapter.getSelId().remove(String.valueOf(roomId));
            }else
            {
                notAdapter.getSelId().add(String.valueOf(roomId));
            }
            // Example: with 3 rooms listed, selecting the third brings the count to 3 and the
            // label reads "取消选择" (clear selection); unselecting any room drops it to 2 and it
            // reads "全选" (select all).
            if (notAdapter.getSelId().size() == listRoom.size())
            {
                btnCancel.setText("取消选择");
            }else
            {
                btnCancel.setText("全选");
            }
            notAdapter.notifyDataSetChanged();
        });
        mPresenter.getNotFloorRoomList();
    }

    @Override public void loadNotFloorSuccess(List<RoomBean> listRoom)
    {
        // The adapter gets the same list instance kept here, so the positions in the click handler
        // match the adapter's rows.
        this.listRoom = listRoom;
        notAdapter.setNewData(this.listRoom);
    }

    @Override public void loadFloorListSuccess(List<FloorBean> listFloor)
    {
        this.listFloor = listFloor;
        openMoveDialog();
    }

    /**
     * Exposes the adapter's selected rooms through the view interface.
     */
    @Override public List<RoomBean> getSelRoom()
    {
        return notAdapter.getSelFloorBean();
    }

    void onClickBtn(View view)
    {
        switch (view.getId())
        {
            case R.id.btnMove:
                // An empty selection only shows a toast, and nothing is fetched or opened.
                if (notAdapter.getSelFloorBean().size() == 0)
                {
                    showToast("请选中要移动的房间");
                }else
                {
                    // On the first move the fetch runs and the dialog opens later, from
                    // loadFloorListSuccess.
                    if (listFloor == null)
                    {
                        mPresenter.getFloorList();
                    }else
                    {
                        openMoveDialog();
                    }
                }
                break;
            case R.id.btnCancel:
                // The button's own text is the state: "全选" means the press selects everything and
                // switches the label, and any other text clears the selection.
                if ("全选".equals(((Button) view).getText().toString()))
                {
                    notAdapter.selAll();
                    btnCancel.setText("取消选择");
                }else
                {
                    btnCancel.setText("全选");
                    notAdapter.unSelAll();
                }
                break;
        }
    }

    private void openMoveDialog()
    {
        // The dialog and its callback are created once and reused, so later openings only show it
        // and refresh its floor list.
        if (moveDialog == null)
        {
            moveDialog = new MoveToFloorDialog(this);
            moveDialog.setCallBack(bean -> mPresenter.moveToFloor(bean));
        }
        moveDialog.show();
        // The floor list is passed after show() on each opening, so the dialog always gets the
        // cached listFloor.
        moveDialog.setListFloor(listFloor);
    }
}
