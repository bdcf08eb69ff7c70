/*
 * Connects WebView pages and the app lifecycle to the StatService analytics API. background and
 * foreground map to onPause and onResume, and initialize and destroy switch debug logging.
 * BaiduStatJSInterface checks a URL for the bmtj: prefix and returns true when it consumed the
 * URL. runStatAction then parses the JSON after the prefix and calls the StatService method named
 * by its action.
 */
package com.torrovia.base.plugins;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.baidu.mobstat.cu;
import com.torrovia.core.Plugin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class StatServicePlugin extends Plugin {
    @Override
    public void initialize() {
        if (client != null) {
            StatService.setDebugOn(true);
        }
    }

    @Override
    public void background() {
        StatService.onPause(activity);

    }

    @Override
    public void foreground() {
        StatService.onResume(activity);
    }

    @Override
    public void destroy() {
        StatService.setDebugOn(false);
    }

    public static boolean BaiduStatJSInterface(Context ctx, String url) {
        try {
            // Decoding turns "bmtj%3A%7B..." into "bmtj:{...". Malformed percent escapes throw
            // IllegalArgumentException, which is caught below, and the method returns false.
            String decodeUrl = URLDecoder.decode(url, "UTF-8");
            if (!TextUtils.isEmpty(decodeUrl) && decodeUrl.startsWith("bmtj:")) {
                Log.d("BaiduStatJSInterface", "shouldOverrideUrlLoading");
                String actionJson = decodeUrl.substring("bmtj:".length());
                runStatAction(ctx, actionJson);
                // The result is true even for an unknown action, but false when the JSON or a
                // required field fails.
                return true;
            }
        } catch (UnsupportedEncodingException | JSONException | IllegalArgumentException e) {
            cu.b(e);
        }

        return false;
    }

    private static void runStatAction(Context ctx, String actionJson)
            throws JSONException {

        // Both action and obj are required; a missing key throws JSONException to the caller.
        JSONObject json = new JSONObject(actionJson);
        String action = json.getString("action");
        JSONObject obj = json.getJSONObject("obj");

        // The null check comes after parsing. With a null context, bad JSON still throws, while
        // valid JSON is dropped silently and the caller still returns true.
        if (null == ctx)
            return;

        // Actions not listed here make no call. Each branch throws if one of its required fields,
        // such as acc or duration, is absent.
        if ("onPageStart".equals(action)) {
            String page = obj.getString("page");
            StatService.onPageStart(ctx, page);
        } else if ("onPageEnd".equals(action)) {
            String page = obj.getString("page");
            StatService.onPageEnd(ctx, page);

        } else if ("onEvent".equals(action)) {
            String eventId = obj.getString("event_id");
            String label = obj.getString("label");
            int acc = obj.getInt("acc");
            StatService.onEvent(ctx, eventId, label, acc);

        } else if ("onEventStart".equals(action)) {
            String eventId = obj.getString("event_id");
            String label = obj.getString("label");
            StatService.onEventStart(ctx, eventId, label);

        } else if ("onEventEnd".equals(action)) {
            String eventId = obj.getString("event_id");
            String label = obj.getString("label");
            StatService.onEventEnd(ctx, eventId, label);

        } else if ("onEventDuration".equals(action)) {
            String eventId = obj.getString("event_id");
            String label = obj.getString("label");
            long duration = obj.getLong("duration");
            StatService.onEventDuration(ctx, eventId, label, duration);
        }
    }
}
