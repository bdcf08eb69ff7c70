/*
 * Keeps one EventBus per name, created on first request, so publishers and subscribers that ask
 * for the same name meet on the same bus.
 */
package com.torrovia.core.utils;

import org.simple.eventbus.EventBus;

import java.util.HashMap;

/**
 * 按名称分发独立的 EventBus：同一名称（或通知 id）得到同一个 bus。
 */
public class EventBusHelper {
    /**
     * Accessed only inside the class-locked methods, either directly or through getEventBus.
     */
    private static final HashMap<String, EventBus> buses = new HashMap<String, EventBus>();

    public static synchronized EventBus getEventBus(String name) {
        EventBus bus = buses.get(name);
        if (bus == null) {
            bus = new EventBus();
            buses.put(name, bus);
        }
        return bus;
    }

    public static EventBus getNetworkStatusBus() {
        return getEventBus("NetworkStatusBus");
    }

    public static EventBus getGeXinPushBus() {
        return getEventBus("GeXinPushBus");
    }

    /**
     * One bus per id, e.g. 7 gives "ShowNotifyBus_7".
     */
    public static EventBus getShowNotifyBus(int notifyID) {
        return getEventBus("ShowNotifyBus_" + notifyID);
    }

    /**
     * Drops the bus from the map and unregisters only the given subscriber; the next
     * getShowNotifyBus for that id creates a new bus.
     */
    public static synchronized void unShowNotifyBus(int notifyID, Object subscriber) {
        EventBus bus = buses.remove("ShowNotifyBus_" + notifyID);
        if (bus != null) {
            bus.unregister(subscriber);
        }
    }
}
