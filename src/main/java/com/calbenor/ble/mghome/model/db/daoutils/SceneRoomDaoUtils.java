/*
 * Stores links between scenes and rooms inside a mesh, keyed by mesh id, user id and the
 * mesh-level scene and room numbers. Links can be read from either side, deleted in bulk by scene
 * or by room, and added as a batch. Replacing a scene's rooms can therefore be done by deleting by
 * scene and then inserting the new list.
 */
package com.calbenor.ble.mghome.model.db.daoutils;

import com.calbenor.ble.mghome.base.BaseDao;
import com.calbenor.ble.mghome.entity.SceneRoomBean;
import com.calbenor.ble.mghome.greendao.gen.SceneRoomBeanDao;
import com.calbenor.ble.mghome.model.db.GreenDaoManager;

import java.util.List;

public class SceneRoomDaoUtils extends BaseDao<SceneRoomBeanDao> {

    @Override
    protected SceneRoomBeanDao createDao() {
        return GreenDaoManager.getInstance().getNewSession().getSceneRoomBeanDao();
    }

    //根据场景id获取添加的房间列表
    public List<SceneRoomBean> getSceneInRoom(String meshId, String userId, int sceneId) {
        // meshId is matched as a string here, unlike the int mesh id in SceneDaoUtils; all three
        // conditions must hold.
        return mDao.queryBuilder()
                .where(SceneRoomBeanDao.Properties.MeshId.eq(meshId),
                        SceneRoomBeanDao.Properties.SceneMeshId.eq(sceneId),
                        SceneRoomBeanDao.Properties.UserId.eq(userId))
                .list();
    }

    //根据房间获取关联到的场景
    public List<SceneRoomBean> getSceneRoomFromRoom(String meshId, String userId, int roomId) {
        // Same lookup as getSceneInRoom, but it matches on RoomMeshId instead of SceneMeshId.
        return mDao.queryBuilder()
                .where(SceneRoomBeanDao.Properties.MeshId.eq(meshId),
                        SceneRoomBeanDao.Properties.RoomMeshId.eq(roomId),
                        SceneRoomBeanDao.Properties.UserId.eq(userId))
                .list();
    }

    //根据场景id 删除 房间关联
    public void delRelationFromSceneId(String meshId, int sceneId) {
        // The user id is not filtered, so this scene's links are removed for every user in the
        // mesh; cached entities stay attached.
        mDao.queryBuilder()
                .where(SceneRoomBeanDao.Properties.MeshId.eq(meshId),
                        SceneRoomBeanDao.Properties.SceneMeshId.eq(sceneId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    //根据房间id，删除房间关联
    public void delRelationFromRoomIdId(String meshId, int roomId) {
        // Same bulk delete as above, keyed by room instead of scene.
        mDao.queryBuilder()
                .where(SceneRoomBeanDao.Properties.MeshId.eq(meshId),
                        SceneRoomBeanDao.Properties.RoomMeshId.eq(roomId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    //增加关联数据
    public void addSceneAndRoomRelation(List<SceneRoomBean> list) {
        // Inserts the whole list in one transaction.
        mDao.insertInTx(list);
    }
}
