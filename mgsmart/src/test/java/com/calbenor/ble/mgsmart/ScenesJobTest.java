package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.fgm.SceneFgm;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Running a scene from HomeAtv's scene tab. */
@RunWith(RobolectricTestRunner.class)
public class ScenesJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }


    /** A scene of the living room the owner made before: the server's row. */
    private static Map<String, Object> sceneRow() {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("meshId", 123456789);
        row.put("roomId", 20);
        row.put("sceneName", "Reading");
        row.put("sceneId", 7);
        return SmartUser.cloud.store().insert("scene", row);
    }

    /** The scene's states stored on the nodes (light at 25 %, curtain at 0), then the nodes elsewhere. */
    private static void storeOnNodes(SmartUser u, DeviceBean light, DeviceBean curtain) {
        MeshService mesh = MeshService.getInstance();
        mesh.levelSet(light.vAddr, 0, (short) 16383, 0, 0, (byte) 0);
        mesh.levelSet(curtain.vAddr, 0, (short) 0, 0, 0, (byte) 0);
        // The scene is added after the levels are set, so the nodes keep those levels under number
        // 7; the on/off and level calls that follow move them off it, so only a recall can bring
        // them back.
        mesh.sceneAdd(light.vAddr, 0, (byte) 7, (byte) 0);
        mesh.sceneAdd(curtain.vAddr, 0, (byte) 7, (byte) 0);
        mesh.onoffSet(light.vAddr, 0, false, 0, 0, (byte) 0);
        mesh.levelSet(curtain.vAddr, 0, (short) 65535, 0, 0, (byte) 0);
        // Runs the main looper for 1100 ms of clock time so that what the mesh calls posted runs
        // before the test reads the nodes.
        u.idle();
    }

    private static RecyclerView scenes(HomeAtv home) {
        HomeJobs.layout(home);
        return HomeJobs.list(HomeJobs.fragment(home, SceneFgm.class).getView(), R.id.mRecycler);
    }

    @Test
    public void tappedSceneBringsTheNodesToItsStoredState() {
        SmartUser u = new SmartUser(null);
        Map<String, Object> row = sceneRow();
        try {
            HomeAtv home = HomeJobs.home(u);
            DeviceBean light = HomeJobs.node("A4:C1:38:10:00:01"), curtain = HomeJobs.node("A4:C1:38:10:00:03");
            storeOnNodes(u, light, curtain);
            // Confirms that the set-up left the light off, so that turning it on can only come
            // from the tap.
            assertFalse(light.unitInfoList.get(0).onoff);

            assertEquals("场景", ((TextView) u.view(home, R.id.tvMain)).getText().toString());
            u.tapRow(scenes(home), "Reading", R.id.llScene);
            u.sure(() -> light.unitInfoList.get(0).onoff && light.unitInfoList.get(0).level == 16383);
            assertEquals(0, curtain.unitInfoList.get(0).level);
            TextView msg = u.view(home, R.id.tv_msg);
            u.sure(() -> msg.isShown() && msg.getText().toString().equals("场景：Reading 已执行"));
        } finally {
            SmartUser.cloud.store().removeAll("scene", List.of(row));
        }
    }

    @Test
    public void aSecondTapWithinTheIntervalIsRefused() throws InterruptedException {
        SmartUser u = new SmartUser(null);
        Map<String, Object> row = sceneRow();
        try {
            HomeAtv home = HomeJobs.home(u);
            DeviceBean light = HomeJobs.node("A4:C1:38:10:00:01"), curtain = HomeJobs.node("A4:C1:38:10:00:03");
            storeOnNodes(u, light, curtain);
            RecyclerView scenes = scenes(home);
            u.tapRow(scenes, "Reading", R.id.llScene);
            u.sure(() -> light.unitInfoList.get(0).onoff);
            // Switched off directly on the mesh, so a second recall would show as the light coming
            // on again.
            MeshService.getInstance().onoffSet(light.vAddr, 0, false, 0, 0, (byte) 0);
            // again at once (the presenter's 800 ms, real time): nothing is sent
            u.tapRow(scenes, "Reading", R.id.llScene);
            u.idle();
            assertFalse(light.unitInfoList.get(0).onoff);
            // 900 ms of wall time passes the 800 ms interval with 100 ms to spare; idle only moves
            // the looper's clock forward, and the interval does not follow that clock.
            Thread.sleep(900);
            u.tapRow(scenes, "Reading", R.id.llScene);
            u.sure(() -> light.unitInfoList.get(0).onoff);
        } finally {
            SmartUser.cloud.store().removeAll("scene", List.of(row));
        }
    }
}
