package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

/** Stand-in for AMap's route result: the route's two ends. */
public class RouteResult {

    LatLonPoint startPos;
    LatLonPoint targetPos;

    public LatLonPoint getStartPos() {
        return startPos;
    }

    public LatLonPoint getTargetPos() {
        return targetPos;
    }
}
