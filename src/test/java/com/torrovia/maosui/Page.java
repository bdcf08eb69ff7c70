package com.torrovia.maosui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torrovia.core.WVJBWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xwalk.core.XWalkView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the web page in tests: starts the app as the launcher does (StartActivity, then the
 * MainActivity it starts), hands the bridge messages as the page's script would, and reads what
 * the bridge sent back to the page from the scripts the web view was asked to evaluate.
 */
public class Page {
  public final ActivityController<MainActivity> controller;
  public final MainActivity activity;
  public final XWalkView view;
  private int ids;

  private Page(ActivityController<MainActivity> controller) {
    this.controller = controller;
    this.activity = controller.get();
    this.view = activity.findViewById(R.id.walkView1);
  }

  /** Launches the app from its launcher intent and follows StartActivity to MainActivity. */
  public static Page start() {
    resetSingletons();
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.torrovia.maosui");
    ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, launch).setup();
    Intent main = shadowOf(start.get()).getNextStartedActivity();
    Page page = new Page(Robolectric.buildActivity(MainActivity.class, main).setup());
    start.pause().stop().destroy(); // finished, as the system then ends it
    idle();
    return page;
  }

  /** Sends a message as the page's script does; answers for its callbackId come back later. */
  public void send(String json) {
    ((WVJBWebViewClient) view.getJavascriptInterfaces().get("WVJBInterface")).sendMessage(json);
    idle();
  }

  /** Calls an action method as the page does and returns the callbackId of its answer. */
  public String request(String action, String method, Object params) {
    String id = "page_cb_" + (++ids);
    try {
      JSONObject data = new JSONObject().put("action", action).put("method", method).put("params", params);
      send(new JSONObject().put("handlerName", "Action").put("data", data).put("callbackId", id).toString());
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
    return id;
  }

  /** Calls an action method and returns its first answer ({status, data}), or null when none came. */
  public JSONObject call(String action, String method, Object params) {
    return answer(request(action, method, params));
  }

  /** The first answer the page got for callbackId, or null. */
  public JSONObject answer(String callbackId) {
    for (JSONObject m : messages()) {
      if (callbackId.equals(m.optString("responseId"))) return m.optJSONObject("responseData");
    }
    return null;
  }

  /** The data of the last event that native dispatched to the page under that name, or null. */
  public JSONObject event(String name) {
    JSONObject found = null;
    for (JSONObject m : messages()) {
      JSONObject data = m.optJSONObject("data");
      if ("dispatchEvent".equals(m.optString("handlerName")) && data != null && name.equals(data.optString("event"))) {
        found = data;
      }
    }
    return found;
  }

  /** Every message that native handed to the page's bridge. */
  public List<JSONObject> messages() {
    List<JSONObject> list = new ArrayList<>();
    String prefix = "WebViewJavascriptBridge._handleMessageFromJava(";
    for (String script : view.getEvaluatedScripts()) {
      if (script.startsWith(prefix)) {
        try {
          list.add(new JSONObject(script.substring(prefix.length(), script.lastIndexOf(')'))));
        } catch (JSONException e) {
          throw new RuntimeException(e);
        }
      }
    }
    return list;
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Lets the main looper and other threads run until the condition holds (at most 10 s). */
  public static void await(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Robolectric keeps static fields from one test to the next, but each test has a new
   * application: the app's singletons and buses are dropped so that each test starts as a new
   * process would.
   */
  public static void resetSingletons() {
    String[] classes = {"com.torrovia.upgradesplash.SplashUpgradeUtils", "com.torrovia.upgradesplash.SplashManger",
        "com.torrovia.core.utils.EasyFile", "com.torrovia.core.utils.KVStorage",
        "com.renredex.imagepicker.AndroidImagePicker", "com.torrovia.core.utils.ThemeUtils"};
    try {
      for (String name : classes) {
        for (Field f : Class.forName(name).getDeclaredFields()) {
          if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
            f.setAccessible(true);
            f.set(null, f.getType() == int.class ? (Object) 0 : f.getType() == boolean.class ? (Object) false : null);
          }
        }
      }
      for (String name : new String[] {"com.torrovia.core.utils.EventBusHelper", "com.torrovia.core.PluginManager",
          "com.torrovia.core.action.ActionManager", "com.torrovia.core.handler.HandlerManager"}) {
        for (Field f : Class.forName(name).getDeclaredFields()) {
          if (Modifier.isStatic(f.getModifiers()) && Map.class.isAssignableFrom(f.getType())) {
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
          }
        }
      }
      Field subscribers = org.simple.eventbus.EventBus.class.getDeclaredField("subscribers");
      subscribers.setAccessible(true);
      ((Map<?, ?>) subscribers.get(org.simple.eventbus.EventBus.getDefault())).clear();
      // As HybridApplication.onCreate does for the new application.
      com.torrovia.core.utils.EasyFile.getInstance(RuntimeEnvironment.getApplication());
      com.torrovia.core.utils.KVStorage.getInstance(RuntimeEnvironment.getApplication());
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }
}
