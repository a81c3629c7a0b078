package com.calbenor.ble.mghome;

import static com.calbenor.ble.mghome.AppUser.*;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.calbenor.ble.mghome.entity.BleGroupTBean;
import com.calbenor.ble.mghome.entity.LowPowerBleBean;
import com.calbenor.ble.mghome.model.db.daoutils.LowPowerDaoUtils;
import com.calbenor.ble.mghome.ui.atv.edit.BleMainAtv;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.calbenor.ble.mghome.ui.atv.edit.EditMainAtv;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** BleMainAtv: rename, switch, delete, move to a room (MoveToRoomDialog); in the room tree (MineDeviceExpandFgm) rename a sensor, take a light out. */
@RunWith(RobolectricTestRunner.class)
public class MyDevicesTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        AppUser.end();
    }

    private AppUser u;
    static final String SENSOR = "A4:C1:38:30:00:07";

    @Test
    public void renameSwitchMoveRemoveDelete() {
        u = AppUser.joined(FLAT, "m_Flat");
        u.room();
        // a low-power sensor in that room, as BleMainAtv stores one
        LowPowerBleBean sensor = new LowPowerBleBean();
        sensor.setUserId("admin");
        sensor.setMeshId("0EB6138B");
        sensor.setMac(SENSOR);
        sensor.setName("Motion");
        sensor.setRoomId(1);
        sensor.setLowPower(true);
        new LowPowerDaoUtils().insertLowPowerBean(sensor);
        EditMainAtv edit = u.start(EditMainAtv.class);
        u.tap(edit.findViewById(R.id.itemDev));
        BleMainAtv ble = u.next(BleMainAtv.class);
        u.tap(ble.findViewById(R.id.rlAdd));
        RecyclerView news = ble.getSupportFragmentManager().findFragmentByTag("newFgm").getView().findViewById(R.id.mRecycler);
        String hall = "A4:C1:38:30:00:01", curtain = "A4:C1:38:30:00:03";
        u.rows(news, 2);
        u.tapRow(news, 0, R.id.btnRename);
        ((EditText) u.inDialog(R.id.edtName)).setText("Porch light");
        u.tap(u.inDialog(R.id.btnSure));
        assertEquals("Porch light", node(hall).deviceName);
        u.tapRow(news, 0, R.id.ivSwitch);
        assertFalse(node(hall).unitInfoList.get(0).onoff);

        // the curtain leaves the mesh
        u.tapRow(news, 1, R.id.btnDel);
        u.tap(u.inDialog(R.id.btnPositive));
        assertNull(node(curtain));

        // the light moves into the room: its room group (1) and the light group of the room (2)
        u.tap(ble.findViewById(R.id.tvMenu));
        u.tapRow(news, 0, R.id.mCheckBox);
        u.tap(ble.findViewById(R.id.btnMove));
        u.tapRow(u.inDialog(R.id.mRecycler), 1, -1);
        DeviceBean light = node(hall);
        assertTrue(u.waitFor(() -> light.unitInfoList.get(0).groupList.contains(1)
                && light.unitInfoList.get(0).groupList.contains(2), 10000));

        // in "mine" under floor and room, then out of the room again
        u.tap(ble.findViewById(R.id.rlMine));
        RecyclerView mine = ble.getSupportFragmentManager().findFragmentByTag("mineFgm").getView().findViewById(R.id.mRecycler);
        u.rows(mine, 1);
        u.tapRow(mine, row(mine, "Motion"), R.id.btnRename); // the low-power sensor in the room
        ((EditText) u.inDialog(R.id.edtName)).setText("Hall motion");
        u.tap(u.inDialog(R.id.btnSure));
        assertEquals("Hall motion", new LowPowerDaoUtils().getLowPowerFromMac("admin", "0EB6138B", SENSOR).getName());
        u.tapRow(mine, row(mine, "Porch light"), R.id.btnDel);
        u.tap(u.inDialog(R.id.btnPositive));
        assertTrue(u.waitFor(() -> !light.unitInfoList.get(0).groupList.contains(1), 10000));
    }

    /** The row of the named device in the floor/room tree, opening rows until it shows. */
    int row(RecyclerView tree, String name) {
        for (int tries = 0; tries < 4; tries++) {
            List<?> data = ((BaseQuickAdapter<?, ?>) tree.getAdapter()).getData();
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i) instanceof BleGroupTBean && name.equals(MGDeviceUtils.getMyBleName(((BleGroupTBean) data.get(i)).getmBle()))) return i;
            }
            for (int i = data.size() - 1; i >= 0; i--) {
                if (data.get(i) instanceof AbstractExpandableItem && !((AbstractExpandableItem<?>) data.get(i)).isExpanded()) {
                    u.tapRow(tree, i, -1);
                    break;
                }
            }
        }
        throw new AssertionError(name + " not in the tree");
    }
}
