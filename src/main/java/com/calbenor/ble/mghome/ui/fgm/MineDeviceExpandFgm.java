/*
 * Shows the user's devices as an expandable tree and handles delete, on/off and rename taps on
 * device rows. Rows nest in four levels: BleGroupFBean holds BleGroupSBean rows (rooms, or devices
 * placed directly), which hold BleGroupTBean devices, which may hold BleGroupFourBean loops.
 * onResume asks the presenter for data, and the presenter hands it back through
 * loadExpandDataSuccess, which refills expandList and rebuilds the adapter while keeping open
 * groups open. A tap stores the device in clickBle and its parent room in selRoom. The room and
 * rename dialogs and the presenter calls read these fields later, when the user confirms.
 */
package com.calbenor.ble.mghome.ui.fgm;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.VibrateUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseFragment;
import com.calbenor.ble.mghome.entity.BleGroupFBean;
import com.calbenor.ble.mghome.entity.BleGroupFourBean;
import com.calbenor.ble.mghome.entity.BleGroupSBean;
import com.calbenor.ble.mghome.entity.BleGroupTBean;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.MineMenuBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.mvp.ivew.fgm.IMineDevice;
import com.calbenor.ble.mghome.mvp.presenter.fgm.MineDevicePresenter;
import com.calbenor.ble.mghome.ui.adapter.atv.SelBleEnterGroupAdapter;
import com.calbenor.ble.mghome.ui.custom.EmptyView;
import com.calbenor.ble.mghome.ui.dialog.BaseHintDialog;
import com.calbenor.ble.mghome.ui.dialog.BleRoomDialog;
import com.calbenor.ble.mghome.ui.dialog.InputNameDialog;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MeshUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MineDeviceExpandFgm extends BaseFragment<IMineDevice, MineDevicePresenter> implements IMineDevice {

    RecyclerView mRecycler;
    private BleRoomDialog bleRoomDialog;
    private InputNameDialog inputNameDialog;
    private SelBleEnterGroupAdapter expandAdapter;
    /**
     * The adapter is built on this same list instance, so refilling it in place changes what the
     * adapter shows.
     */
    private List<MultiItemEntity> expandList = new ArrayList<>();
    private Disposable groupExpandObserver;
    /**
     * Device of the last tapped row. Dialog callbacks read it when the user confirms, not when the
     * dialog opens.
     */
    private MyBleBean clickBle;
    /**
     * Room of the last tapped row's parent, or null. Exposed to the presenter through getSelRoom.
     */
    private RoomBean selRoom;

    @Override
    protected MineDevicePresenter initPresenter() {
        return new MineDevicePresenter();
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        initRecycler();
    }

    /**
     * The first call builds the adapter and empty view. Later calls reload the data and reopen
     * every group that was expanded before.
     */
    private void initRecycler() {
        clearGroupExpandDis();
        if(expandAdapter==null){
            expandAdapter = new SelBleEnterGroupAdapter(expandList);
            EmptyView emptyView = new EmptyView(getMyContext());
            emptyView.setHint("当前空间暂无设备，请先添加设备");
            expandAdapter.setEmptyView(emptyView);
            expandAdapter.setOnItemChildClickListener(recyclerListener);
            mRecycler.setAdapter(expandAdapter);
        }else{
            // Pending selections are dropped before the new data is shown.
            expandAdapter.clearSelect();
            // Expanded items are noted and flagged collapsed so that expand() will insert their
            // children again after the reload.
            List<AbstractExpandableItem> listNeedExpand = new ArrayList<>();
            for (MultiItemEntity multiItemEntity : expandList) {
                if(multiItemEntity instanceof AbstractExpandableItem){
                    AbstractExpandableItem abstractExpandableItem = (AbstractExpandableItem) multiItemEntity;
                    if(abstractExpandableItem.isExpanded()){
                        listNeedExpand.add(abstractExpandableItem);
                        abstractExpandableItem.setExpanded(false);
                    }
                }
            }
            expandAdapter.replaceData(expandList);
            // Each position is looked up again before expanding, because every expand inserts
            // child rows and shifts the rows after it. For example, opening a group at 0 with
            // three children moves a group from 1 to 4.
            while(listNeedExpand.size() > 0){
                int position = expandAdapter.getData().indexOf(listNeedExpand.get(0));
                if(position!=-1){
                    expandAdapter.expand(position);
                }
                listNeedExpand.remove(0);
            }
        }
    }

    private void clearGroupExpandDis() {
        if(groupExpandObserver != null && !groupExpandObserver.isDisposed()){
            groupExpandObserver.dispose();
        }
    }

    private BaseQuickAdapter.OnItemChildClickListener recyclerListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Reset first, so a tap on a row that carries no device (top-level or loop rows) exits
            // at the null check below.
            clickBle = null;
            VibrateUtils.vibrate(100);
            MultiItemEntity item = expandAdapter.getItem(position);
            // The parent row supplies the room. A row with no parent gives position -1, and the
            // adapter's getItem returns null for it.
            int parentPosition = expandAdapter.getParentPosition(item);
            MultiItemEntity parent = expandAdapter.getItem(parentPosition);
            // A parent row that is missing or is not a room row clears selRoom, so a removal then
            // stops at the null-room error in showRemoveBleDialog.
            if(parent instanceof BleGroupSBean){
                BleGroupSBean sBleGroup = (BleGroupSBean) parent;
                selRoom = sBleGroup.getRoom();
            }else{
                selRoom = null;
            }
            if(item instanceof BleGroupSBean){
                BleGroupSBean ble = (BleGroupSBean) item;
                clickBle = ble.getmBle();
            }else if(item instanceof BleGroupTBean){
                clickBle = ((BleGroupTBean) item).getmBle();
            }
            if(clickBle==null){
                return;
            }
            switch (view.getId()) {
                case R.id.btnDel:
                    // Devices of the BLE_DEV_LOW type skip the room count and go straight to the
                    // removal prompt for the tapped room.
                    if (clickBle.getBleType() == MyBleBean.BLE_DEV_LOW) {
                        showRemoveBleDialog(getSelRoom());
                    }else{
                        int loop = clickBle.getLoopIndex();
                        // -2147418113 marks no specific loop, so the first unit is used
                        if(loop == -2147418113){
                            loop = 0;
                        }else{
                            loop = clickBle.getLoopIndex();
                        }
                        // Counts the room groups the unit belongs to. For example, a groupList
                        // with two room ids and one other group gives 2, which opens the room
                        // picker so the user chooses which room to leave.
                        int count = 0;
                        for (Integer integer : clickBle.getDevice().unitInfoList.get(loop).groupList) {
                            if(MGDeviceUtils.groupIsRoom(integer)){
                                count++;
                            }
                        }
                        if(count>1){
                            showMoreRoom();
                        }else{
                            showRemoveBleDialog(getSelRoom());
                        }
                    }
                    break;
                case R.id.ivSwitch:
                    // Sends the opposite of the current on/off state read from the device bean.
                    boolean ison = MGDeviceUtils.getMyBleOnOff(clickBle);
                    MeshUtils.onOffSet(clickBle, !ison, (byte) 2);
                    break;
                case R.id.btnRename:
                    // The dialog is created once. Its callback renames whatever clickBle holds
                    // when the user confirms.
                    if(inputNameDialog == null){
                        inputNameDialog = new InputNameDialog(getMyContext());
                        inputNameDialog.setCallBack(inputName -> {
                            mPresenter.changeBleName(clickBle, inputName);
                        });
                    }
                    // Title, hint and current name are set after show() on every tap, so a reused
                    // dialog shows the newly tapped device.
                    inputNameDialog.show();
                    inputNameDialog.setTvTitle("设备重命名");
                    inputNameDialog.setEditHint("请输入设备名字");
                    inputNameDialog.setOldName(MGDeviceUtils.getMyBleName(clickBle));
                    break;
            }
        }
    };

    /**
     * Switches the rows between normal and edit layout with a full rebind. This does nothing until
     * the first data load has built the adapter.
     */
    public void setEditMode(boolean isEdit){
        if(expandAdapter!=null){
            expandAdapter.setEditModel(isEdit);
            expandAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fgm_mine_device_expand;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the tree each time the fragment becomes visible.
        refreshData();
    }

    public void refreshData(){
        mPresenter.getExpandData();
    }

    /**
     * Finds the first row whose device matches item, gives it item's device data and redraws the
     * list. It searches top-level groups, then second-level rows, then third-level devices; loop
     * rows are not searched. Second-level device rows and non-loop devices match by id. The
     * labeled break ends all three loops at the first match.
     */
    public void refreshItem(MyBleBean item) {
        boolean needRefresh = false;
        outer:
        for (MultiItemEntity multiItemEntity : this.expandList) {
            if (multiItemEntity instanceof BleGroupFBean) {
                BleGroupFBean bleGroupFBean = (BleGroupFBean) multiItemEntity;
                if (bleGroupFBean.getSubItems() == null) {
                    continue;
                }
                List<BleGroupSBean> subItems = bleGroupFBean.getSubItems();
                for (BleGroupSBean subItem : subItems) {
                    // A second-level row that is itself a device has no device children, so it is
                    // compared here and never descends.
                    if (subItem.isBle()) {
                        if (!subItem.getmBle().getId().equals(item.getId())) {
                            continue;
                        }
                        subItem.getmBle().setDevice(item.getDevice());
                        needRefresh = true;
                        break outer;
                    }
                    if (subItem.getSubItems() == null){
                        continue;
                    }
                    List<BleGroupTBean> devices = subItem.getSubItems();
                    for (BleGroupTBean device : devices) {
                        // type 3 devices are matched by their bluetooth address
                        if(device.getmBle().getBleType()==MyBleBean.BLE_DEV_LOOP){
                            if (!device.getmBle().getDevice().btAddrStr.equals(item.getDevice().btAddrStr)){
                                continue;
                            }
                            device.getmBle().setDevice(item.getDevice());
                            needRefresh = true;
                            break outer;
                        }
                        if (!device.getmBle().getId().equals(item.getId())) {
                            continue;
                        }
                        device.getmBle().setDevice(item.getDevice());
                        needRefresh = true;
                        break outer;
                    }
                }
            }
        }
        // Redraws only when a row was updated. An unknown device leaves the list untouched.
        if(needRefresh){
            expandAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The room picker is created once. Choosing a room feeds that room into the removal prompt.
     * setBle runs on every call so the picker lists the rooms of the current device.
     */
    private void showMoreRoom() {
        if(bleRoomDialog ==null){
            bleRoomDialog = new BleRoomDialog(getMyContext());
            bleRoomDialog.setListener(this::showRemoveBleDialog);
        }
        if(!bleRoomDialog.isShowing()){
            bleRoomDialog.show();
        }
        bleRoomDialog.setBle(clickBle);
    }

    /**
     * A null room stops here with an error message. Otherwise a confirmation is shown, and
     * confirming closes the room picker if it is open, then asks the presenter to remove clickBle
     * from that room.
     */
    private void showRemoveBleDialog(RoomBean room) {
        if(room == null){
            showErr("所在房间异常，请重试");
            return;
        }
        new BaseHintDialog(getMyContext())
                .setMessage("你确认将该设备移出当前房间?")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    if(bleRoomDialog!=null && bleRoomDialog.isShowing()){
                        bleRoomDialog.dismiss();
                    }
                    mPresenter.removeBle(room, clickBle);
                })
                .show();
    }

    @Override
    public List<String> expandList() {
        if(expandAdapter!=null){
            return expandAdapter.getExpandedList();
        }
        return new ArrayList<>();
    }

    @Override
    public void loadMenuSuccess(List<MineMenuBean> list) {

    }

    @Override
    public void loadExpandDataSuccess(List<MultiItemEntity> listData) {
        // Refills in place rather than reassigning, because the adapter holds this instance.
        if(expandList.size()!=0){
            expandList.clear();
        }
        expandList.addAll(listData);
        initRecycler();
    }

    @Override
    public FloorBean getSelFloor() {
        return null;
    }

    @Override
    public RoomBean getSelRoom() {
        return selRoom;
    }

    @Override
    public void onDeviceListChange(List<MyBleBean> listBle) {

    }

    @Override
    public List<MyBleBean> getSelBle() {
        List<MultiItemEntity> multiItemEntities = expandAdapter.getData();
        List<MyBleBean> listSelBle = new ArrayList<>();
        for(int i =0;i<multiItemEntities.size();i++){
            MultiItemEntity multiItemEntity = multiItemEntities.get(i);
            if(multiItemEntity instanceof BleGroupFBean){
                BleGroupFBean bleGroupFBean = (BleGroupFBean) multiItemEntity;
                if(bleGroupFBean.getSubItems()==null){
                    continue;
                }
                List<BleGroupSBean> subItems = bleGroupFBean.getSubItems();
                for (BleGroupSBean subItem : subItems) {
                    if(subItem.getSubItems()==null){
                        continue;
                    }
                    List<BleGroupTBean> devices = subItem.getSubItems();
                    for (BleGroupTBean bleGroupTBean : devices) {
                        if(bleGroupTBean.getSubItems()==null){
                            if(bleGroupTBean.isCheck()){
                                listSelBle.add(bleGroupTBean.getmBle());
                            }
                        }else{
                            List<BleGroupFourBean> loops = bleGroupTBean.getSubItems();
                            for (BleGroupFourBean bleGroupFourBean : loops) {
                                if(bleGroupFourBean.isCheck()){
                                    listSelBle.add(bleGroupFourBean.getmBle());
                                }
                            }
                        }
                    }
                }
            }
        }
        return listSelBle;
    }

    @Override
    public void onDestroy() {
        // Disposes the subscription before the base class tears the fragment down.
        clearGroupExpandDis();
        super.onDestroy();
    }
}
