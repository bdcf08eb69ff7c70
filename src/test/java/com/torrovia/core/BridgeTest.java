/*
 * Tests the JSBridge between page and native code: page messages routed to actions, failure
 * answers for unknown actions, unknown methods or a missing handler name, managers rebuilt after
 * the activity is destroyed, and handlers, events and native-to-page calls added at run time.
 * bridge reads MainActivity's private jsBridge field by reflection so tests can register handlers
 * on the live bridge.
 */
package com.torrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.torrovia.core.action.ActionManager;
import com.torrovia.core.handler.HandlerManager;
import com.torrovia.maosui.MainActivity;
import com.torrovia.maosui.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

  /** The JSBridge that MainActivity bound to its web view. */
  public static JSBridge bridge(Page page) throws Exception {
    Field f = MainActivity.class.getDeclaredField("jsBridge");
    f.setAccessible(true);
    return (JSBridge) f.get(page.activity);
  }

  @Test
  public void pageMessageReachesActionAndAnswers() throws Exception {
    Page page = Page.start();
    JSONObject answer = page.call("Upgrade", "getCurrentVersionCode", new JSONObject());
    assertEquals(true, answer.get("status"));
    // An unknown action or method still answers, with status false and a failure message.
    JSONObject unknown = page.call("Nope", "x", new JSONObject());
    assertEquals(false, unknown.get("status"));
    assertTrue(unknown.toString(), unknown.toString().contains("调用失败"));
    JSONObject noMethod = page.call("Core", "nope", new JSONObject());
    assertEquals(false, noMethod.get("status"));
    assertTrue(noMethod.getString("data").startsWith("调用失败 "));
    // A message without handlerName still answers its callbackId, with a failure.
    page.send("{\"data\":{},\"callbackId\":\"c1\"}");
    assertEquals(false, page.answer("c1").get("status"));

    ActionManager actions = ActionManager.getInstance(page.activity, page.view, null);
    HandlerManager handlers = HandlerManager.getInstance(page.activity, page.view, null);
    // After destroy, getInstance with the same arguments returns a different manager than before.
    page.controller.pause().stop().destroy();
    assertNotSame(actions, ActionManager.getInstance(page.activity, page.view, null));
    assertNotSame(handlers, HandlerManager.getInstance(page.activity, page.view, null));
  }

  @Test
  public void addedHandlerAnswersAndNativeReachesPage() throws Exception {
    Page page = Page.start();
    JSBridge bridge = bridge(page);
    // Both listeners on one name run, in the order added; the exception in the second is answered
    // as a failure carrying its message and does not stop the first answer.
    bridge.addHandlerListener("echo", (req, res) -> res.success(req.params.getString("x")));
    bridge.addHandlerListener("echo", (req, res) -> {
      throw new IllegalStateException("second");
    });
    page.send("{\"handlerName\":\"echo\",\"data\":{\"x\":\"hi\"},\"callbackId\":\"e1\"}");
    List<String> answers = new ArrayList<>();
    for (JSONObject m : page.messages()) {
      if ("e1".equals(m.optString("responseId"))) answers.add(m.getJSONObject("responseData").toString());
    }
    assertEquals("[{\"status\":true,\"data\":\"hi\"}, {\"status\":false,\"data\":\"second\"}]", answers.toString());

    bridge.dispatchEvent("hello", new JSONObject().put("n", 1));
    assertEquals(1, page.event("hello").getJSONObject("data").getInt("n"));

    // callHandler sends the page a message with a callbackId; replying with that id as responseId
    // passes responseData to the callback.
    Object[] got = new Object[1];
    bridge.getMSWebViewClient().callHandler("ask", "q", data -> got[0] = data);
    JSONObject ask = page.messages().get(page.messages().size() - 1);
    assertEquals("ask", ask.getString("handlerName"));
    page.send(new JSONObject().put("responseId", ask.getString("callbackId")).put("responseData", "a").toString());
    assertEquals("a", got[0]);
  }
}
