/*
 * Reads app settings from the bundled asset splash/splash_upgrade.json and version numbers from
 * the package and the unpacked web app, all through one shared, lazily created instance. getConfig
 * parses the asset once and caches the result, and the string and splash getters read from that
 * cache. getWebAppUrl unpacks the bundled web.zip when web/index.html or its version file is
 * missing, or when the app's version code is higher than the stored web version, and then returns
 * a file URI to index.html.
 */
package com.torrovia.upgradesplash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.torrovia.core.HybridApplication;
import com.torrovia.core.utils.EasyFile;
import com.torrovia.core.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashUpgradeUtils {
    private static final String TAG = "SplashUpgradeUtils";
    /**
     * The shared instance returned by getInstance; it holds an application context.
     */
    private static SplashUpgradeUtils splashUpgradeUtils;

    private Context context;
    private JSONObject config;

    private int currentVersionCode;

    /**
     * The constructor is public, so instances can exist apart from the shared one, and each of
     * them parses the config separately.
     */
    public SplashUpgradeUtils(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context decides the instance, and the context passed on later calls is
     * ignored. The application context is stored because the instance lives as long as the
     * process.
     */
    public static SplashUpgradeUtils getInstance(Context context) {
        synchronized (SplashUpgradeUtils.class) {
            if (splashUpgradeUtils == null) {
                splashUpgradeUtils = new SplashUpgradeUtils(context.getApplicationContext());
            }
        }

        return splashUpgradeUtils;
    }

    public JSONObject getConfig() {
        // If the asset is missing or invalid, config stays null, so every later call tries to read
        // it again.
        if (config == null) {
            try {
                InputStream inputStream = context.getAssets().open("splash/splash_upgrade.json");
                String str = EasyFile.readFileAsText(inputStream);
                // Only text that, as read, starts with { and ends with } is parsed; any other text
                // leaves config null.
                if (str != null && str.startsWith("{") && str.endsWith("}")) {
                    config = new JSONObject(str);
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }

        return config;
    }

    public String getWebAppUrl() {
        String filename = EasyFile.fullFileName(context, "web/index.html");
        File webFile = new File(filename);
        File webVersionFile = new File(EasyFile.fullFileName(context, "web/webapp_version.txt"));
        int appVersionCode = getVersionCode();
        int webVersionCode = 0;
        if (webVersionFile.exists()) {
            // The text is parsed as it is, so content that is not a plain integer throws
            // NumberFormatException out of this method.
            webVersionCode = Integer.parseInt(EasyFile.readFileAsText(context, "web/webapp_version.txt"));
        }

        // For example, with an app versionCode of 12 and a stored web version of 11 the zip is
        // unpacked; at 12 and 12 it is not.
        if (!webFile.exists() || !webVersionFile.exists() || appVersionCode > webVersionCode) {
            // 如果 web 文件不存在，或者 web 文件版本低于应用版本，则解压压缩包。
            try {
                InputStream inputStream = context.getAssets().open("web.zip");
                // Files are unpacked into the parent directory of index.html, which is the web
                // directory.
                ZipUtils.unZip(inputStream, webFile.getParent());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The URI is returned even if unpacking failed, so it can point at a file that does not
        // exist.
        return Uri.fromFile(webFile).toString();
    }

    /**
     * Returns an empty string, never null, when the config, the key or a readable value is
     * missing.
     */
    public String getConfigString(String key) {
        JSONObject json = getConfig();
        if (json != null && json.has(key)) {
            try {
                return json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    public String getAppId() {
        return getConfigString("appId");
    }

    public String getAppKey() {
        return getConfigString("appKey");
    }

    public String getUpgradeUrl() {
        String upgradeUrl = null;
        // The debug flag selects the upgradeUrlDebug key, and otherwise upgradeUrl is used.
        if (HybridApplication.DEBUG) {
            upgradeUrl = getConfigString("upgradeUrlDebug");
        } else {
            upgradeUrl = getConfigString("upgradeUrl");
        }
        return upgradeUrl;
    }

    /**
     * Returns null when the config is missing or has no defaultSplash object.
     */
    public JSONObject getDefaultSplash() {
        JSONObject json = getConfig();
        if (json != null && json.has("defaultSplash")) {
            try {
                return json.getJSONObject("defaultSplash");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns the last version parsed into currentVersionCode; if the file is missing or
     * unparsable, that is the value from an earlier call, or 0.
     */
    public int getCurrentWebVersionCode() {
        String path = "web/webapp_version.txt";
        EasyFile easyFile = EasyFile.getInstance(context.getApplicationContext());
        if (easyFile.isFileExists(path)) {
            String content = easyFile.readTextFile(path);
            if (content != null) {
                try {
                    // Trimming lets a trailing newline in the file still parse.
                    currentVersionCode = Integer.parseInt(content.trim());
                } catch (Exception e) {
                    Log.e(TAG, "parse version code error. " + e.getLocalizedMessage());
                }
            }
        }
        return currentVersionCode;
    }

    /**
     * Returns 0 if the package info cannot be found.
     */
    public int getVersionCode() {
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Returns an empty string if the package info cannot be found.
     */
    public String getVersion() {
        String version = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * A static shortcut that reads the web version through the shared instance.
     */
    public static int getWebAppVersionCode(Context appContext) {
        return SplashUpgradeUtils.getInstance(appContext).getCurrentWebVersionCode();
    }
}
