/*
 * Drives demo mode end to end under Robolectric against the simulated cloud store held by
 * SmartUser. The owner logs in, enters demo mode through system settings, opens the demo home
 * without Bluetooth and adds a virtual device, which must then sit in the store under the demo
 * user's home. Resetting must empty that home, and leaving must restore the owner's account. Each
 * systemSetting call ends back on the homes screen, which the next call needs.
 */
package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.engineer.AddAVDDevAct;
import com.calbenor.ble.mgsmart.ui.atv.setting.device.NewDevAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.SystemSettingAtv;
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv;
import com.calbenor.ble.mgsmart.utils.AccountUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Demo ("experience") mode: enter, add a virtual device, reset, leave. */
@RunWith(RobolectricTestRunner.class)
public class DemoModeJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }


    /** SS on the homes screen: one of its demo-mode entries, confirmed. */
    private static void systemSetting(SmartUser u, UserInfoAtv homes, int entry) {
        u.tap(u.view(homes, R.id.tvSystemSetting));
        SystemSettingAtv ss = u.next(SystemSettingAtv.class, 5000);
        u.tap(u.view(ss, entry));
        // Confirming the hint dialog applies the entry; waiting for settings to finish makes sure
        // it closed before returning to the homes screen.
        u.tap(u.inDialog(R.id.btnHintRight));
        u.sure(ss::isFinishing);
        u.backTo(homes);
    }

    private static List<Map<String, Object>> demoDevices() {
        // In demo mode this is the demo user. The mesh row's userId is matched as a Long, so the
        // id is converted through its text, and the first matching home is taken, so at least one
        // must exist.
        Object demoUser = AccountUtils.Companion.getInstance().getUserId();
        Map<String, Object> home = SmartUser.cloud.store().find("mesh", Map.of("userId", Long.valueOf(demoUser.toString()))).get(0);
        return SmartUser.cloud.store().find("device", Map.of("meshId", home.get("id")));
    }

    @Test
    public void aVirtualDeviceJoinsTheDemoHomeWhichResetsAndTheUserLeaves() {
        SmartUser u = new SmartUser(null);
        UserInfoAtv homes = u.homes("13800000001", "123456");
        systemSetting(u, homes, R.id.tvEnterExperience);
        assertTrue(AccountUtils.Companion.getInstance().isExperience());
        // the demo user's home, reached without Bluetooth
        u.tapRow(u.view(homes, R.id.mRecycler), "体验系统", -1);
        u.back(homes);
        HomeAtv home = u.next(HomeAtv.class, 20000);
        NewDevAtv atv = NewDevicesJobTest.setting(u, home, "新增设备", NewDevAtv.class);
        u.tap(u.view(atv, R.id.btnAdd));
        u.tap(NewDevicesJobTest.shown(u, R.id.btnAddAVD));
        AddAVDDevAct virtual = u.next(AddAVDDevAct.class, 5000);
        u.tapRow(u.view(virtual, R.id.rvList), "Demo ceiling light", R.id.mTCheckBox);
        u.tap(u.view(virtual, R.id.tvMenu));
        u.tapRow(NewDevicesJobTest.shown(u, R.id.mRecycler), "AD:00:00:00:00:01", -1);
        // Polls the store until exactly one device sits in the demo home.
        u.sure(() -> demoDevices().size() == 1);
        assertEquals("Demo ceiling light", demoDevices().get(0).get("deviceName"));
        // The MAC appears in only one device row across the whole store, not just in the demo
        // home.
        assertTrue(SmartUser.cloud.store().find("device", Map.of("mac", "AD:00:00:00:00:01")).size() == 1);

        systemSetting(u, homes, R.id.tvResetExperience);
        u.sure(() -> demoDevices().isEmpty());
        systemSetting(u, homes, R.id.tvOutExperience);
        u.sure(() -> !AccountUtils.Companion.getInstance().isExperience());
        // Leaving demo mode brings back the owner's account, shown by its user name and a
        // non-empty token.
        assertEquals("Owner", AccountUtils.Companion.getInstance().getUserInfo().getUserName());
        assertFalse(AccountUtils.Companion.getInstance().getToken().isEmpty());
    }
}
