/*
 * Handles push passthrough broadcasts. In the foreground it posts the whole extras bundle on the
 * push event bus under the "payload" tag. In the background it turns the payload bytes into text
 * and shows a notification whose tap opens MainActivity with that message.
 */
package com.torrovia.maosui;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torrovia.core.HybridApplication;
import com.torrovia.core.utils.EventBusHelper;
import com.torrovia.core.utils.NotificationHelper;

/**
 * 个推透传消息（payload 字节、taskid、messageid）：前台时交给 GeXinPushPlugin（tag "payload"），
 * 后台时发通知，点开后 MainActivity 把消息交给页面。
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        if (!HybridApplication.isBackground) {
            EventBusHelper.getGeXinPushBus().post(bundle, "payload");
            return;
        }
        byte[] payload = bundle.getByteArray("payload");
        if (payload == null) return;
        // Decodes with the platform default charset.
        String message = new String(payload);
        Intent main = new Intent(context, MainActivity.class);
        main.putExtra("fromNotificaiton", true);
        main.putExtra("message", message);
        // The millisecond clock modulo 10000 gives 0..9999, used both as the notification id and
        // as the request code.
        int notifyID = (int) (System.currentTimeMillis() % 10000);
        // Different request codes keep pending intents apart; UPDATE_CURRENT refreshes the extras
        // when a code repeats.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyID, main, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationHelper.show(context, notifyID, context.getString(R.string.app_name), message, pendingIntent);
    }
}
