/* Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi): only the members that the app calls. */
package com.baidu.mapapi;

/** One plan of one route: a single step from the start to the end. */
public class MKDrivingRouteResult {
	private final MKRoutePlan plan = new MKRoutePlan();
	private final MKPlanNode end;

	MKDrivingRouteResult(MKPlanNode start, MKPlanNode end) {
		this.end = end;
		plan.route.points.add(start.pt);
		plan.route.points.add(end.pt);
	}

	public MKRoutePlan getPlan(int i) {
		if (i != 0) {
			throw new IndexOutOfBoundsException("plan " + i);
		}
		return plan;
	}

	public MKPlanNode getEnd() {
		return end;
	}
}
