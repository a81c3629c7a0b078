/*
 * Manages room rows in a RoomBeanDao. Most reads are scoped to the mesh id from
 * MeshUtils.getMeshId(). createRoom replaces an existing room that has the same user, mesh and
 * room id. getAllRoomList and getNotFloorRoomList throw a Throwable when the mesh id is null or
 * empty, while getRoomList skips that check.
 */
package com.calbenor.ble.mghome.model.db.daoutils;

import android.text.TextUtils;

import com.calbenor.ble.mghome.base.BaseDao;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.greendao.gen.RoomBeanDao;
import com.calbenor.ble.mghome.model.db.GreenDaoManager;
import com.calbenor.ble.mghome.utils.MeshUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomDaoUtils extends BaseDao<RoomBeanDao> {
    @Override
    protected RoomBeanDao createDao() {
        return GreenDaoManager.getInstance().getNewSession().getRoomBeanDao();
    }

    /**
     * The bulk delete runs first, so the insert that follows leaves one row for this user, mesh
     * and room id instead of adding a duplicate.
     */
    public void createRoom(RoomBean roomBean) {
        mDao.queryBuilder().where(RoomBeanDao.Properties.UserId.eq(roomBean.getUserId()),
                RoomBeanDao.Properties.MeshId.eq(roomBean.getMeshId()),
                RoomBeanDao.Properties.RoomId.eq(roomBean.getRoomId())).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        mDao.insert(roomBean);
    }

    /**
     * 获取所有的房间
     */
    public List<RoomBean> getAllRoomList(String userId) throws Throwable {
        // TextUtils.isEmpty covers both null and an empty string, so both stop the query with a
        // Throwable that carries a user-facing message.
        if (TextUtils.isEmpty(MeshUtils.getMeshId())) {
            throw new Throwable("请先接入网络。");
        }
        List<RoomBean> roomBeans = mDao.queryBuilder().where(RoomBeanDao.Properties.UserId.eq(userId),
                RoomBeanDao.Properties.MeshId.eq(MeshUtils.getMeshId())).list();

        if (roomBeans == null) {
            roomBeans = new ArrayList<>();
        }

        return roomBeans;
    }

    /**
     * Filters on mesh id and a floor id of "0" only, with no user id, so it returns matching rooms
     * of every user in the mesh.
     */
    public List<RoomBean> getNotFloorRoomList() throws Throwable {
        if (TextUtils.isEmpty(MeshUtils.getMeshId())) {
            throw new Throwable("请先接入网络。");
        }
        List<RoomBean> roomBeans = mDao.queryBuilder().where(RoomBeanDao.Properties.MeshId.eq(MeshUtils.getMeshId()),
                RoomBeanDao.Properties.FloorId.eq("0")).list();

        if (roomBeans == null) {
            roomBeans = new ArrayList<>();
        }

        return roomBeans;
    }

    /**
     * 获取楼层里面的所有房间
     */
    public List<RoomBean> getRoomList(String userId, int floorId) {
        // No mesh-id check is done here, so the filter uses whatever MeshUtils.getMeshId()
        // returns, including null or an empty string.
        List<RoomBean> roomBeanList = mDao.queryBuilder().where(RoomBeanDao.Properties.UserId.eq(userId),
                RoomBeanDao.Properties.FloorId.eq(floorId),
                RoomBeanDao.Properties.MeshId.eq(MeshUtils.getMeshId())).list();
        if (roomBeanList == null) {
            roomBeanList = new ArrayList<>();
        }

        return roomBeanList;
    }

    /**
     * 修改房间信息
     */
    public void uploadRoom(RoomBean roomBean) {
        mDao.update(roomBean);
    }

    /**
     * 删除楼层里的所有房间
     */
    public void delRoomFromFloorId(int floorId) {
        // Filters on floor id alone, so it removes rooms with that floor id across every user and
        // mesh.
        mDao.queryBuilder().where(RoomBeanDao.Properties.FloorId.eq(floorId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * 批量插入房间
     */
    public void insertRoomList(List<RoomBean> roomBeanList) {
        // Inserts the whole list in one transaction.
        mDao.insertInTx(roomBeanList);
    }


    public void delRoom(int userId, int floorId, String roomId, String meshId) {

    }

    /**
     * 删除房间
     */
    public void delRoom(RoomBean roomBean) {
        // Deletes the row by the bean's key.
        mDao.delete(roomBean);
    }
}
