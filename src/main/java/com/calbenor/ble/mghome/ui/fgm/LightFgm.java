/*
 * Light-control screen that lists lights, lets the user pick some, and sends lightness, colour
 * temperature and on/off commands for the picked lights. listDevice is shared with
 * LightListAdapter, and the adapter's list of selected ids is the selection state. LightBtn
 * callbacks, item taps, PopSelNumber callbacks and event-bus messages all update the labels and
 * call LightPresenter, which reads the selection and percent values back through the ILight
 * getters. The isClick flag links an on/off tap to the next lightness update so that the button
 * position is synced once.
 */
package com.calbenor.ble.mghome.ui.fgm;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseFragment;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.entity.bus.BusBean;
import com.calbenor.ble.mghome.mvp.ivew.fgm.ILight;
import com.calbenor.ble.mghome.mvp.presenter.fgm.LightPresenter;
import com.calbenor.ble.mghome.ui.adapter.fgm.LightListAdapter;
import com.calbenor.ble.mghome.ui.atv.HomeMainAtv;
import com.calbenor.ble.mghome.ui.atv.MsgHistoryAtv;
import com.calbenor.ble.mghome.ui.atv.edit.AddSceneAtv;
import com.calbenor.ble.mghome.ui.custom.LightBtn;
import com.calbenor.ble.mghome.ui.popup.PopSelNumber;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MeshMsgUtils;
import com.calbenor.ble.mghome.utils.TemporaryDataUtils;
import com.ralrirex.connectedmesh.lib.MeshService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * desc :  灯光控制
 */

public class LightFgm extends BaseFragment<ILight, LightPresenter> implements ILight {
    RecyclerView mRecycler;

    TextView tvLight;

    TextView tvTemperature;

    LightBtn mLightBtn;

    TextView tvMsg;

    /**
     * Set by onLightBtnClick. onLoadDevice reads it, and changeLightness uses it to move mLightBtn
     * once and then resets it to false.
     */
    private boolean isClick = false;

    private List<MyBleBean> listDevice = new ArrayList<>();
    /**
     * The adapter is built on the same list instance. Changes to listDevice, followed by a notify
     * call, show up in the rows, and a row position is also an index into listDevice.
     */
    private LightListAdapter lightAdapter = new LightListAdapter(listDevice);

    private PopSelNumber popSelNumber;     //选择百分比或者色温 弹窗

    /**
     * Written before each lightness send so that getLightnessPercent returns the value just
     * chosen.
     */
    private int lightnessPercent = 0;  //当前亮度百分比

    private int temperaturePercent = 0; //当前色温百分比

    /**
     * Last device whose row child was tapped; used to toggle its id in the selection.
     */
    private MyBleBean doDevice;

