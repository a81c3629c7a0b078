/*
 * Drives HomeAtv's light tab in Robolectric and checks that the user's choices reach the simulated
 * mesh nodes. Each test logs in through HomeJobs.home, moves one tab on to LightFgm, picks rows,
 * then touches the light button or opens a picker popup. It then waits with sure until both the
 * node's live state (onoff, level, ctl, hsl, groups) and the row text follow. The last test points
 * the mesh at a node file with nine extra lamps through the mesh.nodes property and adds matching
 * device rows to the server's store before the home loads.
 */
package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.PickerColorActivity;
import com.calbenor.ble.mgsmart.utils.ColorUtil;
import com.calbenor.ble.mgsmart.ui.custom.numberpick.NumberPicker;
import com.calbenor.ble.mgsmart.ui.fgm.LightFgm;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Lights on HomeAtv's light tab. */
@RunWith(RobolectricTestRunner.class)
public class LightsJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }


    @Test
    public void selectedLightSwitchesAndDimsOnTheMesh() {
        SmartUser u = new SmartUser(null);
        HomeAtv home = HomeJobs.home(u);
        // nextTab returns only once LightFgm's list reload has landed, so the rows tapped next
        // count as chosen and are not reset by a late reload.
        View page = HomeJobs.nextTab(u, home, 1, LightFgm.class);
        RecyclerView list = HomeJobs.list(page.findViewById(R.id.multiListView), R.id.mRecycler);
        // node hands back the live DeviceBean, so the checks below see its state change; it starts
        // on, which makes the first touch a switch-off.
        DeviceBean light = HomeJobs.node("A4:C1:38:10:00:01");
        assertTrue(light.unitInfoList.get(0).onoff);

        u.tapRow(list, "Living room light", -1);
        // the light button's middle: the selected light goes off
        HomeJobs.touch(u, page.findViewById(R.id.mLightBtn));
        // The change reaches the node and the row after the touch rather than at once, so both
        // checks go through sure.
        u.sure(() -> !light.unitInfoList.get(0).onoff);
        u.sure(() -> "已关闭".equals(HomeJobs.rowText(list, "Living room light", R.id.tvInfo)));

        // the level picker: 50%
        u.tap(page.findViewById(R.id.tvLight));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) pop.getContentView().findViewById(R.id.mPickSecond)).setValue(6);
        pop.dismiss();
        u.idle();
        // 32767 is half of the 65535 full level seen in the next test, matching the row's 50%;
        // setting a level also turns the light back on.
        u.sure(() -> light.unitInfoList.get(0).onoff && light.unitInfoList.get(0).level == 32767);
        u.sure(() -> String.valueOf(HomeJobs.rowText(list, "Living room light", R.id.tvInfo)).startsWith("50%"));
        // Node 02 is the Bedroom RGB light: it stays off, so the level went only to the chosen
        // light.
        assertFalse(HomeJobs.node("A4:C1:38:10:00:02").unitInfoList.get(0).onoff);

        // the living room's lights, all chosen, switched off: the room's light group reaches the light
        u.tap(u.view(home, R.id.llSel));
        PopupWindow rooms = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Choosing the living room narrows the list; btAllSel then chooses every light of that
        // room for the next touch.
        u.tapRow(HomeJobs.list(rooms.getContentView(), R.id.mRecycler), "Living room", R.id.tvRoomName);
        u.tap(page.findViewById(R.id.btAllSel));
        HomeJobs.touch(u, page.findViewById(R.id.mLightBtn));
        // The level text falls to 0% and the light, on at 50% a moment before, is off again.
        u.sure(() -> "0%".equals(((android.widget.TextView) page.findViewById(R.id.tvLight)).getText().toString()));
        u.sure(() -> !light.unitInfoList.get(0).onoff);
    }

    @Test
    public void withNothingSelectedNothingReachesTheMeshAndTheLevelGoesBack() {
        SmartUser u = new SmartUser(null);
        HomeAtv home = HomeJobs.home(u);
        View page = HomeJobs.nextTab(u, home, 1, LightFgm.class);
        DeviceBean light = HomeJobs.node("A4:C1:38:10:00:01");
        // No row has been tapped, so this touch has nothing chosen to act on.
        HomeJobs.touch(u, page.findViewById(R.id.mLightBtn));
        android.widget.TextView level = page.findViewById(R.id.tvLight);
        u.tap(level);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) pop.getContentView().findViewById(R.id.mPickSecond)).setValue(6);
        pop.dismiss();
        u.idle();
        // The picker's value does not stay: the text is back at 0%, node 01 is still on at 65535
        // and node 02 still off.
        assertEquals("0%", level.getText().toString());
        assertTrue(light.unitInfoList.get(0).onoff);
        assertEquals(65535, light.unitInfoList.get(0).level);
        assertFalse(HomeJobs.node("A4:C1:38:10:00:02").unitInfoList.get(0).onoff);
    }

    /** On a phone's screen: the page shown must settle and resume (it refreshes the colours then). */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void colourTemperatureAndColourReachTheLightsAndACustomColourStays() {
        SmartUser u = new SmartUser(null);
        HomeAtv home = HomeJobs.home(u);
        View page = HomeJobs.nextTab(u, home, 1, LightFgm.class);
        RecyclerView list = HomeJobs.list(page.findViewById(R.id.multiListView), R.id.mRecycler);
        // ctl is node 01 (Living room light) and rgb is node 02 (Bedroom RGB light), the two rows
        // used below.
        DeviceBean ctl = HomeJobs.node("A4:C1:38:10:00:01"), rgb = HomeJobs.node("A4:C1:38:10:00:02");

        // the colour temperature picker on the CTL light: 6500K
        u.tapRow(list, "Living room light", -1);
        u.tap(page.findViewById(R.id.tvTemperature));
        PopupWindow temp = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) temp.getContentView().findViewById(R.id.mPickMinute)).setValue(9);
        temp.dismiss();
        u.idle();
        u.sure(() -> ctl.unitInfoList.get(0).ctl.temperature == 65535);
        // The level part stays 100% because this light was not dimmed in this test.
        u.sure(() -> "100%,6500K".equals(HomeJobs.rowText(list, "Living room light", R.id.tvInfo)));

        // in the bedroom the RGB light, switched on, takes a colour from the list
        u.tap(u.view(home, R.id.llSel));
        PopupWindow rooms = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        u.tapRow(HomeJobs.list(rooms.getContentView(), R.id.mRecycler), "Bedroom", R.id.tvRoomName);
        u.tapRow(list, "Bedroom RGB light", -1);
        // The RGB light starts off, so this touch switches it on before the colour is picked.
        HomeJobs.touch(u, page.findViewById(R.id.mLightBtn));
        u.tap(page.findViewById(R.id.tvColor));
        PopupWindow colours = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rv = HomeJobs.list(colours.getContentView(), R.id.rvColor);
        u.tapRow(rv, "碧绿", -1);
        // The expected hue is the first HSV component of this list colour's ARGB value, masked to
        // its low 16 bits so it compares with the node's hsl.hue.
        int green = ColorUtil.INSTANCE.color2HSV(0xFF50C878)[0] & 0xFFFF;
        u.sure(() -> rgb.unitInfoList.get(0).onoff && rgb.unitInfoList.get(0).hsl.hue == green);
        u.sure(() -> "100%".equals(HomeJobs.rowText(list, "Bedroom RGB light", R.id.tvInfo)));

        // a colour of one's own: picked on the colour screen (the lights follow), named, kept in the list
        u.tapRow(rv, "+ Add colour", -1);
        PickerColorActivity picker = u.next(PickerColorActivity.class, 10000);
        HomeJobs.layout(picker);
        // Touching the middle of the green seek bar changes the colour; the assertion shows it is
        // no longer 0xFFFF0000, and the light's hue follows before any name is given.
        HomeJobs.touch(u, u.view(picker, R.id.sbG).findViewById(R.id.seekbar));
        int own = picker.getMSelColor();
        assertTrue(own != 0xFFFF0000);
        u.sure(() -> rgb.unitInfoList.get(0).hsl.hue == (ColorUtil.INSTANCE.color2HSV(own)[0] & 0xFFFF));
        u.tap(u.view(picker, R.id.tvMenu));
        u.type(u.inDialog(R.id.edtName), "Sunset");
        u.tap(u.inDialog(R.id.btnSure));
        // colours is the popup opened earlier; laying out its list again after returning shows the
        // new entry.
        u.backTo(home);
        u.sure(() -> SmartUser.text(HomeJobs.list(colours.getContentView(), R.id.rvColor), "Sunset") != null);
        // The named colour is kept at index 9 of ColorUtil's list with the exact colour picked.
        assertEquals(own, ColorUtil.INSTANCE.getColorList().get(9).getColor());
    }

    /**
     * Ten lights chosen in a room of more (the panel's keys stay unchosen): the app sends through its
     * temporary group. Nine more CTL lamps in the living room for this test only, placed as the app
     * places a light (default groups 0 and 255, the room's 1 and its light group 2).
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void tenChosenLightsGoThroughTheTemporaryGroup() throws Exception {
        // The stub node file is read relative to the module directory; the nine lamps are appended
        // to its nodes array.
        JSONObject mesh = new JSONObject(new String(Files.readAllBytes(Paths.get("../stubs/connectedmesh/mesh-nodes.json")), StandardCharsets.UTF_8));
        // LONG_OR_DOUBLE makes whole JSON numbers Longs instead of Doubles, so ids and meshId go
        // into the store as longs.
        Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
        List<Map<String, Object>> rows = new ArrayList<>();
        // With k from 1 to 9 the single-digit suffix gives MACs ending 01 to 09, ids 51 to 59 and
        // unit ids 5001 to 5009.
        for (int k = 1; k <= 9; k++) {
            String mac = "A4:C1:38:30:00:0" + k;
            mesh.getJSONArray("nodes").put(new JSONObject("{'mac':'" + mac + "','name':'Lamp " + k + "','appId':'F101','productId':'0002','companyId':'8008',"
                    + "'version':'2.0','rssi':-58,'mesh':'075BCD15','units':[{'name':'Lamp','onoff':true,'level':65535,"
                    + "'ctl':{'lightness':65535,'temperature':32768},'groups':[0,255,1,2]}]}"));
            rows.add(gson.fromJson("{'id':" + (50 + k) + ",'meshId':123456789,'groupId':'0,255,1,2','mac':'" + mac + "','deviceName':'Lamp " + k + "',"
                    + "'appId':61697,'productId':2,'companyId':32776,'versionMajor':2,'versionMinor':0,'deviceType':'1984','unitSize':1,'roomId':20,"
                    + "'deviceUnitList':[{'unitId':" + (5000 + k) + ",'groupId':'0,255,1,2','unitIndex':0,'unitName':'Lamp','mac':'" + mac + "','roomId':20}]}", Map.class));
        }
        File nodes = File.createTempFile("mesh-nodes-lamps", ".json");
        Files.write(nodes.toPath(), mesh.toString().getBytes(StandardCharsets.UTF_8));
        // The property is set before SmartUser is built so the simulated mesh loads this file;
        // finally clears it and deletes the file so later tests use the stub alone.
        System.setProperty("mesh.nodes", nodes.getPath());
        try {
            SmartUser u = new SmartUser(null);
            // The rows go in after SmartUser has started its server and before HomeJobs.home loads
            // the home's devices.
            for (Map<String, Object> r : rows) SmartUser.cloud.store().insert("device", r);
            HomeAtv home = HomeJobs.home(u);
            View page = HomeJobs.nextTab(u, home, 1, LightFgm.class);
            RecyclerView list = HomeJobs.list(page.findViewById(R.id.multiListView), R.id.mRecycler);
            List<DeviceBean> chosen = new ArrayList<>();
            chosen.add(HomeJobs.node("A4:C1:38:10:00:01"));
            u.tapRow(list, "Living room light", -1);
            for (int k = 1; k <= 9; k++) {
                // the user scrolls down the list to the lamp
                for (int n = 0; n < 10 && HomeJobs.rowText(list, "Lamp " + k, R.id.tvName) == null; n++) list.scrollBy(0, 800);
                u.tapRow(list, "Lamp " + k, -1);
                chosen.add(HomeJobs.node("A4:C1:38:30:00:0" + k));
            }
            HomeJobs.touch(u, page.findViewById(R.id.mLightBtn));
            // All ten chosen lights must be off and members of group 241, the temporary group the
            // send went through.
            u.sure(() -> chosen.stream().allMatch(d -> !d.unitInfoList.get(0).onoff && d.unitInfoList.get(0).groupList.contains(241)));
            // Lamp 9's row is the last chosen; its text shows the off state once the update
            // reaches the list.
            u.sure(() -> "已关闭".equals(HomeJobs.rowText(list, "Lamp 9", R.id.tvInfo)));
            // the panel's keys, not chosen, stay out of the group
            assertFalse(HomeJobs.node("A4:C1:38:10:00:04").unitInfoList.get(0).groupList.contains(241));
        } finally {
            System.clearProperty("mesh.nodes");
            nodes.delete();
        }
    }
}
