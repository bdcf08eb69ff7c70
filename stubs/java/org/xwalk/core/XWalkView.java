// Stand-in for the Crosswalk web runtime (org.xwalk.core): a view that renders nothing and runs no script.
// load() records the url and reports the load to the resource client; scripts and interfaces are kept for tests.
package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XWalkView extends FrameLayout {
    public static final int RELOAD_IGNORE_CACHE = 1;

    private final XWalkNavigationHistory history = new XWalkNavigationHistory(this);
    private final XWalkSettings settings = new XWalkSettings();
    private final List<String> urls = new ArrayList<>();
    private final List<String> scripts = new ArrayList<>();
    private final Map<String, Object> interfaces = new HashMap<>();
    private XWalkResourceClient resourceClient;
    private XWalkDownloadListener downloadListener;

    public XWalkView(Context context) {
        super(context);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(String url, String content) {
        if (url == null) return;
        urls.add(url);
        history.add(url);
        show(url);
    }

    // Reported from the main looper, after the caller returns, as a runtime reports a load.
    void show(String url) {
        new Handler(Looper.getMainLooper()).post(() -> loaded(url));
    }

    private void loaded(String url) {
        if (resourceClient == null) return;
        resourceClient.onLoadStarted(this, url);
        resourceClient.onProgressChanged(this, 100);
        resourceClient.onLoadFinished(this, url);
    }

    public void reload(int mode) {
        if (getUrl() != null) show(getUrl());
    }

    public String getUrl() {
        return history.current();
    }

    // No document is rendered, so the title is the url, as for a page without a title.
    public String getTitle() {
        return getUrl();
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return history;
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        Log.d("XWalkView", "evaluateJavascript: " + script);
        scripts.add(script);
    }

    public void addJavascriptInterface(Object object, String name) {
        interfaces.put(name, object);
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void setDownloadListener(XWalkDownloadListener listener) {
        downloadListener = listener;
    }

    public XWalkSettings getSettings() {
        return settings;
    }

    public void pauseTimers() {
        Log.d("XWalkView", "pauseTimers");
    }

    public void resumeTimers() {
        Log.d("XWalkView", "resumeTimers");
    }

    public void onDestroy() {
        Log.d("XWalkView", "onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** For tests: every url given to load(). */
    public List<String> getLoadedUrls() {
        return urls;
    }

    /** For tests: every script given to evaluateJavascript(). */
    public List<String> getEvaluatedScripts() {
        return scripts;
    }

    /** For tests: the objects given to addJavascriptInterface(), by name. */
    public Map<String, Object> getJavascriptInterfaces() {
        return interfaces;
    }
}
