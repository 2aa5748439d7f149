package com.amap.api.maps.model;

import java.util.List;

/** Stand-in for a line on AMap's map: its options, kept until removed from the map. */
public class Polyline {

    private final List<Polyline> map;
    private final PolylineOptions options;

    public Polyline(List<Polyline> map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }
}
