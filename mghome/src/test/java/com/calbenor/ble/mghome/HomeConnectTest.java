package com.calbenor.ble.mghome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbenor.ble.mghome.ui.atv.HomeMainAtv;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BleUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen connects to the saved home on the next start and rejoins after the link drops. */
@RunWith(RobolectricTestRunner.class)
public class HomeConnectTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        AppUser.end();
    }


    @Test
    public void nextStartConnectsTheSavedHomeAndRejoinsAfterADrop() {
        AppUser u = new AppUser(null);
        u.join(u.logIn(u.agreeAndAllow()), "m_Home(123456789)", "1234");
        u.next(HomeMainAtv.class, 10000);

        u.restart();
        assertFalse(MeshService.getInstance().API_get_connection_status());
        HomeMainAtv home = u.next(HomeMainAtv.class, 10000);
        assertTrue(u.waitFor(() -> MeshService.getInstance().API_get_connection_status(), 5000));
        assertEquals(123456789, BleUtil.byte2int(MeshService.getInstance().API_get_mesh_info()));
        assertEquals(6, MeshService.getInstance().API_get_list().size());

        // the link drops: the screen says so and joins again by itself
        MeshService.getInstance().API_exit_mesh();
        u.idle(0);
        assertTrue(AppUser.toasted("网络连接已断开"));
        assertTrue(u.waitFor(() -> MeshService.getInstance().API_get_connection_status(), 5000));
        assertEquals(6, MeshService.getInstance().API_get_list().size());
        assertFalse(home.isFinishing());
    }
}
