/* Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi): only the members that the app calls. */
package com.baidu.mapapi;

import android.app.Activity;

/** The points of one route. */
public class RouteOverlay extends Overlay {
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	public int size() {
		return route == null ? 0 : route.points.size();
	}

	public GeoPoint getItem(int i) {
		return route.points.get(i);
	}
}
