/*
 * Tests the "Alipay" bridge action "payOrder". An order is given as a JSON object of fields or as
 * a ready query string, and a PayTask test switch decides whether payment succeeds. A missing or
 * incomplete order must be rejected with a parameter error.
 */
package com.torrovia.base.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.torrovia.maosui.Page;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlipayActionTest {
  /**
   * The paid flag is reset after each test so a successful payment cannot leak into later tests.
   */
  @After
  public void unpaid() {
    PayTask.setPaidForTest(false);
  }

  /**
   * The payment answers later, so the request id is polled until an answer arrives.
   */
  private static JSONObject pay(Page page, Object order) throws Exception {
    String id = page.request("Alipay", "payOrder", new JSONObject().putOpt("order", order));
    Page.await(() -> page.answer(id) != null);
    return page.answer(id);
  }

  @Test
  public void orderObjectOrStringGoesToPaymentAndBack() throws Exception {
    Page page = Page.start();
    JSONObject order = new JSONObject();
    // Every required field is filled with its own name so the order is complete.
    for (String k : "partner sellerId outTradeNo subject body totalFee notifyUrl service paymentType inputCharset itBPay showUrl signType".split(" ")) {
      order.put(k, k);
    }
    // The sign includes '+' and '=', characters that must survive encoding into the order.
    order.put("sign", "a+b=");
    JSONObject unpaid = pay(page, order);
    // Unpaid gives status false with code 6001 and its cancel memo.
    assertEquals(false, unpaid.get("status"));
    assertEquals("6001", unpaid.getJSONObject("data").get("resultStatus"));
    assertEquals("用户中途取消", unpaid.getJSONObject("data").get("memo"));

    PayTask.setPaidForTest(true);
    // A string order is passed through as is, and the result string starts with it.
    JSONObject paid = pay(page, "partner=\"p\"&total_fee=\"0.01\"");
    assertEquals(true, paid.get("status"));
    assertEquals("9000", paid.getJSONObject("data").get("resultStatus"));
    assertTrue(paid.getJSONObject("data").getString("result").startsWith("partner=\"p\"&total_fee=\"0.01\""));
  }

  @Test
  public void missingOrIncompleteOrderAnswersParameterError() throws Exception {
    Page page = Page.start();
    assertEquals("参数错误!", page.call("Alipay", "payOrder", new JSONObject()).get("data"));
    // An order object holding only a partner counts as incomplete.
    assertEquals("参数错误!", page.call("Alipay", "payOrder", new JSONObject().put("order", new JSONObject().put("partner", "p"))).get("data"));
  }
}
