/*
 * Delivers location fixes to a caller callback, preferring GPS and falling back to the network
 * provider. getCurrentPosition and watchPosition each install a wrapper as
 * onLocationChangedListener and start GPS updates, or network updates when the device has no GPS
 * provider. Two MSLocationListener instances, one per provider tag, filter each fix through
 * isBetterLocation, store the winner in currentBestLocation and forward it to the wrapper.
 * Provider status and enable/disable callbacks switch providers, and stopGetLocation removes both
 * listeners.
 */
package com.torrovia.base.classes;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.widget.Toast;

public class GeoLocation {

	/**
	 * Age in milliseconds (120000 ms) beyond which isBetterLocation treats one fix as
	 * significantly newer or older than the other.
	 */
	private static final int TWO_MINUTES = 120000;

	private LocationManager mLocationManager;// 位置管理器
	private Criteria mCriteria;// 查询条件
	private Context mContext;
	/**
	 * Best fix seen so far by either listener; every new fix is compared against it, and stopping
	 * updates does not reset it.
	 */
	private Location currentBestLocation;
	/**
	 * Wrapper installed by getCurrentPosition or watchPosition; MSLocationListener.updateLocation
	 * forwards fixes to it, and nothing is delivered while it is null.
	 */
	private OnLocationChangedListener onLocationChangedListener;
	private boolean isNetworkLocation;

	private final int GPS = 0;
	private final int NETWORK = 1;

