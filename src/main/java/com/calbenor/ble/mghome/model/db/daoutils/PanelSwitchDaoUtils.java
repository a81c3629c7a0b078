/*
 * Stores panel switch rows in a PanelSwitchBeanDao and reads them at three levels: every switch
 * for a mesh and user, the switches of one panel by MAC, or a single switch by MAC plus switch
 * number.
 */
package com.calbenor.ble.mghome.model.db.daoutils;

import com.calbenor.ble.mghome.base.BaseDao;
import com.calbenor.ble.mghome.entity.PanelSwitchBean;
import com.calbenor.ble.mghome.greendao.gen.PanelSwitchBeanDao;
import com.calbenor.ble.mghome.model.db.GreenDaoManager;

import java.util.List;

public class PanelSwitchDaoUtils extends BaseDao<PanelSwitchBeanDao> {
    @Override
    protected PanelSwitchBeanDao createDao() {
        return GreenDaoManager.getInstance().getNewSession().getPanelSwitchBeanDao();
    }

    /**
     * Takes meshId before userId, and getPanelSwitch uses the same order.
     */
    public List<PanelSwitchBean> getPanelSwitchAll(String meshId, String userId) {
        return mDao.queryBuilder().where(PanelSwitchBeanDao.Properties.MeshId.eq(meshId),
                PanelSwitchBeanDao.Properties.UserId.eq(userId)).list();
    }

    public List<PanelSwitchBean> getPanelSwitch(String meshId, String userId, String mac) {
        return mDao.queryBuilder().where(PanelSwitchBeanDao.Properties.MeshId.eq(meshId),
                PanelSwitchBeanDao.Properties.UserId.eq(userId),
                PanelSwitchBeanDao.Properties.PanelMac.eq(mac)).list();
    }

    public long onAddSwitch(PanelSwitchBean panelSwitchBean) {
        return mDao.insert(panelSwitchBean);
    }

    public void onUpdateSwitch(PanelSwitchBean panelSwitchBean) {
        mDao.update(panelSwitchBean);
    }

    /**
     * Unlike the list methods, this one takes userId first and meshId second, so callers must not
     * swap them. It returns null when nothing matches, and greenDAO throws if several rows match.
     */
    public PanelSwitchBean getPanelSwitchInfo(String userId, String meshId, String mac, int swNumber) {
        return mDao.queryBuilder().where(PanelSwitchBeanDao.Properties.MeshId.eq(meshId),
                PanelSwitchBeanDao.Properties.UserId.eq(userId),
                PanelSwitchBeanDao.Properties.PanelMac.eq(mac),
                PanelSwitchBeanDao.Properties.SwNumber.eq(swNumber)).unique();
    }
}
