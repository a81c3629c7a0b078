package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.entity.adapter.AddTypeBean;
import com.calbenor.ble.mgsmart.entity.adapter.RoleTypeBean;
import com.calbenor.ble.mgsmart.entity.adapter.UserTypeBean;
import com.calbenor.ble.mgsmart.ui.adapter.atv.RoleUserAdapter;
import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.QRScanAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.SettingMainAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.RoleListAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.SystemSettingAtv;
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv;

import com.ralrirex.connectedmesh.lib.MeshService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The owner gives a user a role in m_Home (RoleListAtv); the member's menu and rooms follow it. */
@RunWith(RobolectricTestRunner.class)
public class RolesJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }


    /** P → the m_Home row's member management. */
    static RoleListAtv roles(SmartUser u, UserInfoAtv homes) {
        u.tapRow(u.view(homes, R.id.mRecycler), "m_Home", R.id.tvManager);
        return u.next(RoleListAtv.class, 10000);
    }

    /** Lays the role list out tall enough for all its rows. */
    static RecyclerView list(RoleListAtv roles) {
        RecyclerView list = roles.findViewById(R.id.mRecycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /** The add tile of the role with this name: the scanner, the phone typed in, its answer back to the list. */
    static void addByPhone(SmartUser u, RoleListAtv roles, String role, String phone) {
        tapAdd(u, roles, role);
        QRScanAtv scan = scanner(u);
        u.tap(u.view(scan, R.id.tvInputPhone));
        u.type(u.view(scan, R.id.edtPhone), phone);
        u.tap(u.view(scan, R.id.btnSure));
        assertTrue(scan.isFinishing());
        shadowOf(roles).receiveResult(new Intent(roles, QRScanAtv.class), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        u.idle();
    }

    /** The scanner opens; the first time the app explains why it asks for the camera and the user allows it. */
    static QRScanAtv scanner(SmartUser u) {
        QRScanAtv scan = u.next(QRScanAtv.class, 10000);
        if (u.waitFor(() -> u.dialog() != null && u.dialog().findViewById(R.id.btnHintRight) != null, 2000)) u.allow();
        return scan;
    }

    static void tapAdd(SmartUser u, RoleListAtv roles, String role) {
        RoleUserAdapter a = (RoleUserAdapter) list(roles).getAdapter();
        int[] add = {-1};
        u.sure(() -> {
            boolean in = false;
            for (int k = 0; k < a.getData().size(); k++) {
                Object n = a.getData().get(k);
                if (n instanceof RoleTypeBean) in = role.equals(((RoleTypeBean) n).getRole().getRoleName());
                if (in && n instanceof AddTypeBean) add[0] = k;
            }
            return add[0] >= 0;
        });
        u.tap(list(roles).findViewHolderForAdapterPosition(add[0]).itemView);
    }

    /** The user, on the server, a member of m_Home in the role. */
    static Map<String, Object> member(int userId, int roleId) {
        Map<String, Object> link = new java.util.LinkedHashMap<>();
        link.put("userId", userId);
        link.put("roleId", roleId);
        link.put("meshId", 123456789);
        return SmartUser.cloud.store().insert("roleUser", link);
    }

    static Map<String, Object> link(long userId) {
        for (Map<String, Object> r : SmartUser.cloud.store().rows("roleUser")) {
            if (((Number) r.get("userId")).longValue() == userId && ((Number) r.get("meshId")).longValue() == 123456789L) return r;
        }
        return null;
    }

    @Test
    public void ownerAddsAMemberToARole() {
        SmartUser u = new SmartUser(null);
        RoleListAtv roles = roles(u, u.homes("13800000001", "123456"));
        addByPhone(u, roles, "Living room", "13800000002");
        // saved on the server; the list reloads with the member under the role
        u.sure(() -> link(2) != null);
        assertEquals(43L, ((Number) link(2).get("roleId")).longValue());
        u.sure(() -> SmartUser.text(list(roles), "Member") != null && SmartUser.text(list(roles), "成员(1人)") != null);
    }

    /** A member of the custom role "Living room" (the scenes menu, the living room): his menu and rooms are the role's. */
    @Test
    public void membersMenuAndRoomsFollowTheRole() {
        SmartUser m = new SmartUser(null);
        member(2, 43);
        HomeAtv home = m.home("13800000002", "654321");
        SettingMainAtv s = NewDevicesJobTest.settings(m, home);
        RecyclerView menu = HomeJobs.list(s.getWindow().getDecorView(), R.id.mRecycler);
        assertEquals(1, menu.getAdapter().getItemCount());
        assertNotNull(SmartUser.text(menu, "情景模式"));
        // back on the home screen, which reloads its rooms as it comes to the front
        m.back(s);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        m.sure(() -> !home.getAllDataList().isEmpty());
        m.tap(m.view(home, R.id.llSel));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rooms = HomeJobs.list(pop.getContentView(), R.id.mRecycler);
        assertNotNull(SmartUser.text(rooms, "Living room"));
        assertNull(SmartUser.text(rooms, "Bedroom"));
    }

    /** A number that is no phone stays on the scanner; a phone the server knows no user of is refused: no member saved. */
    @Test
    public void noMemberFromABadOrUnknownPhone() {
        SmartUser u = new SmartUser(null);
        RoleListAtv roles = roles(u, u.homes("13800000001", "123456"));
        tapAdd(u, roles, "Guest");
        QRScanAtv scan = scanner(u);
        u.tap(u.view(scan, R.id.tvInputPhone));
        u.type(u.view(scan, R.id.edtPhone), "12345");
        u.tap(u.view(scan, R.id.btnSure));
        assertTrue(!scan.isFinishing());
        u.back(scan);
        addByPhone(u, roles, "Guest", "13900000009");
        u.sure(() -> u.dialogSays("用户不存在"));
        assertTrue(SmartUser.cloud.store().rows("roleUser").isEmpty());
    }

    /** The owner takes the role back: on coming to the front the member's app hears it (201), says so and leaves the home. */
    @Test
    public void memberWhoseRoleIsTakenBackLosesTheHome() {
        SmartUser m = new SmartUser(null);
        Map<String, Object> link = member(2, 41);
        HomeAtv home = m.home("13800000002", "654321");
        m.sure(() -> MeshService.getInstance().API_get_connection_status());
        SmartUser.cloud.store().remove("roleUser", link.get("id"));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        m.sure(() -> m.dialogSays("当前网络已撤销您的控制权限!"));
        m.sure(() -> !MeshService.getInstance().API_get_connection_status());
    }

    /** The view id in the row of the role list at the first position whose node passes the test. */
    static View inRow(SmartUser u, RoleListAtv roles, java.util.function.Predicate<Object> node, int id) {
        RoleUserAdapter a = (RoleUserAdapter) list(roles).getAdapter();
        int[] at = {-1};
        u.sure(() -> {
            for (int k = 0; k < a.getData().size() && at[0] < 0; k++) if (node.test(a.getData().get(k))) at[0] = k;
            return at[0] >= 0;
        });
        return list(roles).findViewHolderForAdapterPosition(at[0]).itemView.findViewById(id);
    }

    /** Edit mode: the owner takes a member out of his role and deletes a custom role; the server forgets both. */
    @Test
    public void ownerRemovesAMemberAndDeletesACustomRole() {
        SmartUser u = new SmartUser(null);
        member(2, 43);
        RoleListAtv roles = roles(u, u.homes("13800000001", "123456"));
        u.tap(u.view(roles, R.id.tvMenu));
        u.tap(inRow(u, roles, n -> n instanceof UserTypeBean && "Member".equals(((UserTypeBean) n).getUserBean().getUserName()), R.id.btnUseDel));
        u.tap(u.inDialog(R.id.btnHintRight));
        u.sure(() -> link(2) == null && SmartUser.text(list(roles), "Member") == null);
        u.tap(inRow(u, roles, n -> n instanceof RoleTypeBean && "Living room".equals(((RoleTypeBean) n).getRole().getRoleName()), R.id.btnDel));
        u.tap(u.inDialog(R.id.btnHintRight));
        u.sure(() -> SmartUser.cloud.store().byId("role", 43) == null && SmartUser.text(list(roles), "Living room") == null);
        assertNotNull(SmartUser.cloud.store().byId("role", 42));
    }

    /**
     * The member of "Living room" logs out and another member (Family) logs in on this phone: while his own
     * role is on its way, the last account's role opens the settings to him no more; then his own does.
     */
    @Test
    public void theNextAccountGetsNothingOfTheLastOnesRole() throws Exception {
        SmartUser m = new SmartUser(null);
        member(2, 43);
        member(3, 41);
        HomeAtv home = m.home("13800000002", "654321");
        m.sure(() -> m.view(home, R.id.ivEdit).getVisibility() == View.VISIBLE);
        m.tap(m.view(home, R.id.ivLogo));
        m.tap(m.view(m.next(UserInfoAtv.class, 10000), R.id.tvSystemSetting));
        m.tap(m.view(m.next(SystemSettingAtv.class, 10000), R.id.llExitLogout));
        m.tap(m.inDialog(R.id.btnHintRight));
        CountDownLatch role = new CountDownLatch(1);
        SmartUser.cloud.answerAfter("role/selectOne", role);
        m.logIn(m.next(LoginAtv.class, 10000), "13800000003", "112233");
        UserInfoAtv homes = m.next(UserInfoAtv.class, 15000);
        // a developer account sees each home with its id
        m.pickHome(homes, "m_Home(123456789)");
        m.back(homes);
        HomeAtv next = m.next(HomeAtv.class, 20000);
        // connected: the spinner gives way to the settings button or to nothing
        m.sure(() -> m.view(next, R.id.pbLoad).getVisibility() != View.VISIBLE);
        assertTrue(m.view(next, R.id.ivEdit).getVisibility() != View.VISIBLE);
        role.countDown();
        RecyclerView menu = HomeJobs.list(NewDevicesJobTest.settings(m, next).getWindow().getDecorView(), R.id.mRecycler);
        assertEquals(2, menu.getAdapter().getItemCount());
    }
}
