package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.ui.atv.engineer.HandOverMeshAtv;
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.QRScanAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.AuditMeshAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.SystemSettingAtv;
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The owner hands m_Home over to 13800000002 (SS → HandOverMeshAtv), who accepts it (SS → AuditMeshAtv). */
@RunWith(RobolectricTestRunner.class)
public class HandOverJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }


    static Map<String, Object> mesh() {
        return SmartUser.cloud.store().byId("mesh", 123456789L);
    }

    static List<Map<String, Object>> handOvers() {
        return SmartUser.cloud.store().rows("meshHandover");
    }

    static SystemSettingAtv settings(SmartUser u, UserInfoAtv homes) {
        u.tap(u.view(homes, R.id.tvSystemSetting));
        return u.next(SystemSettingAtv.class, 5000);
    }

    /** The scanner opened for a result: the phone typed in, its answer back to the screen that asked. */
    static void scanPhone(SmartUser u, android.app.Activity asker, String phone) {
        QRScanAtv scan = RolesJobTest.scanner(u);
        u.tap(u.view(scan, R.id.tvInputPhone));
        u.type(u.view(scan, R.id.edtPhone), phone);
        u.tap(u.view(scan, R.id.btnSure));
        assertTrue(scan.isFinishing());
        shadowOf(asker).receiveResult(new Intent(asker, QRScanAtv.class), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        u.idle();
    }

    /** HandOverMeshAtv: m_Home picked, the receiver's phone, his card confirmed, the owner's password. */
    static HandOverMeshAtv handOver(SmartUser u, SystemSettingAtv settings, String phone, String password) {
        u.tap(u.view(settings, R.id.llHandOverMesh));
        HandOverMeshAtv atv = u.next(HandOverMeshAtv.class, 5000);
        u.tapRow(u.view(atv, R.id.mRecycler), "m_Home", -1);
        u.tap(u.inDialog(R.id.btnSure));
        scanPhone(u, atv, phone);
        u.sure(() -> u.dialog() != null && u.dialog().findViewById(R.id.tvNickName) != null);
        u.tap(u.inDialog(R.id.btnSure));
        u.type(u.inDialog(R.id.edtPsw), password);
        u.tap(u.inDialog(R.id.btnSure));
        return atv;
    }

    @Test
    public void handOverAndAcceptAHome() {
        SmartUser u = new SmartUser(null);
        UserInfoAtv homes = u.homes("13800000001", "123456");
        SystemSettingAtv settings = settings(u, homes);
        HandOverMeshAtv atv = handOver(u, settings, "13800000002", "123456");
        u.sure(() -> handOvers().size() == 1);
        Map<String, Object> h = handOvers().get(0);
        assertEquals(2L, ((Number) h.get("handOverUserId")).longValue());
        assertEquals(0L, ((Number) h.get("status")).longValue());
        // still the owner's until the receiver answers; the request waits on the list with its undo button
        assertEquals(1L, ((Number) mesh().get("userId")).longValue());
        RecyclerView list = u.view(atv, R.id.mRecycler);
        u.sure(() -> HomesJobTest.shows(list, "Undo"));
        u.back(atv);

        // the receiver on the same phone: his settings list the home handed over; he accepts it
        u.tap(u.view(settings, R.id.llExitLogout));
        u.tap(u.inDialog(R.id.btnHintRight));
        u.logIn(u.next(LoginAtv.class, 10000), "13800000002", "654321");
        UserInfoAtv mine = u.next(UserInfoAtv.class, 15000);
        u.tap(u.view(settings(u, mine), R.id.llAuditMesh));
        AuditMeshAtv audit = u.next(AuditMeshAtv.class, 5000);
        RecyclerView pending = u.view(audit, R.id.mRecycler);
        u.tapRow(pending, "m_Home", -1);
        u.tap(u.inDialog(R.id.btnSure));
        u.sure(() -> ((Number) mesh().get("userId")).longValue() == 2L);
        assertEquals(2L, ((Number) handOvers().get(0).get("status")).longValue());
        u.sure(() -> !HomesJobTest.shows(pending, "m_Home"));
    }

    /** HandOverPresenter's and InputPasswordDialog's checks: not to oneself, not without the owner's password; undone, the home stays. */
    @Test
    public void handOverRefusedToSelfOrWithoutPasswordAndUndone() {
        SmartUser u = new SmartUser(null);
        SystemSettingAtv settings = settings(u, u.homes("13800000001", "123456"));
        u.tap(u.view(settings, R.id.llHandOverMesh));
        HandOverMeshAtv atv = u.next(HandOverMeshAtv.class, 5000);
        u.tapRow(u.view(atv, R.id.mRecycler), "m_Home", -1);
        u.tap(u.inDialog(R.id.btnSure));
        scanPhone(u, atv, "13800000001");
        u.sure(() -> u.dialogSays("不能移交给自己"));
        u.back(atv);
        atv = handOver(u, settings, "13800000002", "000000");
        u.waitFor(() -> false, 1500);
        assertTrue(handOvers().isEmpty());
        // the right password: the request waits; undone (status 3) it closes and the home stays the owner's
        u.type(u.inDialog(R.id.edtPsw), "123456");
        u.tap(u.inDialog(R.id.btnSure));
        u.sure(() -> handOvers().size() == 1);
        RecyclerView list = u.view(atv, R.id.mRecycler);
        android.view.View[] undo = new android.view.View[1];
        u.sure(() -> {
            HomesJobTest.shows(list, "m_Home");
            for (int k = 0; k < list.getChildCount(); k++) {
                android.view.View b = list.getChildAt(k).findViewById(R.id.btnUndo);
                if (b != null && b.isShown()) undo[0] = b;
            }
            return undo[0] != null;
        });
        u.tap(undo[0]);
        u.sure(() -> ((Number) handOvers().get(0).get("status")).longValue() == 3L);
        assertEquals(1L, ((Number) mesh().get("userId")).longValue());
    }
}
