/*
 * Resolves handler names to Handler objects, with one manager per web view in a static map keyed
 * by the web view's hash code. A name gets "Handler" appended, and the class is looked up through
 * ClassUtils in the registered packages. It is then created with its no-argument constructor,
 * initialised with this manager's activity, web view and client, and cached. The core handler
 * package, where ActionHandler lives, is registered, so the name "Action" can resolve to it.
 */
package com.torrovia.core.handler;

import android.app.Activity;

import com.torrovia.core.WVJBWebViewClient;
import com.torrovia.core.utils.ClassUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.xwalk.core.XWalkView;

public class HandlerManager {

    private static HashMap<Integer, HandlerManager> _instances = new HashMap<Integer, HandlerManager>();

    private HashMap<String, Handler> _handlerInstances = new HashMap<String, Handler>();

    private ArrayList<String> handlerPackages = new ArrayList<String>();

    private Activity activity;

    private XWalkView webView;

    private WVJBWebViewClient wvjbWebViewClient;

    public HandlerManager(Activity activity, XWalkView webView, WVJBWebViewClient wvjbWebViewClient) {
        this.activity = activity;
        this.webView = webView;
        this.wvjbWebViewClient = wvjbWebViewClient;
        registrePackage("com.torrovia.core.handler");
        registrePackage("com.torrovia.base.handler");
    }

    /**
     * The activity and client only matter when this web view's manager is first created.
     */
    public static HandlerManager getInstance(Activity activity, XWalkView webView, WVJBWebViewClient wvjbWebViewClient) {
        HandlerManager handlerManager = _instances.get(webView.hashCode());
        if (handlerManager == null) {
            handlerManager = new HandlerManager(activity, webView, wvjbWebViewClient);
            _instances.put(webView.hashCode(), handlerManager);
        }
        return handlerManager;
    }

    public Handler getHandlerInstance(String handlerName) throws Exception {
        String handlerClassName = handlerName.concat("Handler");
        Handler handler = _handlerInstances.get(handlerClassName);
        // Unknown names return null and stay uncached, so each retry repeats the lookup.
        if (handler == null) {
            Class cls = ClassUtils.findActionClass(handlerClassName, handlerPackages.toArray(new String[handlerPackages.size()]));
            if (cls != null && Handler.class.isAssignableFrom(cls)) {
                handler = (Handler) cls.newInstance();
                Method initMethod = cls.getMethod("init", Activity.class, XWalkView.class, WVJBWebViewClient.class);
                initMethod.invoke(handler, this.activity, this.webView, this.wvjbWebViewClient);
                _handlerInstances.put(handlerClassName, handler);
            }
        }
        return handler;
    }

    /**
     * Later getInstance calls for this view create a fresh manager with an empty handler cache.
     */
    public void onDestroy() {
        _instances.remove(webView.hashCode());
    }

    /**
     * No duplicate check; a repeated name is stored again.
     */
    public void registrePackage(String name) {
        handlerPackages.add(name);
    }

    /**
     * Handlers already cached from a removed package stay in use.
     */
    public void unregisterPackage(String name) {
        handlerPackages.remove(name);
    }
}
