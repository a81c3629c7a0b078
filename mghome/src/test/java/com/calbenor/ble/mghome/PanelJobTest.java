/*
 * Runs the wall-panel screens on a home that setUp joins. PanelListAtv lists the panel and its
 * find dialog, PanelSettingAtv shows and changes the normal level and the motion time, and
 * SwitchSettingAtv names key 2 and binds it to a scene. Robolectric does not launch screens
 * requested by startActivity, so each test takes the next started Intent and builds that activity
 * itself. The main looper is idled after clicks so posted work runs. Results are checked twice: on
 * screen, and by asking the panel for its settings through VendorInsona and reading the raw answer
 * in panelAnswer.
 */
package com.calbenor.ble.mghome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbenor.ble.mghome.ui.atv.edit.PanelListAtv;
import com.calbenor.ble.mghome.ui.atv.edit.PanelSettingAtv;
import com.calbenor.ble.mghome.ui.atv.edit.SwitchSettingAtv;
import com.calbenor.ble.mghome.utils.vendor.VendorInsona;
import com.ralrirex.connectedmesh.lib.MeshCallback;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** Wall panels, from the panel list to the levels, the motion time and a key's binding. */
@RunWith(RobolectricTestRunner.class)
public class PanelJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        AppUser.end();
    }


    private AppUser u;

    @Before
    public void setUp() {
        // Each test starts with AppUser.HOME joined as "m_Home".
        u = AppUser.joined(AppUser.HOME, "m_Home");
    }

    /** What the panel answers to the frame send sends, read with the app's own frames. */
    private static void panelAnswer(byte[][] answer, Runnable send) {
        // The callback keeps the latest vendor payload in answer[0]; the one-element array lets
        // the anonymous class write it, and a later answer overwrites an earlier one.
        MeshService.getInstance().API_register_mesh_callback(new MeshCallback() {
            @Override
            public void onVendorDataReceived(byte src, byte[] addr, short opcode, byte[] data) {
                answer[0] = data;
            }
        });
        // Idling after send runs whatever was posted to the main looper, so a reply delivered
        // there is already in answer[0] when this returns.
        send.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void findPanelSetLevelsAndBindAKey() throws Exception {
        PanelListAtv list = u.start(PanelListAtv.class);
        RecyclerView rv = list.findViewById(R.id.mRecycler);
        // u.sure waits until the first row is bound, since the adapter fills the list after setup.
        u.sure(() -> rv.getChildCount() > 0 && rv.getChildAt(0).findViewById(R.id.tvPanelName) != null);
        assertEquals("K7 key panel", ((TextView) rv.getChildAt(0).findViewById(R.id.tvPanelName)).getText().toString());

        rv.getChildAt(0).findViewById(R.id.llPanel).performClick();        // find: reads the levels, then flashes
        u.sure(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The find dialog's name view is expected to be empty.
        assertEquals("", AppUser.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvName)); // no placeholder
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFind).performClick();
        // Idles so the work posted by the find click runs before the settings tap.
        shadowOf(Looper.getMainLooper()).idle();

        rv.getChildAt(0).findViewById(R.id.tvSetting).performClick();
        // The Intent the tap asked for is kept; it builds this screen and is reused at the end to
        // open a fresh one.
        Intent toSetting = shadowOf(list).getNextStartedActivity();
        ActivityController<PanelSettingAtv> settingAc = Robolectric.buildActivity(PanelSettingAtv.class, toSetting).setup();
        PanelSettingAtv setting = settingAc.get();
        TextView tvTime = setting.findViewById(R.id.tvTime);
        // The time label fills in once the panel's values are read: 10 s here, with the normal bar
        // at 20 and the motion bar at 60.
        u.sure(() -> "10秒".equals(tvTime.getText().toString()));
        SeekBar sbNormal = setting.findViewById(R.id.sbNormal);
        assertEquals(20, sbNormal.getProgress());
        assertEquals(60, ((SeekBar) setting.findViewById(R.id.sbMovement)).getProgress());
        // Calls the listener directly with fromUser true, as a drag does; setProgress would report
        // fromUser false.
        shadowOf(sbNormal).getOnSeekBarChangeListener().onProgressChanged(sbNormal, 50, true);
        SeekBar sbTime = setting.findViewById(R.id.sbMovementTime);
        // A time-bar value of 30 is later read back as "30秒".
        shadowOf(sbTime).getOnSeekBarChangeListener().onProgressChanged(sbTime, 30, true);

        setting.findViewById(R.id.tvSw2).performClick();                   // key 2 (index 1) runs scene 7
        // u.open builds the screen from the Intent that the key tap started.
        SwitchSettingAtv sw = (SwitchSettingAtv) u.open(shadowOf(setting).getNextStartedActivity());
        u.sure(() -> "2".equals(((TextView) sw.findViewById(R.id.tvName)).getText().toString()));
        sw.findViewById(R.id.tvName).performClick();                       // names it "Door"
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.edtName)).setText("Door");
        nameDialog.findViewById(R.id.btnSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Door", ((TextView) sw.findViewById(R.id.tvName)).getText().toString());
        sw.findViewById(R.id.tvSetId).performClick();
        shadowOf(Looper.getMainLooper()).idle();                          // ButterKnife's debounce lets the next click in
        android.app.Dialog idDialog = ShadowDialog.getLatestDialog();
        ((EditText) idDialog.findViewById(R.id.tvNumber)).setText("7");
        idDialog.findViewById(R.id.btnSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // SwitchSettingAtv finishing is the sign that the binding went through.
        assertTrue(sw.isFinishing());                                     // the panel answered with key 2's entry
        // Pausing and resuming the settings screen makes it refresh its key labels.
        settingAc.pause().resume();                                       // back on the panel: key 2 shows its name
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Door", ((TextView) setting.findViewById(R.id.tvSw2)).getText().toString());

        // keys[0] receives the panel's key configuration payload.
        byte[][] keys = {null};
        panelAnswer(keys, () -> VendorInsona.getInstance().getInsonaSwConfig(sw.getK7Panel().getDevice().vAddr));
        // Key 2's entry starts at offset 2 + 16: its function byte comes first, and its two-byte
        // scene id is 10 bytes further on.
        assertEquals(6, keys[0][2 + 16]);                                 // key 2: scene function, scene id 7
        assertEquals(7, Util.byte2short(keys[0], 2 + 16 + 10));

        // the panel keeps both: a new settings screen reads 50 % and 30 s back from it
        PanelSettingAtv again = (PanelSettingAtv) u.open(toSetting);
        TextView tvTime2 = again.findViewById(R.id.tvTime);
        u.sure(() -> "30秒".equals(tvTime2.getText().toString()));
        assertEquals(50, ((SeekBar) again.findViewById(R.id.sbNormal)).getProgress());
    }

    @Test
    public void draggingTheMotionLevelPreviewsItOnBothThenKeepsTheNormalLevel() throws Exception {
        Intent toSetting = new Intent(RuntimeEnvironment.getApplication(), PanelSettingAtv.class)
                .putExtra("devId", "A4:C1:38:10:00:07_0_0");                 // as PanelListAtv opens it
        // Opens the settings screen directly, without going through the list.
        PanelSettingAtv setting = (PanelSettingAtv) u.open(toSetting);
        SeekBar sb = setting.findViewById(R.id.sbMovement);
        u.sure(() -> sb.getProgress() == 60);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(sb).getOnSeekBarChangeListener();
        // Start, progress steps and stop follow a real drag, and the looper is idled after each
        // step so each preview's posted work runs.
        drag.onStartTrackingTouch(sb);
        // Two steps, 70 then 80; the panel should keep only the last.
        for (int p = 70; p <= 80; p += 10) {
            drag.onProgressChanged(sb, p, true);
            shadowOf(Looper.getMainLooper()).idle();
        }
        drag.onStopTrackingTouch(sb);
        byte[][] set = {null};
        panelAnswer(set, () -> VendorInsona.getInstance().getSwitchSetting(setting.getBleBean().getDevice().vAddr));
        // The two-byte levels at offsets 1 (normal) and 3 (motion) are turned into percent by
        // plLevel2Percent: normal stays at 20 despite the preview, and motion becomes 80.
        assertEquals(20, Util.plLevel2Percent(Util.byte2short(set[0], 1)));
        assertEquals(80, Util.plLevel2Percent(Util.byte2short(set[0], 3)));
    }
}
