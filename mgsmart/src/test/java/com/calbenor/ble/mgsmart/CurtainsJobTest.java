package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.fgm.CurtainFgm;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S9: curtains on HomeAtv's curtain tab. */
@RunWith(RobolectricTestRunner.class)
public class CurtainsJobTest {

    @Test
    public void selectedCurtainMovesOnTheMesh() {
        SmartUser u = new SmartUser(null);
        HomeAtv home = HomeJobs.home(u);
        u.tap(u.view(home, R.id.ivNext));
        u.tap(u.view(home, R.id.ivNext));
        assertEquals("窗帘", ((TextView) u.view(home, R.id.tvMain)).getText().toString());
        HomeJobs.layout(home);
        View page = HomeJobs.fragment(home, CurtainFgm.class).getView();
        RecyclerView list = HomeJobs.list(page.findViewById(R.id.expandList), R.id.mRecycler);
        DeviceBean curtain = HomeJobs.node("A4:C1:38:10:00:03");
        assertEquals(32768, curtain.unitInfoList.get(0).level);
        // the row shows how far it is open (the node's level, inverted)
        u.sure(() -> "50%".equals(HomeJobs.rowText(list, "Living room curtain", R.id.tvInfo)));

        u.tapRow(list, "Living room curtain", -1);
        SeekBar bar = page.findViewById(R.id.mSeekBarHor);
        assertEquals(50, bar.getProgress());
        // "+" twice: the bar moves by 5 a tap, the curtain's level follows (bar inverted)
        u.tap(page.findViewById(R.id.ivJia));
        u.tap(page.findViewById(R.id.ivJia));
        assertEquals(60, bar.getProgress());
        u.sure(() -> curtain.unitInfoList.get(0).level == 40 * 65535 / 100);
        u.sure(() -> "60%".equals(HomeJobs.rowText(list, "Living room curtain", R.id.tvInfo)));
    }
}
