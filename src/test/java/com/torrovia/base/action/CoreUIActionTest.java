/*
 * Tests the "CoreUI" bridge actions, which each show something native and answer the page. Toasts
 * and a loading indicator answer at once. Alerts and confirms answer only when a button is tapped.
 * A notify answers when its notification is tapped and returns through MainActivity. A
 * notification can also be shown and cancelled by the id it answers.
 */
package com.torrovia.base.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.torrovia.maosui.MainActivity;
import com.torrovia.maosui.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CoreUIActionTest {

  /**
   * Looks for any view under the activity's content that shows the text, so an indicator counts
   * only while it is attached.
   */
  private static boolean shows(Page page, String text) {
    ArrayList<View> found = new ArrayList<>();
    page.activity.findViewById(android.R.id.content).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
    return !found.isEmpty();
  }

  @Test
  public void toastAndIndicator() throws Exception {
    Page page = Page.start();
    JSONObject a = page.call("CoreUI", "showToast", new JSONObject().put("message", "你好"));
    assertEquals("success", a.get("data"));
    assertEquals("你好", ShadowToast.getTextOfLatestToast());

    assertEquals(true, page.call("CoreUI", "showIndicator", new JSONObject().put("text", "加载中")).get("status"));
    assertTrue(shows(page, "加载中"));
    assertEquals(true, page.call("CoreUI", "hideIndicator", new JSONObject()).get("status"));
    assertFalse(shows(page, "加载中"));

    // With no text given, the default label "请稍等..." is shown.
    page.call("CoreUI", "showIndicator", new JSONObject());
    assertTrue(shows(page, "请稍等..."));
    // An empty text gives "请稍等" without the dots, so the last check rules out the default label.
    page.call("CoreUI", "showIndicator", new JSONObject().put("text", ""));
    assertTrue(shows(page, "请稍等"));
    assertFalse(shows(page, "请稍等..."));
    page.call("CoreUI", "hideIndicator", new JSONObject());
    assertFalse(shows(page, "请稍等"));
    // Hiding with nothing shown still answers success.
    assertEquals(true, page.call("CoreUI", "hideIndicator", new JSONObject()).get("status"));
  }

  /**
   * Returns the latest dialog after checking it is showing with the given message.
   */
  private static AlertDialog dialog(String message) {
    AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(d.isShowing());
    assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    return d;
  }

  @Test
  public void alertAndConfirmAnswerTheirButtons() throws Exception {
    Page page = Page.start();
    String id = page.request("CoreUI", "showAlert", new JSONObject().put("message", "提示内容"));
    AlertDialog d = dialog("提示内容");
    assertEquals("关闭", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    // The alert must not answer until a button is tapped.
    assertNull(page.answer(id));
    d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    Page.idle();
    assertFalse(d.isShowing());
    assertEquals("{\"status\":true,\"data\":\"close\"}", page.answer(id).toString());

    // okText sets the positive button label.
    id = page.request("CoreUI", "showConfirm", new JSONObject().put("message", "确认吗").put("okText", "好"));
    d = dialog("确认吗");
    assertEquals("好", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Page.idle();
    assertEquals("{\"status\":true,\"data\":\"ok\"}", page.answer(id).toString());

    id = page.request("CoreUI", "showConfirm", new JSONObject().put("message", "再确认"));
    d = dialog("再确认");
    // A confirm without cancel text uses "取消", and cancelling answers status false.
    assertEquals("取消", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    Page.idle();
    assertEquals("{\"status\":false,\"data\":\"cancel\"}", page.answer(id).toString());
  }

  @Test
  public void tappedNotifyBringsMainActivityAndAnswersData() throws Exception {
    Page page = Page.start();
    ShadowNotificationManager nm = shadowOf((NotificationManager) page.activity.getSystemService(Context.NOTIFICATION_SERVICE));
    String id = page.request("CoreUI", "showNotify",
        new JSONObject().put("title", "标题").put("message", "内容").put("data", "d1").put("sound", "none"));
    String second = page.request("CoreUI", "showNotify", new JSONObject().put("title", "第二").put("data", "d2"));
    assertNull(page.answer(id));
    assertEquals(2, nm.size());
    Notification n = nm.getAllNotifications().get(0);
    // The notification order is not fixed, so the one titled "标题" is found by its title.
    if (!"标题".equals(shadowOf(n).getContentTitle().toString())) n = nm.getAllNotifications().get(1);
    assertEquals("标题", shadowOf(n).getContentTitle().toString());

    // Sending the content intent stands in for a tap; it starts an activity through the
    // application.
    n.contentIntent.send();
    Intent tap = shadowOf(page.activity.getApplication()).getNextStartedActivity();
    assertEquals("com.torrovia.maosui.PUSH_MAIN", tap.getAction());
    assertEquals(MainActivity.class.getName(),
        page.activity.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    // The tap intent is delivered to the running MainActivity as a new intent, which answers the
    // matching request.
    page.controller.newIntent(tap);
    Page.idle();
    assertEquals("{\"status\":true,\"data\":\"d1\"}", page.answer(id).toString());
    assertNull(page.answer(second));
    // Only the tapped notification is removed; the second stays.
    assertEquals(1, nm.size());
  }

  @Test
  public void showAndCancelNotification() throws Exception {
    Page page = Page.start();
    ShadowNotificationManager nm = shadowOf((NotificationManager) page.activity.getSystemService(Context.NOTIFICATION_SERVICE));
    JSONObject a = page.call("CoreUI", "showNotification", new JSONObject().put("title", "T").put("message", "M"));
    // showNotification answers the id under which it posted.
    int notifyId = a.getInt("data");
    Notification n = nm.getNotification(notifyId);
    assertNotNull(n);
    PendingIntent pi = n.contentIntent;
    assertEquals("com.torrovia.maosui.PUSH_MAIN", shadowOf(pi).getSavedIntent().getAction());

    // An id of 0 is refused and nothing is cancelled.
    a = page.call("CoreUI", "cancelNotification", new JSONObject().put("notifyId", 0));
    assertEquals("{\"status\":false,\"data\":\"notify id not empty.\"}", a.toString());
    assertEquals(1, nm.size());
    a = page.call("CoreUI", "cancelNotification", new JSONObject().put("notifyId", notifyId));
    assertEquals("ok", a.get("data"));
    assertEquals(0, nm.size());
  }
}
