/*
 * Holds the set of DAOs for all thirteen entity tables, built from the master's shared config map.
 * For each table the constructor clones the master's DaoConfig, sets up that clone's identity
 * scope, creates the DAO with the clone and a reference back to this session, then registers the
 * DAO under its entity class for the generic AbstractDaoSession calls. SceneBean keeps a
 * DaoSession and calls getSceneBleBeanDao on it to load its scene devices lazily. clear empties
 * every identity cache while the DAOs stay usable.
 */
package com.calbenor.ble.mghome.greendao.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.calbenor.ble.mghome.entity.BindBleBean;
import com.calbenor.ble.mghome.entity.BindChildBean;
import com.calbenor.ble.mghome.entity.DeviceSortBean;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.LowPowerBleBean;
import com.calbenor.ble.mghome.entity.LowPowerGroupBean;
import com.calbenor.ble.mghome.entity.MeshMsgBean;
import com.calbenor.ble.mghome.entity.PanelSwitchBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.entity.SceneBean;
import com.calbenor.ble.mghome.entity.SceneBleBean;
import com.calbenor.ble.mghome.entity.SceneRoomBean;
import com.calbenor.ble.mghome.entity.TeacherBean;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per table, each a clone of the master's entry, so initIdentityScope here changes
     * only this session and not the map that later sessions clone again.
     */
    private final DaoConfig bindBleBeanDaoConfig;
    private final DaoConfig bindChildBeanDaoConfig;
    private final DaoConfig deviceSortBeanDaoConfig;
    private final DaoConfig floorBeanDaoConfig;
    private final DaoConfig lowPowerBleBeanDaoConfig;
    private final DaoConfig lowPowerGroupBeanDaoConfig;
    private final DaoConfig meshMsgBeanDaoConfig;
    private final DaoConfig panelSwitchBeanDaoConfig;
    private final DaoConfig roomBeanDaoConfig;
    private final DaoConfig sceneBeanDaoConfig;
    private final DaoConfig sceneBleBeanDaoConfig;
    private final DaoConfig sceneRoomBeanDaoConfig;
    private final DaoConfig teacherBeanDaoConfig;

    /**
     * Each DAO is built once per session and the same instance is returned by its getter every
     * time.
     */
    private final BindBleBeanDao bindBleBeanDao;
    private final BindChildBeanDao bindChildBeanDao;
    private final DeviceSortBeanDao deviceSortBeanDao;
    private final FloorBeanDao floorBeanDao;
    private final LowPowerBleBeanDao lowPowerBleBeanDao;
    private final LowPowerGroupBeanDao lowPowerGroupBeanDao;
    private final MeshMsgBeanDao meshMsgBeanDao;
    private final PanelSwitchBeanDao panelSwitchBeanDao;
    private final RoomBeanDao roomBeanDao;
    private final SceneBeanDao sceneBeanDao;
    private final SceneBleBeanDao sceneBleBeanDao;
    private final SceneRoomBeanDao sceneRoomBeanDao;
    private final TeacherBeanDao teacherBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Hands db to AbstractDaoSession, which backs its generic insert, load and transaction
        // helpers for this session.
        super(db);

        // get returns null for a DAO class the master did not register, and clone would then throw
        // NullPointerException, so this list and DaoMaster's registrations must stay in step.
        bindBleBeanDaoConfig = daoConfigMap.get(BindBleBeanDao.class).clone();
        // type sets the cache: Session keeps one object per key for the session's life, None
        // caches nothing; clear later empties these scopes.
        bindBleBeanDaoConfig.initIdentityScope(type);

        bindChildBeanDaoConfig = daoConfigMap.get(BindChildBeanDao.class).clone();
        bindChildBeanDaoConfig.initIdentityScope(type);

        deviceSortBeanDaoConfig = daoConfigMap.get(DeviceSortBeanDao.class).clone();
        deviceSortBeanDaoConfig.initIdentityScope(type);

        floorBeanDaoConfig = daoConfigMap.get(FloorBeanDao.class).clone();
        floorBeanDaoConfig.initIdentityScope(type);

        lowPowerBleBeanDaoConfig = daoConfigMap.get(LowPowerBleBeanDao.class).clone();
        lowPowerBleBeanDaoConfig.initIdentityScope(type);

        lowPowerGroupBeanDaoConfig = daoConfigMap.get(LowPowerGroupBeanDao.class).clone();
        lowPowerGroupBeanDaoConfig.initIdentityScope(type);

        meshMsgBeanDaoConfig = daoConfigMap.get(MeshMsgBeanDao.class).clone();
        meshMsgBeanDaoConfig.initIdentityScope(type);

        panelSwitchBeanDaoConfig = daoConfigMap.get(PanelSwitchBeanDao.class).clone();
        panelSwitchBeanDaoConfig.initIdentityScope(type);

        roomBeanDaoConfig = daoConfigMap.get(RoomBeanDao.class).clone();
        roomBeanDaoConfig.initIdentityScope(type);

        sceneBeanDaoConfig = daoConfigMap.get(SceneBeanDao.class).clone();
        sceneBeanDaoConfig.initIdentityScope(type);

        sceneBleBeanDaoConfig = daoConfigMap.get(SceneBleBeanDao.class).clone();
        sceneBleBeanDaoConfig.initIdentityScope(type);

        sceneRoomBeanDaoConfig = daoConfigMap.get(SceneRoomBeanDao.class).clone();
        sceneRoomBeanDaoConfig.initIdentityScope(type);

        teacherBeanDaoConfig = daoConfigMap.get(TeacherBeanDao.class).clone();
        teacherBeanDaoConfig.initIdentityScope(type);

        // Each DAO receives its own cloned config and this session; SceneBean.getSceneChild throws
        // DaoException when its session reference is null, so related lookups depend on that link.
        bindBleBeanDao = new BindBleBeanDao(bindBleBeanDaoConfig, this);
        bindChildBeanDao = new BindChildBeanDao(bindChildBeanDaoConfig, this);
        deviceSortBeanDao = new DeviceSortBeanDao(deviceSortBeanDaoConfig, this);
        floorBeanDao = new FloorBeanDao(floorBeanDaoConfig, this);
        lowPowerBleBeanDao = new LowPowerBleBeanDao(lowPowerBleBeanDaoConfig, this);
        lowPowerGroupBeanDao = new LowPowerGroupBeanDao(lowPowerGroupBeanDaoConfig, this);
        meshMsgBeanDao = new MeshMsgBeanDao(meshMsgBeanDaoConfig, this);
        panelSwitchBeanDao = new PanelSwitchBeanDao(panelSwitchBeanDaoConfig, this);
        roomBeanDao = new RoomBeanDao(roomBeanDaoConfig, this);
        sceneBeanDao = new SceneBeanDao(sceneBeanDaoConfig, this);
        sceneBleBeanDao = new SceneBleBeanDao(sceneBleBeanDaoConfig, this);
        sceneRoomBeanDao = new SceneRoomBeanDao(sceneRoomBeanDaoConfig, this);
        teacherBeanDao = new TeacherBeanDao(teacherBeanDaoConfig, this);

        // Maps each entity class to its DAO so generic session calls that take only an entity or a
        // class can find the right table.
        registerDao(BindBleBean.class, bindBleBeanDao);
        registerDao(BindChildBean.class, bindChildBeanDao);
        registerDao(DeviceSortBean.class, deviceSortBeanDao);
        registerDao(FloorBean.class, floorBeanDao);
        registerDao(LowPowerBleBean.class, lowPowerBleBeanDao);
        registerDao(LowPowerGroupBean.class, lowPowerGroupBeanDao);
        registerDao(MeshMsgBean.class, meshMsgBeanDao);
        registerDao(PanelSwitchBean.class, panelSwitchBeanDao);
        registerDao(RoomBean.class, roomBeanDao);
        registerDao(SceneBean.class, sceneBeanDao);
        registerDao(SceneBleBean.class, sceneBleBeanDao);
        registerDao(SceneRoomBean.class, sceneRoomBeanDao);
        registerDao(TeacherBean.class, teacherBeanDao);
    }

    /**
     * Only the caches are emptied; rows and DAOs are untouched, and objects already handed out
     * stay valid but are no longer returned when the same key is loaded again.
     */
    public void clear() {
        bindBleBeanDaoConfig.clearIdentityScope();
        bindChildBeanDaoConfig.clearIdentityScope();
        deviceSortBeanDaoConfig.clearIdentityScope();
        floorBeanDaoConfig.clearIdentityScope();
        lowPowerBleBeanDaoConfig.clearIdentityScope();
        lowPowerGroupBeanDaoConfig.clearIdentityScope();
        meshMsgBeanDaoConfig.clearIdentityScope();
        panelSwitchBeanDaoConfig.clearIdentityScope();
        roomBeanDaoConfig.clearIdentityScope();
        sceneBeanDaoConfig.clearIdentityScope();
        sceneBleBeanDaoConfig.clearIdentityScope();
        sceneRoomBeanDaoConfig.clearIdentityScope();
        teacherBeanDaoConfig.clearIdentityScope();
    }

    /**
     * The getters return the session-bound DAO, so reads through it share this session's identity
     * cache rather than another session's.
     */
    public BindBleBeanDao getBindBleBeanDao() {
        return bindBleBeanDao;
    }

    public BindChildBeanDao getBindChildBeanDao() {
        return bindChildBeanDao;
    }

    public DeviceSortBeanDao getDeviceSortBeanDao() {
        return deviceSortBeanDao;
    }

    public FloorBeanDao getFloorBeanDao() {
        return floorBeanDao;
    }

    public LowPowerBleBeanDao getLowPowerBleBeanDao() {
        return lowPowerBleBeanDao;
    }

    public LowPowerGroupBeanDao getLowPowerGroupBeanDao() {
        return lowPowerGroupBeanDao;
    }

    public MeshMsgBeanDao getMeshMsgBeanDao() {
        return meshMsgBeanDao;
    }

    public PanelSwitchBeanDao getPanelSwitchBeanDao() {
        return panelSwitchBeanDao;
    }

    public RoomBeanDao getRoomBeanDao() {
        return roomBeanDao;
    }

    public SceneBeanDao getSceneBeanDao() {
        return sceneBeanDao;
    }

    /**
     * SceneBean.getSceneChild calls this to query the SceneBleBean rows that belong to a scene id.
     */
    public SceneBleBeanDao getSceneBleBeanDao() {
        return sceneBleBeanDao;
    }

    public SceneRoomBeanDao getSceneRoomBeanDao() {
        return sceneRoomBeanDao;
    }

    public TeacherBeanDao getTeacherBeanDao() {
        return teacherBeanDao;
    }

}
