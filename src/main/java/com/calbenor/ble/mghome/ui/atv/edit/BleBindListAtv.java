/*
 * Shows the list of device groups and lets the user rename, delete, switch or re-edit a group, or
 * start creating a new one. The presenter loads the list on every onStart and on every on/off
 * status report, and hands it back through loadBindList, which builds the adapter once and only
 * swaps its data after that. Every row button first stores its row in info, and the actions and
 * dialogs then read that field. The view fields are filled by BleBindListAtv_ViewBinding, and the
 * floating add button hides or shows as the list scrolls.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.entity.BindBleBean;
import com.calbenor.ble.mghome.mvp.ivew.atv.IBleBind;
import com.calbenor.ble.mghome.mvp.presenter.atv.BleBindPresenter;
import com.calbenor.ble.mghome.ui.adapter.atv.BindBleAdapter;
import com.calbenor.ble.mghome.ui.custom.EmptyView;
import com.calbenor.ble.mghome.ui.dialog.BaseHintDialog;
import com.calbenor.ble.mghome.ui.dialog.CreateBindDialog;
import com.calbenor.ble.mghome.ui.dialog.InputNameDialog;
import com.calbenor.ble.mghome.utils.view.HideAnimationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定列表的Atv
 */
public class BleBindListAtv extends BaseBleActivity<IBleBind, BleBindPresenter> implements IBleBind {

    /**
     * These fields are package-private and stay null until BleBindListAtv_ViewBinding assigns
     * them.
     */
    RecyclerView mRecycler;
    ImageView btnAdd;
    TextView tvBack;
    TextView tvTitle;
    TextView tvMenu;

    private BindBleAdapter bindAdapter;
    private BindBleBean info;//主要用于准备被删除或修改的群组

    private InputNameDialog nameDialog;//修改名称的dialog
    private CreateBindDialog createDialog;//创建组的dialog

    /**
     * Tracks whether btnAdd is currently shown, so the scroll listener starts an animation only
     * when that state actually changes.
     */
    private boolean isShow = true;

    private List<BindBleBean> listBind = new ArrayList<>();

