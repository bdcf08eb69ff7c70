/*
 * Native half of a two-way message bridge between Java and a Crosswalk page. Outgoing messages
 * from callHandler and from response callbacks are queued until the first page load injects the
 * bridge script, then sent with evaluateJavascript. Incoming text from the page arrives through
 * sendMessage and is routed either to a stored response callback or to a named or default handler.
 * All bridge state is touched only on the main thread, since every entry point goes through
 * onMain.
 */
package com.torrovia.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.ValueCallback;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * Native half of the JS bridge. The page half (assets/WebViewJavascriptBridge.js, injected when a page
 * finishes loading) hands each message as JSON text to this object's sendMessage, registered on the view
 * as "WVJBInterface". Messages to the page go through the view's evaluateJavascript.
 */
public class WVJBWebViewClient extends XWalkResourceClient {

    /**
     * Receives data from the page; callback is null when the page expects no reply.
     */
    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    public interface JavascriptCallback {
        void onReceiveValue(String value);
    }

    private static final String TAG = "WVJB";

    protected XWalkView webView;
    protected WVJBHandler messageHandler;
    /**
     * Handler names map to handlers; registering a name again replaces the previous one.
     */
    private HashMap<String, WVJBHandler> messageHandlers = new HashMap<>();
    /**
     * Pending Java-side callbacks by callbackId, removed when the page replies so each fires at
     * most once.
     */
    private HashMap<String, WVJBResponseCallback> responseCallbacks = new HashMap<>();
    // Messages to the page wait here until its half of the bridge is injected.
    private ArrayList<JSONObject> startupMessageQueue = new ArrayList<>();
    /**
     * Counter behind "java_cb_1", "java_cb_2" and so on; only incremented on the main thread.
     */
    private long uniqueId;
    private boolean logging;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public WVJBWebViewClient(XWalkView webView) {
        super(webView);
        this.webView = webView;
        // Exposes this object to the page as "WVJBInterface"; only the @JavascriptInterface method
        // sendMessage is callable from script.
        webView.addJavascriptInterface(this, "WVJBInterface");
    }

    public void enableLogging() {
        logging = true;
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null, null);
    }

    public void callHandler(String handlerName, Object data) {
        callHandler(handlerName, data, null);
    }

    /**
     * The message is built on the main thread; with a callback, the id is stored before sending so
     * the page's reply can find it. JSONObject.wrap turns maps, collections and primitives into
     * JSON values.
     */
    public void callHandler(final String handlerName, final Object data, final WVJBResponseCallback responseCallback) {
        onMain(new Runnable() {
            @Override
            public void run() {
                JSONObject message = new JSONObject();
                try {
                    if (responseCallback != null) {
                        String callbackId = "java_cb_" + (++uniqueId);
                        responseCallbacks.put(callbackId, responseCallback);
                        message.put("callbackId", callbackId);
                    }
                    message.put("handlerName", handlerName);
                    message.put("data", JSONObject.wrap(data));
                } catch (Exception e) {
                    // A failed put is only logged, and the partly built message is still queued.
                    e.printStackTrace();
                }
                queueMessage(message);
            }
        });
    }

    public void executeJavascript(String script) {
        executeJavascript(script, null);
    }

    public void executeJavascript(final String script, final JavascriptCallback callback) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // The script's result is passed to callback as the string evaluateJavascript
                // reports.
                webView.evaluateJavascript(script, callback == null ? null : new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        callback.onReceiveValue(value);
                    }
                });
            }
        });
    }

    /** Called by the page (possibly off the main thread) with one message as JSON text. */
    @JavascriptInterface
    public void sendMessage(final String message) {
        // Script calls arrive on a non-main thread, so handling is moved to the main thread where
        // the maps and queue are kept.
        onMain(new Runnable() {
            @Override
            public void run() {
                handleMessage(message);
            }
        });
    }

    private void handleMessage(String text) {
        if (logging) Log.d(TAG, "RCVD: " + text);
        try {
            JSONObject message = new JSONObject(text);
            // A reply from the page to an earlier callHandler; an unknown or already used id is
            // silently ignored.
            if (message.has("responseId")) {
                WVJBResponseCallback callback = responseCallbacks.remove(message.getString("responseId"));
                if (callback != null) callback.callback(message.opt("responseData"));
                return;
            }
            WVJBResponseCallback callback = null;
            // Present only when the page wants a reply; the callback below sends the answer back
            // under the page's own id as responseId.
            final String callbackId = message.optString("callbackId", null);
            if (callbackId != null) {
                callback = new WVJBResponseCallback() {
                    @Override
                    public void callback(Object data) {
                        JSONObject response = new JSONObject();
                        try {
                            response.put("responseId", callbackId);
                            response.put("responseData", JSONObject.wrap(data));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        queueMessage(response);
                    }
                };
            }
            // For example, {"handlerName":"foo","data":1} with foo registered gives foo the value
            // 1, and a message without handlerName gives messageHandler just its data.
            WVJBHandler handler = messageHandler;
            Object data = message.opt("data");
            if (message.has("handlerName")) {
                WVJBHandler named = messageHandlers.get(message.getString("handlerName"));
                // A name registered here gets the data; any other goes whole to messageHandler.
                if (named != null) handler = named; else data = message;
            }
            // With no handler at all the callback is never called, so the page never receives a
            // reply.
            if (handler != null) handler.request(data, callback);
            else Log.w(TAG, "No handler for " + text);
        } catch (Exception e) {
            Log.e(TAG, "Bad message " + text, e);
        }
    }

    private void queueMessage(final JSONObject message) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // A non-null queue means the bridge script is not injected yet; after the first
                // load the queue is null and messages go out at once.
                if (startupMessageQueue != null) startupMessageQueue.add(message);
                else dispatchMessage(message);
            }
        });
    }

    private void dispatchMessage(JSONObject message) {
        if (logging) Log.d(TAG, "SEND: " + message);
        // The JSON text is embedded directly as a script object literal, so the page sees it
        // already parsed.
        executeJavascript("WebViewJavascriptBridge._handleMessageFromJava(" + message + ");");
    }

    private void onMain(Runnable runnable) {
        // Runs inline on the main thread, so calls made there take effect immediately and in
        // order; other threads post to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else mainHandler.post(runnable);
    }

    @Override
    public void onLoadFinished(XWalkView view, String url) {
        // Reads the whole asset as one string, since the \A delimiter matches only at the start of
        // input; an empty asset makes next throw, which is logged.
        try (InputStream in = view.getContext().getAssets().open("WebViewJavascriptBridge.js")) {
            executeJavascript(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            Log.e(TAG, "Cannot inject the bridge", e);
        }
        // Queued messages are sent after the injection script, both through evaluateJavascript in
        // that order; the queue is then dropped for good, so later page loads inject the script
        // again but never queue.
        if (startupMessageQueue != null) {
            for (JSONObject message : startupMessageQueue) dispatchMessage(message);
            startupMessageQueue = null;
        }
        super.onLoadFinished(view, url);
    }
}
