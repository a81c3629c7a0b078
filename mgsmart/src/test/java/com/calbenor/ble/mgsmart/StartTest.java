package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.Splash2Activity;
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv;
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv;
import com.calbenor.ble.mgsmart.uipad.HDMainActivity;
import com.calbenor.ble.mgsmart.uipad.atv.SplashActivity;
import com.calbenor.ble.mgsmart.utils.AccountUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BleUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

/** The phone and pad programs' start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }


    @Test
    public void firstStartReachesLoginOnceAfterTheAgreement() {
        SmartUser u = new SmartUser(null);
        u.agree(Splash2Activity.class);
        assertEquals("", AccountUtils.Companion.getInstance().getToken());
        u.logIn((LoginAtv) u.current, "13800000001", "123456");
        u.next(UserInfoAtv.class, 15000);
        u.idle();
        // the log-in screen opens the homes list once
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** A stored token that the server confirms only after the splash's minimum stay still skips the log-in. */
    @Test
    public void aValidTokenConfirmedLastSkipsTheLogIn() throws InterruptedException {
        SmartUser u = new SmartUser(null);
        u.logIn(u.agree(Splash2Activity.class), "13800000001", "123456");
        u.next(UserInfoAtv.class, 15000);
        CountDownLatch confirmed = new CountDownLatch(1);
        SmartUser.cloud.answerAfter("api/checkToken", confirmed);
        u.restart(Splash2Activity.class);
        // the minimum stay is a 3 s timer on its own thread
        Thread.sleep(3500);
        confirmed.countDown();
        u.next(UserInfoAtv.class, 15000);
    }

    /** The owner logs in and connects m_Home; the app's state stays for the next start. */
    private static SmartUser connected() {
        SmartUser u = new SmartUser(null);
        u.home("13800000001", "123456");
        return u;
    }

    @Test
    public void storedTokenAndHomeReachHomeConnected() {
        SmartUser u = connected();
        u.restart(Splash2Activity.class);
        u.next(HomeAtv.class, 20000);
        u.sure(() -> MeshService.getInstance().API_get_connection_status());
        assertEquals(123456789, BleUtil.byte2int(MeshService.getInstance().API_get_mesh_info()));
    }

    @Test
    public void noNetworkGivesTheOfflineDialog() {
        SmartUser u = connected();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        u.restart(Splash2Activity.class);
        u.sure(() -> u.dialogSays("当前网络不可用，请检查！"));
        // offline mode goes on with the stored home
        u.tap(u.inDialog(R.id.btnHintLeft));
        u.next(HomeAtv.class, 20000);
    }

    @Test
    public void padStartReachesItsMainScreen() {
        SmartUser u = connected();
        BuildConfig.FLAVOR = "pad";
        try {
            u.restart(SplashActivity.class);
            u.next(HDMainActivity.class, 20000);
        } finally {
            BuildConfig.FLAVOR = "phone";
        }
    }
}
