/*
 * Posts and cancels status-bar notifications on one shared channel, and looks up raw sound
 * resources by file name. On Android 8.0 and later the channel is created before each post,
 * because notifications there must belong to one. Tapping a notification fires the caller's
 * PendingIntent and auto-cancels the notification.
 */
package com.torrovia.core.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 系统通知栏通知
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "notify";

    /**
     * Same as the full overload with no custom sound, so the channel's default sound applies.
     */
    public static void show(Context context, int id, String title, String message, PendingIntent intent) {
        show(context, id, title, message, null, intent);
    }

    public static void show(Context context, int id, String title, String message, Uri sound, PendingIntent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0 起通知必须属于一个渠道；同 id 的渠道重复创建不会有变化
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Falls back to the system default app icon when the application declares none, because a
        // small icon is required.
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(intent)
                .setAutoCancel(true);
        if (sound != null) {
            builder.setSound(sound);
        }
        // Posting again with the same id replaces the notification already shown.
        manager.notify(id, builder.build());
    }

    public static void cancel(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /**
     * 应用 raw 目录下同名声音资源的 id（忽略扩展名），没有时为 null
     */
    public static Integer getSoundByName(String name) {
        Context context = UtilsHelper.app();
        if (context == null) {
            return null;
        }
        // Strips only the last extension, so "ding.mp3" becomes "ding" and "a.b.wav" becomes
        // "a.b"; getIdentifier returns 0 when no such raw resource exists.
        int id = context.getResources().getIdentifier(name.replaceFirst("\\.[^.]*$", ""), "raw", context.getPackageName());
        return id != 0 ? id : null;
    }
}
