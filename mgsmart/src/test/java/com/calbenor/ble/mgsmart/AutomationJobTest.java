package com.calbenor.ble.mgsmart;

import static com.calbenor.ble.mgsmart.GroupsJobTest.row;
import static com.calbenor.ble.mgsmart.NewDevicesJobTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.constant.ConnectMode;
import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.auto.AdvancedSceneAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.auto.AutomaticListAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.auto.CrontabTimeAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.ChoiceDeviceAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.SceneChoiceThirdDevAct;
import com.calbenor.ble.mgsmart.ui.custom.numberpick.NumberPicker;
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil;
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil;
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil;
import com.calbenor.ble.stubs.thirddevices.JieCangDesk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Automations (a time line of device actions) made, kept on the server, previewed on the nodes, run by the gateway. */
@RunWith(RobolectricTestRunner.class)
public class AutomationJobTest {
    static final String LIGHT = "A4:C1:38:10:00:01", RGB = "A4:C1:38:10:00:02";

    /** m_Home's gateway as its set-up saved it on the server: the device (the stand-in) and its config (its address). */
    static SmartUser user() throws Exception {
        SmartUser u = RemoteModeJobTest.user(true);
        String host = java.net.URI.create(SmartUser.broker.uri()).getHost();
        // the third-party tests' gateway on the app's fixed ports gives them up
        if (ThirdJobs.gateway != null) {
            ThirdJobs.gateway.stop();
            ThirdJobs.gateway = null;
        }
        SmartUser.gateway.serveAt(host, 9090);
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("deviceId", row("device", "mac", SmartUser.gateway.mac()).get("id"));
        config.put("mode", 1);
        config.put("ipAddress", host);
        config.put("port", 9090);
        SmartUser.cloud.store().insert("gatewayConfig", config);
        return u;
    }

    /** The owner joins m_Home and opens the automations (menu id 6) from the home screen's settings. */
    static AutomaticListAtv automations(SmartUser u) {
        HomeAtv home = u.home("13800000001", "123456");
        if (MeshUtil.Companion.getConnectMode() == ConnectMode.NetWord) {
            // the app reached m_Home through its gateway; settings ask for the local Bluetooth link: the user switches
            u.sure(() -> u.view(home, R.id.ivEdit).getVisibility() == android.view.View.VISIBLE);
            u.tap(u.view(home, R.id.ivEdit));
            u.tap(shown(u, R.id.btnSure));
            u.sure(() -> MeshUtil.Companion.getConnectMode() == ConnectMode.BleMesh && MeshUtil.Companion.getInstance().isConnect());
        }
        AutomaticListAtv list = NewDevicesJobTest.setting(u, home, "自动化设置", AutomaticListAtv.class);
        // the screen asks the server for the mesh's gateway as it opens (a start needs the answer)
        if (!SmartUser.cloud.store().rows("gatewayConfig").isEmpty()) u.sure(() -> gatewayConfig(list) != null);
        return list;
    }

    static Object gatewayConfig(AutomaticListAtv list) {
        try {
            return SmartUser.field(com.calbenor.ble.mgsmart.base.BaseGatewayPresenter.class, "mGatewayConfigBean").get(list.getMPresenter());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An automation made on another phone: on the server, not yet on the gateway. */
    static Map<String, Object> madeElsewhere() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("meshId", HomesJobTest.M_HOME);
        r.put("name", "Away");
        r.put("intro", "");
        r.put("gatewayId", 9);
        r.put("actions", new java.util.ArrayList<>());
        return SmartUser.cloud.store().insert("advancedScene", r);
    }

    /** The words of the last toast (the app's toast helper shows them in a view of its own). */
    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        android.widget.TextView words = t == null || t.getView() == null ? null : t.getView().findViewById(android.R.id.message);
        return words == null ? null : words.getText().toString();
    }

    static boolean on(String mac) {
        return HomeJobs.node(mac).unitInfoList.get(0).onoff;
    }

    /** At the time point selected: the device picked, its row ticked, its switch tapped (the node follows at once). */
    static void step(SmartUser u, AdvancedSceneAtv scene, String room, String device) {
        u.tap(u.view(scene, R.id.btnAdd));
        SceneEditJobTest.pick(u, u.next(ChoiceDeviceAtv.class, 10000), room, device);
        SceneEditJobTest.front(u, scene);
        RecyclerView rows = u.view(scene, R.id.rvControl);
        u.tapRow(rows, device, -1);
        u.tap(u.view(scene, R.id.swSwitch));
    }

    /** The process ends: its MQTT connection goes (the gateway device makes the app connect remotely). */
    @After
    public void processEnds() throws Exception {
        SmartUser.gateway.stopServing();
        new RemoteModeJobTest().processEnds();
    }

