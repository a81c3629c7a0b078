/*
 * Lists the user's Bluetooth devices with an icon, a default name, the address and the signal
 * strength, and offers an edit mode with checkboxes and rename and delete buttons. convert derives
 * an app id from the device, or -1 for low-power sensors. A switch on that id picks a fallback
 * name and an on/off icon from the unit at the row's loop index. selBle holds the selected ids; it
 * is cleared whenever the mode is set, and getSelBle reads it back. None of the setters redraw the
 * rows, so the list must be refreshed after changing the mode, the head flag or the selection.
 */
package com.calbenor.ble.mghome.ui.adapter.fgm;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的设备列表
 */
public class MineDeviceAdapter extends BaseQuickAdapter<MyBleBean,BaseViewHolder> {

    private boolean editMode = false;
    private List<String> selBle = new ArrayList<>();
    /**
     * When true, edit mode shows the rename button but keeps the checkbox hidden.
     */
    private boolean isHead = true;

    public MineDeviceAdapter(List<MyBleBean> data) {
        super(R.layout.item_new_device, data);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        selBle.clear();
    }

    public void setHead(boolean head) {
        isHead = head;
    }

    /**
     * Live list rather than a copy; changes made through it are the selection that convert and
     * getSelBle read.
     */
    public List<String> getSelBleId(){return selBle;}


    public List<MyBleBean> getSelBle(){
        List<MyBleBean> list = new ArrayList<>();
        List<MyBleBean> data = getData();
        for (MyBleBean bean:data){
            if (selBle.contains(bean.getId()))list.add(bean);
        }
        return list;
    }

    public void clearSel(){
        selBle.clear();
    }

    @Override
    protected void convert(BaseViewHolder helper, MyBleBean item) {

        String name = MGDeviceUtils.getMyBleName(item);
        //获取设备类型
        int appId;
        // Low-power devices get appId -1 instead of reading getDevice().
        if (item.getBleType()!=MyBleBean.BLE_DEV_LOW){
            appId = MGDeviceUtils.getDevAppId(item.getDevice());
        }else{
            appId = -1;
        }
        int img = R.mipmap.ic_light_on;
        // Each known app id keeps the name from getMyBleName unless it is empty, and reads onoff
        // from unitInfoList at getLoopIndex(), which must be a valid index for that device.
        switch (appId){
            case APPConstant.HSL:
            case APPConstant.HSL1:
                if (TextUtils.isEmpty(name))name="可调色灯";
                img = item.getDevice().unitInfoList.get(item.getLoopIndex()).onoff ? R.mipmap.ic_light_on : R.mipmap.ic_light_off;
                break;
            case APPConstant.CTL:
            case APPConstant.CTL2:
            case APPConstant.CTL1:
            case APPConstant.LIGHT0_10V2:
            case APPConstant.LIGHT0_10V_LIGHTNESS:
            case APPConstant.LIGHT0_10V:
                if (TextUtils.isEmpty(name))name="灯光设备";
                img = item.getDevice().unitInfoList.get(item.getLoopIndex()).onoff ? R.mipmap.ic_light_on : R.mipmap.ic_light_off;
                break;
            case APPConstant.MAGE_LIGHT6:
                if (TextUtils.isEmpty(name))name="橱柜灯";
                img = item.getDevice().unitInfoList.get(item.getLoopIndex()).onoff ? R.mipmap.ic_light_on : R.mipmap.ic_light_off;
                break;
            case APPConstant.INSONA_CURTAIN:
            case APPConstant.INSONA_CURTAIN2:
                if (TextUtils.isEmpty(name))name="窗帘设备";
                // For curtains, on maps to the 100 image and off to the 0 image.
                img = item.getDevice().unitInfoList.get(item.getLoopIndex()).onoff ? R.mipmap.ic_curtain_hor100 : R.mipmap.ic_curtain_hor0;
                break;
            case APPConstant.APP_ID_INSONA_K7:
            case APPConstant.APP_ID_INSONA_K7_LOAD:
                if (TextUtils.isEmpty(name))name="开关面板";
                img = item.getDevice().unitInfoList.get(item.getLoopIndex()).onoff ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off;
                break;
            default:

                // A low-power sensor's name is replaced by its getLowPower() name, falling back to
                // 感应器 when empty; other unrecognised devices keep their name or get 未知设备 and the
                // launcher icon.
                if (item.getBleType() == MyBleBean.BLE_DEV_LOW){
                    name = item.getLowPower().getName();
                    if (TextUtils.isEmpty(name))name="感应器";
                    img = R.mipmap.ic_sensors;
                }else{
                    if (TextUtils.isEmpty(name))name="未知设备";
                    img = R.mipmap.ic_launcher;
                }
                break;
        }

        if (editMode){
            helper.setVisible(R.id.btnRename, true);
            if (isHead){
                helper.setVisible(R.id.mCheckBox, false);
            }else {
                helper.setVisible(R.id.mCheckBox, true);
            }
        }else{
            helper.setVisible(R.id.mCheckBox, false);
            helper.setVisible(R.id.btnRename, false);
        }

        // Delete is offered only on a lone selected row: with two ids selected, neither row shows
        // btnDel.
        if (selBle.size()==1&&selBle.contains(item.getId())){
            helper.setVisible(R.id.btnDel, true);
        }else{
            helper.setVisible(R.id.btnDel, false);
        }

        if (selBle.contains(item.getId())){
            helper.setImageResource(R.id.mCheckBox, R.mipmap.ic_check_sel_img);
        }else{
            helper.setImageResource(R.id.mCheckBox, R.mipmap.ic_check_unsel_ico);
        }


        helper.setImageResource(R.id.ivSwitch,img);

        helper.setText(R.id.tvName, name);

        // Low-power rows take their address from getLowPower() and show -- for the signal instead
        // of reading rssi from getDevice().
        if (item.getBleType()==MyBleBean.BLE_DEV_LOW){
            helper.setText(R.id.tvMac,item.getLowPower().getMac());
            helper.setText(R.id.tvRssi,String.format("信号:%s","--"));
        }else {
            helper.setText(R.id.tvMac, item.getDevice().btAddrStr);
            helper.setText(R.id.tvRssi, String.format("信号:%s", item.getDevice().rssi));
        }

        // All five child views report their taps through the adapter's child click listener.
        helper.addOnClickListener(R.id.rlBle,R.id.ivSwitch,R.id.btnDel,R.id.mCheckBox,R.id.btnRename);
    }
}
