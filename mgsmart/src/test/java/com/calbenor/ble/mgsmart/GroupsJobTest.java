package com.calbenor.ble.mgsmart;

import static com.calbenor.ble.mgsmart.NewDevicesJobTest.node;
import static com.calbenor.ble.mgsmart.NewDevicesJobTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.group.GroupChoiceDeviceAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.group.GroupListAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** Device groups, for a member whose role (given by the owner) opens the groups menu (id 3). */
@RunWith(RobolectricTestRunner.class)
public class GroupsJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }

    static final String LIGHT = "A4:C1:38:10:00:01";

    static Map<String, Object> row(String table, String key, Object value) {
        for (Map<String, Object> r : SmartUser.cloud.store().rows(table)) {
            if (value.equals(r.get(key))) return r;
        }
        return null;
    }

    /** The owner's role for 13800000002 in m_Home: a custom role (roleLogo 10) with the groups menu and the living room. */
    static void memberWithGroupsMenu() {
        Map<String, Object> role = new LinkedHashMap<>();
        role.put("roleName", "Groups");
        role.put("roleLogo", 10);
        role.put("meshId", 123456789);
        Map<String, Object> menu = new LinkedHashMap<>();
        menu.put("permissionsType", 1);
        menu.put("menuId", 3);
        Map<String, Object> room = new LinkedHashMap<>();
        room.put("permissionsType", 2);
        room.put("roomId", 20);
        role.put("rolePermissionsList", List.of(menu, room));
        role = SmartUser.cloud.store().insert("role", role);
        Map<String, Object> link = new LinkedHashMap<>();
        link.put("userId", row("user", "phone", "13800000002").get("id"));
        link.put("roleId", role.get("id"));
        link.put("meshId", 123456789);
        SmartUser.cloud.store().insert("roleUser", link);
    }

    static void refresh(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    /** The check mark in the living room light's row, null while the list does not show it. */
    static View lightMark(RecyclerView list) {
        refresh(list);
        for (int k = 0; k < list.getChildCount(); k++)
            if (SmartUser.text(list.getChildAt(k), "Living room light") != null) return list.getChildAt(k).findViewById(R.id.mTCheckBox);
        return null;
    }

    /** The member logs in, joins m_Home over BLE and opens the groups menu from the home screen's settings. */
    static GroupListAct groupList(SmartUser u) {
        memberWithGroupsMenu();
        HomeAtv home = u.home("13800000002", "654321");
        return NewDevicesJobTest.setting(u, home, "群组管理", GroupListAct.class);
    }

    /** The app's checks: a group needs a name and at least one device; nothing reaches the server before. */
    @Test
    public void groupWithoutNameOrDevicesIsNotSaved() {
        SmartUser u = new SmartUser(null);
        GroupListAct groups = groupList(u);
        int before = SmartUser.cloud.store().rows("group").size();
        u.tap(u.view(groups, R.id.btnAdd));
        u.type(shown(u, R.id.edtName), "  ");
        u.tap(shown(u, R.id.btnSure));
        assertTrue(shown(u, R.id.edtName).isShown());
        u.type(shown(u, R.id.edtName), "Empty");
        u.tap(shown(u, R.id.btnSure));
        GroupChoiceDeviceAtv choice = u.next(GroupChoiceDeviceAtv.class, 10000);
        u.tap(u.view(choice, R.id.tvMenu));
        u.waitFor(() -> false, 1500);
        assertTrue(!u.dialogSays("是否保存群组"));
        assertEquals(before, SmartUser.cloud.store().rows("group").size());
    }

    @Test
    public void createAGroupOfLivingRoomLights() {
        SmartUser u = new SmartUser(null);
        GroupListAct groups = groupList(u);
        u.tap(u.view(groups, R.id.btnAdd));
        u.type(shown(u, R.id.edtName), "Lamps");
        u.tap(shown(u, R.id.btnSure));
        GroupChoiceDeviceAtv choice = u.next(GroupChoiceDeviceAtv.class, 10000);
        RecyclerView rooms = u.view(choice, R.id.mRecyclerRoom);
        u.sure(() -> {
            refresh(rooms);
            return SmartUser.text(rooms, "1F") != null;
        });
        if (SmartUser.text(rooms, "Living room") == null) u.tapRow(rooms, "1F", -1);
        u.tapRow(rooms, "Living room", -1);
        u.tapRow(u.view(choice, R.id.mRecyclerRight), "Living room light", R.id.mTCheckBox);
        u.tap(u.view(choice, R.id.tvMenu));
        u.tap(shown(u, R.id.btnHintRight));
        // saved on the server with its mesh group number; the chosen light joins that group
        u.sure(() -> row("group", "groupName", "Lamps") != null);
        int gid = ((Number) row("group", "groupName", "Lamps").get("deviceGroupId")).intValue();
        assertTrue(gid >= 100 && gid <= 240);
        u.sure(() -> node(LIGHT).unitInfoList.get(0).groupList.contains(gid));
        assertTrue(!node("A4:C1:38:10:00:02").unitInfoList.get(0).groupList.contains(gid));
        // back on the list (the saved choice closed), which reloads as it comes to the front; rename and delete
        u.sure(choice::isDestroyed);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(groups);
        RecyclerView list = u.view(groups, R.id.mRecycler);
        // its devices (llBind): the choice opens on the group with its light picked, also when the group's detail
        // comes after the device list
        CountDownLatch detail = new CountDownLatch(1);
        SmartUser.cloud.answerAfter("group/selectGroupDetail", detail);
        u.tapRow(list, "Lamps", R.id.llBind);
        GroupChoiceDeviceAtv bound = u.next(GroupChoiceDeviceAtv.class, 10000);
        RecyclerView picked = u.view(bound, R.id.mRecyclerRight);
        u.sure(() -> lightMark(picked) != null);
        detail.countDown();
        u.sure(() -> lightMark(picked).isSelected());
        bound.finish();
        u.idle();
        u.tap(u.view(groups, R.id.tvMenu));
        u.tapRow(list, "Lamps", R.id.llName);
        u.type(shown(u, R.id.edtName), "Reading");
        u.tap(shown(u, R.id.btnSure));
        u.sure(() -> row("group", "groupName", "Reading") != null);
        u.tapRow(list, "Reading", R.id.btnDel);
        u.tap(shown(u, R.id.btnHintRight));
        u.sure(() -> row("group", "groupName", "Reading") == null && !node(LIGHT).unitInfoList.get(0).groupList.contains(gid));
    }
}
