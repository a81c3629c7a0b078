/*
 * Shows BLE devices found during a scan so the user can add one of them or all of them to the
 * mesh. setScanBle keys each device by address in dataMap, rebuilds listData (the list the adapter
 * was built on) sorted by signal strength, and pushes it to the adapter only while the list is not
 * scrolling, as tracked through canRefresh by the scroll listener. A row tap reports that device,
 * the add-all button reports a copy of the whole list, and the exit button reports leaving add
 * mode; when a listener is set, each of these closes the dialog. dismiss empties the map, the list
 * and the adapter, so each opening starts with no devices.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseDialog;
import com.calbenor.ble.mghome.entity.AddBleBean;
import com.calbenor.ble.mghome.ui.adapter.dialog.AddDeviceAdapter;
import com.calbenor.ble.mghome.ui.custom.EmptyView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AddDeviceInMeshDialog extends BaseDialog {

    TextView tvTitle;
    RecyclerView mRecycler;
    Button btnExit;
    Button btnEnter;

    private OnAddDeviceInMeshListener listener;
    private AddDeviceAdapter addAdapter;
    private boolean canRefresh = true;
    /**
     * One entry per device address; a device seen again only updates its signal value, so listData
     * never holds the same address twice.
     */
    private Map<String, AddBleBean> dataMap = new Hashtable<>();
    private List<AddBleBean> listData = new ArrayList<>();


    public AddDeviceInMeshDialog(Context context) {
        super(context, R.style.BaseDialogNoBgStyle);
    }

    public void setListener(OnAddDeviceInMeshListener listener) {
        this.listener = listener;
    }

    @Override
    protected int initLayout() {
        return R.layout.dialog_add_device;
    }

    /**
     * 适配器里的item点击事件
     **/
    private BaseQuickAdapter.OnItemChildClickListener adapterListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            if (listener != null) {
                // The bean is read before dismiss because dismiss clears the adapter's data, and
                // the position would no longer point at anything.
                listener.onAddSingleBle(addAdapter.getData().get(position));
            }
            dismiss();
        }
    };

    /**
     * RecyclerView 的滚动事件
     **/
    private RecyclerView.OnScrollListener recyclerListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // While scrolling, setScanBle still rebuilds listData but skips replaceData, so rows
            // don't move under the finger; the next new device found after scrolling stops pushes
            // the whole list.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {       //RecyclerView 不再滑动
                canRefresh = true;
            } else {                                                //RecyclerView 正在滑动
                canRefresh = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };



    @Override
    protected void initAfter() {
        EmptyView view = new EmptyView(getContext());
        view.setHint("暂无可添加设备");
        // The adapter is given listData, the same list that setScanBle rebuilds and that
        // clearFindDev and dismiss empty.
        addAdapter = new AddDeviceAdapter(listData);
        addAdapter.setEmptyView(view);
        addAdapter.setOnItemChildClickListener(adapterListener);
        mRecycler.setAdapter(addAdapter);
        mRecycler.addOnScrollListener(recyclerListener);
        // Back key and outside taps are ignored, so only the buttons, a row tap or a direct
        // dismiss call close the dialog.
        setClickBackDismissDialog(false);
        setClickOutsideDismissDialog(false);
    }

    void onClickBtn(View view) {
        // With no listener set, neither button has any effect and the dialog stays open.
        if (view.getId() == R.id.btnExit) {
            if (listener != null) {
                dismiss();
                listener.onExitAddMode();
            }
        } else {
            if (listener != null) {
                // The copy is taken before dismiss, which clears listData; passing listData itself
                // would hand the listener an empty list.
                List<AddBleBean> allData = new ArrayList<>(listData);
                dismiss();
                //点击全部添加回调
                listener.onAddListBle(allData, true);
            }
        }
    }

    /**
     * 清空已经搜索到的设备
     */
    public void clearFindDev() {
        // Does nothing until initAfter has created the adapter.
        if (addAdapter != null) {
            dataMap.clear();
            listData.clear();
            addAdapter.replaceData(listData);
        }
    }

    /**
     * 搜索到设备
     */
    public void setScanBle(BluetoothDevice device, int rssi) {
        synchronized (AddDeviceInMeshDialog.this) {
            if (device == null) {
                return;
            }
            synchronized (AddDeviceInMeshDialog.this) {
                // A first sighting rebuilds and re-sorts the whole list; a repeat sighting only
                // changes the stored rssi, with no re-sort and no refresh of the rows.
                AddBleBean bean = dataMap.get(device.getAddress());
                if (bean == null) {
                    AddBleBean newBean = new AddBleBean(device, rssi);
                    dataMap.put(device.getAddress(), newBean);
                    listData.clear();
                    listData.addAll(new ArrayList<>(dataMap.values()));
                    // Ascending by rssi: with values -50 and -70, the -70 device comes first.
                    Collections.sort(listData, (o1, o2) -> Integer.compare(o1.getRssi(), o2.getRssi()));
                    // When the adapter is missing or the list is scrolling, the sorted data just
                    // waits in listData.
                    if (addAdapter != null && canRefresh) {
                        addAdapter.replaceData(listData);
                    }
                } else {
                    bean.setRssi(rssi);
                }
            }
        }
    }


    @Override
    public void dismiss() {
        // Clearing only happens once the adapter exists; super.dismiss then closes the dialog
        // either way.
        if (addAdapter != null) {
            dataMap.clear();
            listData.clear();
            addAdapter.setNewData(new ArrayList<>());
        }
        super.dismiss();
    }

    public interface OnAddDeviceInMeshListener {

        void onAddSingleBle(AddBleBean bleBean);

        void onAddListBle(List<AddBleBean> listBle, boolean isAdd);

        void onRefreshBluetoothDevice();

        void onExitAddMode();
    }
}
