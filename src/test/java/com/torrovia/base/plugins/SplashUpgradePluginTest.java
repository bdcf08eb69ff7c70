/*
 * Tests the splash screen and upgrade flow that runs when a page starts, against a local server
 * process holding the apk, splash images, splash list and web package. Two clocks are in play:
 * later advances the app's main looper clock, while waitFor keeps that clock still and sleeps real
 * time until background downloads finish. The tests cover the countdown and the native upgrade
 * dialog that follows it, a saved splash opening its url on the next start, unpacking a newer web
 * package, a destroyed activity leaving the web app untouched, and UpgradeManger used directly
 * with a listener.
 */
package com.torrovia.base.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrovia.activity.WebActivity;
import com.torrovia.maosui.Page;
import com.torrovia.upgradesplash.SplashView;
import com.torrovia.upgradesplash.UpgradeManger;
import com.torrovia.upgradesplash.UpgradeServerProcess;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SplashUpgradePluginTest {
  @BeforeClass
  public static void startServer() throws Exception {
    UpgradeServerProcess.start();
  }

  @AfterClass
  public static void stopServer() throws Exception {
    UpgradeServerProcess.stop();
  }

  private static SplashView splash(Page page) {
    // Searches the web view's siblings; null means the splash has been removed.
    ViewGroup parent = (ViewGroup) page.view.getParent();
    for (int i = 0; i < parent.getChildCount(); i++) {
      if (parent.getChildAt(i) instanceof SplashView) return (SplashView) parent.getChildAt(i);
    }
    return null;
  }

  private static String countdown(Page page) {
    // Child 1 of the splash is the countdown text, which also skips when clicked; child 0 is the
    // image that opens the url.
    return ((TextView) splash(page).getChildAt(1)).getText().toString();
  }

  private static void later(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /** Waits for the network while the app's clock stands still. */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Gives up after about 500 rounds of 20 ms, roughly ten seconds of real time.
    for (int i = 0; !condition.getAsBoolean(); i++) {
      if (i > 500) throw new AssertionError("timed out");
      Page.idle();
      Thread.sleep(20);
    }
  }

  private static void drainStarted(Page page) {
    // Empties the started-activity queue so the next intent read belongs to the step under test.
    while (shadowOf(page.activity).getNextStartedActivity() != null) {
    }
  }

  private static long reloads(Page page) {
    // Counts evaluated scripts that start with window.ANDROID_TRANSLUCENT; the tests read this as
    // the number of page loads, 1 after start and 2 after a reload.
    return page.view.getEvaluatedScripts().stream().filter(s -> s.startsWith("window.ANDROID_TRANSLUCENT")).count();
  }

  @Test
  public void defaultSplashCountsDownThenNativeUpgradeDialogAndSavedSplashOpensUrl() throws Exception {
    byte[] png = Files.readAllBytes(Paths.get("src/main/assets/splash/default.png"));
    // The splash entry has time 2 and a url; this first start still counts down from 3, and the
    // next start uses the saved entry's 2.
    UpgradeServerProcess.files("app-2.apk", new byte[] {7}, "s.png", png, "splashs.json",
        "[{\"image\":\"{base}/s.png\",\"url\":\"http://127.0.0.1:8090/ad\",\"time\":2}]".getBytes());
    Page page = Page.start();
    assertEquals("跳过 3", countdown(page));
    later(500);
    File image = new File(page.activity.getFilesDir(), "splash/s.png");
    // The saved image reaching full length shows the check has answered.
    waitFor(() -> image.length() == png.length);
    later(500);
    assertEquals("跳过 2", countdown(page));
    // No upgrade dialog yet, since it waits for the splash to finish.
    assertNull(ShadowDialog.getLatestDialog());
    // Two more app seconds end the countdown, removing the splash and showing the dialog for
    // version 2 with a cancel button.
    later(2000);
    assertNull(splash(page));
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("发现新版本 2", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    assertEquals("取消", ((TextView) dialog.findViewById(android.R.id.button2)).getText().toString());
    drainStarted(page);
    // Confirming downloads the apk in the background, then an ACTION_VIEW starts on the saved
    // file, recognized by its one-byte length.
    dialog.findViewById(android.R.id.button1).performClick();
    waitFor(() -> shadowOf(page.activity).peekNextStartedActivity() != null);
    Intent open = shadowOf(page.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, open.getAction());
    assertEquals(1, new File(open.getData().getPath()).length());

    // The second start uses the saved splash, so it counts from 2 and its image opens the url in a
    // WebActivity.
    Page again = Page.start();
    assertEquals("跳过 2", countdown(again));
    drainStarted(again);
    splash(again).getChildAt(0).performClick();
    Intent web = shadowOf(again.activity).getNextStartedActivity();
    assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
    assertEquals("http://127.0.0.1:8090/ad", web.getStringExtra("url"));
    assertNull(splash(again));
  }

  @Test
  public void skippingTheSplashShowsThePendingNativeUpgradeDialogOnce() throws Exception {
    byte[] png = Files.readAllBytes(Paths.get("src/main/assets/splash/default.png"));
    UpgradeServerProcess.files("app-2.apk", new byte[] {7}, "s.png", png, "splashs.json", "[{\"image\":\"{base}/s.png\"}]".getBytes());
    Page page = Page.start();
    later(500);
    File image = new File(page.activity.getFilesDir(), "splash/s.png");
    waitFor(() -> image.length() == png.length); // the check has answered
    assertNull(ShadowDialog.getLatestDialog());
    // Skipping removes the splash at once and shows the pending dialog without waiting for the
    // countdown.
    splash(page).getChildAt(1).performClick();
    assertNull(splash(page));
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    // Five more app seconds pass where the countdown would have ended, yet only one dialog has
    // been shown.
    later(5000);
    assertEquals(1, ShadowDialog.getShownDialogs().size());
  }

  @Test
  public void newerWebPackageIsUnpackedAndPageReloadsThenSkipHidesSplash() throws Exception {
    UpgradeServerProcess.files();
    UpgradeServerProcess.webZip(2);
    Page page = Page.start();
    assertEquals(1, reloads(page));
    later(500);
    waitFor(() -> reloads(page) == 2);
    assertEquals(2, page.call("Upgrade", "getCurrentVersionCode", new JSONObject()).getInt("data"));
    // The unpacked index comes from the version 2 package.
    assertEquals("<html>2</html>", new String(Files.readAllBytes(new File(page.activity.getFilesDir(), "web/index.html").toPath())));
    splash(page).getChildAt(1).performClick();
    assertNull(splash(page));
  }

  @Test
  public void destroyedBeforeTheCheckLeavesTheWebAppAsIs() throws Exception {
    UpgradeServerProcess.files();
    UpgradeServerProcess.webZip(2);
    Page page = Page.start();
    // The activity is destroyed before app time moves, and afterward the stored web app version is
    // still 1.
    page.controller.pause().stop().destroy();
    later(500);
    for (int i = 0; i < 50; i++) { // time enough for a check and download
      Page.idle();
      Thread.sleep(30);
    }
    assertEquals("1", new String(Files.readAllBytes(new File(page.activity.getFilesDir(), "web/webapp_version.txt").toPath())).trim());
  }

  /** Records what the upgrade manager reports, except progress. */
  private static UpgradeManger.UpgradeListener listener(List<String> got) {
    return new UpgradeManger.UpgradeListener() {
      public void checkUpgradeDownloadComplete(Object response) {
        got.add("complete " + response);
      }

      public void upgradeProgress(int progress) {
      }

      public void nativeUpgrade(Object response) {
        got.add("native " + response);
      }

      public boolean newVersionCallback(boolean has) {
        return true;
      }
    };
  }

  @Test
  public void nativeUpgradeAloneIsReportedOnceAndWrongMd5IsNotUnpacked() throws Exception {
    UpgradeServerProcess.files("app-2.apk", new byte[] {7});
    UpgradeServerProcess.webZip(2);
    Page.resetSingletons();
    Context app = RuntimeEnvironment.getApplication();
    List<String> got = new ArrayList<>();
    // An md5 of 0 cannot match the zip, so the listener gets complete with a null response and
    // nothing is unpacked.
    new UpgradeManger(app).downloadUpgrade(new JSONObject("{file:{url:'http://127.0.0.1:8090/web-2.zip',md5:'0'}}"), listener(got));
    waitFor(() -> !got.isEmpty());
    assertEquals(List.of("complete null"), got);
    assertFalse(new File(app.getFilesDir(), "web/index.html").exists());

    // With the zip gone only the apk remains, so checkUpgrade reports a single native upgrade for
    // version code 2.
    new File(UpgradeServerProcess.dir, "web-2.zip").delete();
    got.clear();
    new UpgradeManger(app).checkUpgrade(listener(got));
    waitFor(() -> !got.isEmpty());
    assertEquals(1, got.size());
    assertTrue(got.get(0), got.get(0).startsWith("native {\"versionCode\":2"));
  }
}
