package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AMap's map controller: keeps the markers, lines and camera set on it; draws nothing. */
public class AMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private OnMapClickListener mapClickListener;
    private CameraUpdate camera;

    AMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The listener is kept but never called here, since nothing is drawn to tap, whereas AMap
     * calls it when the map is tapped.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(polylines, options);
        polylines.add(line);
        return line;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }
}
