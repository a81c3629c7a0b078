/*
 * Tests the account screens by logging in as 13800000002 and tapping through them with the
 * SmartUser helper, then checking both the screens and the cloud store's "user" row. The tests
 * read and write that row map directly. They save its name, password or head fields first and put
 * them back in finally, so later tests log in with the same password and see no avatar. Each step
 * waits with sure or next until the asynchronous server round trip shows up on screen or in the
 * row.
 */
package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.QRCodeAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.SystemSettingAtv;
import com.calbenor.ble.mgsmart.ui.atv.user.UpdatePwdAtv;
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv;
import com.calbenor.ble.mgsmart.utils.AESUtil;
import com.calbenor.ble.mgsmart.utils.AccountUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.calbenor.ble.mgsmart.ui.atv.setting.system.DestroyAccountAtv;
import com.calbenor.ble.mgsmart.ui.atv.user.UserHeadAtv;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

/** The account: nickname, avatar, QR card, change of password, deleting the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }


    /**
     * Scans the "user" rows one by one and compares through String.valueOf, so a phone stored as a
     * number still matches. Callers read this map again after UI actions and write to it in
     * finally, treating it as the stored row itself.
     */
    static Map<String, Object> user(String phone) {
        for (Map<String, Object> r : SmartUser.cloud.store().rows("user")) {
            if (phone.equals(String.valueOf(r.get("phone")))) return r;
        }
        // An AssertionError makes a missing seeded account fail the test with its phone, rather
        // than causing a later NullPointerException.
        throw new AssertionError("no user " + phone);
    }

    /** The text a QR image holds. */
    static String decode(Bitmap bmp) throws Exception {
        // Copies the bitmap into an ARGB int array. RGBLuminanceSource turns it into grey levels,
        // HybridBinarizer thresholds it, and QRCodeReader decodes it, throwing if no code is
        // found.
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText();
    }

    /**
     * Goes from the user page through system settings to the password page, types the old password
     * and the new one twice, then submits. The page is returned so a caller can retype fields
     * after a refusal without navigating again.
     */
    static UpdatePwdAtv changePassword(SmartUser u, UserInfoAtv homes, String old, String pwd) {
        u.tap(u.view(homes, R.id.tvSystemSetting));
        SystemSettingAtv settings = u.next(SystemSettingAtv.class, 5000);
        u.tap(u.view(settings, R.id.llUpdatePsw));
        UpdatePwdAtv page = u.next(UpdatePwdAtv.class, 5000);
        u.type(u.view(page, R.id.edtOldPwd), old);
        u.type(u.view(page, R.id.edtPwd), pwd);
        u.type(u.view(page, R.id.edtPwdAgain), pwd);
        u.tap(u.view(page, R.id.btnChangePwd));
        return page;
    }

    @Test
    public void nicknameQrCardAndPassword() throws Exception {
        SmartUser u = HomesJobTest.user();
        Map<String, Object> row = user("13800000002");
        // Saved before any change, so the finally block can restore the seeded nickname and
        // password hash even if an assertion fails halfway.
        Object name = row.get("userName"), password = row.get("password");
        try {
            UserInfoAtv homes = u.homes("13800000002", "654321");
            u.tap(u.view(homes, R.id.tvNickname));
            u.type(u.inDialog(R.id.edtName), "Alice");
            u.tap(u.inDialog(R.id.btnSure));
            u.sure(() -> "Alice".equals(row.get("userName"))
                    && "Alice".equals(((TextView) u.view(homes, R.id.tvNickname)).getText().toString()));

            u.tap(u.view(homes, R.id.llQr));
            QRCodeAtv card = u.next(QRCodeAtv.class, 5000);
            ImageView qr = u.view(card, R.id.ivQr);
            u.sure(() -> qr.getDrawable() instanceof BitmapDrawable);
            // The QR text is AES-encrypted JSON: it is decrypted with the app's own AESUtil and
            // parsed into a map whose "p" entry carries the phone.
            Map<?, ?> payload = GsonUtils.fromJson(AESUtil.INSTANCE.decryptAES(decode(((BitmapDrawable) qr.getDrawable()).getBitmap())), Map.class);
            assertEquals("13800000002", payload.get("p"));
            u.back(card);

            changePassword(u, homes, "654321", "newpass99");
            // A successful change sends the app back to login. The store then holds the MD5 hex of
            // the new password, and the saved token is cleared to an empty string.
            u.next(LoginAtv.class, 10000);
            assertEquals(EncryptUtils.encryptMD5ToString("newpass99"), row.get("password"));
            assertEquals("", AccountUtils.Companion.getInstance().getToken());
        } finally {
            // Restoring the hash lets other tests keep logging in with 654321.
            row.put("userName", name);
            row.put("password", password);
        }
    }

    @Test
    public void emptyNicknameAndBadPasswordChangesAreRefused() {
        SmartUser u = HomesJobTest.user();
        Map<String, Object> row = user("13800000002");
        Object name = row.get("userName"), password = row.get("password");
        UserInfoAtv homes = u.homes("13800000002", "654321");
        u.tap(u.view(homes, R.id.tvNickname));
        u.type(u.inDialog(R.id.edtName), "");
        u.tap(u.inDialog(R.id.btnSure));
        // An empty nickname leaves the dialog open, so its edit field can still be found.
        assertTrue(u.dialog().findViewById(R.id.edtName) != null);
        u.tap(u.inDialog(R.id.btnCancel));

        // the old password must match: the server's word, still logged in
        UpdatePwdAtv page = changePassword(u, homes, "111111", "newpass99");
        u.sure(() -> u.dialogSays("原密码错误"));
        // a new password under 8 characters, or not typed the same twice, is not sent
        u.type(u.view(page, R.id.edtOldPwd), "654321");
        u.type(u.view(page, R.id.edtPwd), "short");
        u.type(u.view(page, R.id.edtPwdAgain), "short");
        // The first submit is refused for length, because "short" has 5 characters. Then the two
        // fields differ, "newpass99" against "newpass98", so the second submit is refused for the
        // mismatch.
        u.tap(u.view(page, R.id.btnChangePwd));
        u.type(u.view(page, R.id.edtPwdAgain), "newpass98");
        u.type(u.view(page, R.id.edtPwd), "newpass99");
        u.tap(u.view(page, R.id.btnChangePwd));
        // Gives any request that was wrongly sent time to reach the server before the row is
        // checked for changes.
        u.idle(2000);
        assertEquals(password, row.get("password"));
        assertEquals(name, row.get("userName"));
        // A non-empty token shows that none of the refusals logged the user out.
        assertTrue(!AccountUtils.Companion.getInstance().getToken().isEmpty());
    }

    /**
     * Opens the library's album from the head's page (the first time, the user allows the photos); the user picks
     * {@code jpg} there and the album hands it back.
     */
    static void pickInTheAlbum(SmartUser u, UserHeadAtv page, File jpg, boolean first) {
        u.tap(u.view(page, R.id.tvMenu));
        u.tap(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.tvGallery));
        // Only the first pick raises the photo permission request; later picks just let the queued
        // work run.
        if (first) u.allow();
        else u.idle();
        android.content.Intent album = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PictureSelectorSupporterActivity.class.getName(), album.getComponent().getClassName());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(LocalMedia.generateLocalMedia(jpg.getPath(), "image/jpeg"));
        // Delivers the chosen file the way the album would, by calling the selector config's
        // result listener with one LocalMedia.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
    }

    /** The picture that the server keeps as the user's head. */
    static Bitmap kept(Map<String, Object> row) throws Exception {
        // Builds the image address from the row's headPortrait through IPConstant.getImagePath,
        // then downloads and decodes it. InputStream.readAllBytes needs Java 9 or later.
        try (java.io.InputStream in = new java.net.URL(com.calbenor.ble.mgsmart.constant.IPConstant.Companion.obtainInstance()
                .getImagePath(String.valueOf(row.get("headPortrait")))).openStream()) {
            byte[] kept = in.readAllBytes();
            return android.graphics.BitmapFactory.decodeByteArray(kept, 0, kept.length);
        }
    }

    @Test
    public void avatarPickedInTheGalleryIsUploadedAndBecomesTheHead() throws Exception {
        SmartUser u = HomesJobTest.user();
        Map<String, Object> row = user("13800000002");
        try {
            UserInfoAtv homes = u.homes("13800000002", "654321");
            u.tap(u.view(homes, R.id.ivHead));
            UserHeadAtv page = u.next(UserHeadAtv.class, 5000);
            ImageView photo = u.view(page, R.id.mPhoto);
            u.sure(() -> photo.getDrawable() instanceof BitmapDrawable);
            // Kept so the test can tell that the page replaced its drawable, not just reloaded the
            // same one.
            Object before = photo.getDrawable();
            // the user picks a 300x200 photo in the album
            File jpg = new File(page.getCacheDir(), "photo.jpg");
            try (FileOutputStream out = new FileOutputStream(jpg)) {
                Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            pickInTheAlbum(u, page, jpg, true);

            // Waits until the server row and the app's cached user info name the same head file,
            // which means the upload finished and the app took its answer.
            u.sure(() -> row.get("headPortrait") != null
                    && row.get("headPortrait").equals(AccountUtils.Companion.getInstance().getUserInfo().getHeadPortrait()));
            // the server serves the picture at the head's address, cropped to the head's square (the middle of the 300x200 photo)
            Bitmap head = kept(row);
            // The square side is min(300, 200) = 200, so the crop is 200x200.
            assertEquals(200, head.getWidth());
            assertEquals(200, head.getHeight());
            // the page shows the new picture
            u.sure(() -> photo.getDrawable() != before && photo.getDrawable() instanceof BitmapDrawable);

            // a camera photo keeps landscape pixels (left half red, right half blue) and a tag that says to turn them
            // 90 degrees clockwise: the head is the upright photo's square, red above and blue below
            Bitmap taken = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            taken.eraseColor(Color.BLUE);
            int[] red = new int[150 * 200];
            java.util.Arrays.fill(red, Color.RED);
            // With a stride and width of 150 and a height of 200 at x = 0, this paints the left
            // half, columns 0 to 149, red.
            taken.setPixels(red, 0, 150, 0, 0, 150, 200);
            try (FileOutputStream out = new FileOutputStream(jpg)) {
                taken.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ExifInterface exif = new ExifInterface(jpg.getPath());
            // Rotating 90 degrees clockwise makes the photo 200x300 upright, with red in rows
            // 0–149 and blue below. The centred square keeps rows 50–249, so crop row 20 is red
            // and crop row 180 is blue.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
            exif.saveAttributes();
            // The second upload is detected only by headPortrait changing from this value.
            Object first = row.get("headPortrait");
            pickInTheAlbum(u, page, jpg, false);
            u.sure(() -> row.get("headPortrait") != null && !row.get("headPortrait").equals(first));
            Bitmap upright = kept(row);
            int top = upright.getPixel(50, 20), bottom = upright.getPixel(50, 180);
            // The loose thresholds of over 200 and under 60 allow for JPEG compression shifting
            // the colours.
            assertTrue(Integer.toHexString(top), Color.red(top) > 200 && Color.blue(top) < 60);
            assertTrue(Integer.toHexString(bottom), Color.blue(bottom) > 200 && Color.red(bottom) < 60);
        } finally {
            // Removed rather than restored, because the seeded user starts with no head.
            row.remove("headPortrait");
        }
    }

    @Test
    public void deletingTheAccountIsAskedForAndSubmitted() {
        SmartUser u = HomesJobTest.user();
        UserInfoAtv homes = u.homes("13800000002", "654321");
        u.tap(u.view(homes, R.id.tvSystemSetting));
        SystemSettingAtv settings = u.next(SystemSettingAtv.class, 5000);
        u.tap(u.view(settings, R.id.llDestroyAccount));
        // The confirmation dialog must appear before the destroy page opens; the right-hand button
        // accepts it.
        assertTrue(u.dialogSays("所有数据移除，是否需要注销账号?"));
        u.tap(u.inDialog(R.id.btnHintRight));
        DestroyAccountAtv page = u.next(DestroyAccountAtv.class, 5000);
        u.tap(u.view(page, R.id.btnDestroy));
        // the request goes in after the wait: the page tells it is submitted
        u.sure(() -> u.view(page, R.id.llHint).getVisibility() == android.view.View.VISIBLE
                && u.view(page, R.id.btnDestroy).getVisibility() == android.view.View.GONE);
    }
}
