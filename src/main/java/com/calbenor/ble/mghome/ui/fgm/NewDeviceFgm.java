/*
 * Shows a list of Bluetooth devices loaded by the presenter, with per-row delete, rename, on/off
 * and selection actions, and drives the flow that adds new devices to the mesh through
 * AddDeviceInMeshDialog. The presenter reports results back through loadNotGroupBleSuccess, which
 * rebuilds dataMap and swaps in the new list. Row clicks record the row in clickBle before any
 * dialog opens, and the dialog callbacks read it later. The floating add button opens the add
 * dialog and starts a scan. The button is hidden while scrolling down or in edit mode, and isShow
 * records its current state.
 */
package com.calbenor.ble.mghome.ui.fgm;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.VibrateUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseFragment;
import com.calbenor.ble.mghome.entity.AddBleBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.mvp.ivew.fgm.INewDevice;
import com.calbenor.ble.mghome.mvp.presenter.fgm.NewDevicePresenter;
import com.calbenor.ble.mghome.ui.adapter.fgm.MineDeviceAdapter;
import com.calbenor.ble.mghome.ui.atv.edit.BleMainAtv;
import com.calbenor.ble.mghome.ui.custom.EmptyView;
import com.calbenor.ble.mghome.ui.dialog.AddDeviceInMeshDialog;
import com.calbenor.ble.mghome.ui.dialog.BaseHintDialog;
import com.calbenor.ble.mghome.ui.dialog.InputNameDialog;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.calbenor.ble.mghome.utils.view.HideAnimationUtils;
import com.ralrirex.connectedmesh.lib.MeshService;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewDeviceFgm extends BaseFragment<INewDevice, NewDevicePresenter> implements INewDevice {

    RecyclerView mRecycler;
    ImageView btnAdd;
    private MineDeviceAdapter newAdapter;
    /**
     * Mirrors whether btnAdd is shown. Every show or hide path checks it first, so an animation
     * starts only on a real change.
     */
    private boolean isShow = true;
    private InputNameDialog inputNameDialog;
    /**
     * Keys are the MAC for low-power devices and address plus "_" plus loop index for others, e.g.
     * "AA_0" and "AA_1" for two loops of one address. removeBle rebuilds the visible list from the
     * values here.
     */
    private final Map<String, MyBleBean> dataMap = new Hashtable<>();
    /**
     * Click positions index into this list, so it must be the list the adapter is showing.
     */
    private List<MyBleBean> listBle = new CopyOnWriteArrayList<>();
    /**
     * Read later by the delete-confirm and rename callbacks, so they act on whichever row was
     * clicked last.
     */
    private MyBleBean clickBle;//被点击的设备
    private AddDeviceInMeshDialog addDialog;
    //添加设备回调
    private AddDeviceInMeshDialog.OnAddDeviceInMeshListener addDevListener = new AddDeviceInMeshDialog.OnAddDeviceInMeshListener() {
        @Override
        public void onAddSingleBle(AddBleBean ble) {
            // Discovery scanning is stopped before the presenter starts adding the chosen device.
            MeshService.getInstance().API_scan_discoverable_dev(false);
            mPresenter.addDeviceMesh(ble);
        }

        @Override
        public void onAddListBle(List<AddBleBean> beanList, boolean isFinished) {
            MeshService.getInstance().API_scan_discoverable_dev(false);
            mPresenter.addAllDevice();
        }

        @Override
        public void onRefreshBluetoothDevice() {
            // Refresh reuses the add-button path: the dialog is reopened with no device and a new
            // scan starts.
            onClickAddBle(btnAdd);
        }

        @Override
        public void onExitAddMode() {
            // Leaving add mode reconnects only if the mesh connection is down.
            if (!MeshService.getInstance().API_get_connection_status()) {
                mPresenter.onAgainConnectMesh();
            }
        }
    };

    private BaseQuickAdapter.OnItemChildClickListener itemClickListener = (adapter, view, position) -> {
        clickBle = listBle.get(position);
        switch (view.getId()) {
            case R.id.btnDel://删除设备
                new BaseHintDialog(getMyContext()).setMessage("你确认删除当前设备?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", (dialog, which) -> {
                            mPresenter.delBle(clickBle);
                        }).show();
                break;
            case R.id.btnRename://重命名
                // The dialog is built once and reused. Its callback reads clickBle when the user
                // confirms, so it renames the latest clicked row.
                if (inputNameDialog == null) {
                    inputNameDialog = new InputNameDialog(getMyContext());
                    inputNameDialog.setCallBack(new InputNameDialog.OnInputNameDialogCallBack() {
                        @Override
                        public void onInputCallBack(String name) {
                            mPresenter.changeBleName(clickBle, name);
                        }
                    });
                }
                // Title, hint and the current name are set again on every show, because the same
                // dialog serves every row.
                inputNameDialog.show();
                inputNameDialog.setTvTitle("设备重命名");
                inputNameDialog.setEditHint("请输入设备名字");
                inputNameDialog.setOldName(MGDeviceUtils.getMyBleName(clickBle));
                break;

            case R.id.ivSwitch://开关
                VibrateUtils.vibrate(150);
                // The new state is the opposite of the one stored in the bean, e.g. stored on
                // sends off.
                boolean onOff = MGDeviceUtils.getMyBleOnOff(clickBle);
                MeshUtils.onOffSet(clickBle, !onOff, (byte) 2);
                break;

            case R.id.mCheckBox:
                // Toggles this device's id in the adapter's selection set. A full notify redraws
                // every checkbox.
                if (newAdapter.getSelBleId().contains(clickBle.getId())) {
                    newAdapter.getSelBleId().remove(clickBle.getId());
                } else {
                    newAdapter.getSelBleId().add(clickBle.getId());
                }
                newAdapter.notifyDataSetChanged();
                break;
        }
    };

    @Override
    protected int setLayoutId() {
        return R.layout.fgm_new_device;
    }

    @Override
    protected NewDevicePresenter initPresenter() {
        return new NewDevicePresenter();
    }


    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        onFloatBtnShowHide();
        newAdapter = new MineDeviceAdapter(listBle);
        ((DefaultItemAnimator) Objects.requireNonNull(mRecycler.getItemAnimator())).setSupportsChangeAnimations(false);
        EmptyView view = new EmptyView(getMyContext());
        view.setHint("暂无未配置设备，可添加新设备入网");
        newAdapter.setEmptyView(view);
        newAdapter.setOnItemChildClickListener(itemClickListener);
        newAdapter.setHead(false);
        mRecycler.setAdapter(newAdapter);
        // In create mode the list is not loaded here.
        if (!isCreateMode()) refreshData();
    }

    @Override
    public void onDestroyView() {
        // Stops the presenter's add timer before the view is torn down.
        mPresenter.onStopAddTimer();//停止闪烁
        super.onDestroyView();
    }

    public void setEditMode(boolean isEdit) {
        // May run before initLayoutAfter has built the adapter, hence the null check.
        if (newAdapter != null) {
            newAdapter.setEditMode(isEdit);
            newAdapter.notifyDataSetChanged();
        }
        if (isEdit) {//编辑状态,悬浮按钮隐藏
            if (isShow) {
                isShow = false;
                new HideAnimationUtils(false, btnAdd);
            }
        } else {//非编辑状态悬浮按钮显示
            if (!isShow) {
                isShow = true;
                new HideAnimationUtils(true, btnAdd);
            }
        }
    }

    //设置悬浮按钮显示和隐藏
    private void onFloatBtnShowHide() {
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling up (dy < 0) shows the button and scrolling down hides it. dy == 0
                // changes nothing.
                if (dy < 0 && !isShow) {
                    isShow = true;
                    new HideAnimationUtils(true, btnAdd);
                } else if (dy > 0 && isShow) {
                    isShow = false;
                    new HideAnimationUtils(false, btnAdd);
                }
            }
        });
    }

    void onClickAddBle(View view) {
        // A null device with rssi 0 only opens the dialog. The scan is started afterwards.
        onBackFindDev(null, 0);
        mPresenter.scanDiscoverableBle();
    }

    //显示添加设备对话框
    public void onBackFindDev(BluetoothDevice ble, int rssi) {
        if (addDialog == null) {
            addDialog = new AddDeviceInMeshDialog(getMyContext());
            addDialog.setListener(addDevListener);
        }
        // Shown only when not already visible, so repeated calls just add devices to the open
        // dialog.
        if (!addDialog.isShowing()) addDialog.show();
        addDialog.setScanBle(ble, rssi);
    }

    //清除发现的设备
    public void clearFindDev() {
        if (addDialog != null) addDialog.clearFindDev();
    }

    public void dismissFindDialog() {
        if (addDialog != null && addDialog.isShowing()) addDialog.dismiss();
    }

    //加载数据
    public void refreshData() {
        mPresenter.getNotGroupBleList();
    }

    //马上停止定时器
    public void stopAddTimer() {
        mPresenter.onStopAddTimer();
        // the device is in: rejoin now, as the stopped timer would have at its end
        mPresenter.onAgainConnectMesh();
    }

    //刷新一个Item
    public void refreshItem(MyBleBean bleBean) {
        // Finds the row with the same id and replaces it at the same index, so only that position
        // is redrawn. If no row matches, nothing changes.
        for (int i = 0; i < listBle.size(); i++) {
            if (listBle.get(i).getId().equals(bleBean.getId())) {
                listBle.remove(i);
                listBle.add(i, bleBean);
                newAdapter.clearSel();
                newAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    //删除设备
    public void removeBle(String mac) {
        // Builds the keys for loop indexes 0 and 1 of a non-low-power device, e.g. mac "AA" gives
        // "AA_0" and "AA_1".
        String id0 = mac + "_0";
        String id1 = mac + "_1";
        if (dataMap.get(id0) != null || dataMap.get(id1) != null) dataMap.remove(id0);
        if (dataMap.get(id1) != null) dataMap.remove(id1);
        listBle.clear();
        // The rebuilt list follows Hashtable iteration order, not the previous row order.
        List<MyBleBean> list = new ArrayList<>(dataMap.values());
        listBle.addAll(list);
        newAdapter.clearSel();
        newAdapter.replaceData(listBle);
    }

    @Override
    public synchronized void loadNotGroupBleSuccess(List<MyBleBean> dataList) {
        if (dataList == null) return;
        synchronized (dataMap) {
            if (dataList.size() > 0) {
                dataMap.clear();
                for (MyBleBean bleBean : dataList) {
                    if (bleBean.getBleType() == MyBleBean.BLE_DEV_LOW) {
                        dataMap.put(bleBean.getLowPower().getMac(), bleBean);
                    } else {
                        dataMap.put(bleBean.getDevice().btAddrStr + "_" + bleBean.getLoopIndex(), bleBean);//此处解决地址相同的不好区分的问题
                    }
                }
            }
            // From here listBle is the presenter's own list object, and item clicks and
            // refreshItem work on it.
            this.listBle = dataList;
            hideProgress();
            newAdapter.clearSel();
            newAdapter.setNewData(listBle);
        }
    }

    @Override
    public List<MyBleBean> getSelBle() {
        // Returns null before the adapter exists.
        return newAdapter != null ? newAdapter.getSelBle() : null;
    }

    //判断是否全部入网完成了
    @Override
    public void checkEntry() {
        // Asks whether the devices have stopped flashing. "Stopped" ends adding, and "still
        // flashing" runs addAllDevice again. Making the dialog non-cancelable forces one of the
        // two answers. requireNonNull throws if the fragment is detached.
        BaseHintDialog dialog = new BaseHintDialog(Objects.requireNonNull(getContext()))
                .setMessage("设备是否停止闪烁?")
                .setPositiveButton("已停止闪烁", (dialog1, which) -> {
                    mPresenter.stopAddAll();
                })
                .setNegativeButton("闪烁中", (dialog1, which) -> {
                    mPresenter.addAllDevice();
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public boolean isCreateMode() {
        // Create mode is read from the host only when it is a BleMainAtv; any other host gives
        // false.
        if (getActivity() instanceof BleMainAtv)
            return ((BleMainAtv) getActivity()).isCreateMode();
        return false;
    }

}
