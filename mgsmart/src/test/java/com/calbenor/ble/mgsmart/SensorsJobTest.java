package com.calbenor.ble.mgsmart;

import static com.calbenor.ble.mgsmart.GroupsJobTest.row;
import static com.calbenor.ble.mgsmart.NewDevicesJobTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.safety.PickDevSensorAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.safety.SafetyDevListAct;
import com.calbenor.ble.mgsmart.ui.atv.setting.safety.SensorMoreSetAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.safety.SensorSceneAtv;
import com.calbenor.ble.mgsmart.ui.atv.engineer.MeshLogAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.SystemSettingAtv;
import androidx.recyclerview.widget.RecyclerView;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.calbenor.ble.mgsmart.ui.custom.numberpick.NumberPicker;
import com.ralrirex.connectedmesh.lib.MeshService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The motion sensor's triggered scene, from the settings' sensor list. */
@RunWith(RobolectricTestRunner.class)
public class SensorsJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }

    /**
     * The sensor's address is used both to look up its DeviceBean and as the text the mesh log
     * shows after the sensor's name.
     */
    static final String SENSOR = "A4:C1:38:10:00:05";

    /** The owner joins m_Home and opens the sensor list (menu id 8) from the home screen's settings. */
    static SafetyDevListAct sensorList(SmartUser u) {
        HomeAtv home = u.home("13800000001", "123456");
        return NewDevicesJobTest.setting(u, home, "感应器配置", SafetyDevListAct.class);
    }

    @Test
    public void motionTriggersAScene() {
        SmartUser u = new SmartUser(null);
        // The returned row's id is what the server must keep as the sensor's first-step scene.
        Map<String, Object> scene = SceneEditJobTest.reading();
        SafetyDevListAct list = sensorList(u);
        u.tapRow(u.view(list, R.id.mRecycler), "Motion sensor", R.id.llDevName);
        // Waits up to 10 s for the app to start this activity, then opens it.
        SensorSceneAtv atv = u.next(SensorSceneAtv.class, 10000);
        u.tap(u.view(atv, R.id.btnAdd1));
        PickDevSensorAtv pick = u.next(PickDevSensorAtv.class, 10000);
        u.tapRow(u.view(pick, R.id.mRecyclerRight), "Reading", R.id.mSceneCheckBox);
        SceneEditJobTest.front(u, atv);
        u.tap(u.view(atv, R.id.tvMenu));
        u.tap(shown(u, R.id.btnHintRight));
        u.sure(() -> u.dialogSays("感应器配置成功!"));
        // the server keeps the sensor's scene; the sensor node runs scene 7 on motion
        Map<String, Object> saved = row("sensorsScene", "deviceId", 34L);
        assertEquals(((Number) scene.get("id")).longValue(), ((Number) saved.get("step1SceneId")).longValue());
        // Index 2 holds the first scene and index 3 the second, matching the order
        // sensorMotionStepSettingSet takes in the log test; index 3 holds 0xFFFF because only one
        // scene was picked.
        int[] step = MeshService.getInstance().motionStepSetting(HomeJobs.node(SENSOR).vAddr, 0);
        assertEquals(7, step[2]);
        assertEquals(0xFFFF, step[3]);
    }

    /** The hold time picked under a minute: SensorSceneAtv warns and keeps a minute, which the sensor and the server get. */
    @Test
    public void aHoldTimeUnderAMinuteBecomesAMinute() {
        SmartUser u = new SmartUser(null);
        SceneEditJobTest.reading();
        SafetyDevListAct list = sensorList(u);
        u.tapRow(u.view(list, R.id.mRecycler), "Motion sensor", R.id.llDevName);
        SensorSceneAtv atv = u.next(SensorSceneAtv.class, 10000);
        u.tap(u.view(atv, R.id.btnAdd1));
        u.tapRow(u.view(u.next(PickDevSensorAtv.class, 10000), R.id.mRecyclerRight), "Reading", R.id.mSceneCheckBox);
        SceneEditJobTest.front(u, atv);
        u.tap(u.view(atv, R.id.rlTime));
        // The time picker is a popup window, so it is reached through the application's shadow
        // rather than through the activity's views.
        android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) pop.getContentView().findViewById(R.id.mPickFirst)).setValue(0);
        ((NumberPicker) pop.getContentView().findViewById(R.id.mPickSecond)).setValue(30);
        u.tap(pop.getContentView().findViewById(R.id.btnConfirm));
        // The warning dialog comes once the picked time is under 60 seconds; the screen then shows
        // one minute in place of the picked time.
        u.sure(() -> u.dialogSays("为了提高感应器的准确率，感应器在工作阶段的维持时间应该设置在60秒以上"));
        assertEquals("1分钟", ((android.widget.TextView) u.view(atv, R.id.tvTime)).getText().toString());
        u.tap(u.view(atv, R.id.tvMenu));
        u.tap(shown(u, R.id.btnHintRight));
        u.sure(() -> u.dialogSays("感应器配置成功!"));
        assertEquals(60, ((Number) row("sensorsScene", "deviceId", 34L).get("stepTime")).intValue());
        // Index 1 of the node's step setting is the hold time, and it holds the clamped 60, not
        // the 30 that was picked.
        assertEquals(60, MeshService.getInstance().motionStepSetting(HomeJobs.node(SENSOR).vAddr, 0)[1]);
    }

    /** More settings: sensitivity, the sensor switched off, its indicator light off; the sensor node and the server get them. */
    @Test
    public void moreSettingsReachTheSensorAndTheServer() {
        SmartUser u = new SmartUser(null);
        SafetyDevListAct list = sensorList(u);
        u.tapRow(u.view(list, R.id.mRecycler), "Motion sensor", R.id.llDevName);
        u.tap(u.view(u.next(SensorSceneAtv.class, 10000), R.id.tvMoreSet));
        SensorMoreSetAtv more = u.next(SensorMoreSetAtv.class, 10000);
        // the node's indicator light is on, and the switch shows it; switched off, the node keeps that
        android.widget.CompoundButton light = u.view(more, R.id.swLight);
        // Waits, because the switch shows the node's indicator state only after it has been read
        // from the mesh.
        u.sure(light::isChecked);
        u.tap(light);
        // Checked right after the tap and before the menu save, so the switch writes to the node
        // on its own.
        assertArrayEquals(new byte[]{0x29, 0}, MeshService.getInstance().vendorKept(SENSOR, "0005:29"));

        u.tap(u.view(more, R.id.tvSensitivity));
        android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) pop.getContentView().findViewById(R.id.mPickWheel)).setValue(3);
        pop.dismiss();
        // The label is read after the popup is dismissed without a confirm button, and it already
        // shows wheel position 3.
        assertEquals("高", ((android.widget.TextView) u.view(more, R.id.tvSensitivity)).getText().toString());
        u.tap(u.view(more, R.id.swSensor));
        u.tap(u.view(more, R.id.tvMenu));
        u.tap(shown(u, R.id.btnHintRight));
        u.sure(() -> u.dialogSays("感应器设置成功!"));
        Map<String, Object> saved = row("sensorsConfig", "deviceId", 34L);
        // Wheel position 3 reaches the server and the node as the same value, 49000.
        assertEquals(49000, ((Number) saved.get("sensitivity")).intValue());
        assertEquals(false, saved.get("enable"));
        DeviceBean sensor = HomeJobs.node(SENSOR);
        assertEquals(49000, MeshService.getInstance().sensorSettingKept(sensor.vAddr)[1]);
        // Switching the sensor off reaches the node as its unit's on/off state.
        assertFalse(sensor.unitInfoList.get(0).onoff);
    }

    /** The sensor log (settings → 感应器日志) lists the mesh's sensor events while it is open, the newest first. */
    @Test
    public void sensorLogListsTheMeshEventsNewestFirst() {
        SmartUser u = new SmartUser(null);
        HomeAtv home = HomeJobs.home(u);
        u.tap(u.view(home, R.id.ivLogo));
        u.tap(u.view(u.next(com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv.class, 10000), R.id.tvSystemSetting));
        u.tap(u.view(u.next(SystemSettingAtv.class, 10000), R.id.llMeshLog));
        // The log screen is opened before the mesh events happen, because it lists events only
        // while it is open.
        MeshLogAtv log = u.next(MeshLogAtv.class, 10000);
        // the light has scene 7; the sensor's motion recalls it, then the sensor's setting is changed on the mesh
        MeshService mesh = MeshService.getInstance();
        DeviceBean light = HomeJobs.node(SceneEditJobTest.LIGHT), sensor = HomeJobs.node(SENSOR);
        mesh.sceneAdd(light.vAddr, 0, (byte) 7, (byte) 0);
        mesh.sceneRecall(light.vAddr, 0, (byte) 7, 0, 0, (byte) 0);
        // (short) 0xFFFF is -1 as a Java short, yet the log prints 65535, so the second scene is
        // shown as an unsigned value.
        mesh.sensorMotionStepSettingSet(sensor.vAddr, 0, (byte) 1, (short) 60, (short) 7, (short) 0xFFFF, (short) 0, (short) 0,
                (short) 0, (short) 0, (short) 0, (short) 0, (byte) 1);
        u.idle();
        RecyclerView rv = HomeJobs.list(log.getWindow().getDecorView(), R.id.rvLog);
        // Two entries: the recall and the setting change; sceneAdd adds no entry.
        assertEquals(2, rv.getAdapter().getItemCount());
        // Child 0 is the later event, the setting change, which shows the newest-first order.
        assertEquals("感应器配置修改:Motion sensor(A4:C1:38:10:00:05); status=0 enable=1  时间=60  场景1=7  场景2=65535 ",
                ((android.widget.TextView) rv.getChildAt(0).findViewById(R.id.tvMsg)).getText().toString());
        assertEquals("场景触发：设备=Living room light(A4:C1:38:10:00:01);  status=0 场景Id=7",
                ((android.widget.TextView) rv.getChildAt(1).findViewById(R.id.tvMsg)).getText().toString());
    }
}
