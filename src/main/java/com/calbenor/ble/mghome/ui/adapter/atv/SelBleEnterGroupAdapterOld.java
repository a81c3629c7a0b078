/*
 * Drives a four-level expandable checkbox list: floors or titled groups, then rooms or single
 * devices, then devices, then device loops (view types 1 to 4). Each bind method fills a row's
 * labels and icons from its bean and sets click handlers that expand or collapse the row. A
 * checkbox's shown state is worked out recursively from the leaf beans' check flags. Tapping a
 * checkbox inverts that state, pushes it down to every leaf below, then rebinds all rows so
 * ancestors and descendants redraw together.
 */
package com.calbenor.ble.mghome.ui.adapter.atv;

import android.text.TextUtils;

import com.blankj.utilcode.util.VibrateUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.BleGroupFBean;
import com.calbenor.ble.mghome.entity.BleGroupFourBean;
import com.calbenor.ble.mghome.entity.BleGroupSBean;
import com.calbenor.ble.mghome.entity.BleGroupTBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;

import java.util.List;

/**
 * BleEnter 分组
 * */
public class SelBleEnterGroupAdapterOld extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Each item's itemType must be one of these four, and its class must suit the cast in the
     * matching bind method.
     */
    public SelBleEnterGroupAdapterOld(List<MultiItemEntity> data) {
        super(data);
        addItemType(1, R.layout.item_ble_group1);
        addItemType(2, R.layout.item_ble_group2);
        addItemType(3, R.layout.item_ble_group3);
        addItemType(4, R.layout.item_ble_group4);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // An item type outside 1 to 4 is left unbound, keeping whatever a recycled view last
        // showed.
        switch (helper.getItemViewType()) {
            case 1:
                onBindFirst(helper, item);
                break;
            case 2:
                onBindSecond(helper, item);
                break;
            case 3:
                onBindThird(helper, item);
                break;
            case 4:
                onBindFour(helper, item);
                break;
        }
    }

    /*此处为楼*/
    private void onBindFirst(BaseViewHolder helper, MultiItemEntity item) {
        // A type-1 item of any other class throws ClassCastException here.
        BleGroupFBean oneBean = (BleGroupFBean) item;

        // The position is read when the click happens, not at bind time, because expanding or
        // collapsing earlier rows shifts later positions.
        helper.itemView.setOnClickListener(v -> {
            if (oneBean.isExpanded()) {
                collapse(helper.getAdapterPosition());
            } else {
                expand(helper.getAdapterPosition());
            }
        });

        // Floor groups show the floor's name; other groups show their own title.
        if (oneBean.isFloor())
            helper.setText(R.id.tvFName, oneBean.getFloor().getFloorName());
        else
            helper.setText(R.id.tvFName, oneBean.getTitle());
        if (oneBean.isExpanded())
            helper.setImageResource(R.id.ivEc, R.mipmap.ic_close);
        else
            helper.setImageResource(R.id.ivEc, R.mipmap.ic_expand);

        if (oneBean.hasSubItem()) {
            helper.setText(R.id.tvHint, String.format("房间个数(%s)", oneBean.getSubItems().size()));
        } else {
            helper.setText(R.id.tvHint, String.format("房间个数(%s)", 0));
        }

        // Checked only when the floor has at least one room and every room counts as checked.
        if (firstIsCheck(oneBean)) {
            helper.setImageResource(R.id.mFCheckBox, R.mipmap.ic_check_sel_img);
        } else {
            helper.setImageResource(R.id.mFCheckBox, R.mipmap.ic_check_unsel_ico);
        }
        // Example: a floor with three rooms, two checked, reads false, so the tap checks all
        // three; tapping again clears all three.
        helper.getView(R.id.mFCheckBox).setOnClickListener(v -> {
            VibrateUtils.vibrate(100);
            //设置选择
            setFirstCheck(oneBean, !firstIsCheck(oneBean));
            notifyDataSetChanged();
        });
    }

    /* 房*/
    private void onBindSecond(BaseViewHolder helper, MultiItemEntity item) {
        BleGroupSBean twoBean = (BleGroupSBean) item;
        helper.setText(R.id.tvSName, twoBean.getRoom().getRoomName());

        helper.itemView.setOnClickListener(v -> {
            if (twoBean.isExpanded()) {
                collapse(helper.getAdapterPosition());
            } else {
                expand(helper.getAdapterPosition());
            }
        });
        if (twoBean.isExpanded())
            helper.setImageResource(R.id.ivEc, R.mipmap.ic_close);
        else
            helper.setImageResource(R.id.ivEc, R.mipmap.ic_expand);

        if (secondIsCheck(twoBean)) {
            helper.setImageResource(R.id.mSCheckBox, R.mipmap.ic_check_sel_img);
        } else {
            helper.setImageResource(R.id.mSCheckBox, R.mipmap.ic_check_unsel_ico);
        }

        // Same invert-and-push-down toggle as the floor row, applied to this room's devices or to
        // its own flag.
        helper.getView(R.id.mSCheckBox).setOnClickListener(v -> {
            VibrateUtils.vibrate(100);
            setSecondCheck(twoBean, !secondIsCheck(twoBean));
            notifyDataSetChanged();
        });

        if (twoBean.hasSubItem()) {
            helper.setText(R.id.tvSHint, String.format("设备个数(%s)", twoBean.getSubItems().size()));
        } else {
            helper.setText(R.id.tvSHint, String.format("设备个数(%s)", 0));
        }
    }

    private void onBindThird(BaseViewHolder helper, MultiItemEntity item) {
        // A type-3 row may come from a room-level bean that wraps a device directly; its device
        // and flag are copied into a temporary bean so both kinds bind the same way.
        BleGroupTBean baseBean = null;
        //房间下设备
        if (item instanceof BleGroupSBean) {
            baseBean = new BleGroupTBean();
            baseBean.setmBle(((BleGroupSBean) item).getmBle());
            baseBean.setCheck(((BleGroupSBean) item).isCheck());
        }

        if (item instanceof BleGroupTBean) {
            baseBean = (BleGroupTBean) item;
        }

        // Any other item class leaves the row unbound.
        if (baseBean == null) return;
        MyBleBean bleBean = baseBean.getmBle();
        // Stays 1 except for the multi-loop cabinet light, and decides below whether the loop
        // count and expand arrow show.
        int loops = 1;
        String name = MGDeviceUtils.getMyBleName(bleBean);
        int iconType = R.mipmap.ic_light_on;
        // The app id picks a fallback name, used only when the stored name is empty, and the
        // on/off icon. The icon reads the unit at the bean's loop index, so that index must be
        // within unitInfoList.
        switch (MGDeviceUtils.getDevAppId(bleBean.getDevice())) {
            case APPConstant.HSL:
            case APPConstant.HSL1:
                name = (TextUtils.isEmpty(name)) ? "可调色灯" : name;
                if (bleBean.getDevice().unitInfoList.get(bleBean.getLoopIndex()).onoff)
                    iconType = R.mipmap.ic_light_on;
                else
                    iconType = R.mipmap.ic_light_off;

                break;
            case APPConstant.CTL:
            case APPConstant.CTL2:
            case APPConstant.CTL1:
            case APPConstant.LIGHT0_10V2:
            case APPConstant.LIGHT0_10V_LIGHTNESS:
            case APPConstant.LIGHT0_10V:
                name = (TextUtils.isEmpty(name)) ? "灯光设备" : name;
                if (bleBean.getDevice().unitInfoList.get(bleBean.getLoopIndex()).onoff)
                    iconType = R.mipmap.ic_light_on;
                else
                    iconType = R.mipmap.ic_light_off;

                break;
            case APPConstant.INSONA_CURTAIN:
            case APPConstant.INSONA_CURTAIN2:
                name = (TextUtils.isEmpty(name)) ? "窗帘设备" : name;
                if (bleBean.getDevice().unitInfoList.get(bleBean.getLoopIndex()).onoff)
                    iconType = R.mipmap.ic_curtain_hor100;
                else
                    iconType = R.mipmap.ic_curtain_hor0;
                break;
            case APPConstant.APP_ID_INSONA_K7:
            case APPConstant.APP_ID_INSONA_K7_LOAD:
                name = (TextUtils.isEmpty(name)) ? "开关面板" : name;
                if (bleBean.getDevice().unitInfoList.get(bleBean.getLoopIndex()).onoff)
                    iconType = R.mipmap.ic_switch_on;
                else
                    iconType = R.mipmap.ic_switch_off;
                break;
            case APPConstant.MAGE_LIGHT6:
                // The whole device counts as one row here, so its on/off comes from the combined
                // state rather than a single unit.
                loops = bleBean.getDevice().unitInfoList.size();
                name = (TextUtils.isEmpty(name)) ? "橱柜灯" : name;
                if (MGDeviceUtils.getMyBleOnOff(bleBean))
                    iconType = R.mipmap.ic_light_on;
                else
                    iconType = R.mipmap.ic_light_off;
                break;
            // Unrecognised app ids get the launcher icon and the "unknown device" fallback name.
            default:
                name = (TextUtils.isEmpty(name)) ? "未知设备" : name;
                iconType = R.mipmap.ic_launcher;
                break;
        }

        helper.setImageResource(R.id.ivSwitch, iconType);
        helper.setText(R.id.tvName, name);
        helper.setText(R.id.tvMac, bleBean.getDevice().btAddrStr);
        helper.setText(R.id.tvRssi, String.format("信号:%s", bleBean.getDevice().rssi));
        helper.setVisible(R.id.btnDel, false);

        if (thirdIsCheck(baseBean)) {
            helper.setImageResource(R.id.mTCheckBox, R.mipmap.ic_check_sel_img);
        } else {
            helper.setImageResource(R.id.mTCheckBox, R.mipmap.ic_check_unsel_ico);
        }

        // Copied to an effectively final local so the click lambdas can capture it.
        BleGroupTBean finalBaseBean = baseBean;
        helper.getView(R.id.mTCheckBox).setOnClickListener(v -> {
            VibrateUtils.vibrate(100);
            // For a wrapped row the temporary bean is rebuilt on every bind, so the flag must be
            // written back to the original room-level bean or the change would be lost.
            if (item instanceof BleGroupSBean) {
                setSecondCheck((BleGroupSBean) item, !thirdIsCheck(finalBaseBean));
            } else {
                setThirdCheck(finalBaseBean, !thirdIsCheck(finalBaseBean));
            }

            notifyDataSetChanged();
        });

        // Example: a cabinet light with three units shows "回路个数(3)" and an arrow; every other
        // device hides both.
        if (loops > 1) {
            //多个回路，处理
            helper.setVisible(R.id.tvTHint, true);
            helper.setText(R.id.tvTHint, String.format("回路个数(%s)", bleBean.getDevice().unitInfoList.size()));

            helper.setVisible(R.id.ivEc, true);
            if (baseBean.isExpanded()) {
                helper.setImageResource(R.id.ivEc, R.mipmap.ic_close);
            } else {
                helper.setImageResource(R.id.ivEc, R.mipmap.ic_expand);
            }

        } else {
            //一个回路
            helper.setVisible(R.id.tvTHint, false);
            helper.setVisible(R.id.ivEc, false);
        }

        helper.itemView.setOnClickListener(v -> {
            if (finalBaseBean.isExpanded()) {
                collapse(helper.getAdapterPosition());
            } else {
                expand(helper.getAdapterPosition());
            }
        });
        // The switch icon's click goes through the adapter's child-click mechanism to a listener
        // set elsewhere, not handled in this class.
        helper.addOnClickListener(R.id.ivSwitch);
    }

    private void onBindFour(BaseViewHolder helper, MultiItemEntity item) {
        // Loop rows reuse the device row's naming and icon rules, except that the cabinet light
        // reads this loop's own unit.
        BleGroupFourBean baseBean = (BleGroupFourBean) item;
        MyBleBean bleBean = baseBean.getmBle();

        String name = MGDeviceUtils.getMyBleName(bleBean);
        int iconType = R.mipmap.ic_light_on;
        switch (MGDeviceUtils.getDevAppId(bleBean.getDevice())) {
            case APPConstant.HSL:
            case APPConstant.HSL1:
                name = (TextUtils.isEmpty(name)) ? "可调色灯" : name;
                if (bleBean.getDevice().unitInfoList.get(bleBean.getLoopIndex()).onoff)
                    iconType = R.mipmap.ic_light_on;
                else
                    iconType = R.mipmap.ic_light_off;
                break;
            case APPConstant.CTL:
            case APPConstant.CTL2:
            case APPConstant.CTL1:
            case APPConstant.LIGHT0_10V2:
            case APPConstant.LIGHT0_10V_LIGHTNESS:
            case APPConstant.LIGHT0_10V:
                name = (TextUtils.isEmpty(name)) ? "灯光设备" : name;
                if (bleBean.getDevice().unitInfoList.get(bleBean.getLoopIndex()).onoff)
                    iconType = R.mipmap.ic_light_on;
                else
                    iconType = R.mipmap.ic_light_off;
                break;
            case APPConstant.INSONA_CURTAIN:
            case APPConstant.INSONA_CURTAIN2:
                name = (TextUtils.isEmpty(name)) ? "窗帘设备" : name;
                if (bleBean.getDevice().unitInfoList.get(bleBean.getLoopIndex()).onoff)
                    iconType = R.mipmap.ic_curtain_hor100;
                else
                    iconType = R.mipmap.ic_curtain_hor0;
                break;
            case APPConstant.APP_ID_INSONA_K7:
            case APPConstant.APP_ID_INSONA_K7_LOAD:
                name = (TextUtils.isEmpty(name)) ? "开关面板" : name;
                if (bleBean.getDevice().unitInfoList.get(bleBean.getLoopIndex()).onoff)
                    iconType = R.mipmap.ic_switch_on;
                else
                    iconType = R.mipmap.ic_switch_off;
                break;
            case APPConstant.MAGE_LIGHT6:
                name = (TextUtils.isEmpty(name)) ? "橱柜灯" : name;
                if (bleBean.getDevice().unitInfoList.get(bleBean.getLoopIndex()).onoff)
                    iconType = R.mipmap.ic_light_on;
                else
                    iconType = R.mipmap.ic_light_off;
                break;
            default:
                name = (TextUtils.isEmpty(name)) ? "未知设备" : name;
                iconType = R.mipmap.ic_launcher;
                break;
        }

        helper.setImageResource(R.id.ivLoopSwitch, iconType);
        helper.setText(R.id.tvLoopName, name);

        // A loop is a leaf, so its own flag is the whole state.
        if (fourIsCheck(baseBean)) {
            helper.setImageResource(R.id.mLoopCheckBox, R.mipmap.ic_check_sel_img);
        } else {
            helper.setImageResource(R.id.mLoopCheckBox, R.mipmap.ic_check_unsel_ico);
        }

        // Toggling a loop changes only this leaf, but the rebind lets the parent device, room and
        // floor recompute their derived state.
        helper.getView(R.id.mLoopCheckBox).setOnClickListener(v -> {
            VibrateUtils.vibrate(100);
            setFourCheck(baseBean, !fourIsCheck(baseBean));
            notifyDataSetChanged();
        });
    }

    /**
     * 检查方法
     */
    /*楼层下所有房间是否都选上*/
    private boolean firstIsCheck(BleGroupFBean bean) {
        // A floor with no rooms is never shown checked, and toggling it changes nothing because
        // setFirstCheck also returns early.
        List<BleGroupSBean> twoBeans = bean.getSubItems();
        if (twoBeans == null || twoBeans.size() <= 0) return false;
        for (BleGroupSBean tl : twoBeans) {
            boolean isCheck = secondIsCheck(tl);
            if (!isCheck) return false;
        }

        return true;
    }


    /*房间下所有设备是否都选上*/
    private boolean secondIsCheck(BleGroupSBean bean) {
        //属于某个设备回路
        if (bean.isBle()) return bean.isCheck();
        //属于房间
        List<BleGroupTBean> subItems = bean.getSubItems();
        // A room with no devices counts as unchecked; a room-level device returns its own flag
        // above instead.
        if (subItems == null || subItems.size() <= 0) return false;

        for (BleGroupTBean subItem : subItems) {
            boolean isCheck = thirdIsCheck(subItem);
            if (!isCheck) return false;
        }

        return true;
    }

    /*所有设备下所有回路是否全部选上*/
    private boolean thirdIsCheck(BleGroupTBean bean) {
        // Without loops the device's own flag decides; with loops that flag is ignored. Example:
        // three loops with two checked gives false.
        List<BleGroupFourBean> subItems = bean.getSubItems();
        if (subItems == null || subItems.size() == 0) return bean.isCheck();

        for (BleGroupFourBean subItem : subItems) {
            boolean isCheck = fourIsCheck(subItem);
            if (!isCheck) return false;
        }

        return true;
    }

    private boolean fourIsCheck(BleGroupFourBean bean) {
        return bean.isCheck();
    }

    /**
     * 设置方法
     */
    private void setFirstCheck(BleGroupFBean bean, boolean isCheck) {
        // A floor with no rooms is left untouched.
        List<BleGroupSBean> twoBeans = bean.getSubItems();
        if (twoBeans == null || twoBeans.size() <= 0) return;
        for (BleGroupSBean tl : twoBeans) {
            setSecondCheck(tl, isCheck);
        }
    }

    /**
     * Mirrors secondIsCheck: a room-level device stores the flag itself, while a room hands it to
     * each of its devices.
     */
    private void setSecondCheck(BleGroupSBean bean, boolean isCheck) {
        //房间的直接选中在蓝牙设备中
        if (bean.isBle()) {
            bean.setCheck(isCheck);
        } else {
            List<BleGroupTBean> subItems = bean.getSubItems();
            // A room with no devices is left untouched.
            if (subItems == null || subItems.size() <= 0) return;

            for (BleGroupTBean subItem : subItems) {
                setThirdCheck(subItem, isCheck);
            }
        }
    }

    private void setThirdCheck(BleGroupTBean bean, boolean isCheck) {
        List<BleGroupFourBean> subItems = bean.getSubItems();
        // A device without loops stores the flag itself; otherwise only its loops are set, which
        // matches how thirdIsCheck reads it.
        if (subItems == null || subItems.size() == 0) {
            bean.setCheck(isCheck);
            return;
        }

        for (BleGroupFourBean subItem : subItems) {
            setFourCheck(subItem, isCheck);
        }
    }

    /**
     * Leaf setter: writes the loop's own flag directly.
     */
    private void setFourCheck(BleGroupFourBean bean, boolean isCheck) {
        bean.setCheck(isCheck);
    }
}
