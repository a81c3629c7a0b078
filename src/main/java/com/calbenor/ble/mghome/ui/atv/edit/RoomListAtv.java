/*
 * Shows the rooms of one floor, whose id and name arrive as intent extras, and lets the user add,
 * rename, delete, reorder and move rooms to another floor. Loading and saving go through
 * RoomListPresenter, which calls back onLoadRoomListSuccess and loadFloorListSuccess and reads
 * state back through getRoomList, getSelRoom and getFloorId. The "编辑" menu item switches the
 * adapter into edit mode, where checkboxes build a selection of room ids and a bottom bar of
 * cancel and move buttons replaces the add button. The room list is reloaded on every onResume,
 * which also clears the selection.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.mvp.ivew.atv.IRoomList;
import com.calbenor.ble.mghome.mvp.presenter.atv.RoomListPresenter;
import com.calbenor.ble.mghome.ui.adapter.atv.RoomListAdapter;
import com.calbenor.ble.mghome.ui.custom.EmptyView;
import com.calbenor.ble.mghome.ui.dialog.BaseHintDialog;
import com.calbenor.ble.mghome.ui.dialog.InputNameDialog;
import com.calbenor.ble.mghome.ui.dialog.MoveToFloorDialog;
import com.calbenor.ble.mghome.utils.view.HideAnimationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类的作用：编辑房间
 **/
public class RoomListAtv extends BaseBleActivity<IRoomList, RoomListPresenter> implements IRoomList {
    RecyclerView mRecycler;
    TextView tvBack;
    TextView tvTitle;
    TextView tvMenu;
    ImageView btnAdd;
    Button btnCancel;
    Button btnMove;
    LinearLayout llBtn;

    /**
     * Replaced by the presenter's list on each load; until the first load the adapter holds this
     * empty list.
     */
    private List<RoomBean> listRoom = new ArrayList<>();
    private RoomListAdapter roomAdapter;

    private InputNameDialog updateNameDialog;
    private InputNameDialog inputNameDialog;
    private MoveToFloorDialog moveDialog;
    private List<FloorBean> listFloor;
    /**
     * Whether the add button is currently shown; both the scroll listener and the edit toggle flip
     * it so each show or hide animation runs only once per change.
     */
    private boolean isShow = true;
    private int floorId;
    private String floorName;
    /**
     * Row last tapped; the rename callback reads it when the name is confirmed, not when the
     * dialog opens, so it always targets the latest tapped row.
     */
    private int clickPosition;

