/*
 * Persists values under string keys in a private SharedPreferences file, so they survive restarts.
 * Each value is stored as the single element of a JSON array, which lets strings, numbers,
 * booleans and JSON objects share one text format. One instance, built from the application
 * context, is shared by the whole process. The static context-free getter returns null until
 * getInstance has run once.
 */
package com.torrovia.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 本地键值存储，值以 JSON 文本存入 SharedPreferences，重启后仍在。
 */
public class KVStorage {
    private static KVStorage instance;

    private SharedPreferences preferences;

    private KVStorage(Context context) {
        preferences = context.getSharedPreferences("KVStorage", Context.MODE_PRIVATE);
    }

    public static synchronized KVStorage getInstance(Context context) {
        if (instance == null) {
            instance = new KVStorage(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void setValue(String key, Object value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            // Wrapping the value in an array lets put accept any value type; for example, 5 is
            // stored as "[5]" and "a" as "[\"a\"]".
            preferences.edit().putString(key, new JSONArray().put(value).toString()).apply();
        }
    }

    public Object getValue(String key) {
        String s = preferences.getString(key, null);
        if (s == null) return null;
        try {
            // opt(0) unwraps the single element; text that does not parse yields null.
            return new JSONArray(s).opt(0);
        } catch (JSONException e) {
            return null;
        }
    }

    /** 读取 getInstance(Context) 建立的存储（HybridApplication 启动时已建立）。 */
    public static Object getValueForKey(String key) {
        return instance == null ? null : instance.getValue(key);
    }

    public static void setValueForKey(Context context, String key, Object value) {
        getInstance(context).setValue(key, value);
    }

    public static Object getValueForKey(Context context, String key) {
        return getInstance(context).getValue(key);
    }
}
