/*
 * Lists the mesh networks found by a Bluetooth scan and lets the user join one with a password or
 * create a new one. It leaves the screen once the joined mesh's group names are loaded. Scan
 * reports arrive in onHomeidFound and are collected in mapMesh, and the list is only rebuilt when
 * onScanMeshFinish fires. Joining hands the mesh id and password to MeshService. Status callbacks
 * then drive the progress text, the optimizing phase held in bleOptimizing and finishOptimizing,
 * and the saving of id, password and name in saveMeshInfo. isCreateMesh and inputPwd are set by
 * the dialogs and read by the status handlers to pick the next screen.
 */
package com.calbenor.ble.mghome.ui.atv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.entity.MeshBean;
import com.calbenor.ble.mghome.mvp.ivew.atv.IMeshManager;
import com.calbenor.ble.mghome.mvp.presenter.atv.MeshManagerPresenter;
import com.calbenor.ble.mghome.ui.adapter.atv.MeshListAdapter;
import com.calbenor.ble.mghome.ui.atv.edit.BleMainAtv;
import com.calbenor.ble.mghome.ui.custom.EmptyView;
import com.calbenor.ble.mghome.ui.dialog.BaseHintDialog;
import com.calbenor.ble.mghome.ui.dialog.CreateMeshDialog;
import com.calbenor.ble.mghome.ui.dialog.InputNameDialog;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.calbenor.ble.mghome.utils.MySPUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import butterknife.BindView;

/**
 * <pre>
 *     desc   : Mesh网络管理
 * </pre>
 */

