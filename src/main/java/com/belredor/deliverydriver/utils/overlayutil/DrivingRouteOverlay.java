/*
 * Draws a planned driving route on an AMap map and can frame it with the camera. The constructor
 * converts start, optional through points and end into one ordered point list. addToMap joins the
 * start, the road points of each step of the DrivePath and the end into one polyline, then adds a
 * marker per through point. The setters only affect the next addToMap call. removeFromMap removes
 * the polyline and markers it created, and zoomToSpan fits the camera to the stored points.
 */
package com.belredor.deliverydriver.utils.overlayutil;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.belredor.deliverydriver.utils.AMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上画一条驾车路线：起点经途经点到终点、沿道路走的线，可选途经点标记，并能把镜头移到整条路线。
 * 起点、终点的标记由调用方自己添加。
 */
public class DrivingRouteOverlay {

    /**
     * ARGB value with full alpha, used as the line color when route coloring is off.
     */
    private static final int COLOR_DEFAULT = 0xff537edc;
    /** 路况配色时的畅通色 */
    private static final int COLOR_SMOOTH = 0xff00b050;

    private final AMap aMap;
    private final DrivePath drivePath;
    /**
     * Ordered start, through points, end. addToMap uses only its first and last entries, and
     * zoomToSpan uses all of them.
     */
    private final List<LatLng> points = new ArrayList<LatLng>();
    private final List<LatLng> throughPoints = new ArrayList<LatLng>();
    private final List<Marker> markers = new ArrayList<Marker>();
    private Polyline polyline;

    private boolean nodeIconVisible = true;
    private boolean colorful;
    private float routeWidth = 18f;

    public DrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint end,
                               List<LatLonPoint> through) {
        this.aMap = aMap;
        this.drivePath = path;
        points.add(AMapUtil.convertToLatLng(start));
        // A null through list is the same as an empty one: no markers, and the list is just start
        // and end.
        if (through != null) {
            for (LatLonPoint p : through) {
                throughPoints.add(AMapUtil.convertToLatLng(p));
            }
        }
        points.addAll(throughPoints);
        points.add(AMapUtil.convertToLatLng(end));
    }

    /** 是否显示途经点标记 */
    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
    }

    /** 是否按路况配色 */
    public void setIsColorfulline(boolean isColorful) {
        colorful = isColorful;
    }

    public void setRouteWidth(int width) {
        routeWidth = width;
    }

    /**
     * With a null path nothing is drawn and no polyline or markers are kept.
     */
    public void addToMap() {
        if (drivePath == null) {
            return;
        }
        List<LatLng> route = new ArrayList<LatLng>();
        // Adding the exact start and end around the step points joins the requested locations to
        // the road geometry, which may begin or end some distance away.
        route.add(points.get(0));
        for (DriveStep step : drivePath.getSteps()) {
            for (LatLonPoint p : step.getPolyline()) {
                route.add(AMapUtil.convertToLatLng(p));
            }
        }
        route.add(points.get(points.size() - 1));
        polyline = aMap.addPolyline(new PolylineOptions()
                .addAll(route)
                .width(routeWidth)
                .color(colorful ? COLOR_SMOOTH : COLOR_DEFAULT));
        // Only through points get markers, because start and end markers are left to the caller.
        if (nodeIconVisible) {
            for (LatLng p : throughPoints) {
                markers.add(aMap.addMarker(new MarkerOptions().position(p)));
            }
        }
    }

    /**
     * Clearing the marker list and the polyline field makes a second removal do nothing.
     */
    public void removeFromMap() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
        for (Marker m : markers) {
            m.remove();
        }
        markers.clear();
    }

    /**
     * 移动镜头，让整条路线都在屏幕内。
     */
    public void zoomToSpan() {
        // The bounds cover only the start, the through points and the end, not the road points
        // between them.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng p : points) {
            builder.include(p);
        }
        // The 100 is padding in pixels between the bounds and the map edges.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }
}
