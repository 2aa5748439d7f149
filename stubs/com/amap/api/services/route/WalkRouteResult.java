package com.amap.api.services.route;

/** Stand-in for AMap's walk route result (only drive routes are searched by the app). */
public class WalkRouteResult extends RouteResult {
}
