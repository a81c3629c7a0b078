/*
 * Wraps greenDAO access to the scene table: createDao takes a SceneBeanDao from a session that
 * GreenDaoManager supplies, and each method runs one load, query, insert, update or delete through
 * the inherited mDao.
 */
package com.calbenor.ble.mghome.model.db.daoutils;

import com.calbenor.ble.mghome.base.BaseDao;
import com.calbenor.ble.mghome.entity.SceneBean;
import com.calbenor.ble.mghome.greendao.gen.SceneBeanDao;
import com.calbenor.ble.mghome.model.db.GreenDaoManager;

import java.util.List;

public class SceneDaoUtils extends BaseDao<SceneBeanDao> {

    @Override
    protected SceneBeanDao createDao() {
        return GreenDaoManager.getInstance().getNewSession().getSceneBeanDao();
    }

    //清除所有场景
    public void clearScene() {
        mDao.deleteAll();
    }

    //清空当前mesh下的所有场景
    public void clearMeshIdScene(int meshId) {
        // Removes matching rows with a single SQL DELETE; scenes already loaded stay in greenDAO's
        // identity cache, so a later load by id may still return one.
        mDao.queryBuilder()
                .where(SceneBeanDao.Properties.MeshId.eq(meshId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    //获取当前mesh网下的所有场景
    public List<SceneBean> getSceneList(String userId, int meshId) {
        // Both conditions are ANDed, so a scene is returned only when it matches the user and the
        // mesh; no match gives an empty list.
        return mDao.queryBuilder()
                .where(SceneBeanDao.Properties.UserId.eq(userId),SceneBeanDao.Properties.MeshId.eq(meshId))
                .list();

    }

    //获取场景id 获取单个场景
    public SceneBean getSceneInfo(Long id) {
        // Loads by primary key and returns null when no row has this id.
        return mDao.load(id);
    }

    //创建场景
    public Long createScene(SceneBean bean) {
        // Returns the row id greenDAO assigns, which getSceneInfo accepts.
        return mDao.insert(bean);
    }

    //更新场景
    public void updateSceneBean(SceneBean bean) {
        mDao.update(bean);
    }

    //删除场景
    public void delScene(SceneBean bean) {
        mDao.delete(bean);
    }

    //根据meshid和meshSceneId 获取场景信息
    public SceneBean getSceneFromMeshSceneId(int meshId, int meshSceneId) {
        // unique() returns null if no scene matches and throws if more than one does, so each
        // meshSceneId must occur once per mesh.
        return mDao.queryBuilder()
                .where(SceneBeanDao.Properties.MeshSceneId.eq(meshSceneId),
                        SceneBeanDao.Properties.MeshId.eq(meshId))
                .unique();
    }

    //更新场景
    public void updateScene(List<SceneBean> sceneList) {
        // All updates run in one transaction.
        mDao.updateInTx(sceneList);
    }

}
