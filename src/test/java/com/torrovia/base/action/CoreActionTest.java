/*
 * Covers the "Core" bridge actions through Page calls. These include logging at each level, device
 * and network info, vibration and sound, the icon badge, stored values that must outlive a page,
 * and the push client id and switch. Answers are JSON with a status and data, checked against
 * shadows for the log, vibrator and shared preferences.
 */
package com.torrovia.base.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import com.torrovia.maosui.Page;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CoreActionTest {

  /**
   * Builds a JSON object from alternating key and value strings; for example, p("key", "") gives
   * {"key":""}.
   */
  private static JSONObject p(String... kv) throws Exception {
    JSONObject o = new JSONObject();
    for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
    return o;
  }

  private static Context app() {
    return RuntimeEnvironment.getApplication();
  }

  @Test
  public void loggerWritesEachLevel() throws Exception {
    Page page = Page.start();
    // Levels and expected Android priorities are matched by index, so WARNING must log at
    // Log.WARN.
    String[] levels = {"DEBUG", "ERROR", "WARNING", "INFO"};
    int[] priorities = {Log.DEBUG, Log.ERROR, Log.WARN, Log.INFO};
    for (int i = 0; i < levels.length; i++) {
      // logger answers nothing, so the call returns null.
      assertNull(page.call("Core", "logger", p("level", levels[i], "args", "m" + i)));
      // Logs under "HYBRID" build up, so the i-th call is read as entry i.
      ShadowLog.LogItem last = ShadowLog.getLogsForTag("HYBRID").get(i);
      assertEquals(priorities[i], last.type);
      assertEquals("m" + i, last.msg);
    }
  }

  @Test
  public void deviceInfoAndNetworkStatus() throws Exception {
    Page page = Page.start();
    JSONObject info = page.call("Core", "getDeviceInfo", null).getJSONObject("data");
    assertEquals(Build.BRAND, info.getString("brand"));
    assertEquals("Android", info.getString("systemName"));
    assertEquals("1.0", info.getString("appVersion"));
    assertEquals(1, info.getInt("appVersionCode"));
    // The uuid must be the same on a second call.
    assertEquals(info.getString("uuid"), page.call("Core", "getDeviceInfo", null).getJSONObject("data").getString("uuid"));
    JSONObject net = page.call("Core", "getNetworkStatus", null);
    assertEquals(true, net.get("status"));
    // getNetworkStatus must agree with the network fields of getDeviceInfo.
    assertEquals(info.get("networkState"), net.getJSONObject("data").get("status"));
    assertEquals(info.get("networkStatus"), net.getJSONObject("data").get("statusString"));
  }

  @Test
  public void vibrateAndSound() throws Exception {
    Page page = Page.start();
    assertEquals("success", page.call("Core", "playVibrate", null).get("data"));
    Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
    // playVibrate is expected to use this fixed on/off pattern in milliseconds.
    assertArrayEquals(new long[] {100, 0, 100, 200, 100, 200}, shadowOf(vibrator).getPattern());
    // Standard error is captured because a failed sound lookup reports the file it tried there.
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setErr(new PrintStream(log));
    try {
      assertEquals(true, page.call("Core", "playSound", p("url", "beep.caf")).get("status"));
      assertFalse(log.toString(), log.toString().contains("sounds/"));
      // A missing sound fails, and the message shows the .caf name was looked up as
      // sounds/none.mp3.
      assertEquals(false, page.call("Core", "playSound", p("url", "none.caf")).get("status"));
    } finally {
      System.setErr(err);
    }
    assertTrue(log.toString(), log.toString().contains("sounds/none.mp3"));
  }

  @Test
  public void iconBadgeAnswersError() throws Exception {
    JSONObject a = Page.start().call("Core", "setIconBadge", p("badge", "3"));
    assertEquals(false, a.get("status"));
    assertEquals("android does not support this operation.", a.get("data"));
  }

  @Test
  public void valuesPersistAndEmptyKeyFails() throws Exception {
    Page page = Page.start();
    JSONObject v = new JSONObject().put("a", 1);
    assertEquals("success", page.call("Core", "setValue", new JSONObject().put("key", "k").put("value", v)).get("data"));
    // setKVStoreValue answers the stored value itself.
    assertEquals(5, page.call("Core", "setKVStoreValue", new JSONObject().put("name", "n").put("value", 5)).get("data"));
    // Both key-value methods reject an empty key with the same message.
    for (String m : new String[] {"setValue", "getValue"}) {
      JSONObject e = page.call("Core", m, p("key", ""));
      assertEquals(false, e.get("status"));
      assertEquals("key 不能为空", e.get("data"));
    }
    for (String m : new String[] {"setKVStoreValue", "getKVStoreValue"}) {
      // Without a name, both store methods fail with this exact answer.
      assertEquals("{\"status\":false,\"data\":\"set store fail.\"}", page.call("Core", m, p("value", "2")).toString());
    }

    // A new page must still read the stored object and number, so values persist beyond a page.
    page = Page.start();
    assertEquals(v.toString(), page.call("Core", "getValue", p("key", "k")).get("data").toString());
    assertEquals(5, page.call("Core", "getKVStoreValue", p("name", "n")).get("data"));
  }

  @Test
  public void pushClientIdAndSwitch() throws Exception {
    Page page = Page.start();
    JSONObject id = page.call("Core", "getGeTuiClientId", null);
    assertEquals(true, id.get("status"));
    assertFalse(id.getString("data").isEmpty());
    assertEquals("ok", page.call("Core", "setPushSwitch", new JSONObject().put("pushOn", false)).get("data"));
    assertFalse(app().getSharedPreferences("igexin_push", 0).getBoolean("pushOn", true));
    // With no params, the switch turns push back on.
    page.call("Core", "setPushSwitch", null);
    assertTrue(app().getSharedPreferences("igexin_push", 0).getBoolean("pushOn", false));

    // With push prefs cleared, there is no client id and the call answers an error.
    app().getSharedPreferences("igexin_push", 0).edit().clear().commit();
    JSONObject none = page.call("Core", "getGeTuiClientId", null);
    assertEquals(false, none.get("status"));
    assertEquals("获取错误", none.get("data"));
  }
}
