/*
 * Keeps a log of executed actions per mesh and per user. Each execute method turns its target
 * items into one line of text, joining names with 、 and showing group items by their bind name,
 * then hands the line to onSaveMsg. onSaveMsg stores the text with the current time through the
 * mesh-message DAO and then posts a sent_mesh event on RxBus. getLastMsgBean and getLastMsg read
 * the newest stored entry back, using the same mesh id and user id pair.
 */
package com.calbenor.ble.mghome.utils;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.entity.MeshMsgBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.SceneBean;
import com.calbenor.ble.mghome.entity.bus.BusBean;
import com.calbenor.ble.mghome.entity.bus.RxBus;
import com.calbenor.ble.mghome.model.db.daoutils.DaoUtils;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.List;

public class MeshMsgUtils {


    /**
     * Uses the same mesh id and user id keys that onSaveMsg writes, so the lookup is scoped to the
     * current mesh and user.
     */
    public static MeshMsgBean getLastMsgBean() {
        String lastMeshId = MeshUtils.getMeshId();
        String userId = BaseApplication.getInstance().getUserId_2();
        return DaoUtils.getInstance().createMeshMsgDaoUtils().getLastMesh(lastMeshId, userId);
    }

    /**
     * Returns a fixed Chinese placeholder text when nothing is stored.
     */
    public static String getLastMsg() {
        MeshMsgBean bean = getLastMsgBean();
        if (bean != null) {
            return bean.getMsg();
        } else {
            return "暂无消息";
        }
    }

    /**
     * The bus event is posted after the save call and carries the same text, so subscribers get
     * the message without reading the store.
     */
    public static void onSaveMsg(String msg) {
        String meshId = MeshUtils.getMeshId();
        String userId = BaseApplication.getInstance().getUserId_2();

        MeshMsgBean bean = new MeshMsgBean();
        bean.setMeshId(meshId);
        bean.setUserId(userId);
        bean.setMsg(msg);
        bean.setTime(System.currentTimeMillis());
        DaoUtils.getInstance().createMeshMsgDaoUtils().saveMsg(bean);

        RxBus.get().post(new BusBean(R.id.sent_mesh).setMsg(msg));
    }

    /**
     * Appends a fixed completion suffix to the scene name.
     */
    public static void executeScene(SceneBean bean) {
        onSaveMsg(bean.getSceneName() + "已执行。");
    }

    /**
     * dataList must be non-null, and every non-group item needs a device. The percent argument
     * goes through Util.plLevel2Percent before it is written into the text.
     */
    public static void executeLightness(List<MyBleBean> dataList, int percent) {
        int lightness = Util.plLevel2Percent(percent);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < dataList.size(); i++) {
            MyBleBean bean = dataList.get(i);
            if (i != 0) {
                builder.append("、");
            }
            if (bean.getBleType() == MyBleBean.BLE_GROUP) {
                builder.append(bean.getBindDev().getBindName());
            } else {
                builder.append(bean.getDevice().deviceName);
            }
        }
        builder.append("更改亮度").append(lightness).append("% 已执行。");
        onSaveMsg(builder.toString());
    }

    /**
     * The input goes through Util.plLevel2Percent and then MGDeviceUtils.getTemperatureK, so the
     * text shows a Kelvin value.
     */
    public static void executeTemp(List<MyBleBean> dataList, int percent) {
        int k = MGDeviceUtils.getTemperatureK(Util.plLevel2Percent(percent));
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < dataList.size(); i++) {
            MyBleBean bean = dataList.get(i);
            if (i != 0) {
                builder.append("、");
            }
            if (bean.getBleType() == MyBleBean.BLE_GROUP) {
                builder.append(bean.getBindDev().getBindName());
            } else {
                builder.append(bean.getDevice().deviceName);
            }
        }

        builder.append("更改色温").append(k).append("K 已执行。");
        onSaveMsg(builder.toString());
    }

    /**
     * Builds the same name list as the other execute methods, with an on or off suffix chosen by
     * isOn.
     */
    public static void executeOnOff(List<MyBleBean> dataList, boolean isOn) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < dataList.size(); i++) {
            MyBleBean bean = dataList.get(i);
            if (i != 0) {
                builder.append("、");
            }
            if (bean.getBleType() == MyBleBean.BLE_GROUP) {
                builder.append(bean.getBindDev().getBindName());
            } else {
                builder.append(bean.getDevice().deviceName);
            }
        }
        if (isOn) {
            builder.append("已执行开启。");
        } else {
            builder.append("已执行关闭。");
        }
        onSaveMsg(builder.toString());
    }

    /**
     * Progress 0 and 100 each get their own closed or fully-open text. Any other value is written
     * as a percentage, e.g. 40 gives an open-40% message.
     */
    public static void executeCurtain(List<MyBleBean> dataList, int progress) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < dataList.size(); i++) {
            MyBleBean bean = dataList.get(i);
            if (i != 0) {
                builder.append("、");
            }
            if (bean.getBleType() == MyBleBean.BLE_GROUP) {
                builder.append(bean.getBindDev().getBindName());
            } else {
                builder.append(bean.getDevice().deviceName);
            }
        }
        if (progress == 0) {
            builder.append(" 已关闭。");
        } else if (progress == 100) {
            builder.append("全开已执行。");
        } else {
            builder.append("开启 ").append(progress).append("%").append(" 已执行。");
        }
        onSaveMsg(builder.toString());
    }
}
