/*
 * Walks the scene screens on home "m_Flat", with a room holding the hall light and the curtain. A
 * scene already stored in the light is pulled into the list, and a new scene, "Evening", is built
 * from the room, saved, recalled, dragged below the old one and deleted. Every check on the list
 * reads the scene table through scenes(), which sorts by the order field, so index 0 is the scene
 * shown first. The light's state in the mesh is checked as well: after deletion, recalling the
 * scene's id no longer turns the light on.
 */
package com.calbenor.ble.mghome;

import static com.calbenor.ble.mghome.AppUser.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.calbenor.ble.mghome.entity.SceneBean;
import com.calbenor.ble.mghome.model.db.daoutils.DaoUtils;
import com.calbenor.ble.mghome.ui.atv.edit.AddSceneAtv;
import com.calbenor.ble.mghome.ui.atv.edit.BleSelEnterEnterGroupAtv;
import com.calbenor.ble.mghome.ui.atv.edit.EditMainAtv;
import com.calbenor.ble.mghome.ui.atv.edit.SceneListAtv;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** EditMainAtv → SceneListAtv (sync from the mesh) → AddSceneAtv → BleSelEnterEnterGroupAtv; recall, reorder, delete. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        AppUser.end();
    }

    private AppUser u;
    static final String HALL = "A4:C1:38:30:00:01";

    @Test
    public void syncCreateRecallReorderDelete() {
        u = AppUser.joined(FLAT, "m_Flat");
        u.room(HALL, "A4:C1:38:30:00:03");
        // scene 7 is already in the hall light (stored from another phone): the list syncs it in
        MeshService.getInstance().sceneAdd(node(HALL).vAddr, 0, (byte) 7, (byte) 1);
        EditMainAtv edit = u.start(EditMainAtv.class);
        u.tap(edit.findViewById(R.id.itemScene));
        SceneListAtv list = u.next(SceneListAtv.class);
        // Waits up to 10 s for the sync to store exactly that one scene.
        assertTrue(u.waitFor(() -> scenes().size() == 1 && scenes().get(0).getMeshSceneId() == 7, 10000));

        u.tap(list.findViewById(R.id.btnAdd));
        AddSceneAtv add = u.next(AddSceneAtv.class);
        u.tap(add.findViewById(R.id.tvName));
        ((EditText) u.inDialog(R.id.edtName)).setText("Evening");
        u.tap(u.inDialog(R.id.btnSure));
        u.tap(add.findViewById(R.id.btnAdd));
        BleSelEnterEnterGroupAtv pick = u.next(BleSelEnterEnterGroupAtv.class);
        RecyclerView devs = pick.findViewById(R.id.mRecycler);
        u.waitFor(() -> devs.getAdapter() != null && devs.getAdapter().getItemCount() > 1, 10000);
        u.tapRow(devs, 1, R.id.mSCheckBox); // the room: light and curtain
        u.tap(pick.findViewById(R.id.tvMenu));
        // The picker finishes on the menu tap; its result is then handed to AddSceneAtv by hand
        // through receiveResult with u.lastIntent, and idle runs the handling.
        assertTrue(pick.isFinishing());
        shadowOf(add).receiveResult(u.lastIntent, Activity.RESULT_OK, null);
        u.idle();
        u.tap(add.findViewById(R.id.tvMenu));
        // Ticks the first floor in the save dialog before confirming.
        u.tapRow(u.inDialog(R.id.mRecycler), 0, R.id.cbFloor);
        u.tap(u.inDialog(R.id.btnSure));
        assertTrue(u.waitFor(() -> scenes().size() == 2, 10000));

        // the hall light is switched off at the wall; recalling "Evening" from the list brings it back
        SceneListAtv back = u.next(SceneListAtv.class);
        // The light is switched off through the mesh so that the recall has something to change.
        MeshService.getInstance().onoffSet(node(HALL).vAddr, 0, false, 0, 0, (byte) 0);
        RecyclerView rows = back.findViewById(R.id.mRecycler);
        assertTrue(u.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2, 10000));
        assertEquals("Evening", scenes().get(0).getSceneName());
        u.tapRow(rows, 0, R.id.llScene);
        DeviceBean hall = node(HALL);
        // The recall from the list has switched the light back on.
        assertTrue(hall.unitInfoList.get(0).onoff);

        // dragged below scene 7
        BaseItemDraggableAdapter<?, ?> a = (BaseItemDraggableAdapter<?, ?>) rows.getAdapter();
        // Start, move from row 0 onto row 1 and end reproduce a drag; the adapter then rewrites
        // the order fields so that scene 7 sorts first.
        a.onItemDragStart(rows.findViewHolderForAdapterPosition(0));
        a.onItemDragMoving(rows.findViewHolderForAdapterPosition(0), rows.findViewHolderForAdapterPosition(1));
        a.onItemDragEnd(rows.findViewHolderForAdapterPosition(1));
        assertEquals(7, scenes().get(0).getMeshSceneId());

        // deleted: gone from the lights, the list and the rooms
        int evening = scenes().get(1).getMeshSceneId();
        u.tap(back.findViewById(R.id.tvMenu));
        u.tapRow(rows, 1, R.id.btnDel);
        u.tap(u.inDialog(R.id.btnPositive));
        assertTrue(u.waitFor(() -> scenes().size() == 1
                && DaoUtils.getInstance().createSceneRoomDaoUtils().getSceneRoomFromRoom("0EB6138B", "admin", 1).isEmpty(), 10000));
        MeshService.getInstance().onoffSet(hall.vAddr, 0, false, 0, 0, (byte) 0);
        // Recalls the deleted id on the broadcast address with the light off; with the scene
        // removed from the light, the state stays off.
        MeshService.getInstance().sceneRecall(MeshService.broadcast_addr, -1, (byte) evening, 0, 0, (byte) 0);
        u.idle();
        assertFalse(hall.unitInfoList.get(0).onoff);
    }

    static List<SceneBean> scenes() {
        // Scenes of user "admin" under this mesh id, sorted ascending by order so that the DAO's
        // own ordering is not relied on.
        List<SceneBean> l = DaoUtils.getInstance().createSceneDaoUtils().getSceneList("admin", 246813579);
        l.sort((x, y) -> Integer.compare(x.getOrder(), y.getOrder()));
        return l;
    }
}
