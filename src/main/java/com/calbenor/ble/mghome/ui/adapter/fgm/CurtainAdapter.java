/*
 * Renders curtain devices and groups as selectable rows and tracks which ones the user has picked.
 * The selection is a list of device ids in selDev. The selection helpers read and change it, each
 * change calls notifyDataSetChanged, and convert checks it to tint each row. convert works out an
 * app id, taken from the first bound device when the row is a group. From that id, the on/off
 * state and the lightness read through MGDeviceUtils, it picks a horizontal or vertical curtain
 * image and a status text.
 */
package com.calbenor.ble.mghome.ui.adapter.fgm;

import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class CurtainAdapter extends BaseQuickAdapter<MyBleBean,BaseViewHolder> {

    /**
     * Ids of the selected devices, matched against MyBleBean.getId(), so a selection follows the
     * id rather than the row position.
     */
    private List<String> selDev = new ArrayList<>();

    public CurtainAdapter(List<MyBleBean> data) {
        super(R.layout.item_curtain, data);
    }

    /**
     * Returns the live selection list, not a copy, so ids a caller adds or removes change the
     * selection directly, but the rows are not redrawn until something notifies the adapter.
     */
    public List<String> getSelDeviceList(){
        return selDev;
    }

    public void clearSel(){
        selDev.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds each row's id once; the contains check stops already selected ids from being added a
     * second time.
     */
    public void selAll(){
        List<MyBleBean> data = getData();
        for (MyBleBean bean:data){
            if (!selDev.contains(bean.getId()))selDev.add(bean.getId());
        }
        notifyDataSetChanged();
    }

    /**
     * Returns a bean only when exactly one id is selected; no selection, several selections, or an
     * id no longer in the data all give null.
     */
    public MyBleBean getOnlyOneDevice(){
        if (selDev.size()!=1)return null;
        String devId = selDev.get(0);
        List<MyBleBean> data = getData();
        for (MyBleBean bean:data){
            if (bean.getId().equals(devId))return bean;
        }
        return null;
    }

    /**
     * Results follow the adapter's data order, not the order in which the ids were selected.
     */
    public List<MyBleBean> getSelDevice(){
        List<MyBleBean> list = new ArrayList<>();
        List<MyBleBean> data = getData();
        for (MyBleBean bean:data){
            if (selDev.contains(bean.getId()))list.add(bean);
        }
        return list;
    }

    /**
     * The complement of getSelDevice over the same data; together the two lists cover every row
     * once.
     */
    public List<MyBleBean> getUnSelDevice(){
        List<MyBleBean> list = new ArrayList<>();
        List<MyBleBean> data = getData();
        for (MyBleBean bean:data){
            if (!selDev.contains(bean.getId()))list.add(bean);
        }
        return list;
    }

    @Override
    protected void convert(BaseViewHolder helper, MyBleBean item) {
        boolean onOff = MGDeviceUtils.getMyBleOnOff(item);
        boolean selected = selDev.contains(item.getId());

        // bound groups take the app id of their first device
        int appId = 0;
        // With a null or empty bound device list, appId stays 0 and the row falls back to the
        // non-61700 images.
        if (item.getBleType()==MyBleBean.BLE_GROUP){
            List<MyBleBean> devList = item.getBindDev().getListBle();
            if (devList!=null) {
                if (devList.size()!=0) appId = MGDeviceUtils.getDevAppId(devList.get(0).getDevice());
            }
        }else{
            appId = MGDeviceUtils.getDevAppId(item.getDevice());
        }


        helper.setText(R.id.tvName, MGDeviceUtils.getMyBleName(item));

        if (selected){
            helper.setBackgroundRes(R.id.llLight, R.mipmap.ic_item_bg_sel);
            helper.setTextColor(R.id.tvName, ContextCompat.getColor(mContext, R.color.txtBlue));
            helper.setTextColor(R.id.tvInfo, ContextCompat.getColor(mContext, R.color.txtBlue));
        }else{
            helper.setBackgroundRes(R.id.llLight, R.mipmap.ic_item_bg);
            helper.setTextColor(R.id.tvName, ContextCompat.getColor(mContext, R.color.white));
            helper.setTextColor(R.id.tvInfo, ContextCompat.getColor(mContext, R.color.white));
        }

        // When on, lightness 100 counts as fully open; any other value shows how far the curtain
        // is closed, e.g. lightness 30 prints 已关闭 70%.
        if (onOff){
            int lc = MGDeviceUtils.getDeviceLightness(item,item.getLoopIndex());
            if (lc==100) {
                // Only INSONA_CURTAIN gets the horizontal images; every other app id, including 0
                // for an empty group, uses the vertical set.
                if (appId==APPConstant.INSONA_CURTAIN){
                    helper.setImageResource(R.id.ivLight, R.mipmap.ic_curtain_hor100);
                }else{
                    helper.setImageResource(R.id.ivLight, R.mipmap.ic_curtain_ver0);
                }
                helper.setText(R.id.tvInfo, "已开启");
            }else {
                if (appId==APPConstant.INSONA_CURTAIN){
                    helper.setImageResource(R.id.ivLight, R.mipmap.ic_curtain_hor50);
                }else{
                    helper.setImageResource(R.id.ivLight, R.mipmap.ic_curtain_ver50);
                }
                helper.setText(R.id.tvInfo, String.format("已关闭 %s%%",100-lc));
            }
        }else{
            // When off, the row shows the closed text without a percentage, whatever the
            // lightness.
            if (appId==APPConstant.INSONA_CURTAIN){
                helper.setImageResource(R.id.ivLight, R.mipmap.ic_curtain_hor0);
            }else{
                helper.setImageResource(R.id.ivLight, R.mipmap.ic_curtain_ver50);
            }
            helper.setText(R.id.tvInfo, "已关闭");
        }
        // Taps on llLight go to the adapter's child click listener; convert itself never changes
        // selDev.
        helper.addOnClickListener(R.id.llLight);
    }
}
