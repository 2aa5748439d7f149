package com.amap.api.services.route;

/** Stand-in for an AMap route path: its length in metres. */
public class Path {

    float distance;

    public float getDistance() {
        return distance;
    }
}
