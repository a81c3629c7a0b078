/*
 * Lets the user pick devices for a group from an expandable tree and toggle their lights while
 * choosing. On start it registers mesh callbacks, snapshots the current selection from
 * TemporaryDataUtils and asks the presenter for the tree, which comes back through loadDataBack
 * into listData and the adapter. Tapping a child row sends an inverted on/off command over the
 * mesh. On/off status reports arrive in onOnoffStatus, are turned into a MyBleBean and merged into
 * the tree on the UI thread. Saving is handed to the presenter; onSaveDataSuccess returns
 * RESULT_OK to the caller.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.BleGroupFBean;
import com.calbenor.ble.mghome.entity.BleGroupFourBean;
import com.calbenor.ble.mghome.entity.BleGroupSBean;
import com.calbenor.ble.mghome.entity.BleGroupTBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.mvp.ivew.atv.IBleEnterGroup;
import com.calbenor.ble.mghome.mvp.presenter.atv.BleEnterGroupPresenter;
import com.calbenor.ble.mghome.ui.adapter.atv.SelBleEnterGroupAdapterOld;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.calbenor.ble.mghome.utils.TemporaryDataUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import butterknife.BindView;

/**
 * 文件描述：设备绑定组-选择设备
 */
public class BleSelEnterEnterGroupAtv extends BaseBleActivity<IBleEnterGroup, BleEnterGroupPresenter> implements IBleEnterGroup {

    /**
     * Passed to startActivityForResult so the caller can match this screen's RESULT_OK in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 1;

    @BindView(R.id.tvBack)
    TextView tvBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvMenu)
    TextView tvMenu;
    @BindView(R.id.mRecycler)
    RecyclerView mRecycler;

    /**
     * Tree rows owned by the activity: loadDataBack refills it in place and updateStatus searches
     * it for the device a status report names.
     */
    private List<MultiItemEntity> listData = new ArrayList<>();
    /**
     * Selection read once in initLayoutAfter and handed back unchanged by getSelBle.
     */
    private List<MyBleBean> selData;


