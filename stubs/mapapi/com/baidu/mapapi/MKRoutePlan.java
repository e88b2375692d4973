/* Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi): only the members that the app calls. */
package com.baidu.mapapi;

public class MKRoutePlan {
	final MKRoute route = new MKRoute();

	public MKRoute getRoute(int i) {
		if (i != 0) {
			throw new IndexOutOfBoundsException("route " + i);
		}
		return route;
	}
}
