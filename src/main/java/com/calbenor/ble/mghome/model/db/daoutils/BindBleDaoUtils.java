/*
 * Stores and queries device-binding rows through a greenDAO BindBleBeanDao supplied by createDao.
 * Lookups filter on user id plus mesh id, room id or both, and the conditions in one where call
 * are joined with AND. The two grouped variants add a raw GROUP BY so that rows sharing a bind id
 * collapse into one. createBindInfo returns the new row id, and getBindInfoBean and delFromBindId
 * both look rows up by that primary key.
 */
package com.calbenor.ble.mghome.model.db.daoutils;

import com.calbenor.ble.mghome.base.BaseDao;
import com.calbenor.ble.mghome.entity.BindBleBean;
import com.calbenor.ble.mghome.greendao.gen.BindBleBeanDao;
import com.calbenor.ble.mghome.model.db.GreenDaoManager;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class BindBleDaoUtils extends BaseDao<BindBleBeanDao> {
    @Override
    protected BindBleBeanDao createDao() {
        // Supplies the DAO through the session that GreenDaoManager returns.
        return GreenDaoManager.getInstance().getNewSession().getBindBleBeanDao();
    }

    public List<BindBleBean> getBindBleList(String userId, String meshId) {
        return mDao.queryBuilder().where(
                BindBleBeanDao.Properties.UserId.eq(userId),
                BindBleBeanDao.Properties.MeshId.eq(meshId)
        ).list();
    }

    /**
     * The raw string is appended to the WHERE clause with AND, giving "... AND 1 GROUP BY <bind id
     * column>". The constant 1 keeps that AND valid SQL, and the GROUP BY returns one row per bind
     * id. For example, matching rows with bind ids 5, 5 and 7 come back as two beans, and this
     * code does not choose which of the two rows with bind id 5 is returned.
     */
    public List<BindBleBean> getBindByGroupList(String userId, String meshId) {
        return mDao.queryBuilder().where(
                BindBleBeanDao.Properties.UserId.eq(userId),
                BindBleBeanDao.Properties.MeshId.eq(meshId)
        ).where(new WhereCondition.StringCondition("1 GROUP BY " +
                BindBleBeanDao.Properties.BindId.columnName)).list();
    }

    /**
     * Uses the same grouping as getBindByGroupList but filters on room id instead of mesh id. A
     * room id that is used in several meshes therefore matches rows from all of them.
     */
    public List<BindBleBean> getBindByGroupListFromRoom(String userId, int roomId) {
        return mDao.queryBuilder().where(
                BindBleBeanDao.Properties.UserId.eq(userId),
                BindBleBeanDao.Properties.RoomId.eq(roomId)
        ).where(new WhereCondition.StringCondition("1 GROUP BY " +
                BindBleBeanDao.Properties.BindId.columnName)).list();
    }

    /**
     * Loads by primary key, and greenDAO returns null when no row has that key.
     */
    public BindBleBean getBindInfoBean(long bindBleId) {
        return mDao.load(bindBleId);
    }

    public List<BindBleBean> getBindDevFromRoomId(String userId, String meshId, int roomId) {
        return mDao.queryBuilder().where(
                BindBleBeanDao.Properties.UserId.eq(userId),
                BindBleBeanDao.Properties.RoomId.eq(roomId),
                BindBleBeanDao.Properties.MeshId.eq(meshId)
        ).list();
    }

    /**
     * Returns the row id that greenDAO assigns to the inserted bean.
     */
    public long createBindInfo(BindBleBean bindBleBean) {
        return mDao.insert(bindBleBean);
    }

    public void updateBindInfo(BindBleBean bindBleBean) {
        mDao.update(bindBleBean);
    }

    /**
     * Deletes with a SQL statement built from the query rather than through a loaded bean, and any
     * cached beans for the row stay in greenDAO's identity scope. Child rows stored by
     * BindChildDaoUtils are not touched here.
     */
    public void delFromBindId(long bindBleBeanId) {
        mDao.queryBuilder().where(BindBleBeanDao.Properties.Id.eq(bindBleBeanId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
