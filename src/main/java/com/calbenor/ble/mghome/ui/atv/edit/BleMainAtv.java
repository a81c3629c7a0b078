/*
 * Hosts the device-list screens of a Bluetooth mesh network and routes mesh callbacks to whichever
 * device fragment is currently showing. An intent flag picks the first screen: the new-device
 * fragment in create mode, or the expandable device fragment otherwise. A toolbar edit toggle
 * shows a button bar, and its move button sends the selected devices through the presenter to a
 * room-picker dialog. Mesh callbacks are passed to runOnUiThread before they touch views.
 * Discovered low-power devices get a confirmation dialog before they are added. After an add,
 * devices are put into default groups and the network id, password and name are saved to
 * preferences. State the presenter needs is exposed through the IBleMain getters.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.LogUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.MineMenuBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.ProductBean;
import com.calbenor.ble.mghome.mvp.ivew.atv.IBleMain;
import com.calbenor.ble.mghome.mvp.presenter.atv.BleMainPresenter;
import com.calbenor.ble.mghome.ui.dialog.BaseHintDialog;
import com.calbenor.ble.mghome.ui.dialog.FindLowPowerDialog;
import com.calbenor.ble.mghome.ui.dialog.MoveToRoomDialog;
import com.calbenor.ble.mghome.ui.fgm.MineDeviceExpandFgm;
import com.calbenor.ble.mghome.ui.fgm.MineDeviceFgm;
import com.calbenor.ble.mghome.ui.fgm.NewDeviceFgm;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MySPUtils;
import com.calbenor.ble.mghome.utils.ProductUtils;
import com.calbenor.ble.mghome.utils.view.HideAnimationUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.List;

public class BleMainAtv extends BaseBleActivity<IBleMain, BleMainPresenter> implements IBleMain {

    LinearLayout llBtn;
    ImageView iv1;
    ImageView iv2;
    TextView tvTitle1;
    TextView tvTitle2;
    Button btnCancel;
    Button btnMove;
    FrameLayout mFrame;
    TextView tvMenu;
    TextView tvBack;
    /**
     * Read from the intent in initLayoutAfter. It chooses the first fragment, whether leaving an
     * empty network clears the saved mesh credentials, and whether the default group name is set
     * after devices join.
     */
    private boolean isCreateMeshMode = false;
    /**
     * Tracks whether the button bar is shown, so hintBtnLayout runs the hide animation only once
     * per show.
     */
    private boolean llBtnShow = false;
    private NewDeviceFgm newDevFgm;
    private MineDeviceExpandFgm expandFgm;
    private MineDeviceFgm mineDevFgm;
    private List<MyBleBean> selBle;//选中移动到指定房间的设备
    //被拒绝的可入网蓝牙Mac地址
    private List<String> rejectBluetoothMac = new ArrayList<>();
    //正在入网的低功耗设备Mac地址
    private String enterMeshLowPowerMac = "";
    //入网低功耗蓝牙的产品信息
    private ProductBean.BodyBean lowPowerProduct;
    /**
     * Read and then reset to "" in the status 8 branch of onMeshStatusChanged, after that device
     * has been given its groups.
     */
    private String addBtAddr;//入网成功设备的Mac地址
    private MoveToRoomDialog moveDialog;
    private ProductBean proBean;
    /**
     * Always launches in create mode. A launch without this extra reads false and opens the
     * expandable device list instead.
     */
    public static void openBleMainAtv(Context context) {
        Intent intent = new Intent(context, BleMainAtv.class);
        intent.putExtra("isCreateMeshMode", true);
        context.startActivity(intent);
    }

    private static final boolean useNewFgm = true;

    @Override
    protected BleMainPresenter initPresenter() {
        return new BleMainPresenter();
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        proBean = ProductUtils.getInstance().getpBean();
        tvMenu.setText("编辑");
        ClickUtils.applyGlobalDebouncing(tvBack, this::onClickToolbarCallBack);
        // The menu label doubles as the mode flag. If it reads 编辑, the tap enters edit mode, shows
        // the bar and relabels to 返回. Otherwise it leaves edit mode and hides the bar. Only
        // fragments that are added and visible receive the new mode, and each of them resets the
        // move button's label.
        ClickUtils.applyGlobalDebouncing(tvMenu, view -> {
            boolean isEditMode = false;
            if ("编辑".equals(tvMenu.getText().toString())) {
                isEditMode = true;
                tvMenu.setText("返回");
                showBtnLayout();
            } else {
                tvMenu.setText("编辑");
                hintBtnLayout();

                if (newDevFgm != null && newDevFgm.isAdded() && newDevFgm.isVisible()) {
                    newDevFgm.setEditMode(false);
                }
                if (expandFgm != null && expandFgm.isAdded() && expandFgm.isVisible()) {
                    expandFgm.setEditMode(false);
                }
                if (mineDevFgm != null && mineDevFgm.isAdded() && mineDevFgm.isVisible()) {
                    mineDevFgm.setEditMode(false);
                }
            }
            if (newDevFgm != null && newDevFgm.isAdded() && newDevFgm.isVisible()) {
                newDevFgm.setEditMode(isEditMode);
                btnMove.setText("移动选中设备到其它房间");
            }
            if (expandFgm != null && expandFgm.isAdded() && expandFgm.isVisible()) {
                expandFgm.setEditMode(isEditMode);
                btnMove.setText("移动选中设备到其它房间");
            }
            if (mineDevFgm != null && mineDevFgm.isAdded() && mineDevFgm.isVisible()) {
                mineDevFgm.setEditMode(isEditMode);
                btnMove.setText("移动选中设备到其它房间");
            }
        });
        // Called before the first fragment is shown, so mesh events that arrive during the first
        // load are already delivered to this activity.
        registerMeshCallBack();
        isCreateMeshMode = getIntent().getBooleanExtra("isCreateMeshMode", false);
        if (isCreateMeshMode) {
            showNewFgm();
        } else {
            showMineFgm();
        }
    }

    /**
     * The bar is made visible before the show animation starts, so the animation runs on a view
     * that is on screen.
     */
    private void showBtnLayout() {
        llBtn.setVisibility(View.VISIBLE);
        new HideAnimationUtils(true, llBtn);
        llBtnShow = true;
    }

    /**
     * Does nothing if the bar is already hidden. The bar is set to GONE 400 ms later, which leaves
     * time for the hide animation before the view stops taking space.
     */
    private void hintBtnLayout() {
        if (llBtnShow) {
            new HideAnimationUtils(false, llBtn);
            llBtnShow = false;
            new Handler().postDelayed(() -> llBtn.setVisibility(View.GONE), 400);
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.atv_ble_main;
    }

    /**
     * Handles the tab and button-bar clicks by view id. Ids that no case matches are ignored.
     */
    void onClickBtn(View view) {

        switch (view.getId()) {
            // Both show methods call initTopTitle, which hides the bar and resets the menu label.
            // The fragment being left is taken out of edit mode here so that it matches the
            // toolbar.
            case R.id.rlAdd:{
                    //清理编辑状态
                    if(mineDevFgm!=null)
                        mineDevFgm.setEditMode(false);
                    if(expandFgm!=null)
                        expandFgm.setEditMode(false);
                    showNewFgm();
                }
                break;
            case R.id.rlMine:{
                if(newDevFgm!=null)
                    newDevFgm.setEditMode(false);
                showMineFgm();
            }
            break;
            case R.id.btnCancel: {
                tvMenu.setText("编辑");
                hintBtnLayout();
                if (newDevFgm != null && newDevFgm.isAdded() && newDevFgm.isVisible()) {
                    newDevFgm.setEditMode(false);
                }
                if (expandFgm != null && expandFgm.isAdded() && expandFgm.isVisible()) {
                    expandFgm.setEditMode(false);
                }
                if (mineDevFgm != null && mineDevFgm.isAdded() && mineDevFgm.isVisible()) {
                    mineDevFgm.setEditMode(false);
                }
            }
            break;
            // Takes the selection from the first visible fragment, checked in this order:
            // mineDevFgm, newDevFgm, expandFgm. A null or empty selection shows a warning and
            // stops. If no fragment is visible, nothing happens.
            case R.id.btnMove: {
                if (mineDevFgm != null && mineDevFgm.isAdded() && mineDevFgm.isVisible()) {
                    selBle = mineDevFgm.getSelBle();
                    if (selBle == null || selBle.size() == 0) {
                        showWrong("请选中要移动的设备");
                        return;
                    }
                } else {
                    if (newDevFgm != null && newDevFgm.isAdded() && newDevFgm.isVisible()) {
                        selBle = newDevFgm.getSelBle();
                        if (selBle == null || selBle.size() == 0) {
                            showWrong("请选中要移动的设备");
                            return;
                        }
                    } else {
                        if (expandFgm != null && expandFgm.isAdded() && expandFgm.isVisible()) {
                            selBle = expandFgm.getSelBle();
                            if (selBle == null || selBle.size() == 0) {
                                showWrong("请选中要移动的设备");
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                }
                // selBle stays set for getMoveBle. The room picker itself opens only from
                // loadMenuSuccess, which receives the room menu list.
                mPresenter.getCanSelRoomList();
            }
            break;
        }
    }

    /**
     * true highlights the first tab (the device list) and false highlights the second (new
     * devices). Either way the bar is hidden and the menu reset, so switching tabs always leaves
     * the toolbar out of edit mode.
     */
    private void initTopTitle(boolean isExpandFgm) {
        if (isExpandFgm) {
            iv1.setVisibility(View.VISIBLE);
            tvTitle1.setTextColor(ContextCompat.getColor(this, R.color.txtBlue));
            iv2.setVisibility(View.INVISIBLE);
            tvTitle2.setTextColor(ContextCompat.getColor(this, R.color.txt3));
        } else {
            iv1.setVisibility(View.INVISIBLE);
            tvTitle1.setTextColor(ContextCompat.getColor(this, R.color.txt3));
            iv2.setVisibility(View.VISIBLE);
            tvTitle2.setTextColor(ContextCompat.getColor(this, R.color.txtBlue));
        }
        hintBtnLayout();
        tvMenu.setText("编辑");
    }

    private void showSelRoomDialog() {
        // The dialog is created once and reused. Its listener hands the chosen room bean to the
        // presenter's moveBleToRoom2. The isShowing check keeps a second room-list load from
        // showing it twice.
        if (moveDialog == null) {
            moveDialog = new MoveToRoomDialog(this);
            moveDialog.setListener(bean -> mPresenter.moveBleToRoom2(bean));
        }
        if (!moveDialog.isShowing())
            moveDialog.show();
    }

    /**
     * 设备展示页面
     **/
    private void showMineFgm() {
        // The first call creates the fragment. Later calls reuse the same instance and refresh its
        // data before showing it again.
        if (expandFgm == null) {
            expandFgm = new MineDeviceExpandFgm();
        } else {
            expandFgm.refreshData();
        }
        showFragment(expandFgm, mFrame.getId(), "mineFgm");
        initTopTitle(true);
    }

    private void showNewFgm() {

        // Same pattern as showMineFgm: create the fragment on first use, otherwise refresh the
        // existing instance before showing it.
        if (newDevFgm == null) {
            newDevFgm = new NewDeviceFgm();
        } else {
            newDevFgm.refreshData();
        }
        showFragment(newDevFgm, mFrame.getId(), "newFgm");
        initTopTitle(false);
    }

    @Override
    public void onRefreshChildFgmData() {
        // Only fragments that are added and visible refresh here. A hidden fragment catches up
        // when it is shown again, because both show methods call refreshData on reuse.
        if (newDevFgm != null && newDevFgm.isAdded() && newDevFgm.isVisible()) {
            newDevFgm.refreshData();
        }
        if (mineDevFgm != null && mineDevFgm.isAdded() && mineDevFgm.isVisible()) {
            mineDevFgm.refreshData();
        }
        if (expandFgm != null && expandFgm.isAdded() && expandFgm.isVisible()) {
            expandFgm.refreshData();
        }
    }

    @Override
    public boolean isCreateMode() {
        return isCreateMeshMode;
    }

    @Override
    public String getLowPowerMac() {
        // Returns "" until the user accepts a low-power device in openFindLowPower.
        return enterMeshLowPowerMac;
    }

    @Override
    public ProductBean.BodyBean getLowPowerProductInfo() {
        // Replaced each time a low-power device that is not on the reject list is found. It is
        // null if the product lookup for that device failed.
        return lowPowerProduct;
    }

    /**
     * 状态通知回调
     */
    private void onOffCallBack(MyBleBean bbean) {
        // The rebuilt item is sent to every visible fragment, and each one updates its own copy of
        // that device.
        if (newDevFgm != null && newDevFgm.isAdded() && newDevFgm.isVisible()) {
            newDevFgm.refreshItem(bbean);
        }
        if (mineDevFgm != null && mineDevFgm.isAdded() && mineDevFgm.isVisible()) {
            mineDevFgm.refreshItem(bbean);
        }
        if (expandFgm != null && expandFgm.isAdded() && expandFgm.isVisible()) {
            expandFgm.refreshItem(bbean);
        }
    }

    /**
     * 设备踢出网络后删除设备
     */
    private void removeBle(String bleAddr) {
        // Only the new-device fragment, and only while it is visible, drops the removed device
        // here.
        if (newDevFgm != null && newDevFgm.isAdded() && newDevFgm.isVisible()) {
            newDevFgm.removeBle(bleAddr);
        }
    }

    @Override
    protected void onClickToolbarCallBack(View v) {
        onFinishHint();
    }

    private void onFinishHint() {
        // In create mode, exiting with no devices in the mesh list first asks the user. Choosing
        // 退出 saves empty strings for the mesh password, name and id before finishing. The dialog
        // cannot be dismissed without choosing. If the mesh service instance is null, the activity
        // finishes directly.
        if (isCreateMeshMode) {
            if (MeshService.getInstance() != null && MeshService.getInstance().API_get_list().size() == 0) {
                BaseHintDialog dialog = new BaseHintDialog(this)
                        .setMessage("当前网络没有设备，退出将清空网络信息。")
                        .setPositiveButton("取消", null)
                        .setNegativeButton("退出", (dialogInterface, which) -> {
                            MySPUtils.saveMeshPwd("");
                            MySPUtils.saveMeshName("");
                            MySPUtils.saveMeshId("");
                            ActivityUtils.finishActivity(this, true);
                        });
                dialog.setCancelable(false);
                dialog.show();
            } else {
                ActivityUtils.finishActivity(this, true);
            }
        } else {
            ActivityUtils.finishActivity(this, true);
        }
    }

    //弹出入网低功耗蓝牙提示框
    private void openFindLowPower(BluetoothDevice dev, int rssi, int cidPid, int level, int appearance) {
        // The dialog is shown before the MAC and listener are set. The listener closes over dev,
        // so both buttons act on this device's address.
        FindLowPowerDialog dialog = new FindLowPowerDialog(this);
        dialog.show();
        dialog.setMac(dev.getAddress());
        dialog.setListener(new FindLowPowerDialog.OnFindLowPowerDialogListener() {
            @Override
            public void onClickCancel() {
                // The address is put on the reject list so that later finds of this device are
                // only logged. Discovery, which was stopped when the device was found, is then
                // restarted.
                if (newDevFgm != null && newDevFgm.isAdded() && newDevFgm.isVisible()) {
                    newDevFgm.clearFindDev();
                }
                rejectBluetoothMac.add(dev.getAddress());
                MeshService.getInstance().API_scan_discoverable_dev(true);
            }

            @Override
            public void onClickEnter() {
                // The application flags are set before the current network is exited and the add
                // is started. isAddDeviceMode makes the status 8 branch assign default groups even
                // outside create mode. Recording the MAC lets onDeviceAddStatus recognise this
                // device when its add succeeds.
                if (newDevFgm != null && newDevFgm.isAdded() && newDevFgm.isVisible()) {
                    newDevFgm.dismissFindDialog();
                }
                BaseApplication.needReJoin = false;
                BaseApplication.isAddDeviceMode = true;
                BaseApplication.isUpdateMeshName = true;//入网成功后更新Mesh网名称
                MeshService.getInstance().API_exit_mesh();//退出当前网络
                enterMeshLowPowerMac = dev.getAddress();//低功耗设备入网
                MeshService.getInstance().API_add_device(enterMeshLowPowerMac);
            }
        });
    }

    //低功耗设备入网【mac】
    @Override
    public void onDiscoverableDeviceFound(final BluetoothDevice dev, int rssi, int cidPid, int level, int appearance) {
        // The device is classified on the UI thread, because every branch can touch dialogs or
        // fragments.
        super.onDiscoverableDeviceFound(dev, rssi, cidPid, level, appearance);
        runOnUiThread(() -> {
            // The low 16 bits of the cidPid value are the company id and the next 16 bits are the
            // product id, the order isLowPower and getProductBean take them in. The shift happens
            // before the mask, and the mask drops any sign-extended high bits.
            int companyId = cidPid & 0xFFFF;
            int productId = cidPid >> 16 & 0xFFFF;
            //低功耗产品
            if (ProductUtils.getInstance().isLowPower(companyId, productId)) {
                if (!rejectBluetoothMac.contains(dev.getAddress())) {
                    Log.e("BleMainAtv==>>", "搜索到一个可入网的低功耗蓝牙:"+dev.getAddress());
                    //获取低功耗产品信息
                    lowPowerProduct = ProductUtils.getInstance().getProductBean(companyId, productId);
                    // If no product data is found, an error is shown and the device is skipped.
                    // Discovery keeps running because it has not been stopped yet.
                    if(lowPowerProduct==null){
                        showErr("低功耗蓝牙产品信息异常，请重试");
                        return;
                    }
                    // Discovery stops before the dialog opens, so further finds cannot open more
                    // dialogs while the user decides. Cancel restarts it.
                    MeshService.getInstance().API_scan_discoverable_dev(false);//关闭设备扫描
                    openFindLowPower(dev, rssi, cidPid, level, appearance);
                } else {
                    Log.e("BleMainAtv==>>", "搜索到一个已经被拒绝的低功耗蓝牙:"+dev.getAddress());
                }
            } else {
                Log.e("BleMainAtv==>>", "搜索到非低功耗蓝牙:"+dev.getAddress());
                if (newDevFgm != null && newDevFgm.isAdded() && newDevFgm.isVisible()) {
                    newDevFgm.onBackFindDev(dev, rssi);
                }
            }
        });
    }

    @Override
    public void onDeviceAddStatus(final String mac, int status) {
        // Only Util.PL_OK is acted on. Any other status is only logged.
        super.onDeviceAddStatus(mac, status);
        Log.e("BleMainAtv==>> 设备入网： ", "device:"+mac+"   status:"+status);
        runOnUiThread(() -> {
            if (status == Util.PL_OK) {
                // Recorded for every successful add, so the status 8 branch can give this device
                // its groups.
                addBtAddr = mac;
                //扫描到低功耗蓝牙入网成功
                if (enterMeshLowPowerMac.equals(mac)) {
                    mPresenter.enterLowPowerBle();
                } else {
                    if (newDevFgm != null && newDevFgm.isAdded() && newDevFgm.isVisible()) {
                        newDevFgm.stopAddTimer();
                    }
                }
            }
        });
    }

    //异步删除 “离开网络-成功”
    @Override
    public void onDeviceDeleted(byte addressType, byte[] des_addr, byte status) {
        super.onDeviceDeleted(addressType, des_addr, status);
        DeviceBean dev = null;
        // addressType 1 looks the device up by virtual address, and any other value looks it up by
        // MAC. Devices that cannot be found are ignored.
        if (1 == addressType) {
            dev = MeshService.getInstance().API_get_device_by_vaddr(des_addr);
        } else {
            dev = MeshService.getInstance().API_get_device_by_mac(des_addr);
        }
        if (dev != null) {
            final DeviceBean finalDev = dev;
            runOnUiThread(() -> {
                showToast("设备:"+finalDev.btAddrStr + " 移除成功");
                // In this file, this progress indicator is hidden only in onMeshStatusChanged.
                showProgress("更新设备..");
                removeBle(finalDev.btAddrStr);
            });
        }
    }

    // 保存网络信息
    private void saveMeshInfo() {
        // Runs only while connected. The first four bytes of the mesh info become an int, stored
        // as a decimal string. The password bytes are decoded with the platform default charset,
        // and the name comes from BaseApplication.MESH_NAME.
        if (MeshService.getInstance().API_get_connection_status()) {
            byte[] meshInfo = MeshService.getInstance().API_get_mesh_info();
            byte[] meshId = new byte[4];
            System.arraycopy(meshInfo, 0, meshId, 0, 4);
            int id = BleUtil.byte2int(meshId);
            String meshPwd = new String(MeshService.pwd);
            MySPUtils.saveMeshId(String.valueOf(id));
            MySPUtils.saveMeshPwd(meshPwd);
            MySPUtils.saveMeshName(BaseApplication.MESH_NAME);
        }
    }

    @Override
    public void onMeshStatusChanged(int mesh_status, String message) {
        super.onMeshStatusChanged(mesh_status, message);
        runOnUiThread(() -> {
            // Only statuses 4, 6, 8 and 11 are handled. Every other value is ignored.
            switch (mesh_status) {
                case 4:
                    hideProgress();
                    // The warning text depends on whether the service still reports a connection
                    // at the moment this status arrives.
                    if (MeshService.getInstance().API_get_connection_status()) {
                        showWrong("网络成功连接，请检查设备是否已经入网");
                    } else {
                        showWrong("连接失败，请重试");
                    }
                    break;
                case 6:
                    saveMeshInfo();
                    break;
                case 8:
                    // The work runs only when the service's device count equals the size of its
                    // device list. Otherwise this status does nothing.
                    if (MeshService.getInstance().API_get_dev_num() == MeshService.getInstance().API_get_list().size()) {
                        GroupNameManagement.getInstance().startGroupNameUpdate();
                        hideProgress();
                        onRefreshChildFgmData();
                        // The newly added device gets a group list that starts with 0. Devices
                        // with the listed light app ids add 255, and the two curtain ids add 254.
                        // The loop stops at the first device whose MAC matches, and addBtAddr is
                        // then cleared so a later status 8 does not repeat the call.
                        if (!TextUtils.isEmpty(addBtAddr)) {
                            for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
                                if (MeshService.getInstance().API_get_list().get(i).btAddrStr.equals(addBtAddr)) {
                                    List<Integer> mList = new ArrayList<>();
                                    mList.add(0);
                                    int appid = MGDeviceUtils.getDevAppId(MeshService.getInstance().API_get_list().get(i));
                                    switch (appid) {
                                        case APPConstant.HSL:
                                        case APPConstant.CTL:
                                        case APPConstant.HSL1:
                                        case APPConstant.CTL2:
                                        case APPConstant.CTL1:
                                        case APPConstant.LIGHT0_10V2:
                                        case APPConstant.MAGE_LIGHT6:
                                        case APPConstant.APP_ID_INSONA_K7_LOAD:
                                        case APPConstant.LIGHT0_10V_LIGHTNESS:
                                        case APPConstant.LIGHT0_10V:
                                            mList.add(255);
                                            break;
                                        case APPConstant.INSONA_CURTAIN:
                                        case APPConstant.INSONA_CURTAIN2:
                                            mList.add(254);
                                            break;
                                    }
                                    MeshService.getInstance().setGroups(MeshService.getInstance().API_get_list().get(i).vAddr, -2147418113, mList, (byte) 2);//加入所有设备组
                                    break;
                                }
                            }
                            addBtAddr = "";//清空Mac地址
                        }
                        // The add-mode flag is cleared first, so the sweep runs once per add.
                        // Devices with no unit info are skipped. Only a device whose first unit
                        // has an empty or null group list gets the default groups, built the same
                        // way as above but sent with 0 as the last argument.
                        if (isCreateMeshMode || BaseApplication.isAddDeviceMode) {
                            BaseApplication.isAddDeviceMode = false;
                            List<DeviceBean> clist = MeshService.getInstance().API_get_list();
                            // 为了把所有的设备增加到所有设备组中，这里需要遍历所有的设备
                            if (clist != null && clist.size() > 0) {
                                for (DeviceBean device : clist) {
                                    List<DeviceBean.UnitInfo> unitInfoList = device.unitInfoList;
                                    if (unitInfoList != null && unitInfoList.size() > 0) {
                                        // 只检查第一路的组信息
                                        boolean haveGroup = false;
                                        if (unitInfoList != null && unitInfoList.size() > 0) {
                                            List<Integer> groupList = unitInfoList.get(0).groupList;
                                            if (groupList != null && groupList.size() >= 1) {
                                                haveGroup = true;
                                            }
                                        }
                                        if (!haveGroup) {//默认都加入到所有设备组
                                            List<Integer> mList = new ArrayList<>();
                                            mList.add(0);
                                            int appid = MGDeviceUtils.getDevAppId(device);
                                            switch (appid) {
                                                case APPConstant.HSL:
                                                case APPConstant.CTL:
                                                case APPConstant.HSL1:
                                                case APPConstant.CTL2:
                                                case APPConstant.CTL1:
                                                case APPConstant.LIGHT0_10V2:
                                                case APPConstant.MAGE_LIGHT6:
                                                case APPConstant.APP_ID_INSONA_K7_LOAD:
                                                case APPConstant.LIGHT0_10V_LIGHTNESS:
                                                case APPConstant.LIGHT0_10V:
                                                    mList.add(255);
                                                    break;
                                                case APPConstant.INSONA_CURTAIN:
                                                case APPConstant.INSONA_CURTAIN2:
                                                    mList.add(254);
                                                    break;
                                            }
                                            MeshService.getInstance().setGroups(device.vAddr, -2147418113, mList, (byte) 0);//加入所有设备组
                                        }
                                    }
                                }
                            }
                            // In create mode, and only while connected, the group name 所有设备 is
                            // sent to the broadcast address. Its version comes from
                            // GroupNameManagement.getNextGroupNameVersion(0).
                            if (isCreateMeshMode) {
                                if (MeshService.getInstance().API_get_connection_status()) {
                                    MeshService.getInstance().groupNameSet(MeshService.broadcast_addr, (byte) 0, (short) GroupNameManagement.getInstance().getNextGroupNameVersion(0), Util.toUtf8("所有设备"), (byte) 2);
                                }
                            }
                        }
                    }
                    break;
                case 11:
                    // Progress is hidden here only when the device list is empty. Otherwise it is
                    // left to the status 8 branch.
                    if (MeshService.getInstance().API_get_list().size() == 0) {
                        hideProgress();
                    }
                    break;
            }
        });
    }

    @Override
    public void onOnoffStatus(byte addressType, byte[] des_addr, byte port_id, byte onoff) {
        super.onOnoffStatus(addressType, des_addr, port_id, onoff);
        DeviceBean dev = null;
        // Same lookup rule as onDeviceDeleted: addressType 1 uses the virtual address. Unknown
        // devices are ignored.
        if (1 == addressType) {
            dev = MeshService.getInstance().API_get_device_by_vaddr(des_addr);
        } else {
            dev = MeshService.getInstance().API_get_device_by_mac(des_addr);
        }
        if (dev != null) {
            final MyBleBean bbean;
            final DeviceBean finalDev = dev;
            // The item is built before the post, and its type depends on the device's app id. For
            // button and K7 load devices it is a loop item named deviceName#port: a device named
            // Switch on port 2 gives Switch#2. Because port_id is a byte, it formats as signed
            // decimal. MAGE_LIGHT6 uses a device loop item at 0, and every other app id uses a
            // plain device item at 0.
            switch (MGDeviceUtils.getDevAppId(finalDev)) {
                case APPConstant.BUTTON_SETTING:
                case APPConstant.APP_ID_INSONA_K7_LOAD:
                    bbean = new MyBleBean(finalDev, MyBleBean.BLE_LOOP, String.format("%s#%s", finalDev.deviceName, port_id), port_id);
                    break;
                case APPConstant.MAGE_LIGHT6:
                    bbean = new MyBleBean(finalDev, MyBleBean.BLE_DEV_LOOP, 0);
                    break;
                default:
                    bbean = new MyBleBean(finalDev, MyBleBean.BLE_DEV, 0);
                    break;
            }
            runOnUiThread(() -> onOffCallBack(bbean));
        }
    }

    @Override
    public void onDeviceNameChanged(byte addressType, byte[] des_addr, byte status, String dev_name) {
        super.onDeviceNameChanged(addressType, des_addr, status, dev_name);
        // A name change refreshes whole fragment lists rather than a single item.
        runOnUiThread(this::onRefreshChildFgmData);
    }

    @Override
    public void onGroupStatus(byte addtype, byte[] addr, byte status, byte group, DeviceBean device) {
        super.onGroupStatus(addtype, addr, status, group, device);
        // Group changes also refresh whole lists, so group membership shown in the fragments stays
        // current.
        runOnUiThread(this::onRefreshChildFgmData);
    }

    @Override
    public void onGroupManagementStatusChanged(int status) {
        super.onGroupManagementStatusChanged(status);
        // Group management status is only logged. No screen changes on this callback.
        LogUtils.e(" == >>> 设备界面  组回调成功  status ==>>"+status);
    }

    @Override
    public void loadMenuSuccess(List<MineMenuBean> menus) {
        // The dialog is shown first, which guarantees moveDialog is non-null before the room list
        // is set on it.
        showSelRoomDialog();
        moveDialog.setSelData(menus);
    }

    @Override
    public List<MyBleBean> getMoveBle() {
        // Returns the selection captured by the last btnMove click. It is null if move was never
        // pressed.
        return selBle;
    }


}
