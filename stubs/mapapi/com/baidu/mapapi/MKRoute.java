/* Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi): only the members that the app calls. */
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKRoute {
	final List<GeoPoint> points = new ArrayList<GeoPoint>();
}
