/*
 * Drives the home-creation flow the way a user would, then checks what the server store holds. The
 * first test adds a floor through CreateRoomActivity and hands its result back to
 * CreateMesh1Activity by hand. It then names the home, sets a password and confirms. It checks the
 * new mesh's floor and room rows and the app's connect record, then deletes those rows. The second
 * test makes two attempts, one without a name and one with a three-digit password, and expects no
 * mesh row and no dialog.
 */
package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.ui.atv.creatmesh.CreateMesh1Activity;
import com.calbenor.ble.mgsmart.ui.atv.creatmesh.CreateRoomActivity;
import com.calbenor.ble.mgsmart.ui.atv.setting.device.NewDevAtv;
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv;
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** A new home with its floor and rooms, saved on the server, then connected. */
@RunWith(RobolectricTestRunner.class)
public class CreateHomeJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }


    /**
     * Both ids go through String.valueOf, so a numeric 7 and a string "7" match. With a null
     * meshId, only rows that have no meshId match.
     */
    static List<Map<String, Object>> rows(String table, Object meshId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : SmartUser.cloud.store().rows(table)) {
            if (String.valueOf(meshId).equals(String.valueOf(r.get("meshId")))) out.add(r);
        }
        return out;
    }

    /** The "add room" tile of the floor list. */
    static View addTile(RecyclerView list) {
        HomesJobTest.shows(list, "");
        for (int k = 0; k < list.getChildCount(); k++) {
            View row = list.getChildAt(k);
            // the adapter's view type 2: the add tile (floors and rooms are 0 and 1)
            if (list.getChildViewHolder(row).getItemViewType() == 2) return row.findViewById(R.id.layoutAdd);
        }
        // Reaching here means no laid-out child had view type 2.
        throw new AssertionError("no add tile");
    }

    @Test
    public void newHomeWithFloorAndRoomsIsSavedAndConnected() {
        SmartUser u = HomesJobTest.user();
        Object meshId = null;
        try {
            UserInfoAtv homes = u.homes("13800000002", "654321");
            u.tap(u.view(homes, R.id.btnAdd));
            CreateMesh1Activity create = u.next(CreateMesh1Activity.class, 5000);

            u.tap(addTile(u.view(create, R.id.rvFloor)));
            // The request intent is read before the room screen opens. Robolectric does not route
            // results back on its own, so the same intent is used to deliver the room screen's
            // result to create.
            Intent asked = shadowOf(create).peekNextStartedActivityForResult().intent;
            CreateRoomActivity rooms = u.next(CreateRoomActivity.class, 5000);
            u.tapRow(u.view(rooms, R.id.rvRoom), "Bathroom", R.id.rlLayout);
            u.type(u.view(rooms, R.id.edtName), "1F");
            u.tap(u.view(rooms, R.id.tvMenu));
            // The room screen's result code and intent reach create as if it had returned
            // normally. The idle lets create lay out the new floor.
            shadowOf(create).receiveResult(asked, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
            u.idle();

            u.type(u.view(create, R.id.edtName), "New Home");
            u.type(u.view(create, R.id.edtPassword), "1234");
            u.tap(u.view(create, R.id.tvMenu));
            // The right-hand button of the confirm dialog goes ahead with saving the home.
            u.tap(u.inDialog(R.id.btnHintRight));
            u.next(NewDevAtv.class, 10000);

            Map<String, Object> mesh = null;
            for (Map<String, Object> r : SmartUser.cloud.store().rows("mesh")) {
                // No break here: if several rows are named "New Home", the last one wins. If none
                // is, mesh stays null and the next line fails the test.
                if ("New Home".equals(r.get("meshName"))) mesh = r;
            }
            meshId = mesh.get("id");
            List<Map<String, Object>> floors = rows("floor", meshId);
            assertEquals(1, floors.size());
            assertEquals("1F", floors.get(0).get("floorName"));
            TreeSet<String> names = new TreeSet<>();
            for (Map<String, Object> r : rows("room", meshId)) names.add(String.valueOf(r.get("roomName")));
            // The TreeSet sorts the names and merges duplicates, so the check does not depend on
            // the store's row order.
            assertEquals("[Bathroom, Bedroom, Kitchen, Living room, Study]", names.toString());
            assertEquals(String.valueOf(meshId), MeshUtil.Companion.getInstance().getConnectRecord().getId());
        } finally {
            // meshId is set only once the mesh row is found, so a failure before that skips this
            // cleanup.
            if (meshId != null) {
                SmartUser.cloud.store().removeAll("room", rows("room", meshId));
                SmartUser.cloud.store().removeAll("floor", rows("floor", meshId));
                SmartUser.cloud.store().remove("mesh", meshId);
            }
        }
    }

    @Test
    public void aHomeNeedsANameAndAFourDigitPassword() {
        SmartUser u = HomesJobTest.user();
        UserInfoAtv homes = u.homes("13800000002", "654321");
        u.tap(u.view(homes, R.id.btnAdd));
        CreateMesh1Activity create = u.next(CreateMesh1Activity.class, 5000);
        // The count is taken before either attempt, so a row added by either one makes the check
        // fail.
        int meshes = SmartUser.cloud.store().rows("mesh").size();
        // First attempt: a four-digit password but the name is left empty.
        u.type(u.view(create, R.id.edtPassword), "1234");
        u.tap(u.view(create, R.id.tvMenu));
        u.type(u.view(create, R.id.edtName), "Short pin");
        u.type(u.view(create, R.id.edtPassword), "123");
        u.tap(u.view(create, R.id.tvMenu));
        // The two-second idle gives any server call time to land before the row count is compared.
        u.idle(2000);
        assertEquals(meshes, SmartUser.cloud.store().rows("mesh").size());
        assertEquals(null, u.dialog());
    }
}
