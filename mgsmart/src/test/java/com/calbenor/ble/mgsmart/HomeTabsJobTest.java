package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.HistoryAtv;
import com.calbenor.ble.mgsmart.ui.fgm.LightFgm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** S7: HomeAtv, its tabs, the room choice and the message bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsJobTest {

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
        u.tap(u.view(home, R.id.ivLast));
        assertEquals("灯光", tab.getText().toString());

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
}
