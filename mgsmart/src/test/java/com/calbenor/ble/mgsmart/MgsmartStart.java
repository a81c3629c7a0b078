package com.calbenor.ble.mgsmart;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.Splash2Activity;
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv;
import com.calbenor.ble.mgsmart.uipad.HDMainActivity;
import com.calbenor.ble.mgsmart.uipad.atv.SplashActivity;
import com.calbenor.ble.mgsmart.utils.AppCommUtil;
import com.ralrirex.connectedmesh.lib.MeshService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The mgsmart start commands (not part of the test run):
 * mvn -B -q test -pl mgsmart -Dtest=MgsmartStart -Dsurefire.failIfNoSpecifiedTests=false -Dtest.redirect=false
 * [-Dflavor=pad] [-Dstart.user=13800000001 -Dstart.password=123456]
 * Starts the cloud, MQTT and gateway stand-ins, launches the program's launcher (phone: Splash2Activity;
 * pad: uipad SplashActivity) with the manifest's Application; a first-time user accepts the agreement,
 * allows the permissions and Bluetooth, logs in as the given user of stubs/cloudserver/cloud-data.json
 * and picks the home "m_Home"; the app itself moves on. A PNG of each screen reached goes to
 * mgsmart/target/screens/, and the activity chain is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MgsmartStart {

    @Test
    public void start() {
        File screens = new File("target/screens");
        File[] old = screens.listFiles();
        for (int k = 0; old != null && k < old.length; k++) old[k].delete();
        SmartUser u = new SmartUser(screens);
        try {
            boolean pad = AppCommUtil.INSTANCE.isHDVersions();
            u.logIn(u.agree(pad ? SplashActivity.class : Splash2Activity.class),
                    System.getProperty("start.user", "13800000001"), System.getProperty("start.password", "123456"));
            UserInfoAtv homes = u.next(UserInfoAtv.class, 15000);
            u.allow();
            u.pickHome(homes, "m_Home");
            // connected: back to the app's main screen
            u.back(homes);
            u.next(pad ? (Class) HDMainActivity.class : HomeAtv.class, 20000);
            u.waitFor(() -> false, 3000);
            u.shot(u.current.getClass().getSimpleName() + "-settled");
        } finally {
            System.out.println("mgsmart activity chain: " + String.join(" -> ", u.chain));
            MeshService mesh = MeshService.getInstance();
            System.out.println("mesh: " + (mesh.API_get_connection_status() ? "joined, " + mesh.API_get_list().size() + " devices" : "not joined"));
            System.out.println("screens: " + screens.getAbsolutePath());
        }
    }
}
