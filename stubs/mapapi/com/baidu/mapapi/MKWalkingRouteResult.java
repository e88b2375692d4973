/* Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi): only the members that the app calls. */
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
