/*
 * Manages low-power device rows in a LowPowerBleBeanDao, with most queries scoped by user id and
 * mesh id. Room id -1 splits the rows: getNotRoomLowPower returns exactly the rows with -1, and
 * getAllRoomLowPower returns every other row. A device is found individually by adding its MAC to
 * the user and mesh filter.
 */
package com.calbenor.ble.mghome.model.db.daoutils;

import com.calbenor.ble.mghome.base.BaseDao;
import com.calbenor.ble.mghome.entity.LowPowerBleBean;
import com.calbenor.ble.mghome.greendao.gen.LowPowerBleBeanDao;
import com.calbenor.ble.mghome.model.db.GreenDaoManager;

import java.util.List;

public class LowPowerDaoUtils extends BaseDao<LowPowerBleBeanDao> {
    @Override
    protected LowPowerBleBeanDao createDao() {
        return GreenDaoManager.getInstance().getNewSession().getLowPowerBleBeanDao();
    }

    /**
     * Deletes every row in the table regardless of user or mesh.
     */
    public void clearLowPower() {
        mDao.deleteAll();
    }

    /**
     * Returns null when no row matches, and greenDAO throws if several rows share the same user,
     * mesh and MAC.
     */
    public LowPowerBleBean getLowPowerFromMac(String userId, String meshId, String mac) {
        return mDao.queryBuilder().where(LowPowerBleBeanDao.Properties.UserId.eq(userId),
                LowPowerBleBeanDao.Properties.MeshId.eq(meshId),
                LowPowerBleBeanDao.Properties.Mac.eq(mac)).unique();
    }

    /**
     * Returns the row id greenDAO assigns to the new bean.
     */
    public long insertLowPowerBean(LowPowerBleBean bleBean) {
        return mDao.insert(bleBean);
    }

    public void delLowPowerBean(LowPowerBleBean bleBean) {
        mDao.delete(bleBean);
    }

    public List<LowPowerBleBean> getLowPowerBleBeanList(String userId, String meshId) {
        return mDao.queryBuilder().where(LowPowerBleBeanDao.Properties.UserId.eq(userId),
                LowPowerBleBeanDao.Properties.MeshId.eq(meshId)).list();
    }

    public void updateLowPower(LowPowerBleBean bean) {
        mDao.update(bean);
    }

    public List<LowPowerBleBean> getNotRoomLowPower(String userId, String meshId) {
        return mDao.queryBuilder().where(LowPowerBleBeanDao.Properties.UserId.eq(userId),
                LowPowerBleBeanDao.Properties.MeshId.eq(meshId),
                LowPowerBleBeanDao.Properties.RoomId.eq(-1)).list();
    }

    /**
     * Matches every room id except -1, so the rows of getNotRoomLowPower and of this method
     * together cover all rows for that user and mesh.
     */
    public List<LowPowerBleBean> getAllRoomLowPower(String userId, String meshId) {
        return mDao.queryBuilder().where(LowPowerBleBeanDao.Properties.UserId.eq(userId),
                LowPowerBleBeanDao.Properties.MeshId.eq(meshId),
                LowPowerBleBeanDao.Properties.RoomId.notEq(-1)).list();
    }

    /**
     * Passing -1 as roomId gives the same rows as getNotRoomLowPower.
     */
    public List<LowPowerBleBean> getRoomLowPower(String userId, String meshId, int roomId) {
        return mDao.queryBuilder().where(LowPowerBleBeanDao.Properties.UserId.eq(userId),
                LowPowerBleBeanDao.Properties.MeshId.eq(meshId),
                LowPowerBleBeanDao.Properties.RoomId.eq(roomId)).list();
    }

}
