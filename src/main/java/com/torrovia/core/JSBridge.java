/*
 * Connects an activity and its XWalkView to the native bridge. init installs an MSWebViewClient as
 * the view's resource client, obtains the per-activity ActionManager and PluginManager, and
 * subscribes to the network-status bus. Native code pushes events to the page through
 * dispatchEvent and receives page calls through EventHandler callbacks registered per handler
 * name. The plugin and action methods need init to have run, because both managers stay null until
 * then. The activity must forward onResume, onPause and onDestroy, and onDestroy tears the
 * managers down and unsubscribes.
 */
package com.torrovia.core;

import android.app.Activity;
import android.view.KeyEvent;

import com.torrovia.core.action.ActionManager;
import com.torrovia.core.handler.HandlerManager;
import com.torrovia.core.utils.EventBusHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xwalk.core.XWalkView;

public class JSBridge {

    private Activity activity;
    private XWalkView webView;

    private MSWebViewClient msWebViewClient;
    private ActionManager actionManager;
    private PluginManager pluginManager;

    /**
     * Maps each handler name to its callbacks in registration order. Only the first registration
     * for a name installs a handler on the client; later registrations just append to the list
     * here.
     */
    private HashMap<String, ArrayList<EventHandler>> eventHandlers = new HashMap<>();

    public JSBridge(Activity activity, XWalkView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public JSBridge(Activity activity, XWalkView webView, MSWebViewClient msWebViewClient) {
        this.activity = activity;
        this.webView = webView;
        this.msWebViewClient = msWebViewClient;
    }

    /**
     * Both static factories call init at once, so the bridge they return is ready to use. The
     * public constructors leave the init call to the caller.
     */
    public static JSBridge bindJSInterface(Activity activity, XWalkView webView) {
        JSBridge jsBridge = new JSBridge(activity, webView);
        jsBridge.init();
        return jsBridge;
    }

    public static JSBridge bindJSInterface(Activity activity, XWalkView webView, MSWebViewClient webViewClient) {
        JSBridge jsBridge = new JSBridge(activity, webView, webViewClient);
        jsBridge.init();
        return jsBridge;
    }

    public void init() {
        if (msWebViewClient == null) {
            // Falls back to an anonymous subclass when no client was supplied, so the view and
            // both managers are always keyed to a non-null client.
            msWebViewClient = new MSWebViewClient(activity, webView) {};
        }

        webView.setResourceClient(msWebViewClient);

        actionManager = ActionManager.getInstance(activity, webView, msWebViewClient);
        pluginManager = PluginManager.getInstance(activity, msWebViewClient);
        EventBusHelper.getNetworkStatusBus().register(this);
    }

    @Subscriber(tag = "networkChanged")
    public void networkChanged(HashMap<String, Object> params) {
        dispatchEvent("networkChanged", params);
    }

    public void dispatchEvent(String eventName, Object data) {
        if (msWebViewClient != null) {
            // Wraps the client in a WResponse with an empty ResultCallback, used only to reach its
            // dispatchEvent.
            WResponse wr = new WResponse(new WResponse.ResultCallback() {
            }, msWebViewClient);
            wr.dispatchEvent(eventName, data);
        }
    }

    public void addHandlerListener(String handlerName, EventHandler handlerCallback) {
        if (msWebViewClient != null) {
            ArrayList<EventHandler> eventHandlerList = eventHandlers.get(handlerName);
            // For the first listener under a name, this creates the list and registers one client
            // handler. That handler looks the list up on every request, so listeners added later
            // are reached as well.
            if (eventHandlerList == null) {
                eventHandlerList = new ArrayList<>();
                eventHandlerList.add(handlerCallback);
                eventHandlers.put(handlerName, eventHandlerList);
                msWebViewClient.registerHandler(handlerName, new MSWebViewClient.WVJBHandler() {
                    @Override
                    public void request(Object data, MSWebViewClient.WVJBResponseCallback callback) {
                        // Payloads that are not JSON are dropped without a reply. Each listener
                        // gets its own WRequest and WResponse over the same callback. If one
                        // listener throws, the listeners after it are skipped and an error
                        // carrying the exception message is sent back.
                        if (data instanceof JSONObject) {
                            try {
                                ArrayList<EventHandler> arr = eventHandlers.get(handlerName);
                                for (EventHandler eventHandler : arr) {
                                    eventHandler.handler(new WRequest(data), new WResponse(callback, msWebViewClient));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                WResponse wr = new WResponse(callback, msWebViewClient);
                                wr.error(e.getMessage());
                            }
                        }
                    }
                });
            } else {
                eventHandlerList.add(handlerCallback);
            }
        }
    }

    public void loadPlugin(String pluginName) {
        pluginManager.loadPlugin(pluginName);
    }

    public void registerPluginPackage(String packageName) {
        pluginManager.registrePackage(packageName);
    }

    public void registerPluginPackage(String[] packageName) {
        for (String item : packageName) {
            pluginManager.registrePackage(item);
        }
    }

    public void unregisterPluginPackage(String packageName){
        pluginManager.unregisterPackage(packageName);
    }

    public void registerActionPackage(String packageName) {
        actionManager.registrePackage(packageName);
    }

    public void registerActionPackages(String[] packageName) {
        // Passes the whole array to ActionManager in one call, unlike
        // registerPluginPackage(String[]), which registers one package at a time.
        actionManager.registrePackage(packageName);
    }

    public void unregisterActionPackage(String packageName){
       actionManager.unregisterPackage(packageName);
    }

    public void onResume(){
        pluginManager.onResume();
    }

    public void onPause(){
        pluginManager.onPause();
    }

    public void onDestroy() {
        pluginManager.onDestroy();
        actionManager.onDestroy();
        // Also destroys the HandlerManager that MSWebViewClient uses to route page messages.
        // Leaving the network bus afterwards stops networkChanged from reaching this bridge.
        HandlerManager.getInstance(activity, webView, msWebViewClient).onDestroy();
        EventBusHelper.getNetworkStatusBus().unregister(this);
    }

    public void onKeyDown(int keyCode, KeyEvent event) {
        // Only the key code is sent to the page as event data; the KeyEvent itself is not passed
        // on.
        dispatchEvent("keyDown", keyCode);
    }

    public MSWebViewClient getMSWebViewClient() {
        return msWebViewClient;
    }

    public interface EventHandler {
        void handler(WRequest request, WResponse response);
    }
}
