/*
 * Drives the device-group flow from the settings hub to a switch tap on the flat mesh, with two of
 * its nodes first moved into a room. The group is named in a dialog, and one light is ticked and
 * confirmed. The group is then read back from the database, from each node's group list and from
 * the mesh service's name list. Finally the list screen is resumed and the group is turned off
 * from its row.
 */
package com.calbenor.ble.mghome;

import static com.calbenor.ble.mghome.AppUser.*;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.calbenor.ble.mghome.entity.BindBleBean;
import com.calbenor.ble.mghome.model.db.daoutils.DaoUtils;
import com.calbenor.ble.mghome.ui.atv.edit.BleBindListAtv;
import com.calbenor.ble.mghome.ui.atv.edit.EditMainAtv;
import com.calbenor.ble.mghome.ui.atv.edit.SelBleBindAtv;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** EditMainAtv → BleBindListAtv → CreateBindDialog → SelBleBindAtv: a device group in the database and the mesh, switched from its row. */
@RunWith(RobolectricTestRunner.class)
public class DeviceGroupsTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        AppUser.end();
    }

    private AppUser u;

    @Test
    public void createsAGroupAndSwitchesIt() {
        u = AppUser.joined(FLAT, "m_Flat");
        String hall = "A4:C1:38:30:00:01";
        // Both nodes go into room Living before any screen opens, so the selection screen has
        // devices to offer; only one of them is expected there.
        u.room(hall, "A4:C1:38:30:00:03");
        EditMainAtv edit = u.start(EditMainAtv.class);
        u.tap(edit.findViewById(R.id.itemGroup));
        BleBindListAtv binds = u.next(BleBindListAtv.class);
        u.tap(binds.findViewById(R.id.btnAdd));
        ((EditText) u.inDialog(R.id.edtName)).setText("Lamps");
        u.tap(u.inDialog(R.id.btnSure));
        SelBleBindAtv sel = u.next(SelBleBindAtv.class);
        RecyclerView devs = sel.findViewById(R.id.contentRecycler);
        // a light group offers the room's lights only, not its curtain
        u.rows(devs, 1);
        u.tapRow(devs, 0, R.id.mTCheckBox);
        assertEquals("", shown(devs.getChildAt(0), R.id.tvTHint));        // no placeholder
        u.tap(sel.findViewById(R.id.tvMenu));
        u.tap(u.inDialog(R.id.btnPositive));
        // The checks below read what was stored only after the selection screen has finished.
        assertTrue(u.waitFor(sel::isFinishing, 10000));

        List<BindBleBean> saved = DaoUtils.getInstance().createBindBleDaoUtils().getBindBleList("admin", "0EB6138B");
        assertEquals(1, saved.size());
        // The group id is the one the app chose, so the node checks go by it rather than by a
        // fixed number.
        int group = saved.get(0).getGroupId();
        assertTrue(node(hall).unitInfoList.get(0).groupList.contains(group));
        // The unticked node must stay out of the group; adding the group to every node in the room
        // would fail here.
        assertFalse(node("A4:C1:38:30:00:03").unitInfoList.get(0).groupList.contains(group));
        String name = null;
        for (GroupNameManagement.GroupNameInfo g : MeshService.getInstance().groupNameManagementGet("0EB6138B").groupList) {
            if (g.groupId == group) name = g.name;
        }
        assertEquals("Lamps", name);

        // back on the list, the group's switch turns its light off
        u.back(binds);
        RecyclerView list = binds.findViewById(R.id.mRecycler);
        // back() restarts the list screen, and the wait lets its adapter fill with the one saved
        // group.
        assertTrue(u.waitFor(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 1, 10000));
        // tapRow lays the list out at 1080 by 1920 first, so row 0 has a view holder whose switch
        // can be tapped.
        u.tapRow(list, 0, R.id.ivSwitch);
        assertTrue(u.waitFor(() -> !node(hall).unitInfoList.get(0).onoff, 10000));
    }
}
