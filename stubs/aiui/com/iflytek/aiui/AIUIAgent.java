/*
 * Stand-in for the iFlytek AIUI speech SDK (com.iflytek.aiui), a vendor SDK with no Maven
 * coordinate, and for its cloud speech service: a plain speech service host without microphone,
 * recogniser or speaker. What the simulated microphone "hears" is taken, one utterance per
 * recording, from the system property "aiui.speech" (utterances separated by '|'); when none is
 * left a recording ends with a front-endpoint timeout. Each utterance is returned as the dictation
 * (iat) result and as a semantic (nlp) result of the device-control skill carrying the text.
 * Events are delivered on the main thread. Written for this project from the app's calls.
 */
package com.iflytek.aiui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

public class AIUIAgent {

    private static final int STATE_IDLE = 1, STATE_READY = 2, STATE_WORKING = 3;
    /** The device-control skill that the app's voice screen hands to its server. */
    private static final String CONTROL_SERVICE = "OS12377605525.mg_dev_control";

    private final AIUIListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Deque<String> speech = new ArrayDeque<>();
    private String params;
    /** The value of "aiui.speech" the utterances were last taken from. */
    private String heard;
    private int state = STATE_IDLE;
    private boolean recording;
    private int resultId;

    private AIUIAgent(String params, AIUIListener listener) {
        this.params = params;
        this.listener = listener;
        hear();
    }

    /** Takes the utterances of the system property "aiui.speech" when it is given anew. */
    private void hear() {
        String said = System.getProperty("aiui.speech", "");
        if (said.equals(heard)) return;
        heard = said;
        speech.clear();
        for (String s : said.split("\\|")) {
            if (!s.trim().isEmpty()) speech.add(s.trim());
        }
    }

    /** Creates the agent; it connects to the (simulated) service and is ready at once. */
    public static AIUIAgent createAgent(Context context, String params, AIUIListener listener) {
        AIUIAgent agent = new AIUIAgent(params, listener);
        agent.setState(STATE_READY);
        agent.post(new AIUIEvent(13, 0, 0, "", null));
        return agent;
    }

    public void sendMessage(AIUIMessage msg) {
        switch (msg.msgType) {
            case 5:  // start
            case 8:  // reset
                recording = false;
                setState(STATE_READY);
                break;
            case 6:  // stop
                recording = false;
                setState(STATE_IDLE);
                break;
            case 7:  // wake up
                if (state == STATE_IDLE) {
                    error(20001, "service not started");
                    break;
                }
                post(new AIUIEvent(4, 0, 0, "", null));
                setState(STATE_WORKING);
                break;
            case 10: // set parameters
                params = msg.params;
                break;
            case 13: // sync data
                syncReturn(msg.arg1);
                break;
            case 24: // query sync status
                queryReturn();
                break;
            case 22: // start recording
                startRecording();
                break;
            case 23: // stop recording
                if (recording) {
                    recording = false;
                    post(new AIUIEvent(12, 0, 0, "", null));
                }
                break;
            case 27: // speech synthesis: nothing is played, so it starts and finishes at once
                if (msg.arg1 == 1) {
                    post(new AIUIEvent(15, 1, 0, "", null));
                    post(new AIUIEvent(15, 5, 0, "", null));
                }
                break;
            default:
                break;
        }
    }

    private void startRecording() {
        if (state != STATE_WORKING) {
            error(20002, "not awake");
            return;
        }
        recording = true;
        post(new AIUIEvent(11, 0, 0, "", null));
        hear();
        String said = speech.poll();
        if (said == null) {
            post(new AIUIEvent(6, 3, 0, "", null));    // front endpoint timeout: nothing heard
            endRecording();
            post(new AIUIEvent(5, 0, 0, "", null));    // back to sleep
            return;
        }
        post(new AIUIEvent(6, 0, 0, "", null));        // front endpoint
        post(new AIUIEvent(6, 2, 0, "", null));        // back endpoint
        endRecording();
        post(result("iat", iat(said)));
        post(new AIUIEvent(5, 0, 0, "", null));        // back to sleep, waiting for the meaning
        post(result("nlp", nlp(said)));
    }

    private void endRecording() {
        recording = false;
        post(new AIUIEvent(12, 0, 0, "", null));
        state = STATE_READY;
    }

    private AIUIEvent result(String sub, String json) {
        String cntId = String.valueOf(resultId++);
        Bundle data = new Bundle();
        data.putByteArray(cntId, json.getBytes(StandardCharsets.UTF_8));
        try {
            JSONObject info = new JSONObject().put("data", new JSONArray().put(new JSONObject()
                    .put("params", new JSONObject().put("sub", sub))
                    .put("content", new JSONArray().put(new JSONObject().put("cnt_id", cntId)))));
            return new AIUIEvent(1, 0, 0, info.toString(), data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Dictation result: the text as one word. */
    private static String iat(String text) {
        try {
            return new JSONObject().put("text", new JSONObject()
                    .put("ls", true)
                    .put("ws", new JSONArray().put(new JSONObject()
                            .put("cw", new JSONArray().put(new JSONObject().put("w", text)))))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Semantic result: the text for the device-control skill, for the app's server to act on. */
    private static String nlp(String text) {
        try {
            JSONObject intent = new JSONObject()
                    .put("rc", 0)
                    .put("text", text)
                    .put("service", CONTROL_SERVICE)
                    .put("semantic", new JSONArray().put(new JSONObject()
                            .put("intent", "mg_dev_control")
                            .put("slots", new JSONArray())));
            return new JSONObject().put("intent", intent).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void syncReturn(int syncType) {
        Bundle data = new Bundle();
        data.putInt("sync_dtype", syncType);
        data.putString("sid", "sid" + UUID.randomUUID().toString().replace("-", ""));
        post(new AIUIEvent(8, 13, 0, "", data));
    }

    private void queryReturn() {
        Bundle data = new Bundle();
        data.putInt("sync_dtype", 4);
        data.putString("result", "{\"status\":\"success\"}");
        post(new AIUIEvent(8, 24, 0, "", data));
    }

    private void setState(int newState) {
        state = newState;
        post(new AIUIEvent(3, newState, 0, "", null));
    }

    private void error(int code, String text) {
        post(new AIUIEvent(2, code, 0, text, null));
    }

    private void post(AIUIEvent event) {
        main.post(() -> listener.onEvent(event));
    }
}
