/*
 * Background service that starts watching the position on each start command. For each fix it
 * saves a LocalLocation, with the currently stored user id, to the location database. Watching
 * stops when the service is destroyed. Binding returns null, so the service can only be started.
 */
package com.torrovia.maosui.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.torrovia.base.classes.GeoLocation;
import com.torrovia.core.utils.KVStorage;
import com.torrovia.maosui.common.LocalLocation;
import com.torrovia.maosui.utils.LocationDatabaseHelper;

/**
 * 记录位置：每个定位结果连同页面用 Core.setValue("userId") 存的用户 id（没有为 0）存入 msLocation.db。
 */
public class LocationService extends Service {
    private GeoLocation geoLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        geoLocation = new GeoLocation(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        geoLocation.watchPosition(new GeoLocation.OnLocationChangedListener() {
            @Override
            public void onChanged(Location location) {
                if (location == null) return; // 定位失败
                LocalLocation localLocation = new LocalLocation();
                try {
                    // The stored value passes through String.valueOf and double parsing, so 12,
                    // 12.0 or "12" all give 12. A missing key becomes "null", which throws and
                    // leaves the id at 0.
                    localLocation.setUserId((int) Double.parseDouble(String.valueOf(KVStorage.getValueForKey(LocationService.this, "userId"))));
                } catch (NumberFormatException e) {
                    // 没有用户 id：0
                }
                localLocation.setLat(location.getLatitude());
                localLocation.setLng(location.getLongitude());
                // A new database helper is created for each fix.
                new LocationDatabaseHelper(LocationService.this).setLocation(localLocation);
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        geoLocation.stopWatchPosition();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
