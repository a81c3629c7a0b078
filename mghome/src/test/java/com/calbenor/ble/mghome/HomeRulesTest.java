/*
 * Calls FloorModel, RoomModel, BindBleModel and SceneModel directly on the joined FLAT home to
 * check the rules for ids and group membership. u.result gives back either the emitted value or
 * the Throwable, so failures are read as messages. Rows are written straight to the DaoUtils
 * tables with roomRow and scene, so each test starts from known ids. sorted compares group lists
 * without depending on their order.
 */
package com.calbenor.ble.mghome;

import static com.calbenor.ble.mghome.AppUser.*;
import static org.junit.Assert.*;

import com.calbenor.ble.mghome.entity.BindBleBean;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.entity.SceneBean;
import com.calbenor.ble.mghome.model.db.daoutils.DaoUtils;
import com.calbenor.ble.mghome.model.deal.BindBleModel;
import com.calbenor.ble.mghome.model.deal.FloorModel;
import com.calbenor.ble.mghome.model.deal.RoomModel;
import com.calbenor.ble.mghome.model.deal.SceneModel;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules under the home set-up jobs: floor and room ids and limits, a device's room groups, group ids, scene ids. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        AppUser.end();
    }

    private AppUser u;
    /**
     * The MAC of the FLAT fixture's curtain node, used by three of the four tests.
     */
    static final String CURTAIN = "A4:C1:38:30:00:03";

    @Test
    public void floorsAndRoomsTakeFreeIdsUpToTheirLimits() {
        u = AppUser.joined(FLAT, "m_Flat");
        // Nine tries: ids 1 to 8 come back in order, and the ninth gives the Throwable with the
        // floor-limit message, so eight floors is the limit.
        for (int f = 1; f <= 9; f++) {
            FloorBean b = new FloorBean();
            b.setUserId("admin");
            b.setMeshId("0EB6138B");
            Object made = u.result(new FloorModel().createFloor("admin", b));
            if (f <= 8) assertEquals(f, ((FloorBean) made).getFloorId());
            else assertEquals("已经达到最大楼层数了", ((Throwable) made).getMessage());
        }
        // 24 rooms in slots 5 .. 97: the next room takes the one free slot, 1; then the home is full
        for (int id = 5; id <= 97; id += 4) DaoUtils.getInstance().createRoomDaoUtils().createRoom(roomRow(id, 1));
        // The new room is asked for on floor 2 and still takes slot 1, so room ids are shared
        // across floors.
        assertEquals(1, ((RoomBean) u.result(new RoomModel().onCreateGroup2("admin", "Last", 2))).getRoomId());
        assertEquals("已达到最大房间数。", ((Throwable) u.result(new RoomModel().onCreateGroup2("admin", "More", 2))).getMessage());
    }

    @Test
    public void aDeviceIsInOneRoomAndKeepsItsOtherGroups() {
        u = AppUser.joined(FLAT, "m_Flat");
        RoomBean a = u.room(), b = roomRow(5, 1);
        MyBleBean curtain = MGDeviceUtils.createMyBle(node(CURTAIN));
        List<Integer> groups = curtain.getDevice().unitInfoList.get(0).groupList;
        groups.add(101); // in a device group
        // groups is the device's own list, so each move is checked by reading that list after the
        // call. Moving into a adds 1 and 3, which makes a's room id 1.
        u.result(new RoomModel().onBleMoveToRoom2(Collections.singletonList(curtain), a));
        assertEquals(Arrays.asList(0, 1, 3, 101, 254), sorted(groups)); // a curtain: room, room + 2, 254
        // Moving to room 5 removes 1 and 3 and adds 5 and 7, so a device is in only one room at a
        // time; 0, 101 and 254 stay.
        u.result(new RoomModel().onBleMoveToRoom2(Collections.singletonList(curtain), b));
        assertEquals(Arrays.asList(0, 5, 7, 101, 254), sorted(groups));
        u.result(new RoomModel().onBleRemoveFromRoom(roomRow(-1, 0), curtain)); // BleRoomDialog's "out of all rooms"
        assertEquals(Arrays.asList(0, 101, 254), sorted(groups));
    }

    @Test
    public void deviceGroupsTakeTheNextIdAboveTheRooms() {
        u = AppUser.joined(FLAT, "m_Flat");
        u.room(CURTAIN);
        List<MyBleBean> curtain = MGDeviceUtils.createBleBean(node(CURTAIN));
        BindBleModel model = new BindBleModel();
        // Both bindings name the same curtain list; each call takes the next free group id.
        u.result(model.onCreateBindInfo("admin", "0EB6138B", "One", "窗帘", 1, curtain));
        u.result(model.onCreateBindInfo("admin", "0EB6138B", "Two", "窗帘", 1, curtain));
        List<BindBleBean> made = DaoUtils.getInstance().createBindBleDaoUtils().getBindBleList("admin", "0EB6138B");
        // The first binding gets 101 and the second gets 102, even though they bind the same
        // device.
        assertEquals(101, made.get(0).getGroupId());
        assertEquals(102, made.get(1).getGroupId());
        assertEquals(2, made.get(1).getTypeCode());
        // Deleting the first binding removes its group 101 from the device and leaves 102, so
        // groups are removed per binding, not per device.
        u.result(model.onDelBindInfo(made.get(0)));
        assertFalse(node(CURTAIN).unitInfoList.get(0).groupList.contains(101));
        assertTrue(node(CURTAIN).unitInfoList.get(0).groupList.contains(102));
    }

    @Test
    public void aNewSceneTakesTheLowestFreeIdUntilAll256AreUsed() {
        u = AppUser.joined(FLAT, "m_Flat");
        List<MyBleBean> curtain = MGDeviceUtils.createBleBean(node(CURTAIN));
        // With ids 0, 1 and 3 taken, the lowest free id is 2, which the next save must take
        // instead of 4.
        for (int id : new int[]{0, 1, 3}) DaoUtils.getInstance().createSceneDaoUtils().createScene(scene(id));
        SceneBean s = scene(-1);
        s.setId(null);
        assertEquals(200, u.result(new SceneModel().onSaveSceneInMesh(s, curtain, new ArrayList<>(), new ArrayList<>())));
        assertEquals(2, s.getMeshSceneId());
        // Filling 4 to 255 leaves no id free among the 256 ids 0–255, so the next save returns 201
        // instead of 200.
        for (int id = 4; id < 256; id++) DaoUtils.getInstance().createSceneDaoUtils().createScene(scene(id));
        assertEquals(201, u.result(new SceneModel().onSaveSceneInMesh(scene(-1), curtain, new ArrayList<>(), new ArrayList<>())));
    }

    /**
     * Sorts a copy, so the device's own group list keeps its order.
     */
    static List<Integer> sorted(List<Integer> l) {
        List<Integer> c = new ArrayList<>(l);
        Collections.sort(c);
        return c;
    }

    /**
     * A room row with the FLAT home's user and mesh id, for writing straight to the database; its
     * name is built from the id.
     */
    static RoomBean roomRow(int id, int floor) {
        RoomBean r = new RoomBean();
        r.setUserId("admin");
        r.setMeshId("0EB6138B");
        r.setRoomId(id);
        r.setFloorId(floor);
        r.setRoomName("Room " + id);
        return r;
    }

    /**
     * A scene row for a fixed mesh id; the caller passes −1 when the model should choose the scene
     * id.
     */
    static SceneBean scene(int meshSceneId) {
        SceneBean s = new SceneBean();
        s.setUserId("admin");
        s.setMeshId(246813579);
        s.setMeshSceneId(meshSceneId);
        return s;
    }
}
