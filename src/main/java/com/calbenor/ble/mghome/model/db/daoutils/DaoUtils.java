/*
 * Acts as the single factory for the table helper classes in this package by implementing
 * IDaoUtils. One shared instance is reached through getInstance. Each create method builds a new
 * helper, so every call returns a distinct object whose createDao asks GreenDaoManager for its
 * session.
 */
package com.calbenor.ble.mghome.model.db.daoutils;

public class DaoUtils implements IDaoUtils {

    private DaoUtils() {

    }

    /**
     * The JVM initializes DaoUtilsHolder only on this first access, so the one instance is created
     * lazily and without explicit locking.
     */
    public static DaoUtils getInstance() {
        return DaoUtilsHolder.instance;
    }

    private static class DaoUtilsHolder {
        private static DaoUtils instance = new DaoUtils();
    }

    /**
     * Returns a fresh helper on every call, so callers that want to reuse a helper must keep their
     * own reference.
     */
    @Override
    public FloorDaoUtils createFloorDaoUtils() {
        return new FloorDaoUtils();
    }

    @Override
    public RoomDaoUtils createRoomDaoUtils() {
        return new RoomDaoUtils();
    }

    @Override
    public DevSortDaoUtils creteDevSortDaoUtils() {
        return new DevSortDaoUtils();
    }

    @Override
    public BindBleDaoUtils createBindBleDaoUtils() {
        return new BindBleDaoUtils();
    }

    @Override
    public BindChildDaoUtils createBindChildDaoUtils() {
        return new BindChildDaoUtils();
    }

    @Override
    public SceneDaoUtils createSceneDaoUtils() {
        return new SceneDaoUtils();
    }

    @Override
    public SceneChildDaoUtils createSceneChildDaoUtils() {
        return new SceneChildDaoUtils();
    }

    @Override
    public SceneRoomDaoUtils createSceneRoomDaoUtils() {
        return new SceneRoomDaoUtils();
    }

    @Override
    public PanelSwitchDaoUtils createPanelSwitchDaoUtils() {
        return new PanelSwitchDaoUtils();
    }

    @Override
    public MeshMsgDaoUtils createMeshMsgDaoUtils() {
        return new MeshMsgDaoUtils();
    }

    @Override
    public LowPowerDaoUtils createLowPowerDaoUtils() {
        return new LowPowerDaoUtils();
    }

    @Override
    public LowPowerGroupDaoUtils createLowPowerGroupDaoUtils() {
        return new LowPowerGroupDaoUtils();
    }
}
