package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.SettingMainAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.comfort.ComfortListAct;
import com.calbenor.ble.mgsmart.ui.atv.setting.comfort.TriadPanelConfigAtv;
import com.calbenor.ble.mgsmart.ui.custom.numberpick.NumberPicker;
import com.calbenor.ble.mgsmart.ui.custom.sectormenu.SectorMenuButton;
import com.calbenor.ble.mgsmart.ui.fgm.ComfortFgm;
import com.ralrirex.connectedmesh.lib.MeshCallback;
import com.ralrirex.connectedmesh.lib.MeshService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The thermostat (3-in-1) panel on HomeAtv's comfort tab and in the set-up's comfort list. */
@RunWith(RobolectricTestRunner.class)
public class ComfortJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }

    static final String MAC = "A4:C1:38:10:00:08";
    static final String NAME = "Living room thermostat";
    /** The panel's frame types: 0 mode, 1 AC on/off, 2 AC mode, 3 AC speed, 4 AC set point (tenths), 6 and 0x0A the AC and floor-heat relays, 0x14 key/background lightness. */
    static final int MODE = 0, AC_ON = 1, AC_MODE = 2, AC_SPEED = 3, AC_TEMP = 4, AC_RELAY = 6, FH_RELAY = 0x0A, LIGHTNESS = 0x14;

    /** The panel node's state as it answers a status read (opcode 0x7FB0 {0x00} → {0x01, type, value16, ...}). */
    static Map<Integer, Integer> panel() {
        shadowOf(Looper.getMainLooper()).idle();
        MeshService mesh = MeshService.getInstance();
        MeshCallback app = mesh.mCallback;
        byte[][] answer = new byte[1][];
        mesh.API_register_mesh_callback(new MeshCallback() {
            // the full status answers the read; a set's single-value answer still reaches the app
            @Override
            public void onVendorDataReceived(byte src, byte[] addr, short opcode, byte[] data) {
                if (data.length > 4) answer[0] = data;
                else if (app != null) app.onVendorDataReceived(src, addr, opcode, data);
            }

            @Override
            public void onVendorDataReceived(byte src, byte[] addr, short opcode, byte[] data, java.util.List<Integer> groups) {
                if (data.length <= 4 && app != null) app.onVendorDataReceived(src, addr, opcode, data, groups);
            }
        });
        try {
            mesh.vendorSend(HomeJobs.node(MAC).vAddr, 0, 0x7FB0, new byte[]{0});
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            mesh.API_register_mesh_callback(app);
        }
        Map<Integer, Integer> state = new HashMap<>();
        for (int i = 1; i + 2 < answer[0].length; i += 3)
            state.put(answer[0][i] & 0xFF, ((answer[0][i + 1] & 0xFF) << 8) | (answer[0][i + 2] & 0xFF));
        return state;
    }

    /** Whether the panel node holds this value for a frame type. */
    static boolean holds(int type, int value) {
        return Integer.valueOf(value).equals(panel().get(type));
    }

    /** HomeAtv's comfort tab, its panel list laid out. */
    static View comfortTab(SmartUser u, HomeAtv home) {
        View page = HomeJobs.nextTab(u, home, 3, ComfortFgm.class);
        assertEquals("舒适", ((TextView) u.view(home, R.id.tvMain)).getText().toString());
        return page;
    }

    static void touchAt(View v, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The sector menu: a tap on its face opens the ring, a tap on ring button index picks it (button 1 on top, clockwise). */
    static void pick(SmartUser u, SectorMenuButton menu, int index) {
        float w = menu.getWidth(), h = menu.getHeight(), half = Math.min(w, h) / 2f, ring = half - half * 0.27f;
        touchAt(menu, w / 2, h / 2);
        u.idle(600);
        double angle = Math.toRadians(-90 + 360.0 * (index - 1) / (menu.getButtonDatas().size() - 1));
        touchAt(menu, (float) (w / 2 + ring * Math.cos(angle)), (float) (h / 2 + ring * Math.sin(angle)));
        u.idle(600);
    }

    /** The wheel the app shows last: set to the given row and closed. */
    static void wheel(SmartUser u, int value) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) pop.getContentView().findViewById(R.id.wheel)).setValue(value);
        pop.dismiss();
        u.idle();
    }

    @Test
    public void panelSwitchedOnAndSetFromTheComfortTab() {
        SmartUser u = new SmartUser(null);
        View page = comfortTab(u, HomeJobs.home(u));
        RecyclerView list = HomeJobs.list(page.findViewById(R.id.refreshLayout), R.id.rvDevice);
        u.tapRow(list, NAME, -1);
        // on (a long press): the node's air conditioner goes on, the panel shows the room's and the set temperature
        page.findViewById(R.id.btnOnOff).performLongClick();
        u.sure(() -> holds(AC_ON, 1));
        TextView setPoint = page.findViewById(R.id.tv2);
        u.sure(() -> "22℃".equals(setPoint.getText().toString()) && "24℃".equals(((TextView) page.findViewById(R.id.tv1)).getText().toString()));
        // fan speed 2 (second ring button), heating (second mode), 25 degrees on the wheel (10..32)
        pick(u, page.findViewById(R.id.menuSpeed), 2);
        pick(u, page.findViewById(R.id.menuACMode), 2);
        u.tap(page.findViewById(R.id.bg2));
        wheel(u, 25 - 10 + 1);
        u.sure(() -> holds(AC_SPEED, 2) && holds(AC_MODE, 1) && holds(AC_TEMP, 250));
        assertEquals("25℃", setPoint.getText().toString());
        u.sure(() -> "制暖25°C\n二档".equals(HomeJobs.rowText(list, NAME, R.id.tvInfo)));
    }

    /** The server's settings row of the panel. */
    static Map<String, Object> config() {
        return SmartUser.cloud.store().byId("triadPanelConfig", 36);
    }

    /** Set-up → 舒适管理 (S id 11) → ComfortListAct → the panel's TriadPanelConfigAtv. */
    static TriadPanelConfigAtv settings(SmartUser u) {
        ComfortListAct list = NewDevicesJobTest.setting(u, HomeJobs.home(u), "舒适管理", ComfortListAct.class);
        u.tapRow(u.view(list, R.id.mRecycler), NAME, -1);
        return u.next(TriadPanelConfigAtv.class, 10000);
    }

    @Test
    public void panelSettingsGoToTheServerAndTheNode() {
        SmartUser u = new SmartUser(null);
        TriadPanelConfigAtv atv = settings(u);
        TextView mode = u.view(atv, R.id.tvPanelMode);
        assertEquals("空调模式", mode.getText().toString());
        // floor heating: saved, then the node takes the mode and swaps the relays (AC's off, floor heat's on)
        u.tap(u.view(atv, R.id.llPanelModel));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        u.tapRow(pop.getContentView().findViewById(R.id.rvData), "地暖", -1);
        u.sure(() -> ((Number) config().get("triadPanelMode")).intValue() == 2);
        u.sure(() -> holds(MODE, 2) && holds(AC_RELAY, 0) && holds(FH_RELAY, 0x0101));
        u.sure(() -> "地暖模式".equals(mode.getText().toString()));
        // key lightness 55% (third row of the wheel): the server keeps both levels, the node gets them in one frame
        u.tap(u.view(atv, R.id.llKeyLightness));
        wheel(u, 3);
        u.sure(() -> ((Number) config().get("keyLightness")).intValue() == 55 && holds(LIGHTNESS, (55 << 8 | 85)));
        assertEquals("55%", ((TextView) u.view(atv, R.id.tvKeyLightness)).getText().toString());
    }

    /**
     * The comfort tab's rules: with no panel chosen nothing reaches the mesh; the set-point wheel opens at the set
     * point (closed untouched, it changes nothing); a mode's tab lists only the panels set to that mode.
     */
    @Test
    public void comfortTabRules() {
        SmartUser u = new SmartUser(null);
        View page = comfortTab(u, HomeJobs.home(u));
        RecyclerView list = HomeJobs.list(page.findViewById(R.id.refreshLayout), R.id.rvDevice);
        page.findViewById(R.id.btnOnOff).performLongClick();
        u.waitFor(() -> false, 1000);
        assertTrue(holds(AC_ON, 0));
        u.tapRow(list, NAME, -1);
        page.findViewById(R.id.btnOnOff).performLongClick();
        u.sure(() -> holds(AC_ON, 1));
        u.tap(page.findViewById(R.id.bg2));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        u.waitFor(() -> false, 1000);
        assertTrue(holds(AC_TEMP, 220));
        assertEquals("22℃", ((TextView) page.findViewById(R.id.tv2)).getText().toString());
        // floor heating's tab: the panel works as an air conditioner, so it is not listed there
        ((com.google.android.material.tabs.TabLayout) page.findViewById(R.id.tabLayout)).getTabAt(1).select();
        u.idle();
        assertNull(HomeJobs.rowText(list, NAME, R.id.tvName));
    }

    /** A setting the server does not save (it lost the panel's settings row) is not sent to the panel. */
    @Test
    public void settingTheServerRefusesIsNotSent() {
        SmartUser u = new SmartUser(null);
        TriadPanelConfigAtv atv = settings(u);
        SmartUser.cloud.store().remove("triadPanelConfig", 36);
        u.tap(u.view(atv, R.id.llPanelModel));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        u.tapRow(pop.getContentView().findViewById(R.id.rvData), "地暖", -1);
        u.waitFor(() -> false, 2500);
        assertTrue(holds(MODE, 1));
        assertNull(panel().get(FH_RELAY));
        assertEquals("空调模式", ((TextView) u.view(atv, R.id.tvPanelMode)).getText().toString());
    }
}
