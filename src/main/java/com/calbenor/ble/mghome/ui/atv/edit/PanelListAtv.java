/*
 * Shows the mesh panels in a list and lets the user rename a panel, open its settings, or open a
 * dialog with its normal and motion levels. The presenter fills listBle through loadPanelSuccess.
 * A tap on a row stores that row in clickBle before acting, and clickBle() hands it back to the
 * presenter. Level data is fetched only when needed: showFindDialog asks the presenter to load it,
 * the vendor-data reply is cached in panelMap, and showFindDialog runs again to open the dialog. A
 * device rename reported by the mesh reloads the whole list.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.PanelDataBean;
import com.calbenor.ble.mghome.mvp.ivew.atv.IPanelList;
import com.calbenor.ble.mghome.mvp.presenter.atv.PanelListPresenter;
import com.calbenor.ble.mghome.ui.adapter.atv.PanelListAdapter;
import com.calbenor.ble.mghome.ui.custom.EmptyView;
import com.calbenor.ble.mghome.ui.dialog.FindPanelDialog;
import com.calbenor.ble.mghome.ui.dialog.InputNameDialog;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import butterknife.BindView;

public class PanelListAtv extends BaseBleActivity<IPanelList, PanelListPresenter> implements IPanelList {
    private static final String TAG = "PanelListAtv :";
    @BindView(R.id.mRecycler)
    RecyclerView mRecycler;
    @BindView(R.id.tvBack)
    TextView tvBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvMenu)
    TextView tvMenu;
    /**
     * Created once in initRecycler and bound to listBle itself, so later refreshes go through
     * replaceData on that same list.
     */
    private PanelListAdapter panelAdapter;
    private List<MyBleBean> listBle = new ArrayList<>();
    private MyBleBean clickBle;
    private FindPanelDialog findDialog;
    private InputNameDialog nameDialog;
    /**
     * Cache of decoded level data keyed by panel id. It is created on the first matching reply and
     * never cleared here, so each panel's data is cached at most once while this screen lives.
     */
    private Map<String, PanelDataBean> panelMap;


    @Override
    protected PanelListPresenter initPresenter() {
        return new PanelListPresenter();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.atv_panel_list;
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        tvTitle.setText("面板设置");
        tvMenu.setText("编辑");
        ClickUtils.applyGlobalDebouncing(tvBack, v -> onClickToolbarCallBack(v));
        // The edit state is kept only in the menu label. Text "编辑" means edit mode is off, so a
        // tap turns it on and relabels; any other text turns it off.
        ClickUtils.applyGlobalDebouncing(tvMenu, v -> {
            String t = tvMenu.getText().toString();
            if ("编辑".equals(t)) {
                tvMenu.setText("返回");
                panelAdapter.setEdit(true);
            } else {
                tvMenu.setText("编辑");
                panelAdapter.setEdit(false);
            }

        });

        initRecycler();
        // The recycler is set up with an empty list first, so the empty view shows until
        // loadPanelSuccess delivers rows.
        mPresenter.getPanelList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMeshCallBack();
    }

    private void initRecycler() {
        if (panelAdapter == null) {
            panelAdapter = new PanelListAdapter(listBle);
            EmptyView view = new EmptyView(this);
            view.setHint("暂无设备");
            panelAdapter.setEmptyView(view);
            panelAdapter.setOnItemChildClickListener(listener);
            mRecycler.setAdapter(panelAdapter);
        } else {
            panelAdapter.replaceData(listBle);
        }
    }

    /**
     * The tapped row is recorded in clickBle before the switch, so the dialogs, the presenter
     * callbacks and the vendor-data reply all refer to that panel.
     */
    private BaseQuickAdapter.OnItemChildClickListener listener = (adapter, view, position) -> {
        clickBle = listBle.get(position);
        switch (view.getId()) {
            case R.id.tvRename://名称修改
                showNameDialog();
                break;
            case R.id.llPanel:
                showFindDialog();
                break;
            case R.id.tvSetting:
                PanelSettingAtv.openPanelSettingAtv(this, clickBle.getId());
                break;
        }
    };

    private void showFindDialog() {
        // Without cached data for the tapped panel, only a load is requested. onVendorDataReceived
        // caches the reply and calls back here, and this check then passes.
        if (panelMap == null || panelMap.get(clickBle.getId()) == null) {
            mPresenter.loadPanelData();
            return;
        }
        if (findDialog == null) {
            findDialog = new FindPanelDialog(this);
        }
        // Data is pushed into the dialog only when it is newly shown, so a tap while it is already
        // open changes nothing.
        if (!findDialog.isShowing()) {
            findDialog.show();

            PanelDataBean bean = panelMap.get(clickBle.getId());
            if (bean != null) {
                findDialog.setDataFind(clickBle, bean.getNormalPercent(), bean.getMotionPercent());
            }

        }
    }

    private void showNameDialog() {
        if (nameDialog == null) {
            nameDialog = new InputNameDialog(this);
            // The callback is attached once, when the dialog is first built. It forwards the
            // entered text to the presenter, which can read the target panel through clickBle().
            nameDialog.setCallBack(content -> mPresenter.onUpdateName(content));
        }
        if (!nameDialog.isShowing()) {
            nameDialog.show();
        }
        nameDialog.setTitleOrHide("面板名称修改", "请输入面板名称");
        String old = "";
        // TextUtils.isEmpty covers both null and "", so the dialog gets "" rather than null when
        // the device has no name.
        if (!TextUtils.isEmpty(clickBle.getDevice().deviceName)) {
            old = clickBle.getDevice().deviceName;
        }
        nameDialog.setOldName(old);
    }


    @Override
    public void loadPanelSuccess(List<MyBleBean> list) {
        // Clears and refills the same list object the adapter was built with, then initRecycler
        // swaps the data in.
        this.listBle.clear();
        this.listBle.addAll(list);
        initRecycler();
    }

    @Override
    public MyBleBean clickBle() {
        return clickBle;
    }

    @Override
    public void onDeviceNameChanged(byte devType, byte[] addr, byte status, String name) {
        super.onDeviceNameChanged(devType, addr, status, name);
        // A devType of 1 looks addr up as a virtual address; any other value looks it up as a MAC.
        // The list reloads only when the mesh knows the device.
        Object device = (1 == devType) ? MeshService.getInstance().API_get_device_by_vaddr(addr) : MeshService.getInstance().API_get_device_by_mac(addr);
        if (device != null) {
            mPresenter.getPanelList();
        }
    }

    @Override
    public void onVendorDataReceived(byte srcType, byte[] addr, short opcode, byte[] data) {
        super.onVendorDataReceived(srcType, addr, opcode, data);
        // Handles only opcode -32763 replies whose first byte is 11. Bytes 1–8 hold four 16-bit
        // fields, each masked with 0xFFFF so it reads unsigned; a raw short of -1 becomes 65535.
        if (opcode == -32763) {
            if (11 == data[0]) {
                int normalPercent = Util.byte2short(data, 1) & 0xFFFF;
                int motionPercent = Util.byte2short(data, 3) & 0xFFFF;
                int keyTime = Util.byte2short(data, 5) & 0xFFFF;
                int motionTime = Util.byte2short(data, 7) & 0xFFFF;

                //转换为百分比
                int uiNormal = Util.plLevel2Percent(normalPercent);
                int uiMotion = Util.plLevel2Percent(motionPercent);

                PanelDataBean dataBean = new PanelDataBean();
                dataBean.setKeyLevel(keyTime);
                dataBean.setNormalPercent(uiNormal);
                dataBean.setMotionPercent(uiMotion);
                dataBean.setMotionDuration(motionTime);

                // The reply is stored under the currently tapped panel's id. With no tap there is
                // nowhere to file it, so it is dropped after decoding.
                if (clickBle == null) {
                    return;
                }
                if (panelMap == null) {
                    panelMap = new HashMap<>();
                }
                // Only the first reply per panel is cached and opens the dialog. runOnUiThread
                // makes the dialog show on the main thread.
                if (panelMap.get(clickBle.getId()) == null) {
                    panelMap.put(clickBle().getId(), dataBean);
                    runOnUiThread(this::showFindDialog);
                }

            }
        }
    }
}
