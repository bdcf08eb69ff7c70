/*
 * Finds, creates and caches Action objects, with one manager per web view kept in a static map
 * keyed by the web view's hash code. A name such as "User" becomes the class name "UserAction".
 * That class is looked up through ClassUtils among the registered packages, built with its
 * no-argument constructor, initialised with the manager's activity, web view and client, and
 * cached.
 */
package com.torrovia.core.action;

import android.app.Activity;

import com.torrovia.core.WVJBWebViewClient;
import com.torrovia.core.utils.ClassUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.xwalk.core.XWalkView;

public class ActionManager {

    private static HashMap<Integer, ActionManager> _instances = new HashMap<>();

    private HashMap<String, Action> _actionInstances = new HashMap<String, Action>();

    private ArrayList<String> actionPackages = new ArrayList<String>();

    private Activity activity;

    private XWalkView webView;

    private WVJBWebViewClient wvjbWebViewClient;

    public ActionManager(Activity activity, XWalkView webView, WVJBWebViewClient wvjbWebViewClient) {
        this.activity = activity;
        this.webView = webView;
        this.wvjbWebViewClient = wvjbWebViewClient;
        registrePackage("com.torrovia.base.action");
    }

    /**
     * Only the first call for a given web view uses the activity and client passed in; later calls
     * return the existing manager unchanged.
     */
    public static ActionManager getInstance(Activity activity, XWalkView webView, WVJBWebViewClient wvjbWebViewClient) {
        ActionManager actionManager = _instances.get(webView.hashCode());
        if (actionManager == null) {
            actionManager = new ActionManager(activity, webView, wvjbWebViewClient);
            _instances.put(webView.hashCode(), actionManager);
        }
        return actionManager;
    }

    public Action getActionInstance(String actionName) throws Exception {
        String actionClassName = actionName.concat("Action");
        Action action = _actionInstances.get(actionClassName);
        // A name that resolves to no Action subclass returns null and is not cached, so each later
        // request searches the packages again.
        if (action == null) {
            Class<Action> cls = ClassUtils.findActionClass(actionClassName, actionPackages.toArray(new String[actionPackages.size()]));
            if (cls != null && Action.class.isAssignableFrom(cls)) {
                action = cls.newInstance();
                Method initMethod = cls.getMethod("init", Activity.class, XWalkView.class, WVJBWebViewClient.class);
                initMethod.invoke(action, this.activity, this.webView, this.wvjbWebViewClient);
                _actionInstances.put(actionClassName, action);
            }
        }
        return action;
    }

    /**
     * Only the static entry is dropped; the next getInstance for this view builds a new manager
     * with an empty cache.
     */
    public void onDestroy() {
        _instances.remove(webView.hashCode());
    }

    /**
     * Unlike the array overload, this adds the name even if it is already listed.
     */
    public void registrePackage(String name) {
        actionPackages.add(name);
    }

    public void registrePackage(String[] name) {
        for (String aName : name) {
            if (!actionPackages.contains(aName)) {
                actionPackages.add(aName);
            }
        }
    }

    public void unregisterPackage(String name) {
        if (actionPackages.contains(name)) {
            actionPackages.remove(name);
        }
    }
}
