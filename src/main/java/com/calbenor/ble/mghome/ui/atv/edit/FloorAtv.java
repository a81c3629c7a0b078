/*
 * Shows the floor list and lets the user open, rename, delete, select and drag-reorder floors,
 * with a header listing rooms that belong to no floor. FloorPresenter does the data work: onResume
 * asks it for unassigned rooms and floors, and it answers through loadNotFloorRoomList and
 * loadFloorSuccess. The activity hands the adapter's data and selection to it through getListFloor
 * and getSelFloor. A toolbar menu toggles the adapter's edit mode. btnAdd is hidden or shown
 * according to edit mode, scroll direction and the floor limit.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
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
import com.calbenor.ble.mghome.mvp.ivew.atv.IFloor;
import com.calbenor.ble.mghome.mvp.presenter.atv.FloorPresenter;
import com.calbenor.ble.mghome.ui.adapter.atv.FloorListAdapter;
import com.calbenor.ble.mghome.ui.custom.EmptyView;
import com.calbenor.ble.mghome.ui.custom.FloorTopView;
import com.calbenor.ble.mghome.ui.dialog.BaseHintDialog;
import com.calbenor.ble.mghome.ui.dialog.InputNameDialog;
import com.calbenor.ble.mghome.utils.view.HideAnimationUtils;

import java.util.ArrayList;
import java.util.List;

public class FloorAtv extends BaseBleActivity<IFloor, FloorPresenter>
    implements IFloor {

  RecyclerView mRecycler;
  ImageView btnAdd;

  TextView tvBack;
  TextView tvTitle;
  TextView tvMenu;

  /**
   * Request code passed when opening RoomListAtv; the floor and room data are reloaded in onResume
   * when the screen comes back.
   */
  private static final int REQUEST_ROOM_CODE = 1;
  /**
   * Both dialogs are created on first use and then reused, so each registers its callback only
   * once.
   */
  private InputNameDialog inputNameDialog;
  private InputNameDialog updateNameDialog;

  private FloorListAdapter floorAdapter;

  private List<FloorBean> listFloor = new ArrayList<>();
  private FloorTopView topView;
  /**
   * Tracks whether btnAdd is shown, so the scroll listener and the menu toggle start a hide or
   * show animation only when the state actually changes.
   */
  private boolean isShow = true;
  /**
   * Data index of the last child click. The rename callback reads this field rather than a
   * captured position, so a reused dialog acts on the floor clicked most recently.
   */
  private int clickPosition;

  @Override
  protected FloorPresenter initPresenter() {
    return new FloorPresenter();
  }

  @Override protected void initLayoutAfter(Bundle savedInstanceState) {
    this.tvTitle.setText("楼层列表");
    this.tvMenu.setText("编辑");

    ClickUtils.applyGlobalDebouncing(tvBack, v -> onClickToolbarCallBack(v));
    // The menu label doubles as the mode flag. With "编辑" showing, a press enters edit mode. With
    // any other label, a press leaves it, clears the selection and shows btnAdd again.
    ClickUtils.applyGlobalDebouncing(tvMenu, view -> {
      if("编辑".equals(tvMenu.getText().toString())){
        tvMenu.setText("返回");
        floorAdapter.setEditMode(true);
        if(isShow){
          new HideAnimationUtils(false,btnAdd);
          isShow = false;
        }
      }else{
        tvMenu.setText("编辑");
        floorAdapter.clearSel();
        floorAdapter.setEditMode(false);
        new HideAnimationUtils(true,btnAdd);
        isShow = true;
      }
    });

    floorAdapter = new FloorListAdapter(listFloor);
    topView = new FloorTopView(this);
    // The header is added up front; loadNotFloorRoomList later removes or re-adds it depending on
    // whether unassigned rooms exist.
    floorAdapter.addHeaderView(topView);

    EmptyView emptyView = new EmptyView(this);
    emptyView.setHint("请点击按钮添加楼层");
    floorAdapter.setEmptyView(emptyView);
    // Keeps the header visible alongside the empty view when there are no floors.
    floorAdapter.setHeaderAndEmpty(true);
    mRecycler.setAdapter(floorAdapter);
    mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A negative dy shows btnAdd and a positive dy hides it; the isShow checks stop a new
        // animation from starting on every scroll event in the same direction.
        if (dy < 0  && !isShow) {
          isShow = true;
          new HideAnimationUtils(true,btnAdd);
        }
        else if (dy > 0 && isShow) {
          isShow = false;
          new HideAnimationUtils(false,btnAdd);
        }
      }
    });

    // The position given here indexes listFloor directly, while the adapter position is that value
    // plus the header count.
    floorAdapter.setOnItemChildClickListener((adapter, view, position) -> {
      clickPosition = position;
      switch(view.getId()){
        case R.id.llFloor:
          // In edit mode a tap on the row does not navigate, leaving the row to its rename, delete
          // and checkbox controls.
          if(floorAdapter.isEditMode()){
            return;
          }
          FloorBean bean = listFloor.get(position);
          Bundle bundle = new Bundle();
          bundle.putInt("floorId",bean.getFloorId());
          bundle.putString("floorName",bean.getFloorName());
          ActivityUtils.startActivityForResult(bundle,FloorAtv.this,RoomListAtv.class,REQUEST_ROOM_CODE);
          break;
        case R.id.btnRename:
          if(null == updateNameDialog){
            updateNameDialog = new InputNameDialog(this);
            updateNameDialog.setCallBack(name -> {
              mPresenter.updateFloorName(clickPosition,name);
              // Adds the header count to turn the data index into an adapter position; for
              // example, with one header, floor index 2 refreshes row 3.
              floorAdapter.notifyItemChanged(clickPosition + floorAdapter.getHeaderLayoutCount());
            });
          }
          // Avoids showing the same dialog twice; the title and old name are set on every click,
          // so a reused dialog shows the current floor.
          if(!updateNameDialog.isShowing()){
            updateNameDialog.show();
          }
          updateNameDialog.setTvTitle("修改楼层名称");
          updateNameDialog.setOldName(listFloor.get(position).getFloorName());
          break;
        case R.id.btnDel:
          // A floor that still holds rooms cannot be deleted; the user is told to delete its rooms
          // first.
          if(listFloor.get(position).getListRoom().size() > 0){
            showWrong("请先删除房间后,再进行删除楼层");
            return;
          }
          BaseHintDialog dialog = new BaseHintDialog(this);
          // Deletion runs only on the positive button and goes through the presenter's
          // delSelFloor, not through the clicked position.
          dialog.setMessage("是否需要删除选中的楼层信息?")
              .setIcon(R.mipmap.ic_wrong_yellow)
              .setPositiveButton("是",(dialog1, which) -> {mPresenter.delSelFloor();})
              .setNegativeButton("否",null);
          dialog.setClickBackDismissDialog(false);
          dialog.show();
          break;
        case R.id.checkbox:
          int floorId = listFloor.get(position).getFloorId();
          // The selection lives in the adapter as floor ids converted to strings, so the checkbox
          // toggles that id in or out, and the whole list is then redrawn.
          if(floorAdapter.getSelId().contains(String.valueOf(floorId))){
            floorAdapter.getSelId().remove(String.valueOf(floorId));
          }else{
            floorAdapter.getSelId().add(String.valueOf(floorId));
          }
          floorAdapter.notifyDataSetChanged();
          break;
      }
    });
    ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(floorAdapter);
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
    itemTouchHelper.attachToRecyclerView(mRecycler);
    // Dragging is started from the llFloor view, and the third argument lets a long press start
    // it.
    floorAdapter.enableDragItem(itemTouchHelper, R.id.llFloor, true);
    floorAdapter.setOnItemDragListener(onItemDragListener);
  }

  /**
   * Only drag end does anything: once a floor is dropped in its new place, the presenter is asked
   * to save the floor order.
   */
  private OnItemDragListener onItemDragListener = new OnItemDragListener() {
    @Override public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {

    }
    @Override public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

    }
    @Override public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
      //调整楼层排序
      mPresenter.updateFloorOrder();
    }
  };

  @Override
  protected void onResume() {
    super.onResume();
    // Registering and reloading both lists on every resume means changes made in RoomListAtv
    // appear when this screen returns.
    registerMeshCallBack();
    mPresenter.getNotFloorRooms();
    mPresenter.getFloorList();
  }

  @Override protected int setLayoutId() {
    return R.layout.atv_floor_list;
  }

  /**
   * Click handler for btnAdd, wired by FloorAtv_ViewBinding; the entered name goes to the
   * presenter's createFloor.
   */
  void onClickAddFloor(View view) {
    if(null == inputNameDialog){
      inputNameDialog = new InputNameDialog(this);
      inputNameDialog.setCallBack(name -> {
        mPresenter.createFloor(name);
      });
    }
    if(!inputNameDialog.isShowing()){
      inputNameDialog.show();
    }
    inputNameDialog.setTvTitle("新建楼层");
  }

  @Override public void loadNotFloorRoomList(List<RoomBean> listRoom) {
    // Null or empty input removes the header. A non-empty list re-adds the header when no header
    // is present, since topView is the only header this class adds, and fills it.
    if(null != listRoom  && listRoom.size() > 0){
      if(floorAdapter.getHeaderLayoutCount() == 0){
        floorAdapter.addHeaderView(topView);
      }
      topView.setListRoom(listRoom);
    }else{
      floorAdapter.removeHeaderView(topView);
    }
  }

  @Override public void loadFloorSuccess(List<FloorBean> listFloor) {
    // Copies into the field list, so the adapter and the click lookups all work on the one list
    // owned by this activity.
    this.listFloor.clear();
    this.listFloor.addAll(listFloor);
    floorAdapter.setNewData(this.listFloor);
    // Caps floors at the length of APPConstant.FLOOR_ID_LIST. Once that many exist, btnAdd is
    // hidden; otherwise it is shown.
    if(this.listFloor.size() >= APPConstant.FLOOR_ID_LIST.length){
      btnAdd.setVisibility(View.GONE);
    }else{
      btnAdd.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Returns the adapter's data, which after a drag holds the floors in their new order.
   */
  @Override public List<FloorBean> getListFloor() {
    return floorAdapter.getData();
  }

  /**
   * Selected floors as resolved by the adapter from its selected ids.
   */
  @Override public List<FloorBean> getSelFloor() {
    return floorAdapter.getSelFloorBean();
  }
}
