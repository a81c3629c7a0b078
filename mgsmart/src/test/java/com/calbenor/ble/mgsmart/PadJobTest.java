package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calbenor.ble.mgsmart.ui.adapter.atv.HomePagerAdapter;
import com.calbenor.ble.mgsmart.ui.atv.setting.SettingMainAtv;
import com.calbenor.ble.mgsmart.ui.fgm.ComfortFgm;
import com.calbenor.ble.mgsmart.uipad.HDMainActivity;
import com.calbenor.ble.mgsmart.uipad.atv.HomeAtv;
import com.calbenor.ble.mgsmart.uipad.atv.SplashActivity;
import com.calbenor.ble.mgsmart.uipad.fgm.LightFgm;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

/** The pad program from its main screen's carousel to a tab of its home screen and on to the settings. */
@RunWith(RobolectricTestRunner.class)
public class PadJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        BuildConfig.FLAVOR = "phone";
        SmartUser.end();
    }


    /** A finger's tap on the carousel where this item stands. */
    private static void tapItem(SmartUser u, View ring, View item) {
        long t = SystemClock.uptimeMillis();
        float x = (item.getLeft() + item.getRight()) / 2f, y = (item.getTop() + item.getBottom()) / 2f;
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        u.idle();
    }

    /** Lays a screen out at a landscape pad's size. */
    private static void layout(android.app.Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1920, 1080);
    }

    /** The pad program started with m_Home connected; its carousel's light item opens the home screen's pages. */
    private static HomeAtv padHome(SmartUser u) {
        u.home("13800000001", "123456");
        BuildConfig.FLAVOR = "pad";
        u.restart(SplashActivity.class);
        HDMainActivity main = u.next(HDMainActivity.class, 20000);
        layout(main);
        u.idle();
        View ring = u.view(main, R.id.mLoopRotarySwitchView), light = u.view(main, R.id.itemLight);
        // the first tap turns the light item to the front, the second opens it
        tapItem(u, ring, light);
        layout(main);
        assertTrue(light.isSelected());
        tapItem(u, ring, light);
        HomeAtv home = u.next(HomeAtv.class, 15000);
        layout(home);
        u.idle();
        ViewPager pager = u.view(home, R.id.mPager);
        // the tabs come a moment after the screen opens
        u.sure(() -> pager.getAdapter() != null);
        return home;
    }

    @Test
    public void theCarouselOpensTheLightTabWhoseButtonReachesTheMeshAndTheSettingsOpen() throws Exception {
        SmartUser u = new SmartUser(null);
        HomeAtv home = padHome(u);
        ViewPager pager = u.view(home, R.id.mPager);
        assertEquals(1, pager.getCurrentItem());

        View page = HomeJobs.fragment(home, LightFgm.class).getView();
        RecyclerView list = HomeJobs.list(page.findViewById(R.id.multiListView), R.id.mRecycler);
        DeviceBean node = HomeJobs.node("A4:C1:38:10:00:01");
        u.tapRow(list, "Living room light", -1);
        HomeJobs.touch(u, page.findViewById(R.id.mLightBtn));
        u.sure(() -> !node.unitInfoList.get(0).onoff);

        u.tap(u.view(home, R.id.btnRight));
        SettingMainAtv settings = u.next(SettingMainAtv.class, 10000);
        // its tiles show their icons (each with its word) and no text the code does not set
        layout(settings);
        RecyclerView tiles = u.view(settings, R.id.mRecycler);
        assertEquals(9, tiles.getChildCount());
        assertNull(SmartUser.text(tiles, "Name"));
        for (int i = 0; i < tiles.getChildCount(); i++) {
            int res = Shadows.shadowOf(((ImageView) tiles.getChildAt(i).findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId();
            BufferedImage icon = ImageIO.read(settings.getResources().openRawResource(res));
            assertTrue(IntStream.range(0, icon.getWidth()).anyMatch(x -> icon.getRGB(x, icon.getHeight() / 2) != icon.getRGB(0, 0)));
        }
    }

    /** Swiped on past the curtains, the home screen shows the comfort page that its comfort tag names. */
    @Test
    public void theComfortTagHasItsOwnPage() {
        SmartUser u = new SmartUser(null);
        ViewPager pager = u.view(padHome(u), R.id.mPager);
        pager.setCurrentItem(3);
        assertTrue(((HomePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof ComfortFgm);
    }
}
