package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.calbenor.ble.mgsmart.ui.atv.setting.QRScanAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.FourSetAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.SystemSettingAtv;
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv;
import com.calbenor.ble.mgsmart.utils.AESUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.SelectorProviders;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A 4-inch wall screen bound to a room from the QR code it shows. */
@RunWith(RobolectricTestRunner.class)
public class WallScreenJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }


    /** SS → the wall-screen page of the connected m_Home; the scanner opens with it. */
    private static FourSetAtv page(SmartUser u) {
        UserInfoAtv homes = u.homes("13800000001", "123456");
        u.pickHome(homes, "m_Home");
        u.tap(u.view(homes, R.id.tvSystemSetting));
        u.tap(u.view(u.next(SystemSettingAtv.class, 5000), R.id.fourData));
        return u.next(FourSetAtv.class, 5000);
    }

    /** In the scanner the user picks, in the album, a photo of a QR code holding this text; the page gets the result. */
    private static void scan(SmartUser u, FourSetAtv page, String text) throws Exception {
        QRScanAtv scanner = u.next(QRScanAtv.class, 5000);
        // the scanner asks for the camera first
        u.allow();
        u.tap(u.view(scanner, R.id.tvMenu));
        assertEquals(com.luck.picture.lib.basic.PictureSelectorSupporterActivity.class.getName(),
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) for (int y = 0; y < 400; y++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        File png = new File(scanner.getCacheDir(), "screen-qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(LocalMedia.generateLocalMedia(png.getPath(), "image/png"));
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
        u.sure(scanner::isFinishing);
        // the system hands the scanner's result to the page that asked for it
        shadowOf(page).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        u.idle();
    }

    @Test
    public void theScreensCodeBindsTheChosenRoomOnTheServer() throws Exception {
        SmartUser u = new SmartUser(null);
        FourSetAtv page = page(u);
        scan(u, page, AESUtil.INSTANCE.encryptAES("MGFourCode-0042"));
        androidx.recyclerview.widget.RecyclerView rooms = u.view(page, R.id.mRecycler);
        // the page lists the home's floors once they come from the server
        u.sure(() -> SmartUser.text(HomeJobs.list((android.view.View) rooms.getParent(), R.id.mRecycler), "1F") != null);
        if (SmartUser.text(HomeJobs.list((android.view.View) rooms.getParent(), R.id.mRecycler), "Living room") == null) u.tapRow(rooms, "1F", -1);
        u.tapRow(rooms, "Living room", R.id.cbRoom);
        u.tap(u.view(page, R.id.tvMenu));
        u.sure(() -> !SmartUser.cloud.store().rows("theExhibition").isEmpty());
        List<Map<String, Object>> saved = SmartUser.cloud.store().rows("theExhibition");
        assertEquals("MGFourCode-0042", saved.get(0).get("uqKey"));
        assertTrue(String.valueOf(saved.get(0).get("json")).contains("\"roomName\":\"Living room\""));
    }

    @Test
    public void aCodeThatIsNotTheScreensIsRefused() throws Exception {
        SmartUser u = new SmartUser(null);
        FourSetAtv page = page(u);
        scan(u, page, "https://example.org/not-a-screen");
        u.sure(() -> u.dialogSays("二维码无效，请扫描四寸屏上的二维码"));
        // "rescan" opens the scanner again
        u.tap(u.inDialog(R.id.btnHintRight));
        u.next(QRScanAtv.class, 5000);
    }
}
