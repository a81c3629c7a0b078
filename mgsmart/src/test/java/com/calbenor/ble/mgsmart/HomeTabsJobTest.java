package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.model.local.MeshLocalStoage;
import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.Splash2Activity;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.HistoryAtv;
import com.calbenor.ble.mgsmart.ui.fgm.LightFgm;
import com.calbenor.ble.mgsmart.ui.fgm.SceneFgm;
import com.ralrirex.connectedmesh.lib.MeshService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** HomeAtv, its tabs, the room choice and the message bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }


    @Test
    public void tabsRoomChoiceAndMessageBarToHistory() {
        SmartUser u = new SmartUser(null);
        HomeAtv home = HomeJobs.home(u);
        TextView tab = u.view(home, R.id.tvMain);
        List<String> tabs = new ArrayList<>();
        tabs.add(tab.getText().toString());
        for (int k = 0; k < 3; k++) {
            u.tap(u.view(home, R.id.ivNext));
            tabs.add(tab.getText().toString());
        }
        assertEquals(List.of("场景", "灯光", "窗帘", "舒适"), tabs);
        u.tap(u.view(home, R.id.ivLast));
        assertEquals("窗帘", tab.getText().toString());
        // the tab name opens the list of pages; a choice jumps there
        u.tap(tab);
        PopupWindow pages = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        u.tapRow(HomeJobs.list(pages.getContentView(), R.id.rvMenu), "灯光", -1);
        assertEquals("灯光", tab.getText().toString());
        assertEquals(1, ((androidx.viewpager2.widget.ViewPager2) u.view(home, R.id.mPager)).getCurrentItem());

        // the room choice: Bedroom; the light tab shows the bedroom's light only
        u.tap(u.view(home, R.id.llSel));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        u.tapRow(HomeJobs.list(pop.getContentView(), R.id.mRecycler), "Bedroom", R.id.tvRoomName);
        assertEquals("Bedroom", ((TextView) u.view(home, R.id.btnSelRoom)).getText().toString());
        HomeJobs.layout(home);
        View page = HomeJobs.fragment(home, LightFgm.class).getView();
        RecyclerView lights = HomeJobs.list(page.findViewById(R.id.multiListView), R.id.mRecycler);
        u.sure(() -> HomeJobs.rowText(lights, "Bedroom RGB light", R.id.tvName) != null);
        assertNull(HomeJobs.rowText(lights, "Living room light", R.id.tvName));

        // a light switched on: the message bar tells it, and opens the log the server keeps
        u.tapRow(lights, "Bedroom RGB light", -1);
        HomeJobs.touch(u, page.findViewById(R.id.mLightBtn));
        TextView msg = u.view(home, R.id.tv_msg);
        u.sure(() -> msg.isShown() && msg.getText().toString().equals("Bedroom RGB light:灯光开启操作"));
        u.sure(() -> SmartUser.cloud.store().rows("deviceLog").stream().anyMatch(r -> "Bedroom RGB light:灯光开启操作".equals(r.get("content"))));
        u.tap(msg);
        HistoryAtv history = u.next(HistoryAtv.class, 10000);
        u.sure(() -> {
            HomeJobs.layout(history);
            return SmartUser.text(history.getWindow().getDecorView(), "Bedroom RGB light:灯光开启操作") != null;
        });
    }

    /** The room's thermostat switched on while the scene page shows: the page's header gives the room's temperature. */
    @Test
    public void aThermostatSwitchedOnReachesTheScenePagesHeader() {
        SmartUser u = new SmartUser(null);
        HomeAtv home = HomeJobs.home(u);
        // the comfort page has the app follow the thermostat; back on the scene page, the living room's
        ComfortJobTest.comfortTab(u, home);
        for (int k = 0; k < 3; k++) u.tap(u.view(home, R.id.ivLast));
        View page = HomeJobs.fragment(home, SceneFgm.class).getView();
        HomeJobs.layout(home);
        View env = page.findViewById(R.id.llEnv);
        assertEquals(View.GONE, env.getVisibility());
        MeshService.getInstance().vendorSend(HomeJobs.node(ComfortJobTest.MAC).vAddr, 0, 0x7FB0, new byte[]{0x02, 0x01, 0x00, 0x01});
        u.sure(() -> env.getVisibility() == View.VISIBLE);
    }

    @Test
    public void roomChoiceAndFloorsStayForAStartWithoutTheServer() {
        SmartUser u = new SmartUser(null);
        HomeAtv home = HomeJobs.home(u);
        // the first start shows the first room; the user picks the bedroom
        assertEquals("Living room", ((TextView) u.view(home, R.id.btnSelRoom)).getText().toString());
        u.tap(u.view(home, R.id.llSel));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        u.tapRow(HomeJobs.list(pop.getContentView(), R.id.mRecycler), "Bedroom", R.id.tvRoomName);

        // the next start: no network, the server gone, the process's memory with it; offline mode
        SmartUser.cloud.stop();
        ((java.util.List<?>) readField(MeshLocalStoage.Companion.storage(), "mMeshDataInService")).clear();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        u.restart(Splash2Activity.class);
        u.sure(() -> u.dialogSays("当前网络不可用，请检查！"));
        u.tap(u.inDialog(R.id.btnHintLeft));
        home = u.next(HomeAtv.class, 20000);
        HomeAtv again = home;
        u.sure(() -> "Bedroom".equals(((TextView) u.view(again, R.id.btnSelRoom)).getText().toString()));
        RecyclerView lights = HomeJobs.list(HomeJobs.nextTab(u, home, 1, LightFgm.class).findViewById(R.id.multiListView), R.id.mRecycler);
        u.sure(() -> HomeJobs.rowText(lights, "Bedroom RGB light", R.id.tvName) != null);
        assertNull(HomeJobs.rowText(lights, "Living room light", R.id.tvName));
    }

    private static Object readField(Object o, String name) {
        try {
            return SmartUser.field(o.getClass(), name).get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