    @Test
    public void anAutomationIsMadeSavedPreviewedAndRunByTheGateway() throws Exception {
        SmartUser u = user();
        AutomaticListAtv list = automations(u);
        u.tap(u.view(list, R.id.btnAdd));
        u.type(shown(u, R.id.edtName), "Good night");
        u.tap(shown(u, R.id.btnSure));
        Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
        AdvancedSceneAtv scene = u.next(AdvancedSceneAtv.class, 10000);
        // at 0 s the living-room light goes off, at 1 s the bedroom light on: the preview drives the nodes
        step(u, scene, "Living room", "Living room light");
        u.sure(() -> !on(LIGHT));
        u.tap(u.view(scene, R.id.imgAddTime));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) pop.getContentView().findViewById(R.id.mPickSecond)).setValue(1);
        u.tap(pop.getContentView().findViewById(R.id.btnConfirm));
        step(u, scene, "Bedroom", "Bedroom RGB light");
        u.sure(() -> on(RGB));
        // the time line runs 100 rounds, a second between them
        u.tap(u.view(scene, R.id.btCycle));
        u.type(shown(u, R.id.edtCount), "100");
        u.type(shown(u, R.id.edtTime), "1");
        u.tap(shown(u, R.id.btnSure));

        // saved on the server; the list reloads and the gateway is sent the mesh's automations
        u.tap(u.view(scene, R.id.tvMenu));
        u.tap(shown(u, R.id.btnHintRight));
        u.sure(scene::isDestroyed);
        Map<String, Object> saved = row("advancedScene", "name", "Good night");
        List<?> actions = (List<?>) saved.get("actions");
        assertEquals(2, actions.size());
        assertEquals(1000, ((Number) ((Map<?, ?>) actions.get(1)).get("time")).intValue());
        assertEquals(1000, ((Number) saved.get("actionRoundEndTime")).intValue());
        shadowOf(list).receiveResult(asked, Activity.RESULT_OK, null);
        u.sure(() -> SmartUser.gateway.sceneConfig().contains("Good night"));
        RecyclerView rows = u.view(list, R.id.mRecycler);
        u.sure(() -> HomesJobTest.shows(rows, "Good night"));

        // the lights as they were; started: the gateway runs the time line, the nodes follow
        HomeJobs.node(LIGHT).unitInfoList.get(0).onoff = true;
        HomeJobs.node(RGB).unitInfoList.get(0).onoff = false;
        u.tapRow(rows, "Good night", R.id.ivPlayer);
        String id = String.valueOf(((Number) saved.get("gatewayId")).intValue());
        u.sure(() -> u.dialogSays("正在执行 Good night "));
        u.sure(() -> !on(LIGHT) && on(RGB));
        assertTrue(SmartUser.gateway.isSceneRunning(id));
        u.tap(shown(u, R.id.btnFind));
        u.sure(() -> !SmartUser.gateway.isSceneRunning(id));
        // the gateway's answer reaches the screen in this test (not during the next test's set-up)
        u.sure(() -> "已停止执行".equals(toast()));
    }

    /** The living-room light switched off at 0 s, as a step of an automation made elsewhere. */
    static Map<String, Object> lightOff(String action, int parameter) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("time", 0);
        a.put("type", "device");
        a.put("action", action);
        a.put("parameter", String.valueOf(parameter));
        a.put("allId", row("device", "mac", LIGHT).get("id"));
        a.put("unitIndex", -1);
        return a;
    }

    /**
     * An automation the gateway was not sent fails to start; a schedule needs its days; the one kept goes on to the
     * gateway, which starts the automation when its time comes.
     */
    @Test
    public void aScheduleNeedsItsDaysAndTheGatewayRunsItThen() throws Exception {
        SmartUser u = user();
        ((List<Object>) madeElsewhere().get("actions")).add(lightOff("onOff", 0));
        AutomaticListAtv list = automations(u);
        RecyclerView rows = u.view(list, R.id.mRecycler);
        u.sure(() -> HomesJobTest.shows(rows, "Away"));
        u.tapRow(rows, "Away", R.id.ivPlayer);
        u.sure(() -> u.dialogSays("启动失败，请检查配置是否同步到网关"));
        assertFalse(SmartUser.gateway.isSceneRunning("9"));

        // weekly with no day is refused; Monday to Friday at 07:30 is kept on the server
        u.tapRow(rows, "Away", R.id.tvTime);
        Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
        CrontabTimeAtv crontab = u.next(CrontabTimeAtv.class, 10000);
        u.tap(u.view(crontab, R.id.tvMenu));
        assertEquals("请选择循环周期时间", toast());
        assertFalse(crontab.isFinishing());
        RecyclerView days = u.view(crontab, R.id.rvDate);
        for (String day : new String[]{"周一", "周二", "周三", "周四", "周五"}) u.tapRow(days, day, -1);
        u.tap(u.view(crontab, R.id.tvTime));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) pop.getContentView().findViewById(R.id.mPickHour)).setValue(8);
        ((NumberPicker) pop.getContentView().findViewById(R.id.mPickWheel)).setValue(31);
        pop.dismiss();
        u.tap(u.view(crontab, R.id.tvMenu));
        shadowOf(list).receiveResult(asked, shadowOf(crontab).getResultCode(), shadowOf(crontab).getResultIntent());
        Map<String, Object> away = row("advancedScene", "name", "Away");
        u.sure(() -> "week".equals(away.get("dateType")) && "1,2,3,4,5".equals(away.get("date"))
                && ((Number) away.get("hour")).intValue() == 7 && ((Number) away.get("minute")).intValue() == 30);
        u.sure(() -> "每周工作日 07 : 30执行".equals(HomeJobs.rowText(rows, "Away", R.id.tvTime)));

        // sent on to the gateway: on a Monday at 07:30 by its clock it switches the light off
        u.sure(() -> SmartUser.gateway.sceneConfig().contains("week"));
        HomeJobs.node(LIGHT).unitInfoList.get(0).onoff = true;
        SmartUser.gateway.setClock(java.time.LocalDateTime.of(2026, 12, 14, 7, 29, 59));
        u.sure(() -> !on(LIGHT));
    }

    /** Long-pressing a step's level replaces that level in every step of the time line (the dialog shows it as "N%"). */
    @Test
    public void aStepsLevelIsReplacedThroughoutTheTimeLine() {
        SmartUser u = new SmartUser(null);
        ((List<Object>) madeElsewhere().get("actions")).add(lightOff("level", DeviceUtil.INSTANCE.percent2Level(50)));
        AutomaticListAtv list = automations(u);
        RecyclerView rows = u.view(list, R.id.mRecycler);
        u.sure(() -> HomesJobTest.shows(rows, "Away"));
        u.tapRow(rows, "Away", -1);
        AdvancedSceneAtv scene = u.next(AdvancedSceneAtv.class, 10000);
        RecyclerView steps = u.view(scene, R.id.rvControl);
        u.sure(() -> HomesJobTest.shows(steps, "Living room light"));
        assertTrue(HomeJobs.list((android.view.View) steps.getParent(), R.id.rvControl).findViewById(R.id.tvInfo).performLongClick());
        android.widget.EditText level = shown(u, R.id.edtNewColor);
        assertEquals("50%", level.getText().toString());
        u.type(level, "30%");
        u.tap(shown(u, R.id.btnSure));
        u.sure(() -> u.dialogSays("成功替换节点个数：1"));

        u.tap(u.view(scene, R.id.tvMenu));
        u.tap(shown(u, R.id.btnHintRight));
        u.sure(scene::isDestroyed);
        Map<?, ?> step = (Map<?, ?>) ((List<?>) row("advancedScene", "name", "Away").get("actions")).get(0);
        assertEquals(String.valueOf(DeviceUtil.INSTANCE.percent2Level(30)), String.valueOf(step.get("parameter")).split(",")[0]);
    }

    /**
     * A third-party step (ThirdCtlDialog): the desk run to its memory 2 through the gateway, that frame kept with the
     * step on the server; the gateway, sent the automation and started, sends it to the desk again.
     */
    @Test
    public void aThirdPartyStepIsPreviewedSavedAndRunByTheGateway() throws Exception {
        SmartUser u = ThirdJobs.user();
        JieCangDesk desk = JieCangDesk.start();
        Map<String, Object> dev = ThirdJobs.device("Study desk", 103, 0, desk.port(), 20);
        ThirdJobs.gatewayKnows(dev);
        AutomaticListAtv list = NewDevicesJobTest.setting(u, ThirdJobs.home(u), "自动化设置", AutomaticListAtv.class);
        u.sure(() -> gatewayConfig(list) != null);
        u.tap(u.view(list, R.id.btnAdd));
        u.type(shown(u, R.id.edtName), "Desk down");
        u.tap(shown(u, R.id.btnSure));
        Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
        AdvancedSceneAtv scene = u.next(AdvancedSceneAtv.class, 10000);
        u.tap(u.view(scene, R.id.btDevType));
        ThirdJobs.pick(u, "第三方设备");
        u.tap(u.view(scene, R.id.btnAdd));
        Intent devAsked = ThirdJobs.asked(scene);
        SceneChoiceThirdDevAct choice = u.next(SceneChoiceThirdDevAct.class, 10000);
        RecyclerView rooms = u.view(choice, R.id.mRecyclerLeft), devs = u.view(choice, R.id.mRecycler);
        u.sure(() -> HomesJobTest.shows(rooms, "1F"));
        if (!HomesJobTest.shows(rooms, "Living room")) u.tapRow(rooms, "1F", -1);
        u.tapRow(rooms, "Living room", -1);
        u.sure(() -> HomesJobTest.shows(devs, "Study desk"));
        u.tapRow(devs, "Study desk", R.id.cbThirdDev);
        u.tap(u.view(choice, R.id.tvMenu));
        u.sure(choice::isFinishing);
        ThirdJobs.answer(u, scene, devAsked, choice);
        RecyclerView steps = u.view(scene, R.id.rvControl);
        // its control sends once the gateway has told the app the desk's link is up (refreshDeviceList asks it)
        u.sure(() -> HomesJobTest.shows(steps, "Study desk") && ThirdJobs.linked(dev));
        u.tapRow(steps, "Study desk", -1);
        u.tap(shown(u, R.id.tvRunRecord));
        ThirdJobs.pick(u, "记忆位置2");
        u.sure(() -> desk.recalled() == 2);
        u.tap(shown(u, R.id.btnSure));
        u.tap(u.view(scene, R.id.tvMenu));
        u.tap(shown(u, R.id.btnHintRight));
        u.sure(scene::isDestroyed);
        Map<?, ?> step = (Map<?, ?>) ((List<?>) row("advancedScene", "name", "Desk down").get("actions")).get(0);
        assertEquals("third", step.get("type"));
        assertEquals(((Number) dev.get("id")).longValue(), ((Number) step.get("allId")).longValue());
        assertEquals("f1f1060006", String.valueOf(step.get("parameter")).toLowerCase().substring(0, 10));

        shadowOf(list).receiveResult(asked, Activity.RESULT_OK, null);
        u.sure(() -> ThirdJobs.gateway.sceneConfig().contains("Desk down"));
        RecyclerView rows = u.view(list, R.id.mRecycler);
        u.sure(() -> HomesJobTest.shows(rows, "Desk down"));
        int sent = desk.frames().size();
        u.tapRow(rows, "Desk down", R.id.ivPlayer);
        u.sure(() -> desk.frames().size() == sent + 1 && desk.frames().get(sent)[2] == 0x06);

        // reopened from the list as in a new process (the app's gateway util knows no device): the step is the desk's,
        // its control reaches the desk, and saved unchanged the step stays on the server
        ((List<?>) SmartUser.field(GatewayUtil.class, "mTcpDeviceList").get(GatewayUtil.Companion.getINSTANCE())).clear();
        u.tapRow(rows, "Desk down", -1);
        AdvancedSceneAtv again = u.next(AdvancedSceneAtv.class, 10000);
        u.tap(u.view(again, R.id.btDevType));
        ThirdJobs.pick(u, "第三方设备");
        RecyclerView reopened = u.view(again, R.id.rvControl);
        u.sure(() -> HomesJobTest.shows(reopened, "Study desk") && ThirdJobs.linked(dev));
        u.tapRow(reopened, "Study desk", -1);
        u.tap(shown(u, R.id.tvRunRecord));
        ThirdJobs.pick(u, "记忆位置2");
        u.sure(() -> desk.frames().size() == sent + 2);
        u.tap(shown(u, R.id.btnCancel));
        u.tap(u.view(again, R.id.tvMenu));
        u.tap(shown(u, R.id.btnHintRight));
        u.sure(again::isDestroyed);
        assertEquals(step, ((List<?>) row("advancedScene", "name", "Desk down").get("actions")).get(0));
    }

    /** Checked on the phone before anything is sent: an automation needs a name; without a gateway none starts. */
    @Test
    public void anAutomationNeedsANameAndAGatewayToStart() {
        SmartUser u = new SmartUser(null);
        madeElsewhere();
        AutomaticListAtv list = automations(u);
        // the screen's own gateway check answers first (a home without a gateway set up)
        u.sure(() -> "自动化程序需要搭配网关设备使用，请先添加网关设备~".equals(toast()));
        u.tap(u.view(list, R.id.btnAdd));
        u.tap(shown(u, R.id.btnSure));
        assertEquals("请输入自动化场景名称", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        u.tap(shown(u, R.id.btnCancel));

        RecyclerView rows = u.view(list, R.id.mRecycler);
        u.sure(() -> HomesJobTest.shows(rows, "Away"));
        u.tapRow(rows, "Away", R.id.ivPlayer);
        assertEquals("请先添加网关设备！", toast());
        assertFalse(SmartUser.gateway.isSceneRunning("9"));
    }
}
