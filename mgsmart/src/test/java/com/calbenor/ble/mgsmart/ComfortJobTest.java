package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** S10: the thermostat (3-in-1) panel on HomeAtv's comfort tab and in the set-up's comfort list. */
@RunWith(RobolectricTestRunner.class)
public class ComfortJobTest {
    static final String MAC = "A4:C1:38:10:00:08";
    static final String NAME = "Living room thermostat";
    /** The panel's frame types: 0 mode, 1 AC on/off, 2 AC mode, 3 AC speed, 4 AC set point (tenths), 0x0A floor-heat relay, 0x14 key/background lightness. */
    static final int MODE = 0, AC_ON = 1, AC_MODE = 2, AC_SPEED = 3, AC_TEMP = 4, FH_RELAY = 0x0A, LIGHTNESS = 0x14;

    /** The panel node's state as it answers a status read (opcode 0x7FB0 {0x00} → {0x01, type, value16, ...}). */
    static Map<Integer, Integer> panel() {
        shadowOf(Looper.getMainLooper()).idle();
        MeshService mesh = MeshService.getInstance();
        MeshCallback app = mesh.mCallback;
        byte[][] answer = new byte[1][];
        mesh.API_register_mesh_callback(new MeshCallback() {
            @Override
            public void onVendorDataReceived(byte src, byte[] addr, short opcode, byte[] data) {
                answer[0] = data;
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

    /** HomeAtv's comfort tab, its panel list laid out. */
    static View comfortTab(SmartUser u, HomeAtv home) {
        for (int k = 0; k < 3; k++) u.tap(u.view(home, R.id.ivNext));
        assertEquals("舒适", ((TextView) u.view(home, R.id.tvMain)).getText().toString());
        HomeJobs.layout(home);
        return HomeJobs.fragment(home, ComfortFgm.class).getView();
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
        u.sure(() -> panel().get(AC_ON) == 1);
        TextView setPoint = page.findViewById(R.id.tv2);
        u.sure(() -> "22℃".equals(setPoint.getText().toString()) && "24℃".equals(((TextView) page.findViewById(R.id.tv1)).getText().toString()));
        // fan speed 2 (second ring button), heating (second mode), 25 degrees on the wheel (10..32)
        pick(u, page.findViewById(R.id.menuSpeed), 2);
        pick(u, page.findViewById(R.id.menuACMode), 2);
        u.tap(page.findViewById(R.id.bg2));
        wheel(u, 25 - 10 + 1);
        u.sure(() -> panel().get(AC_SPEED) == 2 && panel().get(AC_MODE) == 1 && panel().get(AC_TEMP) == 250);
        assertEquals("25℃", setPoint.getText().toString());
        u.sure(() -> "制暖25°C\n二档".equals(HomeJobs.rowText(list, NAME, R.id.tvInfo)));
    }
}
