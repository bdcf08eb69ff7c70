/*
 * Checks that a connectivity broadcast reaches the page as a networkChanged event. Clearing the
 * active network before the broadcast makes the report the no-network case, status 0 with
 * statusString none.
 */
package com.torrovia.base.classes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.torrovia.maosui.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusReceiverTest {

  @Test
  public void connectivityBroadcastReachesPage() throws Exception {
    Page page = Page.start();
    Context app = RuntimeEnvironment.getApplication();
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    // Broadcast delivery is posted to the main looper, so the event exists only after idling.
    Page.idle();
    JSONObject data = page.event("networkChanged").getJSONObject("data");
    assertEquals(0, data.getInt("status"));
    assertEquals("none", data.getString("statusString"));
  }
}
