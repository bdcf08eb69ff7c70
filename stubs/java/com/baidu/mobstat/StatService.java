// Stand-in for the Baidu statistics SDK: logs each call.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Every call here only writes a debug log line; unlike the Baidu SDK, nothing is counted or sent.
 */
public class StatService {
    private static void log(String s) {
        Log.d("StatService", s);
    }

    public static void setDebugOn(boolean on) { log("setDebugOn " + on); }
    public static void onResume(Context c) { log("onResume " + c); }
    public static void onPause(Context c) { log("onPause " + c); }
    public static void onPageStart(Context c, String page) { log("onPageStart " + page); }
    public static void onPageEnd(Context c, String page) { log("onPageEnd " + page); }
    public static void onEvent(Context c, String id, String label, int acc) { log("onEvent " + id + " " + label + " " + acc); }
    public static void onEventStart(Context c, String id, String label) { log("onEventStart " + id + " " + label); }
    public static void onEventEnd(Context c, String id, String label) { log("onEventEnd " + id + " " + label); }
    public static void onEventDuration(Context c, String id, String label, long ms) { log("onEventDuration " + id + " " + label + " " + ms); }
}
