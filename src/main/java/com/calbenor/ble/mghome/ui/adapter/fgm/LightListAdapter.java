/*
 * Renders light devices as selectable rows showing on/off state, lightness and colour temperature.
 * selDev holds the selected device ids. clearSel and selAll change it and redraw the rows, the
 * getters map it back to beans from getData(), and convert reads it to tint each row.
 */
package com.calbenor.ble.mghome.ui.adapter.fgm;

import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表界面
 */
public class LightListAdapter extends BaseQuickAdapter<MyBleBean,BaseViewHolder> {

    /**
     * Selected device ids; a row counts as selected when its getId() is in this list.
     */
    private List<String> selDev = new ArrayList<>();

    public LightListAdapter(List<MyBleBean> data) {
        super(R.layout.item_fgm_device_light, data);
    }

    /**
     * Live list rather than a copy; changes made through it are what convert and the getters read,
     * but they do not redraw the rows by themselves.
     */
    public List<String> getSelDeviceList(){
        return selDev;
    }

    public void clearSel(){
        selDev.clear();
        notifyDataSetChanged();
    }

    public void selAll(){
        List<MyBleBean> data = getData();
        for (MyBleBean bean:data){
            if (!selDev.contains(bean.getId()))selDev.add(bean.getId());
        }
        notifyDataSetChanged();
    }

    /**
     * Built on getSelDevice, so selected ids missing from the data are ignored: with two ids
     * selected but only one still present, that one bean is returned.
     */
    public MyBleBean getOnlyOneDevice(){
        List<MyBleBean> list = getSelDevice();
        return list != null && list.size() == 1 ? list.get(0) : null;
    }

    /**
     * A bean is included once for each time it occurs in the data, and the order follows the data,
     * not the order of selection.
     */
    public List<MyBleBean> getSelDevice(){
        List<MyBleBean> list = new ArrayList<>();
        List<MyBleBean> data = getData();
        for (MyBleBean bean:data){
            if (selDev.contains(bean.getId()))list.add(bean);
        }
        return list;
    }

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

        helper.setText(R.id.tvName, MGDeviceUtils.getMyBleName(item));

        boolean onOff = MGDeviceUtils.getMyBleOnOff(item);

        boolean selected = selDev.contains(item.getId());

        if (selected){
            helper.setBackgroundRes(R.id.llLight, R.mipmap.ic_item_bg_sel);
            helper.setTextColor(R.id.tvName, ContextCompat.getColor(mContext, R.color.txtBlue));
            helper.setTextColor(R.id.tvInfo, ContextCompat.getColor(mContext, R.color.txtBlue));
        }else{
            helper.setBackgroundRes(R.id.llLight, R.mipmap.ic_item_bg);
            helper.setTextColor(R.id.tvName, ContextCompat.getColor(mContext, R.color.white));
            helper.setTextColor(R.id.tvInfo, ContextCompat.getColor(mContext, R.color.white));
        }

        // When on, tvInfo shows the lightness and then the Kelvin value for the row's loop, e.g.
        // lightness 80 with getTemperatureK returning 4000 gives 80% 4000K; when off it shows only
        // the off text.
        if (onOff){
            helper.setImageResource(R.id.ivLight, R.mipmap.ic_light_on);
            int temp = MGDeviceUtils.getDeviceTemperature(item,item.getLoopIndex());
            helper.setText(R.id.tvInfo, String.format("%s%% %sK",MGDeviceUtils.getDeviceLightness(item,item.getLoopIndex()),MGDeviceUtils.getTemperatureK(temp)));
        }else{
            helper.setImageResource(R.id.ivLight, R.mipmap.ic_light_off);
            helper.setText(R.id.tvInfo, "已关闭");
        }
        // Row taps go to the child click listener; convert never changes selDev itself.
        helper.addOnClickListener(R.id.llLight);
    }
}
