/*
 * Drives the Core action from a Robolectric page and checks its effects: theme and status bar
 * tinting, header hiding, opening and closing windows, launching URLs and ending the process.
 * openWindow turns the intent a page starts into a live WebActivity, and callIn sends Core calls
 * through that window's own bridge, so the effects in each screen can be checked apart. The exit
 * test reruns itself in a child JVM through main, since ending the process here would end the
 * whole test run.
 */
package com.torrovia.base.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.torrovia.activity.WebActivity;
import com.torrovia.core.WVJBWebViewClient;
import com.torrovia.hybridcore.R;
import com.torrovia.maosui.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xwalk.core.XWalkView;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CoreWindowTest {

  /**
   * Robolectric records started activities without launching them, so the WebActivity is built and
   * set up from the captured intent; Page.idle then runs the work posted during setup before the
   * window is returned.
   */
  private static WebActivity openWindow(Page page, String url) throws Exception {
    JSONObject a = page.call("Core", "openWindow", new JSONObject().put("url", url));
    assertEquals("success", a.get("data"));
    Intent intent = shadowOf(page.activity).getNextStartedActivity();
    assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
    WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    Page.idle();
    return web;
  }

  /** Plays the page shown in a WebActivity: a Core call through that screen's own bridge. */
  private static void callIn(WebActivity web, String method, JSONObject params) throws Exception {
    XWalkView view = web.findViewById(R.id.webView);
    // Uses the same envelope the page's script sends: handler Action with action, method and
    // params inside data, handed straight to the interface registered as WVJBInterface.
    JSONObject data = new JSONObject().put("action", "Core").put("method", method).put("params", params);
    ((WVJBWebViewClient) view.getJavascriptInterfaces().get("WVJBInterface"))
        .sendMessage(new JSONObject().put("handlerName", "Action").put("data", data).toString());
    Page.idle();
  }

  /**
   * Throws ClassCastException if the background is not a ColorDrawable.
   */
  private static int background(View v) {
    return ((ColorDrawable) v.getBackground()).getColor();
  }

  @Test
  public void themeTintsStatusBarAndLaterWindowHeader() throws Exception {
    Page page = Page.start();
    JSONObject a = page.call("Core", "setTheme",
        new JSONObject().put("lightStatusBar", true).put("primaryColor", "#3366CC").put("color", "#FFFFFF"));
    assertEquals("设置成功!", a.get("data"));
    // Parsed colors carry full alpha, so #3366CC reads back as 0xFF3366CC.
    assertEquals(0xFF3366CC, page.activity.getWindow().getStatusBarColor());
    assertTrue((page.activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

    WebActivity web = openWindow(page, "http://127.0.0.1/page.html");
    assertEquals("http://127.0.0.1/page.html", ((XWalkView) web.findViewById(R.id.webView)).getUrl());
    // A window opened later takes its header background from primaryColor and its title color from
    // color, so the theme persists after the call that set it.
    assertEquals(0xFF3366CC, background(web.findViewById(R.id.relativeLayout)));
    assertEquals(0xFFFFFFFF, ((TextView) web.findViewById(R.id.header_title_text)).getCurrentTextColor());

    // This call leaves out lightStatusBar, and in this window that clears the light status bar
    // flag.
    callIn(web, "setTheme", new JSONObject().put("primaryColor", "#008800").put("color", "#000000"));
    View tint = web.getWindow().getDecorView().findViewWithTag("SystemBarTintView");
    assertEquals(0xFF008800, background(tint));
    assertEquals(View.VISIBLE, tint.getVisibility());
    assertEquals(0, web.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
  }

  @Test
  public void statusBarStyleTintsWithoutAnswer() throws Exception {
    Page page = Page.start();
    // setStatusBarStyle sends no answer, so page.call returns null and the effect is checked only
    // through the tint view.
    assertNull(page.call("Core", "setStatusBarStyle", new JSONObject().put("color", "#FF0000")));
    View tint = page.activity.getWindow().getDecorView().findViewWithTag("SystemBarTintView");
    assertEquals(View.VISIBLE, tint.getVisibility());
    assertEquals(0xFFFF0000, background(tint));
  }

  @Test
  public void navigationBarHideInWindowAndClosing() throws Exception {
    Page page = Page.start();
    assertNull(page.call("Core", "setNavigationBarHide", new JSONObject().put("hide", true)));
    WebActivity web = openWindow(page, "http://127.0.0.1/a.html");
    View header = web.findViewById(R.id.relativeLayout);
    // Hiding on the first page does not carry over: the new window's header keeps its default
    // 0xFFEEEEEE background.
    assertEquals(0xFFEEEEEE, background(header));
    callIn(web, "setNavigationBarHide", new JSONObject().put("hide", true));
    assertEquals(View.GONE, header.getVisibility());
    callIn(web, "setNavigationBarHide", new JSONObject().put("hide", false));
    assertEquals(View.VISIBLE, header.getVisibility());

    // closeWindow does nothing on the main page but finishes the second window; finish is the call
    // that ends the main page.
    assertNull(page.call("Core", "closeWindow", new JSONObject()));
    assertFalse(page.activity.isFinishing());
    callIn(web, "closeWindow", new JSONObject());
    assertTrue(web.isFinishing());
    assertEquals("success", page.call("Core", "finish", new JSONObject()).get("data"));
    assertTrue(page.activity.isFinishing());
  }

  @Test
  public void openURL() throws Exception {
    Page page = Page.start();
    JSONObject a = page.call("Core", "openURL", new JSONObject().put("url", "https://example.com/x"));
    assertEquals("success", a.get("data"));
    Intent view = shadowOf(page.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://example.com/x", view.getDataString());

    a = page.call("Core", "openURL", new JSONObject().put("action", "android.settings.SETTINGS"));
    assertEquals("success", a.get("data"));
    Intent settings = shadowOf(page.activity).getNextStartedActivity();
    assertEquals("android.settings.SETTINGS", settings.getAction());
    assertNull(settings.getData());

    // Peeking before the empty call and comparing with assertSame afterward shows that the failed
    // call started nothing.
    Intent last = shadowOf(page.activity).peekNextStartedActivity();
    a = page.call("Core", "openURL", new JSONObject());
    assertEquals("{\"status\":false,\"data\":\"url not is empty!\"}", a.toString());
    assertSame(last, shadowOf(page.activity).peekNextStartedActivity());
  }

  /** Run by exitAndExitAppEndTheProcess in a JVM of its own: status 0 only when the call ended it. */
  public static void main(String[] args) {
    // With exit.method set by the parent, the test makes the Core call that should end this JVM.
    new JUnitCore().run(Request.method(CoreWindowTest.class, "exitAndExitAppEndTheProcess"));
    // Reached only if the call returned, so status 1 reports failure.
    System.exit(1);
  }

  @Test
  public void exitAndExitAppEndTheProcess() throws Exception {
    String method = System.getProperty("exit.method");
    if (method != null) {
      Page.start().call("Core", method, new JSONObject());
      return;
    }
    for (String m : new String[] {"exit", "exitApp"}) {
      // Runs this class's main in a new JVM with the same class path, passing the method name; the
      // child's output is discarded.
      Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
          "-Dexit.method=" + m, "-Drobolectric.usePreinstrumentedJars=false", CoreWindowTest.class.getName())
          .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      assertTrue(p.waitFor(120, TimeUnit.SECONDS));
      // Status 0 shows the call ended the process before main could reach exit(1).
      assertEquals(m, 0, p.exitValue());
    }
  }
}
