/*
 * Tests the Upgrade action's check against a local server process started once for the class and
 * stopped after it. The files served decide the answer: an apk with a newer version code plus its
 * note yields a native upgrade description, and no files yield a failure answer.
 */
package com.torrovia.base.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrovia.maosui.Page;
import com.torrovia.upgradesplash.UpgradeServerProcess;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActionTest {
  @BeforeClass
  public static void startServer() throws Exception {
    UpgradeServerProcess.start();
  }

  @AfterClass
  public static void stopServer() throws Exception {
    UpgradeServerProcess.stop();
  }

  private static JSONObject check(Page page) {
    // check answers asynchronously, so the request id is polled with Page.await until an answer is
    // stored.
    String id = page.request("Upgrade", "check", new JSONObject());
    Page.await(() -> page.answer(id) != null);
    return page.answer(id);
  }

  @Test
  public void checkAnswersNativeUpgradeElseNone() throws Exception {
    // Serves a one-byte apk named for version 2 with a UTF-8 text note, while the app reports
    // version 1.
    UpgradeServerProcess.files("app-2.apk", new byte[] {1}, "app-2.txt", "修复问题".getBytes("UTF-8"));
    Page page = Page.start();
    assertEquals(1, page.call("Upgrade", "getCurrentVersionCode", new JSONObject()).getInt("data"));
    JSONObject answer = check(page);
    assertEquals(true, answer.get("status"));
    JSONObject info = answer.getJSONObject("data");
    assertEquals(2, info.getInt("versionCode"));
    assertEquals("修复问题", info.getString("note"));
    assertTrue(info.getString("file").endsWith(":8090/app-2.apk"));

    UpgradeServerProcess.files();
    answer = check(page);
    assertEquals(false, answer.get("status"));
    assertEquals("暂无更新", answer.get("data"));
  }
}
