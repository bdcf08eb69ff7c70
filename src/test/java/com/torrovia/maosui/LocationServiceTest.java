package com.torrovia.maosui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.*;

import com.torrovia.maosui.common.LocalLocation;
import com.torrovia.maosui.service.LocationService;
import com.torrovia.maosui.utils.LocationDatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
  private static final long T = System.currentTimeMillis();

  private static Location fix(String provider, double lat, float accuracy, long after) {
    Location l = new Location(provider);
    l.setLatitude(lat);
    l.setLongitude(lat + 90);
    l.setAccuracy(accuracy);
    l.setTime(T + after);
    return l;
  }

  @Test
  public void fixesAreStoredUnderThePagesUserIdWithNetworkFallback() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Page page = Page.start();
    shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    Robolectric.buildService(LocationService.class, shadowOf(page.activity).getNextStartedService()).create().startCommand(0, 1);
    ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));

    lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 30, 10, 0));
    page.call("Core", "setValue", new JSONObject().put("key", "userId").put("value", 7));
    lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    Page.idle();
    // newer but less accurate and from another provider: not better
    lm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 31, 100, 60000));
    Page.idle();
    lm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 32, 500, 180000));
    Page.idle();

    List<LocalLocation> stored = new LocationDatabaseHelper(app).getUnPushLocation();
    assertEquals(2, stored.size());
    assertEquals(0, stored.get(0).getUserId());
    assertEquals(30, stored.get(0).getLat(), 0);
    assertEquals(7, stored.get(1).getUserId());
    assertEquals(32, stored.get(1).getLat(), 0);
    assertEquals(122, stored.get(1).getLng(), 0);
  }
}
