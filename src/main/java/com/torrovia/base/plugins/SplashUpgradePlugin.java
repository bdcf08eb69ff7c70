/*
 * Drives the startup splash screen and the upgrade flow. initialize builds the upgrade and splash
 * managers on the WebView, shows the splash, schedules an upgrade check 500 ms later and registers
 * on the default EventBus. The upgrade listener keeps any native upgrade description in
 * nativeUpgrade, reloads the local index page when a download finishes and updates the progress
 * view. When the splash completes, a stored description is shown as an update dialog. destroy
 * hides the splash, cancels pending checks and unregisters.
 */
package com.torrovia.base.plugins;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;

import com.torrovia.core.Plugin;
import com.torrovia.core.WVJBWebViewClient;
import com.torrovia.core.utils.EasyFile;
import com.torrovia.core.utils.HttpUtils;
import com.torrovia.core.utils.UtilsHelper;
import com.torrovia.upgradesplash.SplashItem;
import com.torrovia.upgradesplash.SplashManger;
import com.torrovia.upgradesplash.SplashView;
import com.torrovia.upgradesplash.UpgradeManger;
import com.torrovia.upgradesplash.UpgradeView;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SplashUpgradePlugin extends Plugin {
    private SplashManger splashManger;
    private SplashItem splashItem;
    private UpgradeManger upgradeManger;
    private UpgradeView upgradeView;
    /**
     * Set by the nativeUpgrade callback. onCompleted reads it only at the moment the splash
     * finishes, so a description arriving later shows no dialog.
     */
    private JSONObject nativeUpgrade;

    /**
     * Only code 1 acts: the upgrade view is shown when an upgrade exists and is not yet complete,
     * and is hidden otherwise. A missing code is printed and ignored. initialize creates
     * upgradeManger before registering on EventBus, so it is set here.
     */
    @Subscriber(tag = "SplashViewHide")
    public void onEventMainThread(JSONObject jsonObject) {
        try {
            if (jsonObject.getInt("code") == 1) {
                if (!upgradeManger.getUpgradeIsComplete() && upgradeManger.getHaveUpgrade()) {
                    upgradeManger.showUpgradeView();
                } else {
                    upgradeManger.hideUpgradeView();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initialize() {
        upgradeManger = new UpgradeManger(webView);
        splashManger = new SplashManger(webView);
        splashItem = splashManger.getSplashItem();
        splashManger.setSplashListener(new SplashView.SplashListener() {
            @Override
            public void onCompleted(SplashView splashView) {
                // destroy nulls splashManger, so each listener callback checks it before hiding.
                if (splashManger != null) {
                    splashManger.hide();
                }
                if (nativeUpgrade != null) {
                    // Defaults apply to any key the description lacks. force is read first, so if
                    // a later key fails, force keeps its value and the remaining texts keep their
                    // defaults.
                    boolean isForce = false;
                    String title = "更新提示";
                    String updateButtonTitle = "升级";
                    String cancelButtonTitle = "取消";
                    try {
                        if (nativeUpgrade.has("force") && nativeUpgrade.getBoolean("force")) {
                            isForce = true;
                        } else {
                            isForce = false;
                        }
                        if (nativeUpgrade.has("title")) {
                            title = nativeUpgrade.getString("title");
                        }
                        if (nativeUpgrade.has("updateButton")) {
                            updateButtonTitle = nativeUpgrade.getString("updateButton");
                        }
                        if (nativeUpgrade.has("cancelButton")) {
                            cancelButtonTitle = nativeUpgrade.getString("cancelButton");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final boolean finalIsForce = isForce;
                    try {
                        // If the description has no note, getString throws inside this chain, so
                        // the catch below skips the whole dialog. Because the dialog is not
                        // cancelable, only its two buttons close it.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity)
                                .setTitle(title)
                                        // 禁止点击空白处返回
                                .setCancelable(false)
                                .setMessage(nativeUpgrade.getString("note"))
                                .setPositiveButton(updateButtonTitle, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        try {
                                            // The file key is read at click time. If it is
                                            // missing, the exception is printed and nothing is
                                            // downloaded.
                                            String url = nativeUpgrade.getString("file");
                                            HttpUtils.downloadFileAndOpen(activity, url, !finalIsForce);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        alertDialog.setNegativeButton(cancelButtonTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Cancelling a forced upgrade finishes the activity and ends the
                                // process. For an optional upgrade, the dialog just closes.
                                if (finalIsForce) {
                                    activity.finish();
                                    // 强制升级关闭进程
                                    System.exit(0);
                                }
                            }
                        });
                        alertDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onImageClick(SplashView splashView) {
                // splashItem was fetched once in initialize. A URL that is null or five characters
                // or shorter is ignored and the splash stays visible.
                String url = splashItem.getUrl();
                if (url != null && url.length() > 5) {
                    UtilsHelper.openUrlInWebView(activity, url);
                    if (splashManger != null) {
                        splashManger.hide();
                    }
                }
            }

            @Override
            public void onTimeClick(SplashView splashView) {
                if (splashManger != null) {
                    splashManger.hide();
                }
            }
        });
        if (splashManger != null) {
            splashManger.show(splashItem);
        }

        // handler is a field initializer, so it already exists here. Registering on EventBus last
        // means events only arrive once both managers are set.
        handler.sendEmptyMessageDelayed(UPGRADE_CHECK_WHAT, 500);

        EventBus.getDefault().register(this);
    }


    @Override
    public void background() {

    }

    @Override
    public void foreground() {

    }

    @Override
    public void destroy() {
        // Hiding before dropping the reference closes a visible splash. Clearing the handler stops
        // a scheduled check from running after destroy.
        if (splashManger != null) {
            if (splashManger.isShowing()) {
                splashManger.hide();
            }
            splashManger = null;
        }
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(tag = "call_ms_scheme")
    public void callMsScheme(Uri uri) {
    }

    /**
     * 检查更新
     */
    @Subscriber(tag = "checkUpgrade")
    public void checkUpgrade() {
        // Pending checks are not merged, so each event leads to its own checkUpgrade call.
        handler.sendEmptyMessageDelayed(UPGRADE_CHECK_WHAT, 500);
    }

    /**
     * Because it is final with a constant initializer, it can serve as the case label below.
     */
    private final int UPGRADE_CHECK_WHAT = 1;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPGRADE_CHECK_WHAT:
                    upgradeManger.checkUpgrade(new UpgradeManger.UpgradeListener() {
                        // 是否能升级？ true允许升级
                        @Override
                        public boolean newVersionCallback(boolean isNewVersion) {
                            // Allows the upgrade whatever isNewVersion says.
                            return true;
                        }

                        // 检查升级是否下载完毕
                        @Override
                        public void checkUpgradeDownloadComplete(Object object) {
                            // A non-null object marks a finished download. If the WebView already
                            // shows the local web/index.html while the splash is up with getTime()
                            // above 1, it reloads at once. Otherwise the page's document.URL is
                            // read through JavaScript, and the reload happens only if it contains
                            // the index path.
                            if (object != null) {
                                final String index = EasyFile
                                        .getInstance(activity.getApplicationContext())
                                        .fullFileName("web/index.html");
                                if (webView.getUrl().contains(index) && splashManger != null && splashManger.isShowing() && splashManger.getTime() > 1) {
                                    webView.reload(0);
                                } else {
                                    executeJavascript("document.URL", new WVJBWebViewClient.JavascriptCallback() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            if (value.contains(index)) {
                                                webView.reload(0);
                                            }
                                        }
                                    });
                                }
                            }
                        }

                        // 本地升级包
                        @Override
                        public void nativeUpgrade(Object object) {
                            // A value that is not a JSONObject leaves the previous description in
                            // place.
                            if (object != null && object instanceof JSONObject) {
                                nativeUpgrade = (JSONObject) object;
                            }
                        }

                        // 升级进度
                        @Override
                        public void upgradeProgress(int progress) {
                            // Progress is written only to a visible view, but reaching 100 hides
                            // the view in either case.
                            if (upgradeManger.getUpgradeViewIsShowing()) {
                                upgradeManger.setUpgradeViewProgress(progress);
                            }
                            if (progress == 100) {
                                upgradeManger.hideUpgradeView();
                            }
                        }
                    });
                    break;
            }
            return false;
        }
    });
}
