// Stand-in for the GeTui push SDK: initialize makes and keeps a client id on this device, getClientid
// answers it (null before), turnOnPush/turnOffPush keep the switch. Payloads reach the app as the
// broadcast "com.igexin.sdk.action.PAYLOAD".
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("igexin_push", Context.MODE_PRIVATE);
    }

    public void initialize(Context context) {
        if (getClientid(context) == null) {
            prefs(context).edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public String getClientid(Context context) {
        return prefs(context).getString("clientid", null);
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("pushOn", true).apply();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("pushOn", false).apply();
    }
}
