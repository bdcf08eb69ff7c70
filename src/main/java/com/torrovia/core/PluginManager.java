/*
 * Per-activity registry that finds plugin classes by name in registered packages, creates and
 * initializes each one once, and forwards lifecycle calls to the cached instances. Managers live
 * in a static map keyed by the activity's hashCode, so onDestroy must be called to drop the entry
 * together with its plugins.
 */
package com.torrovia.core;

import android.app.Activity;

import com.torrovia.core.handler.Handler;
import com.torrovia.core.utils.ClassUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xwalk.core.XWalkView;

public class PluginManager {

    /**
     * Shared across all activities; an entry stays until onDestroy removes it.
     */
    private static HashMap<Integer, PluginManager> _instances = new HashMap<>();

    private HashMap<String, Plugin> _pluginInstances = new HashMap<>();
    private ArrayList<String> pluginPackages = new ArrayList<>();
    private Activity activity;
    private WVJBWebViewClient wvjbWebViewClient;
    private XWalkView webView;

    public PluginManager(Activity activity, WVJBWebViewClient wvjbWebViewClient) {
        this.activity = activity;
        this.webView = wvjbWebViewClient.webView;
        this.wvjbWebViewClient = wvjbWebViewClient;
        // The base plugin package is registered first, ahead of any package added later.
        registrePackage("com.torrovia.base.plugins");
    }

    public static PluginManager getInstance(Activity activity, WVJBWebViewClient wvjbWebViewClient) {
        // After the first call for an activity, later calls return the cached manager and ignore
        // the client argument.
        Integer hashCode = activity.hashCode();
        PluginManager pluginManager = null;
        if (!_instances.containsKey(hashCode)) {
            pluginManager = new PluginManager(activity, wvjbWebViewClient);
            _instances.put(hashCode, pluginManager);
        } else {
            pluginManager = _instances.get(hashCode);
        }
        return pluginManager;
    }

    public Plugin getPluginInstance(String pluginName) throws Exception {
        Plugin plugin = null;

        // Names get a suffix before lookup, so loadPlugin("Camera") looks for a class named
        // CameraPlugin and caches it under that key.
        String pluginClassName = pluginName.concat("Plugin");

        plugin = _pluginInstances.get(pluginClassName);
        if (plugin == null) {
            Class<?> pluginClass = ClassUtils.findActionClass(pluginClassName, pluginPackages.toArray(new String[pluginPackages.size()]));

            // A found class is created with its no-argument constructor, given init(Activity,
            // XWalkView, WVJBWebViewClient) by reflection, handed the client and initialized. An
            // exception at any step propagates and nothing is cached. If no class is found, null
            // is returned.
            if (pluginClass != null && Handler.class.isAssignableFrom(pluginClass)) {
                plugin = (Plugin) pluginClass.newInstance();
                Method initMethod = pluginClass.getMethod("init", Activity.class, XWalkView.class,WVJBWebViewClient.class);
                initMethod.invoke(plugin, this.activity, this.webView, wvjbWebViewClient);
                plugin.setWvjbWebViewClient(wvjbWebViewClient);
                plugin.initialize();
                _pluginInstances.put(pluginClassName, plugin);
            }
        }
        return plugin;
    }

    public void registrePackage(String packageName) {
        pluginPackages.add(packageName);
    }

    public void unregisterPackage(String packageName) {
        // Removes only the first match, so a package registered twice is still searched.
        pluginPackages.remove(packageName);
    }

    public void loadPlugin(String pluginName) {
        try {
            // Lookup and creation failures are printed, not rethrown.
            this.getPluginInstance(pluginName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        if (_instances.containsKey(activity.hashCode())) {
            _instances.remove(activity.hashCode());
        }

        Iterator<Map.Entry<String, Plugin>> entries = _pluginInstances.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, Plugin> entry = entries.next();
            Plugin plugin = entry.getValue();
            // Each plugin is sent to the background before it is destroyed. Removing through the
            // iterator empties the cache during the walk.
            plugin.background();
            plugin.destroy();
            entries.remove();
        }
    }

    public void onResume() {
        for (String pluginName : _pluginInstances.keySet()) {
            Plugin plugin = _pluginInstances.get(pluginName);
            plugin.foreground();
        }
    }

    public void onPause() {
        for (String pluginName : _pluginInstances.keySet()) {
            Plugin plugin = _pluginInstances.get(pluginName);
            plugin.background();
        }
    }

}
