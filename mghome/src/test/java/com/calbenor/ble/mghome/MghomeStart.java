package com.calbenor.ble.mghome;

import com.calbenor.ble.mghome.ui.atv.HomeMainAtv;
import com.calbenor.ble.mghome.ui.atv.MeshManagerAtv;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The mghome start command (not part of the test run):
 * mvn -B -q test -pl mghome -Dtest=MghomeStart -Dsurefire.failIfNoSpecifiedTests=false -Dtest.redirect=false
 * Launches SplashActivity with the manifest's Application on the stand-ins; a first-time user
 * accepts the agreement, allows the permissions and Bluetooth, logs in as admin/admin, picks the
 * simulated home "m_Home" and enters its password 1234; the app itself moves on to its home screen.
 * A PNG of each screen reached goes to mghome/target/screens/, and the activity chain is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MghomeStart {

    @Test
    public void start() {
        File screens = new File("target/screens");
        File[] old = screens.listFiles();
        for (int k = 0; old != null && k < old.length; k++) old[k].delete();
        AppUser u = new AppUser(screens);
        try {
            run(u);
        } finally {
            System.out.println("mghome activity chain: " + String.join(" -> ", u.chain));
            MeshService mesh = MeshService.getInstance();
            System.out.println("mesh: " + (mesh.API_get_connection_status() ? "joined home "
                    + BleUtil.byte2int(mesh.API_get_mesh_info()) + ", " + mesh.API_get_list().size() + " devices" : "not joined"));
            System.out.println("screens: " + screens.getAbsolutePath());
        }
    }

    private void run(AppUser u) {
        MeshManagerAtv meshes = u.logIn(u.agreeAndAllow());
        u.join(meshes, "m_Home(123456789)", "1234");
        u.next(HomeMainAtv.class, 15000);
        u.waitFor(() -> false, 2000);
        u.shot("HomeMainAtv-connected");
    }
}
