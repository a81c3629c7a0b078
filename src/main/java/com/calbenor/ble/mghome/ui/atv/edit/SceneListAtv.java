/*
 * Shows the scene list and keeps it in step with the scenes stored on mesh devices. onResume
 * registers the mesh callback and, 500 ms later, asks the presenter to scan. The presenter calls
 * syncSize with the number of replies to expect. Each onSceneRegStatus reply then adds its scene
 * ids to meshSceneAll and a SyncSceneBean to listSync, and once the count is reached syncMeshData
 * runs. The presenter delivers scenes through loadSceneList. Row taps recall a scene over the mesh
 * broadcast address or call the presenter to delete, rename, open details or save a new order.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.SceneBean;
import com.calbenor.ble.mghome.entity.SyncSceneBean;
import com.calbenor.ble.mghome.mvp.ivew.atv.ISceneList;
import com.calbenor.ble.mghome.mvp.presenter.atv.SceneListPresenter;
import com.calbenor.ble.mghome.ui.adapter.atv.SceneListAdapter;
import com.calbenor.ble.mghome.ui.custom.EmptyView;
import com.calbenor.ble.mghome.ui.custom.SyncSceneLayout;
import com.calbenor.ble.mghome.ui.dialog.BaseHintDialog;
import com.calbenor.ble.mghome.ui.dialog.InputNameDialog;
import com.calbenor.ble.mghome.utils.view.HideAnimationUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.OnClick;

public class SceneListAtv extends BaseBleActivity<ISceneList, SceneListPresenter> implements ISceneList, SyncSceneLayout.OnSyncSceneLayoutCallBackListener {

    @BindView(R.id.mRecycler)
    RecyclerView mRecycler;
    @BindView(R.id.btnAdd)
    ImageView btnAdd;
    @BindView(R.id.mySyncLayout)
    SyncSceneLayout syncLayout;
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.tvBack)
    TextView tvBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvMenu)
    TextView tvMenu;

    /**
     * Time in milliseconds of the last row tap. The 500 ms repeat-tap check on llScene compares
     * against it.
     */
    private Long oldTime = 0L;
    private SceneListAdapter sceneAdapter;


    /**
     * Number of scene-status replies expected in the current scan, set by syncSize. It is compared
     * with listSync's size to decide when the scan is complete.
     */
    private int meshSceneSize = 0;
    private List<SyncSceneBean> listSync = new ArrayList<>();
    /**
     * Scene ids from all replies in the current scan, without repeats across replies.
     */
    private List<Integer> meshSceneAll = new ArrayList<>();

    /**
     * Whether the add button is currently shown. Hide and show animations run only when this flag
     * changes, so the same animation never runs twice in a row.
     */
    private boolean isShow = true;

    /**
     * Replaced by the list passed to loadSceneList. Click positions index into it, so it must stay
     * the same list the adapter shows.
     */
    private List<SceneBean> listScene = new ArrayList<>();

    @Override
    protected SceneListPresenter initPresenter() {
        return new SceneListPresenter();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.atv_scene_list;
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        tvTitle.setText("场景列表");
        tvMenu.setText("编辑");

        ClickUtils.applyGlobalDebouncing(tvBack, v -> onClickToolbarCallBack(v));
        // The menu label itself holds the edit-mode state. Leaving edit mode always shows the add
        // button again, while entering it hides the button only if it is visible.
        ClickUtils.applyGlobalDebouncing(tvMenu, v -> {
            if ("编辑".equals(tvMenu.getText().toString())) {
                tvMenu.setText("返回");
                if (isShow) {
                    new HideAnimationUtils(false, btnAdd);
                    isShow = false;
                }
                if (sceneAdapter != null) sceneAdapter.setEditMode(true);
            } else {
                tvMenu.setText("编辑");
                new HideAnimationUtils(true, btnAdd);
                isShow = true;
                if (sceneAdapter != null) sceneAdapter.setEditMode(false);
            }
        });

        appBarLayout.setExpanded(false, true);
        syncLayout.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is registered before the delayed scan starts, so replies reach
        // onSceneRegStatus.
        registerMeshCallBack();
        /**获取scene**/
        new Handler().postDelayed(() -> mPresenter.scanSceneFromMesh(), 500);
    }

    /**
     * The first call builds the adapter, the empty view, the scroll listener and drag support.
     * Later calls only swap in the current listScene.
     */
    private void initRecycler() {
        if (null == sceneAdapter) {
            sceneAdapter = new SceneListAdapter(listScene);
            sceneAdapter.setHeaderAndEmpty(true);
            EmptyView emptyView = new EmptyView(this);
            sceneAdapter.setAtvMode(true);
            emptyView.setHint("请创建场景");
            sceneAdapter.setEmptyView(emptyView);
            sceneAdapter.setOnItemChildClickListener(listener);
            mRecycler.setAdapter(sceneAdapter);
            mRecycler.addOnScrollListener(scrollListener);

            ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(sceneAdapter);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
            itemTouchHelper.attachToRecyclerView(mRecycler);
            // A drag starts from a long press on the row's llScene view, and dropping the row ends
            // in onItemDragEnd.
            sceneAdapter.enableDragItem(itemTouchHelper, R.id.llScene, true);
            sceneAdapter.setOnItemDragListener(onItemDragListener);
        } else {
            sceneAdapter.replaceData(listScene);
        }
    }

    @OnClick({R.id.btnAdd})
    void onClickAddScene(View view) {
        AddSceneAtv.openAddSceneAtv(this, false);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A negative dy (scrolling back toward the start) shows the button, and a positive dy
            // hides it.
            if (dy < 0 && !isShow) {
                isShow = true;
                /**添加动画效果**/
                new HideAnimationUtils(true, btnAdd);
            } else if (dy > 0 && isShow) {
                isShow = false;
                /**隐藏添加按钮**/
                new HideAnimationUtils(false, btnAdd);
            }
        }
    };

    private BaseQuickAdapter.OnItemChildClickListener listener = (adapter, view, position) -> {
        switch (view.getId()) {
            case R.id.btnDel:
                // The scene is deleted only after the user confirms. The position is read when the
                // row is tapped.
                new BaseHintDialog(this)
                        .setMessage("您确定要删除场景:" + listScene.get(position).getSceneName())
                        .setPositiveButton("删除", (dialog, whichButton) -> {
                            mPresenter.onDelScene(listScene.get(position));
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.tvRename:
                openUpdateNameDialog(position, listScene.get(position));
                break;
            case R.id.tvDetails:
                SceneBean sBean = listScene.get(position);
                // Recalls the scene on the broadcast address before opening its details. The id is
                // cast to byte, so an id of 200 is sent as -56.
                MeshService.getInstance().sceneRecall(MeshService.broadcast_addr, -2147418113, (byte) sBean.getMeshSceneId(), APPConstant.TRANSITIONTIME, APPConstant.DELAY, (byte) 2);

                mPresenter.openSceneDetails(sBean);
                break;
            case R.id.llScene:
                long newTime = System.currentTimeMillis();
                // Example: taps at 1000 ms and 1300 ms are 300 ms apart, which is not over 500, so
                // the second tap only shows a toast. oldTime is updated even for rejected taps, so
                // tapping again and again faster than 500 ms keeps being rejected.
                if (newTime - oldTime > 500) {
                    SceneBean scene = listScene.get(position);
                    MeshService.getInstance().sceneRecall(MeshService.broadcast_addr, -2147418113, (byte) scene.getMeshSceneId(), APPConstant.TRANSITIONTIME, APPConstant.DELAY, (byte) 2);
                } else {
                    showToast("您点击的太频繁了");
                }
                oldTime = newTime;
                break;
        }
    };


    /**
     * One dialog is created lazily and reused for every rename.
     */
    private InputNameDialog nameDialog;

    private void openUpdateNameDialog(final int position, final SceneBean bean) {
        if (nameDialog == null) {
            nameDialog = new InputNameDialog(this);
        }
        // The callback is set again on every open so that it captures this row's position and bean.
        // The bean is renamed in place before the presenter stores it.
        nameDialog.setCallBack(name -> {
            bean.setSceneName(name);
            mPresenter.onUpdateSceneName(bean);
            sceneAdapter.notifyItemChanged(position);
        });
        if (!nameDialog.isShowing()) {
            nameDialog.show();
        }
        // The current name is put in the dialog only when it is not empty.
        if (!TextUtils.isEmpty(bean.getSceneName())) {
            nameDialog.setOldName(bean.getSceneName());
        }
        nameDialog.setTitleOrHide("修改名称", "请输入场景名称");

    }

    @Override
    public void exitAtv(String msg) {
        // Shows a message the user must acknowledge, and acknowledging it finishes this activity.
        new BaseHintDialog(this)
                .setMessage(msg)
                .setPositiveButton("知道了", (dialog, whichButton) -> ActivityUtils.finishActivity(SceneListAtv.this))
                .show();
    }

    @Override
    public void syncSize(int size) {
        // Must be called before a scan's replies arrive. It sets the expected count and clears
        // what the previous scan collected.
        this.meshSceneSize = size;
        listSync.clear();
        meshSceneAll.clear();
    }

    @Override
    public List<Integer> getMeshSceneAll() {
        // Returns the live list, so the presenter sees the ids as they are added.
        return meshSceneAll;
    }

    @Override
    public List<SyncSceneBean> getSyncList() {
        return listSync;
    }

    @Override
    public void loadSceneList(List<SceneBean> data) {
        // Keeps the presenter's list itself, so the adapter and the click handlers share it.
        this.listScene = data;
        initRecycler();
    }

    @Override
    public void onSceneRegStatus(byte device_type, byte[] address, byte unitIndex, byte status, List<Integer> sceneIdList) {
        super.onSceneRegStatus(device_type, address, unitIndex, status, sceneIdList);
        DeviceBean deviceBean = null;
        // A device_type of 1 means the address is a virtual address, and any other value means it
        // is a MAC address.
        if (1 == device_type) {
            deviceBean = MeshService.getInstance().API_get_device_by_vaddr(address);
        } else {
            deviceBean = MeshService.getInstance().API_get_device_by_mac(address);
        }
        if (deviceBean != null) {
            Log.d("scene -->>  ", "status ==>" + status + "  meshSceneSize  " + this.meshSceneSize + "   " + deviceBean.deviceName + "  sceneList: " + GsonUtils.toJson(sceneIdList));
            /**合并所有设备上的场景id，去掉重复项**/
            meshSceneAll.removeAll(sceneIdList);
            // Removing before adding keeps the ids unique. Example: with [1,2] held and a reply of
            // [2,3], removeAll leaves [1] and addAll gives [1,2,3].
            meshSceneAll.addAll(sceneIdList);

            SyncSceneBean syncBean = new SyncSceneBean(deviceBean, unitIndex, sceneIdList);
            listSync.add(syncBean);

        }
        // A reply whose device cannot be found adds nothing to listSync and does not count toward
        // the expected number. syncMeshData is posted to the UI thread.
        if (listSync.size() == this.meshSceneSize) {
            runOnUiThread(() -> mPresenter.syncMeshData());
        }
    }

    @Override
    public void onSyncSceneCallBack() {
        // Called by the sync layout. It clears the saved sync flag and starts a new scan, which
        // refills the list.
        BaseApplication.getInstance().saveSyncScene(false);
        mPresenter.scanSceneFromMesh();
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
            // After any drop, sends the adapter's whole list in its new order to the presenter.
            mPresenter.updateSceneOrder(sceneAdapter.getData());
        }
    };

}
