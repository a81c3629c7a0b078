// Stand-in for mgsmart's cloud server (see CloudServer): the voice analysis behind voice/voiceAnalysis. It reads the
// utterance from the semantic result the app sends, finds the home's device, room, group or scene it names and
// whether it asks for on or off, and answers the controls the app runs on the mesh (AIControlBean) with an answer.
package com.calbenor.ble.stubs.cloud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * {@code {meshId, intent: {text, ...}}} → {@code {code, msg, data: {commandTxt, answer: {text}, controls}}}:
 * code 300 when the text names nothing of the home; code 200 without controls when what is named cannot do what is
 * asked (or nothing is asked); else one control: {@code commandTarget} "device" (the device row with
 * {@code functions ["onOff"]} and {@code target {onOff}}), "group" (a room's group or a group: {@code groupId,
 * groupName, groupType, functions, target}) or "scene" ({@code scene}: the scene row, recalled by its number).
 * Names are matched in the text without regard to case, the longest first.
 */
final class VoiceAnalysis {
    /** Words that ask for off are looked for first ("关闭" before "开"). */
    private static final List<String> OFF = Arrays.asList("turn off", "switch off", "close", "关闭", "关掉", "关");
    private static final List<String> ON = Arrays.asList("turn on", "switch on", "open", "打开", "开启", "开");
    /** The catalogue's on/off function (deviceType.functions). */
    private static final long ON_OFF = 2;

    private final Store store;

    VoiceAnalysis(Store store) {
        this.store = store;
    }

    Map<String, Object> analyse(Map<String, Object> p) {
        Object intent = p.get("intent");
        String text = intent instanceof Map ? String.valueOf(((Map<?, ?>) intent).get("text")) : "";
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("commandTxt", text);
        Map<String, Object> inMesh = new LinkedHashMap<>();
        inMesh.put("meshId", p.get("meshId"));
        String said = text.toLowerCase(Locale.ROOT);

        String kind = null, name = "";
        Map<String, Object> named = null;
        String[][] sources = {{"device", "deviceName"}, {"scene", "sceneName"}, {"group", "groupName"}, {"room", "roomName"}};
        for (String[] s : sources) {
            for (Map<String, Object> row : store.find(s[0], inMesh)) {
                String n = String.valueOf(row.get(s[1]));
                if (row.get(s[1]) != null && !n.isEmpty() && said.contains(n.toLowerCase(Locale.ROOT)) && n.length() > name.length()) {
                    kind = s[0];
                    name = n;
                    named = row;
                }
            }
        }
        if (named == null) return CloudServer.result(300, "", data);

        List<Map<String, Object>> controls = new ArrayList<>();
        data.put("controls", controls);
        Map<String, Object> control = new LinkedHashMap<>();
        if (kind.equals("scene")) {
            control.put("commandTarget", "scene");
            control.put("scene", named);
            controls.add(control);
            data.put("answer", answer("好的，已为您执行" + name));
            return CloudServer.result(200, "操作成功", data);
        }
        String rest = said.replace(name.toLowerCase(Locale.ROOT), " ");
        Boolean on = asked(rest);
        if (on == null || (kind.equals("device") && !canSwitch(named))) return CloudServer.result(200, "操作成功", data);
        Map<String, Object> target = new LinkedHashMap<>();
        target.put("onOff", on);
        if (kind.equals("device")) {
            Map<String, Object> device = new LinkedHashMap<>(named);
            device.put("functions", new ArrayList<>(Arrays.asList("onOff")));
            device.put("target", target);
            control.put("commandTarget", "device");
            control.put("device", device);
        } else {
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("groupId", kind.equals("room") ? named.get("roomGroupId") : named.get("deviceGroupId"));
            group.put("groupName", name);
            group.put("groupType", typeKey(named.get("groupType")));
            group.put("functions", new ArrayList<>(Arrays.asList("onOff")));
            group.put("target", target);
            control.put("commandTarget", "group");
            control.put("group", group);
        }
        controls.add(control);
        data.put("answer", answer((on ? "好的，已为您打开" : "好的，已为您关闭") + name));
        return CloudServer.result(200, "操作成功", data);
    }

    /** True for on, false for off, null when the text asks neither. */
    private static Boolean asked(String text) {
        for (String w : OFF) if (text.contains(w)) return false;
        for (String w : ON) if (text.contains(w)) return true;
        return null;
    }

    /** Whether the device's product (the deviceType catalogue, by appId) has the on/off function. */
    private boolean canSwitch(Map<String, Object> device) {
        Map<String, Object> byApp = new LinkedHashMap<>();
        byApp.put("appId", device.get("appId"));
        for (Map<String, Object> type : store.find("deviceType", byApp)) {
            Object functions = type.get("functions");
            if (!(functions instanceof List)) continue;
            for (Object f : (List<?>) functions) if (f instanceof Number && ((Number) f).longValue() == ON_OFF) return true;
            return false;
        }
        return true;
    }

    /** A group row's type (the app's DeviceType name) as the type key the app's AI group reads. */
    private static Object typeKey(Object type) {
        if ("curtain".equals(type)) return "1860";
        if ("panel".equals(type)) return "1218";
        return "1984";
    }

    private static Map<String, Object> answer(String text) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("text", text);
        return a;
    }

}
