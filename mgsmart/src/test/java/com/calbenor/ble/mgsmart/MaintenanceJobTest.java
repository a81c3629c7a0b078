/*
 * Robolectric tests drive the system settings screen through SmartUser taps and waits, then check
 * the results in the app's views, in the shared SmartUser.cloud store and in MeshService. They
 * cover the web pages, the floating log written to printLog.txt, the feedback form and its checks,
 * the nearby-mesh scan, the history list and removing all devices. Each test signs in, reaches
 * SystemSettingAtv through HandOverJobTest.settings and opens one entry at a time, going back
 * before the next. Store rows that a test inserts or expects stay in the static cloud store.
 */
package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.util.Log;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.PathUtils;
import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.FeedbackAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.HistoryAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.ScanNearAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.SystemSettingAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.WebAtv;
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.yhao.floatwindow.FloatWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Maintenance from the system settings: pages, floating log, feedback, nearby meshes, history, removing every device. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }


    static String page(SmartUser u, SystemSettingAtv settings, int entry) {
        u.tap(u.view(settings, entry));
        return page(u);
    }

    /** The page WebAtv opens with: its title and address; then back. */
    static String page(SmartUser u) {
        WebAtv web = u.next(WebAtv.class, 5000);
        // The title text and the WebView shadow's last loaded URL, joined by one space.
        String shown = ((TextView) u.view(web, R.id.tvTitle)).getText() + " " + shadowOf((WebView) u.view(web, R.id.mWebView)).getLastLoadedUrl();
        // Going back leaves SystemSettingAtv in front again, so the next entry can be tapped on
        // it.
        u.back(web);
        return shown;
    }

    /**
     * Read again on each call, so a polling check sees rows the form sends later.
     */
    static List<Map<String, Object>> feedback() {
        return SmartUser.cloud.store().rows("feedback");
    }

    /**
     * Theme, name and content are fixed; only email and phone vary, so a validation test can break
     * exactly one field.
     */
    static void fill(SmartUser u, FeedbackAtv f, String email, String phone) {
        u.type(u.view(f, R.id.edTheme), "Lights");
        u.type(u.view(f, R.id.edName), "Owner");
        u.type(u.view(f, R.id.edEmail), email);
        u.type(u.view(f, R.id.edPhone), phone);
        u.type(u.view(f, R.id.edContent), "The hall light is slow");
    }

    @Test
    public void pagesFeedbackAndNearbyMeshes() {
        SmartUser u = new SmartUser(null);
        SystemSettingAtv settings = HandOverJobTest.settings(u, u.homes("13800000001", "123456"));
        assertEquals("用户协议 file:///android_asset/web/agreement.html", page(u, settings, R.id.llUserFile));
        assertEquals("隐私政策 file:///android_asset/web/privacy.html", page(u, settings, R.id.llPrivacyFile));
        assertEquals("使用帮助 file:///android_asset/web/help.html", page(u, settings, R.id.llHelp));

        // the floating log: the log's chunks that hold the mesh library's lines (PlLog_d) are kept in printLog.txt
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        u.tap(u.view(settings, R.id.llLog));
        assertTrue(FloatWindow.get().isShowing());
        // the log is read in 1024-byte chunks and only the chunks that name PlLog_d are kept, so a line that a chunk's
        // end cuts in two loses its tail: the line is logged again until a whole copy is kept
        File printLog = new File(PathUtils.getExternalAppDataPath(), "log/printLog.txt");
        // String.valueOf turns a null read, before the file exists, into the text "null", so
        // contains gives false instead of throwing.
        u.sure(() -> {
            Log.d("PlLog_d", "mesh link up");
            return String.valueOf(FileIOUtils.readFile2String(printLog)).contains("D/PlLog_d: mesh link up");
        });

        u.tap(u.view(settings, R.id.llFeedback));
        FeedbackAtv f = u.next(FeedbackAtv.class, 5000);
        fill(u, f, "owner@example.com", "13800000001");
        u.tap(u.view(f, R.id.btnSure));
        // The checks below take row 0, so this submission must be the only feedback row.
        u.sure(() -> feedback().size() == 1);
        Map<String, Object> row = feedback().get(0);
        assertEquals("Lights", row.get("theTheme"));
        assertEquals("owner@example.com", row.get("email"));
        assertEquals("The hall light is slow", row.get("content"));
        // Read through Number so the id passes whether the store holds it as an Integer or a Long.
        assertEquals(1L, ((Number) row.get("userId")).longValue());
        // Polled because the content field is only cleared once the send has finished.
        u.sure(() -> ((EditText) u.view(f, R.id.edContent)).getText().length() == 0);
        u.back(f);

        u.tap(u.view(settings, R.id.llScanNear));
        ScanNearAtv near = u.next(ScanNearAtv.class, 5000);
        RecyclerView list = u.view(near, R.id.mRecycler);
        // m_Home and its mesh id 123456789 must both appear among the scan's rows.
        u.sure(() -> HomesJobTest.shows(list, "m_Home") && HomesJobTest.shows(list, "MeshId:123456789"));
    }

    /** The form's checks, in order, the first problem shown: nothing reaches the server until all pass. */
    @Test
    public void feedbackNeedsAValidEmailAndPhone() {
        SmartUser u = new SmartUser(null);
        SystemSettingAtv settings = HandOverJobTest.settings(u, u.homes("13800000001", "123456"));
        u.tap(u.view(settings, R.id.llFeedback));
        FeedbackAtv f = u.next(FeedbackAtv.class, 5000);
        fill(u, f, "owner.example.com", "13800000001");
        u.tap(u.view(f, R.id.btnSure));
        u.sure(() -> u.dialogSays("请输入正确的邮箱"));
        fill(u, f, "owner@example.com", "1380000");
        u.tap(u.view(f, R.id.btnSure));
        u.sure(() -> u.dialogSays("请输入正确的手机号码"));
        // Lets a second pass with nothing to satisfy, so a late request would have time to show up
        // as a row before the empty check.
        u.waitFor(() -> false, 1000);
        assertTrue(feedback().isEmpty());
    }

    /**
     * The deviceLog row is inserted before history opens, so its content is in the list loaded
     * from the store; then exit-all is confirmed and the mesh must end empty.
     */
    @Test
    public void historyAndRemovingAllDevices() {
        SmartUser u = new SmartUser(null);
        HomeAtv home = u.home("13800000001", "123456");
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("meshId", 123456789);
        log.put("userId", 1);
        log.put("content", "Living room light:灯光开启操作");
        SmartUser.cloud.store().insert("deviceLog", log);
        // The logo opens UserInfoAtv, from which the system settings are reached here.
        u.tap(u.view(home, R.id.ivLogo));
        SystemSettingAtv settings = HandOverJobTest.settings(u, u.next(UserInfoAtv.class, 5000));
        u.tap(u.view(settings, R.id.llHistory));
        HistoryAtv history = u.next(HistoryAtv.class, 5000);
        u.sure(() -> HomesJobTest.shows(u.view(history, R.id.mRecycler), "Living room light:灯光开启操作"));
        u.back(history);

        // More than one node beforehand, so an empty list afterwards shows that several nodes were
        // removed, not just one.
        int nodes = MeshService.getInstance().API_get_list().size();
        assertTrue(nodes > 1);
        u.tap(u.view(settings, R.id.llExitAll));
        // The right button of the confirmation dialog accepts the removal.
        u.tap(u.inDialog(R.id.btnHintRight));
        u.sure(() -> MeshService.getInstance().API_get_list().isEmpty());
    }
}
