/*
 * Adds and removes the device entries that belong to a scene in a SceneBleBeanDao, with the rows
 * linked to their scene through the SceneId column.
 */
package com.calbenor.ble.mghome.model.db.daoutils;

import com.calbenor.ble.mghome.base.BaseDao;
import com.calbenor.ble.mghome.entity.SceneBleBean;
import com.calbenor.ble.mghome.greendao.gen.SceneBleBeanDao;
import com.calbenor.ble.mghome.model.db.GreenDaoManager;

import java.util.List;

public class SceneChildDaoUtils extends BaseDao<SceneBleBeanDao> {
    @Override
    protected SceneBleBeanDao createDao() {
        return GreenDaoManager.getInstance().getNewSession().getSceneBleBeanDao();
    }

    /**
     * Inserts the whole list in one transaction.
     */
    public void addSceneChild(List<SceneBleBean> childList) {
        mDao.insertInTx(childList);
    }

    /**
     * Removes every entry whose SceneId equals the argument with one SQL delete, and cached beans
     * are not detached.
     */
    public void delAllFromSceneId(Long sceneId) {
        mDao.queryBuilder().where(SceneBleBeanDao.Properties.SceneId.eq(sceneId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Does the same single-transaction insert as addSceneChild.
     */
    public void addAllChild(List<SceneBleBean> sceneBleBeans) {
        mDao.insertInTx(sceneBleBeans);
    }

    public void delChildFromForeignKey(Long sceneId) {
    }
}
