/*
 * Drives the mesh-management screens as a user would. After the agreement and login, a wrong
 * password for one home leaves the mesh unconnected and shows an error dialog, and the right one
 * opens the home screen and stores the home's id, name and password in MySPUtils. The settings hub
 * then switches to the other home and creates a new one. Each screen is reached from the one
 * before it through AppUser.next with a timeout, so the taps must come in this order.
 */
package com.calbenor.ble.mghome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.calbenor.ble.mghome.ui.atv.HomeMainAtv;
import com.calbenor.ble.mghome.ui.atv.MeshManagerAtv;
import com.calbenor.ble.mghome.ui.atv.edit.BleMainAtv;
import com.calbenor.ble.mghome.ui.atv.edit.EditMainAtv;
import com.calbenor.ble.mghome.ui.fgm.NewDeviceFgm;
import com.calbenor.ble.mghome.utils.MySPUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BleUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The homes the scan finds, joined with their password, switched, and a new one created. */
@RunWith(RobolectricTestRunner.class)
public class MeshManagerTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        // AppUser.end is static, so it clears state shared between tests rather than anything held
        // by one AppUser.
        AppUser.end();
    }


    @Test
    public void scanJoinSwitchAndCreate() {
        // Passes null where MghomeStart passes its screens folder.
        AppUser u = new AppUser(null);
        MeshManagerAtv meshes = u.logIn(u.agreeAndAllow());
        // Rows are matched by the name followed by the id in parentheses, and the office row must
        // already show before any join.
        assertNotNull(AppUser.row(meshes, "m_Office(987654321)"));

        u.join(meshes, "m_Home(123456789)", "9999");
        assertTrue(u.waitFor(() -> u.dialog() != null
                && AppUser.text(u.dialog().getWindow().getDecorView(), "密码错误，请重新输入") != null, 5000));
        // A rejected password must not leave the mesh connected.
        assertFalse(MeshService.getInstance().API_get_connection_status());
        // The error dialog is dismissed before the second join taps the list again.
        u.tap(AppUser.text(u.dialog().getWindow().getDecorView(), "知道了"));

        u.join(meshes, "m_Home(123456789)", "1234");
        HomeMainAtv home = u.next(HomeMainAtv.class, 10000);
        // The stored values come from the row text "m_Home(123456789)": the id inside the
        // parentheses, the name before them and the password as typed.
        assertEquals("123456789", MySPUtils.getLastMeshId());
        assertEquals("1234", MySPUtils.getMeshPwd());
        assertEquals("m_Home", MySPUtils.getLastMeshName());

        // switch: settings hub, network, the other home
        u.tap(u.view(home, R.id.ivEdit));
        EditMainAtv edit = u.next(EditMainAtv.class, 5000);
        u.tap(u.view(edit, R.id.itemNet));
        MeshManagerAtv net = u.next(MeshManagerAtv.class, 5000);
        // Waits up to 10 s for the joined home's connected label before tapping another row.
        assertTrue(u.waitFor(() -> AppUser.text(net.getWindow().getDecorView(), "已连接") != null, 10000));
        u.join(net, "m_Office(987654321)", "4321");
        home = u.next(HomeMainAtv.class, 10000);
        assertEquals("987654321", MySPUtils.getLastMeshId());
        // After the switch the device list holds exactly one entry.
        assertEquals(1, MeshService.getInstance().API_get_list().size());

        // create: a new home gets a random 4-digit id, then the device screen opens to add devices
        u.tap(u.view(home, R.id.ivEdit));
        u.tap(u.view(u.next(EditMainAtv.class, 5000), R.id.itemNet));
        MeshManagerAtv add = u.next(MeshManagerAtv.class, 5000);
        // Waits up to 10 s for the list to fill; the result is not asserted, and the menu tap goes
        // ahead either way.
        u.waitFor(() -> AppUser.row(add, "m_Home(123456789)") != null, 10000);
        u.tap(u.view(add, R.id.tvMenu));
        // The create dialog's title view is expected to be empty.
        assertEquals("", AppUser.shown(u.dialog().getWindow().getDecorView(), R.id.tvTitle)); // no placeholder title
        u.type(u.dialogView(R.id.edtName), "Flat");
        u.type(u.dialogView(R.id.edtPsd), "5678");
        u.tap(u.dialogView(R.id.btnSure));
        BleMainAtv ble = u.next(BleMainAtv.class, 10000);
        assertTrue(ble.getIntent().getBooleanExtra("isCreateMeshMode", false));
        // byte2int turns the mesh info bytes into the id; a 4-digit id lies in 0..9999, so it also
        // differs from the joined home's 123456789.
        int id = BleUtil.byte2int(MeshService.getInstance().API_get_mesh_info());
        assertTrue(id >= 0 && id <= 9999);
        assertNotEquals(123456789, id);
        assertEquals("Flat", MySPUtils.getOnAddMeshName());
        boolean newShown = false;
        // Several fragments can be attached; |= keeps the flag true once the visible NewDeviceFgm
        // is found.
        for (Fragment f : ble.getSupportFragmentManager().getFragments()) {
            newShown |= f instanceof NewDeviceFgm && f.isVisible();
        }
        assertTrue("create mode shows the new-device page", newShown);
    }
}
