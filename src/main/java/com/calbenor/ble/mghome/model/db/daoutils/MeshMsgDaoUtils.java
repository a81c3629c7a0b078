/*
 * Saves mesh messages and reads them back for one mesh and user, newest first, by sorting on the
 * Time column in a MeshMsgBeanDao.
 */
package com.calbenor.ble.mghome.model.db.daoutils;

import com.calbenor.ble.mghome.base.BaseDao;
import com.calbenor.ble.mghome.entity.MeshMsgBean;
import com.calbenor.ble.mghome.greendao.gen.MeshMsgBeanDao;
import com.calbenor.ble.mghome.model.db.GreenDaoManager;

import java.util.List;

public class MeshMsgDaoUtils extends BaseDao<MeshMsgBeanDao> {
    @Override
    protected MeshMsgBeanDao createDao() {
        return GreenDaoManager.getInstance().getNewSession().getMeshMsgBeanDao();
    }

    /**
     * Sorts descending on Time, so index 0 holds the most recent message and an empty list means
     * no messages.
     */
    public List<MeshMsgBean> getMsgList(String meshId, String userId) {
        return mDao.queryBuilder().where(MeshMsgBeanDao.Properties.MeshId.eq(meshId),
                MeshMsgBeanDao.Properties.UserId.eq(userId)).orderDesc(MeshMsgBeanDao.Properties.Time).list();
    }

    /**
     * limit(1) leaves at most one row, so unique() cannot throw here. It returns the newest
     * message, or null when there are none.
     */
    public MeshMsgBean getLastMesh(String meshId, String userId) {
        return mDao.queryBuilder().where(MeshMsgBeanDao.Properties.MeshId.eq(meshId),
                MeshMsgBeanDao.Properties.UserId.eq(userId)).orderDesc(MeshMsgBeanDao.Properties.Time).limit(1).unique();
    }

    /**
     * Returns the row id greenDAO assigns.
     */
    public long saveMsg(MeshMsgBean meshMsgBean) {
        return mDao.insert(meshMsgBean);
    }
}
