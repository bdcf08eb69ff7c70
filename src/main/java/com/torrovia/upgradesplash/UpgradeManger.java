/*
 * Checks a remote endpoint for splash and web app updates, downloads a new web package, checks its
 * MD5 and unpacks it into the local web directory, reporting each stage through UpgradeListener.
 * checkUpgrade sends app and device details as GET parameters. On a positive status it hands
 * splash entries to SplashManger, then either asks the listener whether to take a web upgrade and
 * calls downloadUpgrade, or passes native upgrade data on. The upgradeIsComplete flag is set only
 * after a matching MD5 and a non-empty unzip. A ViewGroup passed to the Object constructor hosts
 * an UpgradeView for showing progress.
 */
package com.torrovia.upgradesplash;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torrovia.core.utils.EasyFile;
import com.torrovia.core.utils.HttpUtils;
import com.torrovia.core.utils.SecureUtils;
import com.torrovia.core.utils.UtilsHelper;
import com.torrovia.core.utils.ZipUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class UpgradeManger {
    private static final String TAG = "UpgradeManger";
    private SplashUpgradeUtils utils;
    private Context context;
    private ViewGroup viewGroup;
    private String appId;
    private String upgradeUrl;
    private UpgradeView upgradeView;
    private final int UPGRADE_PROGRESS_WHAT = 0x01;
    /**
     * Set to true only in the download success path, after the unzip.
     */
    private boolean upgradeIsComplete = false;
    private boolean upgradeViewIsShowing = false;
    private SplashManger splashManger;
    /**
     * Set when the listener accepts a web upgrade in checkUpgrade.
     */
    private boolean upgradeHave = false;

    /**
     * This constructor never sets viewGroup, so the show, hide and progress view methods do
     * nothing for instances built this way.
     */
    public UpgradeManger(Context context) {
        this.context = context;
        utils = SplashUpgradeUtils.getInstance(context);
        appId = utils.getAppId();
        upgradeUrl = utils.getUpgradeUrl();
        splashManger = SplashManger.getInstance(context);
    }

    /**
     * A ViewGroup argument becomes the host of the progress view; a Context is reduced to its
     * application context. Any other argument leaves this.context null.
     */
    public UpgradeManger(Object context) {
        if (context instanceof ViewGroup) {
            viewGroup = (ViewGroup) context;
            this.context = viewGroup.getContext().getApplicationContext();
        } else if (context instanceof Context) {
            this.context = ((Context) context).getApplicationContext();
        }
        utils = SplashUpgradeUtils.getInstance(this.context);
        appId = utils.getAppId();
        upgradeUrl = utils.getUpgradeUrl();
        splashManger = SplashManger.getInstance(this.context);
    }

    /**
     * The view is created once and reused. Calling this again while it is attached makes addView
     * throw, because the view already has a parent.
     */
    public void showUpgradeView() {
        if (upgradeView == null) {
            upgradeView = new UpgradeView(context);
        }
        if (viewGroup != null) {
            viewGroup.addView(upgradeView);
            upgradeView.show();
            upgradeViewIsShowing = true;
        }
    }

    public void hideUpgradeView() {
        if (viewGroup != null) {
            viewGroup.removeView(upgradeView);
            upgradeViewIsShowing = false;
        }
    }

    /**
     * UpgradeView creates its progress bar in show, so this call needs showUpgradeView to have run
     * first.
     */
    public void setUpgradeViewProgress(int progress) {
        if (viewGroup != null && upgradeView != null) {
            upgradeView.setProgress(progress);
        }
    }

    public boolean getUpgradeViewIsShowing() {
        return upgradeViewIsShowing;
    }

    public boolean getUpgradeIsComplete() {
        return upgradeIsComplete;
    }

    public boolean getHaveUpgrade() {
        return upgradeHave;
    }

    public void checkUpgrade(final UpgradeListener upgradeListener) {
        if (upgradeUrl == null) {
            Log.e(TAG, "未配置 UpgradeURL.");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("appId", appId);
        params.put("appKey", utils.getAppKey());
        // This is the version from web/webapp_version.txt, or 0 if the web app was never unpacked.
        params.put("webAppVerCode", utils.getCurrentWebVersionCode());
        params.put("version", utils.getVersion());
        params.put("versionCode", utils.getVersionCode());
        UtilsHelper.UIDevice uiDevice = UtilsHelper.getDeviceInfo();
        params.put("name", uiDevice.getName());
        params.put("systemName", uiDevice.getSystemName());
        params.put("systemVersion", uiDevice.getSystemVersion());
        params.put("model", uiDevice.getModel());
        params.put("brand", uiDevice.getBrand());
        Point point = UtilsHelper.getScreenSize(context);
        params.put("screenWidth", point.x);
        params.put("screenHeight", point.y);
        params.put("uuid", UtilsHelper.getUUID(context));

        HttpUtils.getAjaxClient().get(upgradeUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A non-200 status or a null body skips to the no-upgrade callbacks at the end.
                if (statusCode == 200 && response != null) {
                    try {
                        if (response.has("status") && response.has("info")) {
                            Object status = response.get("status");
                            // Success is the integer 1 or boolean true. Because && binds before
                            // ||, a string such as "1" is rejected.
                            if (status instanceof Integer && ((Integer) status).intValue() == 1 || status instanceof Boolean && (Boolean) status) {
                                JSONObject info = response.getJSONObject("info");
                                // Server splashes are used only when the config key upgradeSplash
                                // reads "true" and info carries a splashs array.
                                if (utils.getConfigString("upgradeSplash").equals("true") && info.has("splashs")) {
                                    JSONArray splashArray = info.getJSONArray("splashs");
                                    splashManger.saveSplashInfo(splashArray);
                                    splashManger.downloadSplashImages(splashArray);
                                } else {
                                    // The configured defaultSplash text is wrapped in brackets to
                                    // form an array. When that key is absent, getConfigString
                                    // gives "", which makes "[]", an empty array.
                                    JSONArray splashArray = new JSONArray("[" + utils.getConfigString("defaultSplash") + "]");
                                    info.remove("splashs");
                                    info.put("splashs", splashArray);
                                    splashManger.saveSplashInfo(splashArray);
                                    splashManger.downloadSplashImages(splashArray);
                                }

                                // The upgrade key takes precedence over upgradeNative.
                                if (info.has("upgrade")) {
                                    if (upgradeListener != null) {
                                        // The listener's answer decides the download. If it
                                        // answers false, or there is no listener, the method
                                        // returns with no further callbacks.
                                        if (upgradeListener.newVersionCallback(true)) {
                                            upgradeHave = true;
                                            try {
                                                // org.json accepts the unquoted key in this text.
                                                JSONObject hideSplashView = new JSONObject("{code:1}");
                                                // 此处必须隐藏 SplashView , Key为 SplashViewHide
                                                EventBus.getDefault().post(hideSplashView, "SplashViewHide");
                                                downloadUpgrade(info.getJSONObject("upgrade"), upgradeListener);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // Returning here skips the no-upgrade callbacks below.
                                    return;
                                } else if (info.has("upgradeNative")) {
                                    if (upgradeListener != null) {
                                        upgradeListener.nativeUpgrade(info.getJSONObject("upgradeNative"));
                                    }
                                    return;
                                } else {
                                    if (upgradeListener != null) {
                                        // Control then falls through to the block below, so in
                                        // this case the listener receives nativeUpgrade(null)
                                        // twice.
                                        upgradeListener.nativeUpgrade(null);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response ends here and then reaches the no-upgrade callbacks
                        // below.
                        e.printStackTrace();
                    }
                }

                // Reports no upgrade with four callbacks in a fixed order. It is also reached when
                // status or info is missing or the status is not a success.
                if (upgradeListener != null) {
                    upgradeListener.newVersionCallback(false);
                    upgradeListener.checkUpgradeDownloadComplete(null);
                    upgradeListener.nativeUpgrade(null);
                    upgradeListener.upgradeProgress(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (upgradeListener != null) {
                    upgradeListener.newVersionCallback(false);
                    upgradeListener.checkUpgradeDownloadComplete(null);
                    upgradeListener.nativeUpgrade(null);
                    upgradeListener.upgradeProgress(0);
                }
            }
        });
    }

    /**
     * Expects an upgrade of the form {file: {url, md5}}. The outcome goes to
     * checkUpgradeDownloadComplete: the upgrade object after a matching MD5 and a non-empty unzip,
     * and null on every failure branch handled here.
     */
    public void downloadUpgrade(final JSONObject upgrade, final UpgradeListener upgradeListener) {
        if (upgrade != null && upgrade.has("file") && context != null) {
            try {
                final JSONObject upgradeFile = upgrade.getJSONObject("file");
                Uri uri = Uri.parse(upgradeFile.getString("url"));
                // Only the last path segment is used as the name, so the download location does
                // not depend on the URL's directories.
                String fileName = downloadFileName(uri);
                if (fileName == null) {
                    Log.e(TAG, "升级失败, 无效的文件地址");
                    if (upgradeListener != null) {
                        upgradeListener.checkUpgradeDownloadComplete(null);
                    }
                    return;
                }
                // The path is resolved by EasyFile.fullFileName, the same helper
                // SplashUpgradeUtils uses for web files.
                String filePath = EasyFile.fullFileName(context.getApplicationContext(), fileName);
                File file = new File(filePath);
                HttpUtils.download(uri.toString(), new FileAsyncHttpResponseHandler(file) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        // The failure is reported without resetting progress.
                        Log.e("download onFailure", file.getAbsolutePath());
                        if (upgradeListener != null) {
                            upgradeListener.checkUpgradeDownloadComplete(null);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File response) {
                        Log.e("download onSuccess", response.getAbsolutePath());
                        if (upgradeListener != null) {
                            // Progress 100 is sent before the MD5 check, so it marks the end of
                            // the download, not success.
                            upgradeListener.upgradeProgress(100);
                        }
                        try {
                            String md5 = upgradeFile.getString("md5");
                            String resultMd5 = SecureUtils.MD5(response);
                            // The values are compared with equals, so the expected value must
                            // match the formatting of SecureUtils.MD5 exactly, including letter
                            // case.
                            if (resultMd5.equals(md5)) {
                                String webFilePath = EasyFile.getInstance(context.getApplicationContext()).fullFileName("web/");
                                Object[] results = ZipUtils.unZip(response, webFilePath).toArray();
                                // An unzip that yields no entries counts as failure.
                                if (results.length > 0) {
                                    Log.i(TAG, "升级成功, " + Arrays.toString(results));
                                    upgradeIsComplete = true;
                                    if (upgradeListener != null) {
                                        upgradeListener.checkUpgradeDownloadComplete(upgrade);
                                    }
                                    return;
                                }
                                Log.e(TAG, "升级失败, 解压失败");
                            } else {
                                Log.e(TAG, "升级失败, MD5 校验失败");
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "升级失败, " + e.getLocalizedMessage());
                        }

                        if (upgradeListener != null) {
                            upgradeListener.checkUpgradeDownloadComplete(null);
                        }
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        // The multiplication is done in long. For example, 2500000 of 10000000
                        // bytes gives 25, and an unknown total of 0 or less gives 0.
                        int progress = totalSize > 0 ? (int) (bytesWritten * 100 / totalSize) : 0;
                        if (upgradeListener != null) {
                            upgradeListener.upgradeProgress(progress);
                        }
                    }
                });
            } catch (JSONException e) {
                Log.e(TAG, e.getLocalizedMessage());
                if (upgradeListener != null) {
                    upgradeListener.checkUpgradeDownloadComplete(null);
                }
            }
        } else if (upgradeListener != null) {
            upgradeListener.checkUpgradeDownloadComplete(null);
        }
    }

    /**
     * getLastPathSegment decodes the segment, so an encoded a%2F..%2Fb becomes a/../b, and getName
     * then keeps only b. A path ending in /pkg/web_12.zip gives web_12.zip. An empty path, ".",
     * ".." or an empty name gives null.
     */
    private static String downloadFileName(Uri uri) {
        String segment = uri.getLastPathSegment();
        if (segment == null) {
            return null;
        }
        String name = new File(segment).getName();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            return null;
        }
        return name;
    }

    public interface UpgradeListener {
        /**
         * Receives the upgrade JSON on success and null in every other case.
         */
        void checkUpgradeDownloadComplete(Object response); // 升级信息 - 下载并升级成功, null - 未升级
        /**
         * Takes a percentage from 0 to 100.
         */
        void upgradeProgress(int progress);
        /**
         * Receives the upgradeNative object or null.
         */
        void nativeUpgrade(Object response);
        /**
         * Only the return value from a call with true is used, and it decides whether the download
         * starts.
         */
        boolean newVersionCallback(boolean has);
    }
}
