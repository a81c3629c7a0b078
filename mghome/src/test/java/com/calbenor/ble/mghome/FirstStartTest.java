/*
 * Covers a start from nothing: the agreement is ticked and accepted, the prompts are allowed, and
 * an empty and a wrong password are refused before the admin pair logs in and the mesh manager
 * lists the simulated home. A second case starts joined with Bluetooth off, refuses the enable
 * prompt once, and checks that the log-in screen neither asks again at once nor closes.
 */
package com.calbenor.ble.mghome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.ui.atv.MeshManagerAtv;
import com.calbenor.ble.mghome.ui.atv.login.LoginAtv;
import com.calbenor.ble.mghome.utils.MySPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** First start, agreement, permissions and the local log-in. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        AppUser.end();
    }


    @Test
    public void agreementPermissionsThenOnlyAdminAdminLogsIn() {
        // The constructor resets stored settings, the database and the mesh service, so the launch
        // sees a fresh install; null means no screenshots.
        AppUser u = new AppUser(null);
        u.launch();
        assertFalse("confirm waits for the tick", u.dialogView(R.id.btnSure).isEnabled());
        u.tap(u.dialogView(R.id.ivCheck));
        u.tap(u.dialogView(R.id.btnSure));
        LoginAtv login = u.next(LoginAtv.class, 10000);
        assertTrue(MySPUtils.isLookProtocol());
        // The location permission was granted while next() waited, because answerSystem answers
        // the prompt the app raised.
        assertEquals(PackageManager.PERMISSION_GRANTED, login.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));

        // An empty password is refused with a dialog that must be dismissed before the next try.
        u.type(u.view(login, R.id.edtPassword), "");
        u.tap(u.view(login, R.id.btnLogin));
        assertTrue(u.dialogSays("请输入密码"));
        u.tap(AppUser.text(u.dialog().getWindow().getDecorView(), "知道了"));
        u.type(u.view(login, R.id.edtPassword), "admin1");
        u.tap(u.view(login, R.id.btnLogin));
        assertTrue(u.waitFor(() -> u.dialogSays("用户名或密码错误"), 5000));
        assertEquals("", BaseApplication.getInstance().getUserId_2());
        u.tap(AppUser.text(u.dialog().getWindow().getDecorView(), "知道了"));

        u.type(u.view(login, R.id.edtPassword), "admin");
        MeshManagerAtv meshes = u.logIn(login);
        assertEquals("admin", BaseApplication.getInstance().getUserId_2());
        // A successful log-in finishes the log-in screen as the mesh manager opens.
        assertTrue(login.isFinishing());
        assertNotNull("the scan lists the simulated home", AppUser.row(meshes, "m_Home(123456789)"));
    }

    @Test
    public void bluetoothRefusedIsNotAskedForAgainAtOnce() {
        AppUser u = AppUser.joined(AppUser.HOME, "m_Home");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        LoginAtv login = u.start(LoginAtv.class);
        // start() only runs the looper and answers no prompts, so the enable request is still
        // queued and is taken here by hand.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(login).receiveResult(ask, Activity.RESULT_CANCELED, null);
        u.idle();
        // Every intent started after the refusal is drained; if any one is another enable request,
        // the test fails.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals("the user said no; the prompt does not come straight back", BluetoothAdapter.ACTION_REQUEST_ENABLE, next.getAction());
        }
        assertFalse(login.isFinishing());
    }
}
