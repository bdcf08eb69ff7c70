/*
 * Exercises WebActivity, which hosts an XWalkView. The tests cover page loading, the header title
 * and progress bar, full-screen toggling from the "js" event bus, and back-key history. They also
 * cover the popup menu that the page reshapes through the "changeWebMenu" bridge handler, QR
 * scanning through MipcaActivityCapture with a synthetic camera frame, sharing routed to
 * SocialAction, and download handling through DownloadManager. Pages speak to the activity by
 * sending JSON messages through the "WVJBInterface" client, and Page.idle() is run after each step
 * so queued work finishes before asserting.
 */
package com.torrovia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.hardware.Camera;
import android.os.Environment;
import android.view.*;
import android.widget.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torrovia.base.action.SocialAction;
import com.torrovia.core.*;
import com.torrovia.core.action.ActionManager;
import com.torrovia.core.utils.EventBusHelper;
import com.torrovia.hybridcore.R;
import com.torrovia.maosui.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.xwalk.core.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
  /**
   * Two loopback URLs give the view a two-entry history for back and forward checks.
   */
  private static final String A = "http://127.0.0.1/a.html", B = "http://127.0.0.1/b.html";
  private final Application app = RuntimeEnvironment.getApplication();
  private WebActivity a;
  private XWalkView view;

  /**
   * Every test starts at page A and keeps the activity and its web view in fields for the helpers
   * below.
   */
  private void open() {
    Page.resetSingletons();
    a = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtra("url", A)).setup().get();
    view = a.findViewById(R.id.webView);
  }

  private String title() {
    return ((TextView) a.findViewById(R.id.header_title_text)).getText().toString();
  }

  /**
   * A full down-then-up pair is dispatched, as the activity sees a real back press, then idles so
   * navigation or finishing completes.
   */
  private void back() {
    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    Page.idle();
  }

  /**
   * Simulates a page calling a native handler by sending the bridge's message JSON, with
   * handlerName and data, through the registered interface.
   */
  private void page(String handler, JSONObject data) throws Exception {
    ((WVJBWebViewClient) view.getJavascriptInterfaces().get("WVJBInterface"))
        .sendMessage(new JSONObject().put("handlerName", handler).put("data", data).toString());
    Page.idle();
  }

  /** Opens the menu, taps that item if shown, answers the titles. */
  private List<Object> menu(String tap) {
    // Each menu tap shows a new popup, read back as the latest popup window of the application.
    a.findViewById(R.id.header_menu_btn).performClick();
    ListView l = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
    List<Object> titles = new ArrayList<>();
    for (int i = 0; i < l.getCount(); i++) titles.add(((Map<?, ?>) l.getItemAtPosition(i)).get("title"));
    if (titles.contains(tap)) l.performItemClick(null, titles.indexOf(tap), 0);
    else a.findViewById(R.id.header_menu_btn).performClick();
    Page.idle();
    return titles;
  }

  @Test
  public void loadsUrlWithProgressAndTitleHidesHeaderGoesBack() {
    open();
    // Only A is loaded when the activity starts.
    assertEquals(List.of(A), view.getLoadedUrls());
    assertEquals(A, title());
    ProgressBar bar = a.findViewById(R.id.progressBar);
    // The bar reaches 100 and hides once loading ends.
    assertEquals(100, bar.getProgress());
    assertEquals(View.GONE, bar.getVisibility());
    // Posting true with tag "fullScreen" hides the header layout, and false shows it again.
    EventBusHelper.getEventBus("js").post(true, "fullScreen");
    Page.idle();
    assertEquals(View.GONE, a.findViewById(R.id.relativeLayout).getVisibility());
    EventBusHelper.getEventBus("js").post(false, "fullScreen");
    Page.idle();
    assertEquals(View.VISIBLE, a.findViewById(R.id.relativeLayout).getVisibility());

    view.load(B, null);
    Page.idle();
    assertEquals(B, title());
    // The first back press goes back in history from B to A, restoring A's title, and the activity
    // stays open.
    back();
    assertEquals(A, view.getUrl());
    assertEquals(A, title());
    assertFalse(a.isFinishing());
    // With no history left, back closes the activity.
    back();
    assertTrue(a.isFinishing());
  }

  private static byte[] frame(Camera.Size s, String text) throws Exception {
    // NV21 holds one luma byte per pixel followed by half as many chroma bytes; for example, 640
    // by 480 needs 307200 plus 153600, so 460800 bytes.
    byte[] nv21 = new byte[s.width * s.height * 3 / 2];
    // 0xFF luma paints the whole frame white.
    Arrays.fill(nv21, (byte) 0xFF);
    BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, s.width, s.height);
    // Index i maps to column i % width and row i / width; each dark QR module becomes black luma,
    // and chroma stays untouched.
    for (int i = 0; i < s.width * s.height; i++) if (m.get(i % s.width, i / s.width)) nv21[i] = 0;
    return nv21;
  }

  @Test
  public void menuFollowsChangeWebMenuAndActsOnEachItemScanIncluded() throws Exception {
    open();
    // Before the page asks for other items, reload is the only entry.
    assertEquals(List.of("重新载入"), menu(null));
    // The page turns on scan, copy, reload and share; back or forward entries are added from
    // history.
    page("changeWebMenu", new JSONObject().put("scan", true).put("copy", true).put("reload", true).put("share", true));
    view.load(B, null);
    // The titles come from before the tap: with B loaded, back is offered; tapping it returns to
    // A.
    assertEquals(List.of("扫一扫", "复制链接", "后退", "重新载入", "分享"), menu("后退"));
    assertEquals(A, view.getUrl());
    // At A with B ahead, the same slot now offers forward instead of back.
    assertEquals(List.of("扫一扫", "复制链接", "前进", "重新载入", "分享"), menu("前进"));
    assertEquals(B, view.getUrl());
    menu("复制链接");
    assertEquals(B, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
    assertEquals(B, ShadowToast.getTextOfLatestToast());
    // Reload is detected by more scripts being run on the view after the tap.
    int scripts = view.getEvaluatedScripts().size();
    menu("重新载入");
    assertTrue(view.getEvaluatedScripts().size() > scripts);

    // Back to A, so the scan result B below is seen as a new navigation.
    view.load(A, null);
    menu("扫一扫");
    IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
    // The scanner is started for a result with request code 9009.
    assertEquals(9009, scan.requestCode);
    MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent).setup().get();
    // The capture activity's private camera is read by reflection so preview frames can be pushed
    // into its callback.
    Field f = MipcaActivityCapture.class.getDeclaredField("camera");
    f.setAccessible(true);
    Camera camera = (Camera) f.get(capture);
    Camera.Size size = camera.getParameters().getPreviewSize();
    // An all-zero frame holds no readable code, so the scanner keeps running.
    shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
    assertFalse(capture.isFinishing());
    // A frame holding B in QR form decodes, and the scanner finishes with B as its result.
    shadowOf(camera).invokePreviewCallback(frame(size, B));
    assertTrue(capture.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
    assertEquals(B, shadowOf(capture).getResultIntent().getStringExtra("result"));

    shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
    // A scan result that is a URL is loaded in the web view.
    assertEquals(B, view.getUrl());
    // A result that is plain text opens QResultActivity with that text instead.
    shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "你好"));
    Intent text = shadowOf(a).getNextStartedActivity();
    assertEquals(QResultActivity.class.getName(), text.getComponent().getClassName());
    assertEquals("你好", text.getStringExtra("result"));
  }

  public static class RecordingSocial extends SocialAction {
    /**
     * Static so the test can read the params after the menu call, which reaches this instance
     * through ActionManager rather than through a reference the test holds.
     */
    static WParams shared;

    @Override
    public void showShareActionSheet(WRequest request, WResponse response) {
      shared = request.params;
      super.showShareActionSheet(request, response);
    }
  }

  @Test
  public void shareSendsSetWebShareInfoValues() throws Exception {
    open();
    RecordingSocial social = new RecordingSocial();
    social.init(a, view, (WVJBWebViewClient) view.getJavascriptInterfaces().get("WVJBInterface"));
    // Puts the recording instance under "SocialAction" in ActionManager's private instance map, so
    // the share menu item reaches it.
    Field f = ActionManager.class.getDeclaredField("_actionInstances");
    f.setAccessible(true);
    ((Map<String, Object>) f.get(ActionManager.getInstance(a, view, null))).put("SocialAction", social);
    page("changeWebMenu", new JSONObject().put("share", true));
    page("setWebShareInfo", new JSONObject().put("title", "标题").put("text", "正文")
        .put("url", "http://127.0.0.1/s").put("image", "http://127.0.0.1/s.png"));
    menu("分享");
    WParams p = RecordingSocial.shared;
    // titleUrl is expected to repeat the url value given to setWebShareInfo.
    assertEquals(List.of("标题", "正文", "http://127.0.0.1/s", "http://127.0.0.1/s", "http://127.0.0.1/s.png"),
        List.of(p.getString("title"), p.getString("text"), p.getString("url"), p.getString("titleUrl"), p.getString("image")));
    AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("分享到", shadowOf(panel).getTitle());
    // Choosing the first target in the "分享到" panel ends with a success toast.
    shadowOf(panel).clickOnItem(0);
    assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
  }

  /**
   * Taps the positive button of the latest support-library dialog and idles so its action runs.
   */
  private void confirm() {
    ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Page.idle();
  }

  @Test
  public void downloadAsksThenEnqueuesAndOffersToOpen() throws Exception {
    open();
    // The download listener is private to XWalkView, so it is read by reflection to simulate a
    // page starting a download.
    Field f = XWalkView.class.getDeclaredField("downloadListener");
    f.setAccessible(true);
    XWalkDownloadListener listener = (XWalkDownloadListener) f.get(view);
    String url = "http://127.0.0.1/files/report.pdf";
    DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    // A content length of 2048 bytes is shown as 2048 / 1024 = "2.00KB", and the file name is
    // taken from the last path segment.
    listener.onDownloadStart(url, "", "", "application/pdf", 2048);
    Page.idle();
    assertEquals("文件名：report.pdf\n文件大小：2.00KB",
        ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    confirm();
    DownloadManager.Request request = shadowOf(dm).getRequest(0); // Robolectric's first id
    assertEquals(url, shadowOf(request).getUri().toString());
    // The file is saved to the public Downloads folder under its URL name.
    assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf").getPath(),
        shadowOf(request).getDestination().getPath());
    shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
    // Marking the request successful and broadcasting completion with id 0 makes the activity
    // prompt to open the file.
    app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
    Page.idle();
    // The second confirm accepts that prompt, which starts an ACTION_VIEW intent on the downloaded
    // file.
    confirm();
    Intent open = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, open.getAction());
    assertEquals(shadowOf(request).getDestination(), open.getData());
  }
}
