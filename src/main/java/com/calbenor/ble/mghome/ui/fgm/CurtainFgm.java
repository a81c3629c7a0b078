/*
 * Lists curtain devices for the selected room, lets the user select them, and drives their opening
 * through either a horizontal or a vertical control panel. CurtainPresenter hands every curtain to
 * onLoadAllCurtain, which stores them in listAll. filtrateData then delivers the shown subset to
 * onLoadDevice, which fills listDevice and the adapter. The adapter holds the selection. A tap
 * toggles it, and refreshCurtainView puts the single selected device's opening on the visible
 * panel. btnType, kept in preferences, picks the panel; each panel is inflated from a ViewStub on
 * first use and afterwards only shown or hidden.
 */
package com.calbenor.ble.mghome.ui.fgm;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseFragment;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.entity.bus.BusBean;
import com.calbenor.ble.mghome.mvp.ivew.fgm.ICurtain;
import com.calbenor.ble.mghome.mvp.presenter.fgm.CurtainPresenter;
import com.calbenor.ble.mghome.ui.adapter.fgm.CurtainAdapter;
import com.calbenor.ble.mghome.ui.atv.HomeMainAtv;
import com.calbenor.ble.mghome.ui.atv.MsgHistoryAtv;
import com.calbenor.ble.mghome.ui.atv.edit.AddSceneAtv;
import com.calbenor.ble.mghome.ui.custom.CurtainHorizontalBtn;
import com.calbenor.ble.mghome.ui.custom.LayoutCurtainHor;
import com.calbenor.ble.mghome.ui.custom.LayoutCurtainVer;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MeshMsgUtils;
import com.calbenor.ble.mghome.utils.MySPUtils;
import com.calbenor.ble.mghome.utils.TemporaryDataUtils;
import com.ralrirex.connectedmesh.lib.MeshService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CurtainFgm extends BaseFragment<ICurtain, CurtainPresenter> implements ICurtain {
    LinearLayout llMain;
    RecyclerView mRecycler;
    TextView tvHor;
    TextView tvVer;
    TextView tvMsg;

    private ViewStub vsCurtainHor, vsCurtainVer;
    private LayoutCurtainHor llCurtainBtnHor;
    private LayoutCurtainVer llCurtainBtnVer;

    /**
     * Any value other than 0 is treated as vertical by initTypeBtn.
     */
    private int btnType = 0;//显示的按钮布局 0横向布局 1竖向布局

    private CurtainAdapter curtainAdapter;

    /**
     * listAll holds every curtain from the presenter. listDevice holds the filtered subset the
     * adapter shows.
     */
    private List<MyBleBean> listAll = new ArrayList<>();
    private List<MyBleBean> listDevice = new ArrayList<>();

    @Override
    protected CurtainPresenter initPresenter() {
        return new CurtainPresenter();
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        // The stubs must be found before initTypeBtn, which inflates one of them.
        vsCurtainHor = mView.findViewById(R.id.vsCurtainHor);
        vsCurtainVer = mView.findViewById(R.id.vsCurtainVer);
        btnType = MySPUtils.getCurtainBtnType();
        initTypeBtn();
        initRecycler();

        //设置消息
        tvMsg.setText(MeshMsgUtils.getLastMsg());
        // Selecting the view lets it scroll when the layout gives it marquee ellipsizing.
        tvMsg.setSelected(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        // Reloads only when the page is visible, already initialised and the mesh reports a
        // connection, so a hidden or disconnected page requests nothing.
        if (isVisible && isInit && MeshService.getInstance().API_get_connection_status()) {
            mPresenter.getDataFromGroup(APPConstant.BLE_CURTAIN);
        }
    }

    @Override
    protected void onBusEvent(BusBean event) {
        super.onBusEvent(event);
        switch (event.busId) {
            case R.id.fgm_light_refresh_item:
                // The event object must be a List<MyBleBean> for this id, or the cast fails.
                List<MyBleBean> list = (List<MyBleBean>) event.getObj();
                refreshItem(list);
                break;
            case R.id.fgm_light_refresh_list:
                // Reloads only when hosted by HomeMainAtv and visible. Otherwise the next visible
                // call of setUserVisibleHint does the reload.
                if (getActivity() instanceof HomeMainAtv && getUserVisibleHint()) {
                    mPresenter.getDataFromGroup(APPConstant.BLE_CURTAIN);
                }
                break;
            case R.id.fgm_list_clear_choose:
                if (curtainAdapter != null) {
                    curtainAdapter.clearSel();
                }
                break;
            case R.id.sent_mesh:
                String msg = event.getMsg();
                tvMsg.setText(msg);
                break;
            default:
                break;
        }
    }

    /**
     * The position indexes listDevice, so listDevice must stay in the adapter's order. A tap
     * vibrates for 100 ms and adds the device's id to getSelDeviceList, or removes it if present.
     * It then redraws the rows and the panel.
     */
    private BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            VibrateUtils.vibrate(100);
            MyBleBean bleBean = listDevice.get(position);
            List<String> selDeviceList = curtainAdapter.getSelDeviceList();
            if (selDeviceList.contains(bleBean.getId()))
                selDeviceList.remove(bleBean.getId());
            else
                selDeviceList.add(bleBean.getId());
            curtainAdapter.notifyDataSetChanged();
            refreshCurtainView();
        }
    };

    private void initRecycler() {
        curtainAdapter = new CurtainAdapter(listDevice);
        curtainAdapter.setEmptyView(R.layout.layout_empty, mRecycler);
        ((DefaultItemAnimator) Objects.requireNonNull(mRecycler.getItemAnimator())).setSupportsChangeAnimations(false);
        mRecycler.setAdapter(curtainAdapter);
        curtainAdapter.setOnItemChildClickListener(onItemChildClickListener);
    }

    /**
     * Gives the chosen tab blue text and the highlight background, dims the other, then shows the
     * matching panel.
     */
    private void initTypeBtn() {
        if (btnType == 0) {
            tvHor.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.txtBlue));
            tvHor.setBackgroundResource(R.drawable.ic_tv_bg);

            tvVer.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.txt2));
            tvVer.setBackgroundResource(R.drawable.bg_transparent);

            initCurtainHorBtn();
        } else {
            tvVer.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.txtBlue));
            tvVer.setBackgroundResource(R.drawable.ic_tv_bg);

            tvHor.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.txt2));
            tvHor.setBackgroundResource(R.drawable.bg_transparent);

            initCurtainVerBtn();
        }
    }

    void onClickBtn(View v) {
        switch (v.getId()) {
            case R.id.ivAI:
                List<MyBleBean> selDevice = curtainAdapter.getSelDevice();
                // Scene creation needs at least one selected device. The selection is saved in
                // TemporaryDataUtils before AddSceneAtv opens.
                if (selDevice == null || selDevice.size() == 0) {
                    showWrong("请先选择设备");
                } else {
                    TemporaryDataUtils.getInstance().onSaveMyBleBeanList(selDevice);
                    AddSceneAtv.openAddSceneAtv(getContext(), true);
                }
                break;
            case R.id.btAllSel:
                curtainAdapter.selAll();
                break;
            case R.id.btAllUnSel:
                curtainAdapter.clearSel();
                break;
            case R.id.tvHor:
                // The choice is saved and btnType set before filtrateData, so any getBtnType call
                // during refiltering sees the new layout.
                MySPUtils.saveCurtainBtnType(0);
                btnType = 0;
                initTypeBtn();
                mPresenter.filtrateData();
                break;
            case R.id.tvVer:
                MySPUtils.saveCurtainBtnType(1);
                btnType = 1;
                initTypeBtn();
                mPresenter.filtrateData();
                break;
            case R.id.btnHistory:
                ActivityUtils.startActivity(MsgHistoryAtv.class);
                break;
        }
    }

    private void initCurtainHorBtn() {
        llMain.setBackgroundResource(R.mipmap.ic_curtain_hor_bg);
        // A ViewStub keeps a parent only until it is inflated, because inflating replaces it. So
        // the first call inflates and wires the panel, and later calls only show it again.
        if (vsCurtainHor != null && vsCurtainHor.getParent() != null) {
            View view = vsCurtainHor.inflate();
            llCurtainBtnHor = view.findViewById(R.id.llCurtainHor);
            llCurtainBtnHor.setCurtainHorListener(new CurtainHorizontalBtn.OnCurtainHorizontalBtnChangerListener() {
                @Override
                public void onCurtainHorizontalBtnChanger(int open, boolean touch, boolean end) {
                    LogUtils.e("窗帘开启： " + MGDeviceUtils.getLightnessOrTemperature(open));
                    // Only when touch and end are both true is openCurtain sent; other moves are
                    // only logged.
                    if (touch && end) {
                        mPresenter.openCurtain(open);
                    }
                }

                @Override
                public int getSelBleCount() {
                    return curtainAdapter.getSelDeviceList().size();
                }
            });

        } else {
            llCurtainBtnHor.setVisibility(View.VISIBLE);
        }
        // The other panel may not exist yet, so it is hidden only if it was inflated.
        if (llCurtainBtnVer != null)
            llCurtainBtnVer.setVisibility(View.GONE);
    }

    /**
     * Mirrors initCurtainHorBtn, using the vertical stub, background and panel.
     */
    private void initCurtainVerBtn() {
        llMain.setBackgroundResource(R.mipmap.ic_curtain_ver_bg);
        if (vsCurtainVer != null && vsCurtainVer.getParent() != null) {
            View view = vsCurtainVer.inflate();
            llCurtainBtnVer = view.findViewById(R.id.llCurtainBtnVer);
            llCurtainBtnVer.setListener((open, touch, end) -> {
                // Same rule as the horizontal panel: a command goes out only when end and touch
                // are both true.
                if (end && touch)
                    mPresenter.openCurtain(open);
            });

        } else {
            llCurtainBtnVer.setVisibility(View.VISIBLE);
        }
        if (llCurtainBtnHor != null)
            llCurtainBtnHor.setVisibility(View.GONE);
    }

    /**
     * For each incoming bean, copies its device onto every shown bean with the same id, then
     * redraws. Beans that are not shown are ignored, and a null or empty list does nothing.
     */
    private void refreshItem(List<MyBleBean> list) {
        if (list == null || list.size() == 0) return;
        for (MyBleBean bean : list) {
            for (MyBleBean myBleBean : listDevice) {
                if (myBleBean.getId().equals(bean.getId())) {
                    myBleBean.setDevice(bean.getDevice());
                }
            }
        }
        curtainAdapter.replaceData(listDevice);
    }

    /**
     * Shows a real opening only when exactly one device is selected; with none or several, each
     * visible panel is set to 0. For example, one selected bean at loop index 1 passes
     * getDeviceLightness(bean, 1) to setOpenPercent.
     */
    private void refreshCurtainView() {
        List<MyBleBean> selList = curtainAdapter.getSelDevice();
        if (selList == null || selList.size() != 1) {
            if (llCurtainBtnHor != null && llCurtainBtnHor.getVisibility() == View.VISIBLE)
                llCurtainBtnHor.setOpenPercent(0);
            if (llCurtainBtnVer != null && llCurtainBtnVer.getVisibility() == View.VISIBLE)
                llCurtainBtnVer.setOpenPercent(0);
        } else {
            MyBleBean bean = selList.get(0);
            int index = bean.getLoopIndex();
            int open = MGDeviceUtils.getDeviceLightness(bean, index);
            if (llCurtainBtnHor != null && llCurtainBtnHor.getVisibility() == View.VISIBLE)
                llCurtainBtnHor.setOpenPercent(open);
            if (llCurtainBtnVer != null && llCurtainBtnVer.getVisibility() == View.VISIBLE)
                llCurtainBtnVer.setOpenPercent(open);
        }
    }

    @Override
    public RoomBean getSelRoom() {
        // The host must be HomeMainAtv, or the cast throws.
        return ((HomeMainAtv) getActivity()).getSelRoom();
    }

    @Override
    public void onLoadAllCurtain(List<MyBleBean> list) {
        listAll.clear();
        listAll.addAll(list);
        mPresenter.filtrateData();
    }

    @Override
    public List<MyBleBean> getAllCurtain() {
        // Returns the fragment's own list, so changes made to it through this reference change
        // listAll.
        return listAll;
    }

    @Override
    public void onLoadDevice(List<MyBleBean> list) {
        listDevice.clear();
        listDevice.addAll(list);
        curtainAdapter.replaceData(listDevice);
    }

    @Override
    public List<MyBleBean> getSelBle() {
        return curtainAdapter.getSelDevice();
    }

    @Override
    public List<MyBleBean> getUnSelBle() {
        return curtainAdapter.getUnSelDevice();
    }

    @Override
    public int getBtnType() {
        // 0 means the horizontal panel is shown; other values mean the vertical one.
        return btnType;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fgm_curtain;
    }
}
