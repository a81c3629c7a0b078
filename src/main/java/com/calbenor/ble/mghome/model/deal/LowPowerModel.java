/*
 * Stores and reads low-power Bluetooth devices per user and mesh through the DaoUtils low-power
 * tables. insertLowPower is the only asynchronous method: it runs on a new thread and emits a row
 * id on the main thread. The other methods run synchronously on the caller's thread. Each loader
 * turns every stored LowPowerBleBean into a MyBleBean with MGDeviceUtils.createLowPowerBle and
 * returns an empty list when its query yields null or nothing. The loaders differ only in which
 * DAO query supplies the records.
 */
package com.calbenor.ble.mghome.model.deal;

import com.blankj.utilcode.util.LogUtils;
import com.calbenor.ble.mghome.base.BaseModel;
import com.calbenor.ble.mghome.entity.LowPowerBleBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.model.db.daoutils.DaoUtils;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class LowPowerModel extends BaseModel {

    /**
     * 插入一个低功耗蓝牙对象
     *
     * @param bean 低功耗对象
     * @return 插入结果
     */
    public Observable<Long> insertLowPower(final LowPowerBleBean bean) {
        // A device is looked up by user, mesh and MAC before it is inserted. If a record already
        // exists, its id is emitted and the passed bean is not written. As a result, repeating a
        // call with the same MAC yields the same id instead of a second row.
        return Observable.<Long>create(emitter -> {
            LowPowerBleBean temp = DaoUtils.getInstance().createLowPowerDaoUtils()
                    .getLowPowerFromMac(bean.getUserId(), bean.getMeshId(), bean.getMac());
            if (temp != null) {
                LogUtils.e("BleMainAtv ==>> 低功耗蓝牙设备已经添加了");   //蓝牙设备已经添加进去了
                emitter.onNext(temp.getId());
            } else {
                long id = DaoUtils.getInstance().createLowPowerDaoUtils().insertLowPowerBean(bean);
                LogUtils.e("BleMainAtv ==>> 低功耗蓝牙设备添加到数据库成功");
                emitter.onNext(id);
            }
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The device row is removed first, then its group info. Both calls are keyed by the same bean
     * and run on the caller's thread.
     */
    public void delLowPower(LowPowerBleBean bean) {
        DaoUtils.getInstance().createLowPowerDaoUtils().delLowPowerBean(bean);
        DaoUtils.getInstance().createLowPowerGroupDaoUtils().delLowPowerGroupInfo(bean);
    }

    /**
     * 获取所有的低功耗设备
     *
     * @param userId 用户id
     * @param meshId 网络id
     * @return 所有低功耗设备
     */
    public List<MyBleBean> getLowPowerBle(String userId, String meshId) {
        List<MyBleBean> list = new ArrayList<>();
        List<LowPowerBleBean> lowPowerBleBeans = DaoUtils.getInstance().createLowPowerDaoUtils()
                .getLowPowerBleBeanList(userId, meshId);
        // A null or empty query result returns the freshly created empty list rather than null.
        if (lowPowerBleBeans == null || lowPowerBleBeans.size() == 0) {
            return list;
        }
        for (LowPowerBleBean lowPowerBleBean : lowPowerBleBeans) {
            list.add(MGDeviceUtils.createLowPowerBle(lowPowerBleBean));
        }
        return list;
    }

    public void updateLowPower(LowPowerBleBean bean) {
        DaoUtils.getInstance().createLowPowerDaoUtils().updateLowPower(bean);
    }

    /**
     * This follows the same mapping as getLowPowerBle, but with getNotRoomLowPower as the source
     * query.
     */
    public List<MyBleBean> loadNoRoomLowPower(String userId, String meshId) {
        List<MyBleBean> list = new ArrayList<>();
        List<LowPowerBleBean> lowPowerBleBeans = DaoUtils.getInstance().createLowPowerDaoUtils().getNotRoomLowPower(userId, meshId);
        if (lowPowerBleBeans != null && lowPowerBleBeans.size() > 0) {
            for (LowPowerBleBean bean : lowPowerBleBeans) {
                list.add(MGDeviceUtils.createLowPowerBle(bean));
            }
        }
        return list;
    }

    /**
     * This follows the same mapping as getLowPowerBle, but with getAllRoomLowPower as the source
     * query.
     */
    public List<MyBleBean> loadAllRoomLowPower(String userId, String meshId) {
        List<MyBleBean> list = new ArrayList<>();
        List<LowPowerBleBean> lowPowerBleBeans = DaoUtils.getInstance().createLowPowerDaoUtils().getAllRoomLowPower(userId, meshId);
        if (lowPowerBleBeans != null && lowPowerBleBeans.size() > 0) {
            for (LowPowerBleBean bean : lowPowerBleBeans) {
                list.add(MGDeviceUtils.createLowPowerBle(bean));
            }
        }
        return list;
    }

    /**
     * Only devices in the room roomId are returned; the list is empty when none match.
     */
    public List<MyBleBean> loadRoomLowPower(String userId, String meshId, int roomId) {
        List<MyBleBean> list = new ArrayList<>();
        List<LowPowerBleBean> lowPowerBleBeans = DaoUtils.getInstance().createLowPowerDaoUtils().getRoomLowPower(userId, meshId, roomId);
        if (lowPowerBleBeans != null && lowPowerBleBeans.size() > 0) {
            for (LowPowerBleBean bean : lowPowerBleBeans) {
                list.add(MGDeviceUtils.createLowPowerBle(bean));
            }
        }
        return list;
    }
}
