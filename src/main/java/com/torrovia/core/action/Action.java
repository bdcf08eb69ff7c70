/*
 * Base class for native actions reachable from the bridge; ActionManager creates each subclass
 * reflectively and calls init to hand it the activity, web view and bridge client. An action's
 * public methods taking (WRequest, WResponse) are run by name, and from inside them an action can
 * reach other actions through callAction, handlers through callHandler, or raise page events with
 * dispatchEvent.
 */
package com.torrovia.core.action;

import android.app.Activity;

import com.torrovia.core.WRequest;
import com.torrovia.core.WResponse;
import com.torrovia.core.WVJBWebViewClient;
import com.torrovia.core.handler.Handler;
import com.torrovia.core.handler.HandlerManager;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;
import org.xwalk.core.XWalkView;

public class Action {
    protected Activity activity;
    protected XWalkView webView;
    protected WVJBWebViewClient wvjbWebViewClient;

    public void init(Activity activity, XWalkView webView, WVJBWebViewClient wvjbWebViewClient) {
        this.activity = activity;
        this.webView = webView;
        this.wvjbWebViewClient = wvjbWebViewClient;
    }

    public void callHandler(String handlerName, Object data, WResponse response) throws Exception {
        // A name with no matching handler class does nothing and sends no reply.
        Handler handler = HandlerManager.getInstance(activity, webView, wvjbWebViewClient).getHandlerInstance(handlerName);
        if (handler != null) {
            handler.Run(data, response);
        }
    }

    /**
     * Runs an action locally: the response has no web view client, so its callHandler and
     * dispatchEvent do nothing, and the envelope goes to the given ResultCallback.
     */
    public void callAction(String action, Object object, WResponse.ResultCallback callback) throws Exception {
        WRequest request = new WRequest(object);
        WResponse response = new WResponse(callback, null);
        callAction(action, request, response);
    }

    public void callAction(String action, WRequest request, WResponse response) throws Exception {
        String method = action;
        // "User/login" becomes action "User" and method "login"; with no slash, or one only at
        // index 0, the whole string serves as both. Only the first two segments are used.
        if (action.indexOf("/") > 0) {
            String[] tmp = action.split("/");
            action = tmp[0];
            method = tmp[1];
        }
        Action act = ActionManager.getInstance(activity, webView, wvjbWebViewClient).getActionInstance(action);
        if (act != null) {
            act.call(method, request, response);
        }
    }

    public void call(String name, WRequest request, WResponse response) throws Exception {
        // getMethod finds only public methods with exactly this parameter list; otherwise
        // NoSuchMethodException reaches the caller.
        Method method = getClass().getMethod(name, WRequest.class, WResponse.class);
        method.invoke(this, request, response);
    }

    public void dispatchEvent(String eventName, Object data) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("event", eventName);
        map.put("data", data);
        if (wvjbWebViewClient != null)
            wvjbWebViewClient.callHandler("dispatchEvent", new JSONObject(map));
    }

}
