/*
 * Checks how the page's web view client handles non-web url schemes: dial and text-message schemes
 * start the matching intents, and the ms scheme is posted on the event bus under tag
 * call_ms_scheme, where this test subscribes to record it.
 */
package com.torrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.torrovia.maosui.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@RunWith(RobolectricTestRunner.class)
public class MSWebViewClientTest {
  private Uri msUri;

  @Subscriber(tag = "call_ms_scheme")
  void ms(Uri uri) {
    msUri = uri;
  }

  @Test
  public void urlSchemes() {
    Page page = Page.start();
    MSWebViewClient client = (MSWebViewClient) page.view.getJavascriptInterfaces().get("WVJBInterface");
    ShadowActivity shadow = shadowOf(page.activity);
    // Clears earlier starts so each getNextStartedActivity reads the intent from the url just
    // loaded.
    shadow.clearNextStartedActivities();

    // All three dial forms, with or without slashes, become the same tel: view intent.
    for (String url : new String[] {"tel://10086", "phone://10086", "phone:10086"}) {
      assertNull(client.shouldInterceptLoadRequest(page.view, () -> Uri.parse(url)));
      Intent dial = shadow.getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, dial.getAction());
      assertEquals("tel:10086", dial.getDataString());
    }

    // The body query parameter moves to the sms_body extra, and the data becomes smsto: with the
    // number only.
    for (String url : new String[] {"sms://10086?body=hi", "sms:10086?body=hi"}) {
      client.shouldInterceptLoadRequest(page.view, () -> Uri.parse(url));
      Intent sms = shadow.getNextStartedActivity();
      assertEquals(Intent.ACTION_SENDTO, sms.getAction());
      assertEquals("smsto:10086", sms.getDataString());
      assertEquals("hi", sms.getStringExtra("sms_body"));
    }

    // Registering this instance lets the ms subscriber receive the uri the client posts.
    EventBus.getDefault().register(this);
    client.shouldInterceptLoadRequest(page.view, () -> Uri.parse("ms://share?id=1"));
    assertEquals("ms://share?id=1", String.valueOf(msUri));
  }
}
