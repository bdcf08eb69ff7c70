/*
 * Robolectric tests for the Social action: a share sheet built from a list of platform codes, and
 * per-platform share, authorize and friend calls. Answers are flattened by result into one string
 * of status, state, platform code, platform name and error, so a single assertEquals checks them
 * all.
 */
package com.torrovia.base.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.torrovia.maosui.Page;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SocialActionTest {
  private static JSONObject platform(int code) throws Exception {
    return new JSONObject().put("platform", code);
  }

  private static String result(JSONObject answer) throws Exception {
    JSONObject d = answer.getJSONObject("data");
    // opt returns null when error is absent, so success answers end in null instead of throwing as
    // get would.
    return answer.get("status") + " " + d.get("state") + " " + d.get("platform") + " " + d.get("platformName") + " " + d.opt("error");
  }

  @Test
  public void shareSheetShowsListedPlatformsAndSharesToTheChosenOne() throws Exception {
    Page page = Page.start();
    // request returns a callback id rather than an answer, since the answer comes only after an
    // item in the sheet is chosen.
    String id = page.request("Social", "showShareActionSheet",
        new JSONObject().put("text", "").put("platforms", new JSONArray().put(1).put(997)));
    AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
    // Items follow the order of the platforms array, code 1 then code 997.
    assertEquals("[新浪微博, 微信好友]", Arrays.toString(shadowOf(sheet).getItems()));
    // Choosing the second item shares to code 997; Page.idle lets the answer be stored before it
    // is read.
    shadowOf(sheet).clickOnItem(1);
    Page.idle();
    assertEquals("true 1 997 Wechat null", result(page.answer(id)));
  }

  @Test
  public void platformCallsThroughTheStandInAndUnknownCodes() throws Exception {
    Page page = Page.start();
    assertEquals("true 1 1 SinaWeibo null", result(page.call("Social", "share", platform(1).put("image", "http://h/a.png"))));
    assertEquals("false 0 997 Wechat Wechat 未授权", result(page.call("Social", "authorize", platform(997))));
    assertEquals(false, page.call("Social", "hasAuthorized", platform(1)).get("status"));
    assertEquals(true, page.call("Social", "cancelAuthorize", platform(23)).get("status"));
    assertEquals("平台可能未授权", page.call("Social", "getFriends", platform(1)).get("data"));
    assertEquals("平台可能未授权", page.call("Social", "getUserInfo", platform(998)).get("data"));

    // Code 3 has no mapped platform, and each method reports that differently: share names the
    // code, authorize gives a fixed message, and the two authorization checks simply fail.
    assertEquals("not found platform by 3", page.call("Social", "share", platform(3)).get("data"));
    assertEquals("不支持的平台", page.call("Social", "authorize", platform(3)).get("data"));
    assertEquals(false, page.call("Social", "hasAuthorized", platform(3)).get("status"));
    assertEquals(false, page.call("Social", "cancelAuthorize", platform(3)).get("status"));
  }
}
