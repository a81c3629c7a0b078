package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.custom.numberpick.NumberPicker;
import com.calbenor.ble.mgsmart.ui.fgm.LightFgm;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S8: lights on HomeAtv's light tab. */
@RunWith(RobolectricTestRunner.class)
public class LightsJobTest {

    @Test
    public void selectedLightSwitchesAndDimsOnTheMesh() {
        SmartUser u = new SmartUser(null);
        HomeAtv home = HomeJobs.home(u);
        u.tap(u.view(home, R.id.ivNext));
        HomeJobs.layout(home);
        View page = HomeJobs.fragment(home, LightFgm.class).getView();
        RecyclerView list = HomeJobs.list(page.findViewById(R.id.multiListView), R.id.mRecycler);
        DeviceBean light = HomeJobs.node("A4:C1:38:10:00:01");
        assertTrue(light.unitInfoList.get(0).onoff);

        u.tapRow(list, "Living room light", -1);
        // the light button's middle: the selected light goes off
        HomeJobs.touch(u, page.findViewById(R.id.mLightBtn));
        u.sure(() -> !light.unitInfoList.get(0).onoff);
        u.sure(() -> "已关闭".equals(HomeJobs.rowText(list, "Living room light", R.id.tvInfo)));

        // the level picker: 50%
        u.tap(page.findViewById(R.id.tvLight));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) pop.getContentView().findViewById(R.id.mPickSecond)).setValue(6);
        pop.dismiss();
        u.idle();
        u.sure(() -> light.unitInfoList.get(0).onoff && light.unitInfoList.get(0).level == 32767);
        u.sure(() -> String.valueOf(HomeJobs.rowText(list, "Living room light", R.id.tvInfo)).startsWith("50%"));
        assertFalse(HomeJobs.node("A4:C1:38:10:00:02").unitInfoList.get(0).onoff);
    }

    @Test
    public void withNothingSelectedNothingReachesTheMeshAndTheLevelGoesBack() {
        SmartUser u = new SmartUser(null);
        HomeAtv home = HomeJobs.home(u);
        u.tap(u.view(home, R.id.ivNext));
        HomeJobs.layout(home);
        View page = HomeJobs.fragment(home, LightFgm.class).getView();
        DeviceBean light = HomeJobs.node("A4:C1:38:10:00:01");
        HomeJobs.touch(u, page.findViewById(R.id.mLightBtn));
        android.widget.TextView level = page.findViewById(R.id.tvLight);
        u.tap(level);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) pop.getContentView().findViewById(R.id.mPickSecond)).setValue(6);
        pop.dismiss();
        u.idle();
        assertEquals("0%", level.getText().toString());
        assertTrue(light.unitInfoList.get(0).onoff);
        assertEquals(65535, light.unitInfoList.get(0).level);
        assertFalse(HomeJobs.node("A4:C1:38:10:00:02").unitInfoList.get(0).onoff);
    }
}
