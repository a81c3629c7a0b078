package com.calbenor.ble.mgsmart;

import static com.calbenor.ble.mgsmart.GroupsJobTest.row;
import static com.calbenor.ble.mgsmart.NewDevicesJobTest.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.safety.PickDevSensorAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.safety.SafetyDevListAct;
import com.calbenor.ble.mgsmart.ui.atv.setting.safety.SensorSceneAtv;
import com.calbenor.ble.mgsmart.ui.custom.numberpick.NumberPicker;
import com.ralrirex.connectedmesh.lib.MeshService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** S16: the motion sensor's triggered scene, from the settings' sensor list. */
@RunWith(RobolectricTestRunner.class)
public class SensorsJobTest {
    static final String SENSOR = "A4:C1:38:10:00:05";

    /** The owner joins m_Home and opens the sensor list (menu id 8) from the home screen's settings. */
    static SafetyDevListAct sensorList(SmartUser u) {
        HomeAtv home = u.home("13800000001", "123456");
        u.tapRow(u.view(NewDevicesJobTest.settings(u, home), R.id.mRecycler), "感应器配置", -1);
        return u.next(SafetyDevListAct.class, 10000);
    }

    @Test
    public void motionTriggersAScene() {
        SmartUser u = new SmartUser(null);
        Map<String, Object> scene = SceneEditJobTest.reading();
        SafetyDevListAct list = sensorList(u);
        u.tapRow(u.view(list, R.id.mRecycler), "Motion sensor", R.id.llDevName);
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
        android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) pop.getContentView().findViewById(R.id.mPickFirst)).setValue(0);
        ((NumberPicker) pop.getContentView().findViewById(R.id.mPickSecond)).setValue(30);
        u.tap(pop.getContentView().findViewById(R.id.btnConfirm));
        u.sure(() -> u.dialogSays("为了提高感应器的准确率，感应器在工作阶段的维持时间应该设置在60秒以上"));
        assertEquals("1分钟", ((android.widget.TextView) u.view(atv, R.id.tvTime)).getText().toString());
        u.tap(u.view(atv, R.id.tvMenu));
        u.tap(shown(u, R.id.btnHintRight));
        u.sure(() -> u.dialogSays("感应器配置成功!"));
        assertEquals(60, ((Number) row("sensorsScene", "deviceId", 34L).get("stepTime")).intValue());
        assertEquals(60, MeshService.getInstance().motionStepSetting(HomeJobs.node(SENSOR).vAddr, 0)[1]);
    }
}
