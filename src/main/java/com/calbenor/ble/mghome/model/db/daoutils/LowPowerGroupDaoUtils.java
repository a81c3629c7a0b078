/*
 * Inserts low-power group rows and removes them in bulk through a LowPowerGroupBeanDao, using the
 * mesh id and MAC of a LowPowerBleBean.
 */
package com.calbenor.ble.mghome.model.db.daoutils;

import com.calbenor.ble.mghome.base.BaseDao;
import com.calbenor.ble.mghome.entity.LowPowerBleBean;
import com.calbenor.ble.mghome.entity.LowPowerGroupBean;
import com.calbenor.ble.mghome.greendao.gen.LowPowerGroupBeanDao;
import com.calbenor.ble.mghome.model.db.GreenDaoManager;

public class LowPowerGroupDaoUtils extends BaseDao<LowPowerGroupBeanDao> {
    @Override
    protected LowPowerGroupBeanDao createDao() {
        return GreenDaoManager.getInstance().getNewSession().getLowPowerGroupBeanDao();
    }

    /**
     * Returns the row id greenDAO assigns.
     */
    public long insertLowGroup(LowPowerGroupBean bean) {
        return mDao.insert(bean);
    }

    /**
     * Matches on mesh id and device MAC only, not user id, so group rows for that MAC in that mesh
     * are deleted for all users. Cached beans are not detached.
     */
    public void delLowPowerGroupInfo(LowPowerBleBean bean) {
        mDao.queryBuilder().where(LowPowerGroupBeanDao.Properties.MeshId.eq(bean.getMeshId()),
                LowPowerGroupBeanDao.Properties.LowMac.eq(bean.getMac()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
