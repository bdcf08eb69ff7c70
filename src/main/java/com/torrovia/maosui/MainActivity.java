/*
 * Hosts the web app in a Crosswalk view. onCreate picks the page URL, applies the status-bar style
 * and starts the permission requests; onXWalkReady later builds the view, settings and JS bridge
 * and loads the page. The jsBridge field stays null until onXWalkReady runs, so lifecycle and
 * intent handlers check it before use. Back presses, active-state events from the default EventBus
 * and notification intents are turned into page events or timer changes through the bridge and
 * view. Runtime permissions are requested one at a time, and each result triggers the next
 * request.
 */
package com.torrovia.maosui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.torrovia.base.plugins.StatServicePlugin;
import com.torrovia.core.HybridApplication;
import com.torrovia.core.JSBridge;
import com.torrovia.core.MSWebViewClient;
import com.torrovia.core.utils.AndroidBug5497Workaround;
import com.torrovia.core.utils.EventBusHelper;
import com.torrovia.core.utils.UtilsHelper;
import com.torrovia.maosui.config.PermissionConfig;
import com.torrovia.maosui.service.LocationService;
import com.torrovia.upgradesplash.SplashUpgradeUtils;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xwalk.core.XWalkActivity;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

public class MainActivity extends XWalkActivity {

  /**
   * Overwritten in onCreate on both branches, so this default is not the URL that gets loaded.
   */
  private String baseUrl = "file:///android_asset/web/index.html";
  /**
   * Appended to baseUrl at load time; null when the intent has no "url" extra.
   */
  private String urlHash = "";
  /**
   * Created in initSettings during onXWalkReady and null before that.
   */
  private JSBridge jsBridge;
  private XWalkView walkView;
  private boolean firstLoadWebApp = true;
  private Handler handler = new Handler();
  /**
   * True while the view's timers run; it lets the active handler resume them only after a recorded
   * pause.
   */
  private boolean walkViewStatus = true;
  private boolean TRANSLUCENT_STATUS_BAR_STATE;//透明状态栏的状态是不是起作用了

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration makes app_active_state_change receive tagged posts; onDestroy undoes it first.
    EventBus.getDefault().register(this);

    startService(new Intent(this, LocationService.class));

    // Must run before any content view is set, and here the content view is only set in
    // onXWalkReady.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);

    // Computed before the view exists and read later in onXWalkReady and in the flag injected into
    // the page.
    TRANSLUCENT_STATUS_BAR_STATE = setTranslucentStatusBar();
    String webAppUrl= SplashUpgradeUtils.getInstance(this).getWebAppUrl();
    String appUrl= getIntent().getStringExtra("appUrl");
    // Either branch leaves baseUrl equal to webAppUrl, because the extra is taken only when it is
    // longer than 7 characters and identical to it. Example: an appUrl of "x" gives webAppUrl, and
    // an appUrl equal to webAppUrl gives the same value.
    if(appUrl!=null && appUrl.length()>7 && appUrl.equals(webAppUrl)){
      baseUrl=appUrl;
    }else{
      baseUrl= webAppUrl;
    }
    urlHash = getIntent().getStringExtra("url");

