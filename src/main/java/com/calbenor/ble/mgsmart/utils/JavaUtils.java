/*
 * Static helpers that parse JSON with Gson into typed collections, returning an empty collection
 * whenever parsing yields null.
 */
package com.calbenor.ble.mgsmart.utils;

import com.blankj.utilcode.util.GsonUtils;
import com.calbenor.ble.mgsmart.entity.app.design.DesignItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaUtils {
    private static final String TAG = "JavaUtils";

    public static List<Integer> json2ListInt( String json ) {
        List<Integer> result = GsonUtils.fromJson(json, GsonUtils.getListType(Integer.class));
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    public static Map<String, Map<Integer, DesignItemBean>> json2StatusInTime( String json ) {
        Map<String, Map<Integer, DesignItemBean>> res = GsonUtils.fromJson(json,
                GsonUtils.getMapType(String.class, GsonUtils.getMapType(Integer.class, DesignItemBean.class)));
        if (res == null) {
            res = new HashMap<>();
        }
        return res;
    }
}
