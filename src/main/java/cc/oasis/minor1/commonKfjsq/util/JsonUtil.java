/*
 * Converts between JSON text and Java objects using Gson, plus one path through org.json. Each
 * call builds a new Gson and registers a custom adapter where a payload type needs one, so calls
 * share no parser state. Most readers log, then return null on empty input or a parse failure. The
 * short-named methods at the end only forward to the methods above them.
 */
package cc.oasis.minor1.commonKfjsq.util;

import android.text.TextUtils;

import cc.oasis.minor1.KfjsqEntity.PayData;
import cc.oasis.minor1.KfjsqEntity.PropertyValue;
import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.KfjsqEntity.VpnLineSerializer;
import cc.oasis.minor1.KfjsqUI.shop.PromotionDeserializer;

import payjson.PayDataDeserializer;
import payjson.PropertyValueDeserializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtil {

    private static final String TAG = "l";


    /**
     * Returns null without parsing when json is empty or cls is null, and also when Gson throws. A
     * null result therefore cannot tell malformed input from a JSON null.
     */
    public static <T> T fromJsonToObject(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json) || cls == null) {
            return null;
        }

        try {
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            LogUtil2.log(TAG, "转换错误：" + e.getMessage());
            return null;
        }
    }

    /**
     * The PropertyValue adapter applies wherever that type occurs inside the given Type, including
     * elements of lists or maps described by a generic Type.
     */
    public static <T> T fromJsonWithPropertyAdapter(String json, Type type) {
        try {
            if (TextUtils.isEmpty(json) || type == null) {
                return null;
            }
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(PropertyValue.class, new PropertyValueDeserializer());
            return gsonBuilder.create().fromJson(json, type);
        } catch (Exception e) {
            LogUtil2.log(TAG, "解析失败:" + e.getMessage());
        }
        return null;
    }

    /**
     * Unlike its neighbours, this method does no empty or null check before parsing; a failure is
     * printed and null is returned.
     */
    public static <T> T fromJsonWithPayAdapter(String json, Type type) {
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(PayData.class, new PayDataDeserializer());
            return gsonBuilder.create().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both class arguments share T. The promotion adapter is registered for t while parsing starts
     * at targetCls, so when the two are the same class the whole document goes through that
     * adapter.
     */
    public static <T> T fromJsonWithSpecifiedAdapter(String json, Class<T> targetCls, Class<T> t) {

        try {

            GsonBuilder gsonBuilder = new GsonBuilder();

            gsonBuilder.registerTypeAdapter(t, new PromotionDeserializer());

            return gsonBuilder.create().fromJson(json, targetCls);

        } catch (Exception e) {

            e.printStackTrace();
            LogUtil2.log(TAG, "JsonToObjForSpecifiedParams解析错误：" + e.getMessage());

        }
        return null;
    }


    /**
     * With complex key serialization, Gson writes a map whose keys serialize to objects or arrays
     * as an array of [key, value] pairs. For example, a key object {"a":1} mapped to "v" gives
     * [[{"a":1},"v"]], while string keys still produce a plain object. The full JSON is logged.
     */
    public static String mapToJson(Map map) {
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        String json = gson.toJson(map);
        LogUtil2.log("InvpnJsonUtils", "==============" + json);
        return json;
    }

    public static String mapToJsonObject(Map map) {
        JSONObject mapJson = new JSONObject(map);
        String json = mapJson.toString();
        LogUtil2.log("InvpnJsonUtils", "==============" + json);
        return json;
    }


    /**
     * A type-hierarchy adapter, unlike registerTypeAdapter, also matches subclasses of VpnLine, so
     * every element of the list goes through VpnLineSerializer.
     */
    public static String vpnLinesToJson(List<VpnLine> vpnLines) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeHierarchyAdapter(VpnLine.class, new VpnLineSerializer());

        Gson gson = gsonBuilder.create();

        return gson.toJson(vpnLines);
    }

    /**
     * Arrays.asList wraps the parsed array in a fixed-size list: set works, but add or remove
     * throws UnsupportedOperationException. Any exception, including one caused by a JSON null,
     * returns null.
     */
    public static <T> List<T> jsonToList(String json, Class<T[]> cls) {
        try {
            if (TextUtils.isEmpty(json) || cls == null) {
                return null;
            }

            return Arrays.asList(new Gson().fromJson(json, cls));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * When parsing into a raw HashMap, Gson turns every JSON number into a Double and nested
     * objects into maps, so {"n":1} yields n mapped to 1.0.
     */
    public static Map<String, Object> jsonToObjectMap(String json) {
        return new Gson().fromJson(json, HashMap.class);
    }

    public static <T> Map<String, T> jsonToGenericMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, HashMap.class);
    }

    /**
     * The String value type is never checked. A non-string JSON value such as 5 arrives as the
     * Double 5.0 and throws ClassCastException once it is read as a String.
     */
    public static Map<String, String> jsonToStringMap(String json) {
        return new Gson().fromJson(json, HashMap.class);
    }


    public static <T> T fromJsonSafely(String json, Type type) {
        try {
            if (TextUtils.isEmpty(json) || type == null) {
                return null;
            }
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null object gives "" rather than the text "null", and a serialization failure also gives
     * "".
     */
    public static String toJson2(Object object) {
        try {

            return object == null ? "" : new Gson().toJson(object);
        } catch (Exception e) {
            e.printStackTrace();

            return "";
        }
    }

    /**
     * From here to the end, each method only delegates, so its null and empty rules are those of
     * the method it calls.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        return fromJsonToObject(json, cls);
    }

    public static <T> T fromJson(String json, Type type) {
        return fromJsonSafely(json, type);
    }

    public static <T> List<T> fromJsonArray(String json, Class<T[]> cls) {
        return jsonToList(json, cls);
    }

    public static <T> List<T> parseList(String json, Class<T[]> cls) {
        return jsonToList(json, cls);
    }

    public static <T> List<T> parseArray(String json, Class<T[]> cls) {
        return jsonToList(json, cls);
    }

    public static <T> List<T> toList(String json, Class<T[]> cls) {
        return jsonToList(json, cls);
    }

    public static Map toMap(String json) {
        return jsonToGenericMap(json);
    }

    public static String toJson(Object object) {
        return toJson2(object);
    }

}
