/*
 * Binds a four-level expandable list of floors (type 1), rooms (type 2), devices (type 3) and
 * loops (type 4), and keeps a tri-level check selection across it. Only leaf beans store a check
 * flag; the check state of every higher row is computed on each bind by walking down through the
 * *IsCheck methods, and tapping a check box pushes the new value down through the set*Check
 * methods before a full redraw. Row clicks expand or collapse a row and record a tag for it in
 * expandedList. The selectMode and editModel flags decide which check boxes and buttons are shown,
 * and selId tracks device ids toggled from device rows.
 */
package com.calbenor.ble.mghome.ui.adapter.atv;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.VibrateUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.BleGroupFBean;
import com.calbenor.ble.mghome.entity.BleGroupFourBean;
import com.calbenor.ble.mghome.entity.BleGroupSBean;
import com.calbenor.ble.mghome.entity.BleGroupTBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SelBleEnterGroupAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * When true, device rows show their check box, and the delete button can appear on a device
     * row; changing it clears selId.
     */
    private boolean editModel = false;
    /**
     * Controls the check boxes on floor, room and loop rows; device rows follow editModel instead.
     */
    private boolean selectMode = false;
    /**
     * Device ids toggled from device-row check boxes: a tap adds the id if absent or removes it if
     * present, so that path never stores one id twice. It decides where the delete button shows.
     */
    private List<String> selId = new ArrayList<>();
    /**
     * Tags of rows expanded by a click, in the forms "floorId_<id>", "room_<id>" and "ble_<id>";
     * entries are added on expand and removed on collapse.
     */
    private List<String> expandedList = new ArrayList<>();

    /**
     * Each entity's item type must be 1 to 4 so that it gets one of these layouts and one of the
     * binders in convert.
     */
    public SelBleEnterGroupAdapter(List<MultiItemEntity> datas) {
        super(datas);
        addItemType(1, R.layout.item_ble_group1);
        addItemType(2, R.layout.item_ble_group2);
        addItemType(3, R.layout.item_ble_group3);
        addItemType(4, R.layout.item_ble_group4);
    }

    /**
     * Returns the live list rather than a copy, so a caller that changes it also changes the
     * adapter's own record.
     */
    public List<String> getExpandedList() {
        return expandedList;
    }

    /**
     * 设置编辑模式
     */
    public void setEditModel(boolean editModel) {
        this.editModel = editModel;
        // The selection is cleared because it belongs to the previous mode, and the full redraw is
        // needed so that the check boxes and the delete button change visibility.
        selId.clear();
        notifyDataSetChanged();
    }

    /**
     * 设置选择模式
     */
    public void setSelectModel(boolean mode) {
        // Clears the selection and redraws, in the same way as setEditModel.
        this.selectMode = mode;
        selId.clear();
        notifyDataSetChanged();
    }

    /**
     * 清除选择
     */
    public void clearSelect() {
        // No redraw happens here, so a delete button that is already showing stays until the next
        // bind.
        selId.clear();
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Routes by the view type registered in the constructor; any other type binds nothing.
        switch (helper.getItemViewType()) {
            case 1:
                Log.e("adapter==>>>", "=============");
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


    private void onBindFirst(BaseViewHolder helper, MultiItemEntity item) {
        final BleGroupFBean floorItem = (BleGroupFBean) item;
        helper.setVisible(R.id.mFCheckBox, selectMode);
        // This tag matches the one the delayed collapse below builds, so the same entry can later
        // be removed.
        final String fTag = "floorId_" + floorItem.getFloor().getFloorId();
        // Expanding a floor closes the item that was expanded before it, so the floors behave as
        // an accordion; collapsing just closes this floor.
        helper.itemView.setOnClickListener(v -> {
            if (!floorItem.isExpanded()) {
                MultiItemEntity preExpend = null;
                // The data is searched before expand() runs, so this finds the first expandable
                // entity that was already open, in data order.
                for (MultiItemEntity entity : getData()) {
                    if (entity instanceof AbstractExpandableItem && ((AbstractExpandableItem) entity).isExpanded()) {
                        preExpend = entity;
                        break;
                    }
                }
                // The new row is expanded first. The old one is collapsed about 50 ms later on the
                // main thread, and its position is looked up again at that time because the expand
                // inserted rows and shifted positions.
                expand(helper.getLayoutPosition());
                expandedList.add(fTag);
                if (preExpend != null) {
                    Observable.just(preExpend)
                            .delay(50, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(previousExpanded -> {
                                int pos = getData().indexOf(previousExpanded);
                                String tag = "floorId_" + ((BleGroupFBean) previousExpanded).getFloor().getFloorId();
                                // If the earlier item is no longer in the data, indexOf gives -1
                                // and nothing is collapsed or untagged.
                                if (pos != -1) {
                                    // Collapses without animation, so only the newly opened floor
                                    // animates.
                                    collapse(pos, false);
                                    expandedList.remove(tag);
                                }
                            });
                }
            } else {
                collapse(helper.getLayoutPosition());
                expandedList.remove(fTag);
            }
        });
        // The arrow icon reflects the current expansion state on each bind.
        if (floorItem.isExpanded()) {
            helper.setImageResource(R.id.ivEc, R.mipmap.ic_close);
        } else {
            helper.setImageResource(R.id.ivEc, R.mipmap.ic_expand);
        }
        // Counts only direct children. A floor with 3 rooms shows "房间个数(3)", and a floor with no
        // sub items shows 0.
        int num = 0;
        if (floorItem.hasSubItem()) {
            num = floorItem.getSubItems().size();
        }
        helper.setText(R.id.tvHint, String.format("房间个数(%s)", num));
        // Floor entries show the floor name; other type-1 entries show their own title.
        if (floorItem.isFloor()) {
            helper.setText(R.id.tvFName, floorItem.getFloor().getFloorName());
        } else {
            helper.setText(R.id.tvFName, floorItem.getTitle());
        }
        // Derived from the descendants: checked only if every room under the floor is fully
        // checked.
        if (firstIsCheck(floorItem)) {
            helper.setImageResource(R.id.mFCheckBox, R.mipmap.ic_check_sel_img);
        } else {
            helper.setImageResource(R.id.mFCheckBox, R.mipmap.ic_check_unsel_ico);
        }
        helper.getView(R.id.mFCheckBox).setOnClickListener((v) -> {
            VibrateUtils.vibrate(100);
            // Sets every descendant to the opposite of the derived state. With 2 of 3 rooms
            // checked the derived state is false, so a tap checks all 3. The full redraw then
            // refreshes parents and children.
            setFirstCheck(floorItem, !firstIsCheck(floorItem));
            notifyDataSetChanged();
        });
    }

    private void onBindSecond(BaseViewHolder helper, MultiItemEntity item) {
        final BleGroupSBean roomItem = (BleGroupSBean) item;
        helper.setVisible(R.id.mSCheckBox, selectMode);
        helper.setText(R.id.tvSName, roomItem.getRoom().getRoomName());
        // The room tag is built from the room id; it is used by the click handler below.
        final String rTag = "room_" + roomItem.getRoom().getRoomId();
        // Rooms toggle on their own and, unlike floors, do not close any other expanded row.
        helper.itemView.setOnClickListener(v -> {
            if (roomItem.isExpanded()) {
                collapse(helper.getLayoutPosition());
                expandedList.remove(rTag);
            } else {
                expand(helper.getLayoutPosition());
                expandedList.add(rTag);
            }
        });
        if (roomItem.isExpanded()) {
            helper.setImageResource(R.id.ivEc, R.mipmap.ic_close);
        } else {
            helper.setImageResource(R.id.ivEc, R.mipmap.ic_expand);
        }
        // The room's checked state comes from secondIsCheck, which reads its own flag or its
        // devices' flags.
        if (secondIsCheck(roomItem)) {
            helper.setImageResource(R.id.mSCheckBox, R.mipmap.ic_check_sel_img);
        } else {
            helper.setImageResource(R.id.mSCheckBox, R.mipmap.ic_check_unsel_ico);
        }
        helper.getView(R.id.mSCheckBox).setOnClickListener((v) -> {
            VibrateUtils.vibrate(100);
            setSecondCheck(roomItem, !secondIsCheck(roomItem));
            notifyDataSetChanged();
        });
        // Shows the number of direct children, or 0 when the room has no sub items.
        if (roomItem.hasSubItem()) {
            helper.setText(R.id.tvSHint, String.format("设备个数(%s)", roomItem.getSubItems().size()));
        } else {
            helper.setText(R.id.tvSHint, String.format("设备个数(%s)", 0));
        }
    }

    private void onBindThird(BaseViewHolder helper, MultiItemEntity item) {
        BleGroupTBean deviceItem = null;
        // A room-level BleGroupSBean that carries a device is drawn as a device row through a
        // temporary BleGroupTBean holding its device and check flag. The wrapper has no sub items,
        // so thirdIsCheck reads the copied flag.
        if (item instanceof BleGroupSBean) {
            deviceItem = new BleGroupTBean();
            deviceItem.setmBle(((BleGroupSBean) item).getmBle());
            deviceItem.setCheck(((BleGroupSBean) item).isCheck());
        } else if (item instanceof BleGroupTBean) {
            deviceItem = (BleGroupTBean) item;
        }
        // Items of any other class leave the row unbound.
        if (deviceItem == null) {
            return;
        }
        helper.setVisible(R.id.mTCheckBox, editModel);
        // The delete button shows only when selId holds exactly this one id. With selId = [A] it
        // appears on A; with [A, B] it is hidden on both rows.
        if (editModel) {
            if (selId.size() == 1 && selId.get(0).equals(deviceItem.getmBle().getId())) {
                helper.setVisible(R.id.btnDel, true);
            } else {
                helper.setVisible(R.id.btnDel, false);
            }
        } else {
            helper.setVisible(R.id.btnDel, false);
        }
        final MyBleBean bi = deviceItem.getmBle();
        String name = MGDeviceUtils.getMyBleName(bi);
        int loopNum = 1;
        int ble_icId = R.mipmap.ic_light_on;
        int appId;
        // Low-power devices get appId 0 without reading getDevice(); their name and MAC come from
        // getLowPower() below.
        if (bi.getBleType() == MyBleBean.BLE_DEV_LOW) {
            appId = 0;
        } else {
            appId = MGDeviceUtils.getDevAppId(bi.getDevice());
        }
        // Each case supplies a fallback name when getMyBleName returns an empty one, and an icon
        // chosen from the on/off flag of the unit at getLoopIndex().
        switch (appId) {
            case APPConstant.HSL:
            case APPConstant.HSL1:
                if (TextUtils.isEmpty(name)) {
                    name = "可调色灯";
                }
                ble_icId = bi.getDevice().unitInfoList.get(bi.getLoopIndex()).onoff ? R.mipmap.ic_light_on : R.mipmap.ic_light_off;
                break;
            case APPConstant.CTL:
            case APPConstant.CTL2:
            case APPConstant.CTL1:
            case APPConstant.LIGHT0_10V2:
            case APPConstant.LIGHT0_10V_LIGHTNESS:
            case APPConstant.LIGHT0_10V:
                if (TextUtils.isEmpty(name)) {
                    name = "灯光设备";
                }
                ble_icId = bi.getDevice().unitInfoList.get(bi.getLoopIndex()).onoff ? R.mipmap.ic_light_on : R.mipmap.ic_light_off;
                break;
            case APPConstant.INSONA_CURTAIN:
            case APPConstant.INSONA_CURTAIN2:
                if (TextUtils.isEmpty(name)) {
                    name = "窗帘设备";
                }
                ble_icId = bi.getDevice().unitInfoList.get(bi.getLoopIndex()).onoff ? R.mipmap.ic_curtain_hor100 : R.mipmap.ic_curtain_hor0;
                break;
            case APPConstant.APP_ID_INSONA_K7:
            case APPConstant.APP_ID_INSONA_K7_LOAD:
                if (TextUtils.isEmpty(name)) {
                    name = "开关面板";
                }
                ble_icId = bi.getDevice().unitInfoList.get(bi.getLoopIndex()).onoff ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off;
                break;
            // This case reads overall on/off through getMyBleOnOff and sets loopNum to the unit
            // count. It is the only case that can make loopNum greater than 1.
            case APPConstant.MAGE_LIGHT6:
                if (TextUtils.isEmpty(name)) {
                    name = "橱柜灯";
                }
                ble_icId = MGDeviceUtils.getMyBleOnOff(bi) ? R.mipmap.ic_light_on : R.mipmap.ic_light_off;
                loopNum = bi.getDevice().unitInfoList.size();
                break;
            default:
                // For low-power devices the name is always replaced by getLowPower().getName(),
                // with "感应器" used when that is empty.
                if (bi.getBleType() == MyBleBean.BLE_DEV_LOW) {
                    name = bi.getLowPower().getName();
                    if (TextUtils.isEmpty(name)) {
                        name = "感应器";
                    }
                    ble_icId = R.mipmap.ic_sensors;
                } else {
                    if (TextUtils.isEmpty(name)) {
                        name = "未知设备";
                    }
                    ble_icId = R.mipmap.ic_launcher;
                }
                break;


        }
        helper.setImageResource(R.id.ivSwitch, ble_icId);
        helper.setText(R.id.tvName, name);
        // Low-power devices show "--" for signal; other devices show the device's rssi and its
        // btAddrStr as the address.
        if (bi.getBleType() == MyBleBean.BLE_DEV_LOW) {
            helper.setText(R.id.tvMac, bi.getLowPower().getMac());
            helper.setText(R.id.tvRssi, String.format("信号:%s", "--"));
        } else {
            helper.setText(R.id.tvMac, bi.getDevice().btAddrStr);
            helper.setText(R.id.tvRssi, String.format("信号:%s", bi.getDevice().rssi));
        }

        // For a wrapped room item this reads the flag copied from that room.
        if (thirdIsCheck(deviceItem)) {
            helper.setImageResource(R.id.mTCheckBox, R.mipmap.ic_check_sel_img);
        } else {
            helper.setImageResource(R.id.mTCheckBox, R.mipmap.ic_check_unsel_ico);
        }
        BleGroupTBean finalItem = deviceItem;
        helper.getView(R.id.mTCheckBox).setOnClickListener((v) -> {
            VibrateUtils.vibrate(100);
            String id = null;
            // The wrapper is a copy, so a device that comes from a room item is toggled on that
            // room item itself. Otherwise the device bean is toggled, which sets its loops if it
            // has any.
            if (item instanceof BleGroupSBean)  {
                BleGroupSBean sb = (BleGroupSBean) item;
                id = sb.getmBle().getId();
                setSecondCheck(sb, !thirdIsCheck(finalItem));
            } else {
                id = finalItem.getmBle().getId();
                setThirdCheck(finalItem, !thirdIsCheck(finalItem));
            }

            // Each tap toggles the id: the first tap adds it and the second removes it.
            if (selId.contains(id)) {
                selId.remove(id);
            } else {
                selId.add(id);
            }
            notifyDataSetChanged();
        });


        // Only a device with more than one unit shows the loop count and the expand arrow. For
        // example, 3 units show "回路个数(3)".
        if (loopNum >1) {
            helper.setVisible(R.id.tvTHint, true);
            helper.setText(R.id.tvTHint, String.format("回路个数(%s)", bi.getDevice().unitInfoList.size()));
            helper.setVisible(R.id.ivEc, true);
            if (deviceItem.isExpanded()) {
                helper.setImageResource(R.id.ivEc, R.mipmap.ic_close);
            } else {
                helper.setImageResource(R.id.ivEc, R.mipmap.ic_expand);
            }
        }else {
            helper.setVisible(R.id.tvTHint, false);
            helper.setVisible(R.id.ivEc, false);
        }

        // The tag and the state check below use the real backing item, because the wrapper made
        // for a room item has its own expansion flag.
        String ble_tag = "ble_" + deviceItem.getmBle().getId();
        helper.itemView.setOnClickListener(v -> {
            if (item instanceof BleGroupSBean ? ((BleGroupSBean) item).isExpanded() : finalItem.isExpanded()) {
                collapse(helper.getLayoutPosition());
                expandedList.remove(ble_tag);
            } else {
                expand(helper.getLayoutPosition());
                expandedList.add(ble_tag);
            }
        });

        if (loopNum >1) {
            helper.setVisible(R.id.tvTHint, true);
            helper.setText(R.id.tvTHint, String.format("回路个数(%s)", bi.getDevice().unitInfoList.size()));
            helper.setVisible(R.id.ivEc, true);
            if (deviceItem.isExpanded()) {
                helper.setImageResource(R.id.ivEc, R.mipmap.ic_close);
            } else {
                helper.setImageResource(R.id.ivEc, R.mipmap.ic_expand);
            }
        }else {
            helper.setVisible(R.id.tvTHint, false);
            helper.setVisible(R.id.ivEc, false);
        }
        // These child views are passed to the adapter's child-click listener rather than handled
        // here.
        helper.addOnClickListener(R.id.ivSwitch, R.id.btnRename, R.id.btnDel);
    }

    private void onBindFour(BaseViewHolder helper, MultiItemEntity item) {
        BleGroupFourBean loopItem = (BleGroupFourBean) item;
        helper.setVisible(R.id.mLoopCheckBox, selectMode);
        final MyBleBean bi = loopItem.getmBle();
        String name = MGDeviceUtils.getMyBleName(bi);
        int ble_icId = R.mipmap.ic_light_on;
        // Loop rows always read appId from getDevice() and have no low-power branch.
        int appId = MGDeviceUtils.getDevAppId(bi.getDevice());
        switch (appId) {
            case APPConstant.HSL:
            case APPConstant.HSL1:
                if (TextUtils.isEmpty(name)) {
                    name = "可调色灯";
                }
                ble_icId = bi.getDevice().unitInfoList.get(bi.getLoopIndex()).onoff ? R.mipmap.ic_light_on : R.mipmap.ic_light_off;
                break;
            case APPConstant.CTL:
            case APPConstant.CTL2:
            case APPConstant.CTL1:
            case APPConstant.LIGHT0_10V2:
            case APPConstant.LIGHT0_10V_LIGHTNESS:
            case APPConstant.LIGHT0_10V:
                if (TextUtils.isEmpty(name)) {
                    name = "灯光设备";
                }
                ble_icId = bi.getDevice().unitInfoList.get(bi.getLoopIndex()).onoff ? R.mipmap.ic_light_on : R.mipmap.ic_light_off;
                break;
            case APPConstant.INSONA_CURTAIN:
            case APPConstant.INSONA_CURTAIN2:
                if (TextUtils.isEmpty(name)) {
                    name = "窗帘设备";
                }
                ble_icId = bi.getDevice().unitInfoList.get(bi.getLoopIndex()).onoff ? R.mipmap.ic_curtain_hor100 : R.mipmap.ic_curtain_hor0;
                break;
            case APPConstant.APP_ID_INSONA_K7:
            case APPConstant.APP_ID_INSONA_K7_LOAD:
                if (TextUtils.isEmpty(name)) {
                    name = "开关面板";
                }
                ble_icId = bi.getDevice().unitInfoList.get(bi.getLoopIndex()).onoff ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off;
                break;
            // Unlike device rows, a loop row shows the on/off of its own unit at getLoopIndex().
            case APPConstant.MAGE_LIGHT6:
                if (TextUtils.isEmpty(name)) {
                    name = "橱柜灯";
                }
                ble_icId = bi.getDevice().unitInfoList.get(bi.getLoopIndex()).onoff ? R.mipmap.ic_light_on : R.mipmap.ic_light_off;
                break;
            default:
                if (TextUtils.isEmpty(name)) {
                    name = "未知设备";
                }
                ble_icId = R.mipmap.ic_launcher;
                break;
        }
        helper.setImageResource(R.id.ivLoopSwitch, ble_icId);
        helper.setText(R.id.tvLoopName, name);
        // Loops are leaves, so the check box reads the loop's own flag.
        if (fourIsCheck(loopItem)) {
            helper.setImageResource(R.id.mLoopCheckBox, R.mipmap.ic_check_sel_img);
        } else {
            helper.setImageResource(R.id.mLoopCheckBox, R.mipmap.ic_check_unsel_ico);
        }
        helper.getView(R.id.mLoopCheckBox).setOnClickListener((v) -> {
            VibrateUtils.vibrate(100);
            // Only this loop's flag changes; parent rows pick up the change when the redraw
            // recomputes their state.
            setFourCheck(loopItem, !fourIsCheck(loopItem));
            notifyDataSetChanged();
        });
    }

    /**
     * True only when the floor has at least one room and every room is fully checked. An empty
     * floor reports false, so its check box can never show as checked.
     */
    private boolean firstIsCheck(BleGroupFBean fBean) {
        boolean result = true;
        List<BleGroupSBean> mbs = fBean.getSubItems();
        if (mbs != null && mbs.size() > 0) {
            for (BleGroupSBean bsb : mbs) {
                if (!secondIsCheck(bsb)) {
                    result = false;
                    break;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * A room item that carries a device answers with its own flag. Otherwise it needs at least one
     * device, all of them checked; an empty room reports false.
     */
    private boolean secondIsCheck(BleGroupSBean sBean) {
        boolean result = true;
        if (sBean.isBle()) {
            return sBean.isCheck();
        }
        List<BleGroupTBean> mts = sBean.getSubItems();
        if (mts != null && mts.size() > 0) {
            for (BleGroupTBean btb : mts) {
                if (!thirdIsCheck(btb)) {
                    result = false;
                    break;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * A device with no loops answers with its own flag. With loops, every loop must be checked and
     * its own flag is ignored; with 2 loops where one is unchecked, the result is false.
     */
    private boolean thirdIsCheck(BleGroupTBean tBean) {
        boolean loopResult = true;
        List<BleGroupFourBean> fmts = tBean.getSubItems();
        if (fmts == null || fmts.size() == 0) {
            loopResult = tBean.isCheck();
        } else {
            if (fmts != null && fmts.size() > 0) {
                for (BleGroupFourBean fbf : fmts) {
                    if (!fourIsCheck(fbf)) {
                        loopResult = false;
                        break;
                    }
                }
            }
        }
        return loopResult;
    }

    private boolean fourIsCheck(BleGroupFourBean fBean) {
        return fBean.isCheck();
    }

    /**
     * Pushes the value to every room; a floor with no rooms is left unchanged.
     */
    private void setFirstCheck(BleGroupFBean fBean, boolean check) {
        List<BleGroupSBean> mbs = fBean.getSubItems();
        if (mbs != null && mbs.size() > 0) {
            for (BleGroupSBean bsb : mbs) {
                setSecondCheck(bsb, check);
            }
        }
    }

    /**
     * A room item carrying a device stores the value itself; any other room passes it to each
     * device under it.
     */
    private void setSecondCheck(BleGroupSBean sBean, boolean check) {
        if (sBean.isBle()) {
            sBean.setCheck(check);
        } else {
            List<BleGroupTBean> mts = sBean.getSubItems();
            if (mts != null && mts.size() > 0) {
                for (BleGroupTBean btb : mts) {
                    setThirdCheck(btb, check);
                }
            }
        }
    }

    /**
     * Mirrors thirdIsCheck: the device's own flag is written only when it has no loops; otherwise
     * only the loops change, and those are the flags that are read back.
     */
    private void setThirdCheck(BleGroupTBean tBean, boolean check) {
        List<BleGroupFourBean> fmts = tBean.getSubItems();
        if (fmts == null || fmts.size() == 0) {
            tBean.setCheck(check);
        } else {
            if (fmts != null && fmts.size() > 0) {
                for (BleGroupFourBean fbf : fmts) {
                    setFourCheck(fbf, check);
                }
            }
        }
    }

    private void setFourCheck(BleGroupFourBean fBean, boolean check) {
        fBean.setCheck(check);
    }


}
