package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertTrue;

import com.calbenor.ble.mgsmart.ui.atv.Splash2Activity;
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S0: the phone program's start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartReachesLoginAfterTheAgreement() {
        SmartUser u = new SmartUser(null);
        u.launch(Splash2Activity.class);
        u.tap(u.inDialog(R.id.ivCheck));
        u.tap(u.inDialog(R.id.btnSure));
        u.next(LoginAtv.class, 15000);
        System.out.println("chain " + u.chain);
    }
}
