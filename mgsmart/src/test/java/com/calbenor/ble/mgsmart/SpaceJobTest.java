package com.calbenor.ble.mgsmart;

import static com.calbenor.ble.mgsmart.NewDevicesJobTest.NEW_MAC;
import static com.calbenor.ble.mgsmart.NewDevicesJobTest.deviceRow;
import static com.calbenor.ble.mgsmart.NewDevicesJobTest.node;
import static com.calbenor.ble.mgsmart.NewDevicesJobTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.ui.atv.setting.SettingMainAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.device.NewDevAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.room.FloorListAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Space design (floors) and moving a device to a room. */
@RunWith(RobolectricTestRunner.class)
public class SpaceJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }


    static Map<String, Object> floor(String name) {
        for (Map<String, Object> r : SmartUser.cloud.store().rows("floor")) {
            if (name.equals(r.get("floorName"))) return r;
        }
        return null;
    }

    static FloorListAct floors(SmartUser u, SettingMainAtv s) {
        u.tapRow(u.view(s, R.id.mRecycler), "空间设计", -1);
        FloorListAct f = u.next(FloorListAct.class, 10000);
        RecyclerView list = u.view(f, R.id.mRecycler);
        u.sure(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return SmartUser.text(list, "1F") != null;
        });
        return f;
    }

    static void name(SmartUser u, String name) {
        u.type(shown(u, R.id.edtName), name);
        u.tap(shown(u, R.id.btnSure));
    }

    /** The list laid out on a whole phone screen (room below its rows, so a drag does not scroll it). */
    static void screen(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** A finger holds the row showing these words until it lifts, then moves it down past the row showing the others. */
    static void dragBelow(SmartUser u, RecyclerView list, String words, String below) {
        View[] rows = new View[2];
        u.sure(() -> {
            screen(list);
            for (int k = 0; k < list.getChildCount(); k++) {
                if (SmartUser.text(list.getChildAt(k), words) != null) rows[0] = list.getChildAt(k);
                if (SmartUser.text(list.getChildAt(k), below) != null) rows[1] = list.getChildAt(k);
            }
            return rows[0] != null && rows[1] != null;
        });
        long t = SystemClock.uptimeMillis();
        float x = rows[0].getWidth() / 2f, y = (rows[0].getTop() + rows[0].getBottom()) / 2f, y2 = rows[1].getBottom() + rows[0].getHeight() / 2f + 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        u.idle(1000);
        for (int k = 1; k <= 10; k++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (y2 - y) * k / 10, 0));
            u.idle(50);
            // the screen draws a frame between moves
            screen(list);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y2, 0));
        u.idle();
    }

    @Test
    public void floorsAndMovingADeviceToARoom() {
        SmartUser u = new SmartUser(null);
        SettingMainAtv s = NewDevicesJobTest.settings(u, u.home("13800000001", "123456"));
        // the new light (in no room) moves to the living room: server record and mesh groups follow
        NewDevAtv atv = NewDevicesJobTest.addNewLight(u, s);
        u.tap(u.view(atv, R.id.tvMenu));
        u.tapRow(u.view(atv, R.id.mRecycler), "New light", R.id.mTCheckBox);
        u.tap(u.view(atv, R.id.rlBtn));
        u.tapRow(shown(u, R.id.mRecycler), "Living room", -1);
        u.sure(() -> ((Number) deviceRow(NEW_MAC).get("roomId")).intValue() == 20);
        // defaults, the room's group and its light group
        u.sure(() -> node(NEW_MAC).unitInfoList.get(0).groupList.containsAll(java.util.Arrays.asList(0, 255, 1, 2)));
        u.tap(u.view(atv, R.id.tvBack));

        // floors: add, rename, delete
        FloorListAct f = floors(u, s);
        RecyclerView list = u.view(f, R.id.mRecycler);
        u.tap(u.view(f, R.id.btnAdd));
        name(u, "2F");
        u.sure(() -> floor("2F") != null);
        u.tap(u.view(f, R.id.tvMenu));
        u.tapRow(list, "2F", R.id.btnRename);
        name(u, "Roof");
        u.sure(() -> floor("2F") == null && floor("Roof") != null);
        // a long press on 1F drags it below Roof: the server keeps the new order
        dragBelow(u, list, "1F", "Roof");
        u.sure(() -> ((Number) floor("Roof").get("sortIndex")).intValue() < ((Number) floor("1F").get("sortIndex")).intValue());
        u.tapRow(list, "Roof", -1);
        u.tapRow(list, "Roof", R.id.btnDel);
        u.tap(shown(u, R.id.btnHintRight));
        u.sure(() -> floor("Roof") == null);
        assertNotNull(floor("1F"));
    }

    /** The app's own checks: a floor keeps its rooms (no delete while it has any); names must be given and short. */
    @Test
    public void floorWithRoomsAndBadNamesAreRefused() {
        SmartUser u = new SmartUser(null);
        FloorListAct f = floors(u, NewDevicesJobTest.settings(u, u.home("13800000001", "123456")));
        RecyclerView list = u.view(f, R.id.mRecycler);
        int before = SmartUser.cloud.store().rows("floor").size();
        u.tap(u.view(f, R.id.btnAdd));
        name(u, "");
        name(u, "一二三四五六七八九十一");
        assertTrue(shown(u, R.id.edtName).isShown());
        u.tap(shown(u, R.id.btnCancel));
        u.tap(u.view(f, R.id.tvMenu));
        u.tapRow(list, "1F", -1);
        u.tapRow(list, "1F", R.id.btnDel);
        u.tap(shown(u, R.id.btnHintRight));
        u.waitFor(() -> false, 2000);
        assertNotNull(floor("1F"));
        assertEquals(before, SmartUser.cloud.store().rows("floor").size());
    }
}