    @Override
    protected LightPresenter initPresenter() {
        return new LightPresenter();
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {

        lightAdapter.setEmptyView(R.layout.layout_empty, mRecycler);
        ((DefaultItemAnimator) Objects.requireNonNull(mRecycler.getItemAnimator())).setSupportsChangeAnimations(false);
        mRecycler.setAdapter(lightAdapter);
        lightAdapter.setOnItemChildClickListener(onItemChildClickListener);

        mLightBtn.setBtnListener(lightBtnListener);

        tvMsg.setText(MeshMsgUtils.getLastMsg());
        // A TextView must be selected for a marquee to scroll, if the layout uses one.
        tvMsg.setSelected(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //每次可见时重新获取灯的  开和关
        if (isVisibleToUser && isInit) {
            if (MeshService.getInstance().API_get_connection_status()) {
                mPresenter.getDataFromGroup(APPConstant.BLE_LIGHT);
            }
        }
    }

    @Override
    protected void onBusEvent(BusBean bean) {
        super.onBusEvent(bean);
        int busId = bean.busId;
        switch (busId) {
            case R.id.sent_mesh:
                String msg = bean.getMsg();
                tvMsg.setText(msg);
                break;
            case R.id.fgm_light_refresh_item:

                // The event object must be a List<MyBleBean>. A message of "1" marks the update as
                // coming from a group, and getMsg must not be null.
                List<MyBleBean> list = (List<MyBleBean>) bean.getObj();
                refreshLight(list, bean.getMsg().equals("1"));
                break;
            case R.id.fgm_light_refresh_list://刷新列表
                if (getActivity() instanceof HomeMainAtv) {

                    // The reload happens only while this page is visible inside HomeMainAtv.
                    // Otherwise the next visibility change does the reload.
                    if (getUserVisibleHint()) {
                        mPresenter.getDataFromGroup(APPConstant.BLE_LIGHT);
                    }

                }
                break;

            case R.id.fgm_list_clear_choose://清除选择状态
                if (lightAdapter != null) {
                    lightAdapter.clearSel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 刷新item
     */
    public void refreshLight(List<MyBleBean> list, boolean isFromGroup) {
        for (int i = 0; i < listDevice.size(); i++) {
            for (MyBleBean newInfo : list) {//更新新改变的数据
                if (lightAdapter != null && lightAdapter.getSelDevice().size() == 1) {//只选择了一个设备
                    MyBleBean myBleBean = lightAdapter.getSelDevice().get(0);
                    if (newInfo.getId().equals(myBleBean.getId())) {//如果id一样是这一个灯
                        int lightness = MGDeviceUtils.getDeviceLightness(newInfo, newInfo.getLoopIndex());
                        boolean myBleOnOff = MGDeviceUtils.getMyBleOnOff(newInfo);
                        changeLightness(myBleOnOff ? lightness : 0);
                    } else if (myBleBean.getBleType() == MyBleBean.BLE_GROUP) {//选中的是组，看返回的灯是否在组内
                        List<MyBleBean> listBle = myBleBean.getBindDev().getListBle();
                        if (listBle != null) {
                            for (MyBleBean myNext : listBle) {
                                if (myNext.getDevice().btAddrStr.equals(newInfo.getDevice().btAddrStr)) {
                                    int lightness = MGDeviceUtils.getDeviceLightness(newInfo, newInfo.getLoopIndex());
                                    boolean myBleOnOff = MGDeviceUtils.getMyBleOnOff(newInfo);
                                    changeLightness(myBleOnOff ? lightness : 0);
                                    break;
                                }
                            }
                        }
                    }
                } else if (isFromGroup) {
                    int lightness = MGDeviceUtils.getDeviceLightness(newInfo, newInfo.getLoopIndex());
                    boolean myBleOnOff = MGDeviceUtils.getMyBleOnOff(newInfo);
                    changeLightness(myBleOnOff ? lightness : 0);
                }
                if (listDevice.get(i).getId().equals(newInfo.getId())) {
                    // Remove followed by add at the same index keeps the row order and swaps in
                    // the new object.
                    listDevice.remove(i);
                    listDevice.add(i, newInfo);
                }
            }
        }
        // One full refresh after all replacements, rather than a refresh per item.
        lightAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadDevice(List<MyBleBean> list) {
        listDevice.clear();
        // Refills the shared list, and replaceData then rebinds the adapter to it.
        listDevice.addAll(list);
        //每次跟新从新setNewData
        lightAdapter.replaceData(listDevice);
        // After an on/off tap, the reloaded state of the first selected device sets the label,
        // shown as 0 when it is off. changeLightness also syncs mLightBtn and clears isClick.
        if (isClick) {
            List<MyBleBean> selList = lightAdapter.getSelDevice();
            if (selList != null && selList.size() > 0) {
                MyBleBean myBleBean = selList.get(0);
                int lightness = MGDeviceUtils.getDeviceLightness(myBleBean, myBleBean.getLoopIndex());
                boolean myBleOnOff = MGDeviceUtils.getMyBleOnOff(myBleBean);
                changeLightness(myBleOnOff ? lightness : 0);
            }
        }
    }

    @Override
    public List<Integer> getGroupList() {
        // Collects every room id across all floors, in floor order. Example: floors with rooms [1,
        // 2] and [3] give [1, 2, 3]. The list is empty when the host is not HomeMainAtv or there
        // are no floors.
        List<Integer> groupList = new ArrayList<>();
        if (getActivity() instanceof HomeMainAtv) {
            List<FloorBean> listFloor = ((HomeMainAtv) (getActivity())).getListFloor();
            if (listFloor != null && listFloor.size() > 0) {
                for (FloorBean next : listFloor) {
                    List<RoomBean> listRoom = next.getListRoom();
                    if (listRoom != null && listRoom.size() > 0) {
                        for (RoomBean nextRoom : listRoom) {
                            groupList.add(nextRoom.getRoomId());
                        }
                    }
                }
            }
        }
        return groupList;
    }

    @Override
    public List<MyBleBean> getSelDevice() {
        return lightAdapter.getSelDevice();
    }

    @Override
    public List<MyBleBean> getUnSelDevice() {
        return lightAdapter.getUnSelDevice();
    }

    @Override
    public int getLightnessPercent() {
        return lightnessPercent;
    }

    @Override
    public int getTemperaturePercent() {
        return temperaturePercent;
    }

    @Override
    public RoomBean getSelRoom() {
        // The cast assumes the host is HomeMainAtv. Any other host throws ClassCastException.
        return ((HomeMainAtv) getActivity()).getSelRoom();
    }

    /**
     * 全选/取消全选、场景、亮度、色温、消息历史的点击处理
     */
    void onChooseSelType(View view) {
        List<MyBleBean> selBleList;
        switch (view.getId()) {
            case R.id.btAllSel:
                lightAdapter.selAll();
                changeTxtInfo();
                break;
            case R.id.btAllUnSel:
                lightAdapter.clearSel();
                changeTxtInfo();
                break;
            case R.id.ivAI:
                selBleList = lightAdapter.getSelDevice();
                if (selBleList == null || selBleList.size() == 0) {
                    showWrong("请先选择设备");
                    return;
                }
                // The selected devices are saved to the TemporaryDataUtils singleton before the
                // scene screen is opened.
                TemporaryDataUtils.getInstance().onSaveMyBleBeanList(selBleList);
                AddSceneAtv.openAddSceneAtv(getContext(), true);
                break;
            case R.id.tvLight:
                openPopSelNumber(false);
                break;
            case R.id.tvTemperature:
                openPopSelNumber(true);
                break;
            case R.id.btnHistory://消息历史记录
                ActivityUtils.startActivity(MsgHistoryAtv.class);
                break;
        }
    }

    /**
     * Syncs the labels and the LightBtn with the device returned by getOnlyOneDevice. When it is
     * null, placeholders are shown and both sliders are set to 50. Values are read at loop index
     * 0, and -1 means unknown, which gives a placeholder for that value only.
     */
    private void changeTxtInfo() {

        MyBleBean myBleBean = lightAdapter.getOnlyOneDevice();
        if (myBleBean == null) {
            tvLight.setText("---- %");
            tvTemperature.setText("---- K");
            mLightBtn.setLightness(50);
            mLightBtn.setTemperature(50);
            return;
        }

        int deviceLightness = MGDeviceUtils.getDeviceLightness(myBleBean, 0);
        if (deviceLightness == -1) {
            tvLight.setText("---- %");
            mLightBtn.setLightness(50);
        } else {
            // changeLightness may already have moved the button if isClick was set; the next line
            // sets it again anyway.
            changeLightness(deviceLightness);
            mLightBtn.setLightness(deviceLightness);
        }
        int temperature = MGDeviceUtils.getDeviceTemperature(myBleBean, 0);

        if (temperature == -1) {
            tvTemperature.setText("---- K");
            mLightBtn.setTemperature(50);
        } else {
            changeTemperature(temperature);
            mLightBtn.setTemperature(temperature);
        }
    }


    /**
     * Handles LightBtn output. Only user-driven changes act, and nothing is sent while no device
     * is selected.
     */
    private LightBtn.OnLightBtnChangerListener lightBtnListener = new LightBtn.OnLightBtnChangerListener() {
        @Override
        public void onLightBtnLightnessChanger(int percent, boolean isUserChanger, boolean sentMess) {
            if (!isUserChanger) {
                return;
            }
            if (lightAdapter.getSelDeviceList().size() == 0) {
                showToast("请先选择设备");
                return;
            }
            // Stored before the presenter call so that getLightnessPercent returns this percent.
            // The label shows the percent for one device or for several; any other state gets a
            // placeholder.
            lightnessPercent = percent;

            if (lightAdapter.getOnlyOneDevice() == null) {
                if (lightAdapter.getSelDeviceList().size() > 1) {
                    changeLightness(percent);
                } else {
                    tvLight.setText("---- %");
                }
            } else {
                changeLightness(percent);
            }
            // sentMess from the button and the list size are passed through unchanged.
            mPresenter.sentLight(sentMess, listDevice.size());
        }

        @Override
        public void onLightBtnTemperatureChanger(int percent, boolean isUserChanger, boolean sentMess) {
            if (!isUserChanger) {
                return;
            }
            if (lightAdapter.getSelDeviceList().size() == 0) {
                showToast("请先选择设备");
                return;
            }
            // Same pattern as lightness: store first, update the label, then send.
            temperaturePercent = percent;

            if (lightAdapter.getOnlyOneDevice() == null) {
                if (lightAdapter.getSelDeviceList().size() > 1) {
                    changeTemperature(percent);
                } else {
                    tvTemperature.setText("---- K");
                }
            } else {
                changeTemperature(percent);
            }
            mPresenter.sentTemperature(sentMess, listDevice.size());
        }

        @Override
        public void onLightBtnClick() {
            List<MyBleBean> selDevice = lightAdapter.getSelDevice();
            if (selDevice.size() == 0) {
                showToast("请先选择设备");
                return;
            }
            // Arms the one-time button sync for the reload that follows.
            isClick = true;
            // Reads the combined on/off state of the selection and sends its opposite. The
            // combining rule is inside getBleOnOff.
            boolean onOff = MGDeviceUtils.getBleOnOff(selDevice);
            mPresenter.sentBleOnOff(!onOff, listDevice.size());
        }

        @Override
        public int getSelBleCount() {
            return lightAdapter.getSelDeviceList().size();
        }
    };

    /**
     * Toggles the tapped device in the adapter's list of selected ids, which is changed in place,
     * then redraws and updates the labels. The position indexes listDevice because the adapter
     * shares that list.
     */
    private BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener = (adapter, view, position) -> {
        VibrateUtils.vibrate(100);
        doDevice = listDevice.get(position);
        List<String> selDeviceList = lightAdapter.getSelDeviceList();
        if (selDeviceList.contains(doDevice.getId())) {
            // The argument is a String, so this is remove(Object), which removes by value rather
            // than by index.
            selDeviceList.remove(doDevice.getId());
        } else {
            selDeviceList.add(doDevice.getId());
        }
        lightAdapter.notifyDataSetChanged();
        changeTxtInfo();
    };

    /**
     * 打开选择色温  或者亮度弹窗
     */
    private void openPopSelNumber(boolean isTemperature) {
        if (lightAdapter.getSelDeviceList().size() == 0) {
            showToast("请先选择设备");
            return;
        }
        if (popSelNumber == null) {
            popSelNumber = new PopSelNumber(getContext());
            popSelNumber.setListener(new PopSelNumber.OnPopSelNumberDismissListener() {
                @Override
                public void onPopSelNumberTempCallBack(int value) {
                    if (lightAdapter.getSelDeviceList().size() == 0) {
                        showToast("请先选择设备");
                    }
                    // Turns the popup's value into a percent with integer division. For example,
                    // 4500 gives (4500 - 2700) / 36 = 50, and 2700 gives 0.
                    int percent = (value - 2700) / 36;
                    temperaturePercent = percent;

                    if (lightAdapter.getOnlyOneDevice() == null) {
                        if (lightAdapter.getSelDeviceList().size() > 1) {
                            changeTemperature(percent);
                        } else {
                            tvTemperature.setText("---- K");
                        }

                    } else {
                        changeTemperature(percent);
                    }
                    mPresenter.sentTemperature(true, listDevice.size());
                    mLightBtn.setTemperature(percent);
                }

                @Override
                public void onPopSelNumberLightnessCallBack(int value) {
                    if (lightAdapter.getSelDeviceList().size() == 0) {
                        showToast("请先选择设备");
                    }
                    // The lightness value is used directly as the percent.
                    lightnessPercent = value;

                    if (lightAdapter.getOnlyOneDevice() == null) {
                        if (lightAdapter.getSelDeviceList().size() > 1) {
                            changeLightness(value);
                        } else {
                            tvLight.setText("---- %");
                        }
                    } else {
                        changeLightness(value);
                    }
                    mPresenter.sentLight(true, listDevice.size());
                    mLightBtn.setLightness(value);
                }
            });
        }
        // A popup that is already showing is left as it is. Otherwise it opens with the single
        // selected device's value at that device's loop index, converted by getTemperatureK for
        // temperature, or with 0 when there is no single device. The matching label is passed to
        // the popup.
        if (!popSelNumber.isShowing()) {
            int temperature;
            int lightness;
            MyBleBean onOld = lightAdapter.getOnlyOneDevice();
            if (isTemperature) {
                if (onOld != null) {
                    int deviceTemperature = MGDeviceUtils.getDeviceTemperature(onOld, onOld.getLoopIndex());
                    temperature = MGDeviceUtils.getTemperatureK(deviceTemperature);
                } else {
                    temperature = 0;
                }
                popSelNumber.showTemp(temperature, tvTemperature);
            } else {
                if (onOld != null) {
                    lightness = MGDeviceUtils.getDeviceLightness(onOld, onOld.getLoopIndex());
                } else {
                    lightness = 0;
                }
                popSelNumber.showLightness(lightness, tvLight);
            }
        }
    }

    /**
     * 设置色温
     */
    private void changeTemperature(int temperature) {
        // Converts the stored percent to a Kelvin value for display, shown as "<k> K".
        int k = MGDeviceUtils.getTemperatureK(temperature);
        tvTemperature.setText(String.format("%s K", k));
    }

    /**
     * 设置亮度
     */
    private void changeLightness(int lightness) {
        // %% prints a literal percent sign, so 40 becomes "40 %". When isClick is set, the button
        // also moves once and the flag is cleared.
        tvLight.setText(String.format("%s %%", lightness));
        if (isClick) {
            mLightBtn.setLightness(lightness);
            isClick = false;
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fgm_light;
    }
}
