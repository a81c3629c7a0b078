package com.calbenor.ble.mghome;

import static com.calbenor.ble.mghome.JoinedHome.*;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.calbenor.ble.mghome.ui.atv.edit.BleMainAtv;
import com.calbenor.ble.mghome.ui.atv.edit.EditMainAtv;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** H5: BleMainAtv: rename, switch, delete, move to a room (MoveToRoomDialog), take out of the room (MineDeviceExpandFgm). */
@RunWith(RobolectricTestRunner.class)
public class MyDevicesTest {

    @Test
    public void renameSwitchMoveRemoveDelete() {
        new JoinedHome();
        room();
        EditMainAtv edit = start(EditMainAtv.class);
        tap(edit.findViewById(R.id.itemDev));
        BleMainAtv ble = next(BleMainAtv.class);
        tap(ble.findViewById(R.id.rlAdd));
        RecyclerView news = ble.getSupportFragmentManager().findFragmentByTag("newFgm").getView().findViewById(R.id.mRecycler);
        String hall = "A4:C1:38:10:00:01", curtain = "A4:C1:38:10:00:03";
        rows(news, 2);
        tapRow(news, 0, R.id.btnRename);
        ((EditText) inDialog(R.id.edtName)).setText("Porch light");
        tap(inDialog(R.id.btnSure));
        assertEquals("Porch light", node(hall).deviceName);
        tapRow(news, 0, R.id.ivSwitch);
        assertFalse(node(hall).unitInfoList.get(0).onoff);

        // the curtain leaves the mesh
        tapRow(news, 1, R.id.btnDel);
        tap(inDialog(R.id.btnPositive));
        assertNull(node(curtain));

        // the light moves into the room: its room group (1) and the light group of the room (2)
        tap(ble.findViewById(R.id.tvMenu));
        tapRow(news, 0, R.id.mCheckBox);
        tap(ble.findViewById(R.id.btnMove));
        tapRow(inDialog(R.id.mRecycler), 1, -1);
        DeviceBean light = node(hall);
        assertTrue(waitFor(() -> light.unitInfoList.get(0).groupList.contains(1), 10000));
        assertTrue(light.unitInfoList.get(0).groupList.contains(2));

        // in "mine" under floor and room, then out of the room again
        tap(ble.findViewById(R.id.rlMine));
        RecyclerView mine = ble.getSupportFragmentManager().findFragmentByTag("mineFgm").getView().findViewById(R.id.mRecycler);
        rows(mine, 1);
        tapRow(mine, 0, -1);
        tapRow(mine, 1, -1);
        tapRow(mine, 2, R.id.btnDel);
        tap(inDialog(R.id.btnPositive));
        assertTrue(waitFor(() -> !light.unitInfoList.get(0).groupList.contains(1), 10000));
    }
}
