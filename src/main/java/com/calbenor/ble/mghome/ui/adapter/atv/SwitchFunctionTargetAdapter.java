/*
 * Shows a multi-level list of floor, room, device and scene rows from which one switch target is
 * picked with a single radio. The constructor maps view types 1, 2, 3 and 5 to layouts, and
 * convert sends each row to the binder for its type. Floor and room rows expand or collapse when
 * tapped. Room, device and scene rows compare getBeanKey(item) with the shared clickId to draw
 * their radio as on or off. funType, set in the constructor or by refreshData, decides which
 * radios and counts are visible and whether room counts name devices or scenes.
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
import com.calbenor.ble.mghome.entity.BleGroupSBean;
import com.calbenor.ble.mghome.entity.BleGroupTBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.SceneBean;
import com.calbenor.ble.mghome.ui.popup.PopSwitchType;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;

import java.util.List;

public class SwitchFunctionTargetAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Current target kind, compared against PopSwitchType.TYPE_DEVICE and TYPE_GROUP while binding
     * and replaced by refreshData.
     */
    private int funType;
    /**
     * Key of the single selected row, in getBeanKey form such as "room_3", or empty when nothing
     * is selected; it starts empty rather than null because every binder calls
     * clickId.equals(...).
     */
    private String clickId =  "";

    /**
     * Registers one layout per view type, so each entity's item type must be 1, 2, 3 or 5; convert
     * has no branch for any other type.
     */
    public SwitchFunctionTargetAdapter(List<MultiItemEntity> data, int type) {
        super(data);
        funType = type;
        addItemType(1, R.layout.item_ble_group1);
        addItemType(2, R.layout.item_ble_group2);
        addItemType(3, R.layout.item_ble_group3);
        addItemType(5, R.layout.item_ble_group5);
    }

    /**
     * Replaces the list for a new target kind and clears the selection, so a key picked under the
     * previous kind is not shown as selected in the new list.
     */
    public void refreshData(List<MultiItemEntity> list, int type){
        funType = type;
        clickId = "";
        replaceData(list);
    }
    /**
     * Toggles the selection: the key already held clears it and any other key replaces it, so
     * setClickId("dev_7") called twice leaves clickId empty; id must not be null, and a full
     * redraw is needed because the previously selected row must also redraw its radio as off.
     */
    public void setClickId(String id){
        if(id.equals(clickId)){
            clickId = "";
        }else {
            clickId = id;
        }
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 1:
                onBindFloor(helper, item);
                break;
            case 2:
                onBindRoom(helper, item);
                break;
            case 3:
                onBindDev(helper, item);
                break;
            case 5:
                onBindScene(helper,item);
                break;
        }
    }

    private void onBindFloor(BaseViewHolder helper, MultiItemEntity item) {
        BleGroupFBean bean = (BleGroupFBean) item;
        // The position is read at click time rather than at bind time because expanding or
        // collapsing earlier rows shifts later positions.
        helper.itemView.setOnClickListener(v -> {
            if (bean.isExpanded()) {
                //  关闭
                collapse(helper.getAdapterPosition());
            } else {
                //  展开
                expand(helper.getAdapterPosition());
            }
        });

        // When isFloor is false the bean carries a title to show in place of a floor name.
        if(bean.isFloor()){
            helper.setText(R.id.tvFName, bean.getFloor().getFloorName());
        }else {
            helper.setText(R.id.tvFName, bean.getTitle());
        }
        if (bean.isExpanded()) {
            helper.setImageResource(R.id.ivEc, R.mipmap.ic_close);
        } else {
            helper.setImageResource(R.id.ivEc, R.mipmap.ic_expand);
        }
        // The count is the number of direct sub-items, and a bean without sub-items shows 0
        // without touching its sub-item list.
        if(bean.hasSubItem()){
            helper.setText(R.id.tvHint, String.format("房间个数(%s)", bean.getSubItems().size() ));
        }else {
            helper.setText(R.id.tvHint, String.format("房间个数(%s)", 0));
        }
        // The floor checkbox is hidden, so floors are not offered as targets in this adapter.
        helper.setVisible(R.id.mFCheckBox, false);
        helper.getView(R.id.mFCheckBox).setOnClickListener(v -> {
            VibrateUtils.vibrate(100L);
            notifyDataSetChanged();

        });
    }


    private void onBindRoom(BaseViewHolder helper, MultiItemEntity item) {
        BleGroupSBean bean = (BleGroupSBean) item;

        helper.setText(R.id.tvSName, bean.getRoom().getRoomName());
        helper.itemView.setOnClickListener(v -> {
            if (bean.isExpanded()) {
                //  关闭
                collapse(helper.getAdapterPosition());
            } else {
                //  展开
                expand(helper.getAdapterPosition());
            }
        });
        if (bean.isExpanded()) {
            helper.setImageResource(R.id.ivEc, R.mipmap.ic_close);
        } else {
            helper.setImageResource(R.id.ivEc, R.mipmap.ic_expand);
        }

        // Any funType other than TYPE_DEVICE counts scenes instead of devices.
        String format = "设备个数(%s)";
        if(funType != PopSwitchType.TYPE_DEVICE){
            format = "场景个数(%s)";
        }

        // Counts direct sub-items with the format chosen above, for example "场景个数(4)" for four
        // scene rows under a room.
        if(bean.hasSubItem()){
            helper.setText(R.id.tvSHint, String.format(format, bean.getSubItems().size()));
        }else {
            helper.setText(R.id.tvSHint, String.format(format, 0));
        }
        // In TYPE_GROUP a room is picked directly with its radio, so the expand arrow and count
        // are hidden.
        if(funType == PopSwitchType.TYPE_GROUP){
            helper.setVisible(R.id.mSCheckBox, true);
            helper.setVisible(R.id.ivEc, false);
            helper.setVisible(R.id.tvSHint, false);
        }else {
            helper.setVisible(R.id.mSCheckBox, false);
            helper.setVisible(R.id.ivEc, true);
            helper.setVisible(R.id.tvSHint, true);
        }

        // Keys carry a "room_" prefix, so a room and a device with the same numeric id cannot both
        // match clickId.
        if(clickId.equals(getBeanKey(item))){
            helper.setImageResource(R.id.mSCheckBox, R.mipmap.ic_radio_in);
        }else {
            helper.setImageResource(R.id.mSCheckBox, R.mipmap.ic_radio_off);
        }

        // Clicks on the room switch icon and radio go to the adapter's child-click listener, where
        // the host can pass getBeanKey(item) to setClickId.
        helper.addOnClickListener(R.id.ivSwitch, R.id.mSCheckBox);
    }

    private void onBindDev(BaseViewHolder helper, MultiItemEntity item) {
        BleGroupTBean bean = (BleGroupTBean) item;
        MyBleBean myBleBean = bean.getmBle();

        String name = MGDeviceUtils.getMyBleName(myBleBean);

        // Every branch below overwrites this default icon.
        int resId = R.mipmap.ic_curtain_hor100;
        int type = myBleBean.getBleType();

        // Every branch sets this to 1 except MAGE_LIGHT6, which uses its unit count; only a value
        // above 1 shows the loop-count hint.
        int tagColl;    //  是否显示回路个数

        // Groups take their icon state from MGDeviceUtils.getMyBleOnOff and their kind from the
        // bound device's type code; a name from getMyBleName is kept, and the fixed labels apply
        // only when it is empty.
        if(type == MyBleBean.BLE_GROUP){
            //  设备组
            switch (myBleBean.getBindDev().getTypeCode()) {
                case APPConstant.BLE_LIGHT:
                    //  灯
                    if (TextUtils.isEmpty(name)) {
                        name = "灯组";
                    }
                    if (MGDeviceUtils.getMyBleOnOff(myBleBean)) {
                        resId = R.mipmap.ic_light_on;
                    } else {
                        resId = R.mipmap.ic_light_off;

                    }
                    tagColl = 1;

                    break;
                case APPConstant.BLE_CURTAIN:
                    //  窗帘
                    if (TextUtils.isEmpty(name)) {
                        name = "窗帘组";
                    }
                    if (MGDeviceUtils.getMyBleOnOff(myBleBean)) {
                        resId = R.mipmap.ic_curtain_hor100;
                    } else {
                        resId = R.mipmap.ic_curtain_hor0;
                    }

                    tagColl = 1;

                    break;
                default:
                    //  其他类型的组
                    if (TextUtils.isEmpty(name)) {
                        name = "感应器组";
                    }
                    MGDeviceUtils.getMyBleOnOff(myBleBean);
                    resId = R.mipmap.ic_launcher;
                    tagColl = 1;

                    break;
            }

        }else {
            //  单个设备
            switch (MGDeviceUtils.getDevAppId(myBleBean.getDevice())) {
                case APPConstant.CTL:
                case APPConstant.CTL2:
                case APPConstant.CTL1:
                case APPConstant.LIGHT0_10V2:
                case APPConstant.LIGHT0_10V_LIGHTNESS:
                case APPConstant.LIGHT0_10V:
                    //  灯
                    if (TextUtils.isEmpty(name)) {
                        name = "灯光设备";
                    }
                    if (myBleBean.getDevice().unitInfoList.get(bean.getmBle().getLoopIndex()).onoff) {
                        resId = R.mipmap.ic_light_on;
                    } else {
                        resId = R.mipmap.ic_light_off;
                    }
                    tagColl = 1;
                    break;
                case APPConstant.HSL:
                case APPConstant.HSL1:
                    //  调色灯
                    if (TextUtils.isEmpty(name)) {
                        name = "可调色灯";
                    }
                    if (myBleBean.getDevice().unitInfoList.get(bean.getmBle().getLoopIndex()).onoff) {
                        resId = R.mipmap.ic_light_on;
                    } else {
                        resId = R.mipmap.ic_light_off;
                    }
                    tagColl = 1;
                    break;
                case APPConstant.APP_ID_INSONA_K7:
                case APPConstant.APP_ID_INSONA_K7_LOAD:
                    //  开关面板
                    if (TextUtils.isEmpty(name)) {
                        name = "开关面板";
                    }
                    if (myBleBean.getDevice().unitInfoList.get(bean.getmBle().getLoopIndex()).onoff) {
                        resId = R.mipmap.ic_switch_on;
                    } else {
                        resId = R.mipmap.ic_switch_off;

                    }
                    tagColl = 1;
                    break;
                case APPConstant.MAGE_LIGHT6:
                    //  橱柜灯
                    tagColl = myBleBean.getDevice().unitInfoList.size();
                    if (TextUtils.isEmpty(name)) {
                        name = "橱柜灯";
                    }
                    if (MGDeviceUtils.getMyBleOnOff(myBleBean)) {
                        resId = R.mipmap.ic_light_on;
                    } else {
                        resId = R.mipmap.ic_light_off;
                    }
                    break;
                case APPConstant.INSONA_CURTAIN:
                case APPConstant.INSONA_CURTAIN2:
                    //  窗帘
                    if (TextUtils.isEmpty(name)) {
                        name = "窗帘设备";
                    }
                    if (myBleBean.getDevice().unitInfoList.get(bean.getmBle().getLoopIndex()).onoff) {
                        resId = R.mipmap.ic_curtain_hor100;
                    } else {
                        resId = R.mipmap.ic_curtain_hor0;
                    }
                    tagColl = 1;
                    break;
                default:
                    if (TextUtils.isEmpty(name)) {
                        name = "未知设备";
                    }
                    // Any app id not listed above gets the launcher icon and, without a stored
                    // name, the unknown-device label.
                    resId = R.mipmap.ic_launcher;
                    tagColl = 1;
                    break;
            }
        }

        helper.setImageResource(R.id.ivSwitch, resId);
        helper.setText(R.id.tvName, name);
        // A group has no single device, so MAC and signal are filled only for types other than 2
        // and cleared for groups.
        if(myBleBean.getBleType() != MyBleBean.BLE_GROUP){
            helper.setText(R.id.tvMac, myBleBean.getDevice().btAddrStr);
            helper.setText(R.id.tvRssi, String.format("信号:%s", myBleBean.getDevice().rssi));
        }else {
            helper.setText(R.id.tvMac, "");
            helper.setText(R.id.tvRssi, "");
        }

        helper.setVisible(R.id.btnDel, false);
        helper.setVisible(R.id.ivEc, false);
        // Only a MAGE_LIGHT6 with more than one unit reaches the visible branch; a single unit
        // hides the hint as for every other type.
        if (tagColl > 1) {
            helper.setVisible(R.id.tvTHint, true);
            helper.setText(R.id.tvTHint, String.format("回路个数(%s)", bean.getmBle().getDevice().unitInfoList.size() ));
        } else {
            helper.setVisible(R.id.tvTHint, false);
        }

        // Clicks on the switch icon and device radio are forwarded to the child-click listener
        // even when the radio is hidden.
        helper.addOnClickListener(R.id.ivSwitch, R.id.mTCheckBox);
        // The device radio is shown only in TYPE_DEVICE.
        if(funType == PopSwitchType.TYPE_DEVICE){
            helper.setVisible(R.id.mTCheckBox, true);
        }else {
            helper.setVisible(R.id.mTCheckBox, false);
        }

        if(clickId.equals(getBeanKey(item))){
            helper.setImageResource(R.id.mTCheckBox, R.mipmap.ic_radio_in);
        }else {
            helper.setImageResource(R.id.mTCheckBox, R.mipmap.ic_radio_off);
        }
    }

    /**
     * Scene rows share BleGroupTBean with device rows but carry a SceneBean; the icon is a fixed
     * default and this method does not change the radio's visibility for any funType.
     */
    private void onBindScene(BaseViewHolder helper, MultiItemEntity item) {
        BleGroupTBean bean = (BleGroupTBean) item;

        SceneBean sceneBean = bean.getmScene();
        helper.setImageResource(R.id.ivSceneSwitch, R.mipmap.ic_def_scene);
        helper.setText(R.id.tvName, sceneBean.getSceneName());

        if(clickId.equals(getBeanKey(item))){
            helper.setImageResource(R.id.mSceneCheckBox, R.mipmap.ic_radio_in);
        }else {
            helper.setImageResource(R.id.mSceneCheckBox, R.mipmap.ic_radio_off);
        }

        helper.addOnClickListener(R.id.ivSceneSwitch, R.id.mSceneCheckBox);

    }


    /**
     * Builds the key compared with clickId: "room_" plus the room id for room beans, "scene_" plus
     * the mesh scene id when a BleGroupTBean holds a scene, otherwise "dev_" plus the device bean
     * id. For example, a scene with mesh id 4 gives "scene_4". Floor beans and any other entity
     * get an empty string.
     */
    public String getBeanKey(MultiItemEntity bean){
        if(bean instanceof BleGroupSBean){
            BleGroupSBean sBean = (BleGroupSBean)bean;
            return "room_" + sBean.getRoom().getRoomId();
        }else if(bean instanceof BleGroupTBean){
            BleGroupTBean tBean = (BleGroupTBean)bean;
            // The scene is checked first, so a bean holding both a scene and a device is keyed as
            // a scene.
            if(tBean.getmScene() != null){
                return "scene_" + tBean.getmScene().getMeshSceneId();
            }else {
                return "dev_" + tBean.getmBle().getId();

            }
        }
        return "";
    }
}
