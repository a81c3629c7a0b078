package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.FunctionSettingAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.SystemSettingAtv;
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv;
import com.calbenor.ble.mgsmart.ui.custom.ai.AIUILayout;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AI voice on HomeAtv (long-press the mic): the speech service's text, the server's controls, the mesh. */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }


    /** HomeAtv connected to m_Home; the user will say these utterances ('|' between them). */
    private static HomeAtv home(SmartUser u, String speech) {
        System.setProperty("aiui.speech", speech);
        return HomeJobs.home(u);
    }

    /** Long-press on the mic: the voice layout listens. */
    private static AIUILayout talk(SmartUser u, HomeAtv home) {
        u.view(home, R.id.imgMic).performLongClick();
        u.idle();
        u.answerSystem();
        return u.view(home, R.id.aiuiLayout);
    }

    /** The chat shows a bubble with these words. */
    private static boolean says(AIUILayout ai, String words) {
        RecyclerView chat = HomeJobs.list(ai, R.id.rvChat);
        return SmartUser.text(chat, words) != null;
    }

    @Test
    public void theNamedLightGoesOffOnTheMeshAndTheAnswerShows() {
        SmartUser u = new SmartUser(null);
        try {
            HomeAtv home = home(u, "Turn off the Living room light|Turn on the Bedroom RGB light");
            DeviceBean light = HomeJobs.node("A4:C1:38:10:00:01");
            assertTrue(light.unitInfoList.get(0).onoff);
            AIUILayout ai = talk(u, home);
            u.sure(() -> !light.unitInfoList.get(0).onoff);
            u.sure(() -> says(ai, "Turn off the Living room light") && says(ai, "好的，已为您关闭Living room light"));
            // a control done ends the talk (continuous mode is off): the next utterance is not heard
            u.sure(() -> ai.getVisibility() == View.GONE);
            u.idle(3000);
            assertEquals(AIUILayout.AIState.END, ai.getMState());
            assertFalse(HomeJobs.node("A4:C1:38:10:00:02").unitInfoList.get(0).onoff);
            assertTrue(HomeJobs.node("A4:C1:38:10:00:03").unitInfoList.get(0).onoff);
        } finally {
            System.clearProperty("aiui.speech");
        }
    }

    @Test
    public void whatTheHomeLacksOrCannotDoIsAnsweredAndTheTalkGoesOn() {
        SmartUser u = new SmartUser(null);
        try {
            HomeAtv home = home(u, "Open the garage door|Turn on the Motion sensor");
            AIUILayout ai = talk(u, home);
            // nothing of the home named: the server's 300, the app's own words; the user is heard again
            u.sure(() -> says(ai, "Open the garage door") && says(ai, "哎呀，没发现这个设备"));
            // a sensor has no switch: no controls
            u.sure(() -> says(ai, "Turn on the Motion sensor") && says(ai, "哎呀，没有发现这个设备"));
            // nothing more said: the talk closes
            u.sure(() -> ai.getVisibility() == View.GONE);
            assertTrue(HomeJobs.node("A4:C1:38:10:00:01").unitInfoList.get(0).onoff);
            assertFalse(HomeJobs.node("A4:C1:38:10:00:02").unitInfoList.get(0).onoff);
            assertTrue(HomeJobs.node("A4:C1:38:10:00:05").unitInfoList.get(0).onoff);
        } finally {
            System.clearProperty("aiui.speech");
        }
    }

    @Test
    public void inContinuousModeOneTalkRunsEachCommandARoomToo() {
        SmartUser u = new SmartUser(null);
        try {
            System.setProperty("aiui.speech", "Turn off the Living room light|Switch on the bedroom");
            // SS → the app's functions: continuous talk on
            UserInfoAtv homes = u.homes("13800000001", "123456");
            u.pickHome(homes, "m_Home");
            u.tap(u.view(homes, R.id.tvSystemSetting));
            SystemSettingAtv ss = u.next(SystemSettingAtv.class, 5000);
            u.tap(u.view(ss, R.id.llSystem));
            FunctionSettingAtv functions = u.next(FunctionSettingAtv.class, 5000);
            u.tap(u.view(functions, R.id.aiContinuousSwitch));
            u.back(functions);
            u.back(ss);
            u.backTo(homes);
            u.back(homes);
            HomeAtv home = u.next(HomeAtv.class, 20000);
            HomeJobs.layout(home);

            AIUILayout ai = talk(u, home);
            u.sure(() -> says(ai, "好的，已为您关闭Living room light") && says(ai, "好的，已为您打开Bedroom"));
            // the app sends each control 20 ms after the server's answer (AIControlUtil.intervalSend): the nodes follow;
            // the room's group: the bedroom's light
            u.sure(() -> !HomeJobs.node("A4:C1:38:10:00:01").unitInfoList.get(0).onoff
                    && HomeJobs.node("A4:C1:38:10:00:02").unitInfoList.get(0).onoff);
            u.sure(() -> ai.getVisibility() == View.GONE);
        } finally {
            System.clearProperty("aiui.speech");
        }
    }
}
