/*
 * Activity with a side drawer whose menu entries either show a toast or show a device-list
 * fragment in mFrame, with a toolbar toggle for the drawer. initLayoutAfter sets up the toolbar,
 * creates the drawer toggle and registers this activity as the navigation listener, and
 * onPostCreate then syncs the toggle with the drawer. The two device lists are DeviceListFgm
 * instances differing only in their DEVICE_MODE argument. Each is built on its first selection and
 * reused after that.
 */
package com.calbenor.ble.mghome.ui.atv;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.mvp.ivew.atv.IMGHome;
import com.calbenor.ble.mghome.mvp.presenter.atv.MGHomePresenter;
import com.calbenor.ble.mghome.ui.fgm.DeviceListFgm;

@Deprecated
public class MGHomeAtv extends BaseBleActivity<IMGHome, MGHomePresenter> implements IMGHome, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Package-private so MGHomeAtv_ViewBinding can assign these four views directly.
     */
    @BindView(R.id.mToolbar)
    Toolbar mToolbar;
    @BindView(R.id.mDrawer)
    DrawerLayout mDrawer;
    @BindView(R.id.mNavigationView)
    NavigationView mNavigationView;
    @BindView(R.id.mFrame)
    FrameLayout mFrame;

    /**
     * Set by initToolbarICO. onPostCreate calls syncState on it, so initLayoutAfter must already
     * have run or that call meets null.
     */
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    private DeviceListFgm allDeviceFgm;
    private DeviceListFgm unRoomDeviceFgm;

    @Override
    protected MGHomePresenter initPresenter() {
        return new MGHomePresenter();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.atv_mg_home;
    }

    private void initToolbarICO() {
        mActionBarDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawer,
                mToolbar,
                R.string.drawer_open,
                R.string.drawer_close);
        // As a drawer listener, the toggle updates the toolbar icon while the drawer opens and
        // closes.
        mDrawer.addDrawerListener(mActionBarDrawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mActionBarDrawerToggle.syncState();//设置ActionBarToggle状态,使同步
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        initToolbar(mToolbar);
        initToolbarICO();
        mNavigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mNet:
                showToast("网络管理");
                break;
            case R.id.mDeviceAll:
                initAllDeviceList();
                break;
            case R.id.mDeviceUnInRoom:
                initUnRoomDeviceList();
                break;
            case R.id.mRoom:
                showToast("我的房间");
                break;
            case R.id.mScene:
                showToast("我的场景");
                break;
            case R.id.mMine:
                showToast("个人信息");
                break;
            case R.id.mAbout:
                showToast("关于");
                break;
            default:
                break;
        }
        // Runs for every item, the default case included, so any selection closes the drawer.
        // Returning true marks the item as selected in the NavigationView.
        mDrawer.closeDrawers();
        return true;
    }

    private void initAllDeviceList() {
        // The fragment is built once and reused on later selections. This list passes DEVICE_ALL
        // and unRoomDeviceFgm passes DEVICE_UN_ROOM.
        if (allDeviceFgm == null) {
            allDeviceFgm = new DeviceListFgm();
            Bundle bundle = new Bundle();
            // Arguments are attached only while the fragment is new, before it has ever been
            // shown.
            bundle.putInt(DeviceListFgm.DEVICE_MODE, DeviceListFgm.DEVICE_ALL);
            allDeviceFgm.setArguments(bundle);
        }
        showFragment(allDeviceFgm, mFrame.getId(), "allDeviceFgm");
    }

    private void initUnRoomDeviceList() {
        if (unRoomDeviceFgm == null) {
            unRoomDeviceFgm = new DeviceListFgm();
            Bundle bundle = new Bundle();
            bundle.putInt(DeviceListFgm.DEVICE_MODE, DeviceListFgm.DEVICE_UN_ROOM);
            unRoomDeviceFgm.setArguments(bundle);
        }
        showFragment(unRoomDeviceFgm, mFrame.getId(), "unRoomDeviceFgm");
    }

}
