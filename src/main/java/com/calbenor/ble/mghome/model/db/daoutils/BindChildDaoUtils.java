/*
 * Inserts child rows of a binding and deletes them in bulk by their parent's id through a greenDAO
 * BindChildBeanDao.
 */
package com.calbenor.ble.mghome.model.db.daoutils;

import com.calbenor.ble.mghome.base.BaseDao;
import com.calbenor.ble.mghome.entity.BindChildBean;
import com.calbenor.ble.mghome.greendao.gen.BindChildBeanDao;
import com.calbenor.ble.mghome.model.db.GreenDaoManager;

public class BindChildDaoUtils extends BaseDao<BindChildBeanDao> {
    @Override
    protected BindChildBeanDao createDao() {
        return GreenDaoManager.getInstance().getNewSession().getBindChildBeanDao();
    }

    public void insert(BindChildBean bindChildBean) {
        mDao.insert(bindChildBean);
    }

    /**
     * Removes every child whose BindBleId equals the argument. The parent row with that id is
     * deleted separately by BindBleDaoUtils.delFromBindId.
     */
    public void delFromBindId(long bindBleBeanId) {
        mDao.queryBuilder().where(BindChildBeanDao.Properties.BindBleId.eq(bindBleBeanId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
