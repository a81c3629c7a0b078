package com.calbenor.ble.mghome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.calbenor.ble.mghome.ui.atv.edit.EditMainAtv;
import com.calbenor.ble.mghome.ui.atv.edit.InitDevAtv;
import com.calbenor.ble.mghome.ui.atv.edit.ItemTestAtv;
import com.calbenor.ble.mghome.ui.atv.edit.OtherSettingAtv;
import com.calbenor.ble.mghome.ui.atv.edit.RecoveryAtv;
import com.calbenor.ble.mghome.utils.system.MyFileUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Five quick taps open the hidden settings: backup file, test loops, device init behind its password. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        AppUser.end();
    }


    /** Saves a backup and reads the file whose path the app shows. */
    private static JsonObject backup(AppUser u, RecoveryAtv rec) throws Exception {
        u.tap(u.view(rec, R.id.llBackups));
        u.tapInDialog("保存");
        String said = "数据保存成功。  文件地址: ";
        assertTrue(u.waitFor(() -> u.dialogSays(said, true), 8000));
        File file = new File(u.dialogText(said).substring(said.length()));
        assertEquals(new File(MyFileUtils.getInstance().getBackupsPath()), file.getParentFile());
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** With no panel to read, the backup is written at once. */
    @Test
    public void backupOfAHomeWithoutPanels() throws Exception {
        AppUser u = new AppUser(null);
        View bar = u.view(u.settings("m_Office(987654321)", "4321"), R.id.mToolbar);
        for (int k = 0; k < 5; k++) {
            bar.performClick();
            u.idle(0);
        }
        u.tap(u.view(u.next(OtherSettingAtv.class, 2000), R.id.itemRecovery));
        JsonObject backup = backup(u, u.next(RecoveryAtv.class, 5000));
        assertEquals("Office light", backup.getAsJsonArray("name").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(0, backup.getAsJsonObject("panelInfo").size());
    }

    private static DeviceBean.UnitInfo unit(int node) {
        return MeshService.getInstance().API_get_list().get(node).unitInfoList.get(0);
    }

    @Test
    public void backupTestLoopsAndDeviceInit() throws Exception {
        AppUser u = new AppUser(null);
        EditMainAtv edit = u.settings();
        View bar = u.view(edit, R.id.mToolbar);
        for (int k = 0; k < 7; k++) {
            bar.performClick();
            u.idle(100);
            if (k == 2) Thread.sleep(400); // a pause over 300 ms (wall clock) starts the count again
        }
        u.answerSystem();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        bar.performClick();
        OtherSettingAtv other = u.next(OtherSettingAtv.class, 2000);

        // backup: the K7 panel's settings and key bindings are read, then the file is written
        u.tap(u.view(other, R.id.itemRecovery));
        RecoveryAtv rec = u.next(RecoveryAtv.class, 5000);
        JsonObject backup = backup(u, rec);
        assertEquals(6, backup.getAsJsonArray("name").size());
        assertEquals(1, backup.getAsJsonObject("panelInfo").size());
        assertEquals(8, backup.getAsJsonObject("switchConfig").size());

        // test loop over the lights, then stopped
        u.tap(u.view(other, R.id.itemTest));
        ItemTestAtv test = u.next(ItemTestAtv.class, 5000);
        u.type(u.view(test, R.id.edMs), "400");
        u.tap(u.view(test, R.id.btnDev));
        boolean[] seen = new boolean[2];
        assertTrue(u.waitFor(() -> (seen[0] |= !unit(0).onoff) & (seen[1] |= unit(1).onoff), 5000));
        u.tap(u.view(test, R.id.btnStop));
        boolean on0 = unit(0).onoff, on1 = unit(1).onoff;
        u.waitFor(() -> false, 1000);
        assertEquals(on0, unit(0).onoff);
        assertEquals(on1, unit(1).onoff);

        // device init: a wrong password is refused, "admin" opens it; init puts each device in its groups
        u.tap(u.view(other, R.id.llDevInit));
        u.type(AppUser.find(u.dialog().getWindow().getDecorView(), EditText.class), "1234");
        u.tapInDialog("确定");
        assertTrue(u.dialogSays("密码不正确，无法初始化"));
        u.tapInDialog("知道了");
        u.tap(u.view(other, R.id.llDevInit));
        u.type(AppUser.find(u.dialog().getWindow().getDecorView(), EditText.class), "admin");
        u.tapInDialog("确定");
        InitDevAtv init = u.next(InitDevAtv.class, 5000);
        u.tap(u.view(init, R.id.tvMenu));
        assertTrue(u.waitFor(() -> u.dialogSays("初始化成功"), 5000));
        assertEquals(Arrays.asList(0, 0xff), unit(0).groupList);
        assertEquals(Arrays.asList(0, 0xfe), unit(2).groupList);
        assertEquals(Arrays.asList(0), unit(5).groupList);
        assertEquals(Arrays.asList(101), unit(3).groupList);
    }
}
