package com.amap.api.services.route;

/** Stand-in for AMap's ride route result (only drive routes are searched by the app). */
public class RideRouteResult extends RouteResult {
}
