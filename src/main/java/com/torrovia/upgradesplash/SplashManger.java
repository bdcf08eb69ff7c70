/*
 * Chooses and shows splash screens. A server-supplied list is saved as JSON in the "splash"
 * preferences, and its remote images are downloaded into files/splash/. At launch, the first entry
 * that is due today and whose image loads is used; otherwise the configured default is used. show
 * adds a full-size SplashView to the web view's parent, and hide stops and removes it.
 */
package com.torrovia.upgradesplash;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.torrovia.core.utils.EasyFile;
import com.torrovia.core.utils.HttpUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页: 服务器下发的列表保存在 SharedPreferences, 图片下载到 files/splash/;
 * SplashView 显示在 web view 的父视图之上.
 */
public class SplashManger {
    /**
     * The shared instance is bound to the application context and has no web view, so show on it
     * does nothing.
     */
    private static SplashManger splashManger;
    private final Context context;
    private View webView;
    private SplashView splashView;
    private SplashView.SplashListener splashListener;

    private SplashManger(Context context) {
        this.context = context;
    }

    /**
     * Only instances made with a web view can show a splash.
     */
    public SplashManger(View webView) {
        this(webView.getContext());
        this.webView = webView;
    }

    public static synchronized SplashManger getInstance(Context context) {
        if (splashManger == null) {
            splashManger = new SplashManger(context.getApplicationContext());
        }
        return splashManger;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("splash", Context.MODE_PRIVATE);
    }

    private File imageFile(String url) {
        // Files are named by the URL's last path segment, so two URLs ending in the same name
        // share one file.
        return new File(EasyFile.getInstance(context.getApplicationContext()).fullFileName("splash/" + Uri.parse(url).getLastPathSegment()));
    }

    private Bitmap image(SplashItem item) {
        String image = item.getImage();
        try {
            // Any value starting with "http" is treated as remote and read only from the
            // downloaded file; other values are paths inside assets.
            if (image.startsWith("http")) {
                File file = imageFile(image);
                // A missing or undecodable file gives null, which makes the entry ineligible.
                return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
            }
            return BitmapFactory.decodeStream(context.getAssets().open(image));
        } catch (IOException e) {
            return null;
        }
    }

    /** 已保存且今天该显示、图片已下载的启动页, 否则为配置中的 defaultSplash */
    public SplashItem getSplashItem() {
        // Locale.US keeps the digits ASCII, so the yyyy-MM-dd strings sort lexically in date
        // order, as isDue needs.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        try {
            // A missing list defaults to an empty array; a malformed list is logged, and the code
            // falls through to the default.
            JSONArray splashs = new JSONArray(preferences().getString("splashs", "[]"));
            for (int i = 0; i < splashs.length(); i++) {
                SplashItem item = new SplashItem(splashs.getJSONObject(i));
                // List order sets priority: the first entry that is due and has a loadable image
                // wins.
                if (item.isDue(today) && image(item) != null) {
                    return item;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject defaultSplash = SplashUpgradeUtils.getInstance(context).getDefaultSplash();
        // Null when no default splash is configured.
        return defaultSplash == null ? null : new SplashItem(defaultSplash);
    }

    public void setSplashListener(SplashView.SplashListener splashListener) {
        this.splashListener = splashListener;
    }

    public void show(SplashItem item) {
        if (item == null || webView == null) {
            return;
        }
        splashView = new SplashView(context);
        splashView.setSplashListener(splashListener);
        ((ViewGroup) webView.getParent()).addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The bitmap can be null, for example for a default entry whose image does not load, since
        // only listed entries are checked.
        splashView.start(image(item), item.getTime());
    }

    public void hide() {
        if (splashView != null) {
            // The countdown is stopped before detaching, so no pending tick fires on a removed
            // view.
            splashView.stop();
            ((ViewGroup) splashView.getParent()).removeView(splashView);
            splashView = null;
        }
    }

    public boolean isShowing() {
        return splashView != null;
    }

    public int getTime() {
        // 0 when nothing is showing; otherwise the remaining countdown value.
        return splashView == null ? 0 : splashView.getTime();
    }

    public void saveSplashInfo(JSONArray splashs) {
        // Replaces the whole stored list; images are fetched separately by downloadSplashImages.
        preferences().edit().putString("splashs", splashs.toString()).apply();
    }

    public void downloadSplashImages(JSONArray splashs) {
        for (int i = 0; i < splashs.length(); i++) {
            // Entries that are not objects map to "" and are skipped.
            String image = splashs.optJSONObject(i) == null ? "" : new SplashItem(splashs.optJSONObject(i)).getImage();
            final File file = image.startsWith("http") ? imageFile(image) : null;
            // Files that already exist are not downloaded again.
            if (file != null && !file.exists()) {
                HttpUtils.download(image, new FileAsyncHttpResponseHandler(file) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
                        // Deleting the partial file keeps image() from treating it as present.
                        file.delete();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File response) {
                        // 图片已写入 file, 下次启动时显示
                    }
                });
            }
        }
    }
}
