/*
 * Static helpers that store and read primitives, strings and JSON-encoded lists in the private
 * SharedPreferences file "INE_FILE". Setters commit with apply, which updates the in-memory values
 * at once and writes to disk in the background. Getters catch exceptions, so a read failure
 * returns a fallback instead of throwing.
 */
package com.evtatix.inesdk.util;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class VPreferences {
    private final static String preferencesName = "INE_FILE";

    public static void setString(Context ctx, String key, String value) {
        SharedPreferences settings = ctx.getSharedPreferences(preferencesName, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Missing keys and read failures both return "", so callers cannot tell an absent value from a
     * stored empty string.
     */
    public static String getString(Context ctx, String key) {
        String content = "";
        try {
            SharedPreferences settings = ctx.getSharedPreferences(preferencesName, MODE_PRIVATE);
            content = settings.getString(key, "");
        } catch (Exception ignored) {
        }
        return content;
    }

    public static void setBoolean(Context ctx, String key, boolean value) {
        SharedPreferences settings = ctx.getSharedPreferences(preferencesName, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * defaultValue covers only a missing key; if reading throws, result stays false whatever
     * defaultValue was.
     */
    public static boolean getBoolean(Context ctx, String key, boolean defaultValue) {
        boolean result = false;
        try {
            SharedPreferences settings = ctx.getSharedPreferences(preferencesName, MODE_PRIVATE);
            result = settings.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setLong(Context ctx, String key, long value) {
        SharedPreferences settings = ctx.getSharedPreferences(preferencesName, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * As with getBoolean, a read failure returns 0 rather than defaultValue.
     */
    public static long getLong(Context ctx, String key, long defaultValue) {
        long result = 0;
        try {
            SharedPreferences settings = ctx.getSharedPreferences(preferencesName, MODE_PRIVATE);
            result = settings.getLong(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void setInt(Context ctx, String key, int value) {
        SharedPreferences settings = ctx.getSharedPreferences(preferencesName, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * A read failure returns 0, not defaultValue.
     */
    public static int getInt(Context ctx, String key, int defaultValue) {
        int result = 0;
        try {
            SharedPreferences settings = ctx.getSharedPreferences(preferencesName, MODE_PRIVATE);
            result = settings.getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null or empty list is stored as "", which getDataList turns back into an empty list; any
     * other list is stored as a Gson JSON array.
     */
    public static <T> void setDataList(Context tag, String key, List<T> datalist) {
        SharedPreferences settings = tag.getSharedPreferences(preferencesName, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (null == datalist || datalist.size() <= 0)
            editor.putString(key, "");
        else {
            Gson gson = new Gson();
            String strJson = gson.toJson(datalist);
            editor.putString(key, strJson);
        }
        editor.apply();

    }

    /**
     * A stored "" (or a missing key) comes back as an empty list. T is
     * erased at run time, so Gson builds its default types (for example maps for objects) rather
     * than T.
     */
    public static <T> List<T> getDataList(Context tag, String key) {
        SharedPreferences sharedPreferences = tag.getSharedPreferences(preferencesName, MODE_PRIVATE);
        List<T> datalist = new ArrayList<T>();
        String strJson = sharedPreferences.getString(key, "");
        // A missing key also yields "" because of the default above, so both cases return the
        // fresh empty list.
        if (null == strJson || strJson.isEmpty()) {
            return datalist;
        }
        Gson gson = new Gson();
        // A stored string that is not a JSON array makes Gson throw a JsonSyntaxException, which
        // reaches the caller because this method has no catch.
        datalist = gson.fromJson(strJson, new TypeToken<List<T>>() {
        }.getType());
        return datalist;
    }
}
