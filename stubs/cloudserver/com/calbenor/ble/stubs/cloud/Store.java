// Stand-in for mgsmart's cloud server (see CloudServer): the in-memory tables it keeps what the app sends in.
package com.calbenor.ble.stubs.cloud;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One table per path head ("room", "device", "scene", ...): rows are JSON-like maps keyed by their "id".
 * Whole numbers are kept as Long so ids and mesh ids compare and print as the app sent them.
 */
public class Store {
    private final Map<String, Map<Long, Map<String, Object>>> tables = new LinkedHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);

    public synchronized List<Map<String, Object>> rows(String table) {
        return new ArrayList<>(table(table).values());
    }

    synchronized Map<Long, Map<String, Object>> table(String name) {
        Map<Long, Map<String, Object>> t = tables.get(name);
        if (t == null) {
            t = new LinkedHashMap<>();
            tables.put(name, t);
        }
        return t;
    }

    /** Adds a row (a new id unless it brings one) and gives it back. */
    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        Map<String, Object> r = new LinkedHashMap<>(row);
        Long id = asLong(r.get("id"));
        if (id == null || id <= 0) id = nextId.getAndIncrement();
        else nextId.set(Math.max(nextId.get(), id + 1));
        r.put("id", id);
        if (!r.containsKey("sortIndex")) r.put("sortIndex", table(table).size());
        table(table).put(id, r);
        return r;
    }

    public synchronized Map<String, Object> byId(String table, Object id) {
        Long l = asLong(id);
        return l == null ? null : table(table).get(l);
    }

    /** Rows whose fields equal every given field the row has (fields a row lacks do not filter). */
    public synchronized List<Map<String, Object>> find(String table, Map<String, Object> filter) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : table(table).values()) if (matches(r, filter)) out.add(r);
        return out;
    }

    public synchronized boolean remove(String table, Object id) {
        Long l = asLong(id);
        return l != null && table(table).remove(l) != null;
    }

    public synchronized void removeAll(String table, Collection<Map<String, Object>> rows) {
        for (Map<String, Object> r : rows) table(table).remove(asLong(r.get("id")));
    }

    static boolean matches(Map<String, Object> row, Map<String, Object> filter) {
        for (Map.Entry<String, Object> e : filter.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Map || v instanceof List || v == null) continue;
            if (!row.containsKey(e.getKey())) continue;
            if (!same(row.get(e.getKey()), v)) return false;
        }
        return true;
    }

    static boolean same(Object a, Object b) {
        if (a == null || b == null) return a == b;
        return String.valueOf(a).equalsIgnoreCase(String.valueOf(b));
    }

    static Long asLong(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof String) {
            try {
                return Long.parseLong(((String) o).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