	public GeoLocation(Context context)
	{
		mContext = context;
		Criteria criteria = new Criteria();
		// 查询精度：高
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 是否查询海拨：否
		criteria.setAltitudeRequired(false);
		// 是否查询方位角 : 否
		criteria.setBearingRequired(false);
		// 是否允许付费：是
		criteria.setCostAllowed(true);
		// 电量要求：低
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		mCriteria = criteria;

		mLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);

	}

	/**
	 * 获取当前位置
	 * 
	 * @param listener
	 */

	public void getCurrentPosition(final OnLocationChangedListener listener) {
		// One-shot wrapper: the first fix, or the null failure report, clears it before the caller
		// is called, but only if no later call has replaced it. Updates are not removed here, so
		// later fixes still refresh currentBestLocation without reaching a caller.
		onLocationChangedListener = new OnLocationChangedListener() {
			@Override
			public void onChanged(Location location) {
				if (onLocationChangedListener == this)
					onLocationChangedListener = null;
				if (listener != null)
					listener.onChanged(location);
			}
		};

		startGPSLocation(gpsLocationListener);

	}

	private void startNetworkLocation(LocationListener listener) {
		// isNetworkLocation stops network updates being requested twice. It is reset when the
		// network provider is disabled and when updates are stopped.
		if (mLocationManager != null && !isNetworkLocation) {

			isNetworkLocation = true;

			String provider = mLocationManager.getBestProvider(mCriteria, true);

			mLocationManager.requestLocationUpdates(provider, 0, 0, listener);

		}

	}

	private void startGPSLocation(LocationListener listener) {
		if (mLocationManager != null) {
			LocationProvider gps = mLocationManager.getProvider(LocationManager.GPS_PROVIDER);
			// With no GPS provider on the device, network updates start with the network listener,
			// whatever listener was passed in.
			if (gps == null) {
				// 没有 GPS：使用网络定位
				startNetworkLocation(networkLocationListener);
				return;
			}
			String provider = gps.getName();
			// GPS updates come at intervals of at least 2000 ms and after at least 50 m of
			// movement.
			mLocationManager.requestLocationUpdates(provider, 2000, 50,
					listener);

		}

	}

	public void stopGetLocation() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(networkLocationListener);
			mLocationManager.removeUpdates(gpsLocationListener);
			isNetworkLocation = false;
		}

	}

	/**
	 * 开启定位监听
	 * 
	 * @param listener
	 */
	public void watchPosition(final OnLocationChangedListener listener) {
		// Unlike getCurrentPosition, this wrapper stays installed and forwards every accepted fix
		// until stopWatchPosition or another call replaces it.
		onLocationChangedListener = new OnLocationChangedListener() {
			@Override
			public void onChanged(Location location) {
				if (listener != null)
					listener.onChanged(location);
			}
		};

		startGPSLocation(gpsLocationListener);

	}

	/**
	 * 停止定位追踪
	 */
	public void stopWatchPosition() {
		if (onLocationChangedListener != null)
			onLocationChangedListener = null;
		stopGetLocation();
	}

	private Location getLastLocation() {
		Location l = null;
		if (mLocationManager != null) {
			String provider = mLocationManager.getBestProvider(mCriteria, true);
			l = mLocationManager.getLastKnownLocation(provider);
		}
		return l;
	}

	/**
	 * Receives updates for one provider; both instances share currentBestLocation, so a fix from
	 * either provider passes only if it beats the latest accepted fix.
	 */
	class MSLocationListener implements LocationListener {

		private int listenType = 0;

		private boolean isRemove = false;

		public MSLocationListener(int type) {
			listenType = type;
		}

		@Override
		public void onLocationChanged(Location location) {
			if (isBetterLocation(location, currentBestLocation)) {
				currentBestLocation = location;
				updateLocation(currentBestLocation, listenType);
			}
			// Runs even when the fix was rejected, so the first non-null GPS fix ends network
			// updates.
			if(listenType==GPS&&location!=null&&!isRemove){
				//拿到gps的位置之后，关闭网络定位
				mLocationManager.removeUpdates(networkLocationListener);
				isRemove=true;
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// On OUT_OF_SERVICE a toast is shown and network updates are requested directly,
			// without going through the isNetworkLocation flag.
			if (status == LocationProvider.OUT_OF_SERVICE) {
				Toast.makeText(mContext, "GPS\u670d\u52a1\u4e22\u5931,\u5207\u6362\u81f3\u7f51\u7edc\u5b9a\u4f4d",
						Toast.LENGTH_SHORT).show();

				mLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0,
						networkLocationListener);

			}

		}

		@Override
		public void onProviderEnabled(String provider) {
			System.out.println("onProviderEnabled " + provider);

		}

		@Override
		public void onProviderDisabled(String provider) {
			System.out.println("onProviderDisabled " + provider);

			// A disabled GPS provider hands over to the network provider; a disabled network
			// provider ends its updates and reports a null location to the wrapper.
			if (listenType == GPS) {
				//如果监听的是gps
				
				mLocationManager.removeUpdates(gpsLocationListener);
				// 开启网络定位
				startNetworkLocation(networkLocationListener);

			} else {
				// listenType == NETWORK
				mLocationManager.removeUpdates(networkLocationListener);
				isNetworkLocation = false;
				// 停止定位 返回定位失败
				updateLocation(null, NETWORK);

			}

		}

		/**
		 * 更新位置
		 * 
		 * @param location 位置信息
		 * @param type     监听的类型 gps 还是 network
		 */

		public void updateLocation(Location location, int type) {
			if (onLocationChangedListener != null)
				onLocationChangedListener.onChanged(location);
		}

	}

	/**
	 * Field initializers run before the constructor body, so both listeners exist before any
	 * public method can start updates.
	 */
	private MSLocationListener networkLocationListener = new MSLocationListener(
			NETWORK);

	private MSLocationListener gpsLocationListener = new MSLocationListener(GPS);

	protected boolean isBetterLocation(Location location,
			Location currentBestLocation) {

		boolean isBetter = false;
		if (currentBestLocation == null) {
			isBetter = true;
		} else {

			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location,
			// use the new location
			if (isSignificantlyNewer) {
				isBetter = true;
				// If the new location is more than two minutes older, it must
				// be worse
			} else if (isSignificantlyOlder) {
				isBetter = false;
			} else {

				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
						.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(
						location.getProvider(),
						currentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness
				// and accuracy
				if (isMoreAccurate) {
					isBetter = true;
				} else if (isNewer && !isLessAccurate) {
					isBetter = true;
				} else if (isNewer && !isSignificantlyLessAccurate
						&& isFromSameProvider) {
					isBetter = true;
				}
			}

		}
		return isBetter;
	}

	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	public static interface OnLocationChangedListener {
		public void onChanged(Location location);
	};

}
