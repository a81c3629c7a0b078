/*
 * Runs a home screen that joins a BLE mesh, shows device pages in a ViewPager driven by a
 * draggable tag strip, and lists mesh groups in a spinner. When Bluetooth turns on, the activity
 * binds MeshService. Once bound, it registers mesh callbacks and then either pings all nodes or
 * asks HomePresenter to reconnect with the mesh id, name and password stored in MySPUtils. The
 * presenter answers through the IHome methods: initTagRecycler builds the tags and pages, and
 * onLoadGroupList fills the spinner. Tag clicks, page swipes and drag ends all lead to chooseTag,
 * and mesh callbacks become RxBus refresh events for the light fragments.
 */
package com.calbenor.ble.mghome.ui.atv;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.base.BaseFragment;
import com.calbenor.ble.mghome.entity.HomeTagBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.bus.BusBean;
import com.calbenor.ble.mghome.entity.bus.RxBus;
import com.calbenor.ble.mghome.mvp.ivew.atv.IHome;
import com.calbenor.ble.mghome.mvp.presenter.atv.HomePresenter;
import com.calbenor.ble.mghome.ui.adapter.atv.HomePagerAdapter;
import com.calbenor.ble.mghome.ui.adapter.atv.HomeTagAdapter;
import com.calbenor.ble.mghome.ui.atv.edit.EditMainAtv;
import com.calbenor.ble.mghome.ui.fgm.DeviceListFgm;
import com.calbenor.ble.mghome.ui.fgm.LightFgm;
import com.calbenor.ble.mghome.ui.popup.PopShowRoom;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MySPUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class HomeAtv extends BaseBleActivity<IHome, HomePresenter> implements IHome {

    AppBarLayout appBarLayout;
    CollapsingToolbarLayout mCollToolBarLayout;
    Toolbar mToolbar;
    Button btnAllRoom;
    Button btnSelRoom;
    /**
     * Five indicator views under the tag strip. Positions 0 to 3 light v1 to v4, and any higher
     * position lights v5.
     */
    View v1;
    View v2;
    View v3;
    View v4;
    View v5;
    Spinner mSpinner;

    private List<HomeTagBean> listTag;
    private HomeTagAdapter tagAdapter;
    RecyclerView mTagRecycler;
    ViewPager mPager;

    /**
     * Fragments keyed by tag name, built once on the first initPagerFgm call. Two tags with the
     * same name would share one entry.
     */
    private Map<String, BaseFragment> mapFgm;
    private HomePagerAdapter pagerAdapter;
    private LightFgm lightFgm;
    private PopShowRoom popRoom;
    private ArrayAdapter<String> spinnerAdapter;
    private List<GroupNameManagement.GroupNameInfo> listGroup;
    /**
     * Group picked in the spinner. It stays null until the spinner reports a selection, so
     * getSelGroup can return null.
     */
    private GroupNameManagement.GroupNameInfo selGroup;
    /**
     * Created lazily in onBleOn and reused for every later bind. onDestroy unbinds it only when it
     * exists.
     */
    private ServiceConnection mMeshConnection;

    @Override
    protected HomePresenter initPresenter() {
        return new HomePresenter();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.atv_home;
    }

    @Override
    protected void onBleOn() {
        super.onBleOn();
        if (null == mMeshConnection) {
            initConnection();
        }
        bindService(new Intent(this, MeshService.class), mMeshConnection, Context.BIND_AUTO_CREATE);
    }

    private void initConnection() {
        mMeshConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                registerMeshCallBack();
                MeshService.test_logging = true;
                MeshService.set_filelog_level(1);
                // If already connected, every node is pinged. If not, the last stored mesh id,
                // name and password go to the presenter to rejoin.
                if (MeshService.getInstance().API_get_connection_status()) {
                    MeshService.getInstance().pingAll();
                } else {
                    String lastMeshId = MySPUtils.getLastMeshId();
                    String lastMeshName = MySPUtils.getLastMeshName();
                    String meshPwd = MySPUtils.getMeshPwd();
                    mPresenter.onConnectMesh(lastMeshId, lastMeshName, meshPwd);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        initToolbar(mToolbar);
        // Clears the 18 data channels 0x20 through 0x31 (0x20 + 17), then registers only channel
        // (byte) -5, which is 0xFB as an unsigned byte.
        for (int i = 0; i < 18; i++) {
            MeshService.getInstance().API_unregister_mesh_data_channel((byte) (0x20 + i));
        }
        MeshService.getInstance().API_register_mesh_data_channel((byte) -5);
        MeshService.getInstance().API_set_scan_rss_enable(true);

        // The tag data comes back through initTagRecycler, which builds the pager and selects the
        // first tag.
        mPresenter.initTagData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Callbacks are registered again on every resume, not only when the service connects, and
        // the light list is asked to refresh.
        registerMeshCallBack();
        refreshDataFromGroupId();
    }

    @Override
    protected void onDestroy() {
        // Unbinds only if onBleOn ever built the connection. needReJoin is cleared before the mesh
        // is exited; onMeshStatusChanged sets it again only on status 13.
        if (null != mMeshConnection) {
            unbindService(mMeshConnection);
        }
        BaseApplication.needReJoin = false;
        MeshService.getInstance().API_exit_mesh();
        Util.sleep(500);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            ActivityUtils.startActivity(EditMainAtv.class);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initTagRecycler(List<HomeTagBean> listTag) {
        this.listTag = listTag;
        if (null == tagAdapter) {
            initPagerFgm();
            tagAdapter = new HomeTagAdapter(listTag);
            mTagRecycler.setAdapter(tagAdapter);
            //设置childView Click事件
            tagAdapter.setOnItemChildClickListener(onItemChildClickListener);
            //设置拖拽
            //初始化拖拽回调
            ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(tagAdapter);
            //初始化拖拽帮助类
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
            //绑定拖拽helper
            itemTouchHelper.attachToRecyclerView(mTagRecycler);
            //设置拖动的视图为llTag
            tagAdapter.enableDragItem(itemTouchHelper, R.id.llTag, true);
            //设置拖动监听
            tagAdapter.setOnItemDragListener(onItemDragListener);
            chooseTag(0);
        } else {
            tagAdapter.setNewData(listTag);
        }
    }

    @Override
    public void onLoadGroupList(List<GroupNameManagement.GroupNameInfo> listGroup) {
        this.listGroup = listGroup;
        List<String> list = new ArrayList<>();
        for (GroupNameManagement.GroupNameInfo groupNameInfo : this.listGroup) {
            if (TextUtils.isEmpty(groupNameInfo.name)) {
                list.add(String.valueOf(groupNameInfo.groupId));
            } else {
                list.add(groupNameInfo.name);
            }
        }
        // The adapter and listener are made on the first call only. The listener reads the
        // listGroup field when a selection happens, so later calls that replace the field and
        // refill the adapter through clear and addAll stay consistent.
        if (null == spinnerAdapter) {
            spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_text, list);
            spinnerAdapter.setDropDownViewResource(R.layout.item_home_group);
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Every selection stores the group and posts a whole-list refresh. The refresh
                    // event carries no group; getSelGroup exposes it instead.
                    selGroup = HomeAtv.this.listGroup.get(position);
                    refreshDataFromGroupId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            mSpinner.setAdapter(spinnerAdapter);
        } else {
            spinnerAdapter.clear();
            spinnerAdapter.addAll(list);
        }
    }

    @Override
    public GroupNameManagement.GroupNameInfo getSelGroup() {
        return selGroup;
    }

    /**
     * 首页底部tag监听
     */
    private BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // chooseTag runs first because setCurrentItem fires onPageSelected only when the page
            // actually changes. This way, tapping the current tag still updates the checks and
            // indicators.
            chooseTag(position);
            mPager.setCurrentItem(position);
        }
    };

    /**
     * 首页底部拖动监听
     */
    private OnItemDragListener onItemDragListener = new OnItemDragListener() {
        @Override
        public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {

        }

        @Override
        public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

        }

        @Override
        public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            // After a drop, the adapter holds the new order. The order is saved through the
            // presenter and handed to the pager again through initPagerFgm, which reuses the
            // existing fragments. The dropped position then becomes the current page and tag.
            List<HomeTagBean> data = tagAdapter.getData();
            mPresenter.saveLastListTag(data);
            initPagerFgm();
            mPager.setCurrentItem(pos);
            chooseTag(pos);
        }
    };

    /**
     * Unchecks every tag, checks the one at position and repaints. Position must be a valid index
     * into the adapter data or get throws. For example, position 6 checks tag 6 and, through the
     * default case, lights v5.
     */
    private void chooseTag(int position) {
        List<HomeTagBean> data = tagAdapter.getData();
        for (HomeTagBean bean : data) {
            bean.setCheck(false);
        }
        data.get(position).setCheck(true);
        tagAdapter.notifyDataSetChanged();
        v1.setBackgroundResource(R.drawable.view_indicator_unsel);
        v2.setBackgroundResource(R.drawable.view_indicator_unsel);
        v3.setBackgroundResource(R.drawable.view_indicator_unsel);
        v4.setBackgroundResource(R.drawable.view_indicator_unsel);
        v5.setBackgroundResource(R.drawable.view_indicator_unsel);
        switch (position) {
            case 0:
                v1.setBackgroundResource(R.drawable.view_indicator_sel);
                break;
            case 1:
                v2.setBackgroundResource(R.drawable.view_indicator_sel);
                break;
            case 2:
                v3.setBackgroundResource(R.drawable.view_indicator_sel);
                break;
            case 3:
                v4.setBackgroundResource(R.drawable.view_indicator_sel);
                break;
            default:
                v5.setBackgroundResource(R.drawable.view_indicator_sel);
                break;
        }

        //当前选择的标签为场景
        if ("场景".equals(data.get(position).getTagName())) {
            ((AppBarLayout.LayoutParams) mCollToolBarLayout.getLayoutParams()).setScrollFlags(
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);

            mCollToolBarLayout.getLayoutParams();
            appBarLayout.setExpanded(false, false);
            mCollToolBarLayout.setVisibility(View.VISIBLE);
            appBarLayout.setBackgroundResource(R.mipmap.bg_home1);
        } else {
            ((AppBarLayout.LayoutParams) mCollToolBarLayout.getLayoutParams()).setScrollFlags(
                    AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);

            mCollToolBarLayout.getLayoutParams();
            appBarLayout.requestLayout();
            mCollToolBarLayout.setVisibility(View.GONE);
            appBarLayout.setBackgroundResource(R.drawable.bg_transparent);
        }
    }

    /**
     * The map is built only while mapFgm is null. The "灯光" tag gets a LightFgm, which is also kept
     * in lightFgm; each other tag gets a DeviceListFgm named after its tag.
     */
    private void initPagerFgm() {
        if (null == mapFgm) {
            mapFgm = new HashMap<>();
            for (int i = 0; i < listTag.size(); i++) {
                HomeTagBean bean = listTag.get(i);
                if ("灯光".equals(bean.getTagName())) {
                    lightFgm = new LightFgm();
                    lightFgm.setFgmName(bean.getTagName());
                    mapFgm.put(bean.getTagName(), lightFgm);
                } else {
                    DeviceListFgm fgm = new DeviceListFgm();
                    fgm.setFgmName(bean.getTagName());
                    mapFgm.put(bean.getTagName(), fgm);
                }
            }
        }

        // The pager adapter and page listener are attached once. The offscreen limit equals the
        // tag count at that time, so with n tags up to n pages are kept on each side of the
        // current one, and no page is destroyed while swiping.
        if (null == pagerAdapter) {
            pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(pagerAdapter);
            mPager.addOnPageChangeListener(pageChangeListener);
            mPager.setOffscreenPageLimit(listTag.size());
        }

        // Runs on every call, so a reordered listTag reaches the pager with the same fragments,
        // looked up by name.
        pagerAdapter.setLisData(mapFgm, listTag);
    }

    /**
     * ViewPager监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            chooseTag(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * HomeAtv_ViewBinding binds this to both bottom buttons. Any view other than btnAllRoom takes
     * the room-popup branch.
     */
    void onClickBottomBtn(View v) {
        if (v.getId() == R.id.btnAllRoom) {
            //全部房间
        } else {
            //选择房间
            if (null == popRoom) {
                // The popup is made once and shown above btnSelRoom only when it is hidden, so
                // repeated taps do not show it twice.
                popRoom = new PopShowRoom(this);
            }
            if (!popRoom.isShowing()) {
                popRoom.showAbove(btnSelRoom);
            }
        }
    }

    /**
     * 刷新灯光列表
     */
    private void refreshDataFromGroupId() {
        // Posts fgm_light_refresh_list with no payload, unlike refreshLight, which sends the
        // changed beans.
        RxBus.get().post(new BusBean(R.id.fgm_light_refresh_list));
    }

    /**
     * 扫描完毕后的界面刷新
     */
    private void meshSearchFinish() {
        // Posts the group list request to the UI thread through runOnUiThread. The result comes
        // back in onLoadGroupList, which fills the spinner.
        runOnUiThread(() -> mPresenter.onGetGroupList());
    }

    @Override
    public void onMeshStatusChanged(int status, String taskName) {
        super.onMeshStatusChanged(status, taskName);
        // Most statuses are only logged. Status 5 also shows a toast, 6 stores the mesh id, 8 may
        // reload groups, 12 records a failed connection and 13 sets needReJoin.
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
                showToast("网络连接已断开");
                break;
            case 6:
                LogUtils.e("==>> mesh 已经加入了mesh");
                // The first 4 bytes of the mesh info form the mesh id, which is saved as a decimal
                // string on the UI thread together with BaseApplication.MESH_NAME. The info array
                // must hold at least 4 bytes or arraycopy throws.
                byte[] meshInfo = MeshService.getInstance().API_get_mesh_info();
                byte[] meshId = new byte[4];
                System.arraycopy(meshInfo, 0, meshId, 0, meshId.length);
                int meshid = BleUtil.byte2int(meshId);
                runOnUiThread(() -> {
                    MySPUtils.saveMeshId(String.valueOf(meshid));
                    MySPUtils.saveMeshName(BaseApplication.MESH_NAME);
                });
                break;
            case 7:
                LogUtils.e("==>> mesh mesh发生改变");
                break;
            case 8:
                LogUtils.e("==>>> mesh mesh的设备列表发生改变 devNum: " + MeshService.getInstance().API_get_dev_num() + " size: " + MeshService.getInstance().API_get_list().size());
                // Groups reload only once the reported device count equals the device list size.
                // For example, devNum 5 with 3 devices listed does nothing; once 5 are listed,
                // meshSearchFinish runs.
                if (MeshService.getInstance().API_get_dev_num() == MeshService.getInstance().API_get_list().size()) {
                    meshSearchFinish();
                }
                break;
            case 12:
                LogUtils.e("==>> mesh连接失败");
                MySPUtils.meshConnect(false);
                break;
            case 11:
                LogUtils.e("==>> mesh Peripheral");
                break;
            case 13:
                BaseApplication.needReJoin = true;
                LogUtils.e("==>> mesh开始连接");
                break;
            default:
                break;
        }
    }

    @Override
    public void onOnoffStatus(byte srcType, byte[] address, byte unit, byte onoff) {
        super.onOnoffStatus(srcType, address, unit, onoff);
        // A srcType of 1 means the address is a virtual address; any other value looks up the
        // device by MAC. If no device matches, the whole list is refreshed, not a single item.
        DeviceBean bean;
        if (1 == srcType) {
            bean = MeshService.getInstance().API_get_device_by_vaddr(address);
        } else {
            bean = MeshService.getInstance().API_get_device_by_mac(address);
        }
        // A matched device is turned into a MyBleBean list through MGDeviceUtils.createBleBean and
        // posted as a single-item refresh.
        if (null != bean) {
            refreshLight(MGDeviceUtils.createBleBean(bean));
        } else {
            LogUtils.e("开关状态改变回调 设备为空。。。可能是组内后者回路调节(面板) -->>");
            refreshDataFromGroupId();
        }
    }

    @Override
    public void onLevelStatus(byte srcType, byte[] address, byte unit, short level) {
        super.onLevelStatus(srcType, address, unit, level);
        // Looks up the device the same way as onOnoffStatus: by virtual address when srcType is 1,
        // by MAC otherwise.
        DeviceBean bean;
        if (1 == srcType) {
            bean = MeshService.getInstance().API_get_device_by_vaddr(address);
        } else {
            bean = MeshService.getInstance().API_get_device_by_mac(address);
        }
        if (null != bean) {
            // The log reads the first unit, so a matched device must have at least one entry in
            // unitInfoList or this line throws.
            LogUtils.e("xxxx onLevelStatus ==>> " + bean.unitInfoList.get(0).ctl.lightness);
            refreshLight(MGDeviceUtils.createBleBean(bean));
        } else {
            LogUtils.e("明度改变回调 设备为空。。。可能是组内后者回路调节 -->>");
            refreshDataFromGroupId();
        }
    }

    @Override
    public void onCTLStatus(byte srcType, byte[] address, byte unit, short lightness, short temperature, short deltaUv) {
        super.onCTLStatus(srcType, address, unit, lightness, temperature, deltaUv);
        // Same lookup and fallback as onOnoffStatus. The lightness, temperature and deltaUv
        // arguments are not read here; the bean from MeshService supplies the state.
        DeviceBean bean;
        if (1 == srcType) {
            bean = MeshService.getInstance().API_get_device_by_vaddr(address);
        } else {
            bean = MeshService.getInstance().API_get_device_by_mac(address);
        }
        if (null != bean) {
            refreshLight(MGDeviceUtils.createBleBean(bean));
        } else {
            LogUtils.e("明度、色温改变回调 设备为空。。。可能是组内后者回路调节 -->>");
            refreshDataFromGroupId();
        }
    }

    @Override
    public void onGroupNameChanged(byte srcType, byte[] remoteAddr, byte status, int groupId, String groupName) {
        super.onGroupNameChanged(srcType, remoteAddr, status, groupId, groupName);
    }

    @Override
    public void onGroupManagementStatusChanged(int status) {
        super.onGroupManagementStatusChanged(status);
        // Status 1 reloads the group list into the spinner. Other statuses are only passed to the
        // base class.
        if (status == 1) {
            mPresenter.onGetGroupList();
        }
    }

    /**
     * 刷新列表UI
     */
    private void refreshLight(List<MyBleBean> list) {
        RxBus.get().post(new BusBean(R.id.fgm_light_refresh_item).setObj(list));
    }
}