    @Override
    protected RoomListPresenter initPresenter() {
        return new RoomListPresenter();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.atv_room_list;
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {

        tvMenu.setText("编辑");

        ///点击监听
        ClickUtils.applyGlobalDebouncing(tvBack, this::onClickToolbarCallBack);
        // The menu text doubles as the mode flag: "编辑" means normal mode, anything else means edit
        // mode.
        ClickUtils.applyGlobalDebouncing(tvMenu, (v) -> {
            if ("编辑".equals(tvMenu.getText().toString())) {
                tvMenu.setText("返回");
                roomAdapter.setEditMode(true);
                llBtn.setVisibility(View.VISIBLE);//底部按钮显示
                new HideAnimationUtils(true, llBtn);
                // Only animate the add button out if scrolling has not already hidden it.
                if (isShow) {
                    new HideAnimationUtils(false, btnAdd);
                    isShow = false;
                }

            } else {
                tvMenu.setText("编辑");
                roomAdapter.clearSel();
                roomAdapter.setEditMode(false);

                new HideAnimationUtils(true, btnAdd);
                new HideAnimationUtils(false, llBtn);
                isShow = true;
                llBtn.setVisibility(View.GONE);//底部按钮隐藏
            }
        });


        //获取数据
        if (getIntent() != null) {
            floorId = getIntent().getIntExtra("floorId", -1);
            floorName = getIntent().getStringExtra("floorName");
        }
        // Without a floor id nothing can be loaded, so setup stops before the adapter exists;
        // onLoadRoomListSuccess checks for that null adapter.
        if (floorId == -1) {
            new AlertDialog.Builder(this).setMessage("房间信息获取移除，请退出重试?").setPositiveButton("好的", (dialog, which) -> {
                ActivityUtils.finishActivity(this);//销毁
            }).setCancelable(false).create().show();
            return;
        }

        tvTitle.setText(floorName);

        roomAdapter = new RoomListAdapter(listRoom);
        roomAdapter.setEmptyView(new EmptyView(this).setHint("请点击下方按钮添加房间"));
        mRecycler.setAdapter(roomAdapter);
        //滑动隐藏添加房间input
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling never moves the add button while the edit bar is visible; otherwise
                // scrolling back toward the top shows it and scrolling down hides it.
                if ((dy < 0) && (!isShow) && (llBtn.getVisibility() != View.VISIBLE)) {//手指向下滑动
                    isShow = true;
                    new HideAnimationUtils(true, btnAdd);
                } else if ((dy > 0) && (isShow) && (llBtn.getVisibility() != View.VISIBLE)) {//手指向上滑动
                    isShow = false;
                    new HideAnimationUtils(false, btnAdd);
                }
            }
        });

        roomAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            clickPosition = position;
            switch (view.getId()) {
                case R.id.checkbox:
                    // The selection is kept as room ids in string form, so a tap toggles
                    // membership and a full redraw refreshes every checkbox.
                    long roomId = listRoom.get(clickPosition).getId();
                    if (roomAdapter.getSelId().contains(String.valueOf(roomId))) {
                        roomAdapter.getSelId().remove(String.valueOf(roomId));
                    } else {
                        roomAdapter.getSelId().add(String.valueOf(roomId));
                    }
                    roomAdapter.notifyDataSetChanged();
                    break;
                case R.id.btnRename:// 重命名房间
                    // The dialog and its callback are created once and reused for every rename.
                    if (updateNameDialog == null) {
                        updateNameDialog = new InputNameDialog(this);
                        updateNameDialog.setCallBack(name -> {
                            mPresenter.updateRoom(clickPosition, name);
                            // Adapter positions count header views before the data rows, so the
                            // data index is shifted by the header count.
                            roomAdapter.notifyItemChanged(clickPosition + roomAdapter.getHeaderLayoutCount());
                        });
                    }
                    if (!updateNameDialog.isShowing())
                        updateNameDialog.show();
                    updateNameDialog.setTvTitle("修改房间名称");
                    updateNameDialog.setOldName(listRoom.get(clickPosition).getRoomName());
                    break;
                case R.id.btnDel: //删除房间
                    // A room that still holds devices cannot be deleted; the user is told to
                    // remove them first.
                    if (listRoom.get(position).getBleCount() > 0) {
                        showWrong("请先移除房间内的设备");
                        return;
                    } else {
                        BaseHintDialog dialog = new BaseHintDialog(this).setMessage("你确定删除当前房间?")
                                .setIcon(R.mipmap.ic_wrong_yellow)
                                .setPositiveButton("确定", (dialogInterface, which) -> mPresenter.delRoom())
                                .setNegativeButton("取消", null);
                        dialog.setClickBackDismissDialog(false);
                        dialog.show();
                    }
                    break;
            }

        });

        // 拖拽排序
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(roomAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(mRecycler);
        // Dragging starts only from the row's llRoom view.
        roomAdapter.enableDragItem(itemTouchHelper, R.id.llRoom, true);
        roomAdapter.setOnItemDragListener(onItemDragListener);
    }

    private OnItemDragListener onItemDragListener = new OnItemDragListener() {
        @Override
        public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
        }

        @Override
        public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
        }

        @Override
        public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            // 拖动结束后保存房间顺序
            mPresenter.updateRoomOrder();
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        registerMeshCallBack();
        // Reloading here refreshes the list after returning from any screen that changed rooms.
        mPresenter.loadRoomList();
    }


    ///底部按钮及添加按钮点击
    void onClickAddFloor(View view) {
        switch (view.getId()) {
            // Leaves edit mode exactly as the menu toggle does: selection cleared, edit bar
            // hidden, add button shown.
            case R.id.btnCancel:  ////取消选择
                tvMenu.setText("编辑");
                roomAdapter.clearSel();
                roomAdapter.setEditMode(false);

                new HideAnimationUtils(true, btnAdd);
                new HideAnimationUtils(false, llBtn);
                isShow = true;
                llBtn.setVisibility(View.GONE);//底部按钮隐藏
                break;
            case R.id.btnMove:
                BaseHintDialog dialog = new BaseHintDialog(this).setMessage("是否需要移动选中的楼层信息?")
                        .setIcon(R.mipmap.ic_wrong_yellow)
                        .setPositiveButton("是", (dialogInterface, which) -> {
                            // Floors are fetched once; loadFloorListSuccess caches them and opens
                            // the dialog, later moves reuse the cache.
                            if (listFloor == null) {
                                mPresenter.getFloorList();
                            } else {
                                openMoveDialog();
                            }
                        })
                        .setNegativeButton("否", null);
                dialog.setClickBackDismissDialog(false);
                dialog.show();
                break;
            case R.id.btnAdd:
                // Ignores taps while the add button is hidden or animating out.
                if (!isShow) return;
                if (inputNameDialog == null) {
                    inputNameDialog = new InputNameDialog(this);
                    inputNameDialog.setCallBack(name -> mPresenter.createRoom(name));
                }
                if (!inputNameDialog.isShowing())
                    inputNameDialog.show();
                inputNameDialog.setTitleOrHide("新建房间", "请输入房间名称");
                break;
        }
    }

    private void openMoveDialog() {
        if (moveDialog == null) {
            moveDialog = new MoveToFloorDialog(this);
            moveDialog.setCallBack(floor -> {
                //具备房间容量,就进行移动.
                if (floor.getListRoom().size() + (roomAdapter.getSelRoomBean().size()) > APPConstant.FLOOR_ROOM_MAX) {
                    //提示不足
                    showWrong(String.format("%s 的剩余房间数量不足，请移动至其它楼层.", floor.getFloorName()));
                } else {
                    mPresenter.moveToFloor(floor);//移动房间
                }
            });
        }
        moveDialog.show();
        // The floor list is handed over on each opening, after the dialog is shown.
        moveDialog.setListFloor(listFloor);
    }


    @Override
    public List<RoomBean> getRoomList() {
        // Returns the adapter's own data rather than listRoom, so it reflects drag reordering.
        return roomAdapter.getData();
    }

    @Override
    public int getFloorId() {
        return floorId;
    }

    @Override
    public void onLoadRoomListSuccess(List<RoomBean> data) {
        listRoom = data;
        // Once the floor holds FLOOR_ROOM_MAX rooms or more the add button is removed, for example
        // exactly at the limit.
        if (listRoom.size() >= APPConstant.FLOOR_ROOM_MAX) btnAdd.setVisibility(View.GONE);
        else btnAdd.setVisibility(View.VISIBLE);
        //通知adapter更新数据
        if (roomAdapter != null) {
            roomAdapter.clearSel();
            roomAdapter.setNewData(listRoom);
        }
    }

    @Override
    public void loadFloorListSuccess(List<FloorBean> data) {
        listFloor = data;
        openMoveDialog();
    }

    @Override
    public List<RoomBean> getSelRoom() {
        return roomAdapter.getSelRoomBean();
    }
}
