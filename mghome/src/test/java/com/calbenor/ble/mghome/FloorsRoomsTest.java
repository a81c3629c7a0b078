package com.calbenor.ble.mghome;

import static com.calbenor.ble.mghome.AppUser.*;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.model.db.daoutils.DaoUtils;
import com.calbenor.ble.mghome.ui.atv.edit.EditMainAtv;
import com.calbenor.ble.mghome.ui.atv.edit.FloorAtv;
import com.calbenor.ble.mghome.ui.atv.edit.RoomListAtv;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** EditMainAtv → FloorAtv → RoomListAtv: floors and rooms in the database, rooms as mesh groups, MoveToFloorDialog. */
@RunWith(RobolectricTestRunner.class)
public class FloorsRoomsTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        AppUser.end();
    }

    private AppUser u;

    @Test
    public void floorsRoomsAndMovingARoom() throws Throwable {
        u = AppUser.joined(FLAT, "m_Flat");
        EditMainAtv edit = u.start(EditMainAtv.class);
        u.tap(edit.findViewById(R.id.itemFloorRoom));
        FloorAtv floors = u.next(FloorAtv.class);
        RecyclerView list = floors.findViewById(R.id.mRecycler);
        // a new home: its nodes hold no group names, so no rooms wait for a floor and no header lists them
        u.sure(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getHeaderLayoutCount() == 0);
        name(floors.findViewById(R.id.btnAdd), "Ground");
        u.rows(list, 1);
        name(floors.findViewById(R.id.btnAdd), "Upper");
        u.rows(list, 2);

        RoomListAtv ground = openFloor(list, 0);
        name(ground.findViewById(R.id.btnAdd), "Living");
        u.rows(ground.findViewById(R.id.mRecycler), 1);
        RoomListAtv upper = openFloor(list, 1);
        name(upper.findViewById(R.id.btnAdd), "Study");
        u.rows(upper.findViewById(R.id.mRecycler), 1);

        // each room is a mesh group of its own, named as the room
        Map<String, Integer> rooms = new HashMap<>();
        for (RoomBean r : DaoUtils.getInstance().createRoomDaoUtils().getAllRoomList("admin")) rooms.put(r.getRoomName(), r.getRoomId());
        assertEquals(2, rooms.size());
        assertNotEquals(rooms.get("Living"), rooms.get("Study"));
        Map<Integer, String> groups = new HashMap<>();
        for (GroupNameManagement.GroupNameInfo g : MeshService.getInstance().groupNameManagementGet("0EB6138B").groupList) groups.put(g.groupId, g.name);
        assertEquals("Living", groups.get(rooms.get("Living")));
        assertEquals("Study", groups.get(rooms.get("Study")));

        // move the study down to the ground floor
        u.tap(upper.findViewById(R.id.tvMenu));
        u.tapRow(upper.findViewById(R.id.mRecycler), 0, R.id.checkbox);
        u.tap(upper.findViewById(R.id.btnMove));
        u.tap(u.inDialog(R.id.btnPositive));
        RecyclerView to = u.inDialog(R.id.mRecycler);
        u.tap(to.findViewHolderForAdapterPosition(0).itemView);
        u.tap(u.inDialog(R.id.btnSure));
        int groundId = DaoUtils.getInstance().createFloorDaoUtils().getAllFloor("admin").get(0).getFloorId();
        assertTrue(u.waitFor(() -> DaoUtils.getInstance().createRoomDaoUtils().getRoomList("admin", groundId).size() == 2, 10000));

        // the empty study is deleted on the ground floor: from the database and the mesh's groups
        u.back(ground);
        RecyclerView gl = ground.findViewById(R.id.mRecycler);
        u.rows(gl, 2);
        int study = ((RoomBean) ((BaseQuickAdapter<?, ?>) gl.getAdapter()).getData().get(0)).getRoomName().equals("Study") ? 0 : 1;
        u.tap(ground.findViewById(R.id.tvMenu));
        u.tapRow(gl, study, R.id.checkbox);
        u.tapRow(gl, study, R.id.btnDel);
        u.tap(u.inDialog(R.id.btnPositive));
        assertTrue(u.waitFor(() -> DaoUtils.getInstance().createRoomDaoUtils().getRoomList("admin", groundId).size() == 1
                && MeshService.getInstance().groupNameManagementGet("0EB6138B").groupList.stream()
                        .noneMatch(g -> g.groupId == rooms.get("Study")), 10000));
    }

    private RoomListAtv openFloor(RecyclerView floors, int i) {
        u.tapRow(floors, i + ((BaseQuickAdapter<?, ?>) floors.getAdapter()).getHeaderLayoutCount(), R.id.llFloor);
        return u.next(RoomListAtv.class);
    }

    /** Taps the add button, types the name into the name dialog, confirms. */
    private void name(android.view.View add, String name) {
        u.tap(add);
        ((EditText) u.inDialog(R.id.edtName)).setText(name);
        u.tap(u.inDialog(R.id.btnSure));
    }
}
