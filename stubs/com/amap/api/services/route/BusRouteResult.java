package com.amap.api.services.route;

/** Stand-in for AMap's bus route result (only drive routes are searched by the app). */
public class BusRouteResult extends RouteResult {
}
