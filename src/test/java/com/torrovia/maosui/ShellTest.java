/*
 * Drives the whole app shell under Robolectric. It covers the launch through StartActivity, the
 * unpacking of the web app and its version check, the page MainActivity loads, its user agent and
 * plugins, the start of LocationService, and its chain of permission requests. It also covers
 * back-key and background/foreground events read through Page, and how LocationService stores
 * fixes. launch() resets the app's singletons first, so each launch behaves like a new process,
 * while files in filesDir stay within one test.
 */
package com.torrovia.maosui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.location.*;
import android.net.Uri;
import android.view.KeyEvent;

import com.torrovia.core.*;
import com.torrovia.maosui.common.LocalLocation;
import com.torrovia.maosui.service.LocationService;
import com.torrovia.maosui.utils.LocationDatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.*;
import org.xwalk.core.XWalkView;

import java.io.File;
import java.lang.reflect.*;
import java.nio.file.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Kept so a test can check StartActivity after launch() returns.
   */
  private ActivityController<StartActivity> start;

  /** Runs StartActivity from the launcher intent, ends it as Android ends a finished activity, answers what it started. */
  private Intent launch() {
    Page.resetSingletons();
    start = Robolectric.buildActivity(StartActivity.class,
        app.getPackageManager().getLaunchIntentForPackage("com.torrovia.maosui")).setup();
    Intent main = shadowOf(start.get()).getNextStartedActivity();
    start.pause().stop().destroy();
    return main;
  }

  private Path web(String name) {
    return new File(app.getFilesDir(), "web/" + name).toPath();
  }

  @Test
  public void launchLoadsUnpackedWebAppAndAsksPermissionsInTurn() throws Exception {
    Intent main = launch();
    assertTrue(start.get().isFinishing());
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    assertTrue(main.getBooleanExtra("firstStartApp", false));
    String appUrl = Uri.fromFile(web("index.html").toFile()).toString();
    assertEquals(appUrl, main.getStringExtra("appUrl"));
    assertTrue(Files.isRegularFile(web("index.html")));
    // MainActivity is created and destroyed before it resumes; the test only requires that this
    // does not throw.
    Robolectric.buildActivity(MainActivity.class, main).create().destroy(); // closed before the runtime is ready

    // The url extra is appended to appUrl, so the page loads index.html#/news.
    MainActivity a = Robolectric.buildActivity(MainActivity.class, main.putExtra("url", "#/news")).setup().get();
    XWalkView view = a.findViewById(R.id.walkView1);
    assertEquals(List.of(appUrl + "#/news"), view.getLoadedUrls());
    assertTrue(view.getSettings().getUserAgentString().contains(" MSNative 1.0"));
    Field f = PluginManager.class.getDeclaredField("_pluginInstances");
    f.setAccessible(true);
    // Exactly these three plugins must be instantiated, no more.
    assertEquals(Set.of("SplashUpgradePlugin", "GeXinPushPlugin", "StatServicePlugin"),
        ((Map<?, ?>) f.get(PluginManager.getInstance(a, null))).keySet());
    assertEquals(LocationService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());

    String[] perms = {"RECORD_AUDIO", "CAMERA", "WRITE_EXTERNAL_STORAGE", "ACCESS_FINE_LOCATION",
        "ACCESS_COARSE_LOCATION", "ACCESS_NETWORK_STATE", "ACCESS_WIFI_STATE", "CHANGE_WIFI_STATE", "ACCOUNT_MANAGER"};
    // Permissions are asked one at a time, in perms order, with codes 2 to 10, and each one only
    // after the previous answer. code % 2 - 1 gives -1 (denied) for even codes and 0 (granted) for
    // odd ones, so RECORD_AUDIO (2) is denied and CAMERA (3) granted.
    for (int code = 2; code <= 10; code++) {
      PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
      assertEquals(code, r.requestCode);
      assertEquals("android.permission." + perms[code - 2], r.requestedPermissions[0]);
      // the system's answer, granted or denied in turn
      shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
          .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", r.requestedPermissions)
          .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {code % 2 - 1}));
    }
    // After the last answer no new request follows, so the last request stays code 10.
    assertEquals(10, shadowOf(a).getLastRequestedPermission().requestCode);
  }

  @Test
  public void webAppIsUnpackedAgainOnlyWhenOlderThanTheApp() throws Exception {
    launch();
    Files.writeString(web("index.html"), "upgraded");
    // Here the version file is unchanged, so the second launch keeps the edited index.html and is
    // not a first start.
    assertFalse(launch().getBooleanExtra("firstStartApp", true));
    assertEquals("upgraded", Files.readString(web("index.html")));
    // Version 0 makes the unpacked web app older than the app's, so the next launch unpacks it
    // again over the edit.
    Files.writeString(web("webapp_version.txt"), "0");
    launch();
    assertNotEquals("upgraded", Files.readString(web("index.html")));
  }

  @Test
  public void backGoesToPageAndAppStateReachesViewAndPlugins() throws Exception {
    Page page = Page.start();

    // Back is handed to the page as a btnBack event; the activity does not finish.
    assertTrue(page.activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
    assertNotNull(page.event("btnBack"));
    assertFalse(page.activity.isFinishing());
    // With the web view focused, the dispatched key reaches it, and that path sends one more
    // btnBack, two in all.
    page.view.setFocusable(true);
    page.view.requestFocus();
    page.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    page.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertEquals(2, page.messages().stream().filter(m -> m.toString().contains("btnBack")).count());

    // timers() reads the XWalkView log in order, keeping only messages that end in "Timers".
    ShadowLog.clear();
    page.controller.pause().stop();
    Page.idle();
    assertTrue(HybridApplication.isBackground);
    assertEquals(List.of("resumeTimers", "pauseTimers"), timers());
    assertNotNull(page.event("background"));

    // Cleared so that any foreground event found below was sent after the restart.
    page.view.getEvaluatedScripts().clear();
    page.controller.restart().resume();
    Page.idle();
    assertFalse(HybridApplication.isBackground);
    assertEquals(List.of("resumeTimers", "pauseTimers", "resumeTimers"), timers());
    assertNotNull(page.event("foreground"));
  }

  private static List<String> timers() {
    List<String> list = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XWalkView")) {
      if (item.msg.endsWith("Timers")) list.add(item.msg);
    }
    return list;
  }

  /**
   * Longitude is latitude plus 90, so the fix at 32 is stored with lng 122.
   */
  private static Location fix(String provider, double lat, float accuracy, long time) {
    Location l = new Location(provider);
    l.setLatitude(lat);
    l.setLongitude(lat + 90);
    l.setAccuracy(accuracy);
    l.setTime(time);
    return l;
  }

  @Test
  public void locationFixesAreStoredUnderThePagesUserIdWithNetworkFallback() throws Exception {
    Page page = Page.start();
    shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
    // The service is built from the intent MainActivity started and is sent a start command once
    // fine location is granted.
    Robolectric.buildService(LocationService.class, shadowOf(page.activity).getNextStartedService()).create().startCommand(0, 1);
    ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
    long t = System.currentTimeMillis();
    lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 30, 10, t));
    // userId 7 is set through the page after the GPS fix, so that first row keeps userId 0.
    page.call("Core", "setValue", new JSONObject().put("key", "userId").put("value", 7));
    lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    Page.idle();
    // newer but less accurate and from another provider: not better
    lm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 31, 100, t + 60000));
    Page.idle();
    // Three minutes after the GPS fix, with GPS off, this network fix is stored as the second row.
    lm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 32, 500, t + 180000));
    Page.idle();

    // The assertions rely on rows coming back in the order they were stored.
    List<LocalLocation> stored = new LocationDatabaseHelper(app).getUnPushLocation();
    assertEquals(2, stored.size());
    assertEquals(0, stored.get(0).getUserId());
    assertEquals(30, stored.get(0).getLat(), 0);
    assertEquals(7, stored.get(1).getUserId());
    assertEquals(32, stored.get(1).getLat(), 0);
    assertEquals(122, stored.get(1).getLng(), 0);
  }

  @Test
  public void withoutGpsHardwareNetworkFixesAreStored() {
    Page.resetSingletons();
    shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
    ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
    // Removing GPS before the service starts acts as a device without GPS, and the single network
    // fix is still stored.
    lm.removeProvider(LocationManager.GPS_PROVIDER);
    Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
    lm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 31, 100, System.currentTimeMillis()));
    Page.idle();
    assertEquals(1, new LocationDatabaseHelper(app).getUnPushLocation().size());
  }
}
