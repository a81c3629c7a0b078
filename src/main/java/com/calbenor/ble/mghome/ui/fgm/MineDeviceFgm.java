/*
 * Shows the devices in two panes: a menu of floors (header rows) and rooms, and a flat device list
 * for the chosen entry. refreshData asks the presenter for both lists, and the presenter returns
 * them through loadMenuSuccess and onDeviceListChange. Tapping a menu row stores either selFloor
 * or selRoom, clears the other, and requests the device list again. Taps on device rows handle
 * delete, on/off, rename and checkbox selection. clickBle holds the tapped device for the dialogs
 * that follow.
 */
package com.calbenor.ble.mghome.ui.fgm;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseFragment;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.MineMenuBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.mvp.ivew.fgm.IMineDevice;
import com.calbenor.ble.mghome.mvp.presenter.fgm.MineDevicePresenter;
import com.calbenor.ble.mghome.ui.adapter.fgm.MineDevMenuAdapter;
import com.calbenor.ble.mghome.ui.adapter.fgm.MineDeviceAdapter;
import com.calbenor.ble.mghome.ui.custom.EmptyView;
import com.calbenor.ble.mghome.ui.dialog.BleRoomDialog;
import com.calbenor.ble.mghome.ui.dialog.InputNameDialog;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MeshUtils;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MineDeviceFgm extends BaseFragment<IMineDevice, MineDevicePresenter> implements IMineDevice {

    RecyclerView menuRecycler;
    RecyclerView contentRecycler;
    private MineDevMenuAdapter menuAdapter;
    private MineDeviceAdapter devAdapter;
    private List<MineMenuBean> listMenu = new ArrayList<>();
    private List<MyBleBean> listBle = new ArrayList<>();
    private FloorBean selFloor;
    private RoomBean selRoom;
    private BleRoomDialog bleRoomDialog;
    private InputNameDialog inputNameDialog;
    private MyBleBean clickBle;

    @Override
    protected MineDevicePresenter initPresenter() {
        return new MineDevicePresenter();
    }

    /**
     * Nothing is built here. Both adapters are created when their first data arrives.
     */
    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {

    }

    /**
     * Marks the tapped menu row and reloads devices for its floor or room.
     */
    private BaseQuickAdapter.OnItemClickListener menuListener = (adapter, view, position) -> {
        menuAdapter.setClickPosition(position);
        initGetDevListParams(position);
    };

    /**
     * On the first load, the first menu entry, if any, is selected at once so the device pane has
     * content. Later loads swap in the new list object, because loadMenuSuccess replaces listMenu.
     */
    private void initMenuRecycler() {
        if (menuAdapter == null) {
            menuAdapter = new MineDevMenuAdapter(listMenu);
            menuAdapter.setOnItemClickListener(menuListener);
            menuRecycler.setAdapter(menuAdapter);
            if (listMenu.size() > 0) {
                initGetDevListParams(0);
            }
        } else {
            menuAdapter.setNewData(listMenu);
        }
    }

    private BaseQuickAdapter.OnItemChildClickListener devListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // The position indexes listBle directly, because this adapter shows the flat list
            // without header rows.
            clickBle = listBle.get(position);
            switch (view.getId()) {
                case R.id.btnDel:
                    // Counts the room groups of the device's current unit. More than one room
                    // opens the room picker; otherwise removal goes straight to the prompt for the
                    // selected room.
                    List<Integer> list = clickBle.getDevice().unitInfoList.get(clickBle.getLoopIndex()).groupList;
                    int count = 0;
                    for (Integer integer : list) {
                        if(MGDeviceUtils.groupIsRoom(integer)){
                            count++;
                        }
                    }
                    if(count>1){
                        showMoreRoom();
                    }else{
                        showRemoveBleDialog(getSelRoom());
                    }
                    break;
                case R.id.ivSwitch:
                    // Sends the opposite of the current on/off state.
                    boolean ison = MGDeviceUtils.getMyBleOnOff(clickBle);
                    MeshUtils.onOffSet(clickBle, !ison, (byte) 2);
                    break;
                case R.id.btnRename:
                    // Created once. The callback renames the clickBle set by the latest tap.
                    if(inputNameDialog == null){
                        inputNameDialog = new InputNameDialog(getMyContext());
                        inputNameDialog.setCallBack(inputName -> {
                            mPresenter.changeBleName(clickBle, inputName);
                        });
                    }
                    inputNameDialog.show();
                    inputNameDialog.setTvTitle("设备重命名");
                    inputNameDialog.setEditHint("请输入设备名字");
                    inputNameDialog.setOldName(clickBle.getDevice().deviceName);
                    break;
                // Toggles the device id in the adapter's selection set, then redraws every row.
                case R.id.mCheckBox:
                    if (devAdapter.getSelBleId().contains(clickBle.getId())) {
                        devAdapter.getSelBleId().remove(clickBle.getId());
                    } else {
                        devAdapter.getSelBleId().add(clickBle.getId());
                    }
                    devAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    public void setEditMode(boolean isEdit){
        if(devAdapter!=null){
            devAdapter.setEditMode(isEdit);
            devAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fgm_mine_device;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    public void refreshData(){
        mPresenter.getMenuList();
        mPresenter.getDeviceList();
    }

    /**
     * Swaps in the new bean at the same index and redraws only that row. Only the first bean with
     * the same id is replaced, and an unknown id changes nothing.
     */
    public void refreshItem(MyBleBean item) {
        for (int i = 0; i < listBle.size(); i++) {
            if(listBle.get(i).getId().equals(item.getId())){
                listBle.remove(i);
                listBle.add(i, item);
                devAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private void initDevRecycler() {
        if (devAdapter == null) {
            EmptyView emptyView = new EmptyView(getMyContext());
            emptyView.setHint("当前空间暂无设备，请先添加设备");
            devAdapter = new MineDeviceAdapter(listBle);
            devAdapter.setEmptyView(emptyView);
            devAdapter.setOnItemChildClickListener(devListener);
            contentRecycler.setAdapter(devAdapter);
        } else {
            // Selections are cleared before each reload, so a new floor or room starts with
            // nothing checked.
            devAdapter.clearSel();
            devAdapter.setNewData(listBle);
        }
    }

    /**
     * A header row selects a whole floor and clears the room; any other row selects its room and
     * clears the floor. The adapter's head flag is kept in step when the adapter exists.
     */
    private void initGetDevListParams(int position) {
        MineMenuBean item = listMenu.get(position);
        if (item.isHeader) {
            selRoom = null;
            if (devAdapter != null) {
                devAdapter.setHead(true);
            }
            selFloor = item.getFloor();
        } else {
            selFloor = null;
            if (devAdapter != null) {
                devAdapter.setHead(false);
            }
            selRoom = item.t;
        }
        mPresenter.getDeviceList();
    }

    @Override
    public void loadMenuSuccess(List<MineMenuBean> listMenu) {
        this.listMenu = listMenu;
        initMenuRecycler();
    }

    @Override
    public void loadExpandDataSuccess(List<MultiItemEntity> data) {

    }

    @Override
    public FloorBean getSelFloor() {
        return selFloor;
    }

    @Override
    public RoomBean getSelRoom() {
        return selRoom;
    }

    @Override
    public void onDeviceListChange(List<MyBleBean> listData) {
        this.listBle = listData;
        initDevRecycler();
    }

    @Override
    public List<MyBleBean> getSelBle() {
        // Null until the device list has loaded once.
        if (devAdapter != null) {
            return devAdapter.getSelBle();
        }
        return null;
    }

    @Override
    public List<String> expandList() {
        return null;
    }

    /**
     * Same lazy room picker as in the tree view. setBle runs on every call so the picker reflects
     * the current device.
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
     * Confirming closes the room picker if it is open, then removes clickBle from the given room.
     */
    private void showRemoveBleDialog(RoomBean room) {
        new AlertDialog.Builder(getMyContext())
                .setMessage("你确认将该设备移出当前房间?")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    if(bleRoomDialog!=null && bleRoomDialog.isShowing()){
                        bleRoomDialog.dismiss();
                    }
                    mPresenter.removeBle(room, clickBle);
                })
                .create().show();
    }
}