    /**
     * The caller must be an Activity that handles REQUEST_CODE, because the result is only
     * delivered through onActivityResult.
     */
    public static void openBleSelEnterEnterGroupAtv(Activity activity) {
        Intent intent = new Intent(activity, BleSelEnterEnterGroupAtv.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }


    @Override
    protected BleEnterGroupPresenter initPresenter() {
        return new BleEnterGroupPresenter();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.atv_ble_sel_enter_group;
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        tvTitle.setText("选择设备");
        tvMenu.setText("保存");

        ClickUtils.applyGlobalDebouncing(tvBack, this::onClickToolbarCallBack);
        // Save is debounced like the back button so a double tap does not start two saves.
        ClickUtils.applyGlobalDebouncing(tvMenu, v -> mPresenter.onSaveSelData());

        // Registered before the data request, so a report can arrive while listData is still
        // empty; updateStatus then matches nothing and leaves the adapter alone.
        registerMeshCallBack();
        selData = TemporaryDataUtils.getInstance().getListMyBle();
        mPresenter.getData();
    }

    /**
     * Created on the first loadDataBack and null until then, which getAdapterData reports as null.
     */
    private SelBleEnterGroupAdapterOld selAdapter;

    /**
     * The first call builds the adapter and attaches the click listener; later calls reuse it and
     * replace its data. When there are rows, the first one is expanded so its children are
     * visible.
     */
    private void initRecycler() {
        if (null == selAdapter) {
            selAdapter = new SelBleEnterGroupAdapterOld(listData);
            selAdapter.setOnItemChildClickListener(recyclerListener);
            mRecycler.setAdapter(selAdapter);
        } else {
            selAdapter.replaceData(listData);
        }
        if (listData.size() > 0) {
            selAdapter.expand(0, true);
        }
    }


    /**
     * Only rows of type BleGroupSBean, BleGroupTBean or BleGroupFourBean carry a device; taps on
     * any other row type, such as BleGroupFBean, return without doing anything.
     */
    private BaseQuickAdapter.OnItemChildClickListener recyclerListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // The position indexes the adapter's flattened list, which includes the children of
            // expanded rows.
            MultiItemEntity ble = selAdapter.getItem(position);
            MyBleBean mBle = null;
            if (ble instanceof BleGroupSBean) {
                mBle = ((BleGroupSBean) ble).getmBle();
            } else if (ble instanceof BleGroupTBean) {
                mBle = ((BleGroupTBean) ble).getmBle();
            } else if (ble instanceof BleGroupFourBean) {
                mBle = ((BleGroupFourBean) ble).getmBle();
            }
            if (null == mBle) {
                return;
            }
            // The command sends the opposite of the stored state, but nothing is changed locally;
            // the tree only changes when updateStatus handles a status report.
            boolean isOn = MGDeviceUtils.getMyBleOnOff(mBle);
            VibrateUtils.vibrate(100);
            MeshUtils.onOffSet(mBle, !isOn, (byte) 2);
        }
    };


    /**
     * Copies into the existing listData instead of keeping the presenter's list, so updateStatus
     * always searches the list this activity owns.
     */
    @Override
    public void loadDataBack(List<MultiItemEntity> data) {
        listData.clear();
        listData.addAll(data);
        initRecycler();
    }

    @Override
    public List<MyBleBean> getSelBle() {
        return selData;
    }

    @Override
    public List<MultiItemEntity> getAdapterData() {
        // Null before the first load, so callers must handle a missing adapter.
        if (null == selAdapter) {
            return null;
        } else {
            return selAdapter.getData();
        }
    }

    @Override
    public void onSaveDataSuccess() {
        // The result is set before finishing so the caller receives RESULT_OK together with
        // REQUEST_CODE.
        setResult(RESULT_OK);
        ActivityUtils.finishActivity(this);
    }

    /**
     * Turns a raw mesh on/off report into a MyBleBean and passes it to updateStatus. The kind of
     * bean depends on the device's app id: a per-unit loop for BUTTON_SETTING and
     * APP_ID_INSONA_K7_LOAD, BLE_DEV_LOOP for MAGE_LIGHT6, and BLE_DEV for every other id.
     */
    @Override
    public void onOnoffStatus(byte srcType, byte[] dst, byte unit, byte onoff) {
        super.onOnoffStatus(srcType, dst, unit, onoff);
        DeviceBean bean;
        // When srcType is 1, dst is resolved with API_get_device_by_vaddr; any other srcType
        // resolves it with API_get_device_by_mac.
        if (1 == srcType) {
            bean = MeshService.getInstance().API_get_device_by_vaddr(dst);
        } else {
            bean = MeshService.getInstance().API_get_device_by_mac(dst);
        }
        // A report for a device the mesh service cannot resolve is dropped.
        if (null != bean) {
            MyBleBean ble;
            switch (MGDeviceUtils.getDevAppId(bean)) {
                case APPConstant.BUTTON_SETTING:
                case APPConstant.APP_ID_INSONA_K7_LOAD:
                    // The name joins deviceName and unit with '#'. For example, "Lamp" with
                    // unit 1 becomes "Lamp#1". A byte unit prints signed, so 0xFF shows as -1.
                    ble = new MyBleBean(bean, MyBleBean.BLE_LOOP, String.format("%s#%s", bean.deviceName, unit), unit);
                    break;
                case APPConstant.MAGE_LIGHT6:
                    ble = new MyBleBean(bean, MyBleBean.BLE_DEV_LOOP, 0);
                    break;
                default:
                    ble = new MyBleBean(bean, MyBleBean.BLE_DEV, 0);
                    break;
            }
            // Posted with runOnUiThread so that listData and the adapter are changed on the UI
            // thread.
            runOnUiThread(() -> updateStatus(ble));
        }
    }

    /**
     * Walks the tree in order: each BleGroupFBean, then each BleGroupSBean under it. An SBean that
     * is a device is matched by id; otherwise each BleGroupTBean under it is matched by MAC
     * address if its type is BLE_DEV_LOOP, or by id if not. Only the first match has its device
     * swapped. BleGroupFourBean rows are not searched.
     */
    private void updateStatus(MyBleBean bean) {
        boolean refresh = false;
        // The label lets the first match leave all three nested loops at once, so a device that
        // appears twice is only updated at its first position.
        specialHouseReturn:
        for (MultiItemEntity entity : listData) {
            if (entity instanceof BleGroupFBean) {
                BleGroupFBean fbean = (BleGroupFBean) entity;
                if (null != fbean.getSubItems()) {
                    for (BleGroupSBean sbean : fbean.getSubItems()) {
                        if (sbean.isBle()) {
                            if (sbean.getmBle().getId().equals(bean.getId())) {
                                sbean.getmBle().setDevice(bean.getDevice());
                                refresh = true;
                                break specialHouseReturn;
                            }
                        } else {
                            if (null != sbean.getSubItems()) {
                                for (BleGroupTBean tbean : sbean.getSubItems()) {
                                    // type 3 devices are matched by MAC address instead of id
                                    if (tbean.getmBle().getBleType() == MyBleBean.BLE_DEV_LOOP) {
                                        // For example, a MAGE_LIGHT6 report becomes a BLE_DEV_LOOP
                                        // bean with unit 0 and is matched here by btAddrStr.
                                        if (tbean.getmBle().getDevice().btAddrStr.equals(bean.getDevice().btAddrStr)) {
                                            tbean.getmBle().setDevice(bean.getDevice());
                                            refresh = true;
                                            break specialHouseReturn;
                                        }
                                    } else {
                                        if (tbean.getmBle().getId().equals(bean.getId())) {
                                            tbean.getmBle().setDevice(bean.getDevice());
                                            refresh = true;
                                            break specialHouseReturn;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // refresh is only set after a match, and a match requires rows that loadDataBack put
        // there. That means selAdapter already exists whenever this line runs.
        if (refresh) {
            selAdapter.notifyDataSetChanged();
        }
    }


}
