/*
 * Shows the latest mesh message as a scrolling line, a button that opens message history, and a
 * list of devices from the presenter's getSafetyDev. Tapping a row opens that device's
 * LowPowerSensorSettingAtv screen. A sent_mesh bus event replaces the message text. The list
 * reloads when the page becomes visible, but only after init and only while the mesh is connected.
 */
package com.calbenor.ble.mghome.ui.fgm;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseFragment;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.entity.bus.BusBean;
import com.calbenor.ble.mghome.mvp.ivew.fgm.ISafety;
import com.calbenor.ble.mghome.mvp.presenter.fgm.SafetyPresenter;
import com.calbenor.ble.mghome.ui.adapter.fgm.SafetyListAdapter;
import com.calbenor.ble.mghome.ui.atv.HomeMainAtv;
import com.calbenor.ble.mghome.ui.atv.MsgHistoryAtv;
import com.calbenor.ble.mghome.ui.atv.edit.LowPowerSensorSettingAtv;
import com.calbenor.ble.mghome.ui.custom.EmptyView;
import com.calbenor.ble.mghome.utils.MeshMsgUtils;
import com.ralrirex.connectedmesh.lib.MeshService;

import java.util.ArrayList;
import java.util.List;

public class SafetyFgm extends BaseFragment<ISafety, SafetyPresenter> implements ISafety {

    TextView            tvMsg;
    Button              btnHistory;
    RecyclerView        mRecycler;
    private List<MyBleBean> listData = new ArrayList<>();
    private SafetyListAdapter safetyAdapter;

    @Override
    protected int setLayoutId() {
        return R.layout.fgm_safety;
    }

    @Override
    protected SafetyPresenter initPresenter() {
        return new SafetyPresenter();
    }

    @Override
    protected void onBusEvent(BusBean busBean) {
        super.onBusEvent(busBean);
        switch (busBean.busId) {
            case R.id.sent_mesh:
                String msg = busBean.getMsg();
                // Each sent_mesh event overwrites the shown text with its message.
                tvMsg.setText(msg);
                break;
        }
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        tvMsg.setText(MeshMsgUtils.getLastMsg());
        // A TextView marquee scrolls only while the view is selected.
        tvMsg.setSelected(true);//跑马灯
        //查看历史消息
        ClickUtils.applyGlobalDebouncing(btnHistory, v -> ActivityUtils.startActivity(MsgHistoryAtv.class));
        initRecycler();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With no mesh connection the list is not reloaded.
        if (isVisibleToUser && isInit && MeshService.getInstance().API_get_connection_status()) {
            refreshList();
        }
    }

    private void refreshList() {
        mPresenter.getSafetyDev();
    }

    @Override
    public RoomBean getSelRoom() {
        // Requires the host to be HomeMainAtv, otherwise the cast throws.
        return ((HomeMainAtv) getActivity()).getSelRoom();
    }

    /**
     * The first call creates the adapter and empty view. Later calls only push listData into the
     * existing adapter.
     */
    private void initRecycler() {
        if (safetyAdapter == null) {
            safetyAdapter = new SafetyListAdapter(listData);
            EmptyView view = new EmptyView(getContext());
            view.setHint("暂无安全性的设备");
            safetyAdapter.setEmptyView(view);
            mRecycler.setAdapter(safetyAdapter);

            // Reads the listData field at click time, so it uses the latest list after
            // loadDataSuccess.
            safetyAdapter.setOnItemClickListener((adapter, view1, position) -> LowPowerSensorSettingAtv.openLowPowerSensorSettingAtv(getContext(), listData.get(position)));
        } else safetyAdapter.replaceData(listData);
    }

    @Override
    public void loadDataSuccess(List<MyBleBean> list) {
        // Swaps the reference, then initRecycler hands the new list to the adapter.
        this.listData = list;
        initRecycler();
    }

}