    @Override
    protected BleBindPresenter initPresenter() {
        return new BleBindPresenter();
    }


    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {

        tvTitle.setText("设备群组");
        //点击返回
        ClickUtils.applyGlobalDebouncing(tvBack, v -> onClickToolbarCallBack(v));
        //菜单的初始化设置
        tvMenu.setText("编辑");
        //设置menu按钮的点击事件
        ClickUtils.applyGlobalDebouncing(tvMenu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检测命令是"编辑"还是"返回"
                if (tvMenu.getText().equals("编辑")) {
                    tvMenu.setText("返回");
                    if (bindAdapter != null) {
                        bindAdapter.setEditModel(true);
                    }
                } else {
                    tvMenu.setText("编辑");
                    if (bindAdapter != null) {
                        bindAdapter.setEditModel(false);
                    }
                }
            }
        });

        //添加可以浮动的按钮
        addFloatBtnScrolled();
    }


    @Override
    protected int setLayoutId() {
        return R.layout.atv_ble_bind;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The mesh callback is registered again on every resume. Status reports from it arrive in
        // onOnoffStatus.
        registerMeshCallBack();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is reloaded on every start, so changes made on SelBleBindAtv show up when the
        // user comes back.
        mPresenter.getBindList();
    }

    @Override
    public void onOnoffStatus(byte srcType, byte[] addr, byte unit, byte onoff) {
        super.onOnoffStatus(srcType, addr, unit, onoff);
        // The reload ends in adapter and view updates, so it is posted to the UI thread.
        runOnUiThread(() -> mPresenter.getBindList());
    }

    @Override
    public void loadBindList(List<BindBleBean> bindList) {
        this.listBind = bindList;
        initRecycler();
    }

    /**
     * 初始化recycler
     */
    private void initRecycler() {
        // The first load creates the adapter with its empty hint and child-click listener. Later
        // loads call replaceData, so the same adapter, empty view and listener stay in place.
        if (bindAdapter == null) {
            bindAdapter = new BindBleAdapter(listBind);
            EmptyView emptyView = new EmptyView(this);
            emptyView.setHint("请按下方按钮添加设备群组");
            bindAdapter.setEmptyView(emptyView);
            bindAdapter.setOnItemChildClickListener(recyclerListener);
            mRecycler.setAdapter(bindAdapter);
        } else {
            bindAdapter.replaceData(listBind);
        }
    }

    /**
     * 绑定的列表的监听器
     */
    private BaseQuickAdapter.OnItemChildClickListener recyclerListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // position indexes the adapter's current data. Storing the row before the switch lets
            // every branch, and any dialog opened from it, work on the row that was tapped.
            info = bindAdapter.getData().get(position);
            switch (view.getId()) {
                //跳转到选择设备界面
                case R.id.ivMore:
                    SelBleBindAtv.openSelBleBindAtvFromEdit(BleBindListAtv.this, info.getId(), info.getRoomId());
                    break;
                //重命名监听
                case R.id.btnRename:
                    // The rename dialog and its callback are created only once. The callback reads
                    // the info field when the user confirms, so it renames whichever row was
                    // tapped last.
                    if (nameDialog == null) {
                        nameDialog = new InputNameDialog(BleBindListAtv.this);
                        nameDialog.setCallBack(newName -> {
                            mPresenter.onUpdateBindName(newName, info);
                        });
                    }
                    // The title and old name are set on every tap, so the reused dialog always
                    // shows the current row's name.
                    if (!nameDialog.isShowing()) nameDialog.show();
                    nameDialog.setTvTitle("修改群组名称");
                    nameDialog.setOldName(info.getBindName());
                    break;
                //删除监听
                case R.id.btnDel:
                    // A new confirmation dialog is built on every tap. Deletion happens only on
                    // the positive button; the negative button has no action.
                    new BaseHintDialog(BleBindListAtv.this)
                            .setMessage("是否要移除群组: " + info.getBindName() + "?")
                            .setPositiveButton("移除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mPresenter.onDelBindInfo(info);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();

                    break;
                //开关的监听
                case R.id.ivSwitch:
                    //震动提示
                    VibrateUtils.vibrate(100L);
                    // The presenter is given the whole group bean, and the list is refreshed when
                    // the resulting on/off status report arrives through onOnoffStatus.
                    mPresenter.onOffBind(info);
                    break;
            }

        }
    };

    /**
     * 当按钮点击时，添加一个新的分组
     */
    void onAddBind(View v) {
        //退出编辑模式
        tvMenu.setText("编辑");
        // The adapter is null if no list has loaded yet, and in that case only the label is reset.
        if (bindAdapter != null) bindAdapter.setEditModel(false);

        //创建dialog
        if (createDialog == null) {
            createDialog = new CreateBindDialog(this);
            // Created once. Each confirm opens the device selection screen with the entered name
            // and type.
            createDialog.setListener((name, type) -> {
                //跳转到选择设备的activity
                SelBleBindAtv.openSelBleBindAtvFromCreate(this, name, type);
            });
        }
        // The same dialog is reused, so this check keeps show from being called on a dialog that
        // is already open.
        if (!createDialog.isShowing()) createDialog.show();
    }

    /**
     * 给recycler添加监听
     */
    private void addFloatBtnScrolled() {
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A negative dy means the list is scrolling toward the top, which shows the
                // button, and a positive dy hides it. Because isShow is checked, ten scroll events
                // in a row with dy = 5 start only one hide animation.
                if (dy < 0 && isShow == false) {
                    isShow = true;
                    new HideAnimationUtils(true, btnAdd);
                } else if (dy > 0 && isShow == true) {
                    isShow = false;
                    new HideAnimationUtils(false, btnAdd);
                }
            }
        });
    }
}
