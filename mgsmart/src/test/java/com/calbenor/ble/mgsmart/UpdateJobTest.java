package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.blankj.utilcode.util.PathUtils;
import com.calbenor.ble.mgsmart.ui.atv.Splash2Activity;
import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.AboutAtv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/** App versions from the server: the update offered on HomeAtv, downloaded on AboutAtv; "not now" kept. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }

    static final String OFFER = "有版本更新! 是否马上体验?";

    /** The server publishes a phone version (notes, package). */
    static byte[] publish(int code) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("versionCode", code);
        v.put("terminalType", "PHONE");
        v.put("versionContent", "Version " + code + " notes");
        v.put("downloadAddress", "app-" + code + ".apk");
        v.put("versionUpdate", 0);
        SmartUser.cloud.store().insert("version", v);
        byte[] apk = ("package " + code).getBytes(StandardCharsets.UTF_8);
        SmartUser.cloud.putFile("app-" + code + ".apk", apk);
        return apk;
    }

    /** The system's package installer, which opens a package the app hands it. */
    static void packageInstaller() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName c = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        pm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("content");
        f.addDataScheme("file");
        f.addDataType("application/vnd.android.package-archive");
        pm.addIntentFilterForActivity(c, f);
    }

    static File[] apks() {
        File[] f = new File(PathUtils.getExternalAppDataPath()).listFiles((d, n) -> n.endsWith(".apk"));
        return f == null ? new File[0] : f;
    }

    @Test
    public void newVersionOfferedAndDownloaded() throws Exception {
        SmartUser u = new SmartUser(null);
        // the phone's storage is mounted (the app keeps the package in its external data folder)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        packageInstaller();
        publish(1);
        byte[] apk = publish(2);
        for (File f : apks()) f.delete();
        HomeAtv home = u.home("13800000001", "123456");
        u.sure(() -> u.dialogSays(OFFER));
        u.tap(u.inDialog(R.id.btnHintRight));
        AboutAtv about = u.next(AboutAtv.class, 5000);
        // the package comes from the server into the app's folder; the system is asked to install it
        Intent[] install = new Intent[1];
        u.sure(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(1, apks().length);
        assertArrayEquals(apk, Files.readAllBytes(apks()[0].toPath()));
        assertNotNull(install[0].getData());
        // the running version's notes
        u.tap(u.view(about, R.id.llVersion));
        u.sure(() -> u.dialog() != null && u.dialog().findViewById(R.id.tvContent) != null
                && "Version 1 notes".equals(((TextView) u.dialog().findViewById(R.id.tvContent)).getText().toString()));
        // the ICP record link opens its own page
        TextView info = u.view(about, R.id.tvInfo);
        Spanned text = (Spanned) info.getText();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().startsWith("ICP")) link.onClick(info);
        }
        assertEquals("ICP record file:///android_asset/web/icp.html", MaintenanceJobTest.page(u));
    }

    /** "Not now" is kept for that version only: the next start does not offer it again, a newer one is offered. */
    @Test
    public void notNowIsKeptForThatVersion() {
        SmartUser u = new SmartUser(null);
        publish(2);
        u.home("13800000001", "123456");
        u.sure(() -> u.dialogSays(OFFER));
        u.tap(u.inDialog(R.id.btnHintLeft));
        u.restart(Splash2Activity.class);
        next(u);
        u.waitFor(() -> false, 3000);
        assertFalse(u.dialogSays(OFFER));
        publish(3);
        u.restart(Splash2Activity.class);
        next(u);
        u.sure(() -> u.dialogSays(OFFER));
    }

    private static HomeAtv next(SmartUser u) {
        return u.next(HomeAtv.class, 20000);
    }
}
