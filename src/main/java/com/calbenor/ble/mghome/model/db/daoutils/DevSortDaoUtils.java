/*
 * Persists a user-chosen display order for each device unit, keyed by MAC address plus unit index,
 * in a DeviceSortBeanDao. getOrderFromMac reads one stored order, and changeDevOrder writes the
 * orders from a list of MyBleBean, inserting or updating as needed.
 */
package com.calbenor.ble.mghome.model.db.daoutils;

import com.calbenor.ble.mghome.base.BaseDao;
import com.calbenor.ble.mghome.entity.DeviceSortBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.greendao.gen.DeviceSortBeanDao;
import com.calbenor.ble.mghome.model.db.GreenDaoManager;

import java.util.List;

public class DevSortDaoUtils extends BaseDao<DeviceSortBeanDao> {
    @Override
    protected DeviceSortBeanDao createDao() {
        return GreenDaoManager.getInstance().getNewSession().getDeviceSortBeanDao();
    }

    /**
     * unique() gives null when nothing matches, which makes an unsorted unit report order 0.
     * greenDAO throws if more than one row shares the same MAC and index.
     */
    public int getOrderFromMac(String mac, int index) {
        DeviceSortBean bean = mDao.queryBuilder().where(DeviceSortBeanDao.Properties.DevMac.eq(mac),
                DeviceSortBeanDao.Properties.UnitIndex.eq(index)).build().unique();
        if (bean != null) {
            return bean.getOrder();
        } else {
            return 0;
        }
    }

    /**
     * A null or empty list returns at once without touching the database.
     */
    public void changeDevOrder(List<MyBleBean> myBleBeanList){
        if(myBleBeanList==null||myBleBeanList.size()==0){
            return;
        }

        // Each bean costs one query plus one write, and the writes are not wrapped in a
        // transaction, so a failure part way keeps the earlier rows.
        for(MyBleBean bean:myBleBeanList){
            String mac=bean.getDevice().btAddrStr;
            int index=bean.getLoopIndex();
            DeviceSortBean sortBean=mDao.queryBuilder().where(DeviceSortBeanDao.Properties.DevMac.eq(mac),
                    DeviceSortBeanDao.Properties.UnitIndex.eq(index)).build().unique();
            // This is an upsert. For example, if the stored unit (mac A, index 1) holds order 2
            // and the bean carries 5, that row is updated to 5. If there is no stored row for (mac
            // B, index 0), a new one is inserted with that bean's order.
            if(sortBean==null){
                sortBean=new DeviceSortBean();
                sortBean.setDevMac(mac);
                sortBean.setUnitIndex(index);
                sortBean.setOrder(bean.getOrder());
                mDao.insert(sortBean);
            }else{
                sortBean.setOrder(bean.getOrder());
                mDao.update(sortBean);
            }
        }
    }
}
