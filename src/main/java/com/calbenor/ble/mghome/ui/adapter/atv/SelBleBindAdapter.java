/*
 * Lists Bluetooth devices for binding as item_ble_group3 rows with a checkbox, type icon, name,
 * MAC address and signal strength. Selection is a list of device ids filled in bulk by setSelBle
 * and read by convert to check the box and pick its image. getSelBle maps those ids back to beans
 * in data order. convert hides the delete, rename and ivEc views on every row, then picks a
 * fallback name and an on/off icon from the device's app id. Taps on the icon and the checkbox go
 * to the child click listener.
 */
package com.calbenor.ble.mghome.ui.adapter.atv;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;

import java.util.ArrayList;
import java.util.List;

//绑定蓝牙设备
public class SelBleBindAdapter extends BaseQuickAdapter<MyBleBean,BaseViewHolder> {

    /**
     * Matched against MyBleBean.getId with contains, so entries must have the same form getId
     * returns; getSelBleId hands out this same list.
     */
    private List<String> selBle = new ArrayList<>();//已经选择的蓝牙id

    public SelBleBindAdapter(List<MyBleBean> data) {
        super(R.layout.item_ble_group3, data);
    }

    public List<String> getSelBleId() {
        return selBle;
    }

    /**
     * Copies the given ids into the existing list, so later changes to sel do not affect it;
     * duplicates are kept and no redraw happens here.
     */
    public void setSelBle(List<String> sel) {
         selBle.clear();
         selBle.addAll(sel);
    }

    /**
     * Result follows getData order, and ids with no matching device are left out.
     */
    public List<MyBleBean> getSelBle() {
        List<MyBleBean> list = new ArrayList<>();
        for (MyBleBean bean:getData()){
            if (selBle.contains(bean.getId())) list.add(bean);
        }
        return list;
    }

    @Override
    protected void convert(BaseViewHolder helper, MyBleBean item) {
        helper.setVisible(R.id.btnDel,false);
        helper.setVisible(R.id.btnRename,false);
        helper.setVisible(R.id.ivEc,false);

        int devAppId;
        // The name comes from getMyBleName; each case below substitutes a type label only when it
        // is empty.
        String name = MGDeviceUtils.getMyBleName(item);
        int ImgId;
        devAppId = MGDeviceUtils.getDevAppId(item.getDevice());
        switch (devAppId) {
            case APPConstant.CTL://灯光
            case APPConstant.CTL2:
            case APPConstant.CTL1:
            case APPConstant.LIGHT0_10V2:
            case APPConstant.LIGHT0_10V_LIGHTNESS:
            case APPConstant.LIGHT0_10V:
                if (TextUtils.isEmpty(name)) {
                    name = "灯光设备";
                }
                // On/off is read from unitInfoList at getLoopIndex, so for these device types the
                // loop index must lie inside that list.
                if (item.getDevice().unitInfoList.get(item.getLoopIndex()).onoff) {
                    ImgId = R.mipmap.ic_light_on;
                } else {
                    ImgId = R.mipmap.ic_light_off;
                }
                break;
            case APPConstant.HSL://可调色灯
            case APPConstant.HSL1:
                if (TextUtils.isEmpty(name)) {
                    name = "可调色灯";
                }
                if (item.getDevice().unitInfoList.get(item.getLoopIndex()).onoff) {
                    ImgId = R.mipmap.ic_light_on;
                } else {
                    ImgId = R.mipmap.ic_light_off;
                }
                break;
            case APPConstant.APP_ID_INSONA_K7://开关
            case APPConstant.APP_ID_INSONA_K7_LOAD:
                if (TextUtils.isEmpty(name)) {
                    name = "开关面板";
                }
                if (item.getDevice().unitInfoList.get(item.getLoopIndex()).onoff) {
                    ImgId = R.mipmap.ic_switch_on;
                } else {
                    ImgId = R.mipmap.ic_switch_off;
                }
                break;
            case APPConstant.MAGE_LIGHT6://橱柜灯
                if (TextUtils.isEmpty(name)) {
                    name = "橱柜灯";
                }
                // The cabinet light takes its on/off state from getMyBleOnOff instead of the unit
                // list.
                if (MGDeviceUtils.getMyBleOnOff(item)) {
                    ImgId = R.mipmap.ic_light_on;
                } else {
                    ImgId = R.mipmap.ic_light_off;
                }
                break;
            case APPConstant.INSONA_CURTAIN://窗帘
            case APPConstant.INSONA_CURTAIN2:
                if (TextUtils.isEmpty(name)) {
                    name = "窗帘设备";
                }
                if (item.getDevice().unitInfoList.get(item.getLoopIndex()).onoff) {
                    ImgId = R.mipmap.ic_light_on;
                } else {
                    ImgId = R.mipmap.ic_light_off;
                }
                break;
            default:
                // Unrecognised app ids get a generic label and the launcher icon, with no on/off
                // state shown.
                if (TextUtils.isEmpty(name)) {
                    name = "未知设备";
                }
                ImgId = R.mipmap.ic_launcher;
                break;
        }

        // The checked state and the checkbox image both come from the same contains test, so they
        // always agree.
        helper.setChecked(R.id.mTCheckBox,selBle.contains(item.getId()));
        if (selBle.contains(item.getId())){
            helper.setImageResource(R.id.mTCheckBox,R.mipmap.ic_check_sel_img);
        } else {
            helper.setImageResource(R.id.mTCheckBox,R.mipmap.ic_check_unsel_ico);
        }

        helper.setImageResource(R.id.ivSwitch,ImgId);
        helper.setText(R.id.tvName,name);
        helper.setText(R.id.tvMac,item.getDevice().btAddrStr);
        // rssi is shown as received inside the signal label, with no unit or scaling added.
        helper.setText(R.id.tvRssi,String.format("信号:%s",item.getDevice().rssi));

        helper.addOnClickListener(R.id.ivSwitch,R.id.mTCheckBox);
    }
}
