/*
 * Tests "Core.ajax" against a local HTTP server. Each call returns an "ajax_tag_" tag at once,
 * then the page gets beforeSend, success or error, and complete events carrying that tag. The
 * server echoes the method, body and content type as JSON, answers /fail with 500 and /text with
 * plain text. The tests cover each HTTP method, a server error, a non-JSON reply and an
 * unsupported URL scheme.
 */
package com.torrovia.base.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torrovia.maosui.Page;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CoreAjaxTest {
  private HttpServer server;
  private String base;

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system pick a free loopback port, read back into base after start.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", ex -> {
      // The body is read in full before answering so it can be echoed.
      String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      String path = ex.getRequestURI().getPath();
      String out;
      try {
        out = path.equals("/text") ? "plain words" : new JSONObject().put("method", ex.getRequestMethod())
            .put("body", body).put("type", ex.getRequestHeaders().getFirst("Content-Type")).toString();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
      // Only /fail gets 500; every other path gets 200.
      ex.sendResponseHeaders(path.equals("/fail") ? 500 : 200, bytes.length);
      try (OutputStream os = ex.getResponseBody()) {
        os.write(bytes);
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  /** Calls Core.ajax, checks the tag it answers and waits for its three events. */
  private static String ajax(Page page, String type, String url, JSONObject data) throws Exception {
    // Events are counted first so the wait below looks only for those from this call.
    int before = events(page);
    JSONObject a = page.call("Core", "ajax", new JSONObject().put("type", type).put("url", url).put("data", data));
    assertEquals(true, a.get("status"));
    String tag = a.getString("data");
    assertTrue(tag, tag.startsWith("ajax_tag_"));
    // Each call must produce exactly three events before the tag checks.
    Page.await(() -> events(page) == before + 3);
    assertEquals(tag, page.event("ajax:complete").get("data"));
    assertEquals(tag, page.event("ajax:beforeSend").get("data"));
    return tag;
  }

  /** Events beforeSend, success or error, and complete: the page gets complete before success. */
  private static int events(Page page) {
    // Counts occurrences of "ajax: in the message log; with limit -1, text holding two occurrences
    // splits into 3 pieces, giving 2.
    return page.messages().toString().split("\"ajax:", -1).length - 1;
  }

  @Test
  public void everyMethodReachesServerAndPageGetsEvents() throws Exception {
    Page page = Page.start();
    for (String type : new String[] {"get", "POST", "put", "delete"}) {
      JSONObject data = type.equals("get") ? null : new JSONObject().put("n", type); // get: no data, sent as {}
      String tag = ajax(page, type, base + "/echo", data);
      JSONObject success = page.event("ajax:success").getJSONObject("data");
      assertEquals(tag, success.get("tag"));
      assertEquals(200, success.get("statusCode"));
      JSONObject got = success.getJSONObject("data");
      // Lowercase types such as "get" must reach the server as uppercase methods.
      assertEquals(type.toUpperCase(), got.get("method"));
      assertEquals(data == null ? "{}" : data.toString(), got.get("body"));
      // Requests are sent as JSON whatever the method.
      assertEquals("application/json", got.get("type"));
    }
  }

  @Test
  public void failureTextAndWrongUrl() throws Exception {
    Page page = Page.start();
    String tag = ajax(page, "post", base + "/fail", new JSONObject());
    JSONObject error = page.event("ajax:error").getJSONObject("data");
    assertEquals(tag, error.get("tag"));
    assertEquals(500, error.get("statusCode"));
    assertEquals("POST", error.getJSONObject("data").get("method"));

    // A 200 reply that is not JSON still counts as an error, with the raw text as its data.
    tag = ajax(page, "get", base + "/text", new JSONObject());
    error = page.event("ajax:error").getJSONObject("data");
    assertEquals(tag, error.get("tag"));
    assertEquals(200, error.get("statusCode"));
    assertEquals("plain words", error.get("data"));

    int before = page.messages().size();
    // An ftp URL is rejected at once without a type.
    JSONObject a = page.call("Core", "ajax", new JSONObject().put("url", "ftp://127.0.0.1/x").put("data", new JSONObject()));
    assertEquals("{\"status\":false,\"data\":\"Wrong url!\"}", a.toString());
    Page.idle();
    // Only one message is added, so no ajax events are fired for a rejected URL.
    assertEquals(before + 1, page.messages().size());
  }
}
