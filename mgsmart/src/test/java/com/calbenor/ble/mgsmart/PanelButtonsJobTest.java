package com.calbenor.ble.mgsmart;

import static com.calbenor.ble.mgsmart.GroupsJobTest.row;
import static com.calbenor.ble.mgsmart.NewDevicesJobTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.panelset.PanelBtnSetAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.panelset.PanelCabinetSetAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.panelset.PanelListAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.panelset.PanelSetAtv;
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil;
import com.calbenor.ble.stubs.thirddevices.JieCangDesk;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The wall panel's keys, from the settings' panel list. */
@RunWith(RobolectricTestRunner.class)
public class PanelButtonsJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }

    static final String PANEL = "A4:C1:38:10:00:04";

    /** The owner joins m_Home and opens the panel list (menu id 5) from the home screen's settings. */
    static PanelListAtv panelList(SmartUser u) {
        HomeAtv home = u.home("13800000001", "123456");
        return NewDevicesJobTest.setting(u, home, "面板设置", PanelListAtv.class);
    }

    /** The panel screen as the user meets it: once its settings have come from the server (the progress gone). */
    static PanelSetAtv panelSet(SmartUser u, PanelListAtv list) {
        u.tapRow(u.view(list, R.id.mRecycler), "Wall panel", R.id.llPanel);
        PanelSetAtv set = u.next(PanelSetAtv.class, 10000);
        // the page has the server's settings of the panel (their id names the panel of its key configs)
        u.sure(() -> !u.dialogSays("正在读取面板配置信息...") && set.getPanelData().getId() != 0);
        return set;
    }

    /** The 16 bytes the panel node keeps for a key: {addrType, function, hasPara, target(7), para16, delay32}. */
    static byte[] binding(int key) {
        byte[] all = MeshService.getInstance().vendorKept(PANEL, "0005:02");
        if (all == null) return new byte[16];
        return java.util.Arrays.copyOfRange(all, 2 + 16 * key, 2 + 16 * (key + 1));
    }

    static Map<String, Object> button(int index) {
        for (Map<String, Object> r : SmartUser.cloud.store().rows("panelConfig"))
            if (((Number) r.get("btnIndex")).intValue() == index) return r;
        return null;
    }

    /** Picks an entry of the PopSpinner the screen shows. */
    static void spinner(SmartUser u, String entry) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rv = pop.getContentView().findViewById(R.id.rvData);
        u.tapRow(rv, entry, -1);
    }

    @Test
    public void bindAKeyToASceneRenameAndClearIt() {
        SmartUser u = new SmartUser(null);
        Map<String, Object> scene = SceneEditJobTest.reading();
        PanelListAtv list = panelList(u);
        PanelSetAtv set = panelSet(u, list);

        // key 1: the scenes of the living room, Reading picked and confirmed
        u.tap(u.view(set, R.id.tvSw1));
        PanelBtnSetAtv btn = u.next(PanelBtnSetAtv.class, 10000);
        u.tap(u.view(btn, R.id.btType));
        spinner(u, "场景模式");
        u.tapRow(u.view(btn, R.id.mRecyclerRight), "Reading", R.id.mSceneCheckBox);
        u.tap(shown(u, R.id.btnHintRight));
        // saved on the server for the panel's key 0 and programmed into the node: scene 7 on key 0
        u.sure(() -> button(0) != null && btn.isDestroyed());
        assertEquals(3, ((Number) button(0).get("btnType")).intValue());
        assertEquals(33, ((Number) button(0).get("panelId")).intValue());
        assertEquals(((Number) scene.get("id")).longValue(), ((Number) button(0).get("allId")).longValue());
        byte[] key = binding(0);
        assertEquals(1, key[0]);
        assertEquals((byte) 0xFF, key[3]);
        assertEquals(7, Util.byte2short(key, 10));

        // named, then cleared with a long press on the panel screen
        SceneEditJobTest.front(u, set);
        u.tap(u.view(set, R.id.tvSw1));
        PanelBtnSetAtv again = u.next(PanelBtnSetAtv.class, 10000);
        u.tap(u.view(again, R.id.tvName));
        u.type(shown(u, R.id.edtName), "Reading lamp");
        u.tap(shown(u, R.id.btnSure));
        u.sure(() -> "Reading lamp".equals(button(0).get("btnName")));
        again.finish();
        u.idle();
        SceneEditJobTest.front(u, set);
        assertTrue(u.view(set, R.id.tvSw1).performLongClick());
        u.tap(shown(u, R.id.btnHintRight));
        u.sure(() -> button(0) == null);
        assertEquals(0, binding(0)[3]);
        assertEquals(0, binding(0)[0]);
    }

    /** On PanelBtnSetAtv: a target's check box, then a function of PanelBtnFuncDlg confirmed. */
    static void bind(SmartUser u, PanelBtnSetAtv btn, String target, int checkBox, String function) {
        u.tapRow(u.view(btn, R.id.mRecyclerRight), target, checkBox);
        u.tapRow(shown(u, R.id.mRecycler), function, -1);
        u.tap(shown(u, R.id.btnSure));
        u.sure(btn::isDestroyed);
    }

    /** A key for a device, a key for the room's lights (PanelBtnFuncDlg); then all keys cleared at once. */
    @Test
    public void bindKeysToADeviceAndARoomThenClearAll() {
        SmartUser u = new SmartUser(null);
        PanelListAtv list = panelList(u);
        PanelSetAtv set = panelSet(u, list);
        u.tap(u.view(set, R.id.tvSw2));
        bind(u, u.next(PanelBtnSetAtv.class, 10000), "Living room light", R.id.mTCheckBox, "开/关");
        SceneEditJobTest.front(u, set);
        u.tap(u.view(set, R.id.tvSw3));
        PanelBtnSetAtv room = u.next(PanelBtnSetAtv.class, 10000);
        u.tap(u.view(room, R.id.btType));
        spinner(u, "房间");
        bind(u, room, "房间内的灯光设备", R.id.mGroupCheckbox, "灯开");

        // the server: key 1 the light (device 30), key 2 the living room (20) for its lights
        assertEquals(1, ((Number) button(1).get("btnType")).intValue());
        assertEquals(33, ((Number) button(1).get("panelId")).intValue());
        assertEquals(30, ((Number) button(1).get("allId")).intValue());
        assertEquals(4, ((Number) button(2).get("btnType")).intValue());
        assertEquals(20, ((Number) button(2).get("allId")).intValue());
        // the node: key 1 addresses the light's MAC, key 2 the room's light group (2), both switching on
        byte[] dev = binding(1), grp = binding(2);
        assertEquals(0, dev[0]);
        assertEquals("01001038C1A4", Util.byte2HexStr(java.util.Arrays.copyOfRange(dev, 3, 9)).toUpperCase());
        assertEquals(1, grp[0]);
        assertEquals(1, grp[3]);
        assertEquals(2, grp[4]);

        // a long press on the keys' title clears every key, on the node and on the server
        SceneEditJobTest.front(u, set);
        assertTrue(u.view(set, R.id.tvBtnSetting).performLongClick());
        u.tap(shown(u, R.id.btnHintRight));
        u.sure(() -> button(1) == null && button(2) == null);
        for (int k = 0; k < 3; k++) assertEquals(0, binding(k)[3] | binding(k)[4] | binding(k)[0]);
    }

    /** A key for an automation (start, from PanelBtnFuncDlg): kept on the server, the node's key hands it to the gateway. */
    @Test
    public void bindAKeyToAnAutomation() {
        SmartUser u = new SmartUser(null);
        Map<String, Object> away = AutomationJobTest.madeElsewhere();
        PanelSetAtv set = panelSet(u, panelList(u));
        u.tap(u.view(set, R.id.tvSw3));
        PanelBtnSetAtv btn = u.next(PanelBtnSetAtv.class, 10000);
        u.tap(u.view(btn, R.id.btType));
        spinner(u, "自动化任务");
        bind(u, btn, "Away", R.id.mAdvancedCheckBox, "开始");
        assertEquals(5, ((Number) button(2).get("btnType")).intValue());
        assertEquals(((Number) away.get("id")).longValue(), ((Number) button(2).get("allId")).longValue());
        assertEquals(1, ((Number) button(2).get("funType")).intValue());
        // the node: key 2 runs the gateway's automation function (0x13) on all addresses
        byte[] key = binding(2);
        assertEquals(1, key[0]);
        assertEquals(0x13, key[1]);
        assertEquals((byte) 0xFF, key[3]);
    }

    /**
     * A key for a third-party action: the desk run to its memory 2 in the control dialog (through the gateway), that
     * frame kept on the server for the key (type 6); the node's key hands it to the gateway (0x13); the panel screen,
     * reloaded, names the desk on the key.
     */
    @Test
    public void bindAKeyToAThirdPartyAction() throws Exception {
        SmartUser u = ThirdJobs.user();
        JieCangDesk desk = JieCangDesk.start();
        Map<String, Object> row = ThirdJobs.device("Study desk", 103, 0, desk.port(), 20);
        ThirdJobs.gatewayKnows(row);
        PanelSetAtv set = panelSet(u, NewDevicesJobTest.setting(u, ThirdJobs.home(u), "面板设置", PanelListAtv.class));
        u.tap(u.view(set, R.id.tvSw1));
        PanelBtnSetAtv btn = u.next(PanelBtnSetAtv.class, 10000);
        u.tap(u.view(btn, R.id.btType));
        spinner(u, "第三方设备");
        u.tapRow(u.view(btn, R.id.mRecyclerRight), "Study desk", R.id.cbThirdDev);
        u.sure(() -> ThirdJobs.linked(row));
        u.tap(shown(u, R.id.tvRunRecord));
        ThirdJobs.pick(u, "记忆位置2");
        u.sure(() -> desk.recalled() == 2);
        u.tap(shown(u, R.id.btnSure));
        u.sure(() -> button(0) != null && btn.isDestroyed());
        assertEquals(6, ((Number) button(0).get("btnType")).intValue());
        assertEquals(((Number) row.get("id")).longValue(), ((Number) button(0).get("allId")).longValue());
        assertEquals("f1f1060006", String.valueOf(button(0).get("parameters")).toLowerCase().substring(0, 10));
        byte[] key = binding(0);
        assertEquals(0x13, key[1]);
        assertEquals((byte) 0xFF, key[3]);
        // back on the panel screen, which reloads its keys: key 1 names the desk
        SceneEditJobTest.front(u, set);
        u.sure(() -> "Study desk".equals(((android.widget.TextView) u.view(set, R.id.tvSw1).findViewById(R.id.tvFunc)).getText().toString()));
    }

    /** The converter (PopConverterBtns): a three-key panel becomes the four-key product on the server and on the node. */
    @Test
    public void convertThePanelsKeys() {
        SmartUser u = new SmartUser(null);
        for (Map<String, Object> type : SmartUser.cloud.store().rows("deviceType"))
            if (((Number) type.get("appId")).intValue() == 61699)
                ((Map<String, Object>) type.get("attributes")).put("convertible_product_ids", java.util.Arrays.asList(7));
        PanelSetAtv set = panelSet(u, panelList(u));
        u.tap(u.view(set, R.id.tvBtnConverter));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        u.tap(pop.getContentView().findViewById(R.id.btnSure));
        u.sure(() -> "切换成功".equals(AutomationJobTest.toast()));
        assertEquals(7, ((Number) row("device", "mac", PANEL).get("productId")).intValue());
        assertEquals(7, HomeJobs.node(PANEL).productId);
    }

    /**
     * A low-power panel's cabinet settings (PanelCabinetSetAtv, PopPanelCabinetSet): the room's lights picked, its four
     * keys set at once (on, brighter, off, warmer) on the server and on the node. The wall panel is a low-power
     * four-key one for this test only.
     */
    @Test
    public void setALowPowerPanelsKeysForTheCabinet() throws Exception {
        com.google.gson.JsonObject mesh = com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("../stubs/connectedmesh/mesh-nodes.json")), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        for (com.google.gson.JsonElement n : mesh.getAsJsonArray("nodes")) {
            com.google.gson.JsonObject node = n.getAsJsonObject();
            if (!PANEL.equals(node.get("mac").getAsString())) continue;
            node.addProperty("lowPower", true);
            node.getAsJsonArray("units").add(com.google.gson.JsonParser.parseString("{\"name\": \"Key 4\", \"onoff\": false, \"groups\": []}"));
        }
        java.io.File nodes = java.io.File.createTempFile("mesh-nodes-cabinet", ".json");
        java.nio.file.Files.write(nodes.toPath(), mesh.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        System.setProperty("mesh.nodes", nodes.getPath());
        try {
            SmartUser u = new SmartUser(null);
            for (Map<String, Object> type : SmartUser.cloud.store().rows("deviceType"))
                if (((Number) type.get("appId")).intValue() == 61699) ((Map<String, Object>) type.get("attributes")).put("lowPower", true);
            PanelListAtv list = panelList(u);
            u.tapRow(u.view(list, R.id.mRecycler), "Wall panel", R.id.llPanel);
            PanelSetAtv set = u.next(PanelSetAtv.class, 10000);
            u.tap(u.view(set, R.id.llCabinetSet));
            PanelCabinetSetAtv cabinet = u.next(PanelCabinetSetAtv.class, 10000);
            RecyclerView targets = u.view(cabinet, R.id.mRecyclerRight);
            u.sure(() -> HomesJobTest.shows(targets, "Living room所有灯光"));
            u.tapRow(targets, "Living room所有灯光", R.id.mGroupCheckbox);
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            u.tap(pop.getContentView().findViewById(R.id.btnSure));
            u.sure(cabinet::isDestroyed);

            // each key on the server for the living room (20, type 4) and on the node for its light group (2)
            int[] functions = {1, 5, MeshUtil.Companion.getAutoAble() ? 8 : 2, 13};
            for (int k = 0; k < 4; k++) {
                assertEquals(4, ((Number) button(k).get("btnType")).intValue());
                assertEquals(20, ((Number) button(k).get("allId")).intValue());
                assertEquals(functions[k], ((Number) button(k).get("funType")).intValue());
                byte[] key = binding(k);
                assertEquals(1, key[0]);
                assertEquals(functions[k], key[1]);
                assertEquals(2, key[4]);
            }
        } finally {
            System.clearProperty("mesh.nodes");
            nodes.delete();
        }
    }

    /** The list's find button: the panel's backlight blinks while the dialog shows, then takes its levels back. */
    @Test
    public void findAPanel() {
        SmartUser u = new SmartUser(null);
        PanelListAtv list = panelList(u);
        u.tapRow(u.view(list, R.id.mRecycler), "Wall panel", R.id.tvSetting);
        View find = shown(u, R.id.btnFind);
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        u.waitFor(() -> {
            byte[] levels = MeshService.getInstance().vendorKept(PANEL, "0005:0B");
            if (levels != null) seen.add(Util.byte2short(levels, 1) & 0xFFFF);
            return seen.size() > 1;
        }, 5000);
        assertTrue(seen.contains(0xFFFF) && seen.contains(0));
        // the blinking ends (about 10 s) and the dialog closes; the panel is back at the levels it reported (0)
        u.sure(() -> !find.isShown());
        byte[] after = MeshService.getInstance().vendorKept(PANEL, "0005:0B");
        assertEquals(0, Util.byte2short(after, 1));
        assertEquals(0, Util.byte2short(after, 3));
    }

    /** The list's menu: the panel renamed (Edit), moved to the bedroom (Move), out of its room (Remove), then refused. */
    @Test
    public void renameMoveAndRemoveAPanel() {
        SmartUser u = new SmartUser(null);
        PanelListAtv list = panelList(u);
        RecyclerView rows = u.view(list, R.id.mRecycler);
        u.sure(() -> HomesJobTest.shows(rows, "Wall panel"));
        u.tap(u.view(list, R.id.tvMenu));
        spinner(u, "编辑");
        u.tapRow(rows, "Wall panel", R.id.llName);
        u.type(shown(u, R.id.edtName), "Hall panel");
        u.tap(shown(u, R.id.btnSure));
        u.sure(() -> "Hall panel".equals(row("device", "mac", PANEL).get("deviceName")) && HomesJobTest.shows(rows, "Hall panel"));

        u.tap(u.view(list, R.id.tvMenu));
        u.tap(u.view(list, R.id.tvMenu));
        spinner(u, "更改房间");
        u.tapRow(rows, "Hall panel", R.id.ivCheck);
        u.tap(u.view(list, R.id.rlBtn));
        RecyclerView rooms = shown(u, R.id.mRecycler);
        u.sure(() -> HomesJobTest.shows(rooms, "Bedroom"));
        u.tapRow(rooms, "Bedroom", -1);
        u.sure(() -> ((Number) row("device", "mac", PANEL).get("roomId")).intValue() == 21);
        // the node: its keys in the bedroom's room group (5)
        u.sure(() -> HomeJobs.node(PANEL).unitInfoList.get(0).groupList.contains(5));

        u.tap(u.view(list, R.id.tvMenu));
        u.tap(u.view(list, R.id.tvMenu));
        spinner(u, "移出房间");
        u.sure(() -> HomesJobTest.shows(rows, "Hall panel"));
        u.tapRow(rows, "Hall panel", R.id.btnDel);
        u.tap(shown(u, R.id.btnHintRight));
        u.sure(() -> ((Number) row("device", "mac", PANEL).get("roomId")).intValue() == -1);
        // listed among the panels in no room: removing it again is refused
        u.tapRow(u.view(list, R.id.mRecyclerLeft), "未分配房间", -1);
        u.sure(() -> !u.dialogSays("正在将面板移除房间...") && HomesJobTest.shows(rows, "Hall panel"));
        u.tapRow(rows, "Hall panel", R.id.btnDel);
        u.sure(() -> u.dialogSays("当前面板不在房间内，若需要将设备从系统内删除，请前往新增设备中进行操作。"));
    }
}
