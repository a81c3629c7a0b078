/*
 * Drives HomeMainAtv under Robolectric against the joined HOME mesh, on a tall screen so that the
 * lists lay out several rows as children that the tests can index. Before each test, setUp puts
 * the curtain in groups 0 and 254, saves an "Evening" scene from the light's present state, and
 * stores a low-power motion sensor; it checks each of these async results through u.sure. The
 * first test moves between pages through the PopMain popup, sets exact lightness and temperature
 * with number pickers, taps the light off, moves the curtain, runs the scene and opens the
 * sensor's settings. It then checks that the history lists those five commands. The second test
 * checks that the pickers need a selected light and open at its present values. After each click
 * the main looper is idled so that posted work runs before anything is asserted.
 */
package com.calbenor.ble.mghome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.calbenor.ble.mghome.AppUser.node;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.calbenor.ble.mgsmart.ui.custom.numberpick.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbenor.ble.mghome.ui.atv.HomeMainAtv;
import com.calbenor.ble.mghome.ui.atv.MsgHistoryAtv;
import com.calbenor.ble.mghome.ui.atv.edit.LowPowerSensorSettingAtv;
import com.calbenor.ble.mghome.ui.fgm.CurtainFgm;
import com.calbenor.ble.mghome.ui.fgm.LightFgm;
import com.calbenor.ble.mghome.ui.fgm.SceneFgm;
import com.calbenor.ble.mghome.ui.fgm.SafetyFgm;
import com.calbenor.ble.mghome.model.deal.LowPowerModel;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.calbenor.ble.mghome.entity.LowPowerBleBean;
import com.calbenor.ble.mghome.entity.SceneBean;
import com.calbenor.ble.mghome.model.deal.SceneModel;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Home control on HomeMainAtv's pages, sent commands kept in the history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class HomeControlJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        AppUser.end();
    }

    private AppUser u;

    @Before
    public void setUp() throws Exception {
        u = AppUser.joined(AppUser.HOME, "m_Home");
        // the curtain as BleMainAtv leaves a device it added: in group 0 and the whole-home curtain group 254
        MeshService.getInstance().setGroups(node("A4:C1:38:10:00:03").vAddr, -2147418113, Arrays.asList(0, 254), (byte) 2);
        // a scene "Evening" with the living-room light as it is now (on, full), saved as AddSceneAtv saves one
        SceneBean evening = new SceneBean();
        evening.setUserId("admin");
        evening.setMeshId(123456789);
        evening.setSceneName("Evening");
        // A one-element array lets the subscribe lambdas hand a result to the u.sure checks. It
        // first carries the scene save's code and is then set back to 0 by the sensor insert.
        int[] saved = {0};
        new SceneModel().onSaveSceneInMesh(evening, Arrays.asList(MGDeviceUtils.createMyBle(node("A4:C1:38:10:00:01"))),
                new ArrayList<>(), new ArrayList<>()).subscribe(code -> saved[0] = code);
        // 200 is the code the scene save emits when it succeeds; HomeRulesTest asserts the same
        // code when a free scene id exists.
        u.sure(() -> saved[0] == 200);
        // the motion sensor as BleMainPresenter.enterLowPowerBle stores it, then named and moved to the living room (101)
        LowPowerBleBean sensor = new LowPowerBleBean();
        sensor.setMac("A4:C1:38:10:00:05");
        sensor.setName("Hall sensor");
        sensor.setRoomId(101);
        sensor.setMeshId(MeshUtils.getMeshId());
        sensor.setUserId("admin");
        sensor.setDeviceType(61817);
        sensor.setDevType(61817);
        sensor.setProductId(4);
        sensor.setLowPower(true);
        // The emitted id is ignored. Changing saved[0] from 200 to 0 only marks that the insert
        // emitted, so the next check cannot pass before the insert has happened.
        new LowPowerModel().insertLowPower(sensor).subscribe(id -> saved[0] = 0);
        u.sure(() -> saved[0] == 0);
    }

    /**
     * Returns the view of the first fragment in the manager that is an instance of c, or null when
     * none is there; a caller then fails with a NullPointerException, not an assertion message.
     */
    static View page(HomeMainAtv home, Class<?> c) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return f.getView();
        return null;
    }

    @Test
    public void lightsFromThePopMainMenuWithExactValues() throws Exception {
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs whatever its start-up posted.
        HomeMainAtv home = Robolectric.buildActivity(HomeMainAtv.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView tvTemp = home.findViewById(R.id.tvTemp);                    // scene page: weather header
        u.sure(() -> "温度 23℃".equals(tvTemp.getText().toString()));
        assertEquals("北京朝阳", ((TextView) home.findViewById(R.id.tvLocation)).getText().toString());
        assertEquals("", AppUser.shown(home.getWindow().getDecorView(), R.id.tvHomeName, R.id.tvArea, R.id.tvAir)); // the app fills none

        home.findViewById(R.id.tvMain).performClick();                      // PopMain → lights
        shadowOf(Looper.getMainLooper()).idle();
        // The PopMain menu is a PopupWindow and not part of the activity's views, so it is read
        // from the popup that Robolectric recorded last.
        PopupWindow pop = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.llBtnLight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("灯光", ((TextView) home.findViewById(R.id.tvMain)).getText().toString());

        View page = page(home, LightFgm.class);
        RecyclerView rv = page.findViewById(R.id.mRecycler);
        // The test waits until the first row is bound. Clicking its llLight selects that light for
        // the page's lightness, temperature and button controls.
        u.sure(() -> rv.getChildCount() > 0 && rv.getChildAt(0).findViewById(R.id.llLight) != null);
        rv.getChildAt(0).findViewById(R.id.llLight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Living room light", ((TextView) rv.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        TextView tvLight = page.findViewById(R.id.tvLight);                 // exact lightness: 30 %
        tvLight.performClick();
        PopupWindow sel = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) sel.getContentView().findViewById(R.id.mLightnessPick)).setValue(4);
        sel.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        TextView tvTemperature = page.findViewById(R.id.tvTemperature);     // exact colour temperature: 4500 K
        tvTemperature.performClick();
        sel = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) sel.getContentView().findViewById(R.id.mPick)).setValue(5);
        sel.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        DeviceBean light = node("A4:C1:38:10:00:01");
        // Worked values: 65535 × 30 / 100 = 19660.5, kept as 19660; half of 65535 is 32767.5, kept
        // as 32767. The & 0xFFFF keeps the low 16 bits, so each level compares as an unsigned
        // 0–65535 value.
        u.sure(() -> (light.unitInfoList.get(0).ctl.lightness & 0xFFFF) == 19660         // 30 % of 65535
                && (light.unitInfoList.get(0).ctl.temperature & 0xFFFF) == 32767);                      // 4500 K = 50 %
        assertEquals("30% 4500K", ((TextView) rv.getChildAt(0).findViewById(R.id.tvInfo)).getText().toString());

        View btn = page.findViewById(R.id.mLightBtn);                       // tap the middle button: off
        // The button is drawn once into an off-screen bitmap of its own size before the touch
        // events are dispatched to it.
        btn.draw(new Canvas(Bitmap.createBitmap(btn.getWidth(), btn.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // An ACTION_DOWN and an ACTION_UP 50 ms apart, both at the centre, make one tap on the
        // middle of the button.
        btn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, btn.getWidth() / 2f, btn.getHeight() / 2f, 0));
        btn.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, btn.getWidth() / 2f, btn.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        u.sure(() -> !light.unitInfoList.get(0).onoff);

        home.findViewById(R.id.tvMain).performClick();                      // PopMain → curtains, open 5 % more
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llBtnCurtain).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View curtains = page(home, CurtainFgm.class);
        RecyclerView crv = curtains.findViewById(R.id.mRecycler);
        u.sure(() -> crv.getChildCount() > 0 && crv.getChildAt(0).findViewById(R.id.llLight) != null);
        crv.getChildAt(0).findViewById(R.id.llLight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        curtains.findViewById(R.id.ivJian).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 55 % is the earlier 50 % plus the 5 % step; 55 × 65535 = 3604425, and integer division
        // by 100 gives 36044.
        u.sure(() -> (node("A4:C1:38:10:00:03").unitInfoList.get(0).level & 0xFFFF) == 55 * 65535 / 100);

        home.findViewById(R.id.tvMain).performClick();                      // PopMain → scenes: Evening brings the light back
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llBtnScene).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView srv = page(home, SceneFgm.class).findViewById(R.id.mRecycler);
        // Evening is the second row, not the first, so the test waits for at least two bound rows
        // before reading row 1.
        u.sure(() -> srv.getChildCount() > 1 && srv.getChildAt(1).findViewById(R.id.tvSceneName) != null);
        assertEquals("Evening", ((TextView) srv.getChildAt(1).findViewById(R.id.tvSceneName)).getText().toString());
        srv.getChildAt(1).findViewById(R.id.llScene).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Running the scene restores the on, full state captured in setUp, undoing the earlier off
        // tap and the 30 % lightness.
        assertTrue(light.unitInfoList.get(0).onoff);
        assertEquals(65535, light.unitInfoList.get(0).ctl.lightness & 0xFFFF);

        home.findViewById(R.id.tvMain).performClick();                      // PopMain → safety: the sensor and its settings
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llBtnSafety).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView safety = page(home, SafetyFgm.class).findViewById(R.id.mRecycler);
        u.sure(() -> safety.getChildCount() > 0 && safety.getChildAt(0).findViewById(R.id.tvName) != null);
        assertEquals("Hall sensor", ((TextView) safety.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("", AppUser.shown(safety.getChildAt(0), R.id.tvInfo));  // no placeholder
        safety.getChildAt(0).performClick();
        // Robolectric records a started activity but does not launch it, so the test builds
        // LowPowerSensorSettingAtv itself from the recorded intent.
        LowPowerSensorSettingAtv sensorAtv = Robolectric.buildActivity(LowPowerSensorSettingAtv.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("感应器设置", ((TextView) sensorAtv.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("", AppUser.shown(sensorAtv.getWindow().getDecorView(), R.id.tvName));
        assertNull(ShadowDialog.getLatestDialog());                         // it got its sensor (else a dialog says the data is bad)

        curtains.findViewById(R.id.btnHistory).performClick();              // the history lists what was sent, newest first
        // History is built the same way from the intent that the history button recorded.
        MsgHistoryAtv history = Robolectric.buildActivity(MsgHistoryAtv.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView msgs = history.findViewById(R.id.mRecycler);
        // texts reads only rows laid out as children, so the test waits for at least five before
        // it compares the first five.
        u.sure(() -> msgs.getChildCount() > 4);
        // Read newest first, the entries are the scene, the curtain, the off tap, the temperature
        // and the lightness: the reverse of the order they were sent.
        assertEquals(Arrays.asList("Evening已执行。", "全屋窗帘开启 55% 已执行。", "Living room light已执行关闭。",
                "Living room light更改色温4500K 已执行。", "Living room light更改亮度30% 已执行。"), texts(msgs).subList(0, 5));
    }

    @Test
    public void thePickersNeedASelectedLightAndStartAtItsValue() throws Exception {
        // A fresh activity over a fresh setUp, so the light is on and at full lightness again, as
        // the Evening scene saved it.
        HomeMainAtv home = Robolectric.buildActivity(HomeMainAtv.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) home.findViewById(R.id.mPager)).setCurrentItem(1);      // lights
        shadowOf(Looper.getMainLooper()).idle();
        View page = page(home, LightFgm.class);
        RecyclerView rv = page.findViewById(R.id.mRecycler);
        // Both light rows are bound before anything is tapped, so the tap on tvLight below happens
        // while the list exists but nothing is selected.
        u.sure(() -> rv.getChildCount() > 1 && rv.getChildAt(1).findViewById(R.id.llLight) != null);
        page.findViewById(R.id.tvLight).performClick();                     // nothing selected: no picker
        shadowOf(Looper.getMainLooper()).idle();
        // No popup has been shown yet in this test, so a null latest popup proves that the
        // lightness tap opened none.
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        rv.getChildAt(0).findViewById(R.id.llLight).performClick();         // full and 4500 K (32768)
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.tvLight).performClick();
        PopupWindow sel = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Both pickers start at the selected light's stored values, not at a fixed default.
        assertEquals(11, ((NumberPicker) sel.getContentView().findViewById(R.id.mLightnessPick)).getValue());   // 100%
        sel.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.tvTemperature).performClick();
        sel = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(5, ((NumberPicker) sel.getContentView().findViewById(R.id.mPick)).getValue());             // 4500K
    }

    /**
     * Reads the tvMsg text of each row that the RecyclerView has laid out as a child, in child
     * order; rows not laid out are left out.
     */
    private static List<String> texts(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvMsg)).getText().toString());
        return out;
    }
}
