/*
 * Adds and reads teacher records through a TeacherBeanDao that comes from GreenDaoManager.
 */
package com.calbenor.ble.mghome.model.db.daoutils;

import com.calbenor.ble.mghome.base.BaseDao;
import com.calbenor.ble.mghome.entity.TeacherBean;
import com.calbenor.ble.mghome.greendao.gen.TeacherBeanDao;
import com.calbenor.ble.mghome.model.db.GreenDaoManager;

import java.util.List;

public class TeacherDaoUtils extends BaseDao<TeacherBeanDao> {
    @Override
    protected TeacherBeanDao createDao() {
        return GreenDaoManager.getInstance().getNewSession().getTeacherBeanDao();
    }

    //增加一条数据
    public void addTeacher(TeacherBean teacherBean) {
        mDao.insert(teacherBean);//插入数据
    }

    //获取所有数据
    public List<TeacherBean> getAllTea() {
        // Returns every row, with no filter.
        return mDao.loadAll();
    }

    //获取符合条件的数据
    public List<TeacherBean> getAllTeaCardIdNotNull(){
        // Both conditions are ANDed, so rows whose CardId is null or an empty string are left out.
        return mDao.queryBuilder().where(TeacherBeanDao.Properties.CardId.isNotNull(), TeacherBeanDao.Properties.CardId.notEq("")).list();
    }
}
