/*
 * Checks MSWebView and MSWebChromeClient under Robolectric. File choosers are started for a result
 * under FILECHOOSER_RESULTCODE, and the pick comes back through view.onActivityResult to whichever
 * callback is pending. A result under request code 9009 either loads its text as a URL or writes
 * it, HTML-escaped, into the page. JUnit makes a new instance for each test method, so every test
 * gets its own host activity, view and chrome client.
 */
package com.torrovia.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MSWebViewTest {
  /**
   * setup() drives the activity to resumed, so startActivityForResult calls made by the client are
   * recorded by its shadow.
   */
  private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
  private final MSWebView view = new MSWebView(host);
  private final MSWebChromeClient chrome = new MSWebChromeClient(host, view);
  private final Uri file = Uri.parse("content://files/1");

  /**
   * Takes the next activity started for a result and checks its request code and action. If
   * nothing was started, r is null and the test fails there.
   */
  private Intent started(String action) {
    ShadowActivity.IntentForResult r = shadowOf(host).getNextStartedActivityForResult();
    assertEquals(MSWebView.FILECHOOSER_RESULTCODE, r.requestCode);
    assertEquals(action, r.intent.getAction());
    return r.intent;
  }

  @Test
  public void singleFileChooser() {
    view.init();
    assertEquals(100, view.getSettings().getTextZoom());
    List<Uri> got = new ArrayList<>();
    chrome.openFileChooser(got::add);
    Intent inner = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
    assertEquals("image/*", inner.getType());
    view.onActivityResult(MSWebView.FILECHOOSER_RESULTCODE, Activity.RESULT_OK, new Intent().setData(file));
    // A second result with the same code must not reach the callback again, so got holds exactly
    // one Uri: the pending callback is used once.
    view.onActivityResult(MSWebView.FILECHOOSER_RESULTCODE, Activity.RESULT_OK, new Intent().setData(file));
    assertEquals(List.of(file), got);
  }

  @Test
  public void multipleFileChooser() {
    WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
      public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
      public int getMode() { return MODE_OPEN_MULTIPLE; }
      public String[] getAcceptTypes() { return new String[0]; }
      public boolean isCaptureEnabled() { return false; }
      public CharSequence getTitle() { return null; }
      public String getFilenameHint() { return null; }
    };
    List<Uri[]> first = new ArrayList<>();
    List<Uri[]> second = new ArrayList<>();
    // Two requests are opened before any result arrives. The first callback ends with one null
    // answer, and the later result goes only to the second callback, as {file}.
    assertTrue(chrome.onShowFileChooser(view, first::add, params));
    started(Intent.ACTION_GET_CONTENT);
    chrome.onShowFileChooser(view, second::add, params);
    started(Intent.ACTION_GET_CONTENT);
    view.onActivityResult(MSWebView.FILECHOOSER_RESULTCODE, Activity.RESULT_OK, new Intent().setData(file));
    assertEquals(1, first.size());
    assertNull(first.get(0));
    assertArrayEquals(new Uri[] {file}, second.get(0));

    List<Uri[]> cancelled = new ArrayList<>();
    chrome.onShowFileChooser(view, cancelled::add, params);
    // A cancelled result with no data gives the callback null, not an empty array.
    view.onActivityResult(MSWebView.FILECHOOSER_RESULTCODE, Activity.RESULT_CANCELED, null);
    assertEquals(1, cancelled.size());
    assertNull(cancelled.get(0));
  }

  @Test
  public void qrResultLoadsUrlOrWritesEscapedText() {
    // Under code 9009 an OK result that is a URL is loaded as is. The cancelled one at the next
    // line loads nothing, so only two URLs are loaded in all.
    view.onActivityResult(9009, Activity.RESULT_OK, new Intent().putExtra("result", "https://a.cn/x"));
    view.onActivityResult(9009, Activity.RESULT_CANCELED, new Intent().putExtra("result", "https://b.cn"));
    view.onActivityResult(9009, Activity.RESULT_OK, new Intent().putExtra("result", "<b>\"1'"));
    List<String> urls = view.getLoadedUrls();
    assertEquals(2, urls.size());
    assertEquals("https://a.cn/x", urls.get(0));
    assertTrue(urls.get(1), urls.get(1).startsWith("javascript:"));
    // Text that is not a URL is escaped before being written: < becomes &lt;, > becomes &gt;, "
    // becomes &quot; and ' becomes &#39;. So <b>"1' ends up as &lt;b&gt;&quot;1&#39;.
    assertTrue(urls.get(1), urls.get(1).contains("var result = (\"&lt;b&gt;&quot;1&#39;\");document.writeln(result);"));
  }
}
