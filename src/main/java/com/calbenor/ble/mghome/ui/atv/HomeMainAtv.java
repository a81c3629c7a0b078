/*
 * Runs the home screen: device categories appear as pages in a ViewPager, and their contents are
 * kept in step with a Bluetooth mesh network. When Bluetooth comes on, the activity binds to
 * MeshService; once bound, if no mesh is connected, the presenter rejoins the last saved mesh
 * using the stored id, name and password. Mesh callbacks are moved onto the UI thread, resolved to
 * a device and passed to the fragments as RxBus events rather than direct calls. The chosen room
 * is shared state: the presenter reads it through getSelRoom, and it is saved as a room id, where
 * -1 means the whole house.
 */
package com.calbenor.ble.mghome.ui.atv;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.base.BaseFragment;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.HomeTagBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.entity.bus.BusBean;
import com.calbenor.ble.mghome.entity.bus.RxBus;
import com.calbenor.ble.mghome.mvp.ivew.atv.IHomeMain;
import com.calbenor.ble.mghome.mvp.presenter.atv.HomeMainPresenter;
import com.calbenor.ble.mghome.ui.adapter.atv.HomePagerAdapter;
import com.calbenor.ble.mghome.ui.atv.edit.EditMainAtv;
import com.calbenor.ble.mghome.ui.fgm.ComfortFgm;
import com.calbenor.ble.mghome.ui.fgm.CurtainFgm;
import com.calbenor.ble.mghome.ui.fgm.DeviceListFgm;
import com.calbenor.ble.mghome.ui.fgm.LightFgm;
import com.calbenor.ble.mghome.ui.fgm.SafetyFgm;
import com.calbenor.ble.mghome.ui.fgm.SceneFgm;
import com.calbenor.ble.mghome.ui.popup.PopMain;
import com.calbenor.ble.mghome.ui.popup.PopShowRoom;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MySPUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * Acts as the IHomeMain view for HomeMainPresenter; the presenter calls back into initTagRecycler,
 * onLoadGroupList, onConnectMesh and connectOverTime.
 */
public class HomeMainAtv extends BaseBleActivity<IHomeMain, HomeMainPresenter> implements IHomeMain {

    @BindView(R.id.btnAllRoom)
    Button btnAllRoom;
    @BindView(R.id.btnSelRoom)
    Button btnSelRoom;
    @BindView(R.id.ivEdit)
    ImageView ivEdit;
    @BindView(R.id.tvMain)
    TextView tvMain;
    @BindView(R.id.ivLogo)
    ImageView ivLogo;
    @BindView(R.id.llSel)
    LinearLayout llSel;
    @BindView(R.id.ivTop)
    ImageView ivTop;
    @BindView(R.id.llBtn)
    LinearLayout llBtn;
    @BindView(R.id.ivLast)
    ImageView ivLast;
    @BindView(R.id.ivNext)
    ImageView ivNext;
    @BindView(R.id.mPager)
    ViewPager mPager;
    @BindView(R.id.v1)
    View v1;
    @BindView(R.id.v2)
    View v2;
    @BindView(R.id.v3)
    View v3;
    @BindView(R.id.v4)
    View v4;
    @BindView(R.id.v5)
    View v5;
    @BindView(R.id.v6)
    View v6;

    /**
     * Created on the first onBleOn and then reused, so bindService and unbindService always get
     * the same object; it stays null if Bluetooth never came on, which is why onDestroy checks it.
     */
    private ServiceConnection mMeshConnection;

    private List<HomeTagBean> listTag;
    private List<FloorBean> listFloor;
    private RoomBean selRoom;//如果为null，则用户为全屋选择方式。否则为部分房间选择方式
    private PopShowRoom popShowRoom;
    private PopMain popMain;

    //用来刷新
    private Map<String, BaseFragment> mapFgm;
    /**
     * Each of these five references is set in initPagerFgm only when a tag with the matching name
     * exists, so any of them can stay null.
     */
    private LightFgm lightFgm;//灯光
    private CurtainFgm curtainFgm;//窗帘
    private SceneFgm sceneFgm;//情景
    private ComfortFgm comfortFgm;//舒适
    private SafetyFgm safetyFgm;//安全

    private HomePagerAdapter pagerAdapter;

