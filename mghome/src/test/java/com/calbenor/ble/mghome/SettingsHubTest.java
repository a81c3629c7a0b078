/*
 * Opens the settings hub and follows its links. The user agreement and privacy links each open a
 * WebAtv with its title and a local asset page. The feedback form is submitted again and again to
 * reach each of its checks in turn: email present, email form, phone form, theme, then content.
 * Each round fixes only the field the last message named. The success message ends the run, and
 * afterwards all four fields are empty.
 */
package com.calbenor.ble.mghome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calbenor.ble.mghome.ui.atv.WebAtv;
import com.calbenor.ble.mghome.ui.atv.edit.EditMainAtv;
import com.calbenor.ble.mghome.ui.atv.edit.FeedbackAtv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings hub's agreement pages and the feedback form with its checks. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        AppUser.end();
    }


    @Test
    public void agreementPagesAndFeedbackForm() {
        AppUser u = new AppUser(null);
        EditMainAtv edit = u.settings();
        u.tap(u.view(edit, R.id.tvUser));
        WebAtv web = u.next(WebAtv.class, 5000);
        assertEquals("用户协议", ((TextView) u.view(web, R.id.tvTitle)).getText().toString());
        assertEquals("file:///android_asset/web/agreement.html",
                shadowOf((WebView) u.view(web, R.id.mWebView)).getLastLoadedUrl());
        // The hub is still the activity the taps go to, so its next link is tapped on edit
        // directly.
        u.tap(u.view(edit, R.id.tvPrivacy));
        web = u.next(WebAtv.class, 5000);
        assertEquals("隐私政策", ((TextView) u.view(web, R.id.tvTitle)).getText().toString());
        assertEquals("file:///android_asset/web/privacy.html",
                shadowOf((WebView) u.view(web, R.id.mWebView)).getLastLoadedUrl());

        u.tap(u.view(edit, R.id.tvFeedback));
        FeedbackAtv fb = u.next(FeedbackAtv.class, 5000);
        EditText email = u.view(fb, R.id.edEmail), phone = u.view(fb, R.id.edPhone);
        EditText theme = u.view(fb, R.id.edTheme), content = u.view(fb, R.id.edContent);
        u.tap(u.view(fb, R.id.btnSure));
        assertTrue(u.dialogSays("请输入联系人邮箱"));
        // This address gets the invalid-email message.
        u.type(email, "user@example");
        u.tap(u.view(fb, R.id.btnSure));
        assertTrue(u.dialogSays("请输入正确的邮箱"));
        u.type(email, "user@example.com");
        // Ten digits get the invalid-phone message; the eleven-digit number below passes.
        u.type(phone, "1380013800");
        u.tap(u.view(fb, R.id.btnSure));
        assertTrue(u.dialogSays("请输入正确的手机号码"));
        u.type(phone, "13800138000");
        u.tap(u.view(fb, R.id.btnSure));
        assertTrue(u.dialogSays("请输入反馈主题"));
        u.type(theme, "Curtain");
        u.tap(u.view(fb, R.id.btnSure));
        assertTrue(u.dialogSays("请输入内容"));
        u.type(content, "The curtain stops half way.");
        u.tap(u.view(fb, R.id.btnSure));
        // Waits up to 8 s for the success dialog after the last submit.
        assertTrue(u.waitFor(() -> u.dialogSays("信息提交成功，感谢您的反馈信息，我们会尽快与您取得联系。"), 8000));
        // The joined text is empty only if all four fields were cleared.
        assertEquals("", email.getText().toString() + phone.getText() + theme.getText() + content.getText());
    }
}
