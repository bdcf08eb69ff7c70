/*
 * Forwards push-SDK payloads into the plugin event system. initialize starts the PushManager and
 * registers this object on the push event bus. payload turns each incoming Bundle into a map, and
 * onPayload re-posts that map on the same bus and dispatches it as an event. Lifecycle changes are
 * forwarded as events with no data, and destroy undoes the bus registration.
 */
package com.torrovia.base.plugins;

import android.os.Bundle;

import com.igexin.sdk.PushManager;
import com.torrovia.core.Plugin;
import com.torrovia.core.utils.EventBusHelper;

import java.util.HashMap;

import org.simple.eventbus.Subscriber;

public class GeXinPushPlugin extends Plugin {

    @Override
    public void initialize() {
        PushManager.getInstance().initialize(activity.getApplicationContext());
        EventBusHelper.getGeXinPushBus().register(this);
    }

    @Subscriber(tag = "payload")
    public void payload(Bundle bundle) {
        // Nothing is forwarded when the bundle is null or carries no payload bytes. taskid and
        // messageid are copied as read and may be null in the map.
        if (null != bundle) {
            byte[] payload = bundle.getByteArray("payload");
            String taskid = bundle.getString("taskid");
            String messageid = bundle.getString("messageid");
            HashMap<String, Object> message = new HashMap<String, Object>();
            if (null != payload) {
                // The bytes are decoded with the platform default charset.
                message.put("message", new String(payload));
                message.put("taskid", taskid);
                message.put("messageid", messageid);
                onPayload(message);
            }
        }
    }

    public void onPayload(HashMap<String, Object> message) {
        EventBusHelper.getGeXinPushBus().post(message, "onPayload");
        dispatchEvent("GeTuiSdkDidReceivePayload", message);
    }

    @Override
    public void background() {
        dispatchEvent("background", null);
    }

    @Override
    public void foreground() {
        dispatchEvent("foreground", null);
    }

    @Override
    public void destroy() {
        EventBusHelper.getGeXinPushBus().unregister(this);
    }
}
