package com.torrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrovia.maosui.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

  @Test
  public void pageMessageReachesActionAndAnswers() throws Exception {
    Page page = Page.start();
    JSONObject answer = page.call("Upgrade", "getCurrentVersionCode", new JSONObject());
    assertEquals(true, answer.get("status"));
    JSONObject unknown = page.call("Nope", "x", new JSONObject());
    assertEquals(false, unknown.get("status"));
    assertTrue(unknown.toString(), unknown.toString().contains("调用失败"));
  }
}
