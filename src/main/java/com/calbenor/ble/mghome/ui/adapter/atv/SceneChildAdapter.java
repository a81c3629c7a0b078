/*
 * Shows the devices inside a scene as item_scene_child rows, each with a name, a status line, an
 * icon chosen by the device's app id, and a highlighted background when its SBleId is in selId.
 * selAll fills selId from every item, clearSel empties it, and getSelChild maps the ids back to
 * beans. All three and convert share that one list, and both selection methods redraw the rows.
 * Delete taps are passed on through the child click listener.
 */
package com.calbenor.ble.mghome.ui.adapter.atv;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.SceneBleBean;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class SceneChildAdapter extends BaseQuickAdapter<SceneBleBean,BaseViewHolder> {

    /**
     * Keyed by getSBleId; selAll rebuilds it from mData, so an id that appears twice in the data
     * is added twice.
     */
    private List<String> selId = new ArrayList<>();

    public SceneChildAdapter(List<SceneBleBean> data) {
        super(R.layout.item_scene_child, data);
    }

    public void selAll() {
        // When mData is null nothing happens, and the current selection is not cleared either.
        if (mData != null) {
            selId.clear();
            for (SceneBleBean bean : mData) {
                selId.add(bean.getSBleId());
            }
            notifyDataSetChanged();
        }
    }

    public List<String> getSelId() {
        return selId;
    }

    public void clearSel() {
        selId.clear();
        notifyDataSetChanged();
    }

    /**
     * Output follows selId order with one bean per id, the first bean whose SBleId matches; ids
     * with no match are left out.
     */
    public List<SceneBleBean> getSelChild() {
        List<SceneBleBean> list = new ArrayList<>();
        for (String s:selId) {
            for (SceneBleBean bean : mData) {
                if (s.equals(bean.getSBleId())) {
                    list.add(bean);
                    break;
                }
            }
        }
        return list;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SceneBleBean sceneBleBean) {
        baseViewHolder.setText(R.id.tvName,sceneBleBean.getBleName());

        if (selId.contains(sceneBleBean.getSBleId())){
            baseViewHolder.setBackgroundRes(R.id.llLight,R.mipmap.ic_item_bg_sel);
        }else {
            baseViewHolder.setBackgroundRes(R.id.llLight,R.mipmap.ic_item_bg);
        }
        // Both are set on every branch of the switch below, so each row always gets a status text
        // and an icon.
        int imgId ;
        String info;
        switch (sceneBleBean.getDevAppId()) {
            case APPConstant.BUTTON_SETTING://开关
            case APPConstant.APP_ID_INSONA_K7_LOAD:
                info = "已关闭";
                if (sceneBleBean.getIsOpen()) {
                    info = "已开启";
                    imgId = R.mipmap.ic_switch_on;
                }else {
                    imgId = R.mipmap.ic_switch_off;
                }
                break;
            case APPConstant.INSONA_CURTAIN://水平窗帘
                // An open curtain reports how far it is closed: percent 100 shows the open text,
                // while percent 70 shows the closed text followed by 30% (100 minus 70). A closed
                // curtain shows the closed text whatever its percent.
                if (sceneBleBean.getIsOpen()) {
                    if (sceneBleBean.getOpenPercent() == 100) {
                        info = "已开启";
                    } else {
                        info = "已关闭" + (100 - sceneBleBean.getOpenPercent()) + "%";
                    }
                    imgId = R.mipmap.ic_curtain_hor100;
                }else {
                    info = "已关闭";
                    imgId = R.mipmap.ic_curtain_hor0;
                }
                break;
            case APPConstant.INSONA_CURTAIN2://垂直窗帘
                if (sceneBleBean.getIsOpen()) {
                    if (sceneBleBean.getOpenPercent() == 100) {
                        info = "已开启";
                    } else{
                        info = "已关闭" + (100 - sceneBleBean.getOpenPercent()) + "%";
                    }
                    // The vertical curtain uses the same 50 image for any open percent.
                    imgId = R.mipmap.ic_curtain_ver50;
                }else {
                    info = "已关闭";
                    imgId = R.mipmap.ic_curtain_ver0;
                }
                break;
            // Any other app id is treated as a light; when on, the status is lightness plus the
            // colour temperature converted by getTemperatureK, e.g. lightness 80 gives "80% "
            // followed by the converted value and K.
            default:
                info = "已关闭";
                if (sceneBleBean.getIsOpen()) {
                    info = sceneBleBean.getLightness() + "% " + MGDeviceUtils.getTemperatureK(sceneBleBean.getTemperature()) + "K";
                    imgId = R.mipmap.ic_light_on;
                }else {
                    imgId = R.mipmap.ic_light_off;
                }
                break;
        }
        baseViewHolder.setText(R.id.tvInfo,info);
        baseViewHolder.setImageResource(R.id.ivImg,imgId);
        baseViewHolder.addOnClickListener(R.id.btnDel);
    }
}
