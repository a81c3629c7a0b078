/*
 * Deprecated device-list fragment that pairs a DeviceListPresenter with the fgm_device_list layout
 * and shows devices in mRecycler through a DeviceListAdapter. Its display mode comes from the
 * DEVICE_MODE argument, either DEVICE_ALL or DEVICE_UN_ROOM, and defaults to DEVICE_ALL. The
 * adapter is created at most once and attached to the RecyclerView bound by
 * DeviceListFgm_ViewBinding.
 */
package com.calbenor.ble.mghome.ui.fgm;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseFragment;
import com.calbenor.ble.mghome.mvp.ivew.fgm.IDeviceList;
import com.calbenor.ble.mghome.mvp.presenter.fgm.DeviceListPresenter;
import com.calbenor.ble.mghome.ui.adapter.DeviceListAdapter;

/**
 * desc ：设备列表
 *
 * @deprecated
 */

@Deprecated
public class DeviceListFgm extends BaseFragment<IDeviceList, DeviceListPresenter> {

    public static final String DEVICE_MODE = "deviceMode";
    public static final int DEVICE_ALL = 1;

    public static final int DEVICE_UN_ROOM = 2;

    private int deviceMode = DEVICE_ALL;

    RecyclerView mRecycler;

    private DeviceListAdapter adapter;


    @Override
    protected DeviceListPresenter initPresenter() {
        return new DeviceListPresenter();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fgm_device_list;
    }

    private void getParams() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If the arguments are missing, or have no DEVICE_MODE key, deviceMode keeps
            // DEVICE_ALL.
            deviceMode = arguments.getInt(DEVICE_MODE, DEVICE_ALL);
        }
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
    }


    private void initRecycler() {

        // The null check keeps repeated calls from replacing the adapter. mRecycler must already
        // be bound, or this throws a NullPointerException.
        if (adapter == null) {
            adapter = new DeviceListAdapter(getFgmName());
            mRecycler.setAdapter(adapter);
        }
    }




}
