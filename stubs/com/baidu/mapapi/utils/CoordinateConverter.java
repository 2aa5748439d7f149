package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for Baidu's coordinate converter (not served). It makes no datum shift: the
 * coordinate comes back as given.
 */
public class CoordinateConverter {

    public enum CoordType { GPS }

    private LatLng coord;

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    public LatLng convert() {
        return coord;
    }
}
