/*
 * Feeds URLs to the page's resource client and checks what reaches the StatService log tag. Each
 * bmtj url carries a JSON action and object, URL-encoded or raw, and becomes one logged call;
 * broken JSON and a bad percent escape each log an entry with no message, and the http url logs
 * nothing.
 */
package com.torrovia.base.plugins;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.torrovia.maosui.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.xwalk.core.XWalkResourceClient;

import java.net.URLEncoder;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StatServicePluginTest {
  @Test
  public void bmtjUrlsBecomeStatCallsAndPauseResumeAreReported() throws Exception {
    Page page = Page.start();
    XWalkResourceClient client = (XWalkResourceClient) page.view.getJavascriptInterfaces().get("WVJBInterface");
    ShadowLog.clear();
    for (String url : new String[] {
        "bmtj:" + URLEncoder.encode("{\"action\":\"onEvent\",\"obj\":{\"event_id\":\"buy\",\"label\":\"书\",\"acc\":2}}", "UTF-8"),
        "bmtj:{\"action\":\"onPageStart\",\"obj\":{\"page\":\"home\"}}",
        "bmtj:{\"action\":\"onEventDuration\",\"obj\":{\"event_id\":\"read\",\"label\":\"l\",\"duration\":1500}}",
        "bmtj:{bad", "bmtj:%zz", "http://h/x.js"}) {
      client.shouldInterceptLoadRequest(page.view, () -> Uri.parse(url));
    }
    page.controller.pause().resume();
    // Each message is cut at its first " com" and a null message counts as error; pause and resume
    // add onPause and onResume.
    String calls = ShadowLog.getLogsForTag("StatService").stream().map(l -> l.msg == null ? "error" : l.msg.split(" com")[0])
        .collect(Collectors.joining(", "));
    assertEquals("onEvent buy 书 2, onPageStart home, onEventDuration read l 1500, error, error, onPause, onResume", calls);
  }
}