    @Override
    protected HomeMainPresenter initPresenter() {
        return new HomeMainPresenter();
    }

    /**
     * Runs each time Bluetooth is switched on; BIND_AUTO_CREATE starts MeshService if it is not
     * already running.
     */
    @Override
    protected void onBleOn() {
        super.onBleOn();
        if (mMeshConnection == null) {
            initConnection();
        }
        Intent gattServiceIntent = new Intent(this, MeshService.class);
        bindService(gattServiceIntent, mMeshConnection, BIND_AUTO_CREATE);
    }

    /**
     * Resets the mesh data channels once the layout is ready, before any page or room data is
     * shown.
     */
    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        //先取消设备通道 在从新设置
        for (int i = 0; i < 18; i++) {
            // With i from 0 to 17, this unregisters channels 0x20 through 0x31 so no earlier
            // registration is left before the single registration below.
            MeshService.getInstance().API_unregister_mesh_data_channel((byte) (i + 0x20));
        }
        byte mDataChannelDeviceStatus = (byte) -5;
        MeshService.getInstance().API_register_mesh_data_channel(mDataChannelDeviceStatus);
        MeshService.getInstance().API_set_scan_rss_enable(true);
        // selRoom is still null here, so refreshRoomName takes the whole-house branch, and that
        // branch never reads its argument.
        refreshRoomName("");
    }

    @OnClick({R.id.tvMain,R.id.ivLast, R.id.ivNext, R.id.btnAllRoom, R.id.btnSelRoom, R.id.ivEdit})
    void onClickBtn(View view) {
        switch (view.getId()) {
            case R.id.tvMain:
                initPopMain();
                break;
            case R.id.ivLast:
                // chooseTag hides the previous arrow on the first page and the next arrow on the
                // last page, so these buttons can be pressed only when a neighbouring page exists.
                mPager.setCurrentItem(mPager.getCurrentItem()-1);
                break;
            case R.id.ivNext:
                mPager.setCurrentItem(mPager.getCurrentItem()+1);
                break;

            case R.id.btnAllRoom:
                //全屋
                selRoom = null;//清除当前选择的房间
                // selRoom is cleared first because refreshRoomName picks its branch from selRoom,
                // not from the text passed in.
                refreshRoomName("全屋所有区域");
                refreshDataFromGroupId();
                // Tells the fragments to drop their current item selection, since those items may
                // belong to the room that was just left.
                RxBus.get().post(new BusBean(R.id.fgm_list_clear_choose));
                //重新记录下房间编号
                MySPUtils.saveSelRoomIdHome(-1);
                break;
            case R.id.btnSelRoom:
                initPopRoomList();
                break;
            case R.id.ivEdit:
                ActivityUtils.startActivity(EditMainAtv.class);
                break;
        }
    }

    /**
     * 初始化选择首页主功能弹框
     */
    private void initPopMain() {
        // Creates the popup once; its listener maps the chosen entry position straight to a pager
        // page index.
        if (popMain == null) {
            popMain = new PopMain(this);
            popMain.setListener(position -> mPager.setCurrentItem(position));
        }

        // The check keeps a second tap on the title from reopening a popup that is already
        // showing.
        if (!popMain.isShowing()) {
            popMain.showAsDropDown(ivLogo);
        }
    }

    /**
     * 初始化弹出区域对话框
     */
    private void initPopRoomList() {
        if (popShowRoom == null) {
            popShowRoom = new PopShowRoom(this);
            popShowRoom.setCallBack(roomBean -> {
                // Assigned before refreshRoomName so that method takes the single-room branch and
                // shows this room's name.
                selRoom = roomBean;
                refreshDataFromGroupId();
                refreshRoomName(roomBean.getRoomName());
                //清除 fgmLight 选择的视图
                RxBus.get().post(new BusBean(R.id.fgm_list_clear_choose));
                //重新记录下房间编号
                MySPUtils.saveSelRoomIdHome(roomBean.getRoomId());
            });
        }
        if (!popShowRoom.isShowing()) {
            popShowRoom.showAbove(btnSelRoom);
        }
        // Runs on every open, even when the popup is already showing, so it gets the latest floors
        // from onLoadGroupList; the list is null until the first load.
        popShowRoom.setListFloor(listFloor);
    }

    /**
     * APP监听 网络回调
     */
    private void initConnection() {
        mMeshConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {

                // Callbacks are registered before any connect request, so status events raised
                // while joining reach this activity.
                registerMeshCallBack();
                MeshService.test_logging = true;
                MeshService.set_filelog_level(1);
                // Rejoins only when no mesh is connected; for example, returning to a bound
                // service that is already connected skips the presenter call.
                if (!MeshService.getInstance().API_get_connection_status()) {
                    String oldMeshId = MySPUtils.getLastMeshId();
                    String oldMeshName = MySPUtils.getLastMeshName();
                    String psw = MySPUtils.getMeshPwd();
                    mPresenter.onConnectMesh(oldMeshId, oldMeshName, psw);
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A null map means the tags have not been loaded; the presenter answers through
        // initTagRecycler, which builds the map, so tags load once per activity instance.
        if (mapFgm ==null){
            mPresenter.initTagData();
        }
        registerMeshCallBack();
        refreshMeshData();
    }

    /**
     * Does nothing while disconnected; in that case the room list is requested later, from
     * onGroupManagementStatusChanged with status 1.
     */
    private void refreshMeshData() {
        if (MeshService.getInstance().API_get_connection_status()) {
            refreshDataFromGroupId();
            mPresenter.getRoomList();
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the launcher instead of finishing, so this activity and its
        // service binding stay alive.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed here with the same launcher intent, so both back paths behave alike.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onDestroy() {
        LogUtils.e("执行首页的onDestroy");
        // The presenter's connect timer is stopped first so it cannot act during teardown; the
        // service is then unbound and the mesh exited.
        mPresenter.stopConnectTimer();
        if (mMeshConnection != null) {
            unbindService(mMeshConnection);
        }
        // Cancels the flag that status 13 in onMeshStatusChanged sets.
        BaseApplication.needReJoin = false;
        MeshService.getInstance().API_exit_mesh();
        // Blocks the calling thread for 500 ms after the exit request, before the activity is torn
        // down.
        Util.sleep(500);
        super.onDestroy();
    }

    /**
     * 通知灯光列表刷新
     */
    private void refreshDataFromGroupId() {
        // The event carries no payload; it only signals that the light list should refresh.
        RxBus.get().post(new BusBean(R.id.fgm_light_refresh_list));
    }

    /**
     * 扫描完成，获取房间列表
     */
    private void meshSearchFinish() {
        mPresenter.getRoomList();
    }


    //填充标签
    @Override
    public void initTagRecycler(List<HomeTagBean> listTag) {
        // listTag must be set before initPagerFgm and chooseTag, which both read it; the explicit
        // chooseTag(0) syncs the indicator for the first page.
        this.listTag = listTag;
        initPagerFgm();
        chooseTag(0);
    }

    /**
     * Restores the saved room once the floors arrive; -1 keeps the whole-house view and only
     * refreshes the list.
     */
    @Override
    public void onLoadGroupList(List<FloorBean> listFloor) {
        this.listFloor = listFloor;
        int selRoomId = MySPUtils.getSelRoomIdHome();//显示哪个区域
        if (selRoomId == -1) {
            refreshDataFromGroupId();
            return;
        }
        if (listFloor != null && listFloor.size() > 0) {
            // The labelled break leaves both loops at the first match. For example, with saved id
            // 5 and floors A (rooms 3, 5) and B (room 5), the room in A is chosen. If no room
            // matches, selRoom and the buttons stay as they were and no refresh is posted.
            roomEnd:
            for (FloorBean floorBean : listFloor) {
                List<RoomBean> listRoom = floorBean.getListRoom();
                if (listRoom == null || listRoom.size() <= 0) {
                    continue;
                }
                for (RoomBean roomBean : listRoom) {
                    if (roomBean.getRoomId() == selRoomId) {
                        //记录下选择了哪个房间
                        selRoom = roomBean;
                        refreshRoomName(roomBean.getRoomName());
                        refreshDataFromGroupId();
                        break roomEnd;
                    }
                }
            }
        }
    }

    @Override
    public RoomBean getSelRoom() {
        return selRoom;
    }

    @Override
    public void onConnectMesh(String msg) {
        showProgress(msg);
    }

    @Override
    public void connectOverTime() {
        showToast("连接超时");
        hideProgress();
        ActivityUtils.startActivity(MeshManagerAtv.class);

    }

    /**
     * Returns null until onLoadGroupList has run at least once.
     */
    public List<FloorBean> getListFloor() {
        return listFloor;
    }

    /**
     * 切换房间时，刷新界面
     */
    private void refreshRoomName(String roomName) {
        // The whole-house branch leaves btnSelRoom's text unchanged, so the last room name stays
        // on that button, only restyled white.
        if (selRoom != null) {//分组
            btnSelRoom.setText(roomName);
            btnSelRoom.setTextColor(ContextCompat.getColor(this, R.color.txtBlue));
            btnAllRoom.setTextColor(ContextCompat.getColor(this, R.color.white));
            llSel.setBackgroundResource(R.drawable.ic_tv_bg);
            btnAllRoom.setBackgroundResource(R.drawable.bg_transparent);
            ivTop.setImageResource(R.mipmap.ic_top_top);
        } else {//全屋
            btnSelRoom.setTextColor(ContextCompat.getColor(this, R.color.white));
            btnAllRoom.setTextColor(ContextCompat.getColor(this, R.color.txtBlue));
            btnAllRoom.setBackgroundResource(R.drawable.ic_tv_bg);
            llSel.setBackgroundResource(R.drawable.bg_transparent);
            ivTop.setImageResource(R.mipmap.ic_top_top_white);
        }
    }

    /**
     * 初始化组装Fgm
     */
    private void initPagerFgm() {
        // The map is built once, and the fragment class is chosen by tag name; unknown names get a
        // DeviceListFgm. Tags with the same name share one key, so the later fragment replaces the
        // earlier one.
        if (mapFgm==null){
            mapFgm = new HashMap<>();
            for (int i = 0; i < listTag.size(); i++) {
                HomeTagBean bean = listTag.get(i);
                if ("灯光".equals(bean.getTagName())) {
                    lightFgm = new LightFgm();
                    lightFgm.setFgmName(bean.getTagName());
                    mapFgm.put(bean.getTagName(), lightFgm);
                } else if ("窗帘".equals(bean.getTagName())) {
                    curtainFgm = new CurtainFgm();
                    curtainFgm.setFgmName(bean.getTagName());
                    mapFgm.put(bean.getTagName(), curtainFgm);
                } else if ("场景".equals(bean.getTagName())) {
                    sceneFgm = new SceneFgm();
                    sceneFgm.setFgmName(bean.getTagName());
                    mapFgm.put(bean.getTagName(), sceneFgm);
                } else if ("舒适".equals(bean.getTagName())) {
                    comfortFgm = new ComfortFgm();
                    comfortFgm.setFgmName(bean.getTagName());
                    mapFgm.put(bean.getTagName(), comfortFgm);
                } else if ("安全".equals(bean.getTagName())) {
                    safetyFgm = new SafetyFgm();
                    safetyFgm.setFgmName(bean.getTagName());
                    mapFgm.put(bean.getTagName(), safetyFgm);
                } else {
                    DeviceListFgm fgm = new DeviceListFgm();
                    fgm.setFgmName(bean.getTagName());
                    mapFgm.put(bean.getTagName(), fgm);
                }
            }
        }
        // The adapter and page listener are attached once; an offscreen limit equal to the tag
        // count keeps every page's fragment alive while paging.
        if (pagerAdapter==null){
            pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(pagerAdapter);
        mPager.addOnPageChangeListener(pageChangeListener);//选中的page状态发生改变时会回调
            mPager.setOffscreenPageLimit(listTag.size());
        }
        // Hands the map and tag list to the adapter on every call, including the first.
        pagerAdapter.setLisData(mapFgm, listTag);

    }


    /**
     * 选中的page状态发生改变时会回调
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            //选中的page view对象
            chooseTag(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Keeps the dot indicator, title and arrows in step with the current page; position must be a
     * valid index into listTag.
     */
    private void chooseTag(int position) {

        // v1 to v3 always stay visible; for example, 4 tags shows v4 and hides v5 and v6.
        v4.setVisibility(listTag.size() > 3 ? View.VISIBLE : View.GONE);
        v5.setVisibility(listTag.size() > 4 ? View.VISIBLE : View.GONE);
        v6.setVisibility(listTag.size() > 5 ? View.VISIBLE : View.GONE);

        v1.setBackgroundResource(R.drawable.view_indicator_unsel);
        v2.setBackgroundResource(R.drawable.view_indicator_unsel);
        v3.setBackgroundResource(R.drawable.view_indicator_unsel);
        v4.setBackgroundResource(R.drawable.view_indicator_unsel);
        v5.setBackgroundResource(R.drawable.view_indicator_unsel);
        v6.setBackgroundResource(R.drawable.view_indicator_unsel);
        // Positions 5 and above all fall to default, so with 8 tags pages 5 to 7 light the same v6
        // dot.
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
            case 4:
                v5.setBackgroundResource(R.drawable.view_indicator_sel);
                break;
            default:
                v6.setBackgroundResource(R.drawable.view_indicator_sel);
                break;
        }

        tvMain.setText(listTag.get(position).getTagName());

        // The first-page test runs before the last-page test, so position 0 always shows the next
        // arrow.
        if (position == 0) {
            ivLast.setVisibility(View.INVISIBLE);
            ivNext.setVisibility(View.VISIBLE);
        } else if (position == (listTag.size() - 1)) {
            ivLast.setVisibility(View.VISIBLE);
            ivNext.setVisibility(View.INVISIBLE);
        } else {
            ivLast.setVisibility(View.VISIBLE);
            ivNext.setVisibility(View.VISIBLE);
        }
    }


    /**
     * APP监听 网络回调
     *
     * @param value     网络连接状态
     * @param statusMsg 网络连接状态说明
     */
    @Override
    public void onMeshStatusChanged(int value, String statusMsg) {
        super.onMeshStatusChanged(value, statusMsg);
        // The mesh library can call this off the main thread, and the switch below touches views,
        // so it runs on the UI thread.
        runOnUiThread(() -> {
            switch (value) {

                case 0://设备扫描中
                    LogUtils.e("==>> mesh扫描中");

                    break;
                case 1:
                    LogUtils.e("==>> mesh连接中");

                    break;
                case 2://网络重新接中
                    LogUtils.e("==>> mesh 重新连接中");
                    break;
                case 3:
                    LogUtils.e("==>> mesh 连接完成");
                    break;
                case 4:
                    LogUtils.e("==>> mesh 连接好了");
                    break;
                case 5://网络连接断开
                    LogUtils.e("==>> mesh 连接断开");
                    showToast("网络连接已断开");
                    break;
                case 11:
                    LogUtils.e("==>> mesh Peripheral");
                    break;
                case 12://网络连接失败
                    LogUtils.e("==>> mesh连接失败");
                    // Records the failed connection in preferences; nothing else reacts here.
                    MySPUtils.meshConnect(false);
                    break;

                case 8://添加设备
                    // Compares the expected device count with the devices listed so far. For
                    // example, devNum 10 and listSize 7 shows the progress "设备加入 7/10"; equal
                    // counts start the group name update, and a larger list just hides the
                    // progress.
                    int devNum = MeshService.getInstance().API_get_dev_num();
                    int listSize = MeshService.getInstance().API_get_list().size();
                    if (MeshService.getInstance().API_get_dev_num() == MeshService.getInstance().API_get_list().size()) {
                        GroupNameManagement.getInstance().startGroupNameUpdate();
                    } else {
                        if (listSize >= devNum) {
                            hideProgress();
                        } else {
                            String msg = "设备加入 " + listSize + "/" + devNum;
                            LogUtils.e(msg);
                            onConnectMesh(msg);
                        }

                    }
                    break;
                case 6://已加入mesh
                    LogUtils.e("==>> mesh 已经加入了mesh");
                    mPresenter.stopConnectTimer();
                    // The first 4 bytes of the mesh info form the mesh id, saved as a decimal
                    // string through BleUtil.byte2int; the array must hold at least 4 bytes or
                    // arraycopy throws.
                    byte[] meshInfo = MeshService.getInstance().API_get_mesh_info();
                    byte[] meshId = new byte[4];
                    System.arraycopy(meshInfo, 0, meshId, 0, 4);
                    MySPUtils.saveMeshId(String.valueOf(BleUtil.byte2int(meshId)));
                    MySPUtils.saveMeshName(BaseApplication.MESH_NAME);
                    break;
                case 13://网络连接开始
                    // Set when a connection starts and cleared again in onDestroy.
                    BaseApplication.needReJoin = true;
                    LogUtils.e("==>> mesh开始连接");
                    break;
            }
        });
    }


    @Override
    public void onOnoffStatus(byte addrType, byte[] addr, byte unit, byte onoff) {
        super.onOnoffStatus(addrType, addr, unit, onoff);
        runOnUiThread(() -> {
            DeviceBean device;
            // 1: 虚拟地址，否则为 MAC 地址
            if (1 == addrType) {
                device = MeshService.getInstance().API_get_device_by_vaddr(addr);
            } else {
                device = MeshService.getInstance().API_get_device_by_mac(addr);
            }
            if (device != null) {
                //要更新到 灯光Fgm
                List<MyBleBean> listBleBean = MGDeviceUtils.createBleBean(device);
                refreshLight(listBleBean, true);
            } else {
                LogUtils.e("开关状态改变回调 设备为空。。。可能是组内后者回路调节(面板) -->> ");
                refreshDataFromGroupId();
            }
        });
    }


    @Override
    public void onLevelStatus(byte addrType, byte[] addr, byte unit, short lightness) {
        super.onLevelStatus(addrType, addr, unit, lightness);
        runOnUiThread(() -> {
            DeviceBean device;
            if (1 == addrType) {
                device = MeshService.getInstance().API_get_device_by_vaddr(addr);
            } else {
                device = MeshService.getInstance().API_get_device_by_mac(addr);
            }
            if (device != null) {
                // Reads the first unit only for logging, so the device needs at least one entry in
                // unitInfoList.
                LogUtils.e("xxxx onLevelStatus ==>> " + device.unitInfoList.get(0).ctl.lightness);
                List<MyBleBean> bleBeanList = MGDeviceUtils.createBleBean(device);
                refreshLight(bleBeanList, false);
            } else {
                LogUtils.e("明度改变回调 设备为空。。。可能是组内后者回路调节 -->>");
                refreshDataFromGroupId();
            }
        });
    }

    /**
     * 明度、色温
     */
    @Override
    public void onCTLStatus(byte type, byte[] addr, byte unit, short lightness, short temp, short deltaUv) {
        // Handles brightness and colour temperature reports the same way as onLevelStatus,
        // including the full refresh when the device is unknown.
        super.onCTLStatus(type, addr, unit, lightness, temp, deltaUv);
        runOnUiThread(() -> {
            DeviceBean device;
            if (1 == type) {
                device = MeshService.getInstance().API_get_device_by_vaddr(addr);
            } else {
                device = MeshService.getInstance().API_get_device_by_mac(addr);
            }
            if (device != null) {
                //要更新到 灯光Fgm
                List<MyBleBean> listBleBean = MGDeviceUtils.createBleBean(device);
                refreshLight(listBleBean, false);
            } else {
                LogUtils.e("明度、色温改变回调 设备为空。。。可能是组内后者回路调节 -->>");
                refreshDataFromGroupId();
            }
        });
    }

    @Override
    public void onGroupNameChanged(byte addr_type, byte[] addr, byte status, int group_id, String group_name) {
        super.onGroupNameChanged(addr_type, addr, status, group_id, group_name);
    }



    @Override
    public void onGroupManagementStatusChanged(int status) {
        super.onGroupManagementStatusChanged(status);
        if (status == 1) {
            runOnUiThread(() -> {
                meshSearchFinish();
                hideProgress();
            });
        }
    }

    /**
     * The flag travels as the message text: "1" for on/off reports and "0" for level and CTL
     * reports, with the device items as the payload.
     */
    private void refreshLight(List<MyBleBean> listBleBean, boolean refreshLight) {

        RxBus.get().post(new BusBean(R.id.fgm_light_refresh_item).setObj(listBleBean).setMsg(refreshLight ? "1" : "0"));

    }

    @Override
    protected int setLayoutId() {
        return R.layout.atv_home_main;
    }


}
