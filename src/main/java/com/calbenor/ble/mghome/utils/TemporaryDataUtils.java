/*
 * Holds one MyBleBean and one flattened bean list in a lazily created singleton; the onSave
 * methods set them and the getters read them back.
 */
package com.calbenor.ble.mghome.utils;

import com.calbenor.ble.mghome.entity.MyBleBean;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 数据临时存储
 */
public class TemporaryDataUtils {

    private MyBleBean temporaryBle;
    private List<MyBleBean> listMyBle;

    private TemporaryDataUtils() {
    }

    private static class TemporaryDataHolder {
        private static TemporaryDataUtils instance = new TemporaryDataUtils();
    }

    public static TemporaryDataUtils getInstance() {
        return TemporaryDataHolder.instance;
    }

    /**
     * Replaces the list contents: BLE_GROUP beans are expanded into their bound device's listBle,
     * and other beans are added as they are. Null input leaves the list empty.
     */
    public void onSaveMyBleBeanList(List<MyBleBean> myBleBeans) {
        if (null == listMyBle) listMyBle = new ArrayList<>();
        listMyBle.clear();
        if (null == myBleBeans) return;
        for (MyBleBean myBleBean : myBleBeans) {
            if (myBleBean.getBleType() == MyBleBean.BLE_GROUP) {
                listMyBle.addAll(myBleBean.getBindDev().getListBle());
            } else {
                listMyBle.add(myBleBean);
            }
        }
    }

    /**
     * Returns null before the first save; after that it returns the stored list itself, which
     * later saves clear and refill.
     */
    public List<MyBleBean> getListMyBle() {
        return listMyBle;
    }

    public void onSaveTemporaryBean(MyBleBean temporaryBle) {
        this.temporaryBle = temporaryBle;
    }

    public MyBleBean getTemporaryBean() {
        return temporaryBle;
    }
}
