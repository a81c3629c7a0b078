/*
 * Declares one factory method per table helper in this package, and DaoUtils implements each of
 * them by returning a new instance.
 */
package com.calbenor.ble.mghome.model.db.daoutils;

public interface IDaoUtils {

    FloorDaoUtils createFloorDaoUtils();

    RoomDaoUtils createRoomDaoUtils();

    DevSortDaoUtils creteDevSortDaoUtils();

    BindBleDaoUtils createBindBleDaoUtils();

    BindChildDaoUtils createBindChildDaoUtils();

    SceneDaoUtils createSceneDaoUtils();

    SceneChildDaoUtils createSceneChildDaoUtils();

    SceneRoomDaoUtils createSceneRoomDaoUtils();

    PanelSwitchDaoUtils createPanelSwitchDaoUtils();

    MeshMsgDaoUtils createMeshMsgDaoUtils();

    LowPowerDaoUtils createLowPowerDaoUtils();

    LowPowerGroupDaoUtils createLowPowerGroupDaoUtils();
}
