/*
 * Static helpers for device, app, network, file, clipboard and screen queries, plus a UIDevice
 * snapshot that uses iOS field names. Most helpers take a Context. UIDevice relies instead on
 * app(), which reaches the current Application through reflection and yields null when it is
 * unavailable.
 */
package com.torrovia.core.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.torrovia.activity.WebActivity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.UUID;

/**
 * 设备、应用、网络等常用工具方法。
 */
public class UtilsHelper {

    /**
     * 设备信息，字段含义同 iOS 的 UIDevice
     */
    public static class UIDevice {
        /**
         * Last sticky battery broadcast, captured at construction; it is null when no Application
         * was available, and values reflect the moment the object was built.
         */
        private Intent battery;

        UIDevice() {
            Context context = app();
            if (context != null) {
                // Registering with a null receiver only returns the current sticky intent without
                // subscribing, so nothing needs unregistering.
                battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        }

        public String getBrand() {
            return Build.BRAND;
        }

        public String getName() {
            return Build.DEVICE;
        }

        public String getSystemName() {
            return "Android";
        }

        public String getSystemVersion() {
            return Build.VERSION.RELEASE;
        }

        public String getModel() {
            return Build.MODEL;
        }

        /** 电量 0~1，无法读取时为 -1 */
        public float getBatteryLevel() {
            int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // For example, level 45 with scale 100 gives 0.45; a missing extra or a non-positive
            // scale gives -1.
            return level < 0 || scale <= 0 ? -1 : (float) level / scale;
        }

        /** 0 未知，1 未充电，2 充电中，3 已充满 */
        public int getBatteryState() {
            // A missing intent or extra maps to -1, which falls to the default case, 0 (unknown).
            switch (battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    return 2;
                case BatteryManager.BATTERY_STATUS_FULL:
                    return 3;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                // Discharging and not charging both count as not charging (1).
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    return 1;
                default:
                    return 0;
            }
        }

        public boolean isBatteryMonitoringEnabled() {
            return battery != null;
        }
    }

    /** 当前进程的 Application，取不到时为 null */
    static Context app() {
        try {
            // Calls ActivityThread.currentApplication() through reflection; any failure gives
            // null.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isApkDebugable(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // Tests the debuggable flag of the named package; an unknown package or a lookup error
            // gives false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static PackageInfo getAppPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static UIDevice getDeviceInfo() {
        // Each call builds a fresh snapshot, so the battery state is read again.
        return new UIDevice();
    }

    /**
     * 本次安装的唯一标识，首次生成后保存
     */
    public static String getUUID(Context context) {
        // The id lives in its own preferences file, so it survives restarts but not cleared app
        // data.
        SharedPreferences preferences = context.getSharedPreferences("UtilsHelper", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * 网络状态：status 0 无网络，1 WiFi 等非移动网络，2 移动网络；statusString 为 none 或网络类型名（wifi、mobile…）
     */
    public static HashMap<String, Object> getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // A missing connectivity service, no active network, or a network that is not connected
        // all report status 0.
        if (info == null || !info.isConnected()) {
            map.put("status", 0);
            map.put("statusString", "none");
        } else {
            // Any connected network type other than mobile, ethernet included, is reported as 1
            // with "wifi".
            boolean mobile = info.getType() == ConnectivityManager.TYPE_MOBILE;
            map.put("status", mobile ? 2 : 1);
            map.put("statusString", mobile ? "mobile" : "wifi");
        }
        return map;
    }

    public static Point getScreenSize(Context context) {
        Point point = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
        return point;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The "text" label only describes the clip; the clip itself carries the given plain text.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Uses the largest unit the size reaches, with two decimals; for example, 1536 gives "1.50KB",
     * while 500 gives "500B" with no decimals.
     */
    public static String formetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1073741824) {
            return df.format(size / 1048576.0) + "MB";
        }
        return df.format(size / 1073741824.0) + "GB";
    }

    public static String getMimeTypeFromFileName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Takes the text after the last dot, so "a.tar.gz" looks up "gz"; a name with no dot gives
        // null.
        return dot < 0 ? null : getMimeTypeFromExtension(fileName.substring(dot + 1));
    }

    public static String getMimeTypeFromExtension(String extension) {
        extension = extension.toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // Supplies the json type when the platform map has no entry for it.
        if (type == null && extension.equals("json")) {
            type = "application/json";
        }
        return type;
    }

    public static boolean isUrl(String url) {
        return url != null && url.matches("(?i)https?://\\S+");
    }

    public static void openURI(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK allows starting from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openUrlInWebView(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        // WebActivity receives the address in the "url" extra.
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 rounds to the nearest pixel; for example, 10dp at density 2.75 gives 27.5 +
        // 0.5 = 28px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
