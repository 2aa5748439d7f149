package com.amap.api.maps;

/** Stand-in for AMap's map UI settings: kept, nothing is drawn. */
public class UiSettings {

    private boolean zoomControlsEnabled = true;
    private int logoBottomMargin;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setLogoBottomMargin(int margin) {
        logoBottomMargin = margin;
    }
}
