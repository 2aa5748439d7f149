/*
 * Converts a search-service coordinate into a map coordinate, copying latitude and longitude in
 * that order.
 */
package com.belredor.deliverydriver.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class AMapUtil {

    /**
     * 搜索结果的坐标转成地图坐标。
     */
    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
