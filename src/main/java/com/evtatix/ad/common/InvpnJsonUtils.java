/*
 * Static helpers that convert between JSON text and Java objects, lists and maps with Gson, plus
 * one map serializer that uses org.json instead. Error handling differs per method. JsonToObj and
 * jsonToList return null, and objToJsonGeneral returns an empty string. The three map readers let
 * Gson exceptions reach the caller.
 */
package com.evtatix.ad.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON 处理工具
 */
public class InvpnJsonUtils {
    private static final String TAG = "InvpnJsonUtils";

    /**
     * 将字符串转化为实体对象
     *
     * @param jsonStr json 字符串
     * @param obj     java 对象
     */
    public static <T> T JsonToObj(String jsonStr, Class<T> obj) {
        T t = null;
        // Empty or null input, or a null class, returns null without parsing.
        if (!TextUtils.isEmpty(jsonStr) && obj != null) {
            try {
                t = new Gson().fromJson(jsonStr, obj);
            } catch (Exception e) {
                LogUtil.e(TAG, "转换错误：" + e.getMessage());
            }
        }
        return t;
    }

    /**
     * MAP转json字符串
     */
    public static String MapToJsonString(Map map) {
        // Complex map key serialization writes non-primitive keys as arrays of key-value pairs
        // instead of their toString form.
        String jsonStr = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(map);
        LogUtil.e("InvpnJsonUtils", "==============" + jsonStr);
        return jsonStr;
    }

    /**
     * json 字符串转化为List
     *
     * @param jsonStr json 字符串
     * @param cls     java 类
     */
    public static <T> List<T> jsonToList(String jsonStr, Class<T[]> cls) {
        try {
            List<T> list = new ArrayList<T>();
            T[] array = new Gson().fromJson(jsonStr, cls);
            // Gson returns null for null or empty input, which is passed on as null; parse errors
            // also end in null.
            if (array != null) {
                list.addAll(Arrays.asList(array));
                return list;
            } else {
                return null;
            }

        } catch (Exception e) {
            if (LogUtil.IS_LOG) {
                e.printStackTrace();
                LogUtil.e(TAG, "异常信息：" + e.getMessage());
            }
        }
        return null;
    }

    /**
     * json转换成map
     *
     * @param jsonStr json 字符串
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> jsonToMap(String jsonStr) {
        // With the raw HashMap class, Gson picks the value types itself: numbers become Double,
        // nested objects become maps and arrays become lists.
        Map<String, Object> map = new Gson().fromJson(jsonStr, HashMap.class);
        return map;
    }

    @SuppressWarnings("unchecked")
    public static <T> Map<String, T> jsonToMapT(String jsonStr) {
        Map<String, T> map = new Gson().fromJson(jsonStr, HashMap.class);
        return map;
    }

    public static Map<String, String> jsonToMapValueStr(String jsonStr) {
        // The declared String values are not checked, so a numeric JSON value still arrives as a
        // Double.
        Map<String, String> map = new Gson().fromJson(jsonStr, HashMap.class);
        return map;
    }

    /**
     * 对象转json字符串，通用方法
     *
     * @param obj 要转换的对象
     */
    public static String objToJsonGeneral(Object obj) {
        // Serialization errors are printed, and the empty initial string is returned.
        String jsonStr = "";
        try {
            jsonStr = new Gson().toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * 将MAp 转换为 json字符串  区别于MapToJsonString(Map map)，这里是通过 JSONObject 转换
     */
    public static String paramMapToJsonString(Map map) {
        // Values go through org.json's own conversion rather than Gson, so the output can differ
        // from MapToJsonString for the same map.
        JSONObject jsonObject = new JSONObject(map);
        String jsonStr = jsonObject.toString();
        LogUtil.e("InvpnJsonUtils", "==============" + jsonStr);
        return jsonStr;
    }
}
