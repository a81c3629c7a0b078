// Stand-in for mgsmart's cloud server (http://api.example:8080/smarthome/, paths in model/network/APIServer.kt):
// a plain HTTP server that keeps what the app sends in memory and answers ResultBean {code, msg, data}.
package com.calbenor.ble.stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Start: {@code CloudServer.start(port, usersFile)} (port 0 = a free port, see {@link #port()}); point the app at it
 * with its SPs http_type/httpIp/httpPort/httpProject ("http", "127.0.0.1" or "api.example" with a hosts file, port,
 * "smarthome"). The data file (JSON) has "users": [{"phone", "password" (plain), "userName"}] and optional
 * "tables": {"table": [rows]} to seed any table (e.g. "deviceType" for device/findDeviceTypeList, "thirdPartyProduct").
 * Path {@code <table>/<action>}: save/insert add or merge a row and answer {table: row}; update* merge rows found by
 * id (else mac + meshId); updateList moves the listed rows; updateSort reorders; delete/drop remove; find/select/query
 * lists answer {tableList: rows} filtered by the body's fields; selectOne/findOne answer {table: row}. Own code only
 * for users and tokens, meshes (per user), the floor/room views, files and mqtt/send (handed to a {@link Gateway}).
 */
public class CloudServer {
    /** The gateway stand-in: where mqtt/send goes, and whether a gateway is on line (MeshBean.gatewayStatus). */
    public interface Gateway {
        /** False when the command is not for this gateway or it is off line. */
        boolean send(String mac, byte[] cmd, byte[] command);

        boolean online(String mac);
    }

    /** DeviceType.gateway's key: a mesh's device of this type is its gateway. */
    private static final String GATEWAY_TYPE = "1280";

    private static final String PROJECT = "smarthome";
    private static final List<String> PUBLIC = Arrays.asList("user/login", "minter/register.do", "user/register",
            "user/resetPwd", "api/phoneCode", "api/checkToken", "version/selectOne", "version/selectMaxOne");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Store store = new Store();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> phoneCodes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, CountDownLatch> gates = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private HttpServer http;
    private volatile Gateway gateway;

    public static CloudServer start(int port, String usersFile) throws IOException {
        CloudServer s = new CloudServer();
        s.load(usersFile);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.setExecutor(Executors.newCachedThreadPool());
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void setGateway(Gateway gateway) {
        this.gateway = gateway;
    }

    /** What the server holds, for a test to check (rows of one table). */
    public Store store() {
        return store;
    }

    /** Keeps a file (e.g. a firmware image a seeded firmwareVersion row names) for resp/downloading and resp/getImg. */
    public void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    /** The next request for this path is answered once the gate opens (a test orders two answers the app awaits). */
    public void answerAfter(String path, CountDownLatch gate) {
        gates.put(path, gate);
    }

    /** The last code api/phoneCode issued for a phone (what the SMS would carry). */
    public String phoneCode(String phone) {
        return phoneCodes.get(phone);
    }

    private void load(String usersFile) throws IOException {
        Map<String, Object> data;
        try (Reader r = new InputStreamReader(Files.newInputStream(new File(usersFile).toPath()), StandardCharsets.UTF_8)) {
            data = norm(gson.fromJson(r, new TypeToken<Map<String, Object>>() { }.getType()));
        }
        for (Map<String, Object> u : listOf(data.get("users"))) {
            Map<String, Object> user = new LinkedHashMap<>(u);
            user.put("password", md5(String.valueOf(u.get("password"))));
            if (!user.containsKey("userName")) user.put("userName", u.get("phone"));
            if (!user.containsKey("permissions")) user.put("permissions", 0);
            store.insert("user", user);
        }
        Map<String, Object> tables = mapOf(data.get("tables"));
        for (Map.Entry<String, Object> t : tables.entrySet())
            for (Map<String, Object> row : listOf(t.getValue())) store.insert(t.getKey(), row);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith(PROJECT + "/")) path = path.substring(PROJECT.length() + 1);
            CountDownLatch gate = gates.remove(path);
            if (gate != null && !gate.await(30, TimeUnit.SECONDS)) throw new IllegalStateException(path + " held too long");
            Map<String, Object> query = parseForm(ex.getRequestURI().getRawQuery());
            if (path.equals("resp/getImg") || path.equals("resp/downloading")) {
                byte[] f = files.get(String.valueOf(query.containsKey("imgName") ? query.get("imgName") : query.get("fileName")));
                send(ex, f == null ? 404 : 200, f == null ? new byte[0] : f, "application/octet-stream");
                return;
            }
            byte[] raw = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Long userId = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("token")));
            Object result;
            if (!PUBLIC.contains(path) && userId == null) {
                result = result(401, "登录已失效，请重新登录", null);
            } else if (type.startsWith("multipart/form-data")) {
                result = upload(raw, type);
            } else {
                Object body = parseBody(raw, type);
                Map<String, Object> params = new LinkedHashMap<>(query);
                if (body instanceof Map) params.putAll(mapOf(body));
                synchronized (store) {
                    result = route(path, params, body, userId);
                }
            }
            if (result == null) send(ex, 404, new byte[0], "text/plain");
            else send(ex, 200, gson.toJson(result).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        } catch (RuntimeException | InterruptedException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Object parseBody(byte[] raw, String type) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new LinkedHashMap<String, Object>();
        if (type.startsWith("application/x-www-form-urlencoded")) return parseForm(text);
        return norm(gson.fromJson(text, Object.class));
    }

    private static Map<String, Object> parseForm(String s) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            try {
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return m;
    }

    /** Keeps each uploaded file part under a new name, served back by resp/getImg and resp/downloading. */
    private Object upload(byte[] raw, String type) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        String fileName = null;
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int headEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf(boundary, at + boundary.length());
            if (headEnd < 0 || next < 0) break;
            String head = text.substring(at, headEnd);
            int fn = head.indexOf("filename=\"");
            if (fn >= 0) {
                String original = head.substring(fn + 10, head.indexOf('"', fn + 10));
                String ext = original.contains(".") ? original.substring(original.lastIndexOf('.')) : "";
                fileName = UUID.randomUUID().toString().replace("-", "") + ext;
                files.put(fileName, Arrays.copyOfRange(raw, headEnd + 4, next - 2));
            }
            at = next;
        }
        if (fileName == null) return result(400, "没有文件", null);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("fileName", fileName);
        return result(200, "上传成功", data);
    }

    // ---- routes ----

    private Object route(String path, Map<String, Object> p, Object body, Long userId) {
        String[] parts = path.split("/");
        if (parts.length != 2) return null;
        String table = parts[0], action = parts[1];
        switch (path) {
            case "user/login":
            case "minter/register.do":
                return login(p);
            case "api/checkToken":
                return userId == null ? result(401, "登录已失效，请重新登录", null) : ok(null);
            case "api/phoneCode": {
                String code = String.format("%06d", random.nextInt(1000000));
                phoneCodes.put(String.valueOf(p.get("phone")), code);
                return ok(null);
            }
            case "user/register":
                return register(p);
            case "user/resetPwd":
            case "user/updatePwd":
                return password(p, userId);
            case "user/updateById":
            case "user/updateHead":
            case "user/selectOne":
                return user(action, p, userId);
            case "mesh/save":
            case "mesh/insert":
                return createMesh(p, userId);
            case "mesh/findList": {
                List<Map<String, Object>> meshes = new ArrayList<>();
                for (Map<String, Object> m : store.find("mesh", one("userId", userId))) meshes.add(meshView(m));
                // meshes the user was given a role in (role/saveRoleUser) are listed as joined ones
                for (Map<String, Object> l : store.find("roleUser", one("userId", userId))) {
                    Map<String, Object> m = store.byId("mesh", l.get("meshId"));
                    if (m == null || Store.same(m.get("userId"), userId)) continue;
                    Map<String, Object> joined = meshView(m);
                    joined.put("role", "1");
                    meshes.add(joined);
                }
                return ok(one("meshList", meshes));
            }
            case "mesh/selectOne": {
                Map<String, Object> m = store.byId("mesh", p.get("meshId"));
                return ok(one("mesh", m == null ? null : meshView(m)));
            }
            case "userMesh/delete":
                return deleteMesh(p.get("id"));
            case "floor/findList":
            case "floor/findRoomList":
            case "device/queryDeviceList":
            case "device/findMap":
                return ok(one("floorList", floors(p.get("meshId"), "device", "deviceList", p)));
            case "thirdPartyDevice/selectList": {
                Map<String, Object> data = one("floorList", floors(p.get("meshId"), "thirdPartyDevice", "thirdDeviceList", p));
                data.put("thirdPartyDeviceList", withProduct(noRoom("thirdPartyDevice", p)));
                return ok(data);
            }
            case "device/findList":
                return ok(one("deviceList", noRoom("device", p)));
            case "room/selectDeviceGroupList": {
                Map<String, Object> room = one("roomId", p.get("id"));
                Map<String, Object> data = one("deviceList", store.find("device", room));
                data.put("groupList", views(store.find("group", room)));
                data.put("sceneList", store.find("scene", room));
                return ok(data);
            }
            case "device/save":
                return saveDevices(p);
            case "device/removeById":
                return removeFromRoom(p);
            case "device/updateUnitById":
            case "device/updateOne":
                return updateUnit(p);
            case "meshHandover/save": {
                Map<String, Object> mesh = store.byId("mesh", p.get("meshId"));
                if (mesh == null || !Store.same(mesh.get("userId"), userId)) return result(400, "只能移交自己的网络", null);
                Map<String, Object> row = new LinkedHashMap<>(scalars(p));
                // the app's base parameters: its token and its user id under "id" (not a hand-over's)
                row.remove("id");
                row.remove("token");
                row.put("meshName", mesh.get("meshName"));
                row.put("userName", store.byId("user", userId).get("userName"));
                row.put("status", 0);
                return ok(one("meshHandover", upsert("meshHandover", row, userId)));
            }
            case "meshHandover/handOverMesh":
                return handOver(p);
            case "feedback/save": {
                // a new row each time: "id" is the caller's user id (the app's base parameters), not a row's
                Map<String, Object> row = scalars(p);
                row.remove("id");
                row.remove("token");
                return ok(one("feedback", upsert("feedback", row, userId)));
            }
            case "version/selectMaxOne":
                return newerVersion(p);
            case "version/selectOne": {
                // {versionCode, terminalType}: that version's row (its notes); "id" is the caller's user id
                Map<String, Object> key = one("versionCode", p.get("versionCode"));
                key.put("terminalType", p.get("terminalType"));
                List<Map<String, Object>> rows = store.find("version", key);
                return ok(one("version", rows.isEmpty() ? null : rows.get(0)));
            }
            case "meshHandover/findList":
                return ok(one("meshHandoverList", pendingHandOvers(p)));
            case "common/saveTemporary":
                // [{teKey, teValue, meshId, design}]: one value per mesh, design and key
                for (Map<String, Object> item : listOf(body)) {
                    List<Map<String, Object>> old = store.find("temporary", designKey(item));
                    if (old.isEmpty()) store.insert("temporary", item);
                    else old.get(0).put("teValue", item.get("teValue"));
                }
                return ok(null);
            case "common/findTemporaryOne": {
                List<Map<String, Object>> rows = store.find("temporary", designKey(p));
                return ok(one("value", rows.isEmpty() ? null : rows.get(0).get("teValue")));
            }
            case "device/selectOne":
                return deviceDetail(p);
            case "panelConfig/updatePanelList":
                // [{id: panel device id, roomId}]: panels are devices
                return generic("device", "updateList", one("deviceList", body), body, userId);
            case "devicePanel/save":
                return ok(one("devicePanel", savePanelSettings(p)));
            case "devicePanel/findOne":
                return ok(one("devicePanel", panelSettings(p.get("deviceId"))));
            case "panelConfig/save":
                return ok(one("panelConfig", saveButton(p, userId)));
            case "panelConfig/removeRoom":
                return removeFromRoom(p);
            case "device/replaceDevice":
                return replaceDevice(p);
            case "deviceGroupSort/updateSort": {
                Map<String, Object> from = store.byId(num(p.get("fromType")) == 2 ? "group" : "device", p.get("fromId"));
                Map<String, Object> to = store.byId(num(p.get("replaceType")) == 2 ? "group" : "device", p.get("replaceId"));
                if (from == null || to == null) return result(400, "数据不存在", null);
                Object s = from.get("sortIndex");
                from.put("sortIndex", to.get("sortIndex"));
                to.put("sortIndex", s);
                return ok(null);
            }
            case "group/deleteDevice":
                return leaveGroup(p);
            case "group/selectGroupDetail": {
                // {id}: the group's fields with its devices (deviceList), as GroupChoiceDevPresenter reads them
                Map<String, Object> group = store.byId("group", p.get("id"));
                return group == null ? result(400, "数据不存在", null) : ok(view(group));
            }
            case "scene/selectSceneDetail": {
                List<Map<String, Object>> rows = target("scene", p);
                if (rows.isEmpty()) rows = store.find("scene", p);
                if (rows.isEmpty()) return ok(null);
                Map<String, Object> scene = view(rows.get(0));
                List<Map<String, Object>> rooms = new ArrayList<>();
                for (Map<String, Object> r : listOf(scene.get("roomList"))) {
                    Map<String, Object> room = store.byId("room", r.get("id"));
                    if (room != null) rooms.add(room);
                }
                scene.put("roomSceneList", rooms);
                // the third-party devices it drives, as their rows (the scene keeps their ids and frames)
                List<Map<String, Object>> thirds = new ArrayList<>();
                for (Map<String, Object> t : listOf(scene.get("sceneThirdDeviceList"))) {
                    Map<String, Object> d = store.byId("thirdPartyDevice", t.get("thirdId"));
                    if (d != null) thirds.add(d);
                }
                if (scene.containsKey("sceneThirdDeviceList")) scene.put("sceneThirdDeviceList", thirds);
                return ok(scene);
            }
            case "device/findDeviceTypeList":
                return ok(one("deviceTypeList", store.rows("deviceType")));
            case "thirdPartyProduct/selectList":
                return ok(one("thirdPartyProduct", store.rows("thirdPartyProduct")));
            case "sensorsConfig/selectOne":
                return sensorConfig(p.get("deviceId"));
            case "thirdPartyProduct/findList":
                return ok(one("thirdPartyProduct", products()));
            case "sensorsConfig/querySensorsList":
                return ok(byType(p.get("meshId"), "1344", "sensors"));
            case "panelConfig/queryPanelList":
                return ok(byType(p.get("meshId"), "1218", "panelList"));
            case "triadPanelConfig/selectList":
                return ok(byType(p.get("meshId"), "1536", "deviceList"));
            case "advancedScene/findList": {
                List<Map<String, Object>> rows = store.find("advancedScene", one("meshId", p.get("meshId")));
                sort(rows);
                return ok(one("asList", rows));
            }
            case "advancedScene/findDetails":
                return advancedActions(p);
            case "firmwareVersion/upgradeFirmware":
                return firmware(body);
            case "role/selectOne":
                return role(p, userId);
            case "role/saveRoleUser":
                return addMember(p);
            case "role/selectList":
                return ok(one("roleList", roles(p.get("meshId"))));
            case "role/deleteRoleUser": {
                // {userId, roleId, meshId}; "id" is the caller's user id (the app's base parameters)
                Map<String, Object> key = scalars(p);
                key.remove("id");
                key.remove("token");
                List<Map<String, Object>> links = store.find("roleUser", key);
                if (links.isEmpty()) return result(400, "数据不存在", null);
                store.removeAll("roleUser", links);
                return ok(null);
            }
            case "gatewayConfig/selectOne":
                return gatewayConfig(p);
            case "gatewayConfig/sendGateway": {
                List<Map<String, Object>> config = gatewayScenes(p.get("meshId"));
                config.addAll(gatewayThirdScenes(p.get("meshId")));
                return ok(one("config", gson.toJson(config)));
            }
            case "experience/saveExperience":
                return enterDemo(p);
            case "experience/resetExperience":
                return resetDemo(p.get("id"));
            case "experience/findExperienceList":
                return ok(one("deviceList", store.rows("experienceDevice")));
            case "voice/voiceAnalysis":
                return new VoiceAnalysis(store).analyse(p);
            case "mqtt/send": {
                Gateway gw = gateway;
                boolean sent = gw != null && gw.send(String.valueOf(p.get("mac")), bytes(p.get("cmd")), bytes(p.get("command")));
                return sent ? ok(null) : result(400, "网关不在线", null);
            }
            default:
                return generic(table, action, p, body, userId);
        }
    }

    private Object generic(String table, String action, Map<String, Object> p, Object body, Long userId) {
        if (p.get(table) instanceof Map && (action.startsWith("save") || action.startsWith("update"))) {
            // {table: {row fields}, xList: [...], ...}: the row with its member lists (group devices, scene items)
            Map<String, Object> row = new LinkedHashMap<>(mapOf(p.get(table)));
            for (Map.Entry<String, Object> e : p.entrySet()) if (e.getValue() instanceof List) row.put(e.getKey(), e.getValue());
            if (action.startsWith("update") && store.byId(table, row.get("id")) == null) return result(400, "数据不存在", null);
            return ok(one(table, view(upsert(table, row, userId))));
        }
        if (action.startsWith("update") && body instanceof List) {
            // a list of rows, each named by id or by mac (+ meshId)
            int n = 0;
            for (Map<String, Object> row : listOf(body)) {
                for (Map<String, Object> r : target(table, row)) {
                    r.putAll(scalars(row));
                    n++;
                }
            }
            return n == 0 ? result(400, "数据不存在", null) : ok(null);
        }
        if (action.startsWith("save") || action.startsWith("upload") || action.equals("insert")) {
            if (body instanceof List) {
                for (Map<String, Object> row : listOf(body)) upsert(table, row, userId);
                return ok(null);
            }
            return ok(one(table, upsert(table, p, userId)));
        }
        if (action.equals("updateList")) return updateList(table, p);
        if (action.equals("updateSort")) return updateSort(table, p);
        if (action.startsWith("update") || action.startsWith("replace") || action.startsWith("allocation")) {
            List<Map<String, Object>> rows = target(table, p);
            if (rows.isEmpty()) return result(400, "数据不存在", null);
            Map<String, Object> row = null;
            for (Map<String, Object> r : rows) {
                r.putAll(scalars(p));
                row = r;
            }
            return ok(one(table, row));
        }
        if (action.startsWith("delete") || action.equals("drop") || action.startsWith("remove")) {
            List<Map<String, Object>> rows = target(table, p);
            if (rows.isEmpty() && !scalars(p).isEmpty()) {
                // no id: the rows that hold every given field (e.g. a panel's button configs by panelId, btnIndex)
                for (Map<String, Object> r : store.find(table, scalars(p)))
                    if (r.keySet().containsAll(scalars(p).keySet())) rows.add(r);
            }
            if (rows.isEmpty()) return result(400, "数据不存在", null);
            store.removeAll(table, rows);
            unlink(table, rows);
            return ok(null);
        }
        if (action.startsWith("selectOne") || action.startsWith("findOne") || action.endsWith("Detail")
                || action.endsWith("Details") || action.startsWith("findTemporary") || action.equals("selectMaxOne")) {
            List<Map<String, Object>> rows = target(table, p);
            if (rows.isEmpty()) rows = store.find(table, p);
            Map<String, Object> row = rows.isEmpty() ? null : rows.get(rows.size() - 1);
            return ok(one(table, row == null ? null : view(row)));
        }
        if (action.startsWith("find") || action.startsWith("select") || action.startsWith("query")) {
            Map<String, Object> filter = new LinkedHashMap<>(p);
            // the app's base parameters name the caller under "id" (its user id), not a row of the table
            if (userId != null && !table.equals("user") && Store.same(filter.get("id"), userId)) filter.remove("id");
            List<Map<String, Object>> rows = store.find(table, filter);
            sort(rows);
            return ok(one(table + "List", views(rows)));
        }
        return null;
    }

    private Map<String, Object> upsert(String table, Map<String, Object> p, Long userId) {
        Map<String, Object> old = store.byId(table, p.get("id"));
        if (old != null) {
            old.putAll(p);
            return old;
        }
        Map<String, Object> row = new LinkedHashMap<>(p);
        if (userId != null && !row.containsKey("userId")) row.put("userId", userId);
        row.put("createTime", System.currentTimeMillis());
        // a third-party device saved without a room (AddThirdDevAtv) is in none, as saveDevices keeps a device
        if (table.equals("thirdPartyDevice") && !row.containsKey("roomId")) row.put("roomId", -1);
        allocate(table, row);
        return store.insert(table, row);
    }

    /**
     * Mesh addresses the server hands out, within one mesh, as the app reads them (DeviceUtil.isRoomGroupId, isGroupId):
     * a room four numbers from 1 (room, lights, curtains, one spare), a group one of 100-240, a scene one from 1.
     */
    private void allocate(String table, Map<String, Object> row) {
        Object mesh = row.get("meshId");
        if (mesh == null) return;
        if (table.equals("room")) {
            int first = freeNumber(mesh, false, row, 1, 97, 4);
            String[] fields = {"roomGroupId", "lightGroupId", "curtainsGroupId"};
            for (int k = 0; k < fields.length; k++) if (num(row.get(fields[k])) <= 0) row.put(fields[k], first + k);
        } else if (table.equals("group") && num(row.get("deviceGroupId")) <= 0) {
            row.put("deviceGroupId", freeNumber(mesh, false, row, 100, 240, 1));
        } else if (table.equals("scene") && num(row.get("scenarioId")) <= 0) {
            row.put("scenarioId", freeNumber(mesh, true, row, 1, 254, 1));
        } else if (table.equals("advancedScene") && num(row.get("gatewayId")) <= 0) {
            row.put("gatewayId", nextGatewayId(mesh));
        }
    }

    /** An advanced scene's number on the mesh's gateway: one above the highest the mesh's scenes have. */
    private long nextGatewayId(Object mesh) {
        long max = 0;
        for (Map<String, Object> r : store.find("advancedScene", one("meshId", mesh))) max = Math.max(max, num(r.get("gatewayId")));
        return max + 1;
    }

    private int freeNumber(Object mesh, boolean scene, Map<String, Object> self, int from, int to, int step) {
        java.util.Set<Long> used = new java.util.HashSet<>();
        Map<String, Object> inMesh = one("meshId", mesh);
        if (scene) {
            for (Map<String, Object> r : store.find("scene", inMesh)) used.add(num(r.get("scenarioId")));
        } else {
            List<Map<String, Object>> rooms = store.find("room", inMesh);
            rooms.add(self);
            for (Map<String, Object> r : rooms) {
                used.add(num(r.get("roomGroupId")));
                used.add(num(r.get("lightGroupId")));
                used.add(num(r.get("curtainsGroupId")));
            }
            for (Map<String, Object> r : store.find("group", inMesh)) used.add(num(r.get("deviceGroupId")));
            // and any number the mesh's devices are in
            for (Map<String, Object> d : store.find("device", inMesh))
                for (String g : String.valueOf(d.get("groupId")).split(",")) if (g.trim().matches("\\d+")) used.add(Long.parseLong(g.trim()));
        }
        for (int i = from; i <= to; i += step) if (!used.contains((long) i)) return i;
        throw new IllegalStateException("mesh " + mesh + " has no free " + (scene ? "scene" : "group") + " number");
    }

    /** A row as answered: member references {id, unitIndex} in its deviceList become the devices as now stored. */
    private Map<String, Object> view(Map<String, Object> row) {
        Map<String, Object> v = new LinkedHashMap<>(row);
        if (v.get("deviceList") instanceof List) {
            List<Map<String, Object>> devices = new ArrayList<>();
            for (Map<String, Object> ref : listOf(v.get("deviceList"))) {
                Map<String, Object> d = ref.containsKey("mac") ? null : store.byId("device", ref.get("id"));
                if (d == null) {
                    devices.add(ref);
                    continue;
                }
                Map<String, Object> copy = new LinkedHashMap<>(d);
                if (ref.containsKey("unitIndex")) copy.put("unitIndex", ref.get("unitIndex"));
                devices.add(copy);
            }
            v.put("deviceList", devices);
            v.put("deviceNumber", devices.size());
        }
        return v;
    }

    private List<Map<String, Object>> views(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) out.add(view(r));
        return out;
    }

    /** The rows an update or delete names: by id, by ids, else by mac (within meshId). */
    private List<Map<String, Object>> target(String table, Map<String, Object> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (p.get("id") != null) {
            Map<String, Object> r = store.byId(table, p.get("id"));
            if (r != null) out.add(r);
        } else if (p.get("ids") instanceof List) {
            for (Object id : (List<?>) p.get("ids")) {
                Map<String, Object> r = store.byId(table, id);
                if (r != null) out.add(r);
            }
        } else if (p.get("mac") != null) {
            Map<String, Object> f = one("mac", p.get("mac"));
            if (p.get("meshId") != null) f.put("meshId", p.get("meshId"));
            out.addAll(store.find(table, f));
        } else if (table.equals("device") && p.get("deviceId") != null) {
            Map<String, Object> r = store.byId(table, p.get("deviceId"));
            if (r != null) out.add(r);
        }
        return out;
    }

    /** {ids | <x>List: [{id}], roomId | room: {id}} moves each named row into the room. */
    private Object updateList(String table, Map<String, Object> p) {
        Object roomId = p.get("roomId");
        if (roomId == null && p.get("room") instanceof Map) roomId = mapOf(p.get("room")).get("id");
        Map<String, Object> set = scalars(p);
        if (roomId != null) set.put("roomId", roomId);
        int n = 0;
        for (Map.Entry<String, Object> e : p.entrySet()) {
            if (!(e.getValue() instanceof List)) continue;
            for (Object o : (List<?>) e.getValue()) {
                Map<String, Object> r = store.byId(table, o instanceof Map ? mapOf(o).get("id") : o);
                if (r == null) continue;
                long unit = o instanceof Map && mapOf(o).containsKey("unitIndex") ? num(mapOf(o).get("unitIndex")) : -1;
                Map<String, Object> itemSet = new LinkedHashMap<>(set);
                if (o instanceof Map && mapOf(o).containsKey("roomId")) itemSet.put("roomId", mapOf(o).get("roomId"));
                // a whole device (unitIndex -1) takes its units along; one unit moves alone
                if (unit < 0) r.putAll(itemSet);
                for (Map<String, Object> u : listOf(r.get("deviceUnitList")))
                    if (unit < 0 || num(u.get("unitIndex")) == unit) u.putAll(itemSet);
                n++;
            }
        }
        return n == 0 ? result(400, "数据不存在", null) : ok(null);
    }

    /** Rows that pointed at deleted rows (roomId at a room, ...) point nowhere (-1) afterwards, units too. */
    private void unlink(String table, List<Map<String, Object>> deleted) {
        String key = table + "Id";
        for (Map<String, Object> gone : deleted)
            for (String t : new String[]{"device", "group", "scene", "thirdPartyDevice", "room", "sensorsConfig", "panelConfig"})
                for (Map<String, Object> r : store.find(t, one(key, gone.get("id")))) {
                    if (!r.containsKey(key)) continue;
                    r.put(key, -1);
                    for (Map<String, Object> u : listOf(r.get("deviceUnitList")))
                        if (Store.same(u.get(key), gone.get("id"))) u.put(key, -1);
                }
    }

    /** {id, targetId}: the two rows swap places; a list of ids: that order. */
    private Object updateSort(String table, Map<String, Object> p) {
        if (p.get("id") != null && p.get("targetId") != null) {
            Map<String, Object> a = store.byId(table, p.get("id")), b = store.byId(table, p.get("targetId"));
            if (a == null || b == null) return result(400, "数据不存在", null);
            Object s = a.get("sortIndex");
            a.put("sortIndex", b.get("sortIndex"));
            b.put("sortIndex", s);
            return ok(null);
        }
        int i = 0;
        for (Object v : p.values()) {
            if (!(v instanceof List)) continue;
            for (Object o : (List<?>) v) {
                Map<String, Object> r = store.byId(table, o instanceof Map ? mapOf(o).get("id") : o);
                if (r != null) r.put("sortIndex", i++);
            }
        }
        return i == 0 ? result(400, "数据不存在", null) : ok(null);
    }

    // ---- own rules ----

    private Object login(Map<String, Object> p) {
        List<Map<String, Object>> users = store.find("user", one("phone", p.get("phone")));
        if (users.isEmpty() || !Store.same(users.get(0).get("password"), p.get("password")))
            return result(400, "账号或密码错误", null);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, Store.asLong(users.get(0).get("id")));
        Map<String, Object> data = one("token", token);
        data.put("user", users.get(0));
        return ok(data);
    }

    /**
     * Demo ("experience") mode: a user who gives his own phone and password is logged in as his demo user, made at the
     * first visit with a demo home of one floor and room.
     */
    private Object enterDemo(Map<String, Object> p) {
        List<Map<String, Object>> users = store.find("user", one("phone", p.get("phone")));
        if (users.isEmpty() || !Store.same(users.get(0).get("password"), p.get("password")))
            return result(400, "账号或密码错误", null);
        Map<String, Object> user = null;
        for (Map<String, Object> u : owned("user", "demoOf", users.get(0).get("id"))) user = u;
        if (user == null) {
            user = one("demoOf", users.get(0).get("id"));
            user.put("phone", "");
            user.put("userName", "体验者");
            // the app knows a demo user by these permissions
            user.put("permissions", 99);
            user = store.insert("user", user);
            demoHome(user.get("id"));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, Store.asLong(user.get("id")));
        Map<String, Object> data = one("token", token);
        data.put("user", user);
        return ok(data);
    }

    /** The demo user's homes and what they hold go; the demo home starts again. */
    private Object resetDemo(Object demoUserId) {
        Map<String, Object> user = store.byId("user", demoUserId);
        if (user == null || user.get("demoOf") == null) return result(400, "数据不存在", null);
        for (Map<String, Object> mesh : owned("mesh", "userId", user.get("id"))) {
            for (String table : Arrays.asList("floor", "room", "device", "group", "scene"))
                store.removeAll(table, owned(table, "meshId", mesh.get("id")));
            store.remove("mesh", mesh.get("id"));
        }
        demoHome(user.get("id"));
        return ok(null);
    }

    /** The rows of a table whose field holds this value (rows without the field are not among them). */
    private List<Map<String, Object>> owned(String table, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : store.rows(table)) if (Store.same(r.get(field), value)) out.add(r);
        return out;
    }

    /** A new demo home as the data file's "experienceHome" row gives it: name, password (as the app keeps it), a floor and room. */
    private void demoHome(Object userId) {
        Map<String, Object> t = store.rows("experienceHome").get(0);
        Map<String, Object> floor = one("floorName", t.get("floorName"));
        floor.put("roomList", Collections.singletonList(one("roomName", t.get("roomName"))));
        Map<String, Object> home = one("meshName", t.get("meshName"));
        home.put("password", t.get("password"));
        home.put("floorList", Collections.singletonList(floor));
        createMesh(home, Store.asLong(userId));
    }

    private Object register(Map<String, Object> p) {
        String phone = String.valueOf(p.get("phone"));
        if (!Store.same(phoneCodes.get(phone), p.get("phoneCode"))) return result(400, "验证码错误", null);
        if (!store.find("user", one("phone", phone)).isEmpty()) return result(400, "账号已存在", null);
        Map<String, Object> u = one("phone", phone);
        u.put("password", p.get("password"));
        u.put("userName", phone);
        u.put("permissions", 0);
        phoneCodes.remove(phone);
        return ok(one("user", store.insert("user", u)));
    }

    private Object password(Map<String, Object> p, Long userId) {
        Map<String, Object> u;
        if (p.containsKey("phoneCode")) {
            String phone = String.valueOf(p.get("phone"));
            List<Map<String, Object>> us = store.find("user", one("phone", phone));
            if (us.isEmpty() || !Store.same(phoneCodes.get(phone), p.get("phoneCode"))) return result(400, "验证码错误", null);
            u = us.get(0);
            phoneCodes.remove(phone);
        } else {
            u = store.byId("user", userId);
            if (u == null || !Store.same(u.get("password"), p.get("pwd"))) return result(400, "原密码错误", null);
        }
        u.put("password", p.get("password"));
        return ok(null);
    }

    private Object user(String action, Map<String, Object> p, Long userId) {
        if (action.equals("selectOne")) {
            List<Map<String, Object>> us = store.find("user", one("phone", p.get("phone")));
            return ok(one("user", us.isEmpty() ? null : us.get(0)));
        }
        Map<String, Object> u = store.byId("user", userId);
        Map<String, Object> set = scalars(p);
        set.remove("id");
        set.remove("password");
        set.remove("phone");
        u.putAll(set);
        return ok(one("user", u));
    }

    private Object createMesh(Map<String, Object> p, Long userId) {
        Map<String, Object> in = p.get("mesh") instanceof Map ? mapOf(p.get("mesh")) : p;
        long id;
        do id = 1 + random.nextInt(Integer.MAX_VALUE - 1); while (store.byId("mesh", id) != null);
        Map<String, Object> mesh = new LinkedHashMap<>();
        mesh.put("id", id);
        mesh.put("meshName", in.get("meshName"));
        mesh.put("password", in.get("password"));
        mesh.put("encrypt", true);
        mesh.put("role", "0");
        mesh.put("userId", userId);
        mesh.put("userMeshId", String.valueOf(id));
        mesh = store.insert("mesh", mesh);
        for (Map<String, Object> f : listOf(p.get("floorList"))) {
            Map<String, Object> floor = new LinkedHashMap<>(scalars(f));
            floor.put("meshId", id);
            floor = store.insert("floor", floor);
            for (Map<String, Object> r : listOf(f.get("roomList"))) {
                Map<String, Object> room = new LinkedHashMap<>(scalars(r));
                room.put("meshId", id);
                room.put("floorId", floor.get("id"));
                allocate("room", room);
                store.insert("room", room);
            }
        }
        // answered as mesh/findList answers it (the id a string, which the app reads through a Map<String, Any>)
        return ok(one("mesh", meshView(mesh)));
    }

    /** A mesh as answered: its device count and, when one of its devices is a gateway, that gateway's status. */
    private Map<String, Object> meshView(Map<String, Object> mesh) {
        Map<String, Object> v = new LinkedHashMap<>(mesh);
        // MeshBean.id is a string, and the app reads the mesh list through a Map<String, Any> (a number would come back as 1.23456789E8)
        v.put("id", String.valueOf(Store.asLong(mesh.get("id"))));
        List<Map<String, Object>> devices = store.find("device", one("meshId", mesh.get("id")));
        v.put("deviceCount", devices.size());
        v.put("gatewayStatus", null);
        for (Map<String, Object> d : devices) {
            if (!GATEWAY_TYPE.equals(String.valueOf(d.get("deviceType")))) continue;
            Gateway gw = gateway;
            Map<String, Object> status = one("mac", d.get("mac"));
            status.put("online", gw != null && gw.online(String.valueOf(d.get("mac"))));
            v.put("gatewayStatus", status);
        }
        return v;
    }

    private Object deleteMesh(Object id) {
        if (store.byId("mesh", id) == null) return result(400, "数据不存在", null);
        store.remove("mesh", id);
        return ok(null);
    }

    /** Floors of a mesh, each with its roomList, each room with its rows of `table` under `listKey`. */
    private List<Map<String, Object>> floors(Object meshId, String table, String listKey, Map<String, Object> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> floors = store.find("floor", one("meshId", meshId));
        sort(floors);
        Map<String, Object> filter = new LinkedHashMap<>(scalars(p));
        for (Map<String, Object> f : floors) {
            Map<String, Object> floor = new LinkedHashMap<>(f);
            List<Map<String, Object>> rooms = new ArrayList<>();
            List<Map<String, Object>> stored = store.find("room", one("floorId", f.get("id")));
            sort(stored);
            for (Map<String, Object> r : stored) {
                Map<String, Object> room = new LinkedHashMap<>(r);
                filter.put("roomId", r.get("id"));
                List<Map<String, Object>> rows = store.find(table, filter);
                sort(rows);
                if (table.equals("device")) rows = withPanelConfig(rows);
                room.put(listKey, table.equals("thirdPartyDevice") ? withProduct(rows) : rows);
                if (table.equals("device")) {
                    Map<String, Object> inRoom = one("roomId", r.get("id"));
                    room.put("thirdDeviceList", withProduct(store.find("thirdPartyDevice", inRoom)));
                    room.put("groupList", views(store.find("group", inRoom)));
                    room.put("sceneList", views(store.find("scene", inRoom)));
                }
                room.put("deviceCount", rows.size());
                rooms.add(room);
            }
            floor.put("roomList", rooms);
            floor.put("roomCount", rooms.size());
            out.add(floor);
        }
        return out;
    }

    /** Third-party devices as the app reads them: each with its catalogue product (by productId). */
    private List<Map<String, Object>> withProduct(List<Map<String, Object>> devices) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : devices) {
            Map<String, Object> v = new LinkedHashMap<>(d);
            for (Map<String, Object> pr : products()) if (Store.same(pr.get("id"), d.get("productId"))) v.put("product", pr);
            out.add(v);
        }
        return out;
    }

    /** The third-party catalogue's products: every company's devices in one list. */
    private List<Map<String, Object>> products() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : store.rows("thirdPartyProduct")) out.addAll(listOf(c.get("devices")));
        return out;
    }

    private List<Map<String, Object>> noRoom(String table, Map<String, Object> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : store.find(table, scalars(p))) {
            Long room = Store.asLong(r.get("roomId"));
            if (room == null || store.byId("room", room) == null) out.add(r);
        }
        sort(out);
        return out;
    }

    /** {meshId, deviceList: [{mac, ..., unitSize}]}: adds the devices (or refreshes those the mesh has) with their units. */
    private Object saveDevices(Map<String, Object> p) {
        List<Object> macs = new ArrayList<>();
        for (Map<String, Object> d : listOf(p.get("deviceList"))) {
            Map<String, Object> key = one("mac", d.get("mac"));
            key.put("meshId", p.get("meshId"));
            List<Map<String, Object>> old = store.find("device", key);
            Map<String, Object> row = old.isEmpty() ? new LinkedHashMap<String, Object>() : old.get(0);
            row.putAll(d);
            row.put("meshId", p.get("meshId"));
            if (!row.containsKey("roomId")) row.put("roomId", -1);
            if (old.isEmpty()) row = store.insert("device", row);
            Long units = Store.asLong(d.get("unitSize"));
            List<Map<String, Object>> unitList = new ArrayList<>();
            for (int i = 0; i < (units == null ? 1 : units); i++) {
                Map<String, Object> u = new LinkedHashMap<>();
                u.put("unitId", ((Number) row.get("id")).longValue() * 100 + i);
                u.put("unitIndex", i);
                u.put("groupId", row.get("groupId") == null ? "" : row.get("groupId"));
                u.put("unitName", row.get("deviceName") + "-" + (i + 1));
                u.put("mac", row.get("mac"));
                u.put("roomId", row.get("roomId"));
                unitList.add(u);
            }
            row.put("deviceUnitList", unitList);
            macs.add(d.get("mac"));
        }
        return ok(one("macList", macs));
    }

    /** {unitId | deviceId + unitIndex, unitName | deviceName, roomId}: a unit (unitIndex >= 0) or the whole device. */
    private Object updateUnit(Map<String, Object> p) {
        Map<String, Object> device = store.byId("device", p.get("deviceId"));
        Map<String, Object> unit = null;
        for (Map<String, Object> d : device != null ? Collections.singletonList(device) : store.rows("device"))
            for (Map<String, Object> u : listOf(d.get("deviceUnitList")))
                if (p.get("unitId") != null ? Store.same(u.get("unitId"), p.get("unitId"))
                        : device != null && num(p.get("unitIndex")) >= 0 && num(u.get("unitIndex")) == num(p.get("unitIndex"))) {
                    unit = u;
                    device = d;
                }
        if (device == null) return result(400, "数据不存在", null);
        Map<String, Object> set = scalars(p);
        set.remove("deviceId");
        set.remove("unitId");
        set.remove("unitIndex");
        if (unit != null) unit.putAll(set);
        else device.putAll(set);
        return ok(null);
    }

    /**
     * {id, status, reserveRoleUser}: the answer to a hand-over. 2 = the receiver takes the mesh (its members keep their
     * roles only with reserveRoleUser); other values (3 = withdrawn) just close it.
     */
    private Object handOver(Map<String, Object> p) {
        Map<String, Object> h = store.byId("meshHandover", p.get("id"));
        if (h == null || num(h.get("status")) != 0) return result(400, "移交记录不存在或已处理", null);
        h.put("status", p.get("status"));
        Map<String, Object> mesh = store.byId("mesh", h.get("meshId"));
        if (num(p.get("status")) == 2 && mesh != null) {
            mesh.put("userId", h.get("handOverUserId"));
            if (!Boolean.TRUE.equals(p.get("reserveRoleUser")))
                store.removeAll("roleUser", store.find("roleUser", one("meshId", mesh.get("id"))));
        }
        return ok(null);
    }

    /** {versionCode, terminalType}: the newest version row of that terminal above the app's (200), else 201. */
    private Object newerVersion(Map<String, Object> p) {
        Map<String, Object> best = null;
        for (Map<String, Object> v : store.find("version", one("terminalType", p.get("terminalType")))) {
            if (num(v.get("versionCode")) > num(p.get("versionCode")) && (best == null || num(v.get("versionCode")) > num(best.get("versionCode")))) best = v;
        }
        return best == null ? result(201, "已是最新版本", null) : ok(one("version", best));
    }

    /** {userId | handOverUserId}: the hand-overs still waiting for an answer (status 0) from or to that user. */
    private List<Map<String, Object>> pendingHandOvers(Map<String, Object> p) {
        Map<String, Object> filter = new LinkedHashMap<>();
        for (String k : new String[]{"userId", "handOverUserId"}) if (p.get(k) != null) filter.put(k, p.get(k));
        filter.put("status", 0);
        return store.find("meshHandover", filter);
    }

    /**
     * {id}: the device with what hangs on it: its panel settings with its own button configs
     * (devicePanel), the buttons of other panels that control it (panelConfigList, each with the
     * panel's mac), the scenes it is in.
     */
    private Object deviceDetail(Map<String, Object> p) {
        Map<String, Object> device = store.byId("device", p.get("id"));
        if (device == null) return result(400, "数据不存在", null);
        Map<String, Object> data = one("device", device);
        List<Map<String, Object>> panel = store.find("devicePanel", one("deviceId", device.get("id")));
        Map<String, Object> settings = panel.isEmpty() || !panel.get(0).containsKey("deviceId") ? null : new LinkedHashMap<>(panel.get(0));
        if (settings != null) settings.put("panelConfigList", ownButtons(device));
        data.put("devicePanel", settings);
        data.put("panelConfigList", buttonsControlling(device));
        List<Map<String, Object>> scenes = new ArrayList<>();
        for (Map<String, Object> sc : store.find("scene", one("meshId", device.get("meshId"))))
            for (Map<String, Object> item : listOf(sc.get("sceneDeviceList")))
                if (Store.same(item.get("deviceId"), device.get("id")) && !scenes.contains(sc)) scenes.add(sc);
        data.put("sceneList", scenes);
        return ok(data);
    }

    /** The panel's button configs; a button bound to a device (btnType 1, allId) names its mac (controlDevMac). */
    private List<Map<String, Object>> ownButtons(Map<String, Object> panel) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : store.find("panelConfig", one("panelId", panel.get("id")))) {
            if (!b.containsKey("panelId")) continue;
            Map<String, Object> button = new LinkedHashMap<>(b);
            Map<String, Object> target = num(b.get("btnType")) == 1 ? store.byId("device", b.get("allId")) : null;
            if (target != null) button.put("controlDevMac", target.get("mac"));
            out.add(button);
        }
        return out;
    }

    /** Buttons of other panels bound to this device (btnType 1, allId = its id), each with the panel's mac. */
    private List<Map<String, Object>> buttonsControlling(Map<String, Object> device) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : store.rows("panelConfig")) {
            Map<String, Object> panel = store.byId("device", b.get("panelId"));
            if (panel == null || num(b.get("btnType")) != 1 || !Store.same(b.get("allId"), device.get("id"))) continue;
            Map<String, Object> button = new LinkedHashMap<>(b);
            button.put("mac", panel.get("mac"));
            out.add(button);
        }
        return out;
    }

    /** A sensor's settings: no data at all while the sensor has none (the app then starts from its defaults). */
    private Object sensorConfig(Object deviceId) {
        List<Map<String, Object>> rows = store.find("sensorsConfig", one("deviceId", deviceId));
        for (Map<String, Object> r : rows) if (r.containsKey("deviceId")) return ok(one("sensorsConfig", r));
        return ok(null);
    }

    /** A panel's settings record is keyed by its device's id (one a panel): a save merges into it. */
    private Map<String, Object> savePanelSettings(Map<String, Object> p) {
        Map<String, Object> row = store.byId("devicePanel", p.get("deviceId"));
        if (row == null) {
            row = new LinkedHashMap<>(scalars(p));
            row.put("id", p.get("deviceId"));
            return store.insert("devicePanel", row);
        }
        row.putAll(scalars(p));
        row.put("id", Store.asLong(p.get("deviceId")));
        return row;
    }

    /** The panel's settings with its button configs (panelId = the settings' id), each naming what it is bound to. */
    private Map<String, Object> panelSettings(Object deviceId) {
        Map<String, Object> row = store.byId("devicePanel", deviceId);
        if (row == null) return null;
        Map<String, Object> v = new LinkedHashMap<>(row);
        List<Map<String, Object>> buttons = new ArrayList<>();
        String[] tables = {null, "device", "group", "scene", "room", "advancedScene", "thirdPartyDevice"};
        String[] names = {null, "deviceName", "groupName", "sceneName", "roomName", "name", "deviceName"};
        for (Map<String, Object> b : store.find("panelConfig", one("panelId", row.get("id")))) {
            Map<String, Object> button = new LinkedHashMap<>(b);
            int type = (int) num(b.get("btnType"));
            Map<String, Object> target = type > 0 && type < tables.length ? store.byId(tables[type], b.get("allId")) : null;
            if (target != null) button.put("allName", target.get(names[type]));
            buttons.add(button);
        }
        v.put("panelConfigList", buttons);
        return v;
    }

    /** A button config: by its id, else the one of that panel and button index, else a new one. */
    private Map<String, Object> saveButton(Map<String, Object> p, Long userId) {
        Map<String, Object> row = store.byId("panelConfig", p.get("id"));
        if (row == null) {
            Map<String, Object> key = one("panelId", p.get("panelId"));
            key.put("btnIndex", p.get("btnIndex"));
            for (Map<String, Object> r : store.find("panelConfig", key))
                if (r.containsKey("panelId") && r.containsKey("btnIndex")) row = r;
        }
        Map<String, Object> set = scalars(p);
        if (row == null) {
            set.remove("id");
            return upsert("panelConfig", set, userId);
        }
        set.put("id", row.get("id"));
        row.putAll(set);
        return row;
    }

    private static Map<String, Object> designKey(Map<String, Object> m) {
        Map<String, Object> k = one("meshId", m.get("meshId"));
        k.put("design", m.get("design"));
        k.put("teKey", m.get("teKey"));
        return k;
    }

    /** {meshId, mac, replaceMac}: the new node takes the old one's place (name, room, units, groups keep its id). */
    private Object replaceDevice(Map<String, Object> p) {
        Map<String, Object> key = one("mac", p.get("replaceMac"));
        key.put("meshId", p.get("meshId"));
        List<Map<String, Object>> old = store.find("device", key);
        if (old.isEmpty()) return result(400, "数据不存在", null);
        Map<String, Object> fresh = one("mac", p.get("mac"));
        fresh.put("meshId", p.get("meshId"));
        for (Map<String, Object> other : store.find("device", fresh)) if (other != old.get(0)) store.remove("device", other.get("id"));
        old.get(0).put("mac", p.get("mac"));
        for (Map<String, Object> u : listOf(old.get(0).get("deviceUnitList"))) u.put("mac", p.get("mac"));
        return ok(null);
    }

    /** {groupId, deviceId, unitIndex}: the device (unit) leaves the group. */
    private Object leaveGroup(Map<String, Object> p) {
        Map<String, Object> group = store.byId("group", p.get("groupId"));
        if (group == null) return result(400, "数据不存在", null);
        List<Map<String, Object>> left = new ArrayList<>();
        boolean removed = false;
        for (Map<String, Object> ref : listOf(group.get("deviceList"))) {
            boolean same = Store.same(ref.get("id"), p.get("deviceId"))
                    && (!p.containsKey("unitIndex") || num(ref.get("unitIndex")) == num(p.get("unitIndex")));
            if (same) removed = true;
            else left.add(ref);
        }
        group.put("deviceList", left);
        return removed ? ok(null) : result(400, "数据不存在", null);
    }

    private Object removeFromRoom(Map<String, Object> p) {
        Map<String, Object> d = store.byId("device", p.get("id"));
        if (d == null) return result(400, "数据不存在", null);
        d.put("roomId", -1);
        return ok(null);
    }

    /** The mesh's devices of one DeviceType key: floorList with them per room, the rest (no room) under noRoomKey. */
    private Map<String, Object> byType(Object meshId, String type, String noRoomKey) {
        Map<String, Object> filter = one("meshId", meshId);
        filter.put("deviceType", type);
        Map<String, Object> data = one("floorList", floors(meshId, "device", "deviceList", filter));
        data.put(noRoomKey, withPanelConfig(noRoom("device", filter)));
        return data;
    }

    /** Devices as answered: a thermostat panel carries its settings row (table triadPanelConfig, by deviceId). */
    private List<Map<String, Object>> withPanelConfig(List<Map<String, Object>> devices) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : devices) {
            List<Map<String, Object>> config = store.find("triadPanelConfig", one("deviceId", d.get("id")));
            if (config.isEmpty()) {
                out.add(d);
                continue;
            }
            Map<String, Object> copy = new LinkedHashMap<>(d);
            copy.put("triadPanelConfig", config.get(0));
            out.add(copy);
        }
        return out;
    }

    /**
     * {userId, meshId}: the owner of the mesh gets roleLogo 0 (all rights); a member the role role/saveRoleUser gave
     * ({userId, roleId, meshId}) with the owner's name (masterName); anyone else code 201 (no rights in this mesh).
     */
    private Object role(Map<String, Object> p, Long userId) {
        Object user = p.get("userId") != null ? p.get("userId") : userId;
        Map<String, Object> mesh = store.byId("mesh", p.get("meshId"));
        if (mesh != null && Store.same(mesh.get("userId"), user)) {
            Map<String, Object> owner = one("roleLogo", 0);
            owner.put("roleName", "owner");
            owner.put("masterName", store.byId("user", user) == null ? "" : store.byId("user", user).get("userName"));
            owner.put("rolePermissionsList", new ArrayList<Object>());
            return ok(one("role", owner));
        }
        Map<String, Object> link = one("userId", user);
        link.put("meshId", p.get("meshId"));
        for (Map<String, Object> l : store.find("roleUser", link)) {
            Map<String, Object> role = store.byId("role", l.get("roleId"));
            if (role == null) continue;
            // the member's view of the role names the home's owner
            Map<String, Object> view = new LinkedHashMap<>(role);
            Map<String, Object> owner = mesh == null ? null : store.byId("user", mesh.get("userId"));
            view.put("masterName", owner == null ? "" : owner.get("userName"));
            return ok(one("role", view));
        }
        return result(201, "没有该网络的权限", null);
    }

    /**
     * {roleId, meshId, phone | userId}: the user (found by phone) becomes a member of the home in that role, leaving any
     * role he had there; the owner and unknown users are refused.
     */
    private Object addMember(Map<String, Object> p) {
        Map<String, Object> user = p.get("userId") != null ? store.byId("user", p.get("userId")) : null;
        if (user == null && p.get("phone") != null) {
            List<Map<String, Object>> us = store.find("user", one("phone", p.get("phone")));
            if (!us.isEmpty() && us.get(0).containsKey("phone")) user = us.get(0);
        }
        if (user == null) return result(400, "用户不存在", null);
        Map<String, Object> mesh = store.byId("mesh", p.get("meshId"));
        Map<String, Object> role = store.byId("role", p.get("roleId"));
        if (mesh == null || role == null || !Store.same(role.get("meshId"), mesh.get("id"))) return result(400, "角色不存在", null);
        if (Store.same(mesh.get("userId"), user.get("id"))) return result(400, "不能添加系统的主人", null);
        Map<String, Object> link = one("userId", user.get("id"));
        link.put("meshId", mesh.get("id"));
        store.removeAll("roleUser", store.find("roleUser", link));
        link.put("roleId", role.get("id"));
        store.insert("roleUser", link);
        return ok(one("user", user));
    }

    /** The roles of a mesh, each with its members (userList). */
    private List<Map<String, Object>> roles(Object meshId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : store.find("role", one("meshId", meshId))) {
            Map<String, Object> role = new LinkedHashMap<>(r);
            List<Map<String, Object>> users = new ArrayList<>();
            for (Map<String, Object> l : store.find("roleUser", one("roleId", r.get("id")))) {
                Map<String, Object> u = store.byId("user", l.get("userId"));
                if (u != null) users.add(u);
            }
            role.put("userList", users);
            out.add(role);
        }
        sort(out);
        return out;
    }

    /** {id}: the advanced scene's actions, each with the group, device or third-party device (with its product) its allId names as now stored. */
    private Object advancedActions(Map<String, Object> p) {
        Map<String, Object> scene = store.byId("advancedScene", p.get("id"));
        if (scene == null) return result(400, "数据不存在", null);
        return ok(one("ascList", actionTargets(scene)));
    }

    /**
     * The mesh's advanced scenes as the gateway keeps them: each under its number on the gateway ("id" = gatewayId),
     * its actions naming the device (mac, unitIndex) or group (deviceGroupId) they drive.
     */
    private List<Map<String, Object>> gatewayScenes(Object meshId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : store.find("advancedScene", one("meshId", meshId))) {
            Map<String, Object> scene = new LinkedHashMap<>(row);
            scene.put("id", row.get("gatewayId"));
            scene.put("actions", actionTargets(row));
            out.add(scene);
        }
        return out;
    }

    /**
     * The mesh's scenes that drive third-party devices, as the gateway keeps them: the scene's number on the mesh
     * (sceneId) with each device's id (thirdId) and the frames it is sent (data: hex, comma-separated).
     */
    private List<Map<String, Object>> gatewayThirdScenes(Object meshId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : store.find("scene", one("meshId", meshId))) {
            if (listOf(row.get("sceneThirdDeviceList")).isEmpty()) continue;
            Map<String, Object> scene = new LinkedHashMap<>();
            scene.put("sceneId", row.get("scenarioId"));
            scene.put("sceneName", row.get("sceneName"));
            scene.put("thirdDeviceList", row.get("sceneThirdDeviceList"));
            out.add(scene);
        }
        return out;
    }

    private List<Map<String, Object>> actionTargets(Map<String, Object> scene) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : listOf(scene.get("actions"))) {
            Map<String, Object> action = new LinkedHashMap<>(a);
            if ("group".equals(a.get("type"))) action.put("group", view(orEmpty(store.byId("group", a.get("allId")))));
            if ("device".equals(a.get("type"))) action.put("device", orEmpty(store.byId("device", a.get("allId"))));
            if ("third".equals(a.get("type"))) action.put("thirdPartyDevice", withProduct(Collections.singletonList(orEmpty(store.byId("thirdPartyDevice", a.get("allId"))))).get(0));
            out.add(action);
        }
        return out;
    }

    /** [{appId, versionMajor, versionMinor}]: for each, the newest firmwareVersion row of that appId above it. */
    private Object firmware(Object body) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : listOf(body)) {
            Map<String, Object> best = null;
            for (Map<String, Object> f : store.find("firmwareVersion", one("appId", d.get("appId")))) {
                if (version(f) > version(d) && (best == null || version(f) > version(best))) best = f;
            }
            if (best != null) out.add(best);
        }
        return ok(one("firmwareVersionList", out));
    }

    /** The firmware offered (as firmwareVersion/upgradeFirmware answers) to the mesh device with this MAC at this version, or null. */
    public Map<String, Object> offeredFirmware(String mac, int major, int minor) {
        for (Map<String, Object> d : store.find("device", one("mac", mac))) {
            Map<String, Object> asked = one("appId", d.get("appId"));
            asked.put("versionMajor", major);
            asked.put("versionMinor", minor);
            List<Map<String, Object>> offered = listOf(mapOf(mapOf(firmware(Collections.singletonList(asked))).get("data")).get("firmwareVersionList"));
            if (!offered.isEmpty()) return offered.get(0);
        }
        return null;
    }

    private static long version(Map<String, Object> m) {
        return num(m.get("versionMajor")) * 65536 + num(m.get("versionMinor"));
    }

    private static Map<String, Object> orEmpty(Map<String, Object> m) {
        return m == null ? new LinkedHashMap<String, Object>() : m;
    }

    private Object gatewayConfig(Map<String, Object> p) {
        for (Map<String, Object> c : store.rows("gatewayConfig")) {
            Map<String, Object> device = store.byId("device", c.get("deviceId"));
            if (device != null && Store.same(device.get("meshId"), p.get("meshId"))) {
                Map<String, Object> data = one("gatewayConfig", c);
                data.put("device", device);
                return ok(data);
            }
        }
        return ok(one("gatewayConfig", null));
    }

    // ---- helpers ----

    private static Map<String, Object> ok(Object data) {
        return result(200, "操作成功", data);
    }

    static Map<String, Object> result(int code, String msg, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        r.put("data", data);
        return r;
    }

    private static Map<String, Object> one(String k, Object v) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(k, v);
        return m;
    }

    private static Map<String, Object> scalars(Map<String, Object> p) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : p.entrySet())
            if (!(e.getValue() instanceof Map) && !(e.getValue() instanceof List)) m.put(e.getKey(), e.getValue());
        return m;
    }

    private static void sort(List<Map<String, Object>> rows) {
        Collections.sort(rows, (a, b) -> Long.compare(num(a.get("sortIndex")), num(b.get("sortIndex"))));
    }

    private static long num(Object o) {
        Long l = Store.asLong(o);
        return l == null ? 0 : l;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> mapOf(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new HashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> listOf(Object o) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (o instanceof List) for (Object e : (List<Object>) o) if (e instanceof Map) out.add((Map<String, Object>) e);
        return out;
    }

    /** A JSON array of numbers (how Gson writes a ByteArray) or a hex string. */
    private static byte[] bytes(Object o) {
        if (o instanceof List) {
            List<?> l = (List<?>) o;
            byte[] b = new byte[l.size()];
            for (int i = 0; i < b.length; i++) b[i] = (byte) num(l.get(i));
            return b;
        }
        String hex = o == null ? "" : String.valueOf(o).replaceAll("[^0-9A-Fa-f]", "");
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** Gson reads every number as Double: whole ones become Long, so ids print as the app sent them. */
    @SuppressWarnings("unchecked")
    private static <T> T norm(T o) {
        if (o instanceof Double && ((Double) o) == Math.rint((Double) o) && !Double.isInfinite((Double) o))
            return (T) (Object) ((Double) o).longValue();
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) m.put(e.getKey(), norm(e.getValue()));
            return (T) m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object e : (List<Object>) o) l.add(norm(e));
            return (T) l;
        }
        return o;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