public class MeshManagerAtv extends BaseBleActivity<IMeshManager, MeshManagerPresenter> implements
        IMeshManager, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.mRecycler)
    RecyclerView mRecycler;
    /**
     * Built on the first initRecycler call, then reused through setConnectMeshId and setNewData on
     * later calls.
     */
    private MeshListAdapter meshAdapter;

    /**
     * Decimal string of the connected mesh id. It starts from the intent extra and is overwritten
     * from MeshService whenever a connection is up. The click listener compares against it to
     * ignore taps on the joined mesh, and the adapter uses it to mark that entry.
     */
    private String connectMeshId;

    /**
     * Keyed by home id, so repeated reports of one mesh during a scan give a single entry that
     * keeps the first name seen.
     */
    private Map<String, MeshBean> mapMesh = new HashMap<>();

    /**
     * Set true only by a successful optimization (status 2) and never reset here. Status 6 saves
     * the mesh info only once it is true.
     */
    private boolean finishOptimizing = false;

    private CreateMeshDialog createMeshDialog;

    /**
     * True after the create dialog is confirmed and false after tapping an existing mesh. Status
     * 11 and group-management status 1 branch on it.
     */
    private boolean isCreateMesh = false;

    /**
     * Password for the mesh being joined or created. It stays null until the user enters one,
     * which keeps saveMeshInfo from storing anything.
     */
    private String inputPwd;

    @BindView(R.id.tvBack)
    TextView tvBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvMenu)
    TextView tvMenu;
    @BindView(R.id.mSwipe)
    SwipeRefreshLayout mSwipe;
    /**
     * Created on the first tap and reused afterwards.
     */
    private InputNameDialog inputNameDialog;


    //打开此activity
    public static void openMeshManagerAtv(Activity activity, int requestCode, String meshId) {
        // The caller gets RESULT_OK back from onFinishAtv when this screen closes with another
        // activity still below it.
        Intent i = new Intent(activity, MeshManagerAtv.class);
        i.putExtra("connectMeshId", meshId);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that every back press goes through onFinishAtv instead of the
        // default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onFinishAtv();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Decides how to leave depending on the activity stack.
     */
    private void onFinishAtv() {
        List<Activity> activityList = ActivityUtils.getActivityList();
        // With two or more tracked activities, this one simply finishes and the one underneath
        // shows again.
        if (activityList != null && activityList.size() >= 2) {
            setResult(Activity.RESULT_OK);
            ActivityUtils.finishActivity(this, true);
        } else {
            // 1、判断当前mesh是否连接
            if (MeshService.getInstance() != null && MeshService.getInstance().API_get_connection_status()) {
                ActivityUtils.startActivity(HomeMainAtv.class);
                ActivityUtils.finishActivity(this, true);
            } else {
                BaseHintDialog baseHintDialog = new BaseHintDialog(this);
                baseHintDialog.setMessage("网络暂未连接，是否退出网络管理界面?").
                        setPositiveButton("不退出", null).
                        setNegativeButton("退出", (dialog, which) -> {
                            ActivityUtils.startActivity(HomeMainAtv.class);
                            ActivityUtils.finishActivity(this, true);
                        })
                        .show();
            }
        }
    }


    @Override
    protected void onBleOn() {
        // The start-up only runs while bluetoothIsOpen is still false.
        if (!this.bluetoothIsOpen) {
            super.onBleOn();
            Intent startIntent = new Intent(this, MeshService.class);
            startService(startIntent);
            // A Handler built with no arguments runs the posted code on the calling thread's
            // looper, here 300 ms after startService is called.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //mesh注册各种回调广播 数据回调等
                    registerMeshCallBack();
                    MeshService.test_logging = false;
                    MeshService.test_func = "smoker ==>>";
                    //扫描MESH
                    mPresenter.scanMesh();
                }
            }, 300);
        }
    }

    @Override
    protected void onClickToolbarCallBack(View v) {
        onFinishAtv();
    }

    @Override
    protected MeshManagerPresenter initPresenter() {
        return new MeshManagerPresenter();
    }

    private BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Reads the bean at the tapped position from the adapter's current data, so it matches
            // what is on screen.
            final MeshBean bean = meshAdapter.getData().get(position);
            if (bean.getMeshId().equals(connectMeshId)) {
                return;
            }
            // Marks this as a join, so status 11 does not end a create flow and group completion
            // opens HomeMainAtv.
            isCreateMesh = false;
            //显示对话框输入密码
            if (inputNameDialog == null) {
                inputNameDialog = new InputNameDialog(MeshManagerAtv.this);
            }
            // 每次点击都重新设置回调，保证连接的是当前点击的mesh
            inputNameDialog.setCallBack(password -> {
                //成功输入密码后，连接该mesh
                inputPwd = password;
                // Set when the password is entered, so saveMeshInfo stores this mesh's name.
                BaseApplication.MESH_NAME = bean.getMeshName();
                if (MeshService.getInstance() != null) {
                    //清除原有的分组
                    if (!TextUtils.isEmpty(MeshUtils.getMeshId())) {
                        GroupNameManagement.getInstance().clearMeshGroupNameInfo(MeshUtils.getMeshId());
                    }
                    MeshService.getInstance().API_scan_homeid(false);
                    // The mesh id must be a decimal integer string, because parseInt throws
                    // NumberFormatException otherwise. For example, "305" becomes 305 and is then
                    // converted to bytes by int2byte.
                    byte[] meshId = BleUtil.int2byte(Integer.parseInt(bean.getMeshId()));
                    MeshService.getInstance().API_set_mesh_info(meshId,
                            password.getBytes(),
                            (byte) 0xa6);
                    // After rejoining, progress stays visible until status 6 with
                    // finishOptimizing, a wrong password, a failed optimization or
                    // group-management status 1 hides it.
                    MeshService.getInstance().API_auto_rejoin_mesh();
                    showProgress("");
                }
            });
            // initPasswordStyle is applied right after show(). Title and hint are reset on every
            // tap, so they always name the tapped mesh.
            if (!inputNameDialog.isShowing()) {
                inputNameDialog.show();
                inputNameDialog.initPasswordStyle();
            }
            inputNameDialog.setTvTitle(bean.getMeshName());
            inputNameDialog.setEditHint("请输入网络密码");
        }
    };

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        // Sets the toolbar texts and wires back and add. The create dialog is built once.
        tvTitle.setText("网络管理");
        tvMenu.setText("添加");
        ClickUtils.applyGlobalDebouncing(tvBack, v -> {
            onClickToolbarCallBack(v);
        });
        ClickUtils.applyGlobalDebouncing(tvMenu, v -> {
            if (createMeshDialog == null) {
                createMeshDialog = new CreateMeshDialog(MeshManagerAtv.this);
                // On confirm, the old mesh's groups are cleared, isCreateMesh and inputPwd are
                // set, and creation is handed to the presenter.
                createMeshDialog.setOnBack((meshName, etPwdStr) -> {
                    //创建mesh前，先清除原有的分组
                    if (!TextUtils.isEmpty(MeshUtils.getMeshId())) {
                        GroupNameManagement.getInstance().clearMeshGroupNameInfo(MeshUtils.getMeshId());
                    }
                    isCreateMesh = true;
                    inputPwd = etPwdStr;
                    mPresenter.onCreateMesh(meshName, etPwdStr);

                });
            }
            if (!createMeshDialog.isShowing()) {
                createMeshDialog.show();
            }
        });
        // A missing extra becomes "" rather than null.
        connectMeshId = getIntent().getStringExtra("connectMeshId");
        if (TextUtils.isEmpty(connectMeshId)) {
            connectMeshId = "";
        }
        // Starts with an empty list, so the empty view shows until the first scan finishes.
        initRecycler(new ArrayList<>());
        // Unregisters data channels 0x20 through 0x31 (18 ids), then registers only 0xFB.
        for (int i = 0; i < 0x12; i++) {
            byte id = (byte) (i + 0x20);
            MeshService.getInstance().API_unregister_mesh_data_channel(id);
        }
        MeshService.getInstance().API_register_mesh_data_channel((byte) 0xFB);
        //接收rssi回调
        MeshService.getInstance().API_set_scan_rss_enable(true);
        mSwipe.setOnRefreshListener(this);
        showProgress("正在扫描网络");
    }

    @Override
    protected void onDestroy() {
        // Stops the presenter's home-id search and any creation in progress before the base
        // teardown.
        mPresenter.stopFindHome();
        mPresenter.onStopCreate();
        super.onDestroy();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.atv_mesh_manger;
    }

    @Override
    public void onHomeidFound(String homeid, String name) {
        // Only collects results. The list on screen changes when onScanMeshFinish runs.
        super.onHomeidFound(homeid, name);
        //将搜索到的蓝牙添加进户列表
        if (!mapMesh.containsKey(homeid)) {
            mapMesh.put(homeid, new MeshBean(homeid, name));
        }

    }

    @Override
    public void onScanMeshFinish() {
        hideProgress();
        // Copies the HashMap values, so list order follows the map and not the order the meshes
        // were found.
        initRecycler(new ArrayList<>(mapMesh.values()));
        if (mSwipe != null) {
            mSwipe.setRefreshing(false);
        }
    }

    @Override
    public List<MeshBean> getFindMesh() {
        // Returns the adapter's own backing list, or null before the adapter exists.
        return meshAdapter == null ? null : meshAdapter.getData();
    }

    @Override
    public void onCreateMeshFromAddDevice() {
        // Opens BleMainAtv, then finishes this screen.
        BleMainAtv.openBleMainAtv(this);
        ActivityUtils.finishActivity(this, true);
    }

    private void initRecycler(List<MeshBean> list) {
        // When connected, the id is refreshed from the first 4 bytes of API_get_mesh_info via
        // byte2int. If those bytes give 305, connectMeshId becomes "305". The mesh info must be at
        // least 4 bytes long, or arraycopy throws.
        if (MeshService.getInstance().API_get_connection_status()) {
            byte[] mesh_info = MeshService.getInstance().API_get_mesh_info();
            byte[] meshIdInfo = new byte[4];
            System.arraycopy(mesh_info, 0, meshIdInfo, 0, 4);
            this.connectMeshId = String.valueOf(BleUtil.byte2int(meshIdInfo));
        }
        if (meshAdapter == null) {
            meshAdapter = new MeshListAdapter(list, connectMeshId);
            EmptyView emptyView = new EmptyView(this);
            emptyView.setHint("暂无可用网络，点击刷新");
            // The empty view is attached only when the adapter is first created, and tapping it
            // rescans.
            meshAdapter.setEmptyView(emptyView);
            mRecycler.setAdapter(meshAdapter);
            meshAdapter.setOnItemChildClickListener(onItemChildClickListener);
            ClickUtils.applyGlobalDebouncing(emptyView, v -> {
                mPresenter.scanMesh();
            });
        } else {
            meshAdapter.setConnectMeshId(connectMeshId);
            meshAdapter.setNewData(list);
        }

    }

    //保存网络连接信息
    private void saveMeshInfo() {
        // Does nothing unless connected and a password was entered on this screen. It is called
        // from status 6 (after optimizing) and status
        // 8 (all devices loaded), so it can run twice for one join.
        if (inputPwd != null && MeshService.getInstance().API_get_connection_status()) {
            // Derives the id the same way initRecycler does, persists id, password and
            // BaseApplication.MESH_NAME, then redraws the list so the new mesh is marked.
            byte[] mesh_info = MeshService.getInstance().API_get_mesh_info();
            byte[] meshIdInfo = new byte[4];
            System.arraycopy(mesh_info, 0, meshIdInfo, 0, 4);
            this.connectMeshId = String.valueOf(BleUtil.byte2int(meshIdInfo));
            MySPUtils.saveMeshId(connectMeshId);
            MySPUtils.saveMeshPwd(inputPwd);
            MySPUtils.saveMeshName(BaseApplication.MESH_NAME);
            meshAdapter.setConnectMeshId(connectMeshId);
            meshAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 0、==>> mesh扫描中
     * 1、==>> mesh连接中
     * 2、==>> mesh 重新连接中
     * 3、==>> mesh 连接完成
     * 4、==>> mesh 连接好了
     * 5、==>> mesh 连接断开
     * 6、 加入成功，正在初始化设备
     * 7、 mesh发生改变
     * 8、 mesh里的设备发生改变
     * 9、 密码错误
     * 10、==>> Already Connected
     * 11、==>> 当前设备是外围设备 mesh Peripheral
     * 12、==>> mesh 连接失败
     * 13、==>> mesh 开始连接
     */
    @Override
    public void onMeshStatusChanged(final int status, String addr) {
        // The base class handles the status first. While optimizing, every status is dropped here.
        super.onMeshStatusChanged(status, addr);
        if (bleOptimizing) {
            return;
        }
        // runOnUiThread runs at once on the main thread and posts otherwise, so the switch always
        // touches views on the main thread.
        runOnUiThread(() -> {
            switch (status) {
                case 0:
                    LogUtils.e("==>> mesh扫描中");
                    break;

                case 1:
                    LogUtils.e("==>> mesh连接中");
                    break;

                case 2:
                    LogUtils.e("==>> mesh 重新连接中");
                    break;

                case 3:
                    LogUtils.e("==>> mesh 连接完成");
                    break;

                case 4:
                    LogUtils.e("==>> mesh 连接好了");
                    break;

                case 5:
                    LogUtils.e("==>> mesh 连接断开");
                    break;

                case 6:
                    // The progress text is always shown. Saving happens here only if optimizing
                    // has finished and the link is up; otherwise status 8 does it.
                    showProgress("加入成功，正在初始化设备...");
                    if (MeshService.getInstance().API_get_connection_status() && finishOptimizing) {
                        hideProgress();
                        saveMeshInfo();
                    }
                    break;

                case 7:
                    LogUtils.e("==>> mesh mesh发生改变");
                    break;

                case 8:
                    LogUtils.e("==>> mesh mesh里的设备发生改变");
                    // Saves only when the device count matches the listed devices. The group-name
                    // update started here reports back through onGroupManagementStatusChanged.
                    int devNum = MeshService.getInstance().API_get_dev_num();
                    List<?> meshDevInfoList = MeshService.getInstance().API_get_list();
                    if (devNum == meshDevInfoList.size()) {
                        LogUtils.e("==>> 设备加载完成");
                        //启动分组管理
                        GroupNameManagement.getInstance().startGroupNameUpdate();
                        saveMeshInfo();
                    }
                    break;

                case 9:
                    LogUtils.e("==>> mesh 密码错误");
                    // A wrong password clears needReJoin and exits the mesh, so the user can tap
                    // the entry again and retry.
                    BaseApplication.needReJoin = false;
                    hideProgress();
                    showErr("密码错误，请重新输入");
                    MeshService.getInstance().API_exit_mesh();
                    break;

                case 10:
                    LogUtils.e("mesh里的设备发生改变 Already Connected");
                    break;

                case 12:
                    LogUtils.e("==>> mesh连接失败");
                    break;

                case 11:
                    LogUtils.e("==>> 当前设备是外围设备 mesh Peripheral");
                    // Only a create flow reacts: creation stops and BleMainAtv opens. During a
                    // join this status is just logged.
                    if (isCreateMesh) {
                        mPresenter.onStopCreate();
                        onCreateMeshFromAddDevice();
                    }
                    break;

                case 13:
                    LogUtils.e("==>> mesh开始连接");
                    break;


            }
        });
    }

    @Override
    public void onGroupManagementStatusChanged(int status) {
        super.onGroupManagementStatusChanged(status);
        LogUtils.e(" == >>> 分组回调成功  status ==>>" + status);
        // Status 1 ends the flow: BleMainAtv opens for a create, HomeMainAtv for a join, and this
        // screen finishes. Other statuses are only logged.
        if (status == 1) {
            runOnUiThread(() -> {
                hideProgress();
                if (isCreateMesh) {
                    BleMainAtv.openBleMainAtv(MeshManagerAtv.this);
                } else {
                    ActivityUtils.startActivity(HomeMainAtv.class);
                }
                ActivityUtils.finishActivity(this, true);
            });
        }
    }

    @Override
    public void onJoinMethodAutoSelect(final int status, final int parameter) {
        LogUtils.e("30、==>> 连接方法自动选择 ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 0 开始检测，1 检测进度，2 检测完成，3 检测失败
                if (status == 0) {
                    bleOptimizing = true;
                    MeshService.getInstance().API_join_mesh_method_detect();
                    showProgress("正在优化网络");
                    LogUtils.e("== >> mesh 正在检测");
                } else if (status == 1) {
                    // Both branches show the same percentage text and differ only in the log line.
                    // For example, a parameter of 40 shows "正在优化网络  40%".
                    if (100 == parameter) {
                        showProgress("正在优化网络  " + parameter + "%");
                        LogUtils.e("== >> mesh 检测完成 100%  1");
                    } else {
                        LogUtils.e("== >> mesh 检测中  " + parameter + "%");
                        showProgress("正在优化网络  " + parameter + "%");
                    }
                } else if (status == 2) {
                    // Success clears the mute, rejoins, and sets finishOptimizing so a later
                    // status 6 saves the mesh info.
                    bleOptimizing = false;
                    MeshService.getInstance().API_auto_rejoin_mesh();
                    finishOptimizing = true;
                    LogUtils.e("== >> mesh 检测完成 100%  2");
                    showProgress("优化网络成功");
                } else if (status == 3) {
                    // Failure also rejoins, but leaves finishOptimizing unchanged. Any other
                    // status value is ignored.
                    bleOptimizing = false;
                    MeshService.getInstance().API_auto_rejoin_mesh();
                    LogUtils.e("== >> mesh 检测失败 ");
                    showToast("优化网络失败，请重试");
                    hideProgress();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clearing first means meshes that stopped advertising drop out at the next scan finish.
        mapMesh.clear();
        mPresenter.scanMesh();
    }
}
