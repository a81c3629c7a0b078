/*
 * Drives log-in from Splash2Activity against the simulated server and checks what AccountUtils and
 * MySPUtils keep. The first test sees a wrong password refused with the server's message and no
 * token kept. The right password opens UserInfoAtv with the token and user stored, logging out
 * from SystemSettingAtv clears both, and the API's query log-in is then called directly. The
 * second test has empty fields refused by dialogs, with no token after waiting.
 */
package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.EncryptUtils;
import com.calbenor.ble.mgsmart.model.network.API;
import com.calbenor.ble.mgsmart.ui.atv.Splash2Activity;
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.SystemSettingAtv;
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv;
import com.calbenor.ble.mgsmart.utils.AccountUtils;
import com.calbenor.ble.mgsmart.utils.MySPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Log in (a wrong password refused with the server's word), log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }


    @Test
    public void logInKeepsTokenAndUserAndLogOutClearsThem() {
        SmartUser u = HomesJobTest.user();
        // agree goes through the consent on Splash2Activity and hands back the LoginAtv the
        // log-ins use.
        LoginAtv login = u.agree(Splash2Activity.class);
        u.logIn(login, "13800000001", "654321");
        u.sure(() -> u.dialogSays("账号或密码错误"));
        assertEquals("", AccountUtils.Companion.getInstance().getToken());

        u.logIn(login, "13800000001", "123456");
        UserInfoAtv homes = u.next(UserInfoAtv.class, 15000);
        AccountUtils account = AccountUtils.Companion.getInstance();
        // The stored token has 32 characters and is the same one AccountUtils holds in memory.
        assertEquals(32, MySPUtils.Companion.getToken().length());
        assertEquals("13800000001", MySPUtils.Companion.getUserInfo().getPhone());
        assertEquals(account.getToken(), MySPUtils.Companion.getToken());
        u.allow();

        u.tap(u.view(homes, R.id.tvSystemSetting));
        SystemSettingAtv settings = u.next(SystemSettingAtv.class, 5000);
        u.tap(u.view(settings, R.id.llExitLogout));
        // The right-hand button confirms the log-out dialog.
        u.tap(u.inDialog(R.id.btnHintRight));
        u.next(LoginAtv.class, 5000);
        // Log-out ends SystemSettingAtv as well as opening LoginAtv.
        assertTrue(settings.isFinishing() || settings.isDestroyed());
        assertEquals("", account.getToken());
        assertNull(account.getUserInfo());

        // the service's query-string log-in answers the same account (the password as the app sends it)
        Map<String, Object> query = new HashMap<>(Map.of("phone", "13800000001", "password", EncryptUtils.encryptMD5ToString("123456")));
        // blockingFirst waits on this thread for the call's first answer; 200 is its success code.
        assertEquals(200, API.getInstance().getAPIServer().login(query).blockingFirst().getCode());
    }

    @Test
    public void emptyAccountOrPasswordIsRefusedBeforeAnyRequest() {
        SmartUser u = HomesJobTest.user();
        LoginAtv login = u.agree(Splash2Activity.class);
        u.logIn(login, "", "123456");
        u.sure(() -> u.dialogSays("请输入账号"));
        u.logIn(login, "13800000001", "");
        u.sure(() -> u.dialogSays("请输入密码"));
        // The wait gives any late request time to finish; the token stays empty and LoginAtv stays
        // open.
        u.idle(3000);
        assertEquals("", MySPUtils.Companion.getToken());
        assertTrue(!login.isFinishing());
    }
}
