/* Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi): only the members that the app calls. */
package com.baidu.mapapi;

import java.util.Locale;

import android.os.Handler;
import android.os.Looper;

/**
 * A driving search answers a one-step route from the start to the end; a reverse geocode answers
 * the point's coordinates as text. Results arrive on the main thread, as the SDK's do.
 */
public class MKSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int drivingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		if (start == null || start.pt == null || end == null || end.pt == null) {
			return -1;
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onGetDrivingRouteResult(new MKDrivingRouteResult(start, end), 0);
			}
		});
		return 0;
	}

	public int reverseGeocode(final GeoPoint point) {
		if (point == null) {
			return -1;
		}
		handler.post(new Runnable() {
			public void run() {
				MKAddrInfo info = new MKAddrInfo();
				info.geoPt = point;
				info.strAddr = String.format(Locale.US, "%.6f,%.6f", point.getLatitudeE6() / 1e6,
						point.getLongitudeE6() / 1e6);
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}
}
