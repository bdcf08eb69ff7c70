/*
 * Splash screen that waits for the Crosswalk runtime, forwards to MainActivity with the stored
 * web-app URL and version flag, and then finishes itself. It reports page start and end to the
 * stats service.
 */
package com.torrovia.maosui;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.torrovia.upgradesplash.SplashUpgradeUtils;

import org.xwalk.core.XWalkActivity;

public class StartActivity extends XWalkActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired with onPageEnd in onDestroy; both are keyed by the class name.
    StatService.onPageStart(this, this.getClass().getName());
  }

  @Override
  protected void onXWalkReady() {
    setContentView(R.layout.activity_start);
    // A version code of 0 is passed on as firstStartApp = true.
    int ver= SplashUpgradeUtils.getWebAppVersionCode(this);
    String appUrl= SplashUpgradeUtils.getInstance(this).getWebAppUrl();
    Intent intent = new Intent(this, MainActivity.class);
    // SINGLE_TOP reuses a MainActivity that is already on top instead of stacking a new one.
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("firstStartApp", ver==0);
    if(appUrl!=null && appUrl.length()>7){
      intent.putExtra("appUrl",appUrl);
    }
    startActivity(intent);
    overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    // Finishing removes the splash, so back does not return to it.
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    StatService.onPageEnd(this,this.getClass().getName());
  }
}
