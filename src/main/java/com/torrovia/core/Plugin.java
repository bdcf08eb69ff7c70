/*
 * Base for plugins that PluginManager creates and caches. The manager gives each plugin the bridge
 * client before calling initialize, then drives foreground, background and destroy from the
 * activity lifecycle. Events and scripts go through that client and are silently skipped while it
 * is unset.
 */
package com.torrovia.core;

import com.torrovia.core.handler.Handler;

public abstract class Plugin extends Handler {

    protected WVJBWebViewClient client;

    public void setWvjbWebViewClient(WVJBWebViewClient wvjbWebViewClient) {
        client = wvjbWebViewClient;
    }

    public void dispatchEvent(String eventName, Object data) {
        if (client != null) {
            WResponse wr = new WResponse(new WResponse.ResultCallback() {
            }, client);
            wr.dispatchEvent(eventName,data);
        }
    }

    public void executeJavascript(String script) {
        if (client != null) {
            client.executeJavascript(script);
        }
    }

    public void executeJavascript(String script, WVJBWebViewClient.JavascriptCallback callback) {
        if (client != null) {
            client.executeJavascript(script, callback);
        }
    }

    @Override
    public void Run(Object data, WResponse callback) {
        // Running a plugin as a handler calls initialize again; the data and callback are ignored.
        initialize();
    }

    public abstract void initialize();

    public abstract void foreground();

    public abstract void background();

    public abstract void destroy();
}
