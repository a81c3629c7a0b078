/*
 * Lets the user pick the BLE devices that belong to a group (bind), either when creating a new
 * group or when editing an existing one. initLayoutAfter picks the mode from the intent extras. In
 * create mode it loads the room menu straight away. In edit mode it loads the group first, and
 * loadSelBindInfo fills selIds before asking for the menu. Choosing a room sets selRoom and asks
 * the presenter for that room's devices, which arrive in onDeviceListChange. onSelRoomId keeps
 * every selected device in one room. The presenter reads the screen's state back through the
 * ISelBleBind getters when saving.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.BindBleBean;
import com.calbenor.ble.mghome.entity.BindChildBean;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.MineMenuBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.mvp.ivew.atv.ISelBleBind;
import com.calbenor.ble.mghome.mvp.presenter.atv.SelBleBindPresenter;
import com.calbenor.ble.mghome.ui.adapter.atv.SelBleBindAdapter;
import com.calbenor.ble.mghome.ui.adapter.fgm.MineDevMenuAdapter;
import com.calbenor.ble.mghome.ui.custom.EmptyView;
import com.calbenor.ble.mghome.ui.dialog.BaseHintDialog;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;

public class SelBleBindAtv extends BaseBleActivity<ISelBleBind, SelBleBindPresenter> implements ISelBleBind {

    /**
     * Create-mode entry: no bindId extra is put, so initLayoutAfter reads the default -1 and
     * switches to create mode.
     */
    public static void openSelBleBindAtvFromCreate(Context context, String bindName, String bindType){
        Intent intent = new Intent(context, SelBleBindAtv.class);
        intent.putExtra("bindName", bindName);
        intent.putExtra("bindType", bindType);
        context.startActivity(intent);
    }

    /**
     * Edit-mode entry: roomId becomes onSelRoomId, which picks the first room shown and locks
     * selection to that room.
     */
    public static void openSelBleBindAtvFromEdit(Context context, long bindId, int roomId){
        Intent intent = new Intent(context, SelBleBindAtv.class);
        intent.putExtra("bindId", bindId);
        intent.putExtra("roomId", roomId);
        context.startActivity(intent);
    }

    @BindView(R.id.menuRecycler)
    RecyclerView menuRecycler;

    @BindView(R.id.contentRecycler)
    RecyclerView contentRecycler;

    @BindView(R.id.tvBack)
    TextView tvBack;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.tvMenu)
    TextView tvMenu;

    private SelBleBindAdapter devAdapter;
    private MineDevMenuAdapter menuAdapter;

    private long bindId;
    private String bindName, bindType;
    private boolean isCreateModel = false;
    private BindBleBean info;

    private List<MineMenuBean> listMenu = new ArrayList<>();
    private FloorBean selFloor;
    private RoomBean selRoom;

    private List<MyBleBean> listBle = new ArrayList<>();
    private List<MyBleBean> selBle = new ArrayList<>();
    /**
     * Ids to show as already selected; filled from the group's children in edit mode and given to
     * the device adapter when it is first built.
     */
    private List<String> selIds = new ArrayList<>();

    private MyBleBean clickBle;

    /**
     * Room the current selection belongs to, or -1 when nothing is selected; it also chooses which
     * room initMenuRecycler opens first.
     */
    private int onSelRoomId = -1;

    /**
     * Save handler: an empty selection only shows a hint dialog; otherwise a confirm dialog calls
     * the presenter's save, which reads back getSelBle and the other getters.
     */
    private void onShowExitAtv(){
        if(getSelBle().size() == 0){
            new BaseHintDialog(this).setMessage("请先勾选设备后再保存.").setPositiveButton("知道了", null).show();
        }else{
            new BaseHintDialog(this).setMessage("是否保存群组?")
                    .setPositiveButton("保存", (dialogInterface, i) -> mPresenter.onSaveBindInfo())
                    .setNegativeButton("取消", null).show();
        }
    }

    @Override
    protected SelBleBindPresenter initPresenter() {
        return new SelBleBindPresenter();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.atv_sel_ble_bind;
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        ClickUtils.applyGlobalDebouncing(tvBack, this::onClickToolbarCallBack);
        tvTitle.setText("请选择设备");
        tvMenu.setText("保存");
        ClickUtils.applyGlobalDebouncing(tvMenu, view -> onShowExitAtv());
        registerMeshCallBack();

        // A missing bindId extra yields -1, so -1 is the marker for create mode.
        bindId = getIntent().getLongExtra("bindId", -1);
        if(bindId == -1){
            bindName = getIntent().getStringExtra("bindName");
            bindType = getIntent().getStringExtra("bindType");
            isCreateModel = true;
            mPresenter.getMenuList();
        }else{
            isCreateModel = false;
            onSelRoomId = getIntent().getIntExtra("roomId", -1);
            mPresenter.getBindInfoDevList();
        }
    }

    /**
     * The first call builds the adapter and opens the first non-header room whose id equals
     * onSelRoomId, or the first non-header room when it is -1. For [header, room 3, room 5] with
     * onSelRoomId 5, index 2 is opened. If no room matches, nothing is opened and no device list
     * is loaded. Later calls only swap the data and select nothing.
     */
    private void initMenuRecycler() {
        if (menuAdapter == null) {
            menuAdapter = new MineDevMenuAdapter(listMenu, true);
            menuAdapter.setOnItemClickListener(menuListener);
            menuRecycler.setAdapter(menuAdapter);
            if (listMenu.size() > 0) {
                for(int i=0; i<listMenu.size(); i++){
                    if(!listMenu.get(i).isHeader){
                        if(onSelRoomId == listMenu.get(i).t.getRoomId() || onSelRoomId == -1){
                            menuAdapter.setClickPosition(i);
                            initGetDevListParams(i);
                            break;
                        }
                    }
                }
            }
        } else {
            menuAdapter.replaceData(listMenu);
        }
    }

    /**
     * selIds is attached only when the adapter is created, so later device lists reuse the same
     * selection; later calls just replace the rows.
     */
    private void initDevRecycler() {
        if (devAdapter == null) {
            EmptyView view = new EmptyView(getMyContext());
            view.setHint("暂无设备,请选择其它房间");
            devAdapter = new SelBleBindAdapter(listBle);
            devAdapter.setSelBle(selIds);
            devAdapter.setEmptyView(view);
            devAdapter.setOnItemChildClickListener(devListener);
            contentRecycler.setAdapter(devAdapter);
        } else {
            devAdapter.replaceData(listBle);
        }
    }

    private void initGetDevListParams(int position) {
        // selRoom is set before the request so that getSelRoom returns the new room while
        // getDeviceList runs.
        selRoom = listMenu.get(position).t;
        mPresenter.getDeviceList();
    }

    /**
     * Header rows are ignored. While any device is checked, moving to another room is refused and
     * the list is redrawn so the current state stays on screen.
     */
    private BaseQuickAdapter.OnItemClickListener menuListener = (adapter, view, position) -> {
        if (listMenu.get(position).isHeader) {
            return;
        }
        if (devAdapter != null && devAdapter.getSelBleId().size() > 0) {
            showErr("不能跨房间选择设备");
            devAdapter.notifyDataSetChanged();
        } else {
            menuAdapter.setClickPosition(position);
            initGetDevListParams(position);
        }
    };

    private BaseQuickAdapter.OnItemChildClickListener devListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // The clicked row is kept in clickBle and is used by both branches below.
            clickBle = listBle.get(position);
            switch (view.getId()) {
                //开关
                case R.id.ivSwitch:
                    // Sends the opposite of the current on/off state; the row is redrawn later,
                    // when onOnoffStatus reports the new state.
                    boolean isOn = MGDeviceUtils.getMyBleOnOff(clickBle);
                    VibrateUtils.vibrate(100);
                    MeshUtils.onOffSet(clickBle, !isOn, (byte) 2);
                    break;

                case R.id.mTCheckBox:
                    // Refuses a tick when the selection already belongs to another room; the
                    // redraw resets the checkbox the user just touched.
                    if(onSelRoomId != -1 && onSelRoomId != selRoom.getRoomId()){
                        showErr("不能跨房间选择设备");
                        devAdapter.notifyDataSetChanged();
                        break;
                    }

                    // Toggles membership. Removing the last id sets onSelRoomId back to -1, so any
                    // room can be chosen again. Adding an id ties the selection to the current
                    // room.
                    if(devAdapter.getSelBleId().contains(clickBle.getId())){
                        devAdapter.getSelBleId().remove(clickBle.getId());
                        if(devAdapter.getSelBleId().size() == 0){
                            onSelRoomId = -1;
                        }
                    }else{
                        devAdapter.getSelBleId().add(clickBle.getId());
                        onSelRoomId = selRoom.getRoomId();
                    }
                    devAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public boolean createModel() {
        return isCreateModel;
    }

    @Override
    public BindBleBean getBindBean() {
        return info;
    }

    @Override
    public long getBindId() {
        return bindId;
    }

    @Override
    public String getBindName() {
        return bindName;
    }

    @Override
    public String getBindType() {
        return bindType;
    }

    /**
     * Edit-mode step: copies the group's name and type so that getBindName and getBindType serve
     * both modes. It loads the menu only after selIds is filled, so the device adapter starts with
     * the saved selection.
     */
    @Override
    public void loadSelBindInfo(BindBleBean info) {
        this.info = info;
        selIds.clear();
        bindName = info.getBindName();
        bindType = info.getTypeName();
        for(BindChildBean bean : info.getListChild()){
            selIds.add(bean.getBleId());
        }
        mPresenter.getMenuList();
    }

    @Override
    public void loadMenuSuccess(List<MineMenuBean> list) {
        listMenu.clear();
        listMenu.addAll(list);
        initMenuRecycler();
    }

    @Override
    public FloorBean getSelFloor() {
        return selFloor;
    }

    @Override
    public RoomBean getSelRoom() {
        return selRoom;
    }

    @Override
    public void onDeviceListChange(List<MyBleBean> list) {
        listBle.clear();
        listBle.addAll(list);
        initDevRecycler();
    }

    @Override
    public List<MyBleBean> getSelBle() {
        // Before any device list has loaded, there is no adapter, so an empty list is returned and
        // saving is blocked.
        if(devAdapter != null) {
            return devAdapter.getSelBle();
        }
        return new ArrayList<>();
    }

    @Override
    public int chooseBleFromRoomId() {
        return onSelRoomId;
    }

    @Override
    public void onFinishAtv() {
        ActivityUtils.finishActivity(this);
    }

    /**
     * Finds the reporting device. When s_src_type is 1 the address is treated as virtual,
     * otherwise as a MAC. Unknown devices are ignored.
     */
    @Override
    public void onOnoffStatus(byte s_src_type, byte[] mac_or_virtual_addr, byte unit, byte l_onoff) {
        super.onOnoffStatus(s_src_type, mac_or_virtual_addr, unit, l_onoff);
        DeviceBean device;
        if(1 == s_src_type){
            device = MeshService.getInstance().API_get_device_by_vaddr(mac_or_virtual_addr);
        }else{
            device = MeshService.getInstance().API_get_device_by_mac(mac_or_virtual_addr);
        }
        if (device != null) {
            int appId = MGDeviceUtils.getDevAppId(device);
            final MyBleBean uiBle;
            // The bean has to be built the same way as the list entries, or the id match in
            // updateStatus fails. For these app ids, each unit gets its own entry, named
            // "deviceName#unit".
            switch (appId){
                case APPConstant.BUTTON_SETTING:
                case APPConstant.APP_ID_INSONA_K7_LOAD:
                    uiBle = new MyBleBean(device, MyBleBean.BLE_LOOP, String.format("%s#%s", device.deviceName, unit), unit);
                    break;

                case APPConstant.MAGE_LIGHT6:
                    uiBle = new MyBleBean(device, MyBleBean.BLE_DEV_LOOP, 0);
                    break;

                default:
                    uiBle = new MyBleBean(device, MyBleBean.BLE_DEV, 0);
                    break;
            }
            // The mesh callback hands the update to the main thread because the adapter may only
            // be changed there.
            runOnUiThread(() -> updateStatus(uiBle));
        }
    }

    /**
     * Redraws the first row whose id matches the rebuilt bean, after replacing its device. If no
     * row matches, for example a device in another room, nothing changes.
     */
    private void updateStatus(MyBleBean mData) {
        for (MyBleBean device : listBle) {
            if (device.getId().equals(mData.getId())) {
                device.setDevice(mData.getDevice());
                devAdapter.notifyItemChanged(listBle.lastIndexOf(device));
                break;
            }
        }
    }

}
