/* Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi): only the members that the app calls. */
package com.baidu.mapapi;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

/**
 * No device here: each registered listener gets one fix on the main thread, read from the system
 * properties mapapi.latitude and mapapi.longitude (default: Central, Hong Kong).
 */
public class MKLocationManager {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public boolean requestLocationUpdates(final LocationListener listener) {
		final Location location = new Location("mapapi");
		location.setLatitude(Double.parseDouble(System.getProperty("mapapi.latitude", "22.2819")));
		location.setLongitude(Double.parseDouble(System.getProperty("mapapi.longitude", "114.1582")));
		handler.post(new Runnable() {
			public void run() {
				listener.onLocationChanged(location);
			}
		});
		return true;
	}

	public boolean removeUpdates(LocationListener listener) {
		return true;
	}
}
