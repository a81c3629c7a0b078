/*
 * Adds, updates, lists and deletes floor rows through a greenDAO FloorBeanDao. Listing is scoped
 * to the mesh id returned by MeshUtils.getMeshId() and to the given user, while the write methods
 * act on whatever bean is passed in.
 */
package com.calbenor.ble.mghome.model.db.daoutils;

import com.calbenor.ble.mghome.base.BaseDao;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.greendao.gen.FloorBeanDao;
import com.calbenor.ble.mghome.model.db.GreenDaoManager;
import com.calbenor.ble.mghome.utils.MeshUtils;

import java.util.ArrayList;
import java.util.List;

public class FloorDaoUtils extends BaseDao<FloorBeanDao> {

    @Override
    protected FloorBeanDao createDao() {
        return GreenDaoManager.getInstance().getNewSession().getFloorBeanDao();
    }

    /**
     * 添加楼层
     */
    public long insert(FloorBean floorBean) {
        // Returns the row id greenDAO assigns.
        return mDao.insert(floorBean);
    }

    public void update(FloorBean floorBean) {
        mDao.update(floorBean);
    }


    /**
     * 获取所有的楼层
     */
    public List<FloorBean> getAllFloor(String userId) {
        // The mesh id is read from MeshUtils on every call rather than passed in, so the result
        // follows whatever that method returns at the time.
        List<FloorBean> floorBeanList = mDao.queryBuilder().where(FloorBeanDao.Properties.MeshId.eq(MeshUtils.getMeshId()),
                FloorBeanDao.Properties.UserId.eq(userId)).list();
        // Makes sure callers always get a list they can iterate without a null check.
        if (floorBeanList == null) {
            floorBeanList = new ArrayList<>();
        }

        return floorBeanList;
    }

    /**
     * 删除楼层列表
     */
    public void delFloorList(List<FloorBean> floorBeans) {
        // Deletes all the given floors in one transaction. The rooms on those floors are not
        // removed here.
        mDao.deleteInTx(floorBeans);
    }

    /**
     * 删除楼层
     */
    public void delFloor(FloorBean floorBean) {
        mDao.delete(floorBean);
    }

    /**
     * 更新楼层信息
     */
    public void updateFloor(FloorBean floorBean) {
        mDao.update(floorBean);
    }
}
