/* Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi): only the members that the app calls. */
package com.baidu.mapapi;

import android.app.Application;

/** Holds the key and the location manager; no map engine behind it. */
public class BMapManager {
	private final MKLocationManager locationManager = new MKLocationManager();

	public BMapManager(Application app) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return key != null;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
