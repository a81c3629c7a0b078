package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.SettingMainAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.device.NewDevAtv;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** S6: new devices, from the home screen's settings entry. */
@RunWith(RobolectricTestRunner.class)
public class NewDevicesJobTest {
    static final String NEW_MAC = "A4:C1:38:10:00:06";

    /** HomeAtv → ivEdit (shown once connected) → SettingMainAtv. */
    static SettingMainAtv settings(SmartUser u, HomeAtv home) {
        u.sure(() -> u.view(home, R.id.ivEdit).getVisibility() == android.view.View.VISIBLE);
        u.tap(u.view(home, R.id.ivEdit));
        return u.next(SettingMainAtv.class, 10000);
    }

    static DeviceBean node(String mac) {
        for (DeviceBean d : MeshService.getInstance().API_get_list()) {
            if (d.btAddrStr.equals(mac)) return d;
        }
        return null;
    }

    static Map<String, Object> deviceRow(String mac) {
        for (Map<String, Object> r : SmartUser.cloud.store().rows("device")) {
            if (mac.equals(r.get("mac"))) return r;
        }
        return null;
    }

    /** The view id in the last shown of the dialogs showing that hold it (a progress dialog may show over it). */
    @SuppressWarnings("unchecked")
    static <T extends android.view.View> T shown(SmartUser u, int id) {
        android.view.View[] v = new android.view.View[1];
        u.sure(() -> {
            java.util.List<android.app.Dialog> all = org.robolectric.shadows.ShadowDialog.getShownDialogs();
            for (int k = all.size() - 1; k >= 0; k--) {
                if (all.get(k).isShowing() && (v[0] = all.get(k).findViewById(id)) != null) return true;
            }
            return false;
        });
        return (T) v[0];
    }

    /** NewDevAtv: the add button, the scan dialog lists the discoverable node, the user picks it. */
    static NewDevAtv addNewLight(SmartUser u, SettingMainAtv s) {
        // the server holds no record of it yet, as in the data file (an earlier test in this JVM may have saved it)
        Map<String, Object> old = deviceRow(NEW_MAC);
        if (old != null) SmartUser.cloud.store().remove("device", old.get("id"));
        u.tapRow(u.view(s, R.id.mRecycler), "新增设备", -1);
        NewDevAtv atv = u.next(NewDevAtv.class, 10000);
        u.tap(u.view(atv, R.id.btnAdd));
        u.tapRow(shown(u, R.id.mRecycler), NEW_MAC, -1);
        u.sure(() -> node(NEW_MAC) != null && deviceRow(NEW_MAC) != null && !node(NEW_MAC).unitInfoList.get(0).groupList.isEmpty());
        return atv;
    }

    @Test
    public void addRenameAndDeleteANewDevice() {
        SmartUser u = new SmartUser(null);
        NewDevAtv atv = addNewLight(u, settings(u, u.home("13800000001", "123456")));
        // joined with a light's default groups, saved on the server outside any room
        assertEquals(java.util.Arrays.asList(0, 255), node(NEW_MAC).unitInfoList.get(0).groupList);
        assertEquals(-1, ((Number) deviceRow(NEW_MAC).get("roomId")).intValue());
        RecyclerView list = u.view(atv, R.id.mRecycler);
        u.tapRow(list, "New light", R.id.ivEditName);
        u.type(shown(u, R.id.edtName), "Desk lamp");
        u.tap(shown(u, R.id.btnSure));
        u.sure(() -> "Desk lamp".equals(deviceRow(NEW_MAC).get("deviceName")) && "Desk lamp".equals(node(NEW_MAC).deviceName));
        u.tapRow(list, "Desk lamp", R.id.btnDel);
        u.tap(shown(u, R.id.btnHintRight));
        u.sure(() -> deviceRow(NEW_MAC) == null && node(NEW_MAC) == null);
    }

    /** EditDeviceDialog's checks: a name must be given and fit the mesh's 30 bytes; the server keeps the old one. */
    @Test
    public void emptyOrLongDeviceNamesAreRefused() {
        SmartUser u = new SmartUser(null);
        NewDevAtv atv = addNewLight(u, settings(u, u.home("13800000001", "123456")));
        u.tapRow(u.view(atv, R.id.mRecycler), "New light", R.id.ivEditName);
        u.type(shown(u, R.id.edtName), "");
        u.tap(shown(u, R.id.btnSure));
        u.type(shown(u, R.id.edtName), "一二三四五六七八九十一");
        u.tap(shown(u, R.id.btnSure));
        assertTrue(shown(u, R.id.edtName).isShown());
        u.waitFor(() -> false, 1500);
        assertEquals("New light", deviceRow(NEW_MAC).get("deviceName"));
    }
}
