package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.FunctionSettingAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.SystemSettingAtv;
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv;
import com.calbenor.ble.mgsmart.ui.fgm.LightFgm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The preferences (SS → FunctionSettingAtv), kept and obeyed on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }


    static FunctionSettingAtv preferences(SmartUser u, SystemSettingAtv settings) {
        u.tap(u.view(settings, R.id.llSystem));
        return u.next(FunctionSettingAtv.class, 5000);
    }

    static void set(SmartUser u, FunctionSettingAtv p, int id, boolean on) {
        CompoundButton s = u.view(p, id);
        if (s.isChecked() != on) u.tap(s);
    }

    /** On a phone's screen: the light page the user swipes to settles and resumes, and loads its lights then. */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void preferencesAreKeptAndObeyed() {
        SmartUser u = new SmartUser(null);
        UserInfoAtv homes = u.homes("13800000001", "123456");
        SystemSettingAtv settings = HandOverJobTest.settings(u, homes);
        FunctionSettingAtv p = preferences(u, settings);
        // a new install: operation messages and vibration on, the whole-house entry off
        assertTrue(((CompoundButton) u.view(p, R.id.msgSwitch)).isChecked());
        assertTrue(((CompoundButton) u.view(p, R.id.vibrationSwitch)).isChecked());
        assertFalse(((CompoundButton) u.view(p, R.id.houseSwitch)).isChecked());
        set(u, p, R.id.msgSwitch, false);
        set(u, p, R.id.vibrationSwitch, false);
        set(u, p, R.id.houseSwitch, true);
        u.back(p);
        // kept: the screen opened again shows them so
        p = preferences(u, settings);
        assertFalse(((CompoundButton) u.view(p, R.id.msgSwitch)).isChecked());
        assertFalse(((CompoundButton) u.view(p, R.id.vibrationSwitch)).isChecked());
        assertTrue(((CompoundButton) u.view(p, R.id.houseSwitch)).isChecked());
        u.back(p);
        u.back(settings);

        u.pickHome(homes, "m_Home");
        u.back(homes);
        HomeAtv home = u.next(HomeAtv.class, 20000);
        // the whole house shows once the home has come from the server
        u.sure(() -> !home.getAllDataList().isEmpty());
        HomeJobs.layout(home);
        // the room choice offers the whole house first
        u.tap(u.view(home, R.id.llSel));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(SmartUser.text(pop.getContentView(), "全屋所有区域"));
        pop.dismiss();
        // lights selected without a buzz; a light switched on: logged on the server, no message bar
        View page = HomeJobs.nextTab(u, home, 1, LightFgm.class);
        u.tap(page.findViewById(R.id.btAllSel));
        Vibrator v = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(0, shadowOf(v).getMilliseconds());
        RecyclerView lights = HomeJobs.list(page.findViewById(R.id.multiListView), R.id.mRecycler);
        u.tap(page.findViewById(R.id.btAllUnSel));
        u.sure(() -> HomeJobs.rowText(lights, "Living room light", R.id.tvName) != null);
        u.tapRow(lights, "Living room light", -1);
        HomeJobs.touch(u, page.findViewById(R.id.mLightBtn));
        u.sure(() -> SmartUser.cloud.store().rows("deviceLog").stream().anyMatch(r -> String.valueOf(r.get("content")).startsWith("Living room light:")));
        u.idle();
        assertEquals(View.GONE, u.view(home, R.id.llMsg).getVisibility());
    }
}