    // checkPermission requests at most one permission here, and onRequestPermissionsResult carries
    // on from that one.
    if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
      checkPermission();
    }
  }

  /**
   * All view setup waits for this callback, which runs once the Crosswalk runtime is available.
   */
  @Override
  protected void onXWalkReady() {
    setContentView(R.layout.activity_main);
    walkView = (XWalkView) findViewById(R.id.walkView1);

    // Debug builds show a toast and enable remote debugging of the page.
    if (HybridApplication.DEBUG) {
      Toast.makeText(this, "Run in debug mode", Toast.LENGTH_LONG).show();
      XWalkPreferences.setValue("remote-debugging", true);
    }
    // The layout workaround is applied only when the translucent bar was actually set, and only on
    // KitKat and later.
    if(TRANSLUCENT_STATUS_BAR_STATE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
      AndroidBug5497Workaround.assistActivity(this);

    initSettings();
    // Example: a baseUrl ending in "index.html" with a url extra of "#/order" loads
    // "index.html#/order"; a null extra adds nothing.
    walkView.load(baseUrl+(urlHash!=null?urlHash:""), null);
    // A launch from a notification replays the launch intent through onNewIntent, so the payload
    // reaches the page after the bridge exists.
    if(getIntent().getBooleanExtra("fromNotificaiton",false))
      onNewIntent(getIntent());
  }

  /**
   * Sets the user agent and text zoom, back-key handling, the JS bridge with its client hooks, and
   * the bridge plugins; walkView must already be assigned.
   */
  private void initSettings() {

    XWalkSettings settings = walkView.getSettings();
    String userAgent = settings.getUserAgentString();
    PackageInfo appPackageInfo = UtilsHelper.getAppPackageInfo(this);
    // Example: a stock agent plus versionName "2.1.0" becomes "<agent> MSNative 2.1.0". When
    // package info is null the agent is left unchanged.
    if(appPackageInfo!=null) {
      userAgent += " MSNative " + appPackageInfo.versionName;
      settings.setUserAgentString(userAgent);
    }
    // Fixes page text at 100% so the system font-size setting does not scale it.
    settings.setTextZoom(100);

    walkView.setOnKeyListener(new View.OnKeyListener() {
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          // Back is handed to the page as "btnBack" once, on key-up, and always consumed; the page
          // decides what back does.
          if (event.getAction() == KeyEvent.ACTION_UP)
            jsBridge.dispatchEvent("btnBack", event.getCharacters());
          result = true;
        }
        return result;
      }
    });

    // The anonymous client overrides two hooks. The bridge must exist before the plugins below are
    // loaded into it.
    jsBridge = JSBridge.bindJSInterface(this, walkView,new MSWebViewClient(this,walkView){
      @Override
      public void onLoadStarted(XWalkView view, String url) {
        // For page, root or script loads, tells the page whether it lies under the status bar. The
        // flag is true if the translucent style was set or if the view is as tall as the screen.
        if (url.contains("index.html") || url.endsWith("/") || url.endsWith(".js"))
          view.evaluateJavascript("window.ANDROID_TRANSLUCENT_STATUS_BAR=" + (TRANSLUCENT_STATUS_BAR_STATE || view.getHeight()==UtilsHelper.getScreenSize(view.getContext()).y), null);
        super.onLoadStarted(view, url);
      }

      @Override
      public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
        // When the stat plugin's check on the URL returns true, null lets the runtime load the
        // request normally; otherwise the superclass decides.
        return StatServicePlugin.BaiduStatJSInterface(MainActivity.this, request.getUrl().toString())?null: super.shouldInterceptLoadRequest(view, request);
      }
    });

    jsBridge.loadPlugin("SplashUpgrade");
    jsBridge.loadPlugin("GeXinPush");
    jsBridge.loadPlugin("StatService");
  }

  /**
   * Receives events tagged app_active_state_change from the default EventBus and does nothing
   * until walkView exists.
   */
  @Subscriber(tag = "app_active_state_change")
  void app_active_state_change(boolean active) {
    if (walkView != null) {
      if (!active) {
        // Going inactive resumes and then pauses the timers, and marks them paused.
        walkView.resumeTimers();
        walkView.pauseTimers();
        walkViewStatus = false;
      } else if (!walkViewStatus) {
        walkView.resumeTimers();
        walkViewStatus =true;
        System.out.println("WVJB: resumeTimers");
      }
    }
  }

  @Override
  protected void onPause() {
    // The null check covers a pause that happens before onXWalkReady has created the bridge.
    if(jsBridge!=null)
      jsBridge.onPause();
    super.onPause();
  }
  @Override
  protected void onResume() {
    super.onResume();
    if(jsBridge!=null)
      jsBridge.onResume();
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean result = false;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (walkView != null)
        jsBridge.dispatchEvent("btnBack", event.getCharacters());
      result = true;
    }
    else
      result = super.onKeyUp(keyCode, event);
    return result;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The "message" extra goes to the page as a payload event, and it is dropped if the bridge is
    // not built yet.
    if(intent.getBooleanExtra("fromNotificaiton",false)) {
      String msg = intent.getStringExtra("message");

      System.out.println("WVJB: fromNotificaiton");
      if(jsBridge!=null){
        jsBridge.dispatchEvent("GeTuiSdkDidReceivePayload", msg);
      }
    }
    if(intent.getBooleanExtra("fromShowNotify",false)) {
      System.out.println("WVJB: fromShowNotify");
      // A missing ID reads as 0, so only positive IDs are posted to that ID's bus.
      int notifyID = intent.getIntExtra("fromShowNotifyID", 0);
      if(notifyID>0)
        EventBusHelper.getShowNotifyBus(notifyID).post(intent, "fromShowNotify");
    }
  }

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    if (jsBridge != null)
      jsBridge.onDestroy();
    if (walkView != null)
      walkView.onDestroy();
    super.onDestroy();
    startService(new Intent(this, LocationService.class));
  }

  /**
   * 设置透明状态栏
   */
  public boolean setTranslucentStatusBar() {
    // Returns true only when a translucent bar was applied. The brand is matched by substring of
    // the lowercased Build.BRAND: the two named brands need KitKat and get light modes 2 or 1, any
    // other brand needs Lollipop and gets mode 3, and older devices get false.
    String manufacturer = Build.BRAND.toLowerCase();
    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT && (manufacturer.contains("meizu") || manufacturer.contains("xiaomi"))) {
      StatusBarUtil.transparencyBar(this);
      if (manufacturer.contains("meizu")) {
        StatusBarUtil.StatusBarLightMode(this, 2);
      } else if (manufacturer.contains("xiaomi")) {
        StatusBarUtil.StatusBarLightMode(this, 1);
      }

      return true;
    }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      StatusBarUtil.transparencyBar(this);
      StatusBarUtil.StatusBarLightMode(this, 3);
      return true;
    }
    return false;
  }
  /**
   * The && chain stops at the first permission not yet granted, so one call requests at most that
   * permission and returns false. It returns true only when all nine are granted.
   */
  public boolean checkPermission() {
    return checkSelfPermission("android.permission.RECORD_AUDIO", PermissionConfig.PERMISSION_RECORD_AUDIO) && checkSelfPermission("android.permission.CAMERA", PermissionConfig.PERMISSION_CAMERA) &&
      checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE", PermissionConfig.PERMISSION_WRITE_EXTERNAL_STORAGE) && checkSelfPermission("android.permission.ACCESS_FINE_LOCATION", PermissionConfig.PERMISSION_ACCESS_FINE_LOCATION)
      && checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION", PermissionConfig.PERMISSION_ACCESS_COARSE_LOCATION) && checkSelfPermission("android.permission.ACCESS_NETWORK_STATE", PermissionConfig.PERMISSION_ACCESS_NETWORK_STATE) &&
      checkSelfPermission("android.permission.ACCESS_WIFI_STATE", PermissionConfig.PERMISSION_ACCESS_WIFI_STATE) && checkSelfPermission("android.permission.CHANGE_WIFI_STATE", PermissionConfig.PERMISSION_CHANGE_WIFI_STATE) &&
      checkSelfPermission("android.permission.ACCOUNT_MANAGER", PermissionConfig.PERMISSION_ACCOUNT_MANAGER);

   }

  /**
   * Returns true if the permission is already granted. Otherwise it requests just this permission
   * under requestCode and returns false, and the answer arrives later in
   * onRequestPermissionsResult.
   */
  public boolean checkSelfPermission(String permission, int requestCode) {
    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) { //如果  没有这个权限
      ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);//传入回调
      return false;
    } else
      return true;
  }
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Each result requests the next permission in the chain, granted or not
    switch (requestCode) {
      // The chain follows checkPermission's order: audio, camera, storage, fine and coarse
      // location, network state, Wi-Fi state, Wi-Fi change, then account manager.
      case PermissionConfig.PERMISSION_RECORD_AUDIO://麦克风
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkSelfPermission("android.permission.CAMERA",PermissionConfig.PERMISSION_CAMERA);
          } else {
            checkSelfPermission("android.permission.CAMERA",PermissionConfig.PERMISSION_CAMERA);
          }
          break;
      case PermissionConfig.PERMISSION_CAMERA://camera
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE",PermissionConfig.PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else {
          checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE",PermissionConfig.PERMISSION_WRITE_EXTERNAL_STORAGE);
        }
        break;
      case PermissionConfig.PERMISSION_WRITE_EXTERNAL_STORAGE:  //storage
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          checkSelfPermission("android.permission.ACCESS_FINE_LOCATION",PermissionConfig.PERMISSION_ACCESS_FINE_LOCATION);
        } else {
          checkSelfPermission("android.permission.ACCESS_FINE_LOCATION",PermissionConfig.PERMISSION_ACCESS_FINE_LOCATION);
        }
        break;
      case PermissionConfig.PERMISSION_ACCESS_FINE_LOCATION:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION",PermissionConfig.PERMISSION_ACCESS_COARSE_LOCATION);
        } else {
          checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION",PermissionConfig.PERMISSION_ACCESS_COARSE_LOCATION);
        }
        break;
      case PermissionConfig.PERMISSION_ACCESS_COARSE_LOCATION:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          checkSelfPermission("android.permission.ACCESS_NETWORK_STATE",PermissionConfig.PERMISSION_ACCESS_NETWORK_STATE);
        }else{
          checkSelfPermission("android.permission.ACCESS_NETWORK_STATE",PermissionConfig.PERMISSION_ACCESS_NETWORK_STATE);
        }
        break;
      case PermissionConfig.PERMISSION_ACCESS_NETWORK_STATE:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          checkSelfPermission("android.permission.ACCESS_WIFI_STATE",PermissionConfig.PERMISSION_ACCESS_WIFI_STATE);
        }else{
          checkSelfPermission("android.permission.ACCESS_WIFI_STATE",PermissionConfig.PERMISSION_ACCESS_WIFI_STATE);
        }
        break;
      case PermissionConfig.PERMISSION_ACCESS_WIFI_STATE:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          checkSelfPermission("android.permission.CHANGE_WIFI_STATE",PermissionConfig.PERMISSION_CHANGE_WIFI_STATE);
        }else{
          checkSelfPermission("android.permission.CHANGE_WIFI_STATE",PermissionConfig.PERMISSION_CHANGE_WIFI_STATE);
        }
        break;
      case PermissionConfig.PERMISSION_CHANGE_WIFI_STATE:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          checkSelfPermission("android.permission.ACCOUNT_MANAGER",PermissionConfig.PERMISSION_ACCOUNT_MANAGER);
        }else{
          checkSelfPermission("android.permission.ACCOUNT_MANAGER",PermissionConfig.PERMISSION_ACCOUNT_MANAGER);
        }
        break;
      // This is the last link, so nothing follows whatever the result.
      case PermissionConfig.PERMISSION_ACCOUNT_MANAGER:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        }
        break;
      default:
        break;

    }
  }

}
