package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for AMap's map view. The map is a renderer (native GL engine, AMap tile servers, key):
 * this view draws nothing and keeps what is set on its map.
 */
public class TextureMapView extends FrameLayout {

    private final AMap map = new AMap();

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }
}
