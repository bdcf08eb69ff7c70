/*
 * Runs a real upgrade server as a child JVM over an empty temp folder, then drives StartActivity
 * to MainActivity. It gives the main looper and real threads about two seconds, then prints the
 * loaded URLs, the user agent and the visible view tree. The server is killed in finally.
 */
package com.torrovia.maosui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.xwalk.core.XWalkView;

import java.time.Duration;

/**
 * The start (README): starts the upgrade server replacement, launches StartActivity as the
 * launcher intent does, follows it to MainActivity, lets the main looper run and prints what the
 * user would see. Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

  @Test
  public void start() throws Exception {
    ShadowLog.stream = System.out;
    // "java" is looked up on PATH, and the script path is relative, so this must run from the
    // project root. The temp folder is the server's root and 8090 is its port.
    Process server = new ProcessBuilder("java", "stubs/server/UpgradeServer.java",
        java.nio.file.Files.createTempDirectory("upgrade").toString(), "8090")
        .inheritIO().start();
    try {
      // A fixed wait, with no check that the server is up, gives it time to bind the port.
      Thread.sleep(3000);
      Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
          .getLaunchIntentForPackage("com.torrovia.maosui");
      StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
      // next is the intent StartActivity started, or null if it started none.
      Intent next = shadowOf(start).getNextStartedActivity();
      System.out.println("== StartActivity finished: " + start.isFinishing() + ", started " + next);
      MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
      // Twenty rounds of 100 ms of looper time plus 100 ms of real sleep let both posted
      // main-thread tasks and background threads (such as the upgrade check) progress.
      for (int i = 0; i < 20; i++) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(100);
      }
      XWalkView view = main.findViewById(R.id.walkView1);
      System.out.println("== web view loaded: " + view.getLoadedUrls());
      System.out.println("== user agent: " + view.getSettings().getUserAgentString());
      System.out.println("== screen:");
      print(main.getWindow().getDecorView(), "  ");
    } finally {
      server.destroy();
    }
  }

  /**
   * Prints depth-first with two more spaces per level. An invisible view is skipped together with
   * its whole subtree, because it returns before recursing. A resource id is shown only when
   * positive, and a TextView's text is shown in quotes.
   */
  private static void print(View v, String indent) {
    if (v.getVisibility() != View.VISIBLE) return;
    String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
    System.out.println(indent + v.getClass().getSimpleName() + id + text);
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
  }
}
