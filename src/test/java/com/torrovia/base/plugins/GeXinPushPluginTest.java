/*
 * Simulates push payload broadcasts and checks two delivery paths. In the foreground the payload,
 * task id and message id reach the page as an event; once the activity is stopped a notification
 * is posted instead, and relaunching MainActivity with its saved intent delivers the bare text.
 */
package com.torrovia.base.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.torrovia.maosui.MainActivity;
import com.torrovia.maosui.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeXinPushPluginTest {
  private static void push(String message) {
    // The payload extra is a byte array, and setPackage limits the broadcast to the app's own
    // receiver.
    Intent intent = new Intent("com.igexin.sdk.action.PAYLOAD").setPackage("com.torrovia.maosui")
        .putExtra("payload", message.getBytes()).putExtra("taskid", "t1").putExtra("messageid", "m1");
    RuntimeEnvironment.getApplication().sendBroadcast(intent);
    Page.idle();
  }

  @Test
  public void payloadReachesPageAndInBackgroundTheNotificationOpensIt() throws Exception {
    Page page = Page.start();
    push("hello");
    JSONObject data = page.event("GeTuiSdkDidReceivePayload").getJSONObject("data");
    assertEquals("hello t1 m1", data.get("message") + " " + data.get("taskid") + " " + data.get("messageid"));

    page.controller.pause().stop();
    push("later");
    NotificationManager nm = (NotificationManager) page.activity.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification n = shadowOf(nm).getAllNotifications().get(0);
    Intent open = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    // Feeding the notification's intent back through newIntent and resuming is what makes the
    // later payload reach the page.
    page.controller.newIntent(open).restart().resume();
    assertEquals("later", page.event("GeTuiSdkDidReceivePayload").get("data"));
  }
}
